/*
 * Shows the Windows folder-picker through JNA calls into Shell32 and returns the chosen directory
 * as a File, or null when nothing is picked. The optional title is the only setting; the owner
 * window is optional too.
 */
package com.fenvetro.tos.ui.user.util.filechooser.win.api;

import com.fenvetro.tos.ui.user.util.filechooser.win.impl.Ole32;
import com.fenvetro.tos.ui.user.util.filechooser.win.impl.Shell32;
import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

import java.awt.Window;
import java.io.File;

import org.jetbrains.annotations.Nullable;

public class WindowsFolderBrowser {

    private static final long BUFFER_SIZE = 2049L;

    private final String title;

    public WindowsFolderBrowser(@Nullable String title) {
        this.title = title;
    }

    @Nullable
    public File showDialog() {
        return showDialog(null);
    }

    @Nullable
    public File showDialog(@Nullable Window parent) {
        // OLE is initialized before each browse because the new-style folder dialog requires it on
        // the calling thread.
        Ole32.OleInitialize(null);

        Shell32.BrowseInfo params = new Shell32.BrowseInfo();
        params.hwndOwner = parent == null ? Pointer.NULL : Native.getWindowPointer(parent);
        // new dialog style, edit box, file system directories only
        params.ulFlags = 0x51;

        if (title != null) {
            params.lpszTitle = title;
        }

        Pointer pidl = Shell32.SHBrowseForFolder(params);
        // A null item-ID list means the user closed the dialog without choosing a folder.
        if (pidl == null) {
            return null;
        }

        Pointer path = new Memory(BUFFER_SIZE);
        Shell32.SHGetPathFromIDListW(pidl, path);
        String filePath = path.getWideString(0);
        File file = new File(filePath);

        // SHBrowseForFolder allocates the ID list for the caller, so it is freed here once the
        // path has been copied into a Java string.
        Ole32.CoTaskMemFree(pidl);

        return file;
    }
}
