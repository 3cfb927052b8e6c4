package com.gartetor.view;

import android.content.Context;
import android.view.WindowManager;
import android.widget.EditText;

import com.gartetor.R;

/**
 * Full-screen popup over a translucent backdrop for editing the SOS phone number. OK reports the
 * text of the field through ClickListenerInterface; the caller dismisses the popup.
 */
public class ConfirmDialog extends ButtonPopup {
    private EditText edView;
    private ClickListenerInterface clickListenerinterface;

    public ConfirmDialog(Context context) {
        super(context, R.layout.confirm_dialog);
        edView = conentView.findViewById(R.id.confirm_edit);
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /** The number field, so the caller can fill in the stored number. */
    public EditText getEdView() {
        return edView;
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

    @Override
    boolean hasListener() {
        return clickListenerinterface != null;
    }

    @Override
    void ok() {
        clickListenerinterface.okdata(edView.getText().toString().trim());
    }

    @Override
    void cancel() {
        clickListenerinterface.notdata();
    }
}
