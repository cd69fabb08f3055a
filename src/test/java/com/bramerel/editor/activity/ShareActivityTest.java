/*
 * Opens the share screen through an intent carrying the video flag and a file path, as the
 * editor's save does, and checks what the screen starts. Each share button is checked through the
 * ACTION_SEND intent it starts: the package is named only when that app is installed, and the
 * stream is a content Uri under the app's file provider whose bytes match the file. The second
 * test taps the preview to zoom it to full screen and back. It checks that back while zoomed
 * leaves the screen open and that the home button returns home and finishes. setUp moves external
 * storage and initialises remote config for each test.
 */
package com.bramerel.editor.activity;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bramerel.collagedemo.R;
import com.bramerel.editor.ad.NativeAdView;
import com.bramerel.editor.ad.RemoteConfigManager;
import com.bramerel.editor.ad.RemoteConfigManagerTest;
import com.bramerel.editor.rate.RateDialog;
import com.bramerel.testing.TestPhotos;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The share screen over a saved 300 x 200 photo, on a 360 x 640 phone.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class ShareActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // As on a phone, the public Pictures folder lies in external storage, which the file
        // provider serves; Robolectric keeps the two apart.
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        RemoteConfigManagerTest.reset();
        // Initialised right after the reset, so the screen reads this test's remote config rather
        // than an earlier test's.
        RemoteConfigManager.getInstance(app).init();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private ShareActivity open(boolean video, String path) {
        Intent intent = new Intent(app, ShareActivity.class)
                .putExtra("key_share_is_video", video).putExtra("key_share_file_path", path);
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().visible().get();
        // 600 ms of virtual time lets the screen's delayed startup work run before any assertion.
        idle(600);
        return share;
    }

    private ShareActivity openPhoto() throws Exception {
        // Written 300 x 200 into the temporary folder, the size the decode check later expects.
        return open(false, TestPhotos.write(folder.getRoot(), "saved.png", 300, 200).getPath());
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // A package known to the shadow package manager is what lets its share button start an
        // intent; the test also shows a button whose app is absent starting nothing.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private byte[] read(Uri uri) throws Exception {
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            // The content resolver reads through the file provider, so these are the bytes the
            // provider serves for the Uri.
            return in.readAllBytes();
        }
    }

    /** The intent a share button started, with its stream checked to be this app's content Uri. */
    private Uri shared(ShareActivity share, int button, String type, String packageName) {
        share.findViewById(button).performClick();
        // Pops the intent, so each call sees only the one its own click started.
        Intent send = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(type, send.getType());
        // Null is expected for the generic share button, which names no target package.
        assertEquals(packageName, send.getPackage());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // The authority is the package name plus ".fileprovider", so the file is served through
        // the app's own provider rather than passed as a raw path.
        assertEquals(app.getPackageName() + ".fileprovider", uri.getAuthority());
        return uri;
    }

    @Test
    public void shareButtonsStartTheirIntentWithAContentUriOfTheFile() throws Exception {
        ShareActivity share = openPhoto();
        install("com.instagram.android");
        // Decoding the shared stream confirms that the provider serves the real photo, 300 x 200.
        Bitmap sent = BitmapFactory.decodeStream(app.getContentResolver().openInputStream(
                shared(share, R.id.ll_share_instagram, "image/*", "com.instagram.android")));
        assertEquals(300, sent.getWidth());
        assertEquals(200, sent.getHeight());
        shared(share, R.id.ll_share_more, "image/*", null);
        // An app that is not installed gets nothing.
        share.findViewById(R.id.ll_share_facebook).performClick();
        // This button's target package was never installed here, so no intent is started.
        assertNull(shadowOf(share).getNextStartedActivity());

        // A video is shared as its own file, through VideoShareUtils; no frame of it can be read here.
        File video = new File(Environment.getExternalStorageDirectory(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[] {1, 2, 3, 4});
        }
        ShareActivity videoShare = open(true, video.getPath());
        // The screen stays open even though these bytes are not a playable video.
        assertFalse(videoShare.isFinishing());
        install("com.twitter.android");
        assertArrayEquals(new byte[] {1, 2, 3, 4},
                read(shared(videoShare, R.id.ll_share_twitter, "video/*", "com.twitter.android")));
    }

    /**
     * A down and an up at (50, 50), 50 ms apart and dispatched straight to the view, make one tap;
     * the 500 ms idle then lets the zoom settle.
     */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 50, 50, 0));
        idle(500);
    }

    @Test
    public void tapZoomsThePreviewBackZoomsOutFirstAndHomeReturnsHome() throws Exception {
        ShareActivity share = openPhoto();
        // The native ad and, on this first visit, the rate prompt.
        ViewGroup ads = share.findViewById(R.id.share_ad_container);
        assertTrue(ads.getChildAt(0) instanceof NativeAdView);
        assertTrue(ShadowDialog.getLatestDialog() instanceof RateDialog);
        ShadowDialog.getLatestDialog().dismiss();

        View preview = share.findViewById(R.id.share_touch_preview);
        View black = share.findViewById(R.id.view_black_alpha);
        // The preview's bounds before zooming, compared again after it zooms back out.
        Rect frame = new Rect(preview.getLeft(), preview.getTop(), preview.getRight(), preview.getBottom());
        tap(preview);
        // Zoomed, the preview fills the whole 360 x 640 screen and the black overlay turns opaque.
        assertEquals(new Rect(0, 0, 360, 640), new Rect(preview.getLeft(), preview.getTop(), preview.getRight(), preview.getBottom()));
        assertEquals(1f, black.getAlpha(), 0.01f);
        tap(preview);
        // A second tap restores the original bounds and clears the overlay.
        assertEquals(frame, new Rect(preview.getLeft(), preview.getTop(), preview.getRight(), preview.getBottom()));
        assertEquals(0f, black.getAlpha(), 0.01f);

        // Zooms in again so that back has a zoom to undo.
        tap(preview);
        share.onBackPressed();
        idle(500);
        // Back while zoomed only zooms out: the screen stays and the preview regains its framed
        // width.
        assertFalse(share.isFinishing());
        assertEquals(frame.width(), preview.getWidth());

        share.findViewById(R.id.tv_share_home).performClick();
        Intent home = shadowOf(share).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // Masking keeps just the clear-top bit, so any other flags on the intent don't affect the
        // check.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        assertTrue(share.isFinishing());
    }
}
