package com.gartetor.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import com.gartetor.R;

/**
 * Full-screen popup over a translucent backdrop with one wheel of choices. OK reports the index
 * of the chosen entry through ClickListenerInterface; the caller dismisses the popup.
 */
public class NumberPickerDialog extends PopupWindow {
    private View conentView;
    private NumberPicker picker;
    private ClickListenerInterface clickListenerinterface;

    /**
     * values are the labels shown on the wheel and value the index first selected; an index out
     * of range is clamped to the nearest entry.
     */
    public NumberPickerDialog(Context context, String[] values, int value) {
        conentView = LayoutInflater.from(context).inflate(R.layout.number_picker_dialog, null);
        picker = (NumberPicker) conentView.findViewById(R.id.number_picker);
        picker.setMinValue(0);
        picker.setMaxValue(values.length - 1);
        picker.setDisplayedValues(values);
        picker.setWrapSelectorWheel(false);
        picker.setValue(Math.max(0, Math.min(value, values.length - 1)));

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
        /** OK was pressed; position is the index of the chosen entry. */
        public void okdata(int position);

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
                clickListenerinterface.okdata(picker.getValue());
            } else {
                clickListenerinterface.notdata();
            }
        }
    }
}
