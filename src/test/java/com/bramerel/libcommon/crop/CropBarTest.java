/*
 * Exercises CropBar against a media provider rooted in a temporary folder that holds a single 400
 * x 300 test photo. Each test opens the bar in a plain activity, waits until the photo has loaded
 * or failed, and runs the main looper through the animations before acting. The bar's listener
 * feeds two fields: a count of cancels and the last confirmed bitmap. The tests cover a 1:1 crop,
 * turning the photo with the ruler, cancelling by button and by back key, and failures to write
 * the crop or to read the photo.
 */
package com.bramerel.libcommon.crop;

import android.app.Activity;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.android.providers.media.MediaProvider;
import com.bramerel.libcommon.R;
import com.bramerel.libcommon.crop.view.GestureCropImageView;
import com.bramerel.libcommon.crop.view.UCropView;
import com.bramerel.testing.TestPhotos;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import static com.bramerel.testing.TestLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The square editor's crop tool, built and shown the way AbsSquareActivity does it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropBarTest {
    /**
     * A fresh folder per test holds the provider's files, so photos never carry over between
     * tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The 400 x 300 photo, as the gallery hands it out. */
    private Uri photo;
    private Activity activity;
    private CropBar bar;
    /**
     * Counts onCancel calls. The cancel button, the back key and a failed crop all land here, as
     * the later tests check.
     */
    private int cancels;
    /**
     * Stays null until onConfirm fires, which lets confirm() tell a crop from a cancel.
     */
    private Bitmap confirmed;

    @Before
    public void setUp() throws Exception {
        // The provider is pointed at the temporary folder before it is created. The photo written
        // into its Camera folder afterwards is what the query below returns.
        System.setProperty(MediaProvider.FOLDER_PROPERTY, folder.getRoot().getPath());
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        TestPhotos.write(new File(folder.getRoot(), "Camera"), "photo.png", 400, 300);
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(images, null, null, null, null)) {
            // The store holds only that one photo, so the first row's _ID gives its content URI.
            c.moveToFirst();
            photo = ContentUris.withAppendedId(images, c.getLong(c.getColumnIndex(MediaStore.Images.Media._ID)));
        }
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Adds a crop bar over the screen as the square editor does, and waits for the photo. */
    private void open(Uri uri) throws InterruptedException {
        bar = new CropBar(activity.getApplicationContext(), uri);
        bar.setOnCropBarClickListener(new CropBar.CropBarListener() {
            @Override
            public void onCancel() {
                cancels++;
            }

            @Override
            public void onConfirm(Bitmap bitmap) {
                confirmed = bitmap;
            }
        });
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(bar);
        bar.showAnimated();
        // The wait ends on either outcome of the load: the cancel button gaining its listener, or
        // a log line under the tag CutEditActivity that starts with onLoadFailure. This way an
        // unreadable photo does not stall the test.
        waitFor(() -> bar.findViewById(R.id.btn_cancel).hasOnClickListeners()
                || ShadowLog.getLogsForTag("CutEditActivity").stream().anyMatch(log -> log.msg.startsWith("onLoadFailure")));
        // Idling after the wait lets the entry animations finish before any click.
        idle();
    }

    /** Lets the animations (zoom back over the frame, fades) finish. */
    private static void idle() {
        // Runs three seconds of main-looper time at once, covering the animations without real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private GestureCropImageView photoView() {
        return ((UCropView) bar.findViewById(R.id.ucv_content)).getCropImageView();
    }

    private Bitmap confirm() throws InterruptedException {
        // The wait ends on a confirm or a cancel; a null return means the crop ended in a cancel.
        bar.findViewById(R.id.btn_confirm).performClick();
        waitFor(() -> confirmed != null || cancels > 0);
        return confirmed;
    }

    private static void assertColour(int expected, int actual) {
        // Red, green and blue may each differ by up to 8, which absorbs rounding from scaling;
        // alpha is not compared.
        String message = Integer.toHexString(expected) + " vs " + Integer.toHexString(actual);
        assertTrue(message, Math.abs(Color.red(expected) - Color.red(actual)) <= 8);
        assertTrue(message, Math.abs(Color.green(expected) - Color.green(actual)) <= 8);
        assertTrue(message, Math.abs(Color.blue(expected) - Color.blue(actual)) <= 8);
    }

    @Test
    public void confirmAtOneToOneGivesTheSquareMiddleOfThePhoto() throws Exception {
        open(photo);
        RecyclerView ratios = bar.findViewById(R.id.list_scale);
        ratios.findViewHolderForAdapterPosition(3).itemView.performClick(); // 1:1
        idle();

        Bitmap cropped = confirm();

        // A 1:1 crop of a 400 x 300 photo keeps the full height of 300 and cuts (400 - 300) / 2 =
        // 50 from each side. So cropped (x, y) matches photo (x + 50, y); for example, cropped
        // (294, 5) is checked against photo (344, 5).
        assertEquals(300, cropped.getWidth());
        assertEquals(300, cropped.getHeight());
        Bitmap photo = TestPhotos.ramp(400, 300);
        for (int[] p : new int[][] {{5, 5}, {150, 150}, {294, 5}, {5, 294}, {294, 294}}) {
            assertColour(photo.getPixel(p[0] + 50, p[1]), cropped.getPixel(p[0], p[1]));
        }
        assertEquals(0, cancels);
    }

    @Test
    public void rulerTurnsThePhotoAndTheCropStaysInsideIt() throws Exception {
        open(photo);
        assertEquals(0f, photoView().getCurrentAngle(), 0.01f);
        HorizontalScrollView ruler = bar.findViewById(R.id.hor_scrollview);
        // end is the furthest scroll position: the content width minus the visible width.
        int end = ruler.getChildAt(0).getWidth() - ruler.getWidth();

        ruler.scrollTo(end * 3 / 4, 0); // 13.5 on the 0..18 ruler
        idle();
        // Both angle checks fit 5 degrees per ruler step, counted from 9 at the middle: (13.5 - 9)
        // x 5 = 22.5 and (18 - 9) x 5 = 45.
        assertEquals(22.5f, photoView().getCurrentAngle(), 0.5f);
        ruler.scrollTo(end, 0);
        idle();
        assertEquals(45f, photoView().getCurrentAngle(), 0.5f);
        TextView size = bar.findViewById(R.id.tv_crop_wh);
        assertEquals(View.VISIBLE, size.getVisibility());

        // Turned 45 degrees, the photo is zoomed until it fills the frame: the corners of the crop
        // are photo (green 128 everywhere), not the black around it.
        Bitmap cropped = confirm();
        int last = cropped.getWidth() - 1;
        int bottom = cropped.getHeight() - 1;
        for (int[] p : new int[][] {{0, 0}, {last, 0}, {0, bottom}, {last, bottom}}) {
            // A green of 128 at each corner tells photo from black, whose green is 0.
            assertEquals(128, Color.green(cropped.getPixel(p[0], p[1])), 8);
        }
        // The middle of the photo stays in the middle.
        assertColour(Color.rgb(127, 128, 127), cropped.getPixel(cropped.getWidth() / 2, cropped.getHeight() / 2));
    }

    @Test
    public void cancelAndBackCancelWithoutCropping() throws Exception {
        open(photo);

        // The button and the back key each add one cancel. The activity must not be finishing
        // afterwards, so the bar takes the back key.
        bar.findViewById(R.id.btn_cancel).performClick();
        assertEquals(1, cancels);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(2, cancels);
        assertFalse(activity.isFinishing());

        idle();
        assertNull(confirmed);
        // Once the animations have run, no file starting with SuperCollage_ may remain in the
        // cache folder.
        assertEquals(0, activity.getCacheDir().list((dir, name) -> name.startsWith("SuperCollage_")).length);
    }

    @Test
    public void failuresEndInCancelNotAThrow() throws Exception {
        // A crop that cannot be written (the cache folder is a file): the "failed" toast, a cancel.
        File cache = activity.getCacheDir();
        // Replacing the cache folder with a plain file makes writing the crop fail; both calls
        // must succeed for the setup to hold.
        assertTrue(cache.delete() && cache.createNewFile());
        open(photo);
        // confirm() returns null here because the listener received a cancel, not a bitmap.
        assertNull(confirm());
        assertEquals(1, cancels);
        assertEquals("failed", ShadowToast.getTextOfLatestToast());
        // The first bar is animated out and idled away before a second bar is opened over the same
        // activity, reusing the bar field.
        bar.animateOut();
        idle();

        // A photo that cannot be read: the bar still shows, nothing can be confirmed, back leaves.
        open(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1));
        // performClick returns false when a view has no click listener, so confirm is never wired
        // up for a photo that did not load.
        assertFalse(bar.findViewById(R.id.btn_confirm).performClick());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(2, cancels);
        assertNull(confirmed);
    }
}
