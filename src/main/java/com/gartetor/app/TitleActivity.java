package com.gartetor.app;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.gartetor.R;
import com.gartetor.permissiongen.PermissionGen;

/**
 * Base of the screens that draw the title bar of layout title_bar: act_back on the left, the
 * title in act_title and act_select, hidden until a screen shows it, on the right.
 */
public class TitleActivity extends Activity {

    /**
     * Call after setContentView: shows the title and hands act_back and act_select clicks to the
     * listener.
     */
    public void setTitle(int titleId, View.OnClickListener listener) {
        ((TextView) findViewById(R.id.act_title)).setText(titleId);
        findViewById(R.id.act_back).setOnClickListener(listener);
        findViewById(R.id.act_select).setOnClickListener(listener);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
