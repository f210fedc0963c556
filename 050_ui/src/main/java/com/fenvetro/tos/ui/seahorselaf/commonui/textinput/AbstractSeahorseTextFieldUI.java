/*
 * Base Swing UI delegate for single-line text fields. It paints a rounded non-opaque background
 * and a placeholder, sizes the field from a size scheme, and can show a button for a right-side
 * icon. The color and size schemes are resolved on install and on matching property changes, then
 * cached in fields that painting and sizing read later. When the field holds a right icon, the
 * visible editor rectangle shrinks by the icon width plus a gap, and CustomTextFieldLayout places
 * the subclass's button in the freed space after each layout.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.textinput;

import com.fenvetro.tos.ui.seahorselaf.commonui.common.UIContext;
import com.fenvetro.tos.ui.seahorselaf.commonui.common.listener.RepaintOnFocusListener;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.RightIconHolder;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.TextInputColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.TextInputSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.FontSizeConverter;
import com.fenvetro.tos.ui.seahorselaf.util.AwrySwingUtil;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorseUIHints;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorseUIUtil;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeEvent;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.LookAndFeel;
import javax.swing.border.Border;
import javax.swing.plaf.InsetsUIResource;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.basic.BasicTextFieldUI;
import javax.swing.text.JTextComponent;

public abstract class AbstractSeahorseTextFieldUI extends BasicTextFieldUI {

    protected final UIContext uiContext;
    private FocusListener focusListener;

    /**
     * Cached by applyColorScheme and read by the editable/enabled handler and by placeholder
     * painting; paintBackground resolves its own scheme instead.
     */
    protected TextInputColorScheme colorScheme;

    /**
     * sizeScheme, prefHeight and textRightIconGap are set only by applySizeScheme, so
     * getPreferredSize and createDefaultMargin depend on it having run during install.
     */
    private TextInputSizeScheme sizeScheme;
    private int prefHeight;
    /**
     * Read by CustomTextFieldLayout, which positions the button only while this is non-null.
     */
    protected JButton rightIconButton;
    protected ActionListener rightButtonActionListener;
    // Additional space between text and right icon (if any).
    private int textRightIconGap;

    protected AbstractSeahorseTextFieldUI(UIContext uiContext) {
        this.uiContext = uiContext;
    }

    @Override
    public void update(Graphics g, JComponent c) {
        // Calls paint directly after tuning hints, skipping the opaque background fill that the
        // default update does.
        SeahorseUIHints.tuneGraphics(g);
        paint(g, c);
    }

    @Override
    public void installUI(JComponent component) {
        super.installUI(component);
        installSeahorseDefaults();
        uiContext.getPropertiesTracker().install(component);
    }

    @Override
    public void uninstallUI(JComponent component) {
        AwrySwingUtil.clearForceFalseOpaque(component);
        uiContext.getPropertiesTracker().uninstall(component);
        super.uninstallUI(component);
    }

    @Override
    protected void installListeners() {
        super.installListeners();
        focusListener = new RepaintOnFocusListener(getComponent());
        getComponent().addFocusListener(focusListener);
    }

    @Override
    protected void uninstallListeners() {
        super.uninstallListeners();
        getComponent().removeFocusListener(focusListener);
        // The right icon button is torn down along with the listeners, so its action listener and
        // the child component are removed with the UI.
        uninstallRightIconButton();
    }

    protected void installSeahorseDefaults() {
        var editor = getComponent();

        LookAndFeel.installProperty(editor, "autoscrolls", false);
        AwrySwingUtil.setForceFalseOpaque(editor);

        applyFontSettings(editor);
        applyColorScheme(editor);
        applySizeScheme(editor);

        var superLayout = editor.getLayout();
        // The layout is wrapped only for RightIconHolder fields whose layout is still a
        // UIResource; a layout the client has set is left alone.
        if (editor instanceof RightIconHolder && (superLayout instanceof UIResource)) {
            updateRightIconComponent();
            editor.setLayout(new CustomTextFieldLayout(this, superLayout));
        }
    }

    protected void uninstallRightIconButton() {
        if (rightIconButton != null) {
            // The listener is detached before removal, and both fields are nulled so the layout
            // stops placing the button.
            rightIconButton.removeActionListener(rightButtonActionListener);
            getComponent().remove(rightIconButton);
            rightIconButton = null;
            rightButtonActionListener = null;
        }
    }

    protected void updateRightIconComponent() {
        var editor = getComponent();
        // Installs a button for the current icon, or removes the old one when the icon is gone,
        // then repaints because the text width changes too.
        if (hasRightIcon()) {
            installRightIconButton(((RightIconHolder)editor).getRightIcon());
        } else {
            uninstallRightIconButton();
        }
        editor.repaint();
    }

    @Override
    protected void propertyChange(PropertyChangeEvent evt) {
        // The basic handler is not called here, so only the properties listed below get any
        // handling.
        var prop = evt.getPropertyName();

        if ("editable".equals(prop) || "enabled".equals(prop)) {
            SeahorseTextInputUIUtil.updateTextInputBackground(getComponent(), colorScheme);
        } else if ("fontScheme".equals(prop)) {
            applyFontSettings((JTextComponent) evt.getSource());
        } else if ("colorSchemeGetter".equals(prop) || "textFieldTextValid".equals(prop)) {
            applyColorScheme((JTextComponent) evt.getSource());
        } else if ("sizeSchemeGetter".equals(prop) || "Seahorse.isTableCellEditor".equals(prop)) {
            applySizeScheme((JTextComponent) evt.getSource());
        } else if ("placeholderText".equals(prop)) {
            if (shouldShowPlaceholder()) {
                getComponent().repaint();
            }
        } else if ("textFieldRightIcon".equals(prop)) {
            updateRightIconComponent();
        } else if ("textFieldRightIconTooltip".equals(prop)) {
            updateRightIconTooltip();
        }
    }

    @Override
    public Dimension getPreferredSize(JComponent c) {
        Dimension prefSize = super.getPreferredSize(c);

        // Width grows by the gap plus the icon width. For example, a gap of 4 and a 16 pixel
        // icon add 20.
        if (hasRightIcon()) {
            prefSize.width += textRightIconGap;
            prefSize.width += ((RightIconHolder)getComponent()).getRightIcon().getIconWidth();
        }

        // Height always comes from the size scheme, never from the basic preferred height; a
        // scheme height that converts to 24 pixels gives 24 for any font.
        prefSize.height = prefHeight;
        return prefSize;
    }

    protected InsetsUIResource createDefaultMargin(JComponent component) {
        // Reads the cached sizeScheme, so it reflects the last applySizeScheme call; the text area
        // UI passes true where this passes false.
        return SeahorseTextInputUIUtil.createTextInputDefaultMargin(uiContext.getFontSizeConverter(), sizeScheme, false);
    }

    @Override
    protected void paintSafely(Graphics g) {
        if (!getComponent().isOpaque()) {
            paintBackground(g);
        }

        super.paintSafely(g);

        // The placeholder gets the narrowed visible rectangle, so it does not run under the right
        // icon.
        SeahorseTextInputUIUtil.paintTextInputPlaceholderText(g, getComponent(), shouldShowPlaceholder(), getVisibleEditorRect(), colorScheme, 0);
    }

    protected boolean shouldShowPlaceholder() {
        return SeahorseTextInputUIUtil.shouldTextInputShowPlaceholder(getComponent());
    }

    protected boolean hasRightIcon() {
        var editor = getComponent();
        return (editor instanceof RightIconHolder) && ((RightIconHolder)editor).getRightIcon() != null;
    }

    /**
     * Callers must make sure a right icon exists, because the icon is used without a null check.
     * Example: a narrowed visible rect at x 5, width 100, height 20, with gap 4 and a 16 by 16
     * icon, gives x 109, y shifted by 2, size 16 by 16.
     */
    protected Rectangle getRightIconRect() {
        var rect = getVisibleEditorRect();
        var icon = ((RightIconHolder)getComponent()).getRightIcon();

        rect.x += rect.width + textRightIconGap;
        rect.y += (rect.height - icon.getIconHeight()) / 2;
        rect.width = icon.getIconWidth();
        rect.height = icon.getIconHeight();

        return rect;
    }

    @Override
    protected Rectangle getVisibleEditorRect() {
        var rect = super.getVisibleEditorRect();
        // The basic UI returns null for an unsized field; the component bounds are used then.
        if (rect == null) {
            rect = getComponent().getBounds();
        }
        if (rect != null && hasRightIcon()) {
            var icon = ((RightIconHolder)getComponent()).getRightIcon();
            // Example: width 200 with a 16 pixel icon and a gap of 4 leaves 180 for text.
            rect.width -= icon.getIconWidth() + textRightIconGap;
        }
        return rect;
    }

    @Override
    protected void paintBackground(Graphics g) {
        var editor = getComponent();
        // Resolves the scheme again instead of using the cached field, and passes an arc
        // multiplier chosen by the subclass.
        SeahorseTextInputUIUtil.paintTextInputBackground(g, editor, uiContext.getFontSizeConverter(),
                resolveColorScheme(editor), getBorderArcMultiplier(editor));
    }

    protected void applyColorScheme(JTextComponent component) {
        // The scheme is cached before the border is built, so the border and later paints see the
        // same scheme.
        colorScheme = resolveColorScheme(component);

        SeahorseTextInputUIUtil.applyTextInputColorScheme(component, colorScheme, createBorder(component));
    }

    protected void applySizeScheme(JTextComponent component) {
        FontSizeConverter fontSizeConverter = uiContext.getFontSizeConverter();

        sizeScheme = resolveSizeScheme(component);

        // Stored in pixels, so both values stay as computed until applySizeScheme runs again.
        prefHeight = fontSizeConverter.convertFontSizeToPixels(sizeScheme.getHeight());
        textRightIconGap = fontSizeConverter.convertFontSizeToPixels(sizeScheme.getTextRightIconGap());

        // The margin is installed last, after sizeScheme is set, because createDefaultMargin reads
        // that field.
        SeahorseUIUtil.installMargin(component, createDefaultMargin(component));
    }

    protected abstract Border createBorder(JTextComponent component);

    protected abstract void applyFontSettings(JTextComponent component);

    protected abstract TextInputColorScheme resolveColorScheme(JComponent component);

    protected abstract TextInputSizeScheme resolveSizeScheme(JComponent component);

    protected abstract float getBorderArcMultiplier(JComponent component);

    /**
     * uninstallRightIconButton and the layout act only on rightIconButton and
     * rightButtonActionListener, so a button made here is placed and removed only if it is stored
     * in those fields.
     */
    protected abstract void installRightIconButton(Icon rightIcon);

    protected abstract void updateRightIconTooltip();
}
