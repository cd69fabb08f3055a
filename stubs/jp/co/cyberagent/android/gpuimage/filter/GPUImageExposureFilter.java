/*
 * Stand-in for the image-filter library jp.co.cyberagent.android.gpuimage (see GPUImageFilter): exposure.
 */
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageExposureFilter extends GPUImageFilter {
    private float exposure;

    /**
     * -1 to 1 stops: each channel is multiplied by 2 to this power; 0 leaves the image as it is.
     */
    public void setExposure(float exposure) {
        this.exposure = exposure;
    }

    @Override
    public void apply(int[] pixels, int width, int height) {
        float gain = (float) Math.pow(2, exposure);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            pixels[i] = pack(c, red(c) * gain, green(c) * gain, blue(c) * gain);
        }
    }
}
