package com.gartetor.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.gartetor.R;

/**
 * Full-screen popup over a translucent backdrop for editing the SOS phone number. OK reports the
 * text of the field through ClickListenerInterface; the caller dismisses the popup.
 */
public class ConfirmDialog extends PopupWindow {
    private View conentView;
    private EditText edView;
    private ClickListenerInterface clickListenerinterface;

    public ConfirmDialog(Context context) {
        conentView = LayoutInflater.from(context).inflate(R.layout.confirm_dialog, null);
        edView = (EditText) conentView.findViewById(R.id.confirm_edit);

        this.setContentView(conentView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable so the field can take input and the back key dismisses the popup.
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        this.setBackgroundDrawable(new ColorDrawable(0x90000000));

        Clickend clickend = new Clickend();
        conentView.findViewById(R.id.ok_bt).setOnClickListener(clickend);
        conentView.findViewById(R.id.cancel_bt).setOnClickListener(clickend);
    }

    /** The number field, so the caller can fill in the stored number. */
    public EditText getEdView() {
        return edView;
    }

    public void showPopupWindow(View parent) {
        this.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    public void setclickLisenter(ClickListenerInterface clickListenerinterface) {
        this.clickListenerinterface = clickListenerinterface;
    }

    public interface ClickListenerInterface {
        /** OK was pressed; SOS is the text of the number field. */
        public void okdata(String SOS);

        /** Cancel was pressed. */
        public void notdata();
    }

    /**
     * Routes the button clicks to the listener; without a listener either button just closes the
     * popup.
     */
    private class Clickend implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (clickListenerinterface == null) {
                dismiss();
            } else if (v.getId() == R.id.ok_bt) {
                clickListenerinterface.okdata(edView.getText().toString().trim());
            } else {
                clickListenerinterface.notdata();
            }
        }
    }
}
