package com.gartetor.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.gartetor.R;

/**
 * Base of the full-screen popups over a translucent backdrop with OK (ok_bt) and Cancel
 * (cancel_bt). The buttons only report to the subclass's listener and the caller dismisses the
 * popup; without a listener either button just closes it.
 */
abstract class ButtonPopup extends PopupWindow implements View.OnClickListener {
    protected final View conentView;

    ButtonPopup(Context context, int layout) {
        conentView = LayoutInflater.from(context).inflate(layout, null);
        this.setContentView(conentView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable with a background drawable, so the back key dismisses the popup.
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setBackgroundDrawable(new ColorDrawable(0x90000000));
        conentView.findViewById(R.id.ok_bt).setOnClickListener(this);
        conentView.findViewById(R.id.cancel_bt).setOnClickListener(this);
    }

    public void showPopupWindow(View parent) {
        this.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    @Override
    public void onClick(View v) {
        if (!hasListener()) {
            dismiss();
        } else if (v.getId() == R.id.ok_bt) {
            ok();
        } else {
            cancel();
        }
    }

    abstract boolean hasListener();

    abstract void ok();

    abstract void cancel();
}
