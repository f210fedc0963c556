/*
 * Returns Windows idle time through JNA as the milliseconds between the current tick count and the
 * tick of the last input reported by GetLastInputInfo, or -1 when that call fails.
 */
package com.fenvetro.tos.ui.inactivity;

import com.sun.jna.platform.win32.Kernel32;
import com.sun.jna.platform.win32.User32;
import com.sun.jna.platform.win32.WinUser;

class WindowsNativeInactivityDetector extends NativeInactivityDetector {

    @Override
    protected long nativeGetUserInactivityInterval() {
        // The current tick is read before the last-input query.
        int now = Kernel32.INSTANCE.GetTickCount();

        WinUser.LASTINPUTINFO lastInputInfo = new WinUser.LASTINPUTINFO();
        if (!User32.INSTANCE.GetLastInputInfo(lastInputInfo)) {
            log.error("Method call unsuccessful");
            return -1;
        }

        return now - lastInputInfo.dwTime;
    }
}
