/*
 * Splash screen that checks stored privacy consent and asks for it through a dialog when it is
 * missing. One second after consent it opens MainActivity and finishes itself. Declining leads to
 * a confirmation box that can end the process.
 */
package com.gartetor.ui2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.gartetor.R;
import com.gartetor.app.PrivacyPolicyDialog;
import com.gartetor.bluetooth.Config;

public class IndexActivity extends Activity {

    /**
     * Any message, whatever its code, starts MainActivity and closes this screen; messages are
     * posted only with a delay from onCreate.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Intent intent = new Intent(IndexActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.index);

        Config config = new Config(this);
        // Both the agree path and an existing consent post the same 1000 ms delayed message.
        if (!config.checkPrivacypolicy()) {
            new PrivacyPolicyDialog(this).setPrivacyPolicyListener(new PrivacyPolicyDialog.PrivacyPolicyListener() {
                @Override
                public void agree() {
                    mHandler.sendEmptyMessageDelayed(0, 1000);
                }

                @Override
                public void notAgree() {
                    dialogExit();
                }
            });
        } else {
            mHandler.sendEmptyMessageDelayed(0, 1000);
        }
    }

    private void dialogExit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("是否退出Watch M");
        builder.setMessage("拒绝《隐私政策》将无法使用Watch M，确定后将会退出应用");
        builder.setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Finishes the activity before exiting with status 1; Cancel just closes this box.
                finish();
                System.exit(1);
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }

}
