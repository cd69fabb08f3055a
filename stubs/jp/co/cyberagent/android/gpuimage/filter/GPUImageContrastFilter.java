/*
 * Stand-in for the image-filter library jp.co.cyberagent.android.gpuimage (see GPUImageFilter): contrast.
 */
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageContrastFilter extends GPUImageFilter {
    private float contrast = 1f;

    /**
     * 0 to 2, spreading each channel away from the middle grey; 1 leaves the image as it is.
     */
    public void setContrast(float contrast) {
        this.contrast = contrast;
    }

    @Override
    public void apply(int[] pixels, int width, int height) {
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            pixels[i] = pack(c, (red(c) - 0.5f) * contrast + 0.5f, (green(c) - 0.5f) * contrast + 0.5f,
                    (blue(c) - 0.5f) * contrast + 0.5f);
        }
    }
}
