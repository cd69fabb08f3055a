/*
 * Stand-in for the image-filter library jp.co.cyberagent.android.gpuimage (see d): the lookup
 * table blend that the callers pick for small tables (narrower than 100 px). The table's size is
 * read from the image, so the work is g's.
 */
package jp.co.cyberagent.android.gpuimage.a;

public class h extends g {
}
