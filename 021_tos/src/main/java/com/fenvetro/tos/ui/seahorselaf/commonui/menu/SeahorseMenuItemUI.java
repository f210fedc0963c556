/*
 * Paints and sizes menu items for the Seahorse look and feel, taking fonts, colors and sizes from
 * the look and feel bound at creation rather than from UIManager. installDefaults applies the
 * font, color and size schemes in that order, and the property listener applies them again when
 * the item's scheme-related properties change. Each scheme comes from a CustomMenuItem's own
 * setting when it has one, otherwise from SeahorseMenuDefaults. Painting and preferred size both
 * go through MenuItemHelper, using the same resolved icon, extra icon, accelerator font and
 * delimiter. doClick adds handling for items inside nested popups.
 */
package com.fenvetro.tos.ui.seahorselaf.commonui.menu;

import com.fenvetro.tos.ui.seahorselaf.SeahorseDrawing;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomMenuItem;
import com.fenvetro.tos.ui.seahorselaf.controls.menuitem.MenuItemWithExtraIcon;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LafAwareUI;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.MenuItemColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.MenuItemSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.util.ControlsUtil;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorseUIHints;
import com.fenvetro.tos.ui.seahorselaf.util.SeahorseUIUtil;
import com.fenvetro.tos.ui.seahorselaf.util.overswing.SeahorseMenuSelectionManagerUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.beans.PropertyChangeListener;
import java.util.function.Function;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.LookAndFeel;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.InsetsUIResource;
import javax.swing.plaf.basic.BasicBorders;
import javax.swing.plaf.basic.BasicMenuItemUI;

/**
 * Menu item UI based on {@link BasicMenuItemUI}.
 * Fonts, colors, icon and extra icon (see {@link SeahorseMenuItemWithExtraIconUI}) are resolved
 * from the current look and feel schemes and not via {@code UIManager}.
 */
public class SeahorseMenuItemUI extends BasicMenuItemUI implements LafAwareUI {

    protected final SeahorseLookAndFeel laf;

    public SeahorseMenuItemUI(SeahorseLookAndFeel laf) {
        this.laf = laf;
    }

    /**
     * Components that implement MenuItemWithExtraIcon get the subclass that handles clicks on the
     * extra icon. Both delegates receive the look and feel current for c.
     */
    public static ComponentUI createUI(JComponent c) {
        SeahorseLookAndFeel laf = LAFUtil.getCurrent(c);
        if (c instanceof MenuItemWithExtraIcon) {
            return new SeahorseMenuItemWithExtraIconUI(laf);
        }
        return new SeahorseMenuItemUI(laf);
    }

    @Override
    public void update(Graphics g, JComponent c) {
        // Hints are applied first so that both the background fill and the content painting use
        // the tuned Graphics.
        SeahorseUIHints.tuneGraphics(g);
        paintBackground(g, c);
        paint(g, c);
    }

    protected void paintBackground(Graphics g, JComponent c) {
        SeahorseDrawing.drawBackground(g, c, c.getBackground());
    }

    @Override
    public void installUI(JComponent component) {
        super.installUI(component);
        laf.getPropertiesTracker().install(component);
    }

    @Override
    protected PropertyChangeListener createPropertyChangeListener(JComponent c) {
        // The basic listener is wrapped so that its handling always runs before the
        // Seahorse-specific updates below.
        PropertyChangeListener parentListener = super.createPropertyChangeListener(c);
        return evt -> {
            parentListener.propertyChange(evt);
            String prop = evt.getPropertyName();
            // Because && binds tighter than ||, a text change triggers a new margin only when
            // ControlsUtil.isEmptyChange reports true. Any font or icon change always recomputes
            // the margin.
            if (JMenuItem.TEXT_CHANGED_PROPERTY.equals(evt.getPropertyName()) &&
                    ControlsUtil.isEmptyChange(evt.getOldValue(), evt.getNewValue()) ||
                    "font".equals(prop) ||
                    JMenuItem.ICON_CHANGED_PROPERTY.equals(prop)) {
                updateDefaultMargin((AbstractButton) evt.getSource());
            } else if ("fontScheme".equals(prop)) {
                applyFontSettings((JComponent) evt.getSource());
            } else if ("colorSchemeGetter".equals(prop)) {
                applyColorScheme((JComponent) evt.getSource());
            } else if ("sizeSchemeGetter".equals(prop)) {
                applySizeScheme((JComponent) evt.getSource());
            }
        };
    }

