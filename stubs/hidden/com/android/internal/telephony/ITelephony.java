/*
 * Compile-only stand-in for the hidden platform API com.android.internal.telephony.ITelephony,
 * which the phone supplies at run time. Only what FitManagerService.rejectCall uses is declared;
 * the build deletes this class from its output after compiling.
 */
package com.android.internal.telephony;

import android.os.IBinder;
import android.os.RemoteException;

public interface ITelephony {

    /** Ends the current call; true if one was ended. */
    boolean endCall() throws RemoteException;

    abstract class Stub {
        public static ITelephony asInterface(IBinder binder) {
            throw new UnsupportedOperationException("supplied by the platform");
        }
    }
}
