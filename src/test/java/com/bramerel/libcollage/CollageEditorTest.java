/*
 * Runs the collage screen end to end under Robolectric with native graphics on a 360 dp wide
 * screen. open() sends photo paths as CollageSource extras to a small AbsCollageActivity subclass
 * that records the saved path, then idles the looper so loading, layout and animations finish.
 * Tests act through real views (template list, touch mask and its handles, seek bars, save button)
 * and check the template's piece bounds, the drawers laid out over them, and pixels of exported
 * and on-screen bitmaps. In those pixels, the photos' constant green of 128 tells photo from white
 * background.
 */
package com.bramerel.libcollage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.bramerel.libcollage.activity.AbsCollageActivity;
import com.bramerel.libcollage.core.drawer.CollageImageDrawer;
import com.bramerel.libcollage.core.model.CollagePiece;
import com.bramerel.libcollage.core.model.Template;
import com.bramerel.libcollage.core.model.TemplateParser;
import com.bramerel.libcollage.core.view.CollageSelectionView;
import com.bramerel.libcollage.core.view.CollageView;
import com.bramerel.libcommon.res.CollageSource;
import com.bramerel.libcommon.res.IconSource;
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

import java.io.ByteArrayInputStream;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The collage screen on a 360 x 640 phone, with its photos decoded and its collage rendered for real. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class CollageEditorTest {
    /**
     * Holds the photos written for a test; JUnit deletes the folder after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    @Rule
    public BackgroundWorkOnTestThread backgroundWork = new BackgroundWorkOnTestThread();

    /**
     * Only captures the path passed to onImageSaved, so the save test can decode the written file;
     * public and static so it can be built from the intent like any activity.
     */
    public static class TestCollageActivity extends AbsCollageActivity {
        String savedPath;

        @Override
        protected void onImageSaved(String imagePath) {
            savedPath = imagePath;
        }
    }

    private TestCollageActivity activity;
    private CollageView collageView;

    /**
     * Each path becomes a CollageSource named by that path under "key_selected_media_items"; the
     * idle after setup lets the photos load before the collage view is looked up.
     */
    private void open(String... paths) {
        ArrayList<CollageSource> sources = new ArrayList<>();
        for (String path : paths) {
            CollageSource source = new CollageSource();
            source.setName(path);
            sources.add(source);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TestCollageActivity.class)
                .putParcelableArrayListExtra("key_selected_media_items", sources);
        activity = Robolectric.buildActivity(TestCollageActivity.class, intent).setup().get();
        idle();
        collageView = activity.findViewById(R.id.collage_view);
    }

    /**
     * The two photos have opposite orientations, 400 x 300 and 300 x 400, so a drawer's bitmap
     * width tells which photo it holds.
     */
    private void openTwoPhotos() throws Exception {
        open(TestPhotos.write(folder.getRoot(), "a.png", 400, 300).getPath(),
                TestPhotos.write(folder.getRoot(), "b.png", 300, 400).getPath());
    }

    /** Runs posted work, layout passes and animations (300 ms at most). */
    private static void idle() {
        // 400 ms leaves a 100 ms margin beyond the longest animation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    private CollagePiece piece(int i) {
        return collageView.getCollageRes().getPieces().get(i);
    }

    private CollageImageDrawer drawer(int i) {
        return (CollageImageDrawer) collageView.getCollageImageView().getChildAt(i);
    }

    /**
     * Idles first so pending layout applies to the export; out[0] is read right after the call, so
     * the callback is expected to have run by then.
     */
    private Bitmap export() {
        idle();
        Bitmap[] out = new Bitmap[1];
        collageView.exportBitmap(bitmap -> out[0] = bitmap);
        return out[0];
    }

    /**
     * Down time and event time are the same instant, and meta state is 0; callers dispatch these
     * events directly, bypassing the input system.
     */
    private static MotionEvent event(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    /** The photos are a ramp with green 128 throughout; the collage background is white. */
    private static boolean isPhoto(int pixel) {
        // Green within 2 of 128 allows for resampling; white fails that alone with green 255, and
        // red under 250 also rejects pixels whose red is near full.
        return Math.abs(Color.green(pixel) - 128) <= 2 && Color.red(pixel) < 250;
    }

    @Test
    public void opensTheFirstLayoutRendersItAtTheChosenRatioAndSaves() throws Exception {
        openTwoPhotos();
        assertEquals(View.GONE, activity.findViewById(R.id.view_loading).getVisibility());
        // The first template for two photos is the one opened.
        assertEquals("collage/img2/n1/", collageView.getCollageRes().getPathPrefix());
        // Templates are built at the screen's width, which the collage view shows whole.
        Rect onScreen = collageView.getCollageRect();
        assertEquals(360, onScreen.width());
        assertEquals(360, onScreen.height());
        assertEquals(piece(0).getBounds().width(), drawer(0).getWidth());
        // Widths 400 and 300 show that the drawers follow the photo order and hold the photos at
        // their full decoded size.
        assertEquals(400, drawer(0).getBitmap().getWidth());
        assertEquals(300, drawer(1).getBitmap().getWidth());

        Bitmap square = export();
        // 1080 is the 360-pixel template at three times its size, the same factor used for pixel
        // positions below.
        assertEquals(1080, square.getWidth());
        assertEquals(1080, square.getHeight());
        // Each piece shows its photo at three times the template's pixels; the frame is background.
        Rect left = piece(0).getBounds();
        Rect right = piece(1).getBounds();
        assertTrue(isPhoto(square.getPixel(left.centerX() * 3, left.centerY() * 3)));
        assertTrue(isPhoto(square.getPixel(right.centerX() * 3, right.centerY() * 3)));
        assertEquals(Color.WHITE, square.getPixel(2, 2));
        // (left.right + right.left) * 3 / 2 is the middle of the gap between the pieces at export
        // scale, and 540 is half of 1080; for sides at 178 and 182 it reads x = 540, inside the
        // divider.
        assertEquals(Color.WHITE, square.getPixel((left.right + right.left) * 3 / 2, 540));
        // The screen shows the same.
        Bitmap screen = Bitmap.createBitmap(collageView.getWidth(), collageView.getHeight(), Bitmap.Config.ARGB_8888);
        collageView.draw(new Canvas(screen));
        // The collage rect sits inside the view, so template coordinates are shifted by its
        // top-left corner before reading the screen.
        assertTrue(isPhoto(screen.getPixel(onScreen.left + right.centerX(), onScreen.top + right.centerY())));
        assertEquals(Color.WHITE, screen.getPixel(onScreen.left + 2, onScreen.top + 2));

        // At a 3:2 ratio the collage is 1620 x 1080 and the pieces follow.
        collageView.applyScale(1.5f, false);
        Bitmap wide = export();
        assertEquals(1620, wide.getWidth());
        assertEquals(1080, wide.getHeight());
        // x = 1500 lies near the right edge of the 1620-wide collage, inside the right piece.
        assertTrue(isPhoto(wide.getPixel(1500, 540)));

        activity.findViewById(R.id.btn_save).performClick();
        idle();
        // savedPath is set by onImageSaved during the idle after the click.
        Bitmap saved = BitmapFactory.decodeFile(activity.savedPath);
        assertEquals(1620, saved.getWidth());
        // The saved file matches the export pixel for pixel at this spot, so saving writes the
        // chosen 3:2 rendering.
        assertEquals(wide.getPixel(1500, 540), saved.getPixel(1500, 540));
        assertEquals(View.GONE, activity.findViewById(R.id.view_loading).getVisibility());
    }

    @Test
    public void noLoadablePhotoClosesTheScreenWithATip() {
        // This path names a file that was never written, so no photo can load.
        open(new File(folder.getRoot(), "gone.png").getPath());
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.please_reselect_photo_tip), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void templatePanelSwitchesTheLayout() throws Exception {
        openTwoPhotos();
        RecyclerView list = activity.findViewById(R.id.list_template);
        // Adapter position 1 is the second template in the panel.
        RecyclerView.ViewHolder second = list.findViewHolderForAdapterPosition(1);
        second.itemView.findViewById(R.id.touch_mask_view).performClick();
        idle();

        assertEquals("collage/img2/n2/", collageView.getCollageRes().getPathPrefix());
        // The drawers have moved to the new pieces.
        for (int i = 0; i < 2; i++) {
            Rect bounds = piece(i).getBounds();
            // After the switch, each drawer's frame equals its new piece's bounds exactly.
            assertEquals(bounds, new Rect(drawer(i).getLeft(), drawer(i).getTop(), drawer(i).getRight(), drawer(i).getBottom()));
        }
        assertTrue(isPhoto(export().getPixel(piece(1).getBounds().centerX() * 3, piece(1).getBounds().centerY() * 3)));

        // While the list rebinds, a tapped thumbnail has no position and changes nothing.
        RecyclerView.ViewHolder third = list.findViewHolderForAdapterPosition(2);
        // No idle follows, so the click lands before the list has laid itself out again.
        list.getAdapter().notifyDataSetChanged();
        third.itemView.findViewById(R.id.touch_mask_view).performClick();
        assertEquals("collage/img2/n2/", collageView.getCollageRes().getPathPrefix());
    }

    @Test
    public void thumbnailsFillTheirPiecesWithTheirColour() throws Exception {
        openTwoPhotos();
        RecyclerView list = activity.findViewById(R.id.list_template);
        // Item 0's icon is itself a CollageView, drawn as a thumbnail of the first template.
        CollageView thumbnail = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.icon);
        // A thumbnail has no selection, so a filter for the selected piece does nothing.
        thumbnail.applySelectedFilter(new IconSource());
        CollageImageDrawer drawer = (CollageImageDrawer) thumbnail.getCollageImageView().getChildAt(0);
        int w = drawer.getWidth();
        int h = drawer.getHeight();
        // Rendered at three times the drawer's size, the centre is white: the thumbnail's piece
        // shows its fill colour rather than the photo.
        assertEquals(Color.WHITE, drawer.renderBitmap(w * 3, h * 3).getPixel(w * 3 / 2, h * 3 / 2));

        // Bound to its piece again, the drawer shows its photo.
        drawer.setCollageInfo(drawer.getCollageInfo());
        // Drawn at the drawer's own size; its centre now shows the photo.
        Bitmap shown = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        drawer.draw(new Canvas(shown));
        assertTrue(isPhoto(shown.getPixel(w / 2, h / 2)));
    }

    @Test
    public void tappingAPieceOpensItsEditingAndDraggingItsDividerResizesBothNeighbours() throws Exception {
        openTwoPhotos();
        CollageSelectionView mask = collageView.getCollageTouchMaskView();
        Rect left = piece(0).getBounds();
        Rect right = piece(1).getBounds();
        // A down and an up at the same point make a tap on the left piece's centre.
        mask.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, left.centerX(), left.centerY()));
        mask.dispatchTouchEvent(event(MotionEvent.ACTION_UP, left.centerX(), left.centerY()));
        idle();
        assertSame(drawer(0), mask.getCurSelectedCollageImageDrawer());
        // The first child of the container is the single-photo editing panel.
        View editPanel = ((ViewGroup) activity.findViewById(R.id.single_photo_edit_view_container)).getChildAt(0);
        assertEquals(View.VISIBLE, editPanel.getVisibility());

        // The left piece has one draggable side, the divider: its handle is the only one.
        assertEquals(1, mask.getChildCount());
        View handle = mask.getChildAt(0);
        int leftRight = left.right;
        int rightLeft = right.left;
        // The handle's own coordinates are used; only the change matters, and for this vertical
        // divider only the 40 px horizontal part moves it, while the 30 px vertical part is
        // ignored.
        handle.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 100));
        handle.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 140, 130));
        // left and right are the pieces' own Rect objects, so they show the moved sides without
        // being fetched again.
        assertEquals(leftRight + 40, left.right);
        assertEquals(rightLeft + 40, right.left);
        idle();
        // After the idle, the drawers are laid out again at the new widths.
        assertEquals(left.width(), drawer(0).getWidth());
        assertEquals(right.width(), drawer(1).getWidth());
        assertEquals(right.left, drawer(1).getLeft());

        // No piece gets narrower than 15 dp.
        handle.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, -1000, 130));
        // One dp is one pixel at this screen's density, so the clamp leaves the left piece 15 px
        // wide.
        assertEquals(15, left.width());
        // The right side stops with it and keeps the original gap between the two sides.
        assertEquals(left.right + rightLeft - leftRight, right.left);

        // Back first closes the photo's editing, and only then the screen.
        activity.onBackPressed();
        idle();
        assertEquals(View.INVISIBLE, editPanel.getVisibility());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void draggingASideWithAPointMidwayMovesItWithTheFinger() throws Exception {
        openTwoPhotos();
        // The divider bends at a third point halfway down, to the right.
        Template template = new Template();
        // The base size matches the 360-pixel collage; both items list the same three divider
        // points, so they share that bent side.
        template.setBaseWidth(360);
        template.setBaseHeight(360);
        TemplateParser.parse(new ByteArrayInputStream(("<puzzle><puzzleItems>"
                + "<puzzleItem><puzzleFrame><puzzlePoints>{0,0}{1530,0,1}{1700,1530,1}{1530,3060,1}{0,3060}</puzzlePoints></puzzleFrame></puzzleItem>"
                + "<puzzleItem><puzzleFrame><puzzlePoints>{1530,0,1}{3060,0}{3060,3060}{1530,3060,1}{1700,1530,1}</puzzlePoints></puzzleFrame></puzzleItem>"
                + "</puzzleItems></puzzle>").getBytes()), template);
        // Each piece is linked to its template before spacing is applied and the template is
        // shown.
        for (CollagePiece p : template.getPieces()) {
            p.setTemplate(template);
        }
        template.applySpacing(0);
        collageView.setCollageRes(template);
        idle();
        CollageSelectionView mask = collageView.getCollageTouchMaskView();
        Rect left = piece(0).getBounds();
        int leftRight = left.right;
        int rightLeft = piece(1).getBounds().left;
        // Tapping 40 px below the top selects the left piece near the upper part of the bent side.
        mask.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, left.centerX(), left.top + 40));
        mask.dispatchTouchEvent(event(MotionEvent.ACTION_UP, left.centerX(), left.top + 40));
        View handle = mask.getChildAt(0);
        handle.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 100));
        // A purely horizontal move of 40 px moves the bent side's bounds by the same amount on
        // both pieces.
        handle.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 140, 100));
        assertEquals(leftRight + 40, left.right);
        assertEquals(rightLeft + 40, piece(1).getBounds().left);
    }

    @Test
    public void longPressDragOntoAnotherPieceSwapsTheirPhotos() throws Exception {
        openTwoPhotos();
        Bitmap first = drawer(0).getBitmap();
        Bitmap second = drawer(1).getBitmap();
        CollageSelectionView mask = collageView.getCollageTouchMaskView();
        Rect from = piece(0).getBounds();
        Rect to = piece(1).getBounds();
        mask.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, from.centerX(), from.centerY()));
        // One second is held past the long-press timeout, so the press becomes a long press before
        // any move.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // A small move starts the drag; the next move carries it over the right piece, and the up
        // drops it there.
        mask.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, from.centerX() + 20, from.centerY()));
        mask.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, to.centerX(), to.centerY()));
        mask.dispatchTouchEvent(event(MotionEvent.ACTION_UP, to.centerX(), to.centerY()));

        // assertSame shows that the bitmap objects themselves were swapped, not copies.
        assertSame(second, drawer(0).getBitmap());
        assertSame(first, drawer(1).getBitmap());
        // Rotating the left piece now turns the photo it shows.
        mask.selectIndex(0);
        collageView.rotateLeft();
        // The left piece now holds the 300 x 400 photo; turned a quarter, its width becomes the
        // old height, 400.
        assertEquals(second.getHeight(), drawer(0).getBitmap().getWidth());
    }

    @Test
    public void borderSpacingAndCornersChangeTheRenderedCollage() throws Exception {
        openTwoPhotos();
        // The left piece's bounds follow every change; pixels are read where its sides stood.
        Rect left = piece(0).getBounds();
        // Points sampled at export scale: y is the piece's middle row, and the x values are 4 px
        // inside its outer and inner sides.
        int y = left.centerY() * 3;
        int nearOuter = left.left * 3 + 4;
        int nearInner = left.right * 3 - 4;
        Bitmap before = export();
        assertTrue(isPhoto(before.getPixel(nearOuter, y)));
        assertTrue(isPhoto(before.getPixel(nearInner, y)));

        // Opens the adjust panel, which holds the frame seek bars.
        activity.findViewById(R.id.btn_adjust).performClick();
        idle();
        ((SeekBar) activity.findViewById(R.id.seekbar_change_outer_frame)).setProgress(50);
        ((SeekBar) activity.findViewById(R.id.seekbar_change_inner_frame)).setProgress(50);
        // Rendered before the drawers are laid out at their smaller sizes, the piece still fills
        // its bounds.
        Bitmap[] early = new Bitmap[1];
        // Exported with no idle, before the drawers take their smaller sizes.
        collageView.exportBitmap(bitmap -> early[0] = bitmap);
        // 6 px inside the corner of the shrunken bounds, which is already photo in this early
        // render.
        assertTrue(isPhoto(early[0].getPixel(left.right * 3 - 6, left.bottom * 3 - 6)));
        Bitmap framed = export();
        // After the idle, both spots where the sides stood are now frame and show the background.
        assertEquals(Color.WHITE, framed.getPixel(nearOuter, y));
        assertEquals(Color.WHITE, framed.getPixel(nearInner, y));
        assertTrue(isPhoto(framed.getPixel(left.centerX() * 3, y)));

        // Just inside the piece's corner, which rounded corners cut away.
        int cornerX = left.left * 3 + 6;
        // 6 px inside the piece's top-left corner at export scale.
        int cornerY = left.top * 3 + 6;
        assertTrue(isPhoto(framed.getPixel(cornerX, cornerY)));
        // A corner of 30 cuts that spot away while the piece's middle still shows the photo.
        collageView.setCorner(30);
        Bitmap rounded = export();
        assertEquals(Color.WHITE, rounded.getPixel(cornerX, cornerY));
        assertTrue(isPhoto(rounded.getPixel(left.centerX() * 3, y)));
    }
}
