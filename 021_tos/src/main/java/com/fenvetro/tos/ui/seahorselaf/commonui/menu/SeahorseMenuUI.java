/*
 * Swing UI delegate for JMenu that draws and sizes menus through MenuItemHelper, using colors,
 * fonts and sizes from the look-and-feel's schemes, which a CustomMenu can replace with its own
 * getters or settings. installDefaults applies the font settings, then the color scheme, then the
 * size scheme. The property change listener reapplies only the matching part when fontScheme,
 * colorSchemeGetter or sizeSchemeGetter changes. It recomputes the margin on font or icon changes,
 * and on text changes that ControlsUtil.isEmptyChange accepts. The margin and the icon-text gap
 * come from the size scheme through the font size resolver, so they follow font changes. Top-level
 * menus are drawn without the submenu arrow.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.menu;

import com.fenvetro.tos.ui.seahorselaf.SeahorseDrawing;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomMenu;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.CachedFontIcon;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LafAwareUI;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.MenuItemColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.MenuItemSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.ControlsUtil;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorseUIHints;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorseUIUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.LookAndFeel;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.InsetsUIResource;
import javax.swing.plaf.basic.BasicBorders;
import javax.swing.plaf.basic.BasicMenuUI;

public class SeahorseMenuUI extends BasicMenuUI implements LafAwareUI {

    /**
     * Look-and-feel this delegate was built for. Every scheme, font and size lookup below resolves
     * against it, and getCurrentLaf returns it.
     */
    protected final SeahorseLookAndFeel laf;

    public SeahorseMenuUI(SeahorseLookAndFeel laf) {
        this.laf = laf;
    }

    /**
     * Each call builds a new delegate, bound to whatever look-and-feel LAFUtil reports as current
     * for the component.
     */
    public static ComponentUI createUI(JComponent c) {
        SeahorseLookAndFeel laf = LAFUtil.getCurrent(c);
        return new SeahorseMenuUI(laf);
    }

    @Override
    public void update(Graphics g, JComponent c) {
        // Graphics hints are tuned once, before both the background and the content are painted,
        // so both passes render with the same settings.
        SeahorseUIHints.tuneGraphics(g);
        paintBackground(g, c);
        paint(g, c);
    }

    protected void paintBackground(Graphics g, JComponent c) {
        // Uses the component's current background, which applyColorScheme installs from the color
        // scheme.
        SeahorseDrawing.drawBackground(g, c, c.getBackground());
    }

    @Override
    public void installUI(JComponent component) {
        // The basic installUI runs installDefaults, so the schemes are already applied when the
        // properties tracker is attached.
        super.installUI(component);
        laf.getPropertiesTracker().install(component);
    }

    @Override
    protected PropertyChangeListener createPropertyChangeListener(JComponent c) {
        // The basic listener runs first, so its own handling of the event happens before the
        // scheme-driven updates below.
        PropertyChangeListener parentListener = super.createPropertyChangeListener(c);
        return evt -> {
            parentListener.propertyChange(evt);
            String prop = evt.getPropertyName();
            // Because && binds tighter than ||, this reads as (text change accepted by
            // isEmptyChange) or font change or icon change.
            if ("text".equals(evt.getPropertyName()) &&
                ControlsUtil.isEmptyChange(evt.getOldValue(), evt.getNewValue()) ||
                "font".equals(prop) || "icon".equals(prop)) {

                // The margin is computed from the font and icon, so it must be rebuilt whenever
                // either one changes.
                updateDefaultMargin((AbstractButton) evt.getSource());

            } else if ("fontScheme".equals(prop)) {
                // Each scheme property reapplies only its own part. The event source is cast to
                // JComponent, so the listener must be attached to a Swing component.
                applyFontSettings((JComponent) evt.getSource());
            } else if ("colorSchemeGetter".equals(prop)) {
                applyColorScheme((JComponent) evt.getSource());
            } else if ("sizeSchemeGetter".equals(prop)) {
                applySizeScheme((JComponent) evt.getSource());
            }
        };
    }

    @Override
    protected void installDefaults() {
        ((JMenu) menuItem).setDelay(200);
        // The original borderPainted value is kept in the basic UI field, which the basic
        // uninstall code uses to restore it.
        oldBorderPainted = menuItem.isBorderPainted();
        // installProperty leaves the value alone if the client set borderPainted explicitly.
        LookAndFeel.installProperty(menuItem, "borderPainted", Boolean.TRUE);
        arrowIcon = createArrowIcon();
        // Menus carry no check mark, and paintMenuItem ignores the icon parameters anyway.
        checkIcon = null;
        acceleratorDelimiter = "+";
        SeahorseUIUtil.installBorder(menuItem, new BasicBorders.MarginBorder());
        // Order matters here. Fonts come first because they set acceleratorFont and the font-based
        // margin. Colors fill the selection and accelerator fields. The size scheme comes last and
        // sets the icon-text gap before it rebuilds the margin.
        applyFontSettings(menuItem);
        applyColorScheme(menuItem);
        applySizeScheme(menuItem);
    }

    private Icon createArrowIcon() {
        // The arrow is a glyph from the icon font, built once per install and stored in the basic
        // arrowIcon field.
        return new CachedFontIcon(IconFontCharacter.ARROW_EAST, laf.getFontResolver(), true);
    }

    @Override
    public void uninstallUI(JComponent component) {
        laf.getPropertiesTracker().uninstall(component);
        super.uninstallUI(component);
    }

    @Override
    protected void paintMenuItem(Graphics g, JComponent c, Icon checkIcon, Icon arrowIcon, Color background,
                                 Color foreground, int defaultTextIconGap) {

        JMenuItem mi = (JMenuItem) c;
        // The checkIcon, arrowIcon and foreground parameters are not used. The text color, icon,
        // arrow and accelerator color all come from this delegate's resolvers instead.
        MenuItemHelper.paintMenuItem(g, c, resolveForegroundColor(mi), background, MenuItemHelper.resolveIcon(mi),
            getArrowIconToPaint(mi), resolveIconColor(mi), acceleratorFont, acceleratorDelimiter,
            resolveAccForeground(mi), defaultTextIconGap);
    }

    @Override
    protected Dimension getPreferredMenuItemSize(JComponent c, Icon checkIcon, Icon arrowIcon, int defaultTextIconGap) {
        JMenuItem mi = (JMenuItem) c;
        Dimension result = MenuItemHelper.calculateContentSize(mi, resolveSizeScheme(c), laf.getFontSizeResolver(),
            MenuItemHelper.resolveIcon(mi), getArrowIconToPaint(mi), acceleratorFont, acceleratorDelimiter,
            defaultTextIconGap);

        // The helper measures only the content, so the border insets (the MarginBorder built from
        // the margin) are added on top. For example, content of 80x20 with insets of 4 top, 8
        // left, 4 bottom and 8 right gives 96x28.
        Insets insets = c.getInsets();
        if (insets != null) {
            result.width += insets.left + insets.right;
            result.height += insets.top + insets.bottom;
        }
        return result;
    }

    protected Icon getArrowIconToPaint(JMenuItem mi) {
        // A top-level menu sits on the menu bar and shows no arrow. A submenu gets the
        // east-pointing arrow.
        if (mi instanceof JMenu && ((JMenu) mi).isTopLevelMenu()) {
            return null;
        }
        return arrowIcon;
    }

    protected MenuItemColorScheme resolveColorScheme(JComponent c) {
        ResourceGetter<MenuItemColorScheme> colorSchemeGetter = null;
        if (c instanceof CustomMenu) {
            colorSchemeGetter = ((CustomMenu) c).getColorSchemeGetter();
        }
        // A getter set on a CustomMenu wins. Otherwise the look-and-feel's global menu item color
        // scheme is used.
        return colorSchemeGetter != null ? LAFUtil.resolve(laf, colorSchemeGetter) :
            laf.getColorScheme().getMenuItemColorScheme();
    }

    protected FontSettings resolveFontSettings(JComponent c) {
        FontSettings fontSettings = null;
        if (c instanceof CustomMenu) {
            fontSettings = ((CustomMenu) c).getFontSettings();
        }
        // A null setting, or a component that is not a CustomMenu, falls back to the shared menu
        // font defaults.
        return fontSettings == null ? SeahorseMenuDefaults.MENU_FONT_SETTINGS : fontSettings;
    }

    protected FontSettings resolveAcceleratorFontSettings(JComponent c) {
        FontSettings fontSettings = null;
        if (c instanceof CustomMenu) {
            fontSettings = ((CustomMenu) c).getAccFontSettings();
        }
        // The accelerator text has its own font settings, with their own default.
        return fontSettings == null ? SeahorseMenuDefaults.MENU_ACC_FONT_SETTINGS : fontSettings;
    }

    protected MenuItemSizeScheme resolveSizeScheme(JComponent c) {
        ResourceGetter<MenuItemSizeScheme> sizeSchemeGetter = null;
        if (c instanceof CustomMenu) {
            sizeSchemeGetter = ((CustomMenu) c).getSizeSchemeGetter();
        }
        if (sizeSchemeGetter == null) {
            // Unlike the color scheme, the default here is itself a getter, so both paths resolve
            // against the look-and-feel.
            sizeSchemeGetter = SeahorseMenuDefaults.MENU_ITEM_SIZE_SCHEME_GETTER;
        }
        return LAFUtil.resolve(laf, sizeSchemeGetter);
    }

    protected Color resolveIconColor(JMenuItem mi) {
        return MenuItemHelper.resolveIconColor(mi, resolveColorScheme(mi));
    }

    protected Color resolveForegroundColor(JMenuItem mi) {
        return MenuItemHelper.resolveForegroundColor(mi, resolveColorScheme(mi));
    }

    protected Color resolveAccForeground(JMenuItem mi) {
        // The accelerator color switches while the item is being selected, using the colors stored
        // by applyColorScheme.
        if (MenuItemHelper.isSelecting(mi)) {
            return acceleratorSelectionForeground;
        }
        return acceleratorForeground;
    }

    protected void applyColorScheme(JComponent c) {
        // Background and foreground are installed on the component. The selection, disabled and
        // accelerator colors go into basic UI fields that are read at paint time.
        MenuItemColorScheme colorScheme = resolveColorScheme(menuItem);
        SeahorseUIUtil.installBackground(c, colorScheme.getMenuItemBackground());
        SeahorseUIUtil.installForeground(c, colorScheme.getMenuItemForeground());
        selectionBackground = colorScheme.getMenuItemSelectionBackground();
        selectionForeground = colorScheme.getMenuItemSelectionForeground();
        disabledForeground = colorScheme.getMenuItemDisabledForeground();
        acceleratorForeground = colorScheme.getMenuItemAcceleratorForeground();
        acceleratorSelectionForeground = colorScheme.getMenuItemSelectionAcceleratorForeground();
    }

    protected void applyFontSettings(JComponent c) {
        SeahorseUIUtil.installFont(c, laf.getFontResolver().resolveFont(resolveFontSettings(c)));
        // acceleratorFont is the basic UI field passed to MenuItemHelper for both painting and
        // sizing.
        acceleratorFont = laf.getFontResolver().resolveFont(resolveAcceleratorFontSettings(c));
        // The margin is rebuilt here because it depends on the font that was just installed.
        updateDefaultMargin((AbstractButton) c);
    }

    protected void applySizeScheme(JComponent c) {
        updateIconTextGap(c);
        updateDefaultMargin((AbstractButton) c);
    }

    protected void updateDefaultMargin(AbstractButton button) {
        // The margin is font-relative, so nothing is installed while the component has no font
        // yet.
        if (button.getFont() != null) {
            SeahorseUIUtil.installMargin(button, createMargin(button));
        }
    }

    protected InsetsUIResource createMargin(JComponent component) {
        // The size scheme holds font-relative sizes, which the font size resolver converts to
        // pixels for the insets.
        return MenuItemHelper.createMargin(component, resolveSizeScheme(component), laf.getFontSizeResolver());
    }

    protected void updateIconTextGap(JComponent c) {
        MenuItemSizeScheme sizeScheme = resolveSizeScheme(c);
        // The gap is kept in the basic field passed to painting and sizing, and is also installed
        // as the iconTextGap property unless the client set that property.
        defaultTextIconGap = laf.getFontSizeResolver().convertFontSizeToPixels(sizeScheme.getMenuItemIconTextGap());
        LookAndFeel.installProperty(c, "iconTextGap", defaultTextIconGap);
    }

    @Override
    public SeahorseLookAndFeel getCurrentLaf() {
        return laf;
    }
}
