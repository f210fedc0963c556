/*
 * A label UI delegate that picks a label's color scheme from the label's state and reapplies it
 * when that state changes. createUI returns one shared instance from the look and feel's UI
 * singletons. The delegate therefore holds nothing per label, and every call receives the
 * component as a parameter. resolveColorScheme follows a fixed priority order in
 * getColorSchemeGetter. propertyChange lets the base class handle the event first and then
 * reapplies colors for the two properties that can change the choice.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.schwab;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.commonui.label.SeahorseLabelUI;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.LabelSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.seahorselaf.util.validator.ErrorProne;

import java.beans.PropertyChangeEvent;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

/**
 * Schwab UI for a label.
 */
public class SchwabLabelUI extends SeahorseLabelUI {
    public SchwabLabelUI(SeahorseLookAndFeel laf) {
        super(laf);
    }

    /**
     * All labels under one look and feel share this instance, so any field added here would be
     * shared by all of them.
     */
    public static ComponentUI createUI(JComponent c) {
        return LAFUtil.getCurrent(c).getUiSingletons().getSchwabLabelUI();
    }

    @Override
    protected FontSettings getDefaultFontSettings() {
        return SchwabLabelDefaults.FONT_SETTINGS;
    }

    @Override
    protected ResourceGetter<ComponentColorScheme> getDefaultColorGetter() {
        return SchwabLabelDefaults.COLOR_SCHEME_GETTER;
    }

    @Override
    protected ResourceGetter<LabelSizeScheme> getDefaultSizeGetter() {
        return SchwabLabelDefaults.SIZE_SCHEME_GETTER;
    }

    @Override
    protected ComponentColorScheme resolveColorScheme(JComponent component) {
        // Resolves the chosen getter against this delegate's look and feel, not the component's.
        return LAFUtil.resolve(laf, getColorSchemeGetter(component));
    }

    /**
     * Priority is: a CustomLabel's own getter, then disabled, then error, then the default. For
     * example, a disabled CustomLabel with a null getter and an error state gets the disabled
     * getter, because the enabled check runs before the error check.
     */
    private ResourceGetter<? extends ComponentColorScheme> getColorSchemeGetter(JComponent c) {
        if (c instanceof CustomLabel) {
            ResourceGetter<? extends ComponentColorScheme> getter = ((CustomLabel) c).getColorSchemeGetter();
            // A null getter falls through to the state checks, so a CustomLabel without one
            // behaves like any other label.
            if (getter != null) {
                return getter;
            }
        }

        if (!c.isEnabled())
            return SchwabLabelDefaults.DISABLED_COLOR_SCHEME_GETTER;

        if (c instanceof ErrorProne && ((ErrorProne) c).isErrorState())
            return SchwabLabelDefaults.ERROR_COLOR_SCHEME_GETTER;

        return getDefaultColorGetter();
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        super.propertyChange(evt);
        // Only these two properties re-resolve the colors. "enabled" drives the disabled branch,
        // and "textFieldTextValid" is the event on which the error state is read again. The cast
        // assumes the event source is a JComponent.
        if ("enabled".equals(evt.getPropertyName()) || "textFieldTextValid".equals(evt.getPropertyName())) {
            applyColorScheme((JComponent) evt.getSource());
        }
    }
}
