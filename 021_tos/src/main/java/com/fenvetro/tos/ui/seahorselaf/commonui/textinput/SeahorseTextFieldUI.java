/*
 * Text field UI delegate that works out a color, size and font scheme for each component and can
 * add a clickable icon button on the right side. Color resolution follows a priority chain: a
 * getter on an upper-case field, the combobox client property, the custom field or password field
 * getters (error getter when in error state), the generic error state, an enclosing spinner's
 * editor scheme, and finally the default. Size resolution uses the component's own getter, then
 * the table-cell-editor property, then the default. Each chosen getter is resolved against the
 * look and feel stored in laf.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.textinput;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.commonui.border.SeahorseBorders;
import com.fenvetro.tos.ui.seahorselaf.commonui.common.DefaultUIContext;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPasswordField;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomTextField;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomUpperCaseTextField;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.RightIconHolder;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.spinner.CustomSpinner;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LafAwareUI;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.SpinnerColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.TextInputColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.TextInputSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SingleResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorseUIUtil;
import com.fenvetro.tos.ui.seahorselaf.util.validator.ErrorProne;

import java.awt.event.ActionEvent;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.plaf.ComponentUI;
import javax.swing.text.JTextComponent;

public class SeahorseTextFieldUI extends AbstractSeahorseTextFieldUI implements LafAwareUI {

    /**
     * Client property key; when it holds Boolean.TRUE and no upper-case field getter was found,
     * the combobox text field color scheme is used. It is compared by identity with Boolean.TRUE,
     * so the property must be set to that constant.
     */
    public static final String IS_COMBOBOX_TEXTFIELD_KEY = "is_combobox_textfield";

    /**
     * The look and feel the delegate was created for; every scheme getter and the font resolver
     * are resolved against it.
     */
    protected final SeahorseLookAndFeel laf;

    public SeahorseTextFieldUI(SeahorseLookAndFeel laf) {
        super(new DefaultUIContext(laf));

        this.laf = laf;
    }

    /**
     * Factory called reflectively by Swing's UI lookup; each component gets its own delegate,
     * bound to the look and feel LAFUtil reports for that component.
     */
    public static ComponentUI createUI(JComponent c) {
        SeahorseLookAndFeel laf = LAFUtil.getCurrent(c);
        return new SeahorseTextFieldUI(laf);
    }

    @Override
    protected void installRightIconButton(Icon icon) {
        // The button is built only on the first call, so its listener, tooltip and child
        // registration happen once; later calls just swap the icon.
        if (rightIconButton == null) {
            rightIconButton = SeahorseTextInputUIUtils.createIconButton(icon, colorScheme.getRightIconButtonColorScheme());
            if (getComponent() instanceof CustomTextField) {
                String tooltip = ((CustomTextField) getComponent()).getRightIconTooltip();
                rightIconButton.setToolTipText(tooltip);
            }
            // A click is forwarded as a new ActionEvent whose source is the editor rather than the
            // button, with id 0 and a null command.
            rightButtonActionListener = e -> {
                JTextComponent editor = getComponent();
                ActionEvent ae = new ActionEvent(editor, 0, null);
                ((RightIconHolder) editor).fireRightIconActionListeners(ae);
            };
            rightIconButton.addActionListener(rightButtonActionListener);
            getComponent().add(rightIconButton);
        } else {
            rightIconButton.setIcon(icon);
        }
    }

    @Override
    protected void updateRightIconTooltip() {
        JTextComponent editor = getComponent();
        // Before any right icon button exists there is no tooltip to update, so only the repaint
        // happens.
        if (hasRightIcon() && rightIconButton != null) {
            String tooltip = ((CustomTextField) editor).getRightIconTooltip();
            rightIconButton.setToolTipText(tooltip);
        }
        editor.repaint();
    }

    @Override
    protected Border createBorder(JTextComponent component) {
        return SeahorseBorders.createTextInputBorder(laf.getFontSizeResolver(), colorScheme);
    }

    @Override
    protected float getBorderArcMultiplier(JComponent component) {
        return 1f;
    }

    protected FontSettings getDefaultFontSettings() {
        return SeahorseTextFieldDefaults.DEFAULT_TEXT_FIELD_FONT_SETTINGS;
    }

    protected ResourceGetter<TextInputColorScheme> getDefaultColorGetter() {
        return SeahorseTextFieldDefaults.DEFAULT_COLOR_SCHEME_GETTER;
    }

    protected ResourceGetter<TextInputColorScheme> getErrorColorGetter() {
        return SeahorseTextFieldDefaults.ERROR_TEXT_INPUT_COLOR_SCHEME_GETTER;
    }

    protected ResourceGetter<TextInputSizeScheme> getDefaultSizeGetter() {
        return SeahorseTextFieldDefaults.DEFAULT_SIZE_SCHEME_GETTER;
    }

    @Override
    protected TextInputColorScheme resolveColorScheme(JComponent component) {
        // Worked case: a plain JTextField inside a CustomSpinner with no combobox property and no
        // error state passes every earlier check with a null getter. It then takes the spinner's
        // editor text input scheme. Without a spinner, or if the spinner's getter is null, it
        // falls back to getDefaultColorGetter.
        ResourceGetter<? extends TextInputColorScheme> colorSchemeGetter = null;

        if (component instanceof CustomUpperCaseTextField) {
            colorSchemeGetter = ((CustomUpperCaseTextField) component).getColorSchemeGetter();
        }

        // This branch and the else-branch exclude each other, so a combobox text field never
        // reaches the error, spinner or default checks below.
        if (colorSchemeGetter == null && component.getClientProperty(IS_COMBOBOX_TEXTFIELD_KEY) == Boolean.TRUE) {
            colorSchemeGetter = SeahorseTextFieldDefaults.COMBOBOX_TEXTFIELD_COLOR_SCHEME_GETTER;
        } else if (colorSchemeGetter == null) {
            if (component instanceof CustomTextField) {
                CustomTextField customTextField = (CustomTextField) component;
                if (customTextField.isErrorState()) {
                    colorSchemeGetter = customTextField.getErrorColorSchemeGetter();
                } else {
                    colorSchemeGetter = customTextField.getColorSchemeGetter();
                }
            } else if (component instanceof CustomPasswordField) {
                CustomPasswordField customPasswordField = (CustomPasswordField) component;
                if (customPasswordField.isErrorState()) {
                    colorSchemeGetter = customPasswordField.getErrorColorSchemeGetter();
                } else {
                    colorSchemeGetter = customPasswordField.getColorSchemeGetter();
                }
            }

            if (colorSchemeGetter == null) {
                // This fallback applies only when no earlier getter was found; it covers
                // error-capable components that are not CustomTextField or CustomPasswordField,
                // and those whose own getters returned null.
                if (component instanceof ErrorProne && ((ErrorProne) component).isErrorState()) {
                    colorSchemeGetter = getErrorColorGetter();
                }
            }

            if (colorSchemeGetter == null) {
                // Walks up the parent chain to the nearest CustomSpinner, so this also works when
                // the field is nested inside the spinner's editor panel.
                CustomSpinner<?, ?> spinner = (CustomSpinner<?, ?>) SwingUtilities.getAncestorOfClass(CustomSpinner.class, component);
                if (spinner != null) {
                    ResourceGetter<? extends SpinnerColorScheme> spinnerColorSchemeGetter = spinner.getColorSchemeGetter();
                    if (spinnerColorSchemeGetter != null) {
                        // The lambda resolves the spinner's scheme against whatever look and feel
                        // it is given, then takes its editor text input scheme.
                        colorSchemeGetter = new SingleResourceGetter<>((laf) -> LAFUtil.resolve(laf, spinnerColorSchemeGetter).getEditorTextInputColorScheme());
                    }
                }
            }

            if (colorSchemeGetter == null) {
                colorSchemeGetter = getDefaultColorGetter();
            }
        }

        return LAFUtil.resolve(laf, colorSchemeGetter);
    }

    protected FontSettings resolveFontSettings(JComponent component) {
        FontSettings fontSettings = null;
        if (component instanceof CustomTextField) {
            fontSettings = ((CustomTextField) component).getFontSettings();
        }
        // A CustomTextField that returns null font settings falls back to the text field defaults,
        // just like any other component.
        return fontSettings == null ? getDefaultFontSettings() : fontSettings;
    }

    @Override
    protected TextInputSizeScheme resolveSizeScheme(JComponent component) {
        ResourceGetter<TextInputSizeScheme> sizeSchemeGetter = null;

        if (component instanceof CustomTextField) {
            sizeSchemeGetter = ((CustomTextField) component).getSizeSchemeGetter();
        }

        // This check runs after the CustomTextField one and overwrites its result if both apply.
        if (component instanceof CustomPasswordField) {
            sizeSchemeGetter = ((CustomPasswordField) component).getSizeSchemeGetter();
        }

        // Boolean.TRUE.equals accepts any Boolean true value, unlike the identity check on the
        // combobox key.
        if (sizeSchemeGetter == null && Boolean.TRUE.equals(component.getClientProperty("Seahorse.isTableCellEditor"))) {
            sizeSchemeGetter = SeahorseTextFieldDefaults.TABLE_CELL_EDITOR_SIZE_SCHEME_GETTER;
        }

        if (sizeSchemeGetter == null) {
            sizeSchemeGetter = getDefaultSizeGetter();
        }

        return LAFUtil.resolve(laf, sizeSchemeGetter);
    }

    @Override
    protected void applyFontSettings(JTextComponent component) {
        FontSettings fontSettings = resolveFontSettings(component);
        // The settings are turned into a concrete Font by the look and feel's font resolver before
        // they are installed on the component.
        SeahorseUIUtil.installFont(component, laf.getFontResolver().resolveFont(fontSettings));
    }

    @Override
    public SeahorseLookAndFeel getCurrentLaf() {
        return laf;
    }

}
