/*
 * Draws one textured quad with OpenGL ES 2.0 through the shader program held in
 * riGraphicTools.sp_Image, feeding its vPosition, a_texCoord, uMVPMatrix and s_texture inputs. A
 * bitmap given to setBitmap is uploaded lazily on the next draw call while mShouldLoadTexture is
 * true, into a texture created once and kept in mTextureId. draw renders the quad as its buffers
 * stand, while drawArrayFrame moves it to each EffectVertexInfo rectangle given to
 * setEffectVertexInfoList, converting pixel rectangles to clip space with calculateVertices before
 * each drawFrame. isFrame and fliphorizontal shape the texture coordinates fixed when the texture
 * is created, and isFrame and isMask pick the blend mode on every draw.
 */
package com.renlara.pipcamera.render;

import android.graphics.Bitmap;
import android.opengl.GLES10;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import com.renlara.pipcamera.EffectItem;
import com.renlara.pipcamera.EffectVertexInfo;
import com.renlara.pipcamera.utils.riGraphicTools;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * mTextureId of -1 means no GL texture exists yet; each load method creates one only then, and
 * afterwards just rebinds it and re-uploads mBitmap. The default vertices run top-left,
 * bottom-left, bottom-right, top-right in clip space.
 */
public class Effect {

    /**
     * Bitmap from which this element should load his texture.
     */
    public Bitmap mBitmap;
    /**
     * Id for this texture
     */
    int mTextureId = -1;

    /**
     * True if a texture has to be created in the next draw call.
     */
    public boolean mShouldLoadTexture = true;

    // vertex array

    float[] vertices = {-1.0f, 1.0f, 0.0f, // Position 0
            -1.0f, -1.0f, 0.0f, // Position 1
            1.0f, -1.0f, 0.0f, // Position 2
            1.0f, 1.0f, 0.0f,};

    /**
     * Multiplier applied to every pixel coordinate in calculateVertices; at 1, a coordinate equal
     * to the divisor maps to clip edge +1.
     */
    float unitHeight = 1;
    // Indices into the Vertex Buffer for the quad that contains the bitmap image.
    // (Notice the use of short rather than int.)

    short indices[] = new short[]{0, 1, 2, 0, 2, 3};

    /**
     * Direct native-order buffers for glVertexAttribPointer and glDrawElements; drawFrame rebuilds
     * the vertex buffer on every call, while the others are built only when a texture is created.
     */
    Buffer mVerticesBuffer;
    Buffer mIndicesBuffer;
    Buffer mTextureBuffer;

    /**
     * Width over height of the last non-null bitmap, for example 1200x800 gives 1.5.
     */
    float aspectRatio;
    public boolean isBitmap = false;
    public boolean isFrame = false;
    public boolean isMask = false;
    public int screenWidth;
    ArrayList<EffectVertexInfo> vertexInfoArrayList;
    /**
     * Read only when a frame texture's coordinates are built, so changing it later has no effect
     * on an existing texture.
     */
    public boolean fliphorizontal = false;
    /**
     * Overwritten by either loadGLTextureFrame when isFrame is set, replacing any value from
     * setScaleFactor.
     */
    float scale = 1.0f;
    EffectItem effectItem;
    public int width,height,orientation;
    /**
     * Centre of the last rectangle passed to calculateVertices, in clip coordinates.
     */
    public float cx,cy;
     /**
      * Divisor for both axes in calculateVertices, so pixel rectangles are measured against a
      * square of this size.
      */
     int maskWidth;