    @Override
    public void uninstallUI(JComponent component) {
        laf.getPropertiesTracker().uninstall(component);

        super.uninstallUI(component);
    }

    @Override
    protected void installDefaults() {
        // The previous value is kept so that the basic uninstallDefaults can restore
        // borderPainted.
        oldBorderPainted = menuItem.isBorderPainted();

        // installProperty leaves the value alone if client code has already set borderPainted
        // explicitly.
        LookAndFeel.installProperty(menuItem, "borderPainted", Boolean.TRUE);

        // Both creators return null here, so the basic painting path receives no arrow icon or
        // check icon unless a subclass overrides them.
        arrowIcon = createArrowIcon();
        checkIcon = createCheckIcon();

        acceleratorDelimiter = "+";

        // MarginBorder makes the item's insets follow its margin, which updateDefaultMargin
        // computes from the size scheme.
        SeahorseUIUtil.installBorder(menuItem, new BasicBorders.MarginBorder());

        // Font comes first because updateDefaultMargin does nothing while the item has no font.
        // applySizeScheme then sets the icon-text gap and recomputes the margin.
        applyFontSettings(menuItem);
        applyColorScheme(menuItem);
        applySizeScheme(menuItem);
    }

    @Override
    protected void paintMenuItem(Graphics g, JComponent c, Icon checkIcon, Icon arrowIcon,
            Color background, Color foreground,
            int defaultTextIconGap) {
        // The basic checkIcon, arrowIcon and foreground arguments are ignored. Text and icon
        // colors come from the resolved color scheme, while the background is passed through
        // unchanged.
        JMenuItem mi = (JMenuItem) c;
        MenuItemHelper.paintMenuItem(g, c, resolveForegroundColor(mi), background, resolveIcon(mi),
                resolveExtraIcon(mi), resolveIconColor(mi), acceleratorFont, acceleratorDelimiter,
                resolveAccForeground(mi), defaultTextIconGap);
    }

    @Override
    protected Dimension getPreferredMenuItemSize(JComponent c, Icon checkIcon, Icon arrowIcon, int defaultTextIconGap) {
        // Insets come from the MarginBorder plus any other border. For example, content of 120x18
        // with insets 4,8,4,8 gives 136x26.
        Dimension result = calculateContentSize(c, defaultTextIconGap);

        Insets insets = c.getInsets();
        if (insets != null) {
            result.width += insets.left + insets.right;
            result.height += insets.top + insets.bottom;
        }

        return result;
    }

    @Override
    protected void doClick(MenuSelectionManager menuSelectionManager) {
        // A null manager falls back to the default one for reading the path, but the basic doClick
        // still receives the original argument.
        MenuSelectionManager msm = menuSelectionManager;
        if (menuSelectionManager == null) {
            msm = MenuSelectionManager.defaultManager();
        }
        MenuElement[] elements = msm.getSelectedPath();
        int i = elements.length - 1;
        // A path with one element or none has no popup to walk, so the basic behaviour handles it.
        if (i < 1) {
            super.doClick(menuSelectionManager);
            return;
        }
        // Walk up the selected path over nested menu item / popup pairs
        for (; i > 0; i -= 2) {
            if (elements[i] instanceof JMenuItem && elements[i - 1] instanceof JPopupMenu) continue;
            break;
        }
        // If no pair was walked, the path does not end in an item under a popup, so the basic
        // click is used.
        if (i == elements.length - 1) {
            super.doClick(menuSelectionManager);
            return;
        }
        // Hides the element just above where the walk stopped (the popup in the example above),
        // then clicks the item with a press time of zero.
        SeahorseMenuSelectionManagerUtil.hideMenuElement(elements[i + 1]);
        menuItem.doClick(0);
    }

