/*
 * Drives the app end to end under Robolectric, checking the intent each screen hands to the next
 * rather than letting the system launch it. setUp writes three photos into a temporary Camera
 * folder with modification times of 3,000,000, 2,000,000 and 1,000,000 ms, points the media
 * provider at that folder and grants storage access. Each flow taps a home button and opens the
 * picker from the intent home started. It taps grid cells, opens the editor with the picker's
 * intent, then saveAndShare saves and opens the share screen on the result. open insists that each
 * intent targets the expected class, so a wrong hop fails at once. The last test walks the
 * permission-denied path.
 */
package com.bramerel.editor.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.providers.media.MediaProvider;
import com.bramerel.collagedemo.R;
import com.bramerel.editor.ad.RemoteConfigManagerTest;
import com.bramerel.libcollage.core.view.CollageView;
import com.bramerel.libcollage.core.view.SPImageView;
import com.bramerel.libcommon.res.CollageSource;
import com.bramerel.libsquare.ui.SquareView;
import com.bramerel.testing.BackgroundWorkOnTestThread;
import com.bramerel.testing.TestPhotos;
import com.miribex.libfreestyle.core.FreestyleContainerView;
import com.miribex.libfreestyle.core.FreestyleView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import static com.bramerel.testing.TestLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app as its screens join: home, a picker over the gallery stand-in, an editor, its save into
 * the gallery and the share screen. The gallery holds three photos of distinct sizes, newest first.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppFlowTest {
    /**
     * Two permissions, matching the two results the denial test answers with.
     */
    private static final String[] STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    @Rule
    public BackgroundWorkOnTestThread backgroundWork = new BackgroundWorkOnTestThread();
    /**
     * Indexed in the order written: photos[0] is the newest and 300 x 200, photos[1] is 200 x 300,
     * photos[2] is 240 x 240.
     */
    private final File[] photos = new File[3];
    /**
     * Each test instance takes the application Robolectric set up for that test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Clears the remote config manager singleton and its defaults so no state leaks in from an
        // earlier test.
        RemoteConfigManagerTest.reset();
        int[][] sizes = {{300, 200}, {200, 300}, {240, 240}};
        for (int i = 0; i < 3; i++) {
            photos[i] = TestPhotos.write(new File(folder.getRoot(), "Camera"), i + ".png", sizes[i][0], sizes[i][1]);
            // For i = 0, 1, 2 this gives 3,000,000, 2,000,000 and 1,000,000 ms, so a newest-first
            // grid places each photo at the position equal to its index.
            photos[i].setLastModified(3_000_000L - i * 1_000_000L);
        }
        // The provider finds the gallery through this property, so it is set before the provider
        // is registered for this test.
        System.setProperty(MediaProvider.FOLDER_PROPERTY, folder.getRoot().getPath());
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // Granted by default so the home buttons go straight to their pickers; the denial test
        // revokes these again.
        shadowOf(app).grantPermissions(STORAGE);
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // Fails early when a screen hands off to a different activity than the flow expects.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().visible().get();
        // 400 ms of virtual time lets delayed startup work run; a plain idle would leave it
        // queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        return activity;
    }

    private static Intent next(Activity from) {
        // Pops the intent, so a second call returns the next one or null; the denial test relies
        // on this.
        return shadowOf(from).getNextStartedActivity();
    }

    private Intent tapOnHome(int button) {
        // A fresh home each time; setup without visible is enough for performClick.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(button).performClick();
        return next(home);
    }

    /** Taps the photos at these places of the picker's grid. */
    private static void pick(Activity picker, int... positions) throws InterruptedException {
        RecyclerView grid = picker.findViewById(R.id.photo_list);
        // The adapter fills from the provider, possibly after background loading, so the test
        // waits until all three photos are listed.
        waitFor(() -> grid.getAdapter().getItemCount() == 3);
        for (int position : positions) {
            // The grid is measured and laid out at the 360 x 640 screen size before every tap so
            // that the layout manager has a view bound at that position; findViewByPosition
            // returns null for positions not laid out.
            grid.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
            grid.layout(0, 0, 360, 640);
            grid.getLayoutManager().findViewByPosition(position).findViewById(R.id.click_view).performClick();
        }
    }

    /** Saves in the editor, and checks that the share screen previews the file saved in the gallery. */
    private void saveAndShare(Activity editor) throws InterruptedException {
        editor.findViewById(R.id.btn_save).performClick();
        // Saving finishes asynchronously, so the test waits until the share intent is queued
        // before popping it.
        waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);
        Intent toShare = next(editor);
        // A default of true makes a missing extra fail the check as well.
        assertFalse(toShare.getBooleanExtra("key_share_is_video", true));
        File saved = new File(toShare.getStringExtra("key_share_file_path"));
        // The saved file must land inside the gallery folder and be non-empty; its path is the
        // failure message.
        assertTrue(saved.getPath(), saved.getPath().startsWith(folder.getRoot().getPath()) && saved.length() > 0);

        ShareActivity share = open(ShareActivity.class, toShare);
        // Matching the size and centre pixel checks that the preview shows the file just saved,
        // not some other bitmap.
        Bitmap shown = ((SPImageView) share.findViewById(R.id.share_touch_preview)).getBitmap();
        Bitmap file = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(file.getWidth(), shown.getWidth());
        assertEquals(file.getHeight(), shown.getHeight());
        assertEquals(file.getPixel(file.getWidth() / 2, file.getHeight() / 2), shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
    }

    /** The picked photos, as the picker hands them to the editor: file paths, order 0. */
    private static void assertSources(Intent toEditor, File... expected) {
        // Each source's name carries a file path, in the order the photos were tapped.
        ArrayList<CollageSource> sources = toEditor.getParcelableArrayListExtra("key_selected_media_items");
        assertEquals(expected.length, sources.size());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i].getPath(), sources.get(i).getName());
            assertEquals(0, sources.get(i).getOrder());
        }
    }

    @Test
    public void collageOfTwoPhotosFromHomeToShare() throws Exception {
        MultiImagePickerActivity picker = open(MultiImagePickerActivity.class, tapOnHome(R.id.btn_collage));
        // Grid positions 0 and 1 are photos[0] and photos[1] because the grid lists the newest
        // first.
        pick(picker, 0, 1);
        picker.findViewById(R.id.btn_start).performClick();
        Intent toEditor = next(picker);
        assertSources(toEditor, photos[0], photos[1]);

        CollageActivity editor = open(CollageActivity.class, toEditor);
        CollageView collage = editor.findViewById(R.id.collage_view);
        assertEquals(2, collage.getCollageImageView().getChildCount());
        // The 300-wide photos[0] sits in the first cell and the 200-wide photos[1] in the second,
        // so cells follow tap order.
        assertEquals(300, ((SPImageView) collage.getCollageImageView().getChildAt(0)).getBitmap().getWidth());
        assertEquals(200, ((SPImageView) collage.getCollageImageView().getChildAt(1)).getBitmap().getWidth());
        saveAndShare(editor);
    }

    @Test
    public void freestyleOfThreePhotosFromHomeToShare() throws Exception {
        MultiImagePickerActivity picker = open(MultiImagePickerActivity.class, tapOnHome(R.id.btn_freestyle));
        // Tapped out of grid order, 2 then 0 then 1, so the sources must follow the taps.
        pick(picker, 2, 0, 1);
        picker.findViewById(R.id.btn_start).performClick();
        Intent toEditor = next(picker);
        assertSources(toEditor, photos[2], photos[0], photos[1]);

        FreestyleActivity editor = open(FreestyleActivity.class, toEditor);
        // The editor hides its loading view once the photos are ready; the drawers are read only
        // after that.
        waitFor(() -> editor.findViewById(R.id.view_loading).getVisibility() == View.GONE);
        FreestyleView view = editor.findViewById(R.id.freestyle_view);
        // The layer holding one drawer per photo is read as the freestyle view's child at index 1.
        FreestyleContainerView layer = (FreestyleContainerView) view.getChildAt(1);
        assertEquals(3, layer.getFreestyleDrawers().size());
        // Drawer 0 is photos[2], 240 wide, and drawer 1 is photos[0], 300 wide, again in tap
        // order.
        assertEquals(240, layer.getFreestyleDrawers().get(0).getState().getBitmap().getWidth());
        assertEquals(300, layer.getFreestyleDrawers().get(1).getState().getBitmap().getWidth());
        saveAndShare(editor);
    }

    @Test
    public void squareOfOnePhotoFromHomeToShare() throws Exception {
        SingleImagePickerActivity picker = open(SingleImagePickerActivity.class, tapOnHome(R.id.btn_square));
        // The single picker starts the editor on the tap itself, with no start button.
        pick(picker, 1);
        Intent toEditor = next(picker);

        SquareActivity editor = open(SquareActivity.class, toEditor);
        Bitmap shown = ((SquareView) editor.findViewById(R.id.view_square)).getFilteredBmp();
        // 200 x 300 is photos[1], the cell tapped at position 1.
        assertEquals(200, shown.getWidth());
        assertEquals(300, shown.getHeight());
        saveAndShare(editor);
    }

    @Test
    public void deniedStoragePermissionOpensNoPicker() {
        // With storage denied, the square button asks for permission instead of opening its
        // picker.
        shadowOf(app).denyPermissions(STORAGE);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.btn_square).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        int denied = PackageManager.PERMISSION_DENIED;
        // Answers the recorded request with both permissions denied, using the same request code.
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {denied, denied});
        // The first started intent is the system permission request itself; after the denial
        // nothing else starts.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, next(home).getAction());
        assertNull(next(home));
        assertEquals(home.getString(R.string.home_permission_denied), ShadowToast.getTextOfLatestToast());

        // Granted later, the answer opens the picker of the button tapped.
        int granted = PackageManager.PERMISSION_GRANTED;
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {granted, granted});
        // A later grant under the same request code still opens the picker for the button tapped
        // before.
        assertEquals(SingleImagePickerActivity.class.getName(), next(home).getComponent().getClassName());
    }
}
