/*
 * Picks and checks names for an imported shared configuration item. getDefaultName takes the
 * item's share name, cut to getMaxTextLength, and while checkForNameOverrideConflict reports a
 * clash it tries numbered variants from getNextName. The base conflict check always returns false
 * and the base overwrite target list stays empty, so subclasses supply the real checks by
 * overriding these hooks and getMaxTextLength. Validators and riskOfMistakenOverwrite use the same
 * length limit and conflict check.
 */
package com.fenvetro.tos.ui.sharedconfiguration.view;

import com.fenvetro.tos.config.SharedConfigItem;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.util.validator.EmptyTextValidator;
import com.fenvetro.tos.ui.seahorselaf.util.validator.TextValidator;
import com.fenvetro.tos.ui.seahorselaf.util.validator.TooLongTextValidator;
import com.fenvetro.tos.ui.sharedconfiguration.SharedConfigLineageLibrary;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;

import org.jetbrains.annotations.Nullable;

/**
 * Provides default names for imported items.
 */
public class ImportDefaultNamesProvider implements RelevantImportedItemNamesProvider {
    public static final int DEFAULT_IMPORT_NAME_LENGTH = 50;

    SharedConfigItem cfgItem;
    protected final SharedConfigLineageLibrary lineages;
    protected final ContextDescriptor cd;

    /**
     * Get the default name for the imported item.
     * If there is a name conflict, a counter suffix is appended to the name.
     *
     * @return the default name for the imported item
     */
    @Override
    public String getDefaultName() {
        // Subclasses may override getNameFromConfig, so the starting name can differ from the raw
        // share name.
        String res = getNameFromConfig();
        int counter = 1;
        // The counter starts at 1, so the first retry is "name (1)", then "name (2)". The loop
        // ends only when the check accepts a name; with the base check it never runs.
        while (checkForNameOverrideConflict(res)) {
            res = getNextName(counter++);
        }
        return res;
    }

    boolean checkForNameOverrideConflict(String name) {
        return false;
    }

    @Override
    public boolean isNameable() {
        return false;
    }

    @Override
    public SharedConfigItem getConfigItem() {
        return cfgItem;
    }

    @Override
    public boolean riskOfMistakenOverwrite(SharedConfigNameTarget target) {
        // Treats a target as risky exactly when its name clashes with an existing one, using the
        // same check as getDefaultName.
        return checkForNameOverrideConflict(target.getName());
    }

    @Override
    public List<SharedConfigNameTarget> getOverwriteTargets() {
        // Builds a new list on each call, so callers never share one list.
        var targets = new ArrayList<SharedConfigNameTarget>();
        fillOverwriteTargets(targets);
        return targets;
    }

    @Override
    public SharedConfigLineageLibrary getLineages() {
        return lineages;
    }

    @Override
    public int getScriptQuoteIndex() {
        return 0;
    }

    @Override
    public boolean hasOwnNameChooser() {
        return false;
    }

    @Nullable
    @Override
    public JPanel getOwnNameChooser() {
        return null;
    }

    @Override
    public String getImportTypeName() {
        return cfgItem.getType().getGuiName();
    }

    @Nullable
    @Override
    public SharedConfigNameTarget getSelectedItem() {
        return null;
    }

    /**
     * Return maximum text length for the name of imported configuration.
     */
    @Override
    public int getMaxTextLength() {
        return DEFAULT_IMPORT_NAME_LENGTH;
    }

    @Override
    public void setControlButton(JButton btn) { }

    /**
     * Return collection of text validators used to check name input in naming dialog.
     */
    @Override
    public Collection<TextValidator> getValidators() {
        // Returns a mutable list so subclasses can add their own validators to it, as the color
        // scheme provider does.
        List<TextValidator> res = new ArrayList<>();
        res.add(new EmptyTextValidator(EMPTY_TEXT_HINT));
        res.add(new TooLongTextValidator(NAME_IS_TOO_LONG, getMaxTextLength()));
        return res;
    }

    protected String getNameFromConfig() {
        String res = cfgItem.getShareName();
        if (res.length() > getMaxTextLength()) {
            res = res.substring(0, getMaxTextLength());
        }
        return res;
    }

    protected String getNextName(int i) {
        String baseName = getNameFromConfig();
        String nameSuffix = String.format(" (%d)", i);
        // Trims the base so base plus suffix fits the limit. With limit 50, a 48-character base
        // and i = 3, the suffix " (3)" has 4 characters; 52 is over 50, so the base is cut to 46
        // and the result is 50 characters long.
        if (baseName.length() + nameSuffix.length() > getMaxTextLength()) {
            baseName = baseName.substring(0, getMaxTextLength() - nameSuffix.length());
        }
        return baseName + nameSuffix;
    }

    protected void fillOverwriteTargets(List<SharedConfigNameTarget> targets) { }

    public static final String EMPTY_TEXT_HINT = LocalizerHook.getString_u(
            "userbase.sharedconfiguration.view.ImportDefaultNamesProvider.EmptyTextHint", "Enter valid name");
    public static final String NAME_IS_TOO_LONG = LocalizerHook.getString_u(
            "userbase.sharedconfiguration.view.ImportDefaultNamesProvider.NameIsTooLong", "Name is too long");
    ImportDefaultNamesProvider(ContextDescriptor cd, SharedConfigLineageLibrary lineages, SharedConfigItem cfgItem) {
        this.cd = cd;
        this.lineages = lineages;
        this.cfgItem = cfgItem;
    }
}
