/*
 * Works across three threads. setEffects runs on the caller's thread, onPreviewFrame on the camera
 * thread, and the GL callbacks on the render thread. The render thread builds the effect shader
 * program into riGraphicTools.sp_Image, and onSurfaceChanged stores the surface size for
 * read-back. onDrawFrame lets GPUImage draw the filtered camera and then draws the effect layers
 * under this object's lock. Meanwhile each preview frame is converted from NV21 and set as the
 * frame layer's bitmap. When MGPUImage.isCreated is raised, the drawn frame is read back, and the
 * callback is posted to the main thread.
 */
package com.renlara.pipcamera.render;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Handler;

import com.renlara.pipcamera.FinalScreen;
import com.renlara.pipcamera.LoadEffectThumbCallback;
import com.renlara.pipcamera.utils.riGraphicTools;

import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.co.cyberagent.android.gpuimage.GPUImageRenderer;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Draws the filtered camera, then the mask, the sharp camera inside the frame's window and the
 * overlay; on capture it reads the drawn frame back into FinalScreen.finalBitmap.
 */
public class MGPUImageRenderer extends GPUImageRenderer {

    /**
     * Mirror flag of the front camera for the effect layers.
     */
    public boolean effectFlipHorizontal = false;
    /**
     * Set through MGPUImage.loadBitmapCallback; capture's posted runnable calls it, so it must be
     * set before a capture.
     */
    LoadEffectThumbCallback loadEffectThumbCallback;
    private final Handler mainHandler;
    /**
     * Stays the identity, so the layers are placed in clip coordinates exactly as their vertices
     * give them.
     */
    private final float[] mvpMatrix = new float[16];
    /**
     * Guarded by this object's monitor, which setEffects, onDrawFrame and onPreviewFrame all take.
     */
    private Effect frame, mask, effect;
    private int width, height;

    MGPUImageRenderer(GPUImageFilter filter, Handler mainHandler) {
        super(filter);
        this.mainHandler = mainHandler;
        Matrix.setIdentityM(mvpMatrix, 0);
    }

    /**
     * Holding the lock means a frame is never drawn with a half-replaced set of layers.
     */
    synchronized void setEffects(Effect frame, Effect mask, Effect effect) {
        this.frame = frame;
        this.mask = mask;
        this.effect = effect;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        super.onSurfaceCreated(gl, config);
        // A fresh program is built whenever the surface is created, because a new EGL context
        // holds none of the earlier GL objects.
        riGraphicTools.sp_Image = GLES20.glCreateProgram();
        GLES20.glAttachShader(riGraphicTools.sp_Image, riGraphicTools.loadShader(GLES20.GL_VERTEX_SHADER, riGraphicTools.vs_Image));
        GLES20.glAttachShader(riGraphicTools.sp_Image, riGraphicTools.loadShader(GLES20.GL_FRAGMENT_SHADER, riGraphicTools.fs_Image));
        GLES20.glLinkProgram(riGraphicTools.sp_Image);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        super.onSurfaceChanged(gl, width, height);
        // Stored for capture, which reads back exactly this many pixels.
        this.width = width;
        this.height = height;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        super.onDrawFrame(gl);
        // GPUImage's filter leaves its own program bound, so the layer program is selected after
        // super returns.
        GLES20.glUseProgram(riGraphicTools.sp_Image);
        synchronized (this) {
            // Drawing order sets the stacking: mask first, then the frame, with the effect on top.
            // Only layers whose isBitmap is set are drawn.
            if (mask != null && mask.isBitmap) {
                mask.draw(gl, mvpMatrix);
            }
            if (frame != null && frame.isBitmap) {
                // A frame without rectangles is drawn once through drawFrame at (0, 0); a frame
                // with rectangles goes through drawArrayFrame instead.
                if (frame.vertexInfoArrayList.isEmpty()) {
                    frame.drawFrame(gl, mvpMatrix, 0, 0);
                } else {
                    frame.drawArrayFrame(gl, mvpMatrix);
                }
            }
            if (effect != null && effect.isBitmap) {
                effect.draw(gl, mvpMatrix);
            }
        }
        // Read-back comes after every layer is drawn and still on the GL thread, so the picture
        // includes the overlays.
        if (MGPUImage.isCreated) {
            capture();
        }
    }

    /**
     * Each preview frame also becomes the frame layer's bitmap, so the window shows the sharp
     * camera.
     */
    @Override
    public void onPreviewFrame(byte[] data, int width, int height) {
        // The per-pixel conversion runs outside the lock, so drawing is not held up by it.
        Bitmap preview = nv21ToBitmap(data, width, height);
        synchronized (this) {
            if (frame != null) {
                frame.setBitmap(preview);
            }
        }
        // super still receives the frame, so GPUImage keeps feeding its own camera texture.
        super.onPreviewFrame(data, width, height);
    }

    /**
     * NV21 stores width × height luma bytes, followed by interleaved V,U pairs with one pair per
     * 2x2 block. Example: y = 5 and x = 7 give uvRow = w·h + 2w, with V at offset 6 and U at
     * offset 7. The coefficients are BT.601 studio range, so luma 16 maps to 0 and 235 maps to
     * about 255.
     */
    static Bitmap nv21ToBitmap(byte[] nv21, int width, int height) {
        int[] argb = new int[width * height];
        for (int y = 0; y < height; y++) {
            int uvRow = width * height + (y >> 1) * width;
            for (int x = 0; x < width; x++) {
                float luma = 1.164f * Math.max((nv21[y * width + x] & 0xff) - 16, 0);
                int v = (nv21[uvRow + (x & ~1)] & 0xff) - 128;
                int u = (nv21[uvRow + (x & ~1) + 1] & 0xff) - 128;
                argb[y * width + x] = 0xff000000 | clamp(luma + 1.596f * v) << 16
                        | clamp(luma - 0.813f * v - 0.391f * u) << 8 | clamp(luma + 2.018f * u);
            }
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Truncates first, then limits to 0..255: -3.2 becomes -3 and then 0, and 300.7 becomes 255.
     */
    private static int clamp(float value) {
        return Math.min(255, Math.max(0, (int) value));
    }

    private void capture() {
        // Holds one int per pixel of the surface size recorded in onSurfaceChanged.
        IntBuffer pixels = IntBuffer.allocate(width * height);
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        int[] rgba = pixels.array();
        int[] argb = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // GL rows start at the bottom, and each int holds R, G, B, A from its low byte up.
                int p = rgba[y * width + x];
                // Example: p = 0xFF332211 (R 0x11, G 0x22, B 0x33, A 0xFF) keeps 0xFF002200, moves
                // 0x11 up to bits 16–23 and 0x33 down to bits 0–7, giving ARGB 0xFF112233.
                argb[(height - 1 - y) * width + x] = (p & 0xff00ff00) | (p & 0xff) << 16 | (p >> 16) & 0xff;
            }
        }
        FinalScreen.finalBitmap = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
        // Lowered right after the bitmap is stored, so one press gives exactly one capture.
        MGPUImage.isCreated = false;
        // Posted through the main-looper handler, so the callback runs on the main thread and not
        // the GL thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                loadEffectThumbCallback.onBitmapLoaded();
            }
        });
    }
}
