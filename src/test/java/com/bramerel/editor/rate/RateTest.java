/*
 * Drives the rate prompt under Robolectric: a JSON remote-config default sets the chance, the
 * screen and the repeat gap, and each visit helper counts newly shown dialogs after idling the
 * main looper. The dialog tests show RateDialog, tap star views by id, read which drawable each
 * star was created from, and check the intent that was started and the flags written to the
 * "super_collage_rate" preferences. The visit count and the feedback flag persist in those
 * preferences between calls, so cases within one test clear them before starting.
 */
package com.bramerel.editor.rate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramerel.collagedemo.R;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rate prompt: RateManager's schedule on the home and share screens, and RateDialog's stars.
 */
@RunWith(RobolectricTestRunner.class)
public class RateTest {
    /**
     * Built fresh before each test; it is the context handed to RateManager and RateDialog, and
     * the activity whose started intents are read back.
     */
    private Activity activity;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so dialogs have a live
        // window to attach to.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Writes the rate_control default as JSON text, with the key names as the code under test
     * reads them; setDefaults replaces the earlier defaults, so each call stands on its own.
     */
    private static void rateControl(int rate, int position, int againTimes) {
        FirebaseRemoteConfig.getInstance().setDefaults(Collections.<String, Object>singletonMap("rate_control",
                "{\"rate_rate\":" + rate + ",\"rate_positon\":" + position + ",\"rate_again_times\":" + againTimes + "}"));
    }

    /**
     * Opens the same preferences file that the manager and dialog write, so tests can read the
     * visit count and flags and clear them between cases.
     */
    private SharedPreferences prefs() {
        return activity.getSharedPreferences("super_collage_rate", Context.MODE_PRIVATE);
    }

    /** The visits (1-based) on which a call brought up a new dialog. */
    private List<Integer> visitsShown(Runnable visit, int visits) {
        List<Integer> shown = new ArrayList<>();
        for (int i = 1; i <= visits; i++) {
            // ShadowDialog keeps every dialog shown during the test, so comparing its size before
            // and after each visit credits a new dialog to the visit that raised it.
            int before = ShadowDialog.getShownDialogs().size();
            visit.run();
            // Idling runs posted work, so a dialog shown from a posted runnable is still counted
            // on its own visit.
            shadowOf(Looper.getMainLooper()).idle();
            if (ShadowDialog.getShownDialogs().size() > before) {
                shown.add(i);
            }
        }
        return shown;
    }

    @Test
    public void scheduleShowsOnTheVisitsItNamesAtMostTwice() {
        // Share (position 1), every second visit: 1, 3, 5..., but only two dialogs ever.
        rateControl(100, 1, 1);
        // Home visits under position 1 neither show nor count: the enter-count key stays unset, so
        // the -1 default comes back.
        assertEquals("[]", visitsShown(() -> RateManager.showRateOnHome(activity), 3).toString());
        assertEquals(-1, prefs().getInt("super_collage_key_enter_count", -1));
        // Six visits cover a third match at visit 5, which brings up nothing.
        assertEquals("[1, 3]", visitsShown(() -> RateManager.showRateOnShare(activity), 6).toString());

        // Home (position 2), every third visit: 2, 5.
        prefs().edit().clear().commit();
        // Clearing first resets the enter count, so numbering starts again at visit 1 for the home
        // schedule.
        rateControl(100, 2, 2);
        assertEquals("[]", visitsShown(() -> RateManager.showRateOnShare(activity), 2).toString());
        assertEquals("[2, 5]", visitsShown(() -> RateManager.showRateOnHome(activity), 6).toString());

        // A chance of 0 counts the visits and shows nothing.
        prefs().edit().clear().commit();
        rateControl(0, 2, 0);
        assertEquals("[]", visitsShown(() -> RateManager.showRateOnHome(activity), 3).toString());
        // The count still reaches 3: visits are recorded even though a zero chance never lets a
        // dialog show.
        assertEquals(3, prefs().getInt("super_collage_key_enter_count", -1));

        // Once the user sent feedback, it never comes back.
        prefs().edit().clear().putBoolean("super_collage_key_feedback", true).commit();
        // With the feedback flag written in the same edit as the clear, share visits that would
        // otherwise show on 1 and 3 show nothing.
        rateControl(100, 1, 1);
        assertEquals("[]", visitsShown(() -> RateManager.showRateOnShare(activity), 3).toString());
    }

