/*
 * Imports a shared color scheme. The compressed configuration is decompressed, deserialized into a
 * custom look-and-feel, registered with the look-and-feel manager under a default or chosen name,
 * and then opened in the color scheme editor. The editor dialog is kept in a field because rename
 * and overwrite confirmation work on it afterwards, so save or saveWithName must run before either
 * of them. Name checks go to ImportNameValidator, and conflict checks go to the manager.
 */
package com.fenvetro.tos.ui.sharedconfiguration.actions;

import com.fenvetro.tos.config.SharedConfigData;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeelSettings;
import com.fenvetro.tos.ui.user.AbstractStartOptionsManager;
import com.fenvetro.tos.ui.user.TosCustomLafCreator;
import com.fenvetro.tos.ui.user.TosLafFileSaver;
import com.fenvetro.tos.ui.user.TosLookAndFeelCreator;
import com.fenvetro.tos.ui.user.TosLookAndFeelManager;
import com.fenvetro.tos.ui.user.UserStartOptionsManager;
import com.fenvetro.tos.ui.user.prefs.LafPanel;
import com.fenvetro.tos.ui.user.prefs.impl.ColorSchemeEditorDialog;

import java.util.Map;

public class OnImportColorSchemeAction extends OnImportSharedItemAction {

    private static final int NAME_LENGTH_LIMIT = 50;

    private final TosLookAndFeelManager lafManager = TosLookAndFeelManager.getInstance();
    private ColorSchemeEditorDialog dialog;

    public OnImportColorSchemeAction(ContextDescriptor cd, SharedConfigData sharedConfigData) {
        // Unlike the order and order template imports, this constructor also passes a " %d"
        // pattern and an empty string to the base constructor.
        super(cd, sharedConfigData, NAME_LENGTH_LIMIT, " %d", "");
    }

    @Override
    public String validateItemName(String name) {
        return ImportNameValidator.validateColorSchemeName(name);
    }

    @Override
    public void save() throws Exception {
        String configString = SharedConfigData.decompressConfiguration(data.getCompressedConfiguration());
        TosCustomLafCreator sharedLaf = TosLafFileSaver.deserializeLaf(configString);
        TosCustomLafCreator laf = new TosCustomLafCreator(getDefaultName(), sharedLaf);
        lafManager.putLookAndFeel(laf);

        dialog = new ColorSchemeEditorDialog(laf, new DummyLafPanel());
        // The dialog is shown through Threads.invokeLater, so save returns before the dialog
        // appears.
        Threads.invokeLater(() -> Dialogs.showDialog(dialog));
    }

    public void saveWithName(String name, boolean overwrite) throws Exception {
        String configString = SharedConfigData.decompressConfiguration(data.getCompressedConfiguration());
        TosCustomLafCreator sharedLaf = TosLafFileSaver.deserializeLaf(configString);
        TosCustomLafCreator laf = new TosCustomLafCreator(name, sharedLaf);

        if (overwrite) {
            Map<String, TosCustomLafCreator> lookAndFeels = lafManager.getCustomLookAndFeels();
            TosCustomLafCreator lafToKill = null;
            // Only the first custom scheme whose display name matches exactly is removed before
            // the new one is put. With overwrite false, the new scheme is put without removing
            // anything.
            for (TosCustomLafCreator tosCommonLafCreator: lookAndFeels.values()) {
                if (tosCommonLafCreator.getGuiName().contentEquals(name)) {
                    lafToKill = tosCommonLafCreator;
                    break;
                }
            }
            if (lafToKill != null) {
                lafManager.removeLookAndFeel(lafToKill);
            }
        }
        lafManager.putLookAndFeel(laf);

        dialog = new ColorSchemeEditorDialog(laf, new DummyLafPanel());
        dialog.setLafName(name);
        Threads.invokeLater(() -> Dialogs.showDialog(dialog));
    }

    @Override
    protected void rename(String oldName, String newName) throws Exception {
        // An unchanged name returns early, without touching the manager or the dialog.
        if (oldName.equals(newName)) {
            return;
        }
        lafManager.renameFromShared(oldName, newName);
        dialog.setLafName(newName);
    }

    @Override
    public boolean checkOverwriteConflict(String name) {
        return lafManager.checkOverwriteConflict(name);
    }

    @Override
    protected boolean doConfirmOverwrite(String name) {
        // A false result from the predefined-name warning ends confirmation with false before the
        // base confirmation runs.
        if (!ColorSchemeEditorDialog.showWarningIfNameFromPredefined(dialog, name)) {
            return false;
        }
        return super.doConfirmOverwrite(name);
    }

    /**
     * Stands in for the preferences panel that the editor dialog expects: the deleted and selected
     * callbacks do nothing, and getCfg and getCurrentLafKey return null.
     */
    private static class DummyLafPanel implements LafPanel {

        @Override
        public void lafDeleted(TosCustomLafCreator laf) {
        }

        @Override
        public void selectLaf(TosLookAndFeelCreator laf) {
        }

        @Override
        public SeahorseLookAndFeel createSelectedLaf(TosLookAndFeelCreator laf) {
            // Each call reads the start options from their property files afresh, to set control
            // size, scale, system fonts and language for the new instance.
            UserStartOptionsManager manager = new UserStartOptionsManager();
            manager.loadPropertyFiles();

            SeahorseLookAndFeelSettings.Builder settingsBuilder = SeahorseLookAndFeelSettings.builder()
                .controlsSizeScheme(manager.getLafControlsSizeScheme())
                .scaleScheme(manager.getLafSize())
                .useSystemFonts(manager.isLafUseSystemFont())
                .isEnglishLanguage(manager.isEnglishLanguage());

            return laf.createInstance(settingsBuilder);
        }

        @Override
        public AbstractStartOptionsManager getCfg() {
            return null;
        }

        @Override
        public String getCurrentLafKey() {
            return null;
        }
    }
}
