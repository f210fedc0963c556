/*
 * An icon button that, on each click, runs a caller callback and then opens a popup menu of
 * restore options; the same menu is also set as the component popup menu. initialize fills the
 * menu with one entry per backup provider, labeled with that provider's version date in the
 * current language, plus a final entry for choosing a directory by hand. Every entry restores into
 * the process working directory and passes the resulting message to onRestore.
 */
package com.fenvetro.tos.ui.user.login.schwab;

import com.fenvetro.jnlp.updater.BackupFileProvider;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.seahorselaf.commonui.schwab.SchwabMenuItem;
import com.fenvetro.tos.ui.seahorselaf.commonui.schwab.SchwabPopupMenu;
import com.fenvetro.tos.ui.seahorselaf.controls.schwab.SchwabIconButton;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorsePopupUtil;
import com.fenvetro.tos.ui.user.util.filechooser.DirectoryFileChooserConfigurator;
import com.fenvetro.tos.ui.user.util.filechooser.FileChooserConfigurator;
import com.fenvetro.tos.ui.user.util.filechooser.FileChooserManager;
import com.fenvetro.tos.ui.user.util.filechooser.FileChooserType;
import com.fenvetro.util.SingletonLanguageController;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

@NonNls
public class SchwabRestoreButton extends SchwabIconButton {

    private final Consumer<String> onRestore;
    /**
     * The menu stays empty until initialize is called.
     */
    private final JPopupMenu popupMenu = UIName.set(createPopupMenu(), "SchwabRestoreButton.1");

    public SchwabRestoreButton(Runnable onClick, Consumer<String> onRestore) {
        super(IconFontCharacter.RESTORE_BACKUP);
        // onClick is checked here but not stored; the listener below captures it.
        Objects.requireNonNull(onClick, "onClick");
        this.onRestore = Objects.requireNonNull(onRestore, "onRestore");

        setComponentPopupMenu(popupMenu);
        addActionListener(e -> {
            // The callback runs before the menu appears.
            onClick.run();
            SeahorsePopupUtil.popup(popupMenu, this);
        });
    }

    public void initialize(@NotNull List<BackupFileProvider> backupFileProviders, @NotNull String manualTitle) {
        // Clearing the menu first makes initialize repeatable, so a second call replaces the
        // entries instead of adding duplicates.
        popupMenu.removeAll();
        backupFileProviders.forEach(provider -> popupMenu.add(createMenuItem(new BackupAction(provider, onRestore))));
        popupMenu.add(createMenuItem(new ManualBackupAction(manualTitle, onRestore)));
    }

    @NotNull
    private static JPopupMenu createPopupMenu() {
        return new SchwabPopupMenu();
    }

    private static JMenuItem createMenuItem(Action action) {
        return new SchwabMenuItem(action);
    }

    private static class BackupAction extends AbstractAction {

        private static final long serialVersionUID = 8085336560992977307L;

        private final BackupFileProvider provider;
        private final Consumer<String> onFinish;

        BackupAction(@NotNull BackupFileProvider provider, @NotNull Consumer<String> onFinish) {
            // The label is fixed when the action is built, so a language change shows up only
            // after initialize is called again.
            super(provider.getVersionDate(SingletonLanguageController.getLanguage()));
            this.provider = provider;
            this.onFinish = onFinish;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // An empty path made absolute resolves to the process working directory.
            final File rootDir = new File("").getAbsoluteFile();
            final String message = provider.restoreDefault(rootDir);
            onFinish.accept(message);
        }
    }

    private static class ManualBackupAction extends AbstractAction {

        private static final long serialVersionUID = 3355228049372053L;

        private final Consumer<String> onFinish;

        ManualBackupAction(@NotNull String name, @NotNull Consumer<String> onFinish) {
            super(name);
            this.onFinish = onFinish;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // The entry stays disabled while the chooser is open, so it cannot start a second
            // restore. The finally block re-enables it on cancel, on success and on exceptions.
            setEnabled(false);
            try {
                final File rootDir = new File("").getAbsoluteFile();
                FileChooserConfigurator cfg = new DirectoryFileChooserConfigurator(rootDir);
                File dir = FileChooserManager.INSTANCE.showSingleFileOpenDialog(FileChooserType.DIRECTORY_OPEN, cfg);
                // A cancelled chooser restores nothing and does not call onFinish.
                if (dir == null) {
                    return;
                }
                final String message = BackupFileProvider.restore(dir, rootDir);
                onFinish.accept(message);
            } finally {
                setEnabled(true);
            }
        }

    }

}
