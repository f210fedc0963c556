// Stand-in for com.fenvetro.tos.ui.user.gadgets.video.player.vlc.LibC of the native video player's
// binding, which no registry serves: the C runtime functions that set the player's environment.
package com.fenvetro.tos.ui.user.gadgets.video.player.vlc;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Platform;

/**
 * The C runtime library: msvcrt on Windows, libc elsewhere. JNA binds each function when it is
 * first called, so a function the platform lacks fails only if it is called.
 */
public interface LibC extends Library {

    LibC INSTANCE = Native.load(Platform.isWindows() ? "msvcrt" : "c", LibC.class);

    /**
     * Sets an environment variable of the process (POSIX); 0 on success.
     */
    int setenv(String name, String value, int overwrite);

    /**
     * Sets an environment variable of the process from "NAME=value" (Windows); 0 on success.
     */
    int _putenv(String assignment);
}
