/*
 * Binds static native methods to the Windows common dialog library through JNA direct mapping,
 * with wide-character strings. A caller fills an OpenFileName and passes it to GetOpenFileNameW or
 * GetSaveFileNameW; the dialog writes the chosen file back into it. When either call returns
 * false, CommDlgExtendedError gives the failure code, with zero meaning the user cancelled.
 */
package com.fenvetro.tos.ui.user.util.filechooser.win.impl;

import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.WString;
import com.sun.jna.win32.W32APIOptions;
import com.sun.jna.win32.W32APITypeMapper;

import org.jetbrains.annotations.NonNls;

/**
 * The common file dialogs of Windows (comdlg32), Unicode versions.
 */
@NonNls
public final class Comdlg32 {
    private static final String LIB_NAME = "comdlg32";

    static {
        // Runs once when the class loads and binds every native method declared here to the
        // library, so a failure to load it surfaces on first use of the class.
        Native.register(Comdlg32.class, NativeLibrary.getInstance(LIB_NAME, W32APIOptions.UNICODE_OPTIONS));
    }

    private Comdlg32() {
    }

    public static native boolean GetOpenFileNameW(OpenFileName params);

    public static native boolean GetSaveFileNameW(OpenFileName params);

    public static native int CommDlgExtendedError();

    /**
     * The OPENFILENAMEW structure.
     */
    @Structure.FieldOrder({"lStructSize", "hwndOwner", "hInstance", "lpstrFilter", "lpstrCustomFilter",
        "nMaxCustFilter", "nFilterIndex", "lpstrFile", "nMaxFile", "lpstrFileTitle", "nMaxFileTitle",
        "lpstrInitialDir", "lpstrTitle", "Flags", "nFileOffset", "nFileExtension", "lpstrDefExt", "lCustData",
        "lpfnHook", "lpTemplateName", "pvReserved", "dwReserved", "FlagsEx"})
    public static class OpenFileName extends Structure {
        public int lStructSize;
        public Pointer hwndOwner;
        public Pointer hInstance;
        public WString lpstrFilter;
        public WString lpstrCustomFilter;
        public int nMaxCustFilter;
        public int nFilterIndex;
        // A raw buffer that the caller allocates and the dialog fills with the chosen path.
        // nMaxFile gives its length in characters.
        public Pointer lpstrFile;
        public int nMaxFile;
        public WString lpstrFileTitle;
        public int nMaxFileTitle;
        public WString lpstrInitialDir;
        public WString lpstrTitle;
        public int Flags;
        // Character offsets into the lpstrFile buffer, pointing at the file name and at its
        // extension.
        public short nFileOffset;
        public short nFileExtension;
        public String lpstrDefExt;
        public Pointer lCustData;
        public Pointer lpfnHook;
        public Pointer lpTemplateName;
        public Pointer pvReserved;
        public int dwReserved;
        public int FlagsEx;

        public OpenFileName() {
            super(W32APITypeMapper.UNICODE);
            // The dialog checks this byte size, which JNA computes from the declared field order
            // and types.
            lStructSize = size();
        }
    }
}
