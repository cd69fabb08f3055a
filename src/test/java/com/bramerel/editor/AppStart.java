/*
 * Runs one Robolectric test from a plain main method so that the app's launch screen can be
 * inspected without a test runner. The test registers the media provider under the "media"
 * authority and resolves the package's launch intent. It builds that activity through setup and
 * visible, then drains the main looper so posted work lands before the view tree is read. It
 * prints the tree depth first and draws it into a bitmap. The process exit code reports whether
 * the run succeeded.
 */
package com.bramerel.editor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.providers.media.MediaProvider;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app under Robolectric, which stands in for the phone. It launches the
 * manifest's launcher activity, prints its view tree and saves the screen as target/start.png.
 * The gallery stand-in lists the photos under the folder in the system property "gallery.dir".
 * Run it with: mvn -q test-compile exec:exec (not a test: its name keeps surefire away).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    public static void main(String[] args) {
        // JUnitCore honours the class's RunWith annotation, so the test still runs inside
        // Robolectric's sandbox rather than on the bare JVM.
        Result result = JUnitCore.runClasses(AppStart.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // A non-zero exit lets a build step tell a failed launch from a good one; each failure's
        // trace has already been printed above.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // Must be registered before the activity is built, since the launched screen may query the
        // gallery as it starts.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        System.out.println("Launching " + launch.getComponent().getClassName()
                + " with the gallery at " + System.getProperty(MediaProvider.FOLDER_PROPERTY));
        // The launch intent names the screen only as a string; asSubclass throws
        // ClassCastException if the manifest's launcher is not an Activity.
        Class<? extends Activity> screen = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, launch).setup().visible().get();
        // idle runs the tasks already due on the main looper, so layout and posted callbacks
        // finish before the tree is printed; tasks delayed into the future stay queued.
        shadowOf(Looper.getMainLooper()).idle();

        View root = activity.getWindow().getDecorView();
        print(root, "");
        // The size comes from the laid-out decor view; for example, 360 dp at hdpi's 1.5 scale is
        // 540 pixels wide. createBitmap throws on a zero width or height, so the view must already
        // be laid out.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The relative path resolves against the working directory, so a target folder must exist
        // there or FileOutputStream throws.
        File file = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the encoder ignores the quality argument of 100.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + shot.getWidth() + "x" + shot.getHeight() + " screen to " + file.getAbsolutePath());
    }

    /**
     * Writes one line per view, then recurses into each ViewGroup child with two more spaces of
     * indent, so nesting depth shows as indentation. A line holds the simple class name, an
     * optional #id, any non-empty text in quotes, [left,top widthxheight] relative to the parent,
     * and gone or invisible when not visible.
     */
    private static void print(View view, String indent) {
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                // Ids with no resource entry, such as ids generated at runtime, make
                // getResourceEntryName throw, so the raw number is printed instead.
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (Exception e) {
                line.append(" #").append(view.getId());
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        line.append(" [").append(view.getLeft()).append(',').append(view.getTop()).append(' ')
                .append(view.getWidth()).append('x').append(view.getHeight()).append(']');
        if (view.getVisibility() != View.VISIBLE) {
            // Only VISIBLE is left unmarked; any other state is printed as gone or invisible.
            line.append(view.getVisibility() == View.GONE ? " gone" : " invisible");
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
