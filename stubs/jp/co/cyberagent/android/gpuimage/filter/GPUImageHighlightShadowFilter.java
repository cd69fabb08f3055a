/*
 * Stand-in for the image-filter library jp.co.cyberagent.android.gpuimage (see GPUImageFilter): highlights and
 * shadows.
 */
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageHighlightShadowFilter extends GPUImageFilter {
    private float highlights = 1f;
    private float shadows;

    /**
     * 1 leaves the highlights as they are; lower values darken the bright parts, down to 0.
     */
    public void setHighlights(float highlights) {
        this.highlights = highlights;
    }

    /**
     * 0 leaves the shadows as they are; higher values lighten the dark parts, up to 1.
     */
    public void setShadows(float shadows) {
        this.shadows = shadows;
    }

    @Override
    public void apply(int[] pixels, int width, int height) {
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            float l = luminance(c);
            float shift = 0.25f * (shadows * (1 - l) * (1 - l) - (1 - highlights) * l * l);
            pixels[i] = pack(c, red(c) + shift, green(c) + shift, blue(c) + shift);
        }
    }
}
