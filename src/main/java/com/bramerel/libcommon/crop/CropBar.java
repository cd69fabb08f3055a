/*
 * Shows an image crop panel that slides in and out, lets the user pick an aspect ratio from a
 * horizontal list and straighten the image with a scrollable ruler, and passes the cropped result
 * to a CropBarListener. Construction inflates the layout, wires the crop view, overlay and ratio
 * list, and, when a source Uri is given, configures cropping, starts loading the image and reads
 * its pixel size for the size readout. Cancel, confirm and the scroll-to-ruler forwarding are
 * attached only once the image reports a successful load. Confirming crops and saves a JPEG in the
 * cache directory, then decodes it into a Bitmap for the listener.
 */
package com.bramerel.libcommon.crop;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bramerel.libcommon.R;
import com.bramerel.libcommon.adapter.ScaleAdapter;
import com.bramerel.libcommon.crop.callback.CropResultListener;
import com.bramerel.libcommon.crop.view.GestureCropImageView;
import com.bramerel.libcommon.crop.view.OverlayView;
import com.bramerel.libcommon.crop.view.TransformImageView;
import com.bramerel.libcommon.crop.view.UCropView;
import com.bramerel.libcommon.res.Params;

import java.io.File;
import java.io.InputStream;

/**
 * A widget for holding alignment and rotation tools, buttons such as done and cancel.
 */