    /**
     * Shows a new RateDialog and idles so its start-up work runs; it returns the dialog typed as
     * Dialog because callers only need findViewById and dismiss.
     */
    private Dialog openDialog() {
        RateDialog dialog = new RateDialog(activity);
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /**
     * Clicks the view, then idles so work the click posts finishes before the caller asserts.
     */
    private static void tap(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Which stars show filled, e.g. "11100" for three. */
    private static String filled(Dialog dialog) {
        int[] ids = {R.id.iv_star_1, R.id.iv_star_2, R.id.iv_star_3, R.id.iv_star_4, R.id.iv_star_5};
        StringBuilder stars = new StringBuilder();
        for (int id : ids) {
            ImageView star = dialog.findViewById(id);
            stars.append(shadowOf(star.getDrawable()).getCreatedFromResId() == R.drawable.rate_sp_checked ? 1 : 0);
        }
        return stars.toString();
    }

    @Test
    public void aStarTappedDuringTheDemoStaysChosen() {
        // Frames come only as time passes, so the tap lands while the five-star demo runs; the
        // slide's last frame is then drawn by hand.
        ShadowChoreographer.setPaused(true);
        // Built by hand instead of with openDialog, so only 100 ms pass before the tap and the
        // demo is still running when it lands.
        RateDialog dialog = new RateDialog(activity);
        dialog.show();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        tap(dialog, R.id.iv_star_3);
        // A time 1000 ms ahead lies past the slide's end, so this call ends that animation; the 2
        // s idle then lets the demo's remaining steps run out.
        dialog.findViewById(R.id.rate_hand).getAnimation()
                .getTransformation(SystemClock.uptimeMillis() + 1000, new Transformation());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Three stars stay filled: the tapped choice is not overwritten when the five-star demo
        // finishes.
        assertEquals("11100", filled(dialog));
        dialog.dismiss();
    }

    @Test
    public void aLowerStarTappedWhileAHigherOnePulsesLeavesTheStarsAboveUnfilled() {
        Dialog dialog = openDialog();
        // This click is not followed by an idle, so star 5 is still pulsing when star 2 is tapped.
        dialog.findViewById(R.id.iv_star_5).performClick();
        tap(dialog, R.id.iv_star_2);
        assertEquals("11000", filled(dialog));
        // Star 3 ends fully opaque, so the interrupted pulse leaves no fade behind on the stars
        // above the choice.
        assertEquals(1f, dialog.findViewById(R.id.iv_star_3).getAlpha(), 0f);
        dialog.dismiss();
    }

    @Test
    public void starsLeadToFeedbackOrTheStoreAndCloseDismisses() {
        Dialog dialog = openDialog();
        TextView label = dialog.findViewById(R.id.txt_rate);
        View go = dialog.findViewById(R.id.iv_rate);
        // The go button stays hidden until a star has been chosen.
        assertEquals(View.INVISIBLE, go.getVisibility());
        tap(dialog, R.id.iv_star_5);
        // Five stars label the action for the store; four, below, switches it to feedback and
        // shows the button.
        assertEquals(activity.getString(R.string.rate_txt_go_rate), label.getText().toString());
        tap(dialog, R.id.iv_star_4);
        assertEquals(View.VISIBLE, go.getVisibility());
        assertEquals(activity.getString(R.string.rate_txt_go_feedback), label.getText().toString());
        tap(dialog, R.id.iv_rate);

        // getNextStartedActivity takes the intent off the queue, so the store check further down
        // sees only the start that follows.
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + activity.getString(R.string.feedback_email), mail.getDataString());
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains(activity.getString(R.string.app_name)));
        // This is the flag that, in the schedule test, stops the prompt from coming back.
        assertTrue(prefs().getBoolean("super_collage_key_feedback", false));
        assertFalse(dialog.isShowing());

        dialog = openDialog();
        tap(dialog, R.id.iv_star_5);
        tap(dialog, R.id.iv_rate);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
        assertTrue(prefs().getBoolean("super_collage_key_rate", false));
        dialog.dismiss();

        // Clearing the flags lets the last check prove that closing writes nothing at all.
        prefs().edit().clear().commit();
        dialog = openDialog();
        tap(dialog, R.id.iv_rate_close);
        assertFalse(dialog.isShowing());
        // No activity was started by closing.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertTrue(prefs().getAll().isEmpty());
    }
}
