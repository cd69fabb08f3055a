/*
 * Stand-in for the image-filter library jp.co.cyberagent.android.gpuimage (see GPUImageFilter): brightness.
 */
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageBrightnessFilter extends GPUImageFilter {
    private float brightness;

    /**
     * -0.5 to 0.5, added to each channel; 0 leaves the image as it is.
     */
    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }

    @Override
    public void apply(int[] pixels, int width, int height) {
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            pixels[i] = pack(c, red(c) + brightness, green(c) + brightness, blue(c) + brightness);
        }
    }
}
