/*
 * Holds the GLSL source of one textured-quad shader pair and the linked program id in a static
 * field. MGPUImageRenderer compiles both sources with loadShader on surface creation, links them
 * and stores the result in sp_Image, which the effect layers then draw with.
 */
package com.renlara.pipcamera.utils;

import android.opengl.GLES20;

/**
 * The shader program the effect layers (render.Effect) draw with: a textured quad placed by
 * uMVPMatrix.
 */
public class riGraphicTools {

    public static int sp_Image;

    /**
     * Multiplies each vertex by uMVPMatrix and passes the texture coordinate through unchanged to
     * the fragment shader.
     */
    public static final String vs_Image = "uniform mat4 uMVPMatrix;\n"
            + "attribute vec4 vPosition;\n"
            + "attribute vec2 a_texCoord;\n"
            + "varying vec2 v_texCoord;\n"
            + "void main() {\n"
            + "  gl_Position = uMVPMatrix * vPosition;\n"
            + "  v_texCoord = a_texCoord;\n"
            + "}\n";

    public static final String fs_Image = "precision mediump float;\n"
            + "varying vec2 v_texCoord;\n"
            + "uniform sampler2D s_texture;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(s_texture, v_texCoord);\n"
            + "}\n";

    /**
     * Returns the shader id straight after compiling; the caller attaches it to the program and
     * links.
     */
    public static int loadShader(int type, String shaderCode) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, shaderCode);
        GLES20.glCompileShader(shader);
        return shader;
    }
}
