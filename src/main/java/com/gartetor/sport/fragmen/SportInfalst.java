/*
 * Declares one callback, onData, with no arguments and no result.
 */
package com.gartetor.sport.fragmen;

public interface SportInfalst {
    public void onData();
}
