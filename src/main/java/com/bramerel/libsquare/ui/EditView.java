/*
 * Maps taps on four layout buttons to the matching EditItemClickListener callback: centre-inside,
 * full size, mirror and flip. setup() wires the buttons to this view, and onClick dispatches by
 * view id to whichever listener is set at that moment.
 */
package com.bramerel.libsquare.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.bramerel.libcommon.panel.BasePanel;
import com.bramerel.libsquare.R;

public class EditView extends BasePanel implements View.OnClickListener {

    private EditItemClickListener itemClickListener;

    public EditView(@NonNull Context context) {
        super(context);
    }


    @Override
    protected void setup() {
        findViewById(R.id.btn_center_inside).setOnClickListener(this);
        findViewById(R.id.btn_full).setOnClickListener(this);
        findViewById(R.id.btn_mirror).setOnClickListener(this);
        findViewById(R.id.btn_flip).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Taps before a listener is set, or after it is cleared with null, are dropped.
        if(itemClickListener == null){
            return;
        }
        final int id = view.getId();
        if(id == R.id.btn_center_inside){
            itemClickListener.centerInside();
        }
        else if(id == R.id.btn_full){
            itemClickListener.fullSize();
        }
        else if(id == R.id.btn_mirror){
            itemClickListener.mirror();
        }
        else if(id == R.id.btn_flip){
            itemClickListener.flip();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_func_square_edit;
    }


    /**
     * Only one listener is held; a new one replaces the previous one.
     */
    public void setOnEditItemClickListener(EditItemClickListener listener){
        this.itemClickListener = listener;
    }

    public interface EditItemClickListener{
        void centerInside();
        void fullSize();
        void mirror();
        void flip();
    }
}
