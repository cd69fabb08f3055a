/*
 * Runs the photo selector against a media provider rooted in a temporary folder. Each test writes
 * small files into album folders with chosen modification times. The album loader is checked
 * directly for grouping, order and cover. Subclassed single-pick and multi-pick activities record
 * what their callbacks receive, and their lists are laid out by hand so that rows exist to click.
 * The last test clicks rows captured from an earlier layout after the lists' data has changed, and
 * checks that those clicks are ignored until the lists are laid out again.
 */
package com.bramerel.libphotoselector;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.providers.media.MediaProvider;
import com.bramerel.libphotoselector.activity.AbsMultiImagePickerActivity;
import com.bramerel.libphotoselector.activity.AbsSingleImagePickerActivity;
import com.bramerel.libphotoselector.loader.ImageAlbumLoader;
import com.bramerel.libphotoselector.media.MediaAlbum;
import com.bramerel.libphotoselector.media.MediaImage;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static com.bramerel.testing.TestLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PhotoSelectorTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Keeps a copy of the list passed to onImagesSelected, taken at callback time; it stays null
     * until that callback runs.
     */
    public static class MultiPicker extends AbsMultiImagePickerActivity {
        List<MediaImage> picked;

        @Override
        protected void onImagesSelected(List<MediaImage> images) {
            picked = new ArrayList<>(images);
        }
    }

    public static class SinglePicker extends AbsSingleImagePickerActivity {
        /**
         * Records the photo passed to onImageSelected; it stays null until then.
         */
        MediaImage picked;

        @Override
        protected void onImageSelected(MediaImage image) {
            picked = image;
        }
    }

    @Before
    public void setUp() {
        // The provider reads from the per-test temporary folder, so each test starts with an empty
        // store.
        System.setProperty(MediaProvider.FOLDER_PROPERTY, folder.getRoot().getPath());
        Robolectric.setupContentProvider(MediaProvider.class, "media");
    }

    /**
     * Writes a four-byte file into the folder named by album and sets its last-modified time in
     * milliseconds, which the tests use to fix the order. The folder name is what the album tests
     * expect as the bucket name.
     */
    private File photo(String album, String name, long modified) throws Exception {
        File dir = new File(folder.getRoot(), album);
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        }
        // Set after the stream is closed, since writing the file updates its modification time.
        file.setLastModified(modified);
        return file;
    }

    /**
     * RecyclerView creates row views only during layout, so the list is measured and laid out at
     * 1080 x 1920 before asking for the row. findViewByPosition yields null for a position that
     * was not laid out.
     */
    private static View layOut(RecyclerView list, int pos) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getLayoutManager().findViewByPosition(pos);
    }

    @Test
    public void loaderGroupsByBucketNewestFirstWithCameraInFront() throws Exception {
        // Trips holds the newest photo (3,000,000 ms), yet Camera must come first, so album order
        // is not decided by newest photo alone.
        photo("Trips", "a.jpg", 3_000_000L);
        File older = photo("Camera", "b.jpg", 1_000_000L);
        File newer = photo("Camera", "c.jpg", 2_000_000L);
        Context context = RuntimeEnvironment.getApplication();

        List<MediaAlbum<MediaImage>> albums = ImageAlbumLoader.loadAlbums(context);

        assertEquals(2, albums.size());
        MediaAlbum<MediaImage> camera = albums.get(0);
        assertEquals("Camera", camera.getBucketName());
        assertEquals(2, camera.getCount());
        // Within Camera, c.jpg (2,000,000) precedes b.jpg (1,000,000), so photos run newest first,
        // and the cover is the newest photo's URI.
        assertEquals(newer.getPath(), camera.getMedias().get(0).getPath());
        assertEquals(older.getPath(), camera.getMedias().get(1).getPath());
        assertEquals(camera.getMedias().get(0).getContentUri(), camera.getCoverUri());
        assertEquals("Trips", albums.get(1).getBucketName());
    }

    @Test
    public void emptyStoreGivesNoAlbums() {
        // With no files written, the loader returns an empty list rather than null.
        assertTrue(ImageAlbumLoader.loadAlbums(RuntimeEnvironment.getApplication()).isEmpty());
    }

    @Test
    public void multiPickerCollectsPicksAndHandsThemOn() throws Exception {
        File a = photo("Camera", "a.jpg", 2_000_000L);
        photo("Camera", "b.jpg", 1_000_000L);
        MultiPicker picker = Robolectric.buildActivity(MultiPicker.class).setup().get();
        RecyclerView photos = picker.findViewById(R.id.photo_list);
        // The grid fills later than setup, so the test waits for items before laying it out.
        waitFor(() -> photos.getAdapter().getItemCount() > 0);

        TextView count = picker.findViewById(R.id.txt_count);
        // The counter shows the picks against a maximum of 12.
        assertEquals("0 / 12", count.getText().toString());
        RecyclerView buckets = picker.findViewById(R.id.bucket_list);
        View bucketRow = layOut(buckets, 0);
        assertEquals("Camera", ((TextView) bucketRow.findViewById(R.id.txt_name)).getText().toString());
        assertEquals("(2)", ((TextView) bucketRow.findViewById(R.id.txt_count)).getText().toString());

        picker.findViewById(R.id.btn_start).performClick();
        // With nothing picked, start does not call onImagesSelected.
        assertEquals(null, picker.picked);

        // Grid positions 0 and 1 are a.jpg and b.jpg, newest first; picking both hides the tip.
        layOut(photos, 0).findViewById(R.id.click_view).performClick();
        layOut(photos, 1).findViewById(R.id.click_view).performClick();
        assertEquals("2 / 12", count.getText().toString());
        assertEquals(View.GONE, picker.findViewById(R.id.txt_select_photo_tip).getVisibility());

        RecyclerView selected = picker.findViewById(R.id.selected_photo_list);
        // Position 1 of the selected list is b.jpg, the second pick, so removing it leaves only
        // a.jpg to hand on.
        layOut(selected, 1).findViewById(R.id.btn_delete).performClick();
        assertEquals("1 / 12", count.getText().toString());

        picker.findViewById(R.id.btn_start).performClick();
        assertEquals(1, picker.picked.size());
        assertEquals(a.getPath(), picker.picked.get(0).getPath());
    }

    @Test
    public void singlePickerHandsOnTheTappedPhoto() throws Exception {
        File a = photo("Camera", "a.jpg", 2_000_000L);
        SinglePicker picker = Robolectric.buildActivity(SinglePicker.class).setup().get();
        RecyclerView photos = picker.findViewById(R.id.photo_list);
        waitFor(() -> photos.getAdapter().getItemCount() > 0);

        layOut(photos, 0).findViewById(R.id.click_view).performClick();

        assertEquals(a.getPath(), picker.picked.getPath());
    }

    @Test
    public void tapsOnRowsTheListsHaveNotPlacedAgainAreDropped() throws Exception {
        photo("Camera", "a.jpg", 2_000_000L);
        File trip = photo("Trips", "b.jpg", 1_000_000L);
        SinglePicker picker = Robolectric.buildActivity(SinglePicker.class).setup().get();
        RecyclerView photos = picker.findViewById(R.id.photo_list);
        waitFor(() -> photos.getAdapter().getItemCount() > 0);
        View thumb = layOut(photos, 0).findViewById(R.id.click_view);
        RecyclerView buckets = picker.findViewById(R.id.bucket_list);
        View camera = layOut(buckets, 0);
        View trips = layOut(buckets, 1);

        // Choosing Trips refills the grid; the old thumbnail, tapped before the grid is laid out
        // again, has no position.
        trips.performClick();
        thumb.performClick();
        assertEquals(null, picker.picked);
        // Likewise a row tapped right after the album list changes.
        buckets.getAdapter().notifyDataSetChanged();
        camera.performClick();
        // The title still reads Trips, so the click on a row captured before the album list
        // changed did nothing.
        assertEquals("Trips", ((TextView) picker.findViewById(R.id.txt_title)).getText().toString());

        // After a fresh layout, the grid's first row is the only Trips photo, b.jpg.
        layOut(photos, 0).findViewById(R.id.click_view).performClick();
        assertEquals(trip.getPath(), picker.picked.getPath());
    }
}
