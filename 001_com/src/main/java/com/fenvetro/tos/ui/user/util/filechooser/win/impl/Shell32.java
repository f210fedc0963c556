package com.fenvetro.tos.ui.user.util.filechooser.win.impl;

import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.win32.W32APIOptions;
import com.sun.jna.win32.W32APITypeMapper;

import org.jetbrains.annotations.NonNls;

/**
 * The folder browser of the Windows shell (shell32), Unicode versions.
 */
@NonNls
public final class Shell32 {
    private static final String LIB_NAME = "shell32";

    static {
        Native.register(Shell32.class, NativeLibrary.getInstance(LIB_NAME, W32APIOptions.UNICODE_OPTIONS));
    }

    private Shell32() {
    }

    /**
     * Shows the folder browser; returns the ID list of the folder chosen (to be freed with
     * {@link Ole32#CoTaskMemFree(Pointer)}), or null.
     */
    public static native Pointer SHBrowseForFolder(BrowseInfo params);

    public static native boolean SHGetPathFromIDListW(Pointer pidl, Pointer path);

    /**
     * The BROWSEINFOW structure.
     */
    @Structure.FieldOrder({"hwndOwner", "pidlRoot", "pszDisplayName", "lpszTitle", "ulFlags", "lpfn", "lParam", "iImage"})
    public static class BrowseInfo extends Structure {
        public Pointer hwndOwner;
        public Pointer pidlRoot;
        public Pointer pszDisplayName;
        public String lpszTitle;
        public int ulFlags;
        public Pointer lpfn;
        public Pointer lParam;
        public int iImage;

        public BrowseInfo() {
            super(W32APITypeMapper.UNICODE);
        }
    }
}
