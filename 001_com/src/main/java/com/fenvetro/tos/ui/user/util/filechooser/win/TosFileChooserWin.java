/*
 * Shows native Windows open and save dialogs, falling back to a Swing-based chooser when the
 * native call reports an error. Directory mode uses the folder browser, and every other mode uses
 * a file chooser built from the inherited initialDirectory, fileFilter, initialFile and title.
 * Each dialog runs through TosFileChooserUtil.execute, and getValue then either maps the result or
 * derives a Swing chooser and calls the same dialog method on it. A successful file selection
 * writes the directory, file name and filter back into those fields, so the next dialog opens
 * where the user left off.
 */
package com.fenvetro.tos.ui.user.util.filechooser.win;

import com.fenvetro.tos.ui.user.util.filechooser.FileChooserSelectionMode;
import com.fenvetro.tos.ui.user.util.filechooser.TosFileChooser;
import com.fenvetro.tos.ui.user.util.filechooser.TosFileChooserNativeBase;
import com.fenvetro.tos.ui.user.util.filechooser.TosFileChooserUtil;
import com.fenvetro.tos.ui.user.util.filechooser.win.api.WindowsFileChooser;
import com.fenvetro.tos.ui.user.util.filechooser.win.api.WindowsFolderBrowser;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("NonJREEmulationClassesInClientCode")
@NonNls
public class TosFileChooserWin extends TosFileChooserNativeBase {

    @NotNull
    public static TosFileChooser create() {
        return new TosFileChooserWin();
    }

    @Override
    @Nullable
    public List<File> showOpenDialog() {
        if (mode == FileChooserSelectionMode.DIRECTORY) {
            WindowsFolderBrowser folderBrowser = new WindowsFolderBrowser(title);
            TosFileChooserUtil.ExecutionResult<File> result = TosFileChooserUtil.execute(folderBrowser::showDialog);
            return getValue(result, directory -> {
                // This runs even when the browser returns null on cancel, so a cancelled pick also
                // clears the remembered start directory.
                initialDirectory = directory;

                return initialDirectory == null ? null : Collections.singletonList(initialDirectory);
            }, TosFileChooser::showOpenDialog);
        } else {
            WindowsFileChooser fileChooser = createFileChooser();
            // Only the open path sets this; the save path leaves the native chooser's default in
            // place.
            fileChooser.setMultiSelectionEnabled(multiSelectionEnabled);
            TosFileChooserUtil.ExecutionResult<Boolean> result = TosFileChooserUtil.execute(fileChooser::showOpenDialog);

            return getValue(result, ok -> {
                return processFileChooser(ok, fileChooser, Function.identity());
            }, TosFileChooser::showOpenDialog);
        }
    }

    @Override
    @Nullable
    public List<File> showSaveDialog() {
        WindowsFileChooser fileChooser = createFileChooser();
        TosFileChooserUtil.ExecutionResult<Boolean> result = TosFileChooserUtil.execute(fileChooser::showSaveDialog);

        return getValue(result, ok -> {
            // Save results get the chosen filter's extension appended, while the stored
            // initialFile keeps the name as the dialog returned it.
            return processFileChooser(ok, fileChooser, file -> {
                return TosFileChooserUtil.appendExtension(file, fileChooser.getFileFilter());
            });
        }, TosFileChooser::showSaveDialog);
    }

    @NotNull
    private WindowsFileChooser createFileChooser() {
        WindowsFileChooser fileChooser = new WindowsFileChooser(initialDirectory);
        fileChooser.setFilters(getAllFilters(), fileFilter);
        fileChooser.setInitialFileName(initialFile);
        fileChooser.setTitle(title);

        return fileChooser;
    }

    @Nullable
    private List<File> processFileChooser(@Nullable Boolean ok, @NotNull WindowsFileChooser fileChooser,
                                          @NotNull Function<File, File> transformer)
    {
        // Boolean.TRUE.equals also treats a null result as "not confirmed", so cancel and null
        // both yield null.
        if (!Boolean.TRUE.equals(ok)) {
            return null;
        }

        List<File> files = fileChooser.getSelectedFiles();
        if (files == null) {
            return null;
        }

        initialDirectory = fileChooser.getCurrentDirectory();
        // A file name is remembered only for a single pick; selecting three files stores null, so
        // the next dialog starts with an empty name.
        initialFile = files.size() == 1 ? files.get(0).getName() : null;
        fileFilter = fileChooser.getFileFilter();

        // The transformer runs only after the state above is stored, so that state never sees
        // transformed files.
        return files.stream().map(transformer).collect(Collectors.toList());
    }

    @Nullable
    private <T, R> R getValue(@Nullable TosFileChooserUtil.ExecutionResult<T> result, @NotNull Function<T, R> onSuccess,
                              @NotNull Function<TosFileChooser, R> onFailure)
    {
        // A null result returns null straight away, without falling back to Swing.
        if (result == null) {
            return null;
        }

        if (result.getError() == null) {
            return onSuccess.apply(result.getValue());
        } else {
            log.warn("Fallback to swing-based file dialog due error", result.getError());

            // The fallback chooser is derived fresh on each failure and is not stored.
            TosFileChooser swingFileChooser = deriveSwingFileChooser();

            return onFailure.apply(swingFileChooser);
        }
    }
}
