/*
 * Stand-in for the image-filter library jp.co.cyberagent.android.gpuimage (see GPUImageFilter): the lookup
 * table blend that the callers pick for small tables (narrower than 100 px). The table's size is
 * read from the image, so the work is GPUImageLookupFilter's.
 */
package jp.co.cyberagent.android.gpuimage.filter;

public class SmallLookupFilter extends GPUImageLookupFilter {
}
