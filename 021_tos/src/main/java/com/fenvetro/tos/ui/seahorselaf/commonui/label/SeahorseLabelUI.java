/*
 * A Swing label UI tied to the SeahorseLookAndFeel it was built with. createUI hands out the
 * instance held by that laf instead of creating one per component, so per-label choices are made
 * on each call rather than stored. The resolve methods pick a getter or setting in priority order:
 * a value set on a CustomLabel first, then renderer-specific getters for size, then the
 * overridable defaults. Each result is then resolved against the stored laf through
 * LAFUtil.resolve. applyFontSettings turns the resolved settings into a Font and installs it on
 * the component.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.label;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.commonui.common.DefaultUIContext;
import com.fenvetro.tos.ui.seahorselaf.commonui.table.SeahorseTableDefaults;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LafAwareUI;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.LabelSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorseUIUtil;

import javax.swing.JComponent;
import javax.swing.ListCellRenderer;
import javax.swing.plaf.ComponentUI;
import javax.swing.table.TableCellRenderer;

public class SeahorseLabelUI extends AbstractSeahorseLabelUI implements LafAwareUI {
    protected final SeahorseLookAndFeel laf;

    public SeahorseLabelUI(SeahorseLookAndFeel laf) {
        super(new DefaultUIContext(laf));
        this.laf = laf;
    }

    /**
     * Looks up the laf for the component and returns the label UI it holds, so labels under the
     * same laf receive whatever instance it keeps.
     */
    public static ComponentUI createUI(JComponent c) {
        SeahorseLookAndFeel laf = LAFUtil.getCurrent(c);
        return laf.getUiSingletons().getLabelUI();
    }

    protected FontSettings getDefaultFontSettings() {
        return SeahorseLabelDefaults.LABEL_FONT_SETTINGS;
    }

    protected ResourceGetter<ComponentColorScheme> getDefaultColorGetter() {
        return SeahorseLabelDefaults.COLOR_SCHEME_GETTER;
    }

    protected ResourceGetter<LabelSizeScheme> getDefaultSizeGetter() {
        return SeahorseLabelDefaults.LABEL_SIZE_SCHEME_GETTER;
    }

    protected ComponentColorScheme resolveColorScheme(JComponent component) {
        // A CustomLabel that returns a null getter falls back to the default, the same as a label
        // of any other type.
        ResourceGetter<? extends ComponentColorScheme> colorSchemeGetter = null;
        if (component instanceof CustomLabel)
            colorSchemeGetter = ((CustomLabel) component).getColorSchemeGetter();
        if (colorSchemeGetter == null)
            colorSchemeGetter = getDefaultColorGetter();
        return LAFUtil.resolve(laf, colorSchemeGetter);
    }

    protected FontSettings resolveFontSettings(JComponent component) {
        FontSettings fontSettings = null;
        if (component instanceof CustomLabel)
            fontSettings = ((CustomLabel) component).getFontSettings();
        return (fontSettings == null) ? getDefaultFontSettings() : fontSettings;
    }

    protected LabelSizeScheme resolveSizeScheme(JComponent component) {
        ResourceGetter<LabelSizeScheme> sizeSchemeGetter = null;
        if (component instanceof CustomLabel)
            sizeSchemeGetter = ((CustomLabel) component).getSizeSchemeGetter();
        // For example, a JLabel-based list renderer with the client property
        // "comboboxRenderSelectedItem" set to Boolean.TRUE gets the combobox selected-item scheme.
        // The test uses ==, so only the Boolean.TRUE instance matches, and any other value,
        // including a missing property, gives the plain list renderer scheme.
        if (sizeSchemeGetter == null && (component instanceof ListCellRenderer)) {
            if (component.getClientProperty("comboboxRenderSelectedItem") == Boolean.TRUE)
                sizeSchemeGetter = SeahorseLabelDefaults.COMBOBOX_SELECTED_LIST_CELL_RENDERER_SIZE_SCHEME_GETTER;
            else
                sizeSchemeGetter = SeahorseLabelDefaults.LIST_CELL_RENDERER_SIZE_SCHEME_GETTER;
        }
        // This check runs only when no getter has been chosen yet. A component that implements
        // both renderer interfaces therefore keeps the list scheme chosen above.
        if (sizeSchemeGetter == null && (component instanceof TableCellRenderer))
            sizeSchemeGetter = SeahorseTableDefaults.TABLE_CELL_RENDERER_SIZE_SCHEME_GETTER;
        if (sizeSchemeGetter == null)
            sizeSchemeGetter = getDefaultSizeGetter();
        return LAFUtil.resolve(laf, sizeSchemeGetter);
    }

    protected void applyFontSettings(JComponent component) {
        FontSettings fontSettings = resolveFontSettings(component);
        // The laf's font resolver turns the chosen settings into a concrete Font before it is
        // installed.
        SeahorseUIUtil.installFont(component, laf.getFontResolver().resolveFont(fontSettings));
    }

    @Override
    public SeahorseLookAndFeel getCurrentLaf() {
        return laf;
    }
}
