/*
 * Base for importing one shared configuration item. It keeps the context and the shared data,
 * builds and caches the item's default name, and provides the rename dialog and an overwrite
 * confirmation. Subclasses supply save, rename and checkOverwriteConflict. The default-name
 * builder is created inside the constructor and calls back into checkOverwriteConflict, so any
 * override of createDefaultNameBuilder runs before subclass fields are assigned.
 */
package com.fenvetro.tos.ui.sharedconfiguration.actions;

import com.fenvetro.tos.config.SharedConfigData;
import com.fenvetro.tos.config.SharedConfigType;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.sharedconfiguration.RenameItemDialog;

import javax.swing.JOptionPane;

import org.apache.commons.lang3.text.WordUtils;
import org.jetbrains.annotations.NonNls;

public abstract class OnImportSharedItemAction implements ItemNameValidator {

    protected OnImportSharedItemAction(ContextDescriptor cd, SharedConfigData data, int itemNameLengthLimit) {
        // Defaults to " (%d)" as the postfix template and an ellipsis as the limit string.
        this(cd, data, itemNameLengthLimit, " (%d)", "\u2026");
    }

    protected OnImportSharedItemAction(
        ContextDescriptor cd, SharedConfigData data, int itemNameLengthLimit, @NonNls String postfixTemplate, String limitString
    ) {
        this.cd = cd;
        this.data = data;
        this.itemNameLengthLimit = itemNameLengthLimit;
        defaultNameBuilder = createDefaultNameBuilder(itemNameLengthLimit, postfixTemplate, limitString);
    }

    protected ItemDefaultNameBuilder createDefaultNameBuilder(int itemNameLengthLimit, String postfixTemplate, String limitString) {
        return new ItemDefaultNameBuilder(this::checkOverwriteConflict, itemNameLengthLimit, postfixTemplate, limitString);
    }

    protected boolean doConfirmOverwrite(String name) {
        // The message starts with the item type's GUI name followed by the quoted name. Only an
        // OK_OPTION result returns true; any other result returns false.
        Object[] options = { data.getType().getGuiName() + String.format(OVERWRITE_CONFLICT_MESSAGE_PATTERN, name) };
        int result = Dialogs.showConfirm(Dialogs.getSharedOwnerFrame(), options, NAME_IS_IN_USE_MESSAGE, JOptionPane.WARNING_MESSAGE);
        return result == JOptionPane.OK_OPTION;
    }

    @Override
    public String validateItemName(String name) {
        // Null accepts any name; subclasses override this to return an error message.
        return null;
    }

    public String getDefaultName() {
        if (defaultName == null) {
            // Built once and cached. defaultNameCreated is set only after the builder returns, so
            // conflict checks made during building still see it as false.
            defaultName = defaultNameBuilder.buildDefaultName(data);
            defaultNameCreated = true;
        }
        return defaultName;
    }

    public RenameItemDialog getRenameDialog() {
        if (renameDialog == null) {
            // Built once per action; the title capitalizes each word of the type's GUI name. The
            // default name serves as the initial text and as the old name handed to
            // RenameSharedItemAction.
            String guiName = WordUtils.capitalize(data.getType().getGuiName());
            renameDialog = new RenameItemDialog(guiName, getDefaultName(),
                itemNameLengthLimit, new RenameSharedItemAction(this, getDefaultName()));
        }
        return renameDialog;
    }

    public SharedConfigType getItemType() {
        return data.getType();
    }

    public abstract void save() throws Exception;
    protected abstract void rename(String oldName, String newName) throws Exception;

    protected abstract boolean checkOverwriteConflict(String name);

    /**
     * Imports are PERSISTENT unless a subclass overrides this.
     */
    public ImportType getImportType() {
        return ImportType.PERSISTENT;
    }

    private static final String OVERWRITE_CONFLICT_MESSAGE_PATTERN =
        LocalizerHook.getString_u("userbase.sharedconfiguration.actions.OnImportSharedItemAction.OverwriteConflictMessagePattern",
            " \"%s\" already exists. Are you sure you want to overwrite it?"
        );

    private static final String NAME_IS_IN_USE_MESSAGE =
        LocalizerHook.getString_u("userbase.sharedconfiguration.actions.OnImportSharedItemAction.NameIsInUseMessage",
            "The name is already in use"
        );

    public enum ImportType {
        PERSISTENT,
        DISPOSABLE
    }

    protected final ContextDescriptor cd;
    protected final SharedConfigData data;
    protected final int itemNameLengthLimit;
    private final ItemDefaultNameBuilder defaultNameBuilder;

    private String defaultName;
    /**
     * Protected so that subclasses can leave their own default name out of their conflict checks.
     */
    protected boolean defaultNameCreated;
    private RenameItemDialog renameDialog;
}
