/*
 * Stand-in for the image-filter library jp.co.cyberagent.android.gpuimage (see GPUImageFilter): saturation.
 */
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageSaturationFilter extends GPUImageFilter {
    private float saturation = 1f;

    /**
     * 0 (grey) to 2; 1 leaves the image as it is.
     */
    public void setSaturation(float saturation) {
        this.saturation = saturation;
    }

    @Override
    public void apply(int[] pixels, int width, int height) {
        for (int n = 0; n < pixels.length; n++) {
            int c = pixels[n];
            float l = luminance(c);
            pixels[n] = pack(c, l + (red(c) - l) * saturation, l + (green(c) - l) * saturation,
                    l + (blue(c) - l) * saturation);
        }
    }
}
