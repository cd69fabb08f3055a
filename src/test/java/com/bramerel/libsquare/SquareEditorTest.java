package com.bramerel.libsquare;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.bramerel.libcommon.crop.CropBar;
import com.bramerel.libsquare.activity.AbsSquareActivity;
import com.bramerel.libsquare.ui.SquareView;
import com.bramerel.testing.BackgroundWorkOnTestThread;
import com.bramerel.testing.TestPhotos;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import static com.bramerel.testing.TestLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The square editor on a 360 x 640 phone with a 400 x 200 photo (a ramp: red grows to the right,
 * blue downwards, green is 128). On the 1:1 square it starts with, the photo is 360 x 180 in the
 * middle, and the 1080 x 1080 output is three times that: photo pixel (x, y) lands at
 * (2.7 x, 270 + 2.7 y).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class SquareEditorTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    @Rule
    public BackgroundWorkOnTestThread backgroundWork = new BackgroundWorkOnTestThread();

    public static class TestSquareActivity extends AbsSquareActivity {
        String savedPath;

        @Override
        protected void onImageSaved(String filePath) {
            savedPath = filePath;
        }
    }

    private TestSquareActivity activity;
    private SquareView squareView;

    private void open(File photo) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TestSquareActivity.class)
                .setData(Uri.fromFile(photo));
        activity = Robolectric.buildActivity(TestSquareActivity.class, intent).setup().get();
        idle();
        squareView = activity.findViewById(R.id.view_square);
    }

    private void openPhoto() throws Exception {
        open(TestPhotos.write(folder.getRoot(), "photo.png", 400, 200));
    }

    /** Runs posted work, layout passes and animations (300 ms at most). */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    private Bitmap render() {
        return squareView.createOutputBitmap();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Moves the adjust panel's seek bar as a finger would, and lets the adjusted photo show. */
    private void adjust(int progress) {
        SeekBar bar = activity.findViewById(R.id.seekbar_adjust_progress);
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        idle();
    }

    private static void assertColour(int r, int g, int b, int actual) {
        String message = Integer.toHexString(actual);
        assertEquals(message, r, Color.red(actual), 6);
        assertEquals(message, g, Color.green(actual), 6);
        assertEquals(message, b, Color.blue(actual), 6);
    }

    @Test
    public void opensThePhotoCentredOnItsBlurredCopyAndSavesIt() throws Exception {
        openPhoto();
        assertEquals(View.GONE, activity.findViewById(R.id.view_loading).getVisibility());
        assertEquals(1f, squareView.getAlpha(), 0f);
        // The ratio panel opens at start, under the bar's first item.
        assertTrue(activity.findViewById(R.id.btn_scale).isSelected());
        ViewGroup panels = activity.findViewById(R.id.bottom_func_view_container);
        assertEquals(1, panels.getChildCount());
        assertEquals(View.VISIBLE, panels.getChildAt(0).getVisibility());
        assertTrue(panels.getChildAt(0).findViewById(R.id.list_scale) != null);

        Bitmap out = render();
        assertEquals(1080, out.getWidth());
        assertEquals(1080, out.getHeight());
        assertColour(127, 128, 127, out.getPixel(540, 540)); // photo (200, 100)
        assertColour(25, 128, 63, out.getPixel(108, 405)); // photo (40, 50)
        // Above the photo lies its 300 x 150 copy scaled to cover the square (7.2 times, 540 px
        // cut off each side): output (540, 100) shows copy pixel (150, 14).
        assertColour(127, 128, 24, out.getPixel(540, 100));

        click(R.id.btn_save);
        Bitmap saved = BitmapFactory.decodeFile(activity.savedPath);
        assertEquals(1080, saved.getWidth());
        assertEquals(out.getPixel(540, 100), saved.getPixel(540, 100));
        assertEquals(out.getPixel(108, 405), saved.getPixel(108, 405));

        // "None" in the blur panel gives a plain white background in place of the copy.
        click(R.id.btn_blur);
        click(R.id.btn_none);
        assertEquals(Color.WHITE, render().getPixel(540, 100));
    }

    @Test
    public void unreadablePhotoClosesTheScreenWithATip() {
        open(new File(folder.getRoot(), "gone.png"));
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.please_reselect_photo_tip), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editPanelFitsFillsMirrorsAndFlipsThePhoto() throws Exception {
        openPhoto();
        click(R.id.btn_edit);

        click(R.id.btn_mirror);
        Bitmap mirrored = render();
        assertColour(230, 128, 63, mirrored.getPixel(108, 405)); // photo (360, 50)
        click(R.id.btn_flip);
        assertColour(230, 128, 191, render().getPixel(108, 405)); // photo (360, 150)

        // Full size covers the square with the photo (1080 px high, 540 px cut off each side);
        // fit brings the whole photo back, as it first was.
        click(R.id.btn_full);
        assertColour(127, 128, 2, render().getPixel(540, 10)); // photo (200, 2)
        click(R.id.btn_center_inside);
        assertColour(25, 128, 63, render().getPixel(108, 405));
        assertColour(127, 128, 24, render().getPixel(540, 100));
    }

    @Test
    public void adjustBrightensThePhotoAndKeepsEachModesValue() throws Exception {
        openPhoto();
        click(R.id.btn_adjust);
        adjust(100); // brightness +0.5: every channel up by 127

        Bitmap out = render();
        assertColour(152, 255, 190, out.getPixel(108, 405));
        assertColour(127, 128, 24, out.getPixel(540, 100)); // the background stays as it was

        SeekBar bar = activity.findViewById(R.id.seekbar_adjust_progress);
        click(R.id.btn_contrast);
        assertEquals(50, bar.getProgress());
        click(R.id.btn_brightness);
        assertEquals(100, bar.getProgress());
    }

    @Test
    public void cropReplacesThePhotoAndLaterAdjustsWorkOnTheCroppedOne() throws Exception {
        openPhoto();
        click(R.id.btn_adjust);
        adjust(75);

        click(R.id.btn_crop);
        ViewGroup root = activity.findViewById(R.id.root_view_container);
        CropBar cropBar = (CropBar) root.getChildAt(root.getChildCount() - 1);
        waitFor(() -> cropBar.findViewById(R.id.btn_confirm).hasOnClickListeners());
        idle();
        RecyclerView ratios = cropBar.findViewById(R.id.list_scale);
        ratios.findViewHolderForAdapterPosition(3).itemView.performClick(); // 1:1
        idle();
        cropBar.findViewById(R.id.btn_confirm).performClick();
        waitFor(() -> cropBar.getParent() == null);

        // The 200 x 200 middle of the photo now fills the square, unadjusted: output x = 5.4 x'
        // shows photo x' + 100.
        Bitmap out = render();
        assertColour(76, 128, 127, out.getPixel(108, 540)); // photo (120, 100)
        assertColour(178, 128, 127, out.getPixel(972, 540)); // photo (280, 100)

        adjust(100);
        assertColour(203, 255, 254, render().getPixel(108, 540));
    }

    @Test
    public void ratioChoiceReshapesTheCanvasAndTheOutput() throws Exception {
        openPhoto();
        RecyclerView ratios = activity.findViewById(R.id.list_scale);
        ratios.findViewHolderForAdapterPosition(3).itemView.performClick(); // 4:3
        idle();

        View image = squareView.getChildAt(0);
        assertEquals(360, image.getWidth());
        assertEquals(270, image.getHeight());
        Bitmap out = render();
        assertEquals(1440, out.getWidth());
        assertEquals(1080, out.getHeight());

        ratios.findViewHolderForAdapterPosition(0).itemView.performClick(); // the photo's own 2:1
        idle();
        assertEquals(180, image.getHeight());
        out = render();
        assertEquals(2160, out.getWidth());
        // The photo fills it: output 5.4 times photo.
        assertColour(25, 128, 63, out.getPixel(216, 270)); // photo (40, 50)
    }
}
