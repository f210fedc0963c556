/*
 * Supplies the chart module's base icons from the Seahorse icon set. Most getters look up one
 * icon-font glyph through SeahorseIconsCache.getIcon, a few delegate to TosIconFactory, and the
 * four shortcut getters build colored glyph icons through createShortcutIcon. The class has no
 * fields, so each getter returns the same kind of icon on every call and needs no setup or call
 * order.
 */
package com.fenvetro.tos.ui.user.techchart.laf;

import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseColoredCharacterIcon;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleColorGetter;
import com.fenvetro.tos.ui.user.plaf.TosIconFactory;
import com.fenvetro.toschart.laf.BaseIconsLookAndFeel;

import javax.swing.Icon;

/**
 * Base icons LaF
 */
public class TosChartBaseIconsLookAndFeel implements BaseIconsLookAndFeel {

    @Override
    public Icon getBulletIcon() {
        return SeahorseIconsCache.getIcon(IconFontCharacter.BULLET_LIST);
    }

    @Override
    public Icon getHelpIcon() {
        return SeahorseIconsCache.getIcon(IconFontCharacter.HELP_TAG);
    }

    /**
     * The hover state reuses getHelpIcon, so the help icon looks the same whether or not the
     * pointer is over it.
     */
    @Override
    public Icon getHelpOnHoverIcon() {
        return getHelpIcon();
    }

    @Override
    public Icon getPinOnIcon() {
        return SeahorseIconsCache.getIcon(IconFontCharacter.PIN);
    }

    @Override
    public Icon getPinOffIcon() {
        return SeahorseIconsCache.getIcon(IconFontCharacter.UNPIN);
    }

    @Override
    public Icon getWarningIcon() {
        return SeahorseIconsCache.getIcon(IconFontCharacter.WARNING_TRIANGLE);
    }

    /**
     * The four shortcut getters form a two-by-two grid. The glyph picks the state,
     * SHORTCUT_SELECTED for enabled and SHORTCUT for disabled. The color-key pair picks normal
     * (D_106/B_206) or hover (D_102/B_202).
     */
    @Override
    public Icon getShortcutEnabledIcon() {
        return createShortcutIcon(ColorKey.D_106, ColorKey.B_206, IconFontCharacter.SHORTCUT_SELECTED);
    }

    @Override
    public Icon getShortcutEnabledOnHoverIcon() {
        return createShortcutIcon(ColorKey.D_102, ColorKey.B_202, IconFontCharacter.SHORTCUT_SELECTED);
    }

    @Override
    public Icon getShortcutDisabledIcon() {
        return createShortcutIcon(ColorKey.D_106, ColorKey.B_206, IconFontCharacter.SHORTCUT);
    }

    @Override
    public Icon getShortcutDisabledOnHoverIcon() {
        return createShortcutIcon(ColorKey.D_102, ColorKey.B_202, IconFontCharacter.SHORTCUT);
    }
    /**
     * Wraps the dark and bright color keys in a SimpleColorGetter and pairs it with the glyph.
     * Each call constructs a new icon object instead of going through SeahorseIconsCache.
     */
    private static SeahorseColoredCharacterIcon createShortcutIcon(ColorKey darkColorKey, ColorKey brightColorKey, IconFontCharacter icon) {
        SimpleColorGetter colorGetter = new SimpleColorGetter(darkColorKey, brightColorKey);
        return new SeahorseColoredCharacterIcon(icon, colorGetter);
    }

    /**
     * The color warning icon is created through TosIconFactory, unlike getWarningIcon, which uses
     * the WARNING_TRIANGLE glyph.
     */
    @Override
    public Icon getColoredWarningIcon() {
        return TosIconFactory.createColorWarningIcon();
    }

    @Override
    public Icon getRestoreBackupIcon() {
        return TosIconFactory.getRestoreBackupIcon();
    }

    @Override
    public Icon getEditIcon() {
        return SeahorseIconsCache.getIcon(IconFontCharacter.EDIT_PENCIL);
    }

    @Override
    public Icon getDeleteIcon() {
        return SeahorseIconsCache.getIcon(IconFontCharacter.DELETE_CELL);
    }

    @Override
    public Icon getSaveIcon() {
        return SeahorseIconsCache.getIcon(IconFontCharacter.SAVE);
    }

    @Override
    public Icon getListIcon() {
        return SeahorseIconsCache.getIcon(IconFontCharacter.LAYERS);
    }

    @Override
    public Icon getMenuIcon() {
        return SeahorseIconsCache.getIcon(IconFontCharacter.MENU);
    }

    @Override
    public Icon getPlusIcon() {
        return SeahorseIconsCache.getIcon(IconFontCharacter.PLUS);
    }

    /**
     * The empty and filled tag variants map to two different glyphs: CATEGORY_EMPTY here and
     * CATEGORIES in getFilledTagIcon.
     */
    @Override
    public Icon getTagIcon() {
        return SeahorseIconsCache.getIcon(IconFontCharacter.CATEGORY_EMPTY);
    }

    @Override
    public Icon getFilledTagIcon() {
        return SeahorseIconsCache.getIcon(IconFontCharacter.CATEGORIES);
    }

    @Override
    public Icon getNotificationIcon() {
        return SeahorseIconsCache.getIcon(IconFontCharacter.URGENT_MESSAGE);
    }

    @Override
    public Icon getResetIcon() {
        return SeahorseIconsCache.getIcon(IconFontCharacter.RESET);
    }

    @Override
    public Icon getCloseIcon() {
        return SeahorseIconsCache.getIcon(IconFontCharacter.CLOSE);
    }

    @Override
    public Icon getImportDocumentIcon() {
        return SeahorseIconsCache.getIcon(IconFontCharacter.IMPORT_DOCUMENT);
    }
}
