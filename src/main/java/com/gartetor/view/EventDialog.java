package com.gartetor.view;

import android.content.Context;
import android.widget.TextView;

import com.gartetor.R;

/**
 * Full-screen popup over a translucent backdrop that shows a message with OK and Cancel. The
 * buttons only report through ClickListenerInterface; the caller dismisses the popup.
 */
public class EventDialog extends ButtonPopup {
    private ClickListenerInterface clickListenerinterface;

    public EventDialog(Context context, String message) {
        super(context, R.layout.event_dialog);
        ((TextView) conentView.findViewById(R.id.event_message)).setText(message);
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

    @Override
    boolean hasListener() {
        return clickListenerinterface != null;
    }

    @Override
    void ok() {
        clickListenerinterface.okdata();
    }

    @Override
    void cancel() {
        clickListenerinterface.notdata();
    }
}
