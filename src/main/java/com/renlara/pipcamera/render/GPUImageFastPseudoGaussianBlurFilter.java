/*
 * Blurs an image with GPUImage's two-pass sampling filter, using one shader pair for both passes.
 * The vertex shader places five sample points along the pass direction, and the fragment shader
 * sums them with fixed weights. The offset ratios stretch that spacing so the constructor's radius
 * sets how far the blur reaches.
 */
package com.renlara.pipcamera.render;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoPassTextureSamplingFilter;

/**
 * A two-pass (vertical, then horizontal) Gaussian blur with five linearly filtered taps a pass;
 * the outermost taps lie about radius texels from the centre.
 */
public class GPUImageFastPseudoGaussianBlurFilter extends GPUImageTwoPassTextureSamplingFilter {

    /**
     * The step comes from the texel offset uniforms, which the parent filter sets per pass. One
     * pass gets only a vertical offset and the other only a horizontal one, so each pass samples
     * along a single axis.
     */
    static final String VERTEX_SHADER = "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "uniform float texelWidthOffset;\n"
            + "uniform float texelHeightOffset;\n"
            + "varying vec2 blurCoordinates[5];\n"
            + "void main() {\n"
            + "  gl_Position = position;\n"
            + "  vec2 step = vec2(texelWidthOffset, texelHeightOffset);\n"
            + "  blurCoordinates[0] = inputTextureCoordinate.xy;\n"
            + "  blurCoordinates[1] = inputTextureCoordinate.xy + step * 1.407333;\n"
            + "  blurCoordinates[2] = inputTextureCoordinate.xy - step * 1.407333;\n"
            + "  blurCoordinates[3] = inputTextureCoordinate.xy + step * 3.294215;\n"
            + "  blurCoordinates[4] = inputTextureCoordinate.xy - step * 3.294215;\n"
            + "}\n";

    /**
     * The weights sum to 1.0 (0.204164 + 2 × 0.304005 + 2 × 0.093913), so flat areas keep their
     * brightness.
     */
    static final String FRAGMENT_SHADER = "uniform sampler2D inputImageTexture;\n"
            + "varying highp vec2 blurCoordinates[5];\n"
            + "void main() {\n"
            + "  lowp vec4 sum = texture2D(inputImageTexture, blurCoordinates[0]) * 0.204164;\n"
            + "  sum += texture2D(inputImageTexture, blurCoordinates[1]) * 0.304005;\n"
            + "  sum += texture2D(inputImageTexture, blurCoordinates[2]) * 0.304005;\n"
            + "  sum += texture2D(inputImageTexture, blurCoordinates[3]) * 0.093913;\n"
            + "  sum += texture2D(inputImageTexture, blurCoordinates[4]) * 0.093913;\n"
            + "  gl_FragColor = sum;\n"
            + "}\n";

    private final float radius;

    public GPUImageFastPseudoGaussianBlurFilter(int radius) {
        // The same vertex and fragment source serves both passes; only the offset uniforms differ
        // between them.
        super(VERTEX_SHADER, FRAGMENT_SHADER, VERTEX_SHADER, FRAGMENT_SHADER);
        this.radius = radius;
    }

    @Override
    public float getVerticalTexelOffsetRatio() {
        // The library scales this ratio by one texel. Dividing by 3.294215 puts the outer tap at
        // radius texels: radius 10 gives about 3.036, and 3.036 × 3.294215 ≈ 10.
        return radius / 3.294215f;
    }

    @Override
    public float getHorizontalTexelOffsetRatio() {
        return radius / 3.294215f;
    }
}
