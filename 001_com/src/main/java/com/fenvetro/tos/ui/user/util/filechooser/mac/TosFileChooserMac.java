/*
 * Shows the native macOS file dialog through MacFileChooser and falls back to the Swing chooser
 * when running it reports an error. Open and save both go through showDialog. It builds a fresh
 * MacFileChooser from the state inherited from TosFileChooserNativeBase, runs it through
 * TosFileChooserUtil.execute, and on a non-empty selection writes the start directory and chosen
 * filter back for the next dialog.
 */
package com.fenvetro.tos.ui.user.util.filechooser.mac;

import com.fenvetro.tos.macfilechooser.MacFileChooser;
import com.fenvetro.tos.macfilechooser.MacFileChooser.ExtensionFilter;
import com.fenvetro.tos.macfilechooser.MacFileChooser.Result;
import com.fenvetro.tos.ui.user.util.FileExtensionFilter;
import com.fenvetro.tos.ui.user.util.filechooser.FileChooserSelectionMode;
import com.fenvetro.tos.ui.user.util.filechooser.TosFileChooser;
import com.fenvetro.tos.ui.user.util.filechooser.TosFileChooserNativeBase;
import com.fenvetro.tos.ui.user.util.filechooser.TosFileChooserUtil;
import com.fenvetro.tos.ui.user.util.filechooser.TosFileChooserUtil.ExecutionResult;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NonNls;

@NonNls
public class TosFileChooserMac extends TosFileChooserNativeBase {

    public static TosFileChooser create() {
        return new TosFileChooserMac();
    }

    @Override
    public List<File> showOpenDialog() {
        return showDialog(DialogAction.OPEN);
    }

    @Override
    public List<File> showSaveDialog() {
        return showDialog(DialogAction.SAVE);
    }

    private List<File> showDialog(DialogAction action) {
        // A null result means the dialog could not run at all and yields null with no fallback;
        // only a reported error switches to the Swing dialog.
        ExecutionResult<MacFileChooser.Result> execResult =
            TosFileChooserUtil.execute(() -> createFileChooser(action).showDialog());
        if (execResult == null) {
            log.error("Could not open file dialog");
            return null;
        } else if (execResult.getError() != null) {
            log.warn("Fallback to Swing-based file dialog due to error", execResult.getError());
            return showSwingDialog(action);
        }

        Result result = execResult.getValue();
        List<File> selectedFiles = result.getSelectedFiles();
        // An empty selection is treated as a cancel: null is returned and the remembered directory
        // and filter stay unchanged.
        if (!selectedFiles.isEmpty()) {
            storeState(result);
            return selectedFiles;
        }
        return null;
    }

    private MacFileChooser createFileChooser(DialogAction action) {
        // Directory mode passes no filters and no initial file, and its arguments do not depend on
        // the action, so open and save build the same chooser.
        if (mode == FileChooserSelectionMode.DIRECTORY) {
            return new MacFileChooser(title, initialDirectory, null, Collections.emptyList(), null, false, false, true);
        } else {
            List<ExtensionFilter> extensionFilters =
                getAllFilters().stream().map(this::toExtensionFilter).collect(Collectors.toList());
            // Only this branch replaces a null title with an empty string; directory mode passes
            // the title as it is.
            String titleNonNull = title != null ? title : "";
            ExtensionFilter initialExtensionFilter = toExtensionFilter(fileFilter);
            return new MacFileChooser(titleNonNull, initialDirectory, initialFile, extensionFilters,
                initialExtensionFilter, multiSelectionEnabled,
                action == DialogAction.SAVE, false);
        }
    }

    private void storeState(Result result) {
        // A chosen directory becomes the next start directory. Otherwise the start is the
        // parent of the first file, and the selected filter is remembered.
        if (mode == FileChooserSelectionMode.DIRECTORY) {
            initialDirectory = result.getSelectedFiles().get(0);
        } else {
            initialDirectory = result.getSelectedFiles().get(0).getParentFile();
            fileFilter = fromExtensionFilter(result.getSelectedFileFilter());
        }
    }

    /**
     * A Swing chooser is derived on every fallback call rather than kept.
     */
    private List<File> showSwingDialog(DialogAction action) {
        if (action == DialogAction.SAVE) {
            return deriveSwingFileChooser().showSaveDialog();
        }
        return deriveSwingFileChooser().showOpenDialog();
    }

    /**
     * Each extension is run through dropExtensionPrefix; fromExtensionFilter relies on this
     * conversion giving equal results for the same FileExtensionFilter.
     */
    private ExtensionFilter toExtensionFilter(FileExtensionFilter filter) {
        String fullDescription = filter.getFullDescription();
        Collection<String> trueExtensions =
            filter.getExtensions().stream().map(TosFileChooserUtil::dropExtensionPrefix).collect(Collectors.toList());
        return new ExtensionFilter(fullDescription, trueExtensions);
    }

    /**
     * Converts every known filter and compares it with equals; the first match wins, and
     * IllegalStateException is thrown if no filter from getAllFilters converts to an equal one.
     */
    private FileExtensionFilter fromExtensionFilter(ExtensionFilter extensionFilter) {
        return getAllFilters().stream()
            .filter(filter -> extensionFilter.equals(toExtensionFilter(filter)))
            .findFirst()
            .orElseThrow(IllegalStateException::new);
    }

    private enum DialogAction {SAVE, OPEN}

}
