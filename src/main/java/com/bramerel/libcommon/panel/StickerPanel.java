/*
 * Shows sticker groups from StickerCatalog as ViewPager pages, each a five-column grid with its
 * own StickerListAdapter, titled through a SlidingTabLayout. The live page RecyclerViews are kept
 * in pageRecyclers, so the expand toggle, reset() and a later listener change reach every page
 * that exists. Pages built later read expanded and stickerListener when they are created.
 * Collapsing moves the whole panel down by 100 dp and gives each grid the same bottom padding.
 */
package com.bramerel.libcommon.panel;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.flyco.tablayout.SlidingTabLayout;
import com.bramerel.libcommon.R;
import com.bramerel.libcommon.adapter.StickerListAdapter;
import com.bramerel.libcommon.res.ImageItem;
import com.bramerel.libcommon.res.SourceGroup;
import com.bramerel.libcommon.res.catalog.StickerCatalog;
import com.bramerel.libcommon.util.DensityUtil;

import java.util.LinkedList;
import java.util.List;

public class StickerPanel extends BasePanel {
    /**
     * Pages are added in instantiateItem() and removed in destroyItem().
     */
    private List<RecyclerView> pageRecyclers = new LinkedList<>();
    private View expandButton;
    /**
     * 100 dp converted to pixels in setup(); used both as the panel's collapsed offset and as the
     * grid bottom padding.
     */
    private int paddingBottom;
    /**
     * true means the panel is fully raised and the grids have no extra bottom padding.
     */
    private boolean expanded = true;
    private StickerListener stickerListener;

    public StickerPanel(@NonNull Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_func_sticker;
    }

    @Override
    protected void setup() {
        paddingBottom = DensityUtil.dpToPx(getContext(), 100.0f);

        final List<SourceGroup> groups = StickerCatalog.getInstance().getGroups(getContext());
        ViewPager stickerPager = findViewById(R.id.pager_sticker);
        stickerPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return groups.size();
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                RecyclerView recycler = new RecyclerView(getContext());
                // Turning off clip-to-padding lets items scroll through the bottom padding instead
                // of being cut off at its edge.
                recycler.setClipToPadding(false);
                // A page created while collapsed gets the same padding that toggleExpand gave the
                // pages that already existed.
                if (expanded) {
                    recycler.setPadding(0, 0, 0, 0);
                } else {
                    recycler.setPadding(0, 0, 0, paddingBottom);
                }

                recycler.setLayoutManager(new GridLayoutManager(getContext(), 5));
                // Each page gets its own adapter.
                StickerListAdapter stickerAdapter = new StickerListAdapter(getContext());
                stickerAdapter.setStickers(groups.get(position).getImageItems());
                // stickerListener may still be null here; setOnStickerListener later pushes the
                // listener to each page in pageRecyclers.
                stickerAdapter.setListener(stickerListener);
                recycler.setAdapter(stickerAdapter);

                container.addView(recycler);
                pageRecyclers.add(recycler);
                return recycler;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                if (object instanceof View) {
                    container.removeView((View) object);
                }
                // Keeps pageRecyclers limited to the pages the pager still holds, so the padding
                // and listener loops skip discarded pages.
                pageRecyclers.remove(object);
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
                // instantiateItem returns the page view itself, so the page key and the view are
                // the same object.
                return view == o;
            }
        });

        SlidingTabLayout indicator = findViewById(R.id.pager_indicator);
        // Tab titles come from the groups in the same order as the pages.
        String[] titles = new String[groups.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = groups.get(i).getDescription();
        }
        indicator.setViewPager(stickerPager, titles);

        expandButton = findViewById(R.id.btn_expand);
        expandButton.setOnClickListener(this::toggleExpand);
    }

    private void toggleExpand(View view) {
        if (expanded) {
            // Turns the button over around its centre to mark the collapsed state; reset() and
            // expanding set it back to 0.
            expandButton.setPivotX(expandButton.getWidth() / 2f);
            expandButton.setPivotY(expandButton.getHeight() / 2f);
            expandButton.setRotation(180);

            ObjectAnimator animator;
            // Moves the panel down by paddingBottom over 300 ms; each grid gets the same bottom
            // padding so its last items can still scroll up past the part that was moved down.
            animator = ObjectAnimator.ofFloat(this, "translationY", 0, paddingBottom);
            animator.setDuration(300);
            animator.start();

            for (RecyclerView recycler : pageRecyclers) {
                recycler.setPadding(0, 0, 0, paddingBottom);
            }

            expanded = false;
        } else {
            expandButton.setRotation(0);
            ObjectAnimator animator;
            // Reverses the collapse, animating from paddingBottom back to 0.
            animator = ObjectAnimator.ofFloat(this, "translationY", paddingBottom, 0);
            animator.setDuration(300);
            animator.start();

            for (RecyclerView recycler : pageRecyclers) {
                recycler.setPadding(0, 0, 0, 0);
            }

            expanded = true;
        }
    }

    public interface StickerListener {
        void onStickerSelected(ImageItem sticker);
    }

    public void setOnStickerListener(StickerListener listener) {
        stickerListener = listener;
        // Existing pages get the new listener directly; instantiateItem always installs a
        // StickerListAdapter, so the cast holds. Pages created later read stickerListener
        // themselves.
        for (RecyclerView recycler : pageRecyclers) {
            ((StickerListAdapter) recycler.getAdapter()).setListener(listener);
        }
    }

    @Override
    public void reset() {
        for (RecyclerView recycler : pageRecyclers) {
            recycler.setPadding(0, 0, 0, 0);
        }
        expandButton.setRotation(0);
        expanded = true;
        super.reset();
    }
}
