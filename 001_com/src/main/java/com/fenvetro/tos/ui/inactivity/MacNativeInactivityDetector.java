/*
 * Reads the macOS idle time through JNA by asking ApplicationServices for the seconds since the
 * last input event of any type in the combined session state. The result is converted to
 * milliseconds with the fraction dropped.
 */
package com.fenvetro.tos.ui.inactivity;

import com.sun.jna.LastErrorException;
import com.sun.jna.Library;
import com.sun.jna.Native;

import org.jetbrains.annotations.NonNls;

class MacNativeInactivityDetector extends NativeInactivityDetector {

    @Override
    protected long nativeGetUserInactivityInterval() {
        double seconds = ApplicationServices.INSTANCE.CGEventSourceSecondsSinceLastEventType(
                ApplicationServices.kCGEventSourceStateCombinedSessionState,
                ApplicationServices.kCGAnyInputEventType);

        // For 2.5678 seconds this gives 2567 ms.
        return (long) (seconds * 1000.0);
    }

    @SuppressWarnings("unused")
    private interface ApplicationServices extends Library {

        /**
         * The library is loaded when INSTANCE is first accessed.
         */
        @NonNls
        ApplicationServices INSTANCE = Native.loadLibrary("ApplicationServices", ApplicationServices.class);

        int kCGEventSourceStateCombinedSessionState = 0;
        int kCGAnyInputEventType = 0xFFFFFFFF;

        double CGEventSourceSecondsSinceLastEventType(int stateId, int eventType) throws LastErrorException;
    }
}