public class CropBar extends FrameLayout implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private Context context;
    private Uri sourceUri;
    private UCropView cropView;
    private View cancelButton;
    private View confirmButton;
    private RuleView ruleView;
    private GestureCropImageView cropImageView;
    private OverlayView overlayView;
    private MyHorizontalScrollView scrollView;
    private TextView cropSizeText;

    /**
     * Pixel size of the source image, read from its bounds in initViews; it stays 0 when there is
     * no Uri or reading fails, so the size readout then shows 0x0.
     */
    private int imageWidth = 0;
    private int imageHeight = 0;
    /**
     * Receives cancel and confirm; it may be null, so every call site checks it first.
     */
    private CropBarListener listener;

    /**
     * Callbacks from the crop image view; onLoadComplete finishes the wiring that needs a loaded
     * image.
     */
    private TransformImageView.TransformListener transformListener = new TransformImageView.TransformListener() {
        @Override
        public void onLoadComplete() {
            // Animates the crop view to full opacity over 300 ms.
            cropView.animate().alpha(1).setDuration(300).setInterpolator(new AccelerateInterpolator());
            Log.i("CutEditActivity", "onLoadComplete");
            // Click handling is attached only here, so after a failed load these buttons never get
            // this listener.
            cancelButton.setOnClickListener(CropBar.this);
            confirmButton.setOnClickListener(CropBar.this);
            // Replaces the ruler listener set in initViews with onRuleValueChanged, which rotates
            // the same way but catches any exception.
            ruleView.setOnValueChangeListener(value -> onRuleValueChanged(value));
            scrollView.setOnScrollListener((l, t, oldl, oldt) -> onScroll(l, t, oldl, oldt));
            // Centres the ruler at 9, the value the rotation formula maps to 0 degrees.
            ruleView.setDefaultScaleValue(9);//中位数是9
        }

        @Override
        public void onLoadFailure(@NonNull Exception e) {
            Log.i("CutEditActivity", "onLoadFailure : " + e.getMessage());
        }

        @Override
        public void onRotate(float angle) {
            Log.i("CutEditActivity", "onRotate: " +angle);
        }

        @Override
        public void onScale(float scale) {
            Log.i("CutEditActivity", "onScale: " +scale);
            cropSizeText.setVisibility(View.VISIBLE);
            // Shows the visible crop size as the source size divided by the zoom: a 4000x3000
            // image at scale 2 reads 2000x1500.
            cropSizeText.setText((int)(imageWidth / scale) +"x"+ (int)(imageHeight /scale));
            // Fades the readout from opaque to transparent over two seconds; its visibility stays
            // VISIBLE.
            ObjectAnimator.ofFloat(cropSizeText, "alpha", new float[]{1.0f, 0.0f}).setDuration(2000).start();
        }

        private void onRuleValueChanged(float value) {
            try {
                cropImageView.cancelAllAnimations();
                float targetAngle = 0f;
                float maxAngle = 45f;
                float centerValue = 9;
                // Maps the ruler linearly to an angle with 9 as zero: 0 gives -45, 13.5 gives 22.5
                // and 18 gives 45 degrees; both branches reduce to (value - 9) / 9 * 45.
                if (value >= centerValue) {
                    targetAngle = (value - centerValue) / centerValue * maxAngle;
                } else {
                    targetAngle = (centerValue - value) / centerValue * -maxAngle;
                }
                // Rotating by the difference from the current angle makes each ruler value set an
                // absolute angle instead of adding to the last one.
                float currAngle = cropImageView.getCurrentAngle();
                cropImageView.postRotate(targetAngle - currAngle);
                float currentScale = cropImageView.getCurrentScale();

                cropSizeText.setVisibility(View.VISIBLE);
                cropSizeText.setText((int) (imageWidth / currentScale)  + "x" +(int) (imageHeight / currentScale));
                ObjectAnimator.ofFloat(cropSizeText, "alpha", new float[]{1.0f, 0.0f}).setDuration(2000).start();
                // Re-fits the image to the crop frame after the rotation.
                cropImageView.setImageToWrapCropBounds();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Passes each scroll position change of the scroll view on to the ruler.
        private void onScroll(int left, int top, int oldl, int oldt) {
            ruleView.onHorizontalScroll(left, top, oldl, oldt);
        }
    };

    /**
     * The image starts loading during construction; with a null sourceUri nothing is loaded and
     * the crop view keeps its default settings.
     */
    public CropBar(Context context, Uri sourceUri) {
        super(context);
        this.sourceUri = sourceUri;
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaches the layout as children of this FrameLayout, which lets the findViewById calls
        // in initViews search it.
        inflater.inflate(R.layout.view_crop_bar, this, true);
        // Needed for requestFocusFromTouch in animateIn to take focus.
        setFocusableInTouchMode(true);
        initViews();
    }

    private void initViews() {
        cropView = findViewById(R.id.ucv_content);
        cancelButton = findViewById(R.id.btn_cancel);
        confirmButton = findViewById(R.id.btn_confirm);
        ruleView = findViewById(R.id.rv_rotate_angle);
        scrollView = findViewById(R.id.hor_scrollview);
        cropSizeText = findViewById(R.id.tv_crop_wh);
        cropImageView = cropView.getCropImageView();
        overlayView = cropView.getOverlayView();
        cropImageView.setTransformImageListener(transformListener);

        RecyclerView scaleRatioList = findViewById(R.id.list_scale);
        scaleRatioList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        ScaleAdapter scaleAdapter = new ScaleAdapter(getContext());
        scaleRatioList.setAdapter(scaleAdapter);
        // Each ratio picked in the list goes to applyAspectRatio.
        scaleAdapter.setClickListener(param -> applyAspectRatio(param));

        scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        ruleView.setHorizontalScrollView(scrollView);

        if (sourceUri != null) {
            try {
                cropImageView.setMaxBitmapSize(0);
                cropImageView.setMaxScaleMultiplier(10.0f);
                cropImageView.setImageToWrapCropBoundsAnimDuration(500L);

                // Overlay
                overlayView.setFreestyleCropEnabled(false);
                overlayView.setDimmedColor(getResources().getColor(R.color.color_default_dimmed));
                overlayView.setCircleDimmedLayer(false);
                overlayView.setShowCropFrame(true);
                overlayView.setCropFrameColor(getResources().getColor(R.color.color_default_crop_frame));
                overlayView.setCropFrameStrokeWidth(
                        getResources().getDimensionPixelSize(R.dimen.default_crop_frame_stoke_width));

                overlayView.setShowCropGrid(true);
                overlayView.setCropGridRowCount(2);
                overlayView.setCropGridColumnCount(2);
                overlayView.setCropGridColor(getResources().getColor(R.color.color_default_crop_grid));
                overlayView.setCropGridStrokeWidth(
                        getResources().getDimensionPixelSize(R.dimen.default_crop_grid_stoke_width));

                // Aspect Ratio
                cropImageView.setTargetAspectRatio(0);
                cropImageView.setScaleEnabled(true);
                cropImageView.setRotateEnabled(false);
                // Caps the dimensions of the saved crop at 720 by 1280.
                cropImageView.setMaxResultImageSizeX(720);
                cropImageView.setMaxResultImageSizeY(1280);

                // Output goes to a new timestamp-named JPEG in the cache directory; onClick later
                // reads it back by path.
                Uri destinationUri = Uri.fromFile(new File(context.getCacheDir(), "SuperCollage_" + System.currentTimeMillis() + ".jpg"));
                cropImageView.setImageUri(sourceUri, destinationUri);
                InputStream inputStream = context.getContentResolver().openInputStream(sourceUri);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Decodes only the header, so outWidth and outHeight are filled without allocating
                // the pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(inputStream, null, options);
                imageWidth = options.outWidth;
                imageHeight = options.outHeight;
                inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Active until onLoadComplete installs its own ruler listener.
        ruleView.setOnValueChangeListener(value -> applyRotation(value));
    }


    /**
     * Resets the ruler, rotation and zoom whenever a ratio is picked, then fits the image to the
     * new frame. A scale of -1 and a scale of 0 both pass 0 as the target ratio, but only 0
     * enables freestyle resizing of the frame; any other value is used as the ratio itself.
     */
    private void applyAspectRatio(Params params) {
        ruleView.setDefaultScaleValue(9);//中位数是9
        overlayView.setFreestyleCropEnabled(false);
        float scale = params.getScale();
        if (scale == -1) {
            cropImageView.setTargetAspectRatio(0);
        } else if (scale == 0) {
            overlayView.setFreestyleCropEnabled(true);
            cropImageView.setTargetAspectRatio(0);
        } else {
            cropImageView.setTargetAspectRatio(scale);
        }
        resetRotation();
        cropImageView.setImageToWrapCropBounds();
    }

    /**
     * Rotates back to 0 degrees and zooms to 1x; the caller resets the ruler separately.
     */
    private void resetRotation() {
        float currAngle = cropImageView.getCurrentAngle();
        cropImageView.postRotate(-currAngle);
        cropImageView.zoomImageToScale(1f);
    }

    /**
     * Same angle mapping and size readout as onRuleValueChanged, but without its exception guard.
     */
    private void applyRotation(float value) {
        cropImageView.cancelAllAnimations();
        float targetAngle = 0f;
        float maxAngle = 45f;
        float centerValue = 9;
        if (value >= centerValue) {
            targetAngle = (value - centerValue) / centerValue * maxAngle;
        } else {
            targetAngle = (centerValue - value) / centerValue * -maxAngle;
        }
        float currAngle = cropImageView.getCurrentAngle();
        cropImageView.postRotate(targetAngle - currAngle);
        float currentScale = cropImageView.getCurrentScale();

        cropSizeText.setVisibility(View.VISIBLE);
        cropSizeText.setText((int) (imageWidth / currentScale)  + "x" +(int) (imageHeight / currentScale));
        ObjectAnimator.ofFloat(cropSizeText, "alpha", new float[]{1.0f, 0.0f}).setDuration(2000).start();
        cropImageView.setImageToWrapCropBounds();
    }

    public void showAnimated() {
        // do this as soon as possible to avoid a visible "flash"
        setVisibility(INVISIBLE);
        // wait until after layout has happened to get a height
        post(() -> animateIn());
    }

    private void animateIn() {
        // Starts one full height below its resting place and moves to 0 over 300 ms; the bar is
        // made visible right after the start, so the first visible frame is already offset.
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "translationY",
                new float[]{getHeight(), 0});
        animator.setDuration(300);
        animator.start();
        setVisibility(VISIBLE);
        // The bar takes focus once shown (hiding it dropped any focus) so onKeyDown receives the
        // back key.
        requestFocusFromTouch(); // help key event listener
    }

    public void animateOut() {
        // With a single value, ObjectAnimator animates from the current translation to one full
        // height down.
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "translationY",
                new float[]{getHeight()});
        animator.setDuration(300);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // After the slide the bar is hidden and removed from its parent.
                setVisibility(INVISIBLE);
                ViewParent parent = getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(CropBar.this);
                }
            }
        });
        animator.start();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_cancel) {
                if(listener != null) {
                    listener.onCancel();
                }
        } else if (id == R.id.btn_confirm) {
                // Crops to a JPEG at quality 90; the result arrives through the callback below.
                cropImageView.cropAndSaveImage(Bitmap.CompressFormat.JPEG, 90,
                        new CropResultListener() {
                            @Override
                            public void onBitmapCropped(@NonNull Uri uri, int imageWidth, int imageHeight, int offsetX, int offsetY) {
                                if(listener != null) {
                                    // Reads the saved file back through the path of the file Uri
                                    // chosen in initViews; decoding happens only when a listener
                                    // is set.
                                    Bitmap bitmap = BitmapFactory.decodeFile(uri.getPath());
                                    listener.onConfirm(bitmap);
                                }
                            }

                            @Override
                            public void onCropFailure(@NonNull Throwable t) {
                                t.printStackTrace();
                                // On failure the user sees a short toast and the bar reports a
                                // cancel.
                                Toast.makeText(context, "failed", Toast.LENGTH_SHORT).show();
                                if(listener != null) {
                                    listener.onCancel();
                                }
                            }
                        });
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

    }

    /**
     * Implemented by the host to learn the outcome; onConfirm gets the decoded crop, which is null
     * if BitmapFactory cannot decode the file.
     */
    public interface CropBarListener {
        void onCancel();
        void onConfirm(Bitmap bitmap);
    }

    public void setOnCropBarClickListener(CropBarListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back acts like the cancel button.
            case KeyEvent.KEYCODE_BACK:
                if(listener != null) {
                    listener.onCancel();
                }
                break;
        }
        // Every key is reported as handled, not only back.
        return true;
    }
}
