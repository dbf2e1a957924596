/*
 * Start screen that lets the user pick a photo from the gallery or open the camera screen, crops a
 * picked photo with UCrop and then opens GalleryActivity. Picked and cropped images are passed on
 * only through the static imageUri. The four buttons are gated: the first tap on any of them only
 * requests an interstitial ad, which its listener shows as soon as it loads, and later taps run
 * the button's action. Storage and camera permissions are checked at start and again whenever a
 * picking button is tapped without them. A banner, a list of in-house apps loaded in the
 * background and an exit dialog with its own ad make up the rest; back opens that dialog until the
 * user confirms.
 */
package com.renlara.pipcamera;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.snackbar.Snackbar;
import com.renlara.pipcamera.inHouse.AppsData;
import com.renlara.pipcamera.inHouse.InHouseAppAdapter;
import com.renlara.pipcamera.inHouse.LoadAppData;
import com.renlara.pipcamera.inHouse.LoadAppDataCallback;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PickerActivity extends AppCompatActivity implements LoadAppDataCallback {

    ImageButton gal_btn,cam_btn;
    int screenWidth,screenheight;
    /**
     * Holds, in turn, the camera output target, the gallery selection and the crop result; being
     * static, it survives the activity and can be read by other classes.
     */
    static Uri imageUri;
    /**
     * Request codes that onActivityResult uses to tell a camera result from a gallery result.
     */
    final int CAMERA_PICK = 5, GALLERY_PICK = 7;
    public static Bitmap orgBitmap;
    RelativeLayout waitLayout;
    private InterstitialAd mInterstitialAd;
    /**
     * Static, so once the first tap sets it, later PickerActivity instances in the same process
     * skip the ad; nothing in this class sets it back to false.
     */
    public static boolean isAdLoaded = false;
    AdView adview,dialogAdview;
    RecyclerView appRecyclerView;
    LinearLayout appAdLayout;
    private Dialog exitDialog;
    /**
     * While false, back opens the exit dialog; its yes button sets it to true so the next back
     * press closes the screen.
     */
    boolean exit = false;
    int reqPermission = 3;
    /**
     * Gates the gallery and camera actions; it is set by checkPermission or by a granted
     * permission request.
     */
    boolean havePermission = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_picker);

        gal_btn = findViewById(R.id.gal_btn);
        cam_btn = findViewById(R.id.cam_btn);
        gal_btn.setOnClickListener(clicklistener);cam_btn.setOnClickListener(clicklistener);

        findViewById(R.id.play_games).setOnClickListener(clicklistener);
        findViewById(R.id.more).setOnClickListener(clicklistener);


        waitLayout = findViewById(R.id.wait_layout);

        screenheight = getResources().getDisplayMetrics().heightPixels / 2;
        screenWidth = getResources().getDisplayMetrics().widthPixels / 2;

        adview = findViewById(R.id.pic_banner);

        AdRequest adRequest = new AdRequest.Builder().addTestDevice("14EC75BC4B88ADA9D373A242F990D06B").build();
        adview.loadAd(adRequest);
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.fullscreen_id));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                waitLayout.setVisibility(View.GONE);
                // A load is only requested by a tap, so the ad is shown as soon as it arrives, and
                // the wait overlay that requestNewInterstitial showed is hidden.
                mInterstitialAd.show();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                // On failure no ad is shown; isAdLoaded is already true, so the next tap runs the
                // action directly.
                waitLayout.setVisibility(View.GONE);
            }
        });

        appRecyclerView = findViewById(R.id.app_recycler);
        // Three vertical columns of app tiles with heights that may differ.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        appRecyclerView.setLayoutManager(layoutManager);

        LoadAppData appData = new LoadAppData(this,this);
        // The thread pool executor lets this task run alongside other AsyncTasks instead of
        // waiting behind them on the default serial executor.
        appData.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        appAdLayout = findViewById(R.id.appAdLayout);

        // The exit dialog is built up front so its ad can load before back is first pressed.
        initDialog();
        checkPermission();
    }

    @Override
    public void onAppDataLoaded(ArrayList<AppsData>data) {
            // The in-house app section stays hidden until data arrives.
            appAdLayout.setVisibility(View.VISIBLE);
        InHouseAppAdapter appAdapter = new InHouseAppAdapter(this,data);
        appRecyclerView.setAdapter(appAdapter);
    }

    private void requestNewInterstitial() {
        // The flag is set before the ad loads, so a second tap during loading runs the action
        // instead of requesting another ad.
        isAdLoaded = true;
        waitLayout.setVisibility(View.VISIBLE);
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("14EC75BC4B88ADA9D373A242F990D06B").build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void checkPermission()
    {
        // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0 only when both are
        // granted; for example, granted plus denied gives -1 and the check fails.
        boolean storagePermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE) +
                ContextCompat.checkSelfPermission(this,
                        Manifest.permission.CAMERA)
                ==
                PackageManager.PERMISSION_GRANTED;

        if(!storagePermission)
        {
            // A rationale is due when the user denied before without choosing "don't ask again";
            // the snackbar asks again only when the user taps its action.
            if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA))
            {
                Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content)
                        , "Please Grant Permissions to upload profile photo",
                        Snackbar.LENGTH_INDEFINITE).setAction("ENABLE",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // requestPermissions exists only from API 23, so on older versions
                                // the action does nothing.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                                            reqPermission);
                                }
                            }
                        });
                snackbar.show();
            }
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // With no rationale due, the request is made directly; after "don't ask again" the
                // system denies it without showing a dialog.
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                        reqPermission);
            }
        }
        else
        {
            havePermission = true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Both permissions asked for must be granted.
        if (requestCode == reqPermission && grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            havePermission = true;
        }
    }

    View.OnClickListener clicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // the first tap only loads an interstitial; later taps perform the action
            if(isAdLoaded) {
                switch (v.getId()) {
                    case R.id.gal_btn:
                        // Without permission the tap only starts a permission check, so the user
                        // has to tap again after granting.
                        if(havePermission) {
                            Intent galIntent = new Intent(Intent.ACTION_PICK,
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(galIntent, GALLERY_PICK);
                        } else {
                            checkPermission();
                        }
                        break;

                    case R.id.cam_btn:
                        if(havePermission) {
                            // The camera button opens CameraActivity rather than going through
                            // pickfromCamera and the crop flow.
                            startActivity(new Intent(PickerActivity.this, CameraActivity.class));
                        } else {
                            checkPermission();
                        }
                        break;
                    case R.id.play_games:
                        openPortal();
                        break;
                    case R.id.more:
                        openPubStore();
                        break;
                }
            }
            else
            {
                requestNewInterstitial();
            }
        }
    };

    public void openPubStore()
    {
        Uri uri = Uri.parse("market://search?q=pub:Sample+Dev+Studio");
        Intent googlePlay = new Intent(Intent.ACTION_VIEW,uri);
        // These flags keep the store page out of this app's back stack and open it as a separate
        // task.
        googlePlay.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try {
            startActivity(googlePlay);
        }
        catch (ActivityNotFoundException anf){
            // Used when no app handles the market scheme; the same search then opens as a web
            // page.
            Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/search?q=pub:Sample+Dev+Studio"));
            startActivity(webIntent);
        }

        // The counter is sent whether the store app or the web page was opened.
        sendCounter();
    }

    public void sendCounter()
    {
        // Each call makes its own queue, and both listeners stop it once the single request ends
        // so its threads do not stay running.
        final RequestQueue requestQueue = Volley.newRequestQueue(PickerActivity.this);

        // The PUT has no body; the response is only logged.
        StringRequest stringRequest = new StringRequest(Request.Method.PUT, "http://bit.ly/2VBRQjY", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Response", response);
                requestQueue.stop();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();
            }
        });
        requestQueue.add(stringRequest);
    }

    private void openPortal()
    {
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.setToolbarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        CustomTabsIntent customTabsIntent = builder.build();
        // The custom tab is tied to the Chrome package and uses the app's primary color for its
        // toolbar.
        customTabsIntent.intent.setPackage("com.android.chrome");
        customTabsIntent.launchUrl(this, Uri.parse("https://games.gamezop.com/?id=YOUR_GAMEZOP_ID"));

        // Sends a separate counter request in the same way as sendCounter, to a different address.
        final RequestQueue requestQueue = Volley.newRequestQueue(PickerActivity.this);

        StringRequest stringRequest = new StringRequest(Request.Method.PUT, "http://bit.ly/2lWnhYl", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Response", response);
                requestQueue.stop();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();
            }
        });
        requestQueue.add(stringRequest);
    }

    @Override
    public void onBackPressed() {
        // When the yes button sets exit and calls this method again, it reaches super and the
        // activity finishes.
        if(!exit)
        {
            exitDialog.show();
        }
        else {
            super.onBackPressed();
        }
    }

    public void pickfromCamera(){
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File cameraImage = null;
        try {
            // On failure cameraImage stays null and a toast reports it, but the camera intent is
            // still started.
            cameraImage = createTemporaryFile("picture", ".jpg");
        } catch (Exception e) {
            Toast.makeText(PickerActivity.this, "Please check SD card! Image shot is impossible!", Toast.LENGTH_SHORT).show();
        }
        // If the file could not be created, imageUri keeps its earlier value, which may be null or
        // a stale URI.
        if (cameraImage != null) {
            // The authority string must match the one a FileProvider is declared with, or
            // getUriForFile throws.
            imageUri = FileProvider.getUriForFile(this,
                    "com.renlara.pipcamera", cameraImage);
        }
        // With EXTRA_OUTPUT the camera writes to that URI and usually returns no data, so the
        // CAMERA_PICK branch reads imageUri.
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(cameraIntent, CAMERA_PICK);
    }


    private File createTemporaryFile(String part, String ext) throws Exception
    {
        String timeStamp=new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        String imageFileName = "ZOFTINO_" + timeStamp;
        File tempDir= getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // createTempFile adds random characters after the prefix, so two files created within the
        // same second still get different names.
        return File.createTempFile(imageFileName,  /* prefix */ ".jpg",         /* suffix */ tempDir);      /* directory */
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled picks and crops are ignored and leave imageUri as it was.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CAMERA_PICK:
                    // Every crop writes to the same cache file "temp", so a new crop replaces the
                    // previous result.
                    UCrop.of(imageUri, Uri.fromFile(new File(getCacheDir(), "temp")))
                            .start(this);

                    break;
                case GALLERY_PICK:
                    // For a gallery pick the chosen image's content URI comes back in the result
                    // intent.
                    imageUri = data.getData();
                    UCrop.of(imageUri, Uri.fromFile(new File(getCacheDir(), "temp")))
                            .start(this);

                    break;
                // UCrop.start(this) launches its crop screen for a result, so its result comes
                // back here under UCrop's own request code.
                case UCrop.REQUEST_CROP:
                    // The cropped URI is kept in the static imageUri, where the next activity can
                    // reach it.
                    imageUri = UCrop.getOutput(data);
                    if(imageUri!=null) {
                                selectActivity();
                    }
                    break;
            }
        }
    }


    public void selectActivity() {
        Intent intent = new Intent(this, GalleryActivity.class);
        startActivity(intent);
    }

    public void initDialog() {

        exitDialog = new Dialog(this);
        // A transparent window background lets the dialog layout's own background show instead of
        // the default dialog frame.
        exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = View.inflate(this, R.layout.dialoglayout, null);
        exitDialog.setContentView(view);

        // A fixed 300 by 250 dp ad slot inside the dialog.
        AdSize adSize = new AdSize(300, 250);

        dialogAdview = new AdView(this);
        dialogAdview.setAdUnitId(getResources().getString(R.string.banner_id));
        dialogAdview.setAdSize(adSize);

        RelativeLayout adLayout = view.findViewById(R.id.adLayout);
        adLayout.addView(dialogAdview);

        AdRequest adRequest = new AdRequest.Builder().build();

        // The dialog ad is requested only once, when the activity is created.
        dialogAdview.loadAd(adRequest);
        dialogAdview.setAdListener(new AdListener(){

            @Override
            public void onAdLoaded() {
                Log.d("Tag", "adLoaded");
                super.onAdLoaded();
            }
        });



        view.findViewById(R.id.yes_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting exit first makes the onBackPressed call skip the dialog and close the
                // activity.
                exit = true;
                onBackPressed();
            }


        });

        view.findViewById(R.id.no_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing no keeps the activity open, so the next back press shows the dialog
                // again.
                exit = false;
                exitDialog.dismiss();
            }
        });

    }
}
