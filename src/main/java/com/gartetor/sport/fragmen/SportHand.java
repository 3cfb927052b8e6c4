/*
 * Handler that also implements SportInfalst, with empty bodies for both handleMessage and onData.
 */
package com.gartetor.sport.fragmen;

import android.os.Handler;
import android.os.Message;

public class SportHand extends Handler implements SportInfalst {
    @Override
    public void handleMessage(Message msg) {
    }


    @Override
    public void onData() {

    }
}
