/*
 * Styles the launcher's combo box from the SchwabUIScheme. installUI runs the base installation,
 * then applyColorScheme, which colors a text editor and the drop-down list and renews the border
 * through updateBorder. The arrow is a SchwabSuitIconButton whose icon is swapped while it is
 * held. Colors come from the scheme's combo box part, and sizes from its combo box size part, with
 * fallbacks when the scheme leaves the arrow gap or the editor and arrow sizes unset.
 */
package com.fenvetro.suit.ui.controls;

import com.fenvetro.suit.ui.ControlsUtil;
import com.fenvetro.suit.ui.scheme.SchwabUIScheme;
import com.fenvetro.tos.ui.seahorselaf.commonui.border.SchwabBorders;
import com.fenvetro.tos.ui.seahorselaf.commonui.combobox.AbstractSeahorseComboBoxUI;
import com.fenvetro.tos.ui.seahorselaf.commonui.schwab.SchwabComboBoxUtil;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComboBoxColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.TextInputColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.ButtonSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.ComboBoxSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.TextInputSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorseUIUtil;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.border.Border;
import javax.swing.text.JTextComponent;

/**
 * UI of {@link SchwabSuitComboBox}: Schwab border, an icon-font arrow button and colors and sizes
 * from the {@link SchwabUIScheme}. The combo box's type chooses the color of the selected item in
 * the list.
 */
public class SchwabSuitComboBoxUI extends AbstractSeahorseComboBoxUI {

    /**
     * Instance from getInstance, read by every resolver below.
     */
    private final SchwabUIScheme uiScheme = SchwabUIScheme.getInstance();

    public SchwabSuitComboBoxUI() {
        super(new SuitUIContext(SchwabUIScheme.getInstance()));
    }

    @Override
    public void installUI(JComponent c) {
        super.installUI(c);
        // The editor and the list exist only once the base installation is done.
        applyColorScheme();
    }

    @Override
    protected Border createBorder() {
        // resolveColorScheme returns the same combo box scheme for any component, so the border
        // does not depend on the combo box's type.
        return SchwabBorders.createComboBoxBorder(uiContext.getFontSizeConverter(), resolveColorScheme(comboBox));
    }

    @Override
    protected JButton createArrowButton() {
        // As a SchwabSuitIconButton, the arrow gets the ICON color and size schemes from
        // SchwabSuitButtonUI.
        return new SchwabSuitIconButton(SchwabComboBoxUtil.getArrowIcon(false));
    }

    @Override
    protected void holdArrowButtonPressed(boolean pressed) {
        // Swaps the arrow's icon for the pressed state, through the same utility that made its
        // first icon.
        SchwabComboBoxUtil.updateArrowIcon(arrowButton, pressed);
    }

    @Override
    protected void applyFontSettings(JComponent component) {
        SeahorseUIUtil.installFont(component, ControlsUtil.getFont(uiScheme, Font.PLAIN));
    }

    /**
     * Colors the editor and the drop-down list, then renews the border.
     */
    @Override
    protected void applyColorScheme() {
        ComboBoxColorScheme colorScheme = resolveColorScheme(comboBox);
        // With no editor, or an editor that is not a text component, only the list and the border
        // are styled.
        Component editorComponent = comboBox.getEditor() != null ? comboBox.getEditor().getEditorComponent() : null;
        if (editorComponent instanceof JTextComponent) {
            JTextComponent textComponent = (JTextComponent) editorComponent;
            TextInputColorScheme inputColors = colorScheme.getEditorTextInputColorScheme();
            // The editor is made non-opaque and borderless, and its caret takes the text color.
            textComponent.setOpaque(false);
            textComponent.setForeground(inputColors.getTextInputForeground());
            textComponent.setCaretColor(inputColors.getTextInputForeground());
            textComponent.setSelectionColor(inputColors.getTextInputSelectionColor());
            textComponent.setSelectedTextColor(inputColors.getTextInputTextSelectionColor());
            textComponent.setBorder(BorderFactory.createEmptyBorder());
        }
        // When listBox is null the list colors are skipped, but the border is still renewed below.
        if (listBox != null) {
            ComponentColorScheme rendererColors = uiScheme.getColorScheme().getComboBoxRendererColorScheme();
            // Only the selected-row colors depend on the type: PRIMARY_GREEN takes the green
            // selected scheme, while any other type or a plain JComboBox takes the regular one.
            ComponentColorScheme selectedColors = isGreen()
                    ? uiScheme.getColorScheme().getGreenComboBoxSelectedRendererColorScheme()
                    : uiScheme.getColorScheme().getComboBoxSelectedRendererColorScheme();
            listBox.setBackground(rendererColors.getBackgroundColor());
            listBox.setForeground(rendererColors.getForegroundColor());
            listBox.setSelectionBackground(selectedColors.getBackgroundColor());
            listBox.setSelectionForeground(selectedColors.getForegroundColor());
        }
        // The border is renewed after the colors are set, and the repaint shows the changes at
        // once.
        updateBorder();
        comboBox.repaint();
    }

    private boolean isGreen() {
        return comboBox instanceof SchwabSuitComboBox
                && ((SchwabSuitComboBox<?>) comboBox).getType() == SchwabSuitComboBox.Type.PRIMARY_GREEN;
    }

    @Override
    protected ComboBoxColorScheme resolveColorScheme(JComponent component) {
        return uiScheme.getColorScheme().getComboBoxColorScheme();
    }

    @Override
    protected ButtonSizeScheme resolveButtonSizeScheme() {
        // Uses the scheme's general button size, not the arrow button size scheme that
        // getCustomSizeSchemeDimension reads.
        return uiScheme.getSizeScheme().getButtonSizeScheme();
    }

    /**
     * The gap of the size scheme, or the default gap when the scheme sets none.
     */
    @Override
    protected int getButtonGap() {
        Float gap = uiScheme.getSizeScheme().getComboBoxSizeScheme().getArrowButtonGap();
        // Both the scheme's gap and the default are font-size measures, turned into pixels by the
        // context's converter.
        return uiContext.getFontSizeConverter().convertFontSizeToPixels(gap != null ? gap : getDefaultArrowButtonGap());
    }

    /**
     * Width and height from the size scheme's editor and arrow button; the given size when the
     * scheme lacks either.
     */
    @Override
    protected Dimension getCustomSizeSchemeDimension(Dimension dimension) {
        ComboBoxSizeScheme sizeScheme = uiScheme.getSizeScheme().getComboBoxSizeScheme();
        TextInputSizeScheme editorSizeScheme = sizeScheme.getEditorSizeScheme();
        ButtonSizeScheme arrowButtonSizeScheme = sizeScheme.getArrowButtonSizeScheme();
        // The height needs both the editor and the arrow button schemes, so the base dimension is
        // kept when either one is missing.
        if (editorSizeScheme == null || arrowButtonSizeScheme == null) {
            return dimension;
        }
        // The width comes from the editor scheme, given the base width; the height combines the
        // editor and arrow button schemes.
        return new Dimension(getWidthFromSizeScheme(editorSizeScheme, dimension.width),
                getHeightFromSizeScheme(editorSizeScheme, arrowButtonSizeScheme));
    }
}
