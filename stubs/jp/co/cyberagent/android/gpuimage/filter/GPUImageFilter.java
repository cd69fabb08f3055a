/*
 * Stand-in for the image-filter library jp.co.cyberagent.android.gpuimage, a GL renderer that is
 * not served in a form that runs here, under the library's own names. The filters
 * do their pixel work on the CPU, on ARGB arrays; FilterRunner runs one over a bitmap. This class is the
 * plain filter, which leaves the pixels as they are, and the base of the others.
 */
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageFilter {

    /**
     * Filters the width x height ARGB pixels in place.
     */
    public void apply(int[] pixels, int width, int height) {
    }

    /**
     * Packs channels given in 0..1 with the alpha of argb, clamping each one.
     */
    static int pack(int argb, float r, float g, float b) {
        return (argb & 0xff000000) | channel(r) << 16 | channel(g) << 8 | channel(b);
    }

    private static int channel(float v) {
        return v <= 0f ? 0 : v >= 1f ? 255 : Math.round(v * 255f);
    }

    static float red(int argb) {
        return ((argb >> 16) & 0xff) / 255f;
    }

    static float green(int argb) {
        return ((argb >> 8) & 0xff) / 255f;
    }

    static float blue(int argb) {
        return (argb & 0xff) / 255f;
    }

    static float luminance(int argb) {
        return 0.299f * red(argb) + 0.587f * green(argb) + 0.114f * blue(argb);
    }
}
