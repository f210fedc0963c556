/*
 * Check box UI that reuses the radio button UI, swapping in a CheckBoxIcon, a check box size
 * scheme and a side border built from it. createUI returns the delegate kept in the look and
 * feel's UI singletons, so one instance can serve many check boxes. Color, size and font settings
 * come from a CustomCheckBox's own values when set, else from defaults. A property listener
 * reapplies the color or size scheme when the check box's getter properties change.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.radiobutton;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomCheckBox;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.RadioButtonColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.CheckBoxSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

import org.jetbrains.annotations.NotNull;

/**
 * UI for checkbox
 */
public class SeahorseCheckBoxUI extends SeahorseRadioButtonUI {
    /**
     * Created lazily once and reused, so uninstallListeners removes the same object that
     * installListeners added; a fresh instance each time would never be removed.
     */
    private PropertyChangeListener listener;


    public SeahorseCheckBoxUI(SeahorseLookAndFeel laf) {
        super(laf);
    }

    @Override
    protected Icon createIcon() {
        // A new icon on each call, sized through the look and feel's font size and font resolvers.
        return new CheckBoxIcon(laf.getFontSizeResolver(), laf.getFontResolver());
    }

    @Override
    protected void installListeners(AbstractButton b) {
        super.installListeners(b);
        b.addPropertyChangeListener(getCheckBoxPropertyChangeListener());
    }

    @Override
    protected void uninstallListeners(AbstractButton b) {
        super.uninstallListeners(b);
        b.removePropertyChangeListener(getCheckBoxPropertyChangeListener());
    }

    private PropertyChangeListener getCheckBoxPropertyChangeListener() {
        if (listener == null) {
            listener = new SeahorseCheckBoxListener();
        }
        return listener;
    }

    public static ComponentUI createUI(JComponent c) {
        SeahorseLookAndFeel laf = LAFUtil.getCurrent(c);
        return laf.getUiSingletons().getCheckBoxUI();
    }

    /**
     * Apply size scheme. In addition to size scheme of radio button a {@link SeahorseEmptyBorder} will be set sized by parameters from size schema.
     *
     * @param button - check box button
     */
    @Override
    protected void applySizeScheme(AbstractButton button) {
        super.applySizeScheme(button);
        CheckBoxSizeScheme scheme = resolveSizeScheme(button);

        // Pads only left and right, by gaps from the size scheme, and replaces any border the
        // button had.
        button.setBorder(new SeahorseEmptyBorder(0.0F, scheme.getLeftGap(), 0.0F, scheme.getRightGap()));
    }

    /**
     * A CustomCheckBox getter wins; otherwise, or when that getter is null, the default from
     * getDefaultSizeGetter is used.
     */
    protected CheckBoxSizeScheme resolveSizeScheme(@NotNull JComponent component) {
        ResourceGetter<CheckBoxSizeScheme> sizeSchemeGetter = null;
        if (component instanceof CustomCheckBox) {
            sizeSchemeGetter = ((CustomCheckBox) component).getSizeSchemeGetter();
        }
        if (sizeSchemeGetter == null) {
            sizeSchemeGetter = getDefaultSizeGetter();
        }

        return LAFUtil.resolve(laf, sizeSchemeGetter);
    }

    @Override
    protected RadioButtonColorScheme resolveColorScheme(@NotNull JComponent component) {
        ResourceGetter<RadioButtonColorScheme> colorSchemeGetter = null;
        if (component instanceof CustomCheckBox) {
            colorSchemeGetter = ((CustomCheckBox) component).getColorSchemeGetter();
        }
        if (colorSchemeGetter == null) {
            colorSchemeGetter = getDefaultColorGetter();
        }

        return LAFUtil.resolve(laf, colorSchemeGetter);
    }

    @Override
    protected FontSettings resolveFontSettings(@NotNull JComponent component) {
        FontSettings fontSettings = null;
        if (component instanceof CustomCheckBox) {
            fontSettings = ((CustomCheckBox) component).getFontSettings();
        }
        // Null settings from a CustomCheckBox also fall back to the default.
        return fontSettings == null ? getDefaultFontSettings() : fontSettings;
    }

    protected ResourceGetter<CheckBoxSizeScheme> getDefaultSizeGetter() {
        return SeahorseCheckBoxDefaults.SIZE_SCHEME_GETTER;
    }

    @Override
    protected float getIconTextGapFs(@NotNull JComponent component) {
        // Resolved anew on each call, so the gap follows a size scheme changed through the
        // listener.
        CheckBoxSizeScheme sizeScheme = resolveSizeScheme(component);
        return sizeScheme.getIconTextGap();
    }

    /**
     * Works only from the event source, so the one shared listener can serve every check box.
     */
    protected class SeahorseCheckBoxListener implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent e) {
            String prop = e.getPropertyName();
            // The names must match the properties the check box fires; any other property is
            // ignored.
            if ("colorSchemeGetter".equals(prop)) {
                SeahorseCheckBoxUI.this.applyColorScheme((JComponent) e.getSource());
            } else if ("sizeSchemeGetter".equals(prop)) {
                SeahorseCheckBoxUI.this.applySizeScheme((AbstractButton) e.getSource());
            }
        }
    }
}
