/*
 * Stand-in for the image-filter library jp.co.cyberagent.android.gpuimage (see GPUImageFilter): a colour lookup
 * table, blended with the original by an intensity.
 */
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageLookupFilter extends GPUImageTwoInputFilter {
    private float intensity = 1f;

    /**
     * 0 keeps the original colours, 1 (the default) gives the table's colours.
     */
    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    /**
     * The second image is a table of n x n x n colours: n tiles of n x n, laid left to right and
     * top to bottom, one tile per blue level, red growing to the right and green downwards in each
     * (512 x 512 holds 64 levels in 8 x 8 tiles, 64 x 64 holds 16 levels in 4 x 4 tiles). Colours
     * between levels are interpolated. An image of another shape leaves the pixels as they are.
     */
    @Override
    public void apply(int[] pixels, int width, int height) {
        if (second == null || second.isRecycled()) {
            return;
        }
        int w = second.getWidth();
        int h = second.getHeight();
        int n = (int) Math.round(Math.cbrt((double) w * h));
        int perRow = n > 1 ? w / n : 0;
        if (perRow < 1 || ((n + perRow - 1) / perRow) * n > h) {
            return;
        }
        int[] table = new int[w * h];
        second.getPixels(table, 0, w, 0, 0, w, h);
        for (int p = 0; p < pixels.length; p++) {
            int c = pixels[p];
            float r = red(c), g = green(c), b = blue(c);
            float fr = r * (n - 1), fg = g * (n - 1), fb = b * (n - 1);
            int r0 = (int) fr, g0 = (int) fg, b0 = (int) fb;
            float tr = 0f, tg = 0f, tb = 0f;
            for (int corner = 0; corner < 8; corner++) {
                int ri = Math.min(r0 + (corner & 1), n - 1);
                int gi = Math.min(g0 + (corner >> 1 & 1), n - 1);
                int bi = Math.min(b0 + (corner >> 2), n - 1);
                float weight = ((corner & 1) != 0 ? fr - r0 : 1 - fr + r0)
                        * ((corner >> 1 & 1) != 0 ? fg - g0 : 1 - fg + g0)
                        * ((corner >> 2) != 0 ? fb - b0 : 1 - fb + b0);
                int t = table[(bi / perRow * n + gi) * w + bi % perRow * n + ri];
                tr += weight * red(t);
                tg += weight * green(t);
                tb += weight * blue(t);
            }
            pixels[p] = pack(c, r + (tr - r) * intensity, g + (tg - g) * intensity, b + (tb - b) * intensity);
        }
    }
}