    /**
     * Returns dimension of menu item content.
     *
     * @see BasicMenuItemUI#getPreferredMenuItemSize
     * @param defaultTextIconGap see {@link BasicMenuItemUI#paintMenuItem}
     */
    protected Dimension calculateContentSize(JComponent c, int defaultTextIconGap) {
        JMenuItem mi = (JMenuItem) c;
        // Sizing uses the same icon, extra icon, accelerator font and delimiter as paintMenuItem.
        return MenuItemHelper.calculateContentSize(mi, resolveSizeScheme(c), laf.getFontSizeResolver(), resolveIcon(mi),
                resolveExtraIcon(mi), acceleratorFont, acceleratorDelimiter, defaultTextIconGap);
    }

    // Provider

    protected FontSettings getDefaultFontSettings() {
        return SeahorseMenuDefaults.MENU_FONT_SETTINGS;
    }

    /**
     * Returns accelerator font settings.
     */
    protected FontSettings getDefaultAcceleratorFontSettings() {
        return SeahorseMenuDefaults.MENU_ACC_FONT_SETTINGS;
    }

    /**
     * Returns default menu color getter.
     */
    protected Function<SeahorseLookAndFeel, MenuItemColorScheme> getDefaultColorGetter() {
        return SeahorseMenuDefaults.MENU_ITEM_COLOR_SCHEME_GETTER;
    }

    /**
     * Returns default menu size getter.
     */
    protected ResourceGetter<MenuItemSizeScheme> getDefaultSizeGetter() {
        return SeahorseMenuDefaults.MENU_ITEM_SIZE_SCHEME_GETTER;
    }

    // Calculate Schemes

    /**
     * Returns color scheme.
     */
    protected MenuItemColorScheme resolveColorScheme(JComponent c) {
        // A getter from a CustomMenuItem is resolved through LAFUtil. Otherwise the default
        // Function is applied to the look and feel directly.
        ResourceGetter<MenuItemColorScheme> colorSchemeGetter = null;
        if (c instanceof CustomMenuItem) {
            colorSchemeGetter = ((CustomMenuItem) c).getColorSchemeGetter();
        }
        return colorSchemeGetter != null ? LAFUtil.resolve(laf, colorSchemeGetter) : getDefaultColorGetter().apply(laf);
    }

    /**
     * Returns font settings.
     */
    protected FontSettings resolveFontSettings(JComponent c) {
        FontSettings fontSettings = null;
        if (c instanceof CustomMenuItem) {
            fontSettings = ((CustomMenuItem) c).getFontSettings();
        }
        // A CustomMenuItem without its own font settings falls back to the default, the same as
        // any other item.
        return fontSettings == null ? getDefaultFontSettings() : fontSettings;
    }

    /**
     * Returns accelerator font settings.
     */
    protected FontSettings resolveAcceleratorFontSettings(JComponent c) {
        FontSettings fontSettings = null;
        if (c instanceof CustomMenuItem) {
            fontSettings = ((CustomMenuItem) c).getAccFontSettings();
        }
        return fontSettings == null ? getDefaultAcceleratorFontSettings() : fontSettings;
    }

    /**
     * Returns size scheme.
     */
    protected MenuItemSizeScheme resolveSizeScheme(JComponent c) {
        ResourceGetter<MenuItemSizeScheme> sizeSchemeGetter = null;
        if (c instanceof CustomMenuItem) {
            sizeSchemeGetter = ((CustomMenuItem) c).getSizeSchemeGetter();
        }
        if (sizeSchemeGetter == null) {
            sizeSchemeGetter = getDefaultSizeGetter();
        }
        // Unlike the color scheme, the size scheme always goes through LAFUtil.resolve, whether
        // its getter is custom or default.
        return LAFUtil.resolve(laf, sizeSchemeGetter);
    }

    protected Color resolveIconColor(JMenuItem mi) {
        return MenuItemHelper.resolveIconColor(mi, resolveColorScheme(mi));
    }

    protected Color resolveForegroundColor(JMenuItem mi) {
        return MenuItemHelper.resolveForegroundColor(mi, resolveColorScheme(mi));
    }

