package com.gartetor.view;

import android.content.Context;
import android.widget.NumberPicker;

import com.gartetor.R;

/**
 * Full-screen popup over a translucent backdrop with one wheel of choices. OK reports the index
 * of the chosen entry through ClickListenerInterface; the caller dismisses the popup.
 */
public class NumberPickerDialog extends ButtonPopup {
    private NumberPicker picker;
    private ClickListenerInterface clickListenerinterface;

    /**
     * values are the labels shown on the wheel and value the index first selected; an index out
     * of range is clamped to the nearest entry.
     */
    public NumberPickerDialog(Context context, String[] values, int value) {
        super(context, R.layout.number_picker_dialog);
        picker = conentView.findViewById(R.id.number_picker);
        picker.setMinValue(0);
        picker.setMaxValue(values.length - 1);
        picker.setDisplayedValues(values);
        picker.setWrapSelectorWheel(false);
        picker.setValue(Math.max(0, Math.min(value, values.length - 1)));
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

    @Override
    boolean hasListener() {
        return clickListenerinterface != null;
    }

    @Override
    void ok() {
        clickListenerinterface.okdata(picker.getValue());
    }

    @Override
    void cancel() {
        clickListenerinterface.notdata();
    }
}
