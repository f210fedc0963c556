/*
 * A login-screen icon button that runs a caller-supplied click handler on each press and then pops
 * up a menu of restore choices for itself; the same menu is also set as its context menu.
 * initialize fills the menu with one item per backup provider, then a manual item that asks for a
 * directory. Each item restores into the process working directory and passes the returned message
 * string to the shared onRestore consumer.
 */
package com.fenvetro.tos.ui.user.login.controls;

import com.fenvetro.jnlp.updater.BackupFileProvider;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomMenuItem;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPopupMenu;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorsePopupUtil;
import com.fenvetro.tos.ui.user.login.scheme.LoginColorScheme;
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
public class RestoreButton extends LoginIconButton {

    /**
     * Shared by every action built in initialize; each action passes it the message string its
     * restore call returns.
     */
    private final Consumer<String> onRestore;
    /**
     * Built once per button by the field initializer, which runs before the constructor body, so
     * the menu exists when setComponentPopupMenu is called.
     */
    private final JPopupMenu popupMenu = UIName.set(createPopupMenu(), "RestoreButton.1");


    /**
     * Both arguments are checked with requireNonNull, so a null throws NullPointerException naming
     * the parameter; onClick is kept only inside the listener lambda.
     */
    public RestoreButton(@NotNull Runnable onClick, @NotNull Consumer<String> onRestore) {
        super(IconFontCharacter.RESTORE_BACKUP);
        Objects.requireNonNull(onClick, "onClick");
        this.onRestore = Objects.requireNonNull(onRestore, "onRestore");
        setComponentPopupMenu(popupMenu);

        addActionListener(e -> {
            onClick.run();
            // Runs after onClick, so anything the handler changes is done before the menu opens.
            SeahorsePopupUtil.popup(popupMenu, this);
        });
    }

    /**
     * Clears the menu first, so repeated calls replace the items instead of appending. Example:
     * two providers give two dated items, a separator and the manual item (four entries); an empty
     * list gives only the manual item.
     */
    public void initialize(@NotNull List<BackupFileProvider> backupFileProviders, @NotNull String manualTitle) {
        popupMenu.removeAll();
        backupFileProviders.forEach(provider -> popupMenu.add(createMenuItem(new BackupAction(provider, onRestore))));

        // The separator only divides the provider items from the manual item, so an empty list
        // leaves no leading separator.
        if (!backupFileProviders.isEmpty()) {
            popupMenu.addSeparator();
        }

        popupMenu.add(createMenuItem(new ManualBackupAction(manualTitle, onRestore)));
    }

    @NotNull
    private static JPopupMenu createPopupMenu() {
        CustomPopupMenu popupMenu = new CustomPopupMenu();
        popupMenu.setColorSchemeGetter(LoginColorScheme.POPUP_MENU_COLOR_GETTER);

        return popupMenu;
    }

    @NotNull
    private static JMenuItem createMenuItem(@NotNull Action action) {
        CustomMenuItem menuItem = new CustomMenuItem(action);
        menuItem.setColorSchemeGetter(LoginColorScheme.MENU_ITEM_COLOR_GETTER);

        return menuItem;
    }

    // ========== Inner Classes ==========

    private static class BackupAction extends AbstractAction {

        private static final long serialVersionUID = 8085336560992977307L;

        private final BackupFileProvider provider;
        private final Consumer<String> onFinish;

        BackupAction(@NotNull BackupFileProvider provider, @NotNull Consumer<String> onFinish) {
            // The label is the provider's version date in the current language, read once here; it
            // changes only when initialize builds the menu again.
            super(provider.getVersionDate(SingletonLanguageController.getLanguage()));
            this.provider = provider;
            this.onFinish = onFinish;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // An empty path made absolute resolves to the JVM's current working directory, which
            // is the restore target.
            File rootDir = new File("").getAbsoluteFile();
            String message = provider.restoreDefault(rootDir);
            onFinish.accept(message);
        }

    }

    /**
     * Restores from a directory the user picks in a chooser rather than from a provider.
     */
    private static class ManualBackupAction extends AbstractAction {

        private static final long serialVersionUID = 3355228049372053L;

        private final Consumer<String> onFinish;

        ManualBackupAction(@NotNull String name, @NotNull Consumer<String> onFinish) {
            super(name);
            this.onFinish = onFinish;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // The action stays disabled while the chooser is open, so activating it again does
            // nothing; the finally block re-enables it on every exit, including a cancelled
            // chooser or an exception.
            setEnabled(false);

            try {
                File rootDir = new File("").getAbsoluteFile();
                FileChooserConfigurator cfg = new DirectoryFileChooserConfigurator(rootDir);
                File dir = FileChooserManager.INSTANCE.showSingleFileOpenDialog(FileChooserType.DIRECTORY_OPEN,
                        cfg);

                // With no directory chosen, onFinish is not called.
                if (dir == null) {
                    return;
                }

                // Restores from the chosen directory into the working directory and forwards the
                // returned message.
                String message = BackupFileProvider.restore(dir, rootDir);
                onFinish.accept(message);

            } finally {
                setEnabled(true);
            }
        }

    }

}