    /**
     * Returns accelerator color.
     */
    protected Color resolveAccForeground(JMenuItem mi) {
        // Both accelerator colors are set in applyColorScheme, so they reflect the current color
        // scheme.
        if (MenuItemHelper.isSelecting(mi)) {
            return acceleratorSelectionForeground;
        }
        return acceleratorForeground;
    }

    /**
     * Resolves icon for menu item.
     *
     * @see #resolveExtraIcon(JMenuItem)
     */
    protected Icon resolveIcon(JMenuItem mi) {
        return MenuItemHelper.resolveIcon(mi);
    }

    /**
     * Returns additional icon.
     *
     * @see #resolveIcon(JMenuItem)
     */
    protected Icon resolveExtraIcon(JMenuItem mi) {
        // Plain items have no extra icon; SeahorseMenuItemWithExtraIconUI returns the item's own.
        return null;
    }

    /**
     * Returns is property listener needed.
     */
    protected boolean isPropertyListenerNeeded(JComponent c) {
        return c instanceof CustomMenuItem;
    }

    /**
     * Arrow icon is not used.
     */
    protected Icon createArrowIcon() {
        return null;
    }

    /**
     * Check icon is not used.
     */
    protected Icon createCheckIcon() {
        return null;
    }

    // Updaters

    /**
     * Applies color scheme.
     */
    protected void applyColorScheme(JComponent c) {
        MenuItemColorScheme colorScheme = resolveColorScheme(c);

        // The selection, disabled and accelerator colors below go into fields inherited from
        // BasicMenuItemUI. resolveAccForeground reads the accelerator fields.
        SeahorseUIUtil.installBackground(c, colorScheme.getMenuItemBackground());
        SeahorseUIUtil.installForeground(c, colorScheme.getMenuItemForeground());

        selectionBackground = colorScheme.getMenuItemSelectionBackground();
        selectionForeground = colorScheme.getMenuItemSelectionForeground();

        disabledForeground = colorScheme.getMenuItemDisabledForeground();

        acceleratorForeground = colorScheme.getMenuItemAcceleratorForeground();
        acceleratorSelectionForeground = colorScheme.getMenuItemSelectionAcceleratorForeground();
    }

    /**
     * Applies font settings.
     */
    protected void applyFontSettings(JComponent c) {
        SeahorseUIUtil.installFont(c, laf.getFontResolver().resolveFont(resolveFontSettings(c)));
        // acceleratorFont is read by both paintMenuItem and calculateContentSize. The margin is
        // recomputed because the item font just changed.
        acceleratorFont = laf.getFontResolver().resolveFont(resolveAcceleratorFontSettings(c));
        updateDefaultMargin((AbstractButton) c);
    }

    /**
     * Applies size scheme.
     */
    protected void applySizeScheme(JComponent c) {
        updateIconTextGap(c);
        updateDefaultMargin((AbstractButton) c);
    }

    // Helper

    /**
     * Installs a margin computed from the resolved size scheme ({@link #getDefaultSizeGetter() default} or
     * provided by {@link CustomMenuItem}) if the button has a font.
     */
    protected void updateDefaultMargin(AbstractButton button) {
        // No margin is installed while the font is null. applyFontSettings calls this again once
        // it has installed a font.
        if (button.getFont() != null) {
            SeahorseUIUtil.installMargin(button, createMargin(button));
        }
    }

    /**
     * Creates margin from schemes.
     */
    protected InsetsUIResource createMargin(JComponent component) {
        return MenuItemHelper.createMargin(component, resolveSizeScheme(component), laf.getFontSizeResolver());
    }

    /**
     * Updates icon and text gap.
     */
    protected void updateIconTextGap(JComponent c) {
        MenuItemSizeScheme sizeScheme = resolveSizeScheme(c);
        // The gap is stored in the size scheme in font-size units and converted to pixels. The
        // field is the defaultTextIconGap that the basic UI passes to painting and sizing.
        defaultTextIconGap = laf.getFontSizeResolver().convertFontSizeToPixels(sizeScheme.getMenuItemIconTextGap());
        // installProperty keeps an iconTextGap that client code has set explicitly.
        LookAndFeel.installProperty(c, "iconTextGap", defaultTextIconGap);
    }

    @Override
    public SeahorseLookAndFeel getCurrentLaf() {
        return laf;
    }
}
