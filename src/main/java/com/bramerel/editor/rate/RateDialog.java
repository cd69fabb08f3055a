package com.bramerel.editor.rate;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramerel.collagedemo.R;
import com.bramerel.editor.feedback.FeedbackMailer;
import com.bramerel.libcommon.util.DensityUtil;

import java.util.Arrays;

/**
 * Rate us dialog
 */

public class RateDialog extends Dialog implements View.OnClickListener {
    /**
     * Expected to be an Activity: openStore casts it, and dismissSafely checks lifecycle only for
     * Activities.
     */
    private Context context;

    // Views
    private ImageView star1, star2, star3, star4, star5;

    private View rateView;
    private View rateHand;
    private View rateArrowHead;
    private TextView rateText;

    /**
     * Created with the dialog, so the dialog must be built on a thread with a Looper; star pulses
     * are posted here.
     */
    private Handler handler = new Handler();
    /**
     * The star count chosen last, by a tap or the demo.
     */
    private int chosenStars;

    public RateDialog(@NonNull Context context) {
        super(context, R.style.TransparentDialogTheme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    /**
     * Initialize ui items and set listeners
     */
    private void initViews() {
        View contentView = View.inflate(context, R.layout.rate_dialog, null);
        star1 = contentView.findViewById(R.id.iv_star_1);
        star1.setOnClickListener(this);
        star2 = contentView.findViewById(R.id.iv_star_2);
        star2.setOnClickListener(this);
        star3 = contentView.findViewById(R.id.iv_star_3);
        star3.setOnClickListener(this);
        star4 = contentView.findViewById(R.id.iv_star_4);
        star4.setOnClickListener(this);
        star5 = contentView.findViewById(R.id.iv_star_5);
        star5.setOnClickListener(this);
        rateView = contentView.findViewById(R.id.iv_rate);
        rateView.setOnClickListener(this);
        View rateCloseView = contentView.findViewById(R.id.iv_rate_close);
        rateCloseView.setOnClickListener(this);
        rateText = contentView.findViewById(R.id.txt_rate);
        rateHand = contentView.findViewById(R.id.rate_hand);
        rateArrowHead = contentView.findViewById(R.id.rate_arrow_head);

        setContentView(contentView);

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        params.width = DensityUtil.dp2px(context.getApplicationContext(), 260.0F);
        window.setAttributes(params);
        // Back and outside touches do nothing; only the close icon or sending feedback dismisses
        // it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // Posted so the hand animation starts after onCreate returns.
        new Handler().post(RateDialog.this::startHandAnimation);
    }

    private void startHandAnimation() {

        animateHandSlide();
    }

    @Override
    public void onClick(View v) {
        // Each star case resets the stars above the choice to unchecked, and the pulse tasks
        // refill the chosen ones. One to four stars lead to feedback, five lead to the store.
        switch (v.getId()) {
            case R.id.iv_star_1:
                rateText.setText(R.string.rate_txt_go_feedback);
                star2.setImageResource(R.drawable.rate_sp_unchecked);
                star3.setImageResource(R.drawable.rate_sp_unchecked);
                star4.setImageResource(R.drawable.rate_sp_unchecked);
                star5.setImageResource(R.drawable.rate_sp_unchecked);
                revealView(rateView);
                updateStars(1);

                break;
            case R.id.iv_star_2:
                rateText.setText(R.string.rate_txt_go_feedback);
                star3.setImageResource(R.drawable.rate_sp_unchecked);
                star4.setImageResource(R.drawable.rate_sp_unchecked);
                star5.setImageResource(R.drawable.rate_sp_unchecked);
                revealView(rateView);
                updateStars(2);
                break;
            case R.id.iv_star_3:
                rateText.setText(R.string.rate_txt_go_feedback);
                star4.setImageResource(R.drawable.rate_sp_unchecked);
                star5.setImageResource(R.drawable.rate_sp_unchecked);
                revealView(rateView);
                updateStars(3);
                break;
            case R.id.iv_star_4:
                rateText.setText(R.string.rate_txt_go_feedback);
                star5.setImageResource(R.drawable.rate_sp_unchecked);
                revealView(rateView);
                updateStars(4);
                break;
            case R.id.iv_star_5:
                rateText.setText(R.string.rate_txt_go_rate);
                revealView(rateView);
                updateStars(5);
                break;
            case R.id.iv_rate:
                // The target is picked by comparing the label text, so the feedback and rate
                // strings must differ.
                if (rateText.getText().equals(context.getString(R.string.rate_txt_go_feedback))) {
                    openFeedback();
                } else {
                    openStore();
                }

                break;
            case R.id.iv_rate_close:
                dismissSafely();
                break;
        }

    }

    /**
     * Opens google play store using its package name
     */
    private void openStore() {
        try {
            // A non-Activity context makes the cast throw; the catch swallows it, and the rate
            // flag is still saved, so the dialog is never offered again.
            RateManager.openStore((Activity) context);
        } catch (Exception ignore) {
            ignore.printStackTrace();
        } finally {
            PrefsUtil.saveBoolean(context, "super_collage_rate", "super_collage_key_rate", true);
        }
    }

    /**
     * Dismisses rate dialog safely
     */
    private void dismissSafely() {
        // No activity exists, just dismiss
        if (!(context instanceof Activity)) {
            dismiss();
            return;
        }

        // Check if context is valid before dismissing dialog, or else dismiss itself will crash app...
        Activity activity = (Activity) context;
        if (activity.isFinishing()) {
            return;
        }

        // Check if lifecycle is already destroyed
        // Api 17+
        if (Build.VERSION.SDK_INT >= 17) {
            if (activity.isDestroyed()) {
                return;
            }
        }

        // Activity seems valid, dismiss
        dismiss();
    }

    /**
     * Opens feedback, if user rate is <= 4
     */
    private void openFeedback() {
        try {
            FeedbackMailer.sendFeedbackEmail(getContext());
        } catch (Exception ignore) {
            ignore.printStackTrace();
        } finally {
            // Saved and the dialog is closed even if sending the email failed.
            PrefsUtil.saveBoolean(context, "super_collage_rate", "super_collage_key_feedback", true);
            dismissSafely();
        }
    }

    /**
     * Show revealing stars using animations based on rate count selected
     *
     * @param star [int] : Selected rate count (1-5)
     */
    private void updateStars(int star) {
        // Star n pulses at 186 ms plus 62 ms per earlier star, after its 186 ms fade: five stars
        // pulse at 186, 248, 310, 372 and 434 ms. Any value other than 1 to 4 acts as 5. Pulses
        // still pending from an earlier choice or the demo fill only the stars of this choice.
        chosenStars = star;
        if (star == 1) {
            fadeStars(186, star1);
            handler.postDelayed(star1Task, 186);
        } else if (star == 2) {
            fadeStars(186, star1, star2);
            handler.postDelayed(star1Task, 186);
            handler.postDelayed(star2Task, 186 + 62);
        } else if (star == 3) {
            fadeStars(186, star1, star2, star3);
            handler.postDelayed(star1Task, 186);
            handler.postDelayed(star2Task, 186 + 62);
            handler.postDelayed(star3Task, 186 + 124);
        } else if (star == 4) {
            fadeStars(186, star1, star2, star3, star4);
            handler.postDelayed(star1Task, 186);
            handler.postDelayed(star2Task, 186 + 62);
            handler.postDelayed(star3Task, 186 + 124);
            handler.postDelayed(star4Task, 186 + 186);
        } else {
            fadeStars(186, star1, star2, star3, star4, star5);
            handler.postDelayed(star1Task, 186);
            handler.postDelayed(star2Task, 186 + 62);
            handler.postDelayed(star3Task, 186 + 124);
            handler.postDelayed(star4Task, 186 + 186);
            handler.postDelayed(star5Task, 186 + 248);
        }
    }

    private void animateHandSlide() {
        // Slides the hand 180 dp right over 687 ms; fillAfter keeps it at the end position.
        TranslateAnimation animation = new TranslateAnimation(
                0, // fromXDelta
                DensityUtil.dp2px(getContext(), 180.0F), // toXDelta
                0, // fromYDelta
                0); // toYDelta
        animation.setDuration(687); // animation duration
        animation.setFillAfter(true);
        rateHand.setAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Plays the five-star demo while the hand moves; its last pulse ends at
                        // 434 + 248 = 682 ms, before the slide ends.
                        updateStars(5);
                    }
                });

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Fades the arrow head, then clears all stars once that 300 ms fade ends, about
                // 987 ms after the slide began, leaving the dialog unrated unless a star was
                // tapped by then.
                ObjectAnimator.ofFloat(rateArrowHead, "alpha", 1, 0).setDuration(300).start();
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (rateView.getVisibility() == View.VISIBLE) return;
                        star1.setImageResource(R.drawable.rate_sp_unchecked);
                        star2.setImageResource(R.drawable.rate_sp_unchecked);
                        star3.setImageResource(R.drawable.rate_sp_unchecked);
                        star4.setImageResource(R.drawable.rate_sp_unchecked);
                        star5.setImageResource(R.drawable.rate_sp_unchecked);
                    }
                }, 300);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });


        animation.start();
    }

    /**
     * Runnables
     */
    private Runnable star1Task = new Runnable() {
        @Override
        public void run() {
            // Every star pulse lasts 186 + 62 = 248 ms.
            pulseStar(star1, 186 + 62);
        }
    };

    private Runnable star2Task = new Runnable() {
        @Override
        public void run() {
            pulseStar(star2, 186 + 62);
        }
    };

    private Runnable star3Task = new Runnable() {
        @Override
        public void run() {
            pulseStar(star3, 186 + 62);
        }
    };

    private Runnable star4Task = new Runnable() {
        @Override
        public void run() {
            pulseStar(star4, 186 + 62);
        }
    };

    private Runnable star5Task = new Runnable() {
        @Override
        public void run() {
            pulseStar(star5, 186 + 62);
        }
    };

    private void revealView(View view) {
        // The first star tap fades the hand out over 300 ms.
        if (rateHand.getAlpha() > 0)
            ObjectAnimator.ofFloat(rateHand, "alpha", rateHand.getAlpha(), 0).setDuration(300).start();
        // The panel slides in only once; later taps leave it in place.
        if (view.getVisibility() == View.VISIBLE) return;
        view.setVisibility(View.VISIBLE);
        // Starts one full height above its place; a view not yet laid out has height 0 and just
        // appears.
        ObjectAnimator oa = ObjectAnimator.ofFloat(view, "translationY", -view.getHeight(), 0);
        oa.setDuration(300);
        oa.start();
    }

    /**
     * Simple pulse animation on an `imageview`
     *
     * @param view     [ImageView] : to animate
     * @param duration [long] : animation duration
     */
    private void pulseStar(ImageView view, long duration) {
        // Creating scale animations for selected rating star
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 0.9f, 1.2f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 0.9f, 1.2f, 1f);
        AnimatorSet as = new AnimatorSet();
        as.playTogether(scaleX, scaleY);
        as.setDuration(duration);
        // The image and full opacity apply as the pulse starts, undoing the fade that left
        // stars other than star1 at alpha 0.
        as.start();
        // Replace with checked rating image, for star to look filled; a star above the latest
        // choice, whose pulse an earlier choice or the demo left pending, shows unchecked
        view.setImageResource(Arrays.asList(star1, star2, star3, star4, star5).indexOf(view) < chosenStars
                ? R.drawable.rate_sp_checked : R.drawable.rate_sp_unchecked);

        // Set alpha to 1
        view.setAlpha(1f);
    }

    /**
     * This animates set of views with alpha transition (fade out, the first star fades back in)
     *
     * @param duration [long] : animation duration
     * @param views    [ImageView[]] : List of views
     */
    private void fadeStars(long duration, ImageView... views) {
        // Validation
        if (views == null || views.length == 0) return;

        // Looping list of views and adding fade out + fadein transition to them
        for (ImageView view : views) {
            // star1 fades out and back in; the others stay at alpha 0 until pulseStar restores
            // them.
            if (view == star1) {
                ObjectAnimator.ofFloat(view, "alpha", 1, 0, 1).setDuration(duration).start();
            } else {
                ObjectAnimator.ofFloat(view, "alpha", 1, 0).setDuration(duration).start();
            }
        }
    }
}
