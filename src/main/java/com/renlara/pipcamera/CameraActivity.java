/*
 * Runs a square camera preview that composites a picture-in-picture frame, its mask and an
 * optional source picture through MGPUImage, with two horizontal thumbnail strips, one for frames
 * and one for shapes. onCreate sizes nothing itself but sets up the renderer; init wires the
 * buttons and adapters and starts loading shapes, and each onResume reopens the camera through the
 * inner CameraLoader and reloads the frame list. Thumbnails and effect details arrive through the
 * LoadEffectThumbCallback methods, and drawEffect turns a loaded EffectItem into frame, mask and
 * effect objects for the renderer. The fields effectItem and isEffectSet carry the current effect
 * between these callbacks, and the static path, when non-null at resume, names a folder under
 * external storage to load once. Back first closes the shape strip, then shows an exit dialog
 * whose yes button sets exit before calling back again.
 */
package com.renlara.pipcamera;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.transition.Slide;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.renlara.pipcamera.render.Effect;
import com.renlara.pipcamera.render.GPUImageFastPseudoGaussianBlurFilter;
import com.renlara.pipcamera.render.MGPUImage;
import com.renlara.pipcamera.store.RowItem;
import com.renlara.pipcamera.store.StoreActivity;
import com.renlara.pipcamera.text.TextActivity;
import com.renlara.pipcamera.utils.CameraHelper;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class CameraActivity extends AppCompatActivity implements LoadEffectThumbCallback{

    private GLSurfaceView glSurfaceView;
    private CameraLoader mCamera;
    private MGPUImage mGPUImage;
    private CameraHelper mCameraHelper;
    RecyclerView pip_thumb;
    RecyclerView shape_thumb;
    ThumbAdapter thumbAdapter;
    ThumbAdapter shapeAdapter;
    /**
     * Read in onResume and reset to null there, so a requested folder is loaded on a single resume
     * only.
     */
    public static String path;
    /**
     * Static handle that the bitmap and asset helpers use to finish the screen when a read throws.
     */
    static Activity activity;
    /**
     * Frame loader; onResume starts a fresh one only when this one is not running, so two frame
     * loads never fill the list at once.
     */
    LoadEffectItemAsync loadEffectItemAsync;
    InterstitialAd interstitialAd;
    RelativeLayout ad_loading;
    ArrayList<EffectItem> effectItemArrayList;
    ArrayList<EffectItem> shapeArrayList;
    /**
     * True while the open camera faces front; copied into the renderer by setUpCamera and into
     * each frame by drawEffect.
     */
    boolean flipHorizontal=false;
    /**
     * Becomes true once a default or requested effect is being loaded, so later frame thumbnails
     * don't replace it.
     */
    boolean isEffectSet=false;
    /**
     * Effect currently on the preview; redrawn after a camera switch and on every resume.
     */
    EffectItem effectItem;
    /**
     * Side length of the square preview and the target width for choosing a preview size.
     */
    int screenWidth;
    public static Bitmap photo;
    AdView dialogAdview;
    public static int count;
    private Dialog exitDialog;
    public static boolean isFirst = true;
    /**
     * Set by the dialog's yes button so the next back press skips the dialog and leaves the
     * screen.
     */
    boolean exit=false;
    boolean loadAd=false;
    InterstitialAd backInters;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why these calls come
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
            Slide slide = new Slide();
            slide.setDuration(500);
            getWindow().setExitTransition(slide);
            getWindow().setEnterTransition(slide);
        }
        setContentView(R.layout.activity_camera);
        ad_loading = findViewById(R.id.ad_loading);

        // path and activity are static and outlive this instance, so both are reset here.
        path = null;
        activity = this;
        effectItemArrayList = new ArrayList<>();
        shapeArrayList = new ArrayList<>();
        glSurfaceView = findViewById(R.id.glSurfaceView);
        mGPUImage = new MGPUImage(this);
        GPUImageFastPseudoGaussianBlurFilter filter1=new GPUImageFastPseudoGaussianBlurFilter(7);
        mGPUImage.setFilter(filter1);
        mGPUImage.setGLSurfaceView(glSurfaceView);
        mCameraHelper = new CameraHelper(this);
        // init uses glSurfaceView and mGPUImage, so it must run after they are assigned above.
        init();
        initDialog();
        PickerActivity.isAdLoaded = false;
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.pip_switch_camera:
                    // The new camera sets flipHorizontal in setUpCamera; redrawing makes the frame
                    // pick up that value.
                    mCamera.switchCamera();
                    drawEffect(effectItem);
                    break;
                case R.id.pip_capture:
                    // Capture only raises the static isCreated flag on MGPUImage; nothing else
                    // happens in this listener.
                    MGPUImage.isCreated = true;
                    break;
                case R.id.shape:
                    // The two strips alternate: showing one hides the other.
                    if(shape_thumb.isShown()){
                        shape_thumb.setVisibility(View.GONE);
                        pip_thumb.setVisibility(View.VISIBLE);
                    }else{
                        shape_thumb.setVisibility(View.VISIBLE);
                        pip_thumb.setVisibility(View.GONE);
                    }
                    break;
                case R.id.pip_gallery:
                    startActivity(new Intent(CameraActivity.this, GalleryActivity.class));
                    break;
                case R.id.more_btn:
                    startActivity(new Intent(CameraActivity.this, StoreActivity.class));
                    break;
                default: break;
            }
        }
    };
    public void init() {
        mCamera = new CameraLoader();
        // Starts on camera id 1 whenever more than one camera exists.
        mCamera.mCurrentCameraId=getFrontFacingCamera();
        screenWidth=getResources().getDisplayMetrics().widthPixels;
        // Width and height both take the screen width, giving a square surface.
        glSurfaceView.getLayoutParams().width =screenWidth;
        glSurfaceView.getLayoutParams().height =screenWidth;
        glSurfaceView.requestLayout();
        photo = BitmapFactory.decodeResource(getResources(), R.drawable.frame_04);
        findViewById(R.id.pip_switch_camera).setOnClickListener(clickListener);
        findViewById(R.id.pip_capture).setOnClickListener(clickListener);
        // The adapter holds effectItemArrayList itself, so items added in onEffectThumbLoaded
        // appear after notifyDataSetChanged.
        thumbAdapter = new ThumbAdapter(this,effectItemArrayList, this, "frame");
        pip_thumb = findViewById(R.id.pip_recycler);
        pip_thumb.setAdapter(thumbAdapter);
        pip_thumb.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false);
        pip_thumb.setLayoutManager(horizontalLayoutManager);
        // Registers this activity for bitmap callbacks; onBitmapLoaded then opens the text screen.
        mGPUImage.loadBitmapCallback(this);
        findViewById(R.id.shape).setOnClickListener(clickListener);
        // Shapes are loaded once, here; frames are loaded on each resume instead.
        new LoadEffectItemAsync(this, this, "shapes", false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        shapeAdapter = new ThumbAdapter(this ,shapeArrayList, this, "shapes");
        shape_thumb = findViewById(R.id.shape_recycler);
        shape_thumb.setAdapter(shapeAdapter);
        shape_thumb.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager horizontalLayoutManager1 = new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false);
        shape_thumb.setLayoutManager(horizontalLayoutManager1);
        findViewById(R.id.pip_gallery).setOnClickListener(clickListener);
        findViewById(R.id.more_btn).setOnClickListener(clickListener);
        // Created but not started, so the first onResume sees status PENDING, which is not
        // RUNNING, and replaces it with a running loader.
        loadEffectItemAsync = new LoadEffectItemAsync(this, this ,"frame",false);
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.fullscreen_id));

    }

    public void initDialog(){
        exitDialog = new Dialog(this);
        // Transparent background, so only the inflated layout is visible around its content.
        exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View dialogView = View.inflate(this,R.layout.dialoglayout,null);
        exitDialog.setContentView(dialogView);
        // The 300 by 250 banner is requested right away, before the dialog is ever shown.
        AdSize adSize = new AdSize(300, 250);
        dialogAdview = new AdView(this);
        dialogAdview.setAdUnitId(getResources().getString(R.string.banner_id));
        dialogAdview.setAdSize(adSize);
        RelativeLayout adLayout = dialogView.findViewById(R.id.adLayout);
        adLayout.addView(dialogAdview);
        AdRequest adRequest = new AdRequest.Builder().build();
        dialogAdview.loadAd(adRequest);

        dialogAdview.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.d("Tag","adLoaded");
                super.onAdLoaded();
            }
        });

        dialogView.findViewById(R.id.yes_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With exit true, onBackPressed passes straight to the default back handling once
                // the shape strip is hidden.
                exit = true;
                onBackPressed();
            }
        });
        dialogView.findViewById(R.id.no_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing exit keeps the next back press showing the dialog again.
                exit = false;
                exitDialog.dismiss();
            }
        });
    }

    @Override
    protected void onResume() {
        // Reopens the camera that onPause released.
        if (mCamera != null) {
            mCamera.onResume();
        }
        if(loadEffectItemAsync.getStatus()!= AsyncTask.Status.RUNNING) {

            // The list is rebuilt from scratch on each resume; clearing first keeps thumbnails
            // from being listed twice.
            effectItemArrayList.clear();
            loadEffectItemAsync = new LoadEffectItemAsync(this, this,"frame",false);
            loadEffectItemAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        // Redraws the current effect on the reopened camera.
        if(effectItem!=null){
            drawEffect(effectItem);
        }

        if(path!=null) {
            EffectItem effectItem = new EffectItem();
            // Folder is external storage root, then the app name, then .pip, then path; its
            // thumbnail is thumb.png inside it.
            effectItem.setParentName(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + "/.pip/" + path);
            effectItem.setHasSource(isFileExists(effectItem.getParentName(), effectItem.isFromDevice));
            effectItem.setThumbPath(effectItem.getParentName() + "/thumb.png");
            effectItem.setFromDevice(true);
            LoadEffectDetailAsync loadEffectDetailAsync = new LoadEffectDetailAsync(this, effectItem, this);
            loadEffectDetailAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            // Clearing path stops a reload on the next resume, and isEffectSet stops the first
            // frame thumbnail from replacing this effect.
            path = null;
            isEffectSet=true;
        }

        super.onResume();
    }

    @Override
    protected void onPause() {
        // Releases the camera so setUpCamera can open it again on resume.
        mCamera.onPause();
        super.onPause();
    }

    @Override
    public void onEffectThumbLoaded(EffectItem effectItem1, String type) {
            // Type "frame" goes to the frame strip; any other type goes to the shape strip.
            if(type.equals("frame")) {
                effectItemArrayList.add(effectItem1);
                thumbAdapter.notifyDataSetChanged();
                // The first frame thumbnail to arrive while no effect is set has its details
                // loaded as the default; the flag is set at once so later thumbnails start no
                // further loads.
                if (!isEffectSet) {
                    LoadEffectDetailAsync loadEffectDetailAsync = new LoadEffectDetailAsync(this, effectItem1, this);
                    loadEffectDetailAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    isEffectSet=true;
                }
            }else{
                shapeArrayList.add(effectItem1);
                shapeAdapter.notifyDataSetChanged();
            }
        Log.d("TAG","Path "+effectItem1.getThumbPath());
    }

    @Override
    public void onRowItemLoaded(RowItem rowItem) {
    }

    @Override
    public void onEffectDetailLoaded(EffectItem effectItem1) {
        // A failed detail load keeps and redraws the effect that was already current, if any.
        if(effectItem1==null){
            effectItem1 = effectItem;
            Toast.makeText(this, "Please download Again", Toast.LENGTH_LONG).show();
        }else{
            effectItem=effectItem1;
        }
        // Still null when both the load and the previous effect are missing; nothing is drawn
        // then.
        if (effectItem1 != null) {
            drawEffect(effectItem1);
        }
        // Set even after a failed load, so later thumbnails don't start another default load.
        isEffectSet=true;
    }

    @Override
    public void onBitmapLoaded() {
            // Each bitmap callback registered in init opens the text screen.
            startActivity(new Intent(this, TextActivity.class));
    }

    @Override
    public void onLoadingFinished() {
        // Highlights the current effect in the frame strip by matching parent folder names; the
        // first match wins and its index goes into the static ThumbAdapter.currentPosition.
        if (effectItem!=null) {
            for (EffectItem ef: effectItemArrayList) {
                if(ef.getParentName().equals(effectItem.getParentName())){
                    ThumbAdapter.currentPosition=effectItemArrayList.indexOf(ef);
                    thumbAdapter.notifyItemChanged(ThumbAdapter.currentPosition);
                    if (ThumbAdapter.currentPosition >= 0 && ThumbAdapter.currentPosition < effectItemArrayList.size()) {
                        pip_thumb.smoothScrollToPosition(ThumbAdapter.currentPosition);
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back is handled in three steps: close the shape strip, else show the exit dialog, else
        // leave.
        if(shape_thumb.isShown()){
            shape_thumb.setVisibility(View.GONE);
            pip_thumb.setVisibility(View.VISIBLE);
        }else{
            if(!exit){
                exitDialog.show();
            }else{
                super.onBackPressed();
            }

        }

    }

    public void drawEffect(EffectItem effectItem1) {
        // The source picture is set only when the item has one; otherwise an Effect without a
        // bitmap is passed on.
        Effect effect = new Effect();
        if (effectItem1.isHasSource()) {
            // Device items decode from files, the rest from assets.
            if(effectItem1.isFromDevice){
                try {
                    effect.setBitmap(BitmapFactory.decodeFile(effectItem1.getSourcePath()));
                }catch (Exception e){
                    Log.d("TAG","Exception ThumbAdapter"+e.getMessage());
                    Toast.makeText(this, "Low Memory", Toast.LENGTH_LONG).show();
                    // On an exception the message is shown and the screen is finished, leaving
                    // effect without a bitmap.
                    activity.finish();
                }
            }else {
                effect.setBitmap(getBitmapFromAsset(this, effectItem1.getSourcePath()));
            }
        }

        Effect mask = new Effect();
        // The mask follows the same file or asset rule as the source.
        if(effectItem1.isFromDevice){
            mask.setBitmap(BitmapFactory.decodeFile(effectItem1.getMaskPath()));
        }else {
            mask.setBitmap(getBitmapFromAsset(this, effectItem1.getMaskPath()));
        }
        mask.isMask = true;
        // A mask that can't be decoded leaves the current effect on the preview.
        if (mask.mBitmap == null) {
            return;
        }

        Effect frame = new Effect();
        // The mask height is mapped onto the square view. A 1080-pixel screen with a 720-pixel
        // mask gives a scale of 1.5.
        float scale = 1.0f*screenWidth / mask.mBitmap.getHeight();
        frame.setScaleFactor(scale,effectItem1);
        // The source's placement rectangle, in left, top, right, bottom order, is mapped using the
        // mask width, and only when there is a source.
        if (effectItem1.isHasSource())
            frame.calculateVertices(new float[]{
                    effectItem1.getLeft(),
                    effectItem1.getTop(),
                    effectItem1.getRight(),
                    effectItem1.getBottom()
            }, mask.mBitmap.getWidth());
        frame.isFrame = true;
        // The frame mirrors when the front camera is open.
        frame.fliphorizontal=flipHorizontal;
        frame.setEffectVertexInfoList(effectItem1.getVertexListArrayList(), mask.mBitmap.getWidth());
        // The renderer takes the three objects in frame, mask, effect order.
        mGPUImage.setEffects(frame,mask,effect);
    }

    public Bitmap getBitmapFromAsset(Context context, String strName) {
        // Opens the named asset, decodes it and closes the stream; any exception shows a message,
        // finishes the screen and returns null.
        AssetManager assetManager = context.getAssets();
        InputStream istr = null;
        Bitmap bitmap=null;
        try {
            istr = assetManager.open(strName);
            bitmap = BitmapFactory.decodeStream(istr);
            istr.close();
        }catch(Exception e){
            Log.d("TAG","Exception ThumbAdapter"+e.getMessage());
            Toast.makeText(context, "Low Memory", Toast.LENGTH_LONG).show();
            activity.finish();
        }
        return bitmap;
    }

    /**
     * Owns the single open Camera; onResume and onPause open and release it, and switchCamera does
     * both in turn.
     */
    private class CameraLoader {

        /**
         * Overwritten by init with the value from getFrontFacingCamera.
         */
        private int mCurrentCameraId = 1;
        private Camera mCameraInstance;

        public void onResume() {
            setUpCamera(mCurrentCameraId);
        }

        public void onPause() {
            releaseCamera();
        }

        public void switchCamera() {
            // The current camera is released before the next id is opened, since an open camera
            // can't be opened again.
            releaseCamera();
            // Cycles the id: with two cameras, 1 becomes 0 and 0 becomes 1.
            mCurrentCameraId = (mCurrentCameraId + 1) % mCameraHelper.getNumberOfCameras();
            setUpCamera(mCurrentCameraId);
        }

        /**
         * Tries the requested id, then id 0 through the helper, then Camera.open(1) directly; if
         * that throws, the screen is finished.
         */
        private void setUpCamera(final int id) {
            mCameraInstance = getCameraInstance(id);
            if (mCameraInstance == null) mCameraInstance = getCameraInstance(0);
            if (mCameraInstance == null){
                try {
                    mCameraInstance = Camera.open(1);
                }catch (RuntimeException e){
                    Toast.makeText(CameraActivity.this, "enable to open camera", Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }
            }

            Camera.Parameters parameters = mCameraInstance.getParameters();
            if (parameters != null) {
                // The preview size is chosen against the square's side length.
                Camera.Size size = getBestPreviewSize(screenWidth,parameters);
                parameters.setPreviewSize(size.width, size.height);
            }
            List<String> focusModes = parameters.getSupportedFocusModes();
            // Continuous picture focus is set only when the camera lists it as supported.
            if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            mCameraInstance.setParameters(parameters);

            int orientation = mCameraHelper.getCameraDisplayOrientation(CameraActivity.this, mCurrentCameraId);
            CameraHelper.CameraInfo2 cameraInfo = new CameraHelper.CameraInfo2();
            mCameraHelper.getCameraInfo(mCurrentCameraId, cameraInfo);
            // A front camera mirrors its image, so flipHorizontal is stored for drawEffect and
            // passed to both the renderer and the preview setup.
            flipHorizontal = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
            mGPUImage.mRenderer.effectFlipHorizontal=flipHorizontal;
            mGPUImage.setUpCamera(mCameraInstance, orientation, flipHorizontal, false);
        }

        private Camera getCameraInstance(final int id) {
            Camera c = null;
            try {
                c = mCameraHelper.openCamera(id);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return c;
        }

        private void releaseCamera() {
            if (mCameraInstance != null){
                // The preview callback is cleared before release, and the reference is nulled so a
                // second release does nothing.
                mCameraInstance.setPreviewCallback(null);
                mCameraInstance.release();
                mCameraInstance = null;
            }
        }
    }

    // Chooses a preview size depending on whether the supported sizes are listed ascending or descending
    public Camera.Size getBestPreviewSize(int screenWidth,Camera.Parameters parameters){
        List<Camera.Size> supportedPreviewSizes = parameters.getSupportedPreviewSizes();
        for (int i = 0; i < supportedPreviewSizes.size(); i++) {
            Log.d("TAG", " width " + supportedPreviewSizes.get(i).width);
        }
        // With a single supported size, this first entry is returned.
        Camera.Size optimalSize = supportedPreviewSizes.get(0);
        if (supportedPreviewSizes.size() > 1) {
            for (int i = 1; i <supportedPreviewSizes.size();i++){

            // The list order is judged by its first two widths. Ascending keeps the widest size
            // not above screenWidth: widths 320, 640, 1280 on a 1080 screen take 640 at i=1, then
            // stop at 1280.
            if (supportedPreviewSizes.get(0).width < supportedPreviewSizes.get(1).width) {

                if (screenWidth >= supportedPreviewSizes.get(i).width) {
                    optimalSize = supportedPreviewSizes.get(i);
                } else {
                    // Every later size is wider still.
                    break;
                }

            } else {

                // Descending takes the first later size at least screenWidth: widths 1920, 1280,
                // 640 on a 1080 screen give 1280 at i=1; if none qualifies, index 0 stays.
                if (screenWidth <= supportedPreviewSizes.get(i).width) {
                    optimalSize = supportedPreviewSizes.get(i);
                    break;
                }
            }
            }
        }
        return optimalSize;
    }

    public boolean isFileExists(String folderPath,boolean isFromDevice){
        // Looks for source.png inside the folder.
        File file =new File(folderPath+"/"+"source"+".png");

        // When isFromDevice is true the path is looked up through the asset manager by
        // checkBitmap; otherwise the file system is checked.
        if (isFromDevice) {
            return checkBitmap(this, folderPath + "/" + "source" + ".png");
        } else if(file.exists()){
            return true;
        }
        return false;
    }

    /**
     * Returns true if the named asset opens; any failure shows a message, finishes the screen and
     * returns false.
     */
    public boolean checkBitmap(Context context, String name) {
        AssetManager assetManager = context.getAssets();
        InputStream istr = null;
        try {
            istr = assetManager.open(name);
            istr.close();
            return true;
        }catch(Exception e){
            Log.d("TAG","Exception ThumbAdapter"+e.getMessage());
            Toast.makeText(context, "Low Memory", Toast.LENGTH_LONG).show();
            activity.finish();
        }
        return false;
    }

    public int getFrontFacingCamera(){
        // Picks id 1 whenever more than one camera exists, otherwise 0; the facing is read later
        // by setUpCamera.
        if(Camera.getNumberOfCameras()>1){
            return 1;
        }
        return 0;
    }
}