    /**
     * A null bitmap only clears isBitmap; the previous bitmap, its size and the reload flag stay
     * as they were.
     */
    public void setBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            mBitmap = bitmap;
            aspectRatio = (float) mBitmap.getWidth() / mBitmap.getHeight();
            width = mBitmap.getWidth();
            height = mBitmap.getHeight();
            mShouldLoadTexture= true;
            isBitmap = true;
        }
        else {
            isBitmap = false;
        }
    }
    /**
     * Runs on the GL thread from draw, and only when mShouldLoadTexture is set.
     */
    public void loadGLTexture(GL10 gl) {
        // loading texture

        int[] textures = new int[1];
        if(mTextureId == -1) {
            GLES20.glGenTextures(1, textures, 0);
            mTextureId = textures[0];

            float _xOffset = 0.f;
            float _yOffset = 0.f;
            float clipedbitmapWidth = 0f;
            float clipedbitmapHeight =0f;

            // Example: a 1200x800 bitmap gives xOffset = 400 / 2 / 1200 ≈ 0.167, so u spans 0.167
            // to 0.833, which is 800 pixels, and yOffset stays 0 because the cropped height equals
            // the full height.
            if ( isFrame) {
                // crop horizontally to a centered square
                clipedbitmapWidth = height;
                clipedbitmapHeight = height;
                _xOffset = 1.f * (width - clipedbitmapWidth) * 1 / 2 * 1 / width;
                _yOffset = 1.f * (height - clipedbitmapHeight) * 1 / 2 * 1 / height;
            }

            // Corners follow the vertex order, so vertex 0 samples the crop's (left, top) in
            // texture space and vertex 2 its (right, bottom).
            float textureCoordinates[] = new float[]{_xOffset, _yOffset,
                    _xOffset, 1.0f - _yOffset,
                    1.0f - _xOffset, 1.0f - _yOffset,
                    1.0f - _xOffset, _yOffset};

            mTextureBuffer = createFloatBuffer(textureCoordinates);
            mVerticesBuffer = createFloatBuffer(vertices);
            mIndicesBuffer = createShortBuffer(indices);
            // Unit 0 matches the sampler value of 0 that the draw methods set.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);

            // Linear filters without mipmaps let the texture be complete from one level, and
            // clamping holds coordinates outside 0 to 1 at the edge texels.
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES10.GL_TEXTURE_WRAP_S, GLES10.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES10.GL_TEXTURE_WRAP_T, GLES10.GL_CLAMP_TO_EDGE);
            // With no bitmap the texture id exists but holds no image.
            if(mBitmap != null) {
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, mBitmap, 0);
                mBitmap.recycle();
            }

        } else {
            // The texture coordinates and buffers built on first creation are kept; only the image
            // is replaced.
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureId);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, mBitmap, 0);
        }

    }

    /**
     * The crop is the largest centred region of the bitmap whose horizontal extent is h*scale and
     * vertical extent w*scale, so w and h apply to the swapped axes.
     */
    public void loadGLTextureFrame(int w,int h) {
        // loading texture

        int[] textures = new int[1];
        if(mTextureId == -1) {
            GLES20.glGenTextures(1, textures, 0);
            mTextureId = textures[0];

            float _xOffset = 0.f;
            float _yOffset = 0.f;

            if ( isFrame) {

                // Example: bitmap 1000x800, w=400, h=600 gives scale 800/400 = 2, but 600*2 = 1200
                // exceeds 1000, so scale becomes 1000/600 ≈ 1.667; the crop is 1000 by about
                // 666.7, giving xOffset 0 and yOffset ≈ (800-666.7)/2/800 ≈ 0.083.
                if(h > w){

                    scale  = (float)height/w;

                    if(width < h*scale)
                    scale = (float)width/h;
                }
                else {
                    scale  = (float)width/h;
                    if(height < w*scale)
                        scale = (float)height/w;
                }
                _xOffset = 1.f * (width - h*scale) * 1 / 2 * 1 / width;
                _yOffset = 1.f * (height - w*scale) * 1 / 2 * 1 / height;
            }

            float textureCoordinates[];
           // The two orders differ only in swapping u with 1-u, so one samples the crop mirrored
           // left to right relative to the other.
           if(fliphorizontal){
                // mirrored horizontally
                textureCoordinates = new float[]{_xOffset, 1.0f -  _yOffset,
                        1.0f - _xOffset, 1.0f -  _yOffset,
                        1.0f - _xOffset, _yOffset,
                        _xOffset, _yOffset};
            } else {
                textureCoordinates = new float[]{1.0f - _xOffset, 1.0f -  _yOffset,
                        _xOffset, 1.0f -  _yOffset,
                        _xOffset, _yOffset,
                        1.0f - _xOffset, _yOffset};
            }

            // No vertex buffer is built here because drawFrame builds one from vertices before
            // each draw.
            mTextureBuffer = createFloatBuffer(textureCoordinates);
            mIndicesBuffer = createShortBuffer(indices);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);

            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES10.GL_TEXTURE_WRAP_S, GLES10.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES10.GL_TEXTURE_WRAP_T, GLES10.GL_CLAMP_TO_EDGE);
            if(mBitmap != null) {
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, mBitmap, 0);
            }

        } else {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureId);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, mBitmap, 0);
        }
    }

    /**
     * Same crop as the sized overload, but the sizes come from the EffectItem given to
     * setScaleFactor, so that item must be set before a frame texture loads this way.
     */
    public void loadGLTextureFrame() {
        // loading texture

        int[] textures = new int[1];
        if(mTextureId == -1) {
            GLES20.glGenTextures(1, textures, 0);
            mTextureId = textures[0];

            float _xOffset = 0.f;
            float _yOffset = 0.f;

            if ( isFrame) {

                if(effectItem.getHeight() > effectItem.getWidth()){

                    scale  = (float)height/effectItem.getWidth();

                    if(width < effectItem.getHeight()*scale)
                        scale = (float)width/effectItem.getHeight();
                }
                else {
                    scale  = (float)width/effectItem.getHeight();
                    if(height < effectItem.getWidth()*scale)
                        scale = (float)height/effectItem.getWidth();
                }
                _xOffset = 1.f * (width - effectItem.getHeight()*scale) * 1 / 2 * 1 / width;
                _yOffset = 1.f * (height - effectItem.getWidth()*scale) * 1 / 2 * 1 / height;
            }

            float textureCoordinates[];
           if(fliphorizontal){
                // mirrored horizontally
                textureCoordinates = new float[]{_xOffset, 1.0f -  _yOffset,
                        1.0f - _xOffset, 1.0f -  _yOffset,
                        1.0f - _xOffset, _yOffset,
                        _xOffset, _yOffset};
            } else {
                textureCoordinates = new float[]{1.0f - _xOffset, 1.0f -  _yOffset,
                        _xOffset, 1.0f -  _yOffset,
                        _xOffset, _yOffset,
                        1.0f - _xOffset, _yOffset};
            }

            mTextureBuffer = createFloatBuffer(textureCoordinates);
            mVerticesBuffer = createFloatBuffer(vertices);
            mIndicesBuffer = createShortBuffer(indices);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);

            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES10.GL_TEXTURE_WRAP_S, GLES10.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES10.GL_TEXTURE_WRAP_T, GLES10.GL_CLAMP_TO_EDGE);
            if(mBitmap != null) {
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, mBitmap, 0);
                mBitmap.recycle();
            }

        } else {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureId);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, mBitmap, 0);
        }

    }

    /**
     * Draw method
     * 图层绘制
     * @param gl10 gl10
     * @param mvpMatrix MVP Matrix
     */

    public void drawArrayFrame(GL10 gl10, float[] mvpMatrix) {
        // Works on a copy of the list from setEffectVertexInfoList, which must have been called
        // first. The texture loads only on the first drawFrame, so the crop uses the first entry's
        // width and height for every rectangle.
        this.newVertexInfoArrayList = new ArrayList<>(vertexInfoArrayList);
        for (EffectVertexInfo vertexInfo:
                newVertexInfoArrayList) {
            // left,top,right,bottom
            float[] arrayVertex = new float[]{vertexInfo.getLeft(), vertexInfo.getTop(), vertexInfo.getRight(),vertexInfo.getBottom()};
            // Each rectangle overwrites the shared vertices, cx and cy, so after the loop they
            // hold the last entry's values.
            calculateVertices(arrayVertex,maskWidth);
            drawFrame(gl10,mvpMatrix,vertexInfo.getWidth(),vertexInfo.getHeight());
        }

    }

    /**
     * A height of 0 selects the overload that takes its sizes from effectItem.
     */
    public void drawFrame(GL10 gl10, float[] mvpMatrix,int w,int h){
        // Get the handle to the vertex position attribute.
        int mPositionHandle = GLES20.glGetAttribLocation(riGraphicTools.sp_Image, "vPosition");

        GLES20.glEnableVertexAttribArray(mPositionHandle);
        if(mShouldLoadTexture) {
            if (h!=0){
                loadGLTextureFrame(w,h);
            }
            else{
                loadGLTextureFrame();
            }

            mShouldLoadTexture = false;
        }

        // Rebuilt on every call because calculateVertices changes vertices between draws.
        mVerticesBuffer = createFloatBuffer(vertices);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureId);

        GLES20.glVertexAttribPointer(mPositionHandle, 3, GLES20.GL_FLOAT, false, 0, mVerticesBuffer);

        int maTextureHandle = GLES20.glGetAttribLocation(riGraphicTools.sp_Image, "a_texCoord");
        GLES20.glEnableVertexAttribArray(maTextureHandle);
        GLES20.glEnable(GLES20.GL_BLEND);
        // Result = src*Da + dst*(1-Da): where the destination alpha is 1 the texture replaces the
        // pixel, and where it is 0 the destination is kept.
        if(isFrame)
            GLES20.glBlendFunc(GLES20.GL_DST_ALPHA,GLES20.GL_ONE_MINUS_DST_ALPHA );
        else {
            // The mask leaves RGB untouched and sets destination alpha to As*As (SRC_COLOR as an
            // alpha factor uses the source alpha), e.g. 0.5 becomes 0.25, the value a later
            // isFrame blend reads as Da. Otherwise a premultiplied over: src + dst*(1-As).
            if(isMask) GLES20.glBlendFuncSeparate(GLES20.GL_ZERO,GLES20.GL_ONE,GLES20.GL_SRC_COLOR,GLES20.GL_ZERO);
                else GLES20.glBlendFunc(GLES20.GL_ONE,GLES20.GL_ONE_MINUS_SRC_ALPHA );
        }

        // These apply to the texture bound just above.
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES10.GL_TEXTURE_WRAP_S, GLES10.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES10.GL_TEXTURE_WRAP_T, GLES10.GL_CLAMP_TO_EDGE);
        GLES20.glVertexAttribPointer(maTextureHandle, 2, GLES20.GL_FLOAT, false, 0, mTextureBuffer);

        int mMVPMatrixHandle = GLES20.glGetUniformLocation(riGraphicTools.sp_Image, "uMVPMatrix");
        GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mvpMatrix, 0);

        // Get handle to textures locations
        int mSamplerLoc = GLES20.glGetUniformLocation(riGraphicTools.sp_Image, "s_texture");

        // Set the sampler to texture unit 0
        GLES20.glUniform1i(mSamplerLoc, 0);

        // Six indices form the triangles 0-1-2 and 0-2-3, which cover the quad.
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, indices.length, GLES20.GL_UNSIGNED_SHORT, mIndicesBuffer);
        // Blending and both attribute arrays are switched off again so this state does not carry
        // into other drawing.
        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glDisableVertexAttribArray(mPositionHandle);
        GLES20.glDisableVertexAttribArray(maTextureHandle);

    }

    /**
     * Uses the vertex buffer built by loadGLTexture, so changes to vertices after the texture
     * loads are not seen here. mShouldLoadTexture starts true, so the first call creates the
     * buffers before they are read.
     */
    public void draw(GL10 gl10, float[] mvpMatrix) {

        // Get the handle to the vertex position attribute.
        int mPositionHandle = GLES20.glGetAttribLocation(riGraphicTools.sp_Image, "vPosition");

        GLES20.glEnableVertexAttribArray(mPositionHandle);

        if(mShouldLoadTexture) {
            loadGLTexture(gl10);
            mShouldLoadTexture = false;
        }
        else {
            // Without a reload, the existing texture is simply rebound to unit 0.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureId);
        }
        GLES20.glVertexAttribPointer(mPositionHandle, 3, GLES20.GL_FLOAT, false, 0, mVerticesBuffer);

        int maTextureHandle = GLES20.glGetAttribLocation(riGraphicTools.sp_Image, "a_texCoord");

        GLES20.glEnableVertexAttribArray(maTextureHandle);

        GLES20.glEnable(GLES20.GL_BLEND);

        if(isFrame)
            GLES20.glBlendFunc(GLES20.GL_DST_ALPHA,GLES20.GL_ONE_MINUS_DST_ALPHA );
        else {
            if(isMask) GLES20.glBlendFuncSeparate(GLES20.GL_ZERO,GLES20.GL_ONE,GLES20.GL_SRC_COLOR,GLES20.GL_ZERO);
                else GLES20.glBlendFunc(GLES20.GL_ONE,GLES20.GL_ONE_MINUS_SRC_ALPHA );
        }

        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES10.GL_TEXTURE_WRAP_S, GLES10.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES10.GL_TEXTURE_WRAP_T, GLES10.GL_CLAMP_TO_EDGE);

        GLES20.glVertexAttribPointer(maTextureHandle, 2, GLES20.GL_FLOAT, false, 0, mTextureBuffer);

        int mMVPMatrixHandle = GLES20.glGetUniformLocation(riGraphicTools.sp_Image, "uMVPMatrix");

        GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mvpMatrix, 0);

        // Get handle to textures locations
        int mSamplerLoc = GLES20.glGetUniformLocation(riGraphicTools.sp_Image, "s_texture");

        // Set the sampler to texture unit 0
        GLES20.glUniform1i(mSamplerLoc, 0);

        GLES20.glDrawElements(GLES20.GL_TRIANGLES, indices.length, GLES20.GL_UNSIGNED_SHORT, mIndicesBuffer);
        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glDisableVertexAttribArray(mPositionHandle);
        GLES20.glDisableVertexAttribArray(maTextureHandle);
    }

    private static Buffer createFloatBuffer(float[] coords) {
        // Allocate a direct ByteBuffer, using 4 bytes per float, and copy coords into it.
        ByteBuffer bb = ByteBuffer.allocateDirect(coords.length * 4);
        // Native byte order is needed because GL reads the raw bytes directly.
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer fb = bb.asFloatBuffer();
        fb.put(coords);
        // Rewinding puts the position back at 0 so GL reads from the first element.
        fb.rewind();
        return fb;
    }

    private static Buffer createShortBuffer(short[] coords) {
        // Allocate a direct ByteBuffer, using 4 bytes per entry, and copy coords into it.
        ByteBuffer bb = ByteBuffer.allocateDirect(coords.length * 4);
        bb.order(ByteOrder.nativeOrder());
        ShortBuffer bs=bb.asShortBuffer();
        bs.put(coords);
        // Rewinding lets glDrawElements start at the first index.
        bs.rewind();
        return bs;
    }

    //调用calculateVertices()函数计算在绘制每个图层时的坐标值
    public void calculateVertices(float[] vertexM, int h) {
        //Calculate Center
        float centerX = (vertexM[0] + vertexM[2]) * 0.5f;
        float centerY = (vertexM[1] + vertexM[3]) * 0.5f;

        // Pixels are scaled by 2/h and shifted by -1, and y is negated because pixel y grows
        // downward while clip y grows upward. Example: h=1000 with rectangle 250,100,750,600 gives
        // cx = 0 and cy = -(0.7-1) = 0.3.
        this.cx = centerX *unitHeight / h * 2 - 1;
        this.cy = (centerY *unitHeight/ h * 2 - 1) * -1;

        // Corners go in the order (left, bottom), (left, top), (right, top), (right, bottom); in
        // the example, x is -0.5 or 0.5 and y is -0.2 or 0.8.
        vertices[0] = vertexM[0] * unitHeight / h * 2 - 1;
        vertices[1] = (vertexM[3] * unitHeight / h * 2 - 1) * -1;
        vertices[2] = 0.0f;

        vertices[3] = vertexM[0] * unitHeight / h * 2 - 1;
        vertices[4] = (vertexM[1] * unitHeight / h * 2 - 1) * -1;
        vertices[5] = 0.0f;

        vertices[6] = vertexM[2] * unitHeight / h * 2 - 1;
        vertices[7] = (vertexM[1] * unitHeight / h * 2 - 1) * -1;
        vertices[8] = 0.0f;

        vertices[9] = vertexM[2] * unitHeight / h * 2 - 1;
        vertices[10] = (vertexM[3] * unitHeight / h * 2 - 1) * -1;
        vertices[11] = 0.0f;

        for(int i=0;i<vertices.length;++i){
            Log.d("tag","index  i "+ vertices[i] + "Vertices " +vertexM[0] +" "+ vertexM[1]+" "+vertexM[2]+" "+vertexM[3] + " " + h);
        }

    }

    /**
     * The item is what the no-argument loadGLTextureFrame reads its sizes from.
     */
    public void setScaleFactor(float factor, EffectItem item){
        this.scale = factor;
        effectItem = item;
    }

    /**
     * Keeps the caller's list itself, and drawArrayFrame copies it at each draw. A w of 0 makes
     * the float divisions in calculateVertices yield infinite or NaN coordinates.
     */
    public void setEffectVertexInfoList( ArrayList<EffectVertexInfo>  vertexInfoArrayList,int w) {
        maskWidth = w;
        this.vertexInfoArrayList = vertexInfoArrayList;
    }

    /**
     * Snapshot replaced on every drawArrayFrame call.
     */
    private ArrayList<EffectVertexInfo> newVertexInfoArrayList;
}
