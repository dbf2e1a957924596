package com.renlara.pipcamera.render;

import android.content.Context;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Handler;

import com.renlara.pipcamera.LoadEffectThumbCallback;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.util.Rotation;

/**
 * Shows the camera through a GPUImage filter on a GLSurfaceView, with the frame effect layers of
 * MGPUImageRenderer drawn over it.
 */
public class MGPUImage {

    /**
     * Raised by the capture button; the renderer reads the next drawn frame back and clears it.
     */
    public static boolean isCreated = false;
    public final MGPUImageRenderer mRenderer;
    private GLSurfaceView glSurfaceView;

    public MGPUImage(Context context) {
        mRenderer = new MGPUImageRenderer(new GPUImageFilter(), new Handler(context.getMainLooper()));
    }

    public void setGLSurfaceView(GLSurfaceView view) {
        glSurfaceView = view;
        // The shaders here are GLSL ES 2.0, so a version 2 context is required.
        glSurfaceView.setEGLContextClientVersion(2);
        // RGBA with 8 bits each, 16-bit depth and no stencil. The alpha bits match the RGBA_8888
        // format set on the holder.
        glSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        glSurfaceView.getHolder().setFormat(PixelFormat.RGBA_8888);
        glSurfaceView.setRenderer(mRenderer);
        // Draws only on request until a camera is set up.
        glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        glSurfaceView.requestRender();
    }

    public void setFilter(GPUImageFilter filter) {
        mRenderer.setFilter(filter);
        requestRender();
    }

    /**
     * Starts the preview into the renderer, turned by degrees (0, 90, 180 or 270) and flipped.
     */
    public void setUpCamera(Camera camera, int degrees, boolean flipHorizontal, boolean flipVertical) {
        // Camera frames keep coming, so from here on the view redraws in a loop.
        glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        mRenderer.setUpSurfaceTexture(camera);
        mRenderer.setRotationCamera(Rotation.fromInt(degrees), flipHorizontal, flipVertical);
    }

    public void setEffects(Effect frame, Effect mask, Effect effect) {
        mRenderer.setEffects(frame, mask, effect);
        requestRender();
    }

    public void loadBitmapCallback(LoadEffectThumbCallback loadEffectThumbCallback) {
        // Must be set before a capture, since capture() calls it without a null check.
        mRenderer.loadEffectThumbCallback = loadEffectThumbCallback;
    }

    /**
     * setFilter and setEffects called before setGLSurfaceView only update the renderer.
     */
    private void requestRender() {
        if (glSurfaceView != null) {
            glSurfaceView.requestRender();
        }
    }
}
