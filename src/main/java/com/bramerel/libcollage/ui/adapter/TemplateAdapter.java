/*
 * Lists collage templates as live CollageView previews, each rendered with the builder's source
 * bitmaps. Binding draws the template at that position from the thumbnail list, with a brighter
 * frame color for the selected row. A click moves the selection, refreshes the old and new rows,
 * scrolls to the new row and reports the template at the same index in the full template list.
 * Both lists must therefore stay index-aligned.
 */
package com.bramerel.libcollage.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bramerel.libcollage.R;
import com.bramerel.libcollage.core.model.Template;
import com.bramerel.libcollage.core.view.CollageView;
import com.bramerel.libcollage.template.CollageTemplateBuilder;
import com.bramerel.libcommon.util.RecyclerViewUtil;

import java.util.List;

public class TemplateAdapter extends RecyclerView.Adapter{

    private Context context;
    private List<Template> templates;
    /**
     * Drives the item count and what is drawn, while templates supplies what a click reports.
     */
    private List<Template> displayedTemplates;
    private List<Bitmap> bitmaps;
    /**
     * Starts at 0, so the first item is highlighted before any click.
     */
    private int selectedPosition = 0;
    /**
     * Colors are resolved once from resources in the constructor.
     */
    private int selectedColor, unselectedColor;
    private ItemClickListener itemClickListener;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindHolder((TemplateViewHolder)holder, position);
    }

    public TemplateAdapter(Context context, CollageTemplateBuilder collage){
        this.context = context;
        this.templates = collage.getTemplates();
        this.displayedTemplates = collage.getThumbnails();
        this.bitmaps = collage.getBitmaps();
        unselectedColor = context.getResources().getColor(R.color.alpha_white);
        selectedColor = context.getResources().getColor(R.color.white);
    }

    @NonNull
    public TemplateViewHolder createHolder(@NonNull ViewGroup parent, int viewType){
        // Keeps the first RecyclerView parent seen, so that setSelectedPosition has a list to
        // scroll.
        if(recyclerView == null && parent instanceof RecyclerView){
            recyclerView = (RecyclerView)parent;
        }
        View root = LayoutInflater.from(context).inflate(R.layout.item_template_list, parent, false);
        return new TemplateViewHolder(root);
    }

    public void bindHolder(@NonNull TemplateViewHolder holder, int position){
        Template template = displayedTemplates.get(position);
        // Only the row at selectedPosition gets the white frame; every other row gets the
        // translucent white.
        if(position == selectedPosition){
            holder.collageView.setCollage(template, selectedColor);
        }else{
            holder.collageView.setCollage(template, unselectedColor);
        }
    }

    @Override
    public int getItemCount() {
        if(displayedTemplates != null){
            return displayedTemplates.size();
        }
        return 0;
    }

    public void setSelectedPosition(int position){
        int lastSelectedPosition = selectedPosition;
        selectedPosition = position;
        // Redraws the previously selected row so it loses its highlight, then the new row.
        if(lastSelectedPosition >= 0){
            notifyItemChanged(lastSelectedPosition);
        }
        notifyItemChanged(selectedPosition);

        RecyclerViewUtil.scrollToPosition(recyclerView, position);
    }

    public void setItemClickListener(ItemClickListener listener){
        this.itemClickListener = listener;
    }

    private RecyclerView recyclerView;
    public class TemplateViewHolder extends RecyclerView.ViewHolder {
        private CollageView collageView;

        public TemplateViewHolder(@NonNull View itemView) {
            super(itemView);
            collageView = itemView.findViewById(R.id.icon);
            // Every holder shares the same bitmaps list, so previews differ only by template
            // layout.
            collageView.setSrcBitmaps(bitmaps);
            collageView.getCollageImageView().setBackgroundColor(Color.BLACK);
            itemView.findViewById(R.id.touch_mask_view).setOnClickListener(view -> onItemClick(view));
        }

        private void onItemClick(View view){
            final int position = getAdapterPosition();
            // NO_POSITION means the holder no longer maps to an adapter item, so the click is
            // ignored.
            if(position == RecyclerView.NO_POSITION){
                return;
            }
            // Selection is updated before the listener runs, so the highlight has already moved
            // when the callback fires.
            setSelectedPosition(position);
            if(itemClickListener != null){
                itemClickListener.onTemplateListItemClick(templates.get(position));
            }
        }
    }

    public interface ItemClickListener{
        void onTemplateListItemClick(Template template);
    }
}
