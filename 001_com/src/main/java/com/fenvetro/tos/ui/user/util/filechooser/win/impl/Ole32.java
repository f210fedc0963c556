/*
 * Binds two ole32 functions through JNA direct mapping, and the static block registers the library
 * once when the class loads, before any native call.
 */
package com.fenvetro.tos.ui.user.util.filechooser.win.impl;

import com.sun.jna.Native;
import com.sun.jna.Pointer;

import org.jetbrains.annotations.NonNls;

@NonNls
public final class Ole32 {
    private static final String LIB_NAME = "ole32";

    static {
        Native.register(LIB_NAME);
    }

    private Ole32() {
    }

    public static native Pointer OleInitialize(Pointer reserved);

    public static native void CoTaskMemFree(Pointer memory);
}
