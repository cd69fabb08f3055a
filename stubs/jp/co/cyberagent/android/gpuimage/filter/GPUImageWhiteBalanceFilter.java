/*
 * Stand-in for the image-filter library jp.co.cyberagent.android.gpuimage (see GPUImageFilter): white balance.
 */
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageWhiteBalanceFilter extends GPUImageFilter {
    private float tint;

    /**
     * Tint, -100 (green) to 100 (magenta); 0 leaves the image as it is.
     */
    public void setTint(float tint) {
        this.tint = tint;
    }

    @Override
    public void apply(int[] pixels, int width, int height) {
        float t = tint / 100f * 0.1f;
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            pixels[i] = pack(c, red(c) + t / 2, green(c) - t, blue(c) + t / 2);
        }
    }
}
