/*
 * Holds one integer constant, ConS_DATA_ONE, whose value is zero.
 */
package com.gartetor.sport.fragmen;

public class SportData {
    public static final int ConS_DATA_ONE = 0;
}
