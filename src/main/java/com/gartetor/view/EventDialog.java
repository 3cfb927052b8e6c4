package com.gartetor.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gartetor.R;

/**
 * Full-screen popup over a translucent backdrop that shows a message with OK and Cancel. The
 * buttons only report through ClickListenerInterface; the caller dismisses the popup.
 */
public class EventDialog extends PopupWindow {
    private View conentView;
    private ClickListenerInterface clickListenerinterface;

    public EventDialog(Context context, String message) {
        conentView = LayoutInflater.from(context).inflate(R.layout.event_dialog, null);
        ((TextView) conentView.findViewById(R.id.event_message)).setText(message);

        this.setContentView(conentView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable with a background drawable, so the back key dismisses the popup.
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setBackgroundDrawable(new ColorDrawable(0x90000000));

        Clickend clickend = new Clickend();
        conentView.findViewById(R.id.ok_bt).setOnClickListener(clickend);
        conentView.findViewById(R.id.cancel_bt).setOnClickListener(clickend);
    }

    public void showPopupWindow(View parent) {
        this.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    public void setclickLisenter(ClickListenerInterface clickListenerinterface) {
        this.clickListenerinterface = clickListenerinterface;
    }

    public interface ClickListenerInterface {
        /** OK was pressed. */
        public void okdata();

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
                clickListenerinterface.okdata();
            } else {
                clickListenerinterface.notdata();
            }
        }
    }
}
