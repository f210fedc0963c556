package com.fenvetro.tos.ui.user.util.filechooser.win.api;

import com.fenvetro.tos.ui.user.util.FileExtensionFilter;
import com.fenvetro.tos.ui.user.util.filechooser.win.impl.Comdlg32;
import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.WString;

import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@NonNls
@SuppressWarnings("StringBufferMayBeStringBuilder")
public class WindowsFileChooser {

    private static final int BUFFER_LENGTH = 2048;
    private static final int BUFFER_SIZE = BUFFER_LENGTH * 2 + 1;

    private static final char ZERO_CHAR = '\u0000';

    private static final char EXTENSION_SEPARATOR_CHAR = '.';
    private static final int MIN_EXTENSION_LENGTH = 2;

    private List<File> selectedFiles;
    private File currentDirectory;
    private List<FileExtensionFilter> filters = Collections.emptyList();
    private FileExtensionFilter fileFilter;
    private String initialFileName;
    private String title;
    private boolean multiSelectionEnabled;

    public WindowsFileChooser(@Nullable File currentDirectory) {
        if (currentDirectory == null) {
            return;
        }

        this.currentDirectory = currentDirectory.isDirectory() ? currentDirectory : currentDirectory.getParentFile();
    }

    @Nullable
    public File getCurrentDirectory() {
        return currentDirectory;
    }

    @Nullable
    public List<File> getSelectedFiles() {
        return selectedFiles;
    }

    @Nullable
    public FileExtensionFilter getFileFilter() {
        return fileFilter;
    }

    public void setFilters(@NotNull List<FileExtensionFilter> filters, @Nullable FileExtensionFilter fileFilter) {
        this.filters = Objects.requireNonNull(filters, "filters");
        this.fileFilter = fileFilter;
    }

    public void setInitialFileName(@Nullable String initialFileName) {
        this.initialFileName = initialFileName;
    }

    public void setTitle(@Nullable String title) {
        this.title = title;
    }

    public void setMultiSelectionEnabled(boolean multiSelectionEnabled) {
        this.multiSelectionEnabled = multiSelectionEnabled;
    }

    public boolean showOpenDialog() {
        return showDialog(null, true);
    }

    public boolean showOpenDialog(Window parent) {
        return showDialog(parent, true);
    }

    public boolean showSaveDialog() {
        return showDialog(null, false);
    }

    public boolean showSaveDialog(Window parent) {
        return showDialog(parent, false);
    }

    private boolean showDialog(@Nullable Window parent, boolean open) {
        Comdlg32.OpenFileName params = createParams(parent, open);

        boolean ok = open ? Comdlg32.GetOpenFileNameW(params) : Comdlg32.GetSaveFileNameW(params);
        if (ok) {
            if (open && multiSelectionEnabled) {
                processMultipleFiles(params);
            } else {
                String filePath = params.lpstrFile.getWideString(0);
                File file = new File(filePath);
                selectedFiles = Collections.singletonList(file);
                currentDirectory = file.getParentFile();
            }

            fileFilter = getFileFilter(params.nFilterIndex);
        } else {
            fileFilter = null;

            int errCode = Comdlg32.CommDlgExtendedError();
            if (errCode != 0) {
                String error = getErrorText(errCode);
                String message = (open ? "GetOpenFileNameW" : "GetSaveFileNameW") + " failed with error: " + error;
                throw new RuntimeException(message);
            }
        }

        return ok;
    }

    private void processMultipleFiles(@NotNull Comdlg32.OpenFileName params) {
        List<String> items = new ArrayList<>();

        String item;
        int i, n = BUFFER_SIZE;
        for (i = 0; i < n; i += 2) {
            item = params.lpstrFile.getWideString(i);
            if (item.isEmpty()) {
                break;
            } else {
                i += item.length() * 2;
                items.add(item);
            }
        }

        if (items.isEmpty()) {
            selectedFiles = null;
            currentDirectory = null;
        } else if (items.size() == 1) {
            File file = new File(items.get(0));
            selectedFiles = Collections.singletonList(file);
            currentDirectory = file.getParentFile();
        } else {
            currentDirectory = new File(items.get(0));
            selectedFiles = new ArrayList<>(items.size() - 1);
            for (i = 1, n = items.size(); i < n; i++) {
                selectedFiles.add(new File(currentDirectory, items.get(i)));
            }
        }
    }

