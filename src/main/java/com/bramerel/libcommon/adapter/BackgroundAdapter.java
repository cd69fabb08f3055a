/*
 * Shows background choices as one flat RecyclerView list in which group rows and the image rows of
 * open groups sit side by side in items. The constructor fills items with the groups only.
 * Clicking a group row inserts its TiledImages just after it, or removes them again if an image
 * already follows it. Clicking an image row marks it selected and reports it to the
 * BackgroundClickListener. The selection is kept as a TiledImage object rather than a position, so
 * it follows the row when groups open or close above it.
 */
package com.bramerel.libcommon.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bramerel.libcommon.R;
import com.bramerel.libcommon.res.TiledImage;
import com.bramerel.libcommon.res.TiledImageGroup;
import com.bramerel.libcommon.res.TitledItem;
import com.bramerel.libcommon.res.catalog.BackgroundGroupProvider;
import com.bramerel.libcommon.util.RecyclerUtil;

import java.util.ArrayList;
import java.util.List;

public class BackgroundAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Holds TiledImageGroup rows and, after each open group, that group's TiledImage rows; it is
     * copied into a new ArrayList so expand and collapse can insert and remove.
     */
    private List<TitledItem> items;
    /**
     * Compared by reference in onBindViewHolder; while null, no row shows its check box.
     */
    private TiledImage selectedItem;
    private RecyclerView recyclerView;
    private BackgroundClickListener clickListener;

    public BackgroundAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>(BackgroundGroupProvider.getInstance().getGroups(context));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The parent passed in is the RecyclerView itself, so the first call stores it for the
        // later scroll calls.
        if (recyclerView == null) {
            if (parent instanceof RecyclerView) {
                recyclerView = (RecyclerView) parent;
            }
        }

        // The types come from getItemViewType: 1 is a group row and 2 is an image row; both use
        // the same layout but get different holders.
        if (viewType == 1) {
            View v = LayoutInflater.from(context).inflate(R.layout.item_bg_list, parent, false);
            return new GroupHolder(v);
        } else if (viewType == 2) {
            View v = LayoutInflater.from(context).inflate(R.layout.item_bg_list, parent, false);
            return new ItemHolder(v);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        View selectBox = null;

        TitledItem item = items.get(position);
        // getName() is the Glide load source for both kinds of row.
        String imagePath = item.getName();
        if (holder instanceof GroupHolder) {
            GroupHolder groupHolder = (GroupHolder) holder;
            groupHolder.nameView.setText(item.getDescription());
            Glide.with(context)
                    .load(imagePath)
                    .into(groupHolder.icon);
            selectBox = groupHolder.checkedView;
        } else if (holder instanceof ItemHolder) {
            if (item instanceof TiledImage) {
                TiledImage bg = (TiledImage) item;
                ItemHolder bgHolder = (ItemHolder) holder;
                bgHolder.nameView.setText(item.getDescription());
                // Colour-set images are shown as a solid background colour taken from getColor()
                // instead of an image.
                if (bg.isColorSet()) {
                    Glide.with(context).load("").into(bgHolder.icon);
                    bgHolder.icon.setBackgroundColor(bg.getColor());
                } else {
                    Glide.with(context).load(imagePath).into(bgHolder.icon);
                }
                selectBox = bgHolder.checkedView;
            }
        }

        // Visibility is set on every bind, in both branches, because recycled holders keep the
        // previous row's state.
        if (selectBox != null) {
            if (item == selectedItem) {
                selectBox.setVisibility(View.VISIBLE);
            } else {
                selectBox.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        TitledItem item = items.get(position);
        if (item instanceof TiledImageGroup) {
            return 1;
        } else if (item instanceof TiledImage) {
            return 2;
        } else {
            return super.getItemViewType(position);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Both holder types call this with getAdapterPosition(), which can be NO_POSITION (-1); the
     * range check drops that case.
     */
    private void onItemClicked(int position) {
        if (position < 0 || items == null || position >= items.size()) return;

        TitledItem item = items.get(position);
        if (item instanceof TiledImageGroup) {
            onGroupClicked(position);
        } else if (item instanceof TiledImage) {
            selectAt(position);
            if (clickListener != null) {
                clickListener.onListItemClick((TiledImage) item);
            }
        }
    }

    /**
     * Whether a group is open is read from the next row. For example, groups [A, B] with A open
     * become [A, a1, a2, B]: at position 0 the next row a1 is a TiledImage, so A collapses; at
     * position 3 (B) there is no next row, so B expands.
     */
    private void onGroupClicked(int position) {
        if (position < 0 || items == null || position >= items.size()) return;

        TitledItem item = items.get(position);
        if (item instanceof TiledImageGroup) {
            if (position + 1 < items.size() && items.get(position + 1) instanceof TiledImage) {
                collapseGroup(position);
            } else {
                expandGroup(position);
                // Scrolls so that the group row just opened is brought into view.
                RecyclerUtil.scrollToPosition(recyclerView, position);
            }
        }
    }

    private void expandGroup(int position) {
        if (position < 0 || items == null || position >= items.size()) return;

        List<TiledImage> list = ((TiledImageGroup) items.get(position)).getTiledImages();
        // The images go directly after the group row, and the inserted range is reported with the
        // same start and count; for example, a group at 2 with 3 images fills rows 3 to 5.
        items.addAll(position + 1, list);
        notifyItemRangeInserted(position + 1, list.size());
    }

    private void collapseGroup(int position) {
        if (position < 0 || items == null || position >= items.size()) return;

        List<TiledImage> list = ((TiledImageGroup) items.get(position)).getTiledImages();
        // removeAll drops the group's images by equality wherever they are in items. The removed
        // range is then reported just below the group row, which is where expandGroup put them.
        items.removeAll(list);
        notifyItemRangeRemoved(position + 1, list.size());
    }

    public void selectAt(int position) {
        if (position < 0 || items == null || position >= items.size()) return;

        // The old selection is kept so its row can be redrawn without the check box; its position
        // is looked up with indexOf because opening or closing groups may have moved it.
        TiledImage previousSelected = selectedItem;
        TitledItem item = items.get(position);
        // Group positions are ignored, so only an image row can become selected.
        if (item instanceof TiledImage) {
            selectedItem = (TiledImage) item;
            if (previousSelected != null) {
                notifyItemChanged(items.indexOf(previousSelected));
            }
            notifyItemChanged(position);
            RecyclerUtil.smoothScrollToPosition(recyclerView, position);
        }
    }

    /**
     * Only stores the reference and does not notify, so rows already bound show the new state only
     * when they are rebound.
     */
    public void setSelectedItem(TiledImage item) {
        selectedItem = item;
    }

    public TiledImage getSelectedItem() {
        return selectedItem;
    }

    class GroupHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private View checkedView;
        private TextView nameView;

        GroupHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            checkedView = itemView.findViewById(R.id.checked_box);
            nameView = itemView.findViewById(R.id.name);
            // Clicks go back to the adapter with the holder's current adapter position, not the
            // position it was bound at.
            itemView.setOnClickListener(v -> onClick(v));
        }

        private void onClick(View v) {
            onItemClicked(getAdapterPosition());
        }
    }

    class ItemHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private View checkedView;
        private TextView nameView;

        ItemHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            checkedView = itemView.findViewById(R.id.checked_box);
            nameView = itemView.findViewById(R.id.name);
            itemView.setOnClickListener(v -> onClick(v));
        }

        private void onClick(View v) {
            onItemClicked(getAdapterPosition());
        }
    }

    /**
     * Called after selectAt has updated the selection, with the image that was clicked.
     */
    public interface BackgroundClickListener {
        void onListItemClick(TiledImage item);
    }

    public void setClickListener(BackgroundClickListener listener) {
        this.clickListener = listener;
    }
}
