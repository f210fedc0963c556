/*
 * Shows a read-only preview of a custom quote's formula. It reuses the formula dialog machinery
 * but hides the OK/Cancel buttons and leaves out the upper panel. The preview is opened through
 * the static preview method.
 */
package com.fenvetro.tos.ui.user.fullquote;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.ThinkScriptCompilingHelper;
import com.fenvetro.tos.thinkscript.gui.EditScriptDialogPanel;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.customquote.CustomQuoteKey;
import com.fenvetro.toschart.script.ScriptEssence;

import java.awt.Component;
import java.awt.Frame;

import javax.swing.JPanel;

public class CustomQuotePreviewDialog extends CustomQuoteFormulaDialog {
    private static final String TITLE_PREFIX = LocalizerHook.getString_u(
            "userbase.fullquote.CustomQuotePreviewDialog.TitlePrefixPreview", "Preview ");

    /**
     * The superclass constructor must already have created state, because its panel is hidden
     * here. The title is the localized prefix followed by the quote name.
     */
    public CustomQuotePreviewDialog(ContextDescriptor cd, Frame parent, Component relativeTo, CustomQuoteKey key) {
        super(cd, parent, relativeTo, key);
        getDialog().setTitle(TITLE_PREFIX + getName(cd, key));
        //hiding OK/Cancel buttons panel
        state.panel.setVisible(false);
    }

    /**
     * Returning null makes packAndShow skip the north area, so only the editor and the hidden
     * button row are laid out.
     */
    @Override
    protected JPanel getUpperPanel() {
        return null;
    }

    /**
     * Unlike the base version, this does not register the dialog as a script editor listener or
     * add the aggregation-period validator. The script is named after the quote rather than the
     * generic study name.
     */
    @Override
    protected void setFormula(String formula) {
        ScriptEssence essence = new ScriptEssence(getName(cd, key),
                ThinkScriptCompilingHelper.formulaPort(formula, scriptCollection, getLanguageStrategy()));
        editorPanel = (EditScriptDialogPanel) UIName.set(new EditScriptDialogPanel.Builder(this, essence, true).build(),
                "CustomQuotePreviewDialog.1");
    }

    /**
     * Finds the frame that owns relative_to, so the dialog gets an owner, then builds, lays out
     * and shows the preview next to that component.
     */
    public static void preview(ContextDescriptor cd, Component relative_to, CustomQuoteKey key) {
        final Frame parent = Dialogs.frameForComponent(relative_to);
        new CustomQuotePreviewDialog(cd, parent, relative_to, key).packAndShow(relative_to);
    }
}
