/*
 * Provides a panel that lists the builder's templates in a horizontal RecyclerView through a
 * TemplateAdapter. Item clicks are passed straight through to that adapter's listener.
 */
package com.bramerel.libcollage.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.bramerel.libcollage.R;
import com.bramerel.libcollage.template.CollageTemplateBuilder;
import com.bramerel.libcollage.ui.adapter.TemplateAdapter;
import com.bramerel.libcommon.panel.BasePanel;

@SuppressLint("ViewConstructor")
public class CollageTemplateView extends BasePanel {

    private CollageTemplateBuilder collage;

    public CollageTemplateView(@NonNull Context context, CollageTemplateBuilder collage) {
        super(context);
        // The builder must be stored before init, because init hands it to the adapter.
        this.collage = collage;
        init();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_collage_func_template;
    }

    private void init(){
        RecyclerView rvTemplate = findViewById(R.id.list_template);
        rvTemplate.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        adapter = new TemplateAdapter(getContext(), collage);
        rvTemplate.setAdapter(adapter);
    }

    private TemplateAdapter adapter;
    /**
     * The adapter is created in the constructor, so it exists whenever this can be called. Each
     * call replaces the previous listener.
     */
    public void setOnTemplateListener(TemplateAdapter.ItemClickListener listener){
        adapter.setItemClickListener(listener);
    }
}