    @NotNull
    private Comdlg32.OpenFileName createParams(@Nullable Window parent, boolean open) {
        Comdlg32.OpenFileName params = new Comdlg32.OpenFileName();
        // overwrite prompt, hide read-only, no change dir, explorer style, enable sizing
        params.Flags = 0x88000E;

        if (open) {
            // file must exist, path must exist
            params.Flags |= 0x1000;
            params.Flags |= 0x800;

            if (multiSelectionEnabled) {
                // allow multi-select
                params.Flags |= 0x200;
            }
        } else {
            params.lpstrDefExt = getDefaultExtension();
        }

        params.hwndOwner = parent == null ? Pointer.NULL : Native.getWindowPointer(parent);
        params.lpstrFile = new Memory(BUFFER_SIZE);
        params.lpstrFile.clear(BUFFER_SIZE);
        if (initialFileName != null) {
            params.lpstrFile.setWideString(0, initialFileName);
        }
        if (title != null) {
            params.lpstrTitle = new WString(title);
        }
        params.nMaxFile = BUFFER_LENGTH;
        if (currentDirectory != null) {
            params.lpstrInitialDir = new WString(currentDirectory.getAbsolutePath());
        }
        if (!filters.isEmpty()) {
            params.lpstrFilter = new WString(buildFilterString());
            params.nFilterIndex = getFilterIndex();
        }

        return params;
    }

    @NotNull
    private String buildFilterString() {
        StringBuilder builder = new StringBuilder();
        filters.forEach(filter -> appendFilter(builder, filter));
        builder.append(ZERO_CHAR);

        return builder.toString();
    }

    private int getFilterIndex() {
        for (int i = 0, n = filters.size(); i < n; i++) {
            if (filters.get(i).equals(fileFilter)) {
                return i + 1;
            }
        }

        return 1;
    }

    @Nullable
    private FileExtensionFilter getFileFilter(int index) {
        int i = index - 1;
        if (i >= 0 && i < filters.size()) {
            return filters.get(i);
        } else {
            return null;
        }
    }

    @NotNull
    private String getDefaultExtension() {
        if (filters.isEmpty()) {
            return "";
        }

        return filters.stream()
                .map(FileExtensionFilter::getExtensions)
                .flatMap(Collection::stream)
                .map(ext -> {
                    int i = ext.indexOf(EXTENSION_SEPARATOR_CHAR);
                    return i < 0 ? ext : ext.substring(i + 1);
                })
                .filter(ext -> ext.length() >= MIN_EXTENSION_LENGTH)
                .findAny()
                .orElse("");
    }

    private static void appendFilter(@NotNull StringBuilder builder, @NotNull FileExtensionFilter filter) {
        builder.append(filter.getFullDescription()).append(ZERO_CHAR);

        filter.getExtensions().forEach(extension -> builder.append(extension).append(';'));

        builder.setCharAt(builder.length() - 1, ZERO_CHAR);
    }

    @SuppressWarnings("MagicConstant")
    @NotNull
    private static String getErrorText(int errorCode) {
        // common dialog extended error codes
        switch (errorCode) {
            case 0xFFFF:
                return "Dialog failure";
            case 1:
                return "Structure size is invalid";
            case 2:
                return "Initialization failure";
            case 3:
                return "No template";
            case 4:
                return "No instance handle";
            case 5:
                return "Load string failure";
            case 6:
                return "Find resource failure";
            case 7:
                return "Load resource failure";
            case 8:
                return "Lock resource failure";
            case 9:
                return "Memory allocation failure";
            case 10:
                return "Memory lock failure";
            case 11:
                return "No hook procedure";
            case 0x3001:
                return "Subclass failed";
            case 0x3002:
                return "Invalid file name";
            case 0x3003:
                return "Buffer too small";
            default:
                return String.valueOf(errorCode);
        }
    }
}
