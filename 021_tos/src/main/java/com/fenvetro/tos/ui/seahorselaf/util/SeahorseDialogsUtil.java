/*
 * Finds the modal dialog currently blocking a window by calling the non-public
 * Window.getModalBlocker through a method handle resolved once at class load. When that method
 * can't be found or opened, the handle is null and every lookup returns null.
 */
package com.fenvetro.tos.ui.seahorselaf.util;

import java.awt.Dialog;
import java.awt.Window;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Method;

import org.jetbrains.annotations.NotNull;

public class SeahorseDialogsUtil {

    private static final MethodHandle BLOCKER_HANDLE = lookupBlockerHandle();

    static MethodHandle lookupBlockerHandle() {
        try {
            @SuppressWarnings("SpellCheckingInspection")
            Method method = Window.class.getDeclaredMethod("getModalBlocker");
            method.setAccessible(true);
            return MethodHandles.lookup().unreflect(method);
        } catch (IllegalAccessException | NoSuchMethodException | RuntimeException e) {
            return null;
        }
    }

    private SeahorseDialogsUtil() {
    }

    public static Dialog getWindowBlocker(@NotNull Window window) {
        try {
            // invokeExact needs the Window argument and Dialog cast to match the handle's type
            // exactly; a null window or any thrown error ends in null.
            return BLOCKER_HANDLE != null ? (Dialog) BLOCKER_HANDLE.invokeExact(window) : null;
        } catch (Throwable e) {
            return null;
        }
    }


}
