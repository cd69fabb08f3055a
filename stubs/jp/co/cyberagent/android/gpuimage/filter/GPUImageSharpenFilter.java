/*
 * Stand-in for the image-filter library jp.co.cyberagent.android.gpuimage (see GPUImageFilter): sharpen.
 */
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageSharpenFilter extends GPUImageFilter {
    private float sharpness;

    /**
     * -4 to 4: positive values push each pixel away from the mean of its four neighbours, negative
     * values pull it towards that mean (a blur); 0 leaves the image as it is.
     */
    public void setSharpness(float sharpness) {
        this.sharpness = sharpness;
    }

    @Override
    public void apply(int[] pixels, int width, int height) {
        float k = sharpness / 4f;
        int[] src = pixels.clone();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = src[y * width + x];
                int left = src[y * width + Math.max(x - 1, 0)];
                int right = src[y * width + Math.min(x + 1, width - 1)];
                int up = src[Math.max(y - 1, 0) * width + x];
                int down = src[Math.min(y + 1, height - 1) * width + x];
                float r = red(c) + k * (red(c) - (red(left) + red(right) + red(up) + red(down)) / 4f);
                float g = green(c) + k * (green(c) - (green(left) + green(right) + green(up) + green(down)) / 4f);
                float b = blue(c) + k * (blue(c) - (blue(left) + blue(right) + blue(up) + blue(down)) / 4f);
                pixels[y * width + x] = pack(c, r, g, b);
            }
        }
    }
}
