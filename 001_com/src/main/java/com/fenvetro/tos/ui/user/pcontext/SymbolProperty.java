/*
 * Each instance is both a string-valued property key that holds a symbol and the descriptor of one
 * color group: a localized name, a ColorGroup, a glyph and an optional color getter used to draw
 * its icon. KEY is the unlinked key and has no color getter; the others are colored group keys
 * that TheLink keeps in step with KEY through SymbolGroupProperty. The constructors are private,
 * so GROUPS and the static fields hold the only instances, and code elsewhere compares them with
 * ==. bindKeyAndGroup prepares a context, and shallFire makes clearing the symbol always notify
 * listeners.
 */
package com.fenvetro.tos.ui.user.pcontext;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.data.ColorGroup;
import com.fenvetro.tos.ui.controls.placeholder.tos.TosPlaceholderStatusKeyUtil;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseColoredCharacterIcon;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleColorGetter;
import com.fenvetro.util.Utilities;

import java.awt.Color;

import javax.swing.Icon;

/**
 * Symbol property represents currently active symbol, or symbol of the working color group.
 */
public class SymbolProperty extends PropertyKey<String> {

    /**
     * Display names, each fetched once during class initialization through Utilities.getString_u
     * from a resource key and a default text. They must be declared before the keys below, because
     * static fields initialize in textual order and the keys read these values in their
     * constructors.
     */
    private static final String
            UNLINK  = Utilities.getString_u("userbase.pcontext.SymbolProperty.Unlink",  "Unlink"),
            RED     = Utilities.getString_u("userbase.pcontext.SymbolProperty.Red",     "Red"),
            YELLOW  = Utilities.getString_u("userbase.pcontext.SymbolProperty.Yellow",  "Yellow"),
            BLUE    = Utilities.getString_u("userbase.pcontext.SymbolProperty.Blue",    "Blue"),
            GREEN   = Utilities.getString_u("userbase.pcontext.SymbolProperty.Green",   "Green"),
            PURPLE  = Utilities.getString_u("userbase.pcontext.SymbolProperty.Purple",  "Purple"),
            MAROON  = Utilities.getString_u("userbase.pcontext.SymbolProperty.Maroon",  "Maroon"),
            ORANGE  = Utilities.getString_u("userbase.pcontext.SymbolProperty.Orange",  "Orange"),
            BROWN   = Utilities.getString_u("userbase.pcontext.SymbolProperty.Brown",   "Brown"),
            LILAC   = Utilities.getString_u("userbase.pcontext.SymbolProperty.Lilac",   "Lilac"),
            LILAC10 = Utilities.getString_u("userbase.pcontext.SymbolProperty.Lilac",   "Lilac10"),
            LILAC11 = Utilities.getString_u("userbase.pcontext.SymbolProperty.Lilac",   "Lilac11"),
            LILAC12 = Utilities.getString_u("userbase.pcontext.SymbolProperty.Lilac",   "Lilac12"),
            LILAC13 = Utilities.getString_u("userbase.pcontext.SymbolProperty.Lilac",   "Lilac13"),
            LILAC14 = Utilities.getString_u("userbase.pcontext.SymbolProperty.Lilac",   "Lilac14"),
            LILAC15 = Utilities.getString_u("userbase.pcontext.SymbolProperty.Lilac",   "Lilac15"),
            LILAC16 = Utilities.getString_u("userbase.pcontext.SymbolProperty.Lilac",   "Lilac16"),
            LILAC17 = Utilities.getString_u("userbase.pcontext.SymbolProperty.Lilac",   "Lilac17"),
            LILAC18 = Utilities.getString_u("userbase.pcontext.SymbolProperty.Lilac",   "Lilac18"),
            LILAC19 = Utilities.getString_u("userbase.pcontext.SymbolProperty.Lilac",   "Lilac19"),
            LILAC20 = Utilities.getString_u("userbase.pcontext.SymbolProperty.Lilac",   "Lilac20"),
            LILAC21 = Utilities.getString_u("userbase.pcontext.SymbolProperty.Lilac",   "Lilac21"),
            LILAC22 = Utilities.getString_u("userbase.pcontext.SymbolProperty.Lilac",   "Lilac22"),
            LILAC23 = Utilities.getString_u("userbase.pcontext.SymbolProperty.Lilac",   "Lilac23"),
            LILAC24 = Utilities.getString_u("userbase.pcontext.SymbolProperty.Lilac",   "Lilac24"),
            LILAC25 = Utilities.getString_u("userbase.pcontext.SymbolProperty.Lilac",   "Lilac25"),
            LILAC26 = Utilities.getString_u("userbase.pcontext.SymbolProperty.Lilac",   "Lilac26"),
            LILAC27 = Utilities.getString_u("userbase.pcontext.SymbolProperty.Lilac",   "Lilac27"),
            LILAC28 = Utilities.getString_u("userbase.pcontext.SymbolProperty.Lilac",   "Lilac28"),
            LILAC29 = Utilities.getString_u("userbase.pcontext.SymbolProperty.Lilac",   "Lilac29"),
            LILAC30 = Utilities.getString_u("userbase.pcontext.SymbolProperty.Lilac",   "Lilac30"),
            LILAC31 = Utilities.getString_u("userbase.pcontext.SymbolProperty.Lilac",   "Lilac31"),
            LILAC32 = Utilities.getString_u("userbase.pcontext.SymbolProperty.Lilac",   "Lilac32"),
            LILAC33 = Utilities.getString_u("userbase.pcontext.SymbolProperty.Lilac",   "Lilac33"),
            LILAC34 = Utilities.getString_u("userbase.pcontext.SymbolProperty.Lilac",   "Lilac34"),
            LILAC35 = Utilities.getString_u("userbase.pcontext.SymbolProperty.Lilac",   "Lilac35"),
            LILAC36 = Utilities.getString_u("userbase.pcontext.SymbolProperty.Lilac",   "Lilac36");

    /**
     * KEY is built with a null color getter, so its icon is the plain cached glyph, while every
     * other key gets a SimpleColorGetter. GROUPS begins with the very same KEY, RED_KEY and
     * YELLOW_KEY objects, so reaching a key through the array or through its field gives the
     * identical instance, which the == checks in SymbolGroupProperty and TheLink depend on.
     */
    public static final SymbolProperty
            KEY         = new SymbolProperty(UNLINK,  IconFontCharacter.LINK_BRACKET,   ColorGroup.NONE, null),
            RED_KEY     = new SymbolProperty(RED,     IconFontCharacter.TAG_1,          ColorGroup.RED,     ColorKey.D_149, ColorKey.B_281),
            YELLOW_KEY  = new SymbolProperty(YELLOW,  IconFontCharacter.TAG_2,          ColorGroup.YELLOW,  ColorKey.D_152, ColorKey.B_251),
            GROUPS[] = new SymbolProperty[] {
                    KEY, RED_KEY, YELLOW_KEY,
                    new SymbolProperty(BLUE,    IconFontCharacter.TAG_3,    ColorGroup.BLUE,    ColorKey.D_111, ColorKey.B_211),
                    new SymbolProperty(GREEN,   IconFontCharacter.TAG_4,    ColorGroup.GREEN,   ColorKey.D_117, ColorKey.B_280),
                    new SymbolProperty(PURPLE,  IconFontCharacter.TAG_5,    ColorGroup.PURPLE,  ColorKey.D_147, ColorKey.B_214),
                    new SymbolProperty(MAROON,  IconFontCharacter.TAG_6,    ColorGroup.MAROON,  ColorKey.D_153, ColorKey.B_241),
                    new SymbolProperty(ORANGE,  IconFontCharacter.TAG_7,    ColorGroup.ORANGE,  ColorKey.D_154, ColorKey.B_242),
                    new SymbolProperty(BROWN,   IconFontCharacter.TAG_8,    ColorGroup.BROWN,   ColorKey.D_129, ColorKey.B_243),
                    new SymbolProperty(LILAC,   IconFontCharacter.TAG_9,    ColorGroup.LILAC,   ColorKey.D_156, ColorKey.B_261),
                    new SymbolProperty(LILAC10, IconFontCharacter.TAG_9,    ColorGroup.LILAC10,   ColorKey.D_156, ColorKey.B_261),
                    new SymbolProperty(LILAC11, IconFontCharacter.TAG_9,    ColorGroup.LILAC11,   ColorKey.D_156, ColorKey.B_261),
                    new SymbolProperty(LILAC12, IconFontCharacter.TAG_9,    ColorGroup.LILAC12,   ColorKey.D_156, ColorKey.B_261),
                    new SymbolProperty(LILAC13, IconFontCharacter.TAG_9,    ColorGroup.LILAC13,   ColorKey.D_156, ColorKey.B_261),
                    new SymbolProperty(LILAC14, IconFontCharacter.TAG_9,    ColorGroup.LILAC14,   ColorKey.D_156, ColorKey.B_261),
                    new SymbolProperty(LILAC15, IconFontCharacter.TAG_9,    ColorGroup.LILAC15,   ColorKey.D_156, ColorKey.B_261),
                    new SymbolProperty(LILAC16, IconFontCharacter.TAG_9,    ColorGroup.LILAC16,   ColorKey.D_156, ColorKey.B_261),
                    new SymbolProperty(LILAC17, IconFontCharacter.TAG_9,    ColorGroup.LILAC17,   ColorKey.D_156, ColorKey.B_261),
                    new SymbolProperty(LILAC18, IconFontCharacter.TAG_9,    ColorGroup.LILAC18,   ColorKey.D_156, ColorKey.B_261),
                    new SymbolProperty(LILAC19, IconFontCharacter.TAG_9,    ColorGroup.LILAC19,   ColorKey.D_156, ColorKey.B_261),
                    new SymbolProperty(LILAC20, IconFontCharacter.TAG_9,    ColorGroup.LILAC20,   ColorKey.D_156, ColorKey.B_261),
                    new SymbolProperty(LILAC21, IconFontCharacter.TAG_9,    ColorGroup.LILAC21,   ColorKey.D_156, ColorKey.B_261),
                    new SymbolProperty(LILAC22, IconFontCharacter.TAG_9,    ColorGroup.LILAC22,   ColorKey.D_156, ColorKey.B_261),
                    new SymbolProperty(LILAC23, IconFontCharacter.TAG_9,    ColorGroup.LILAC23,   ColorKey.D_156, ColorKey.B_261),
                    new SymbolProperty(LILAC24, IconFontCharacter.TAG_9,    ColorGroup.LILAC24,   ColorKey.D_156, ColorKey.B_261),
                    new SymbolProperty(LILAC25, IconFontCharacter.TAG_9,    ColorGroup.LILAC25,   ColorKey.D_156, ColorKey.B_261),
                    new SymbolProperty(LILAC26, IconFontCharacter.TAG_9,    ColorGroup.LILAC26,   ColorKey.D_156, ColorKey.B_261),
                    new SymbolProperty(LILAC27, IconFontCharacter.TAG_9,    ColorGroup.LILAC27,   ColorKey.D_156, ColorKey.B_261),
                    new SymbolProperty(LILAC28, IconFontCharacter.TAG_9,    ColorGroup.LILAC28,   ColorKey.D_156, ColorKey.B_261),
                    new SymbolProperty(LILAC29, IconFontCharacter.TAG_9,    ColorGroup.LILAC29,   ColorKey.D_156, ColorKey.B_261),
                    new SymbolProperty(LILAC30, IconFontCharacter.TAG_9,    ColorGroup.LILAC30,   ColorKey.D_156, ColorKey.B_261),
                    new SymbolProperty(LILAC31, IconFontCharacter.TAG_9,    ColorGroup.LILAC31,   ColorKey.D_156, ColorKey.B_261),
                    new SymbolProperty(LILAC32, IconFontCharacter.TAG_9,    ColorGroup.LILAC32,   ColorKey.D_156, ColorKey.B_261),
                    new SymbolProperty(LILAC33, IconFontCharacter.TAG_9,    ColorGroup.LILAC33,   ColorKey.D_156, ColorKey.B_261),
                    new SymbolProperty(LILAC34, IconFontCharacter.TAG_9,    ColorGroup.LILAC34,   ColorKey.D_156, ColorKey.B_261),
                    new SymbolProperty(LILAC35, IconFontCharacter.TAG_9,    ColorGroup.LILAC35,   ColorKey.D_156, ColorKey.B_261),
                    new SymbolProperty(LILAC36, IconFontCharacter.TAG_9,    ColorGroup.LILAC36,   ColorKey.D_156, ColorKey.B_261)
            };

    private final String name;
    /**
     * Source of getIndex, and the group under which TheLink stores and reads the shared symbol in
     * SyncUserProperties; ColorGroup.NONE for KEY.
     */
    private final ColorGroup group;

    /**
     * Glyph and color source for the icon; colorResourceGetter is null only for KEY, and that
     * makes getIcon fall back to the shared cached icon.
     */
    private final IconFontCharacter iconFontCharacter;
    private final ResourceGetter<Color> colorResourceGetter;

    /**
     * Built on the first getIcon call and kept afterwards; null until then.
     */
    private Icon icon;

    /**
     *
     * @param name {@link #getName()}
     * @param iconFontCharacter {@link #iconFontCharacter}
     * @param group {@link #getGroup()}
     * @param darkKey {@link #colorResourceGetter} dark color
     * @param brightKey {@link #colorResourceGetter} bright color
     */
    private SymbolProperty(String name, IconFontCharacter iconFontCharacter, ColorGroup group, ColorKey darkKey, ColorKey brightKey) {
        // Wraps the dark and bright color keys in one SimpleColorGetter. Every key except KEY is
        // created through this constructor, so each of them has a non-null getter.
        this(name, iconFontCharacter, group, new SimpleColorGetter(darkKey, brightKey));
    }

    /**
     * Takes the getter as given, null included; KEY calls this form directly with null.
     */
    private SymbolProperty(String name, IconFontCharacter iconFontCharacter, ColorGroup group, ResourceGetter<Color> colorResourceGetter) {
        this.name = name;
        this.group = group;
        this.iconFontCharacter = iconFontCharacter;
        this.colorResourceGetter = colorResourceGetter;
    }

    /**
     * Without a color getter, the icon comes from SeahorseIconsCache. With one, a new
     * SeahorseColoredCharacterIcon is built around the glyph and getter, which is why the instance
     * method stores the result instead of calling this each time.
     */
    private static Icon getIcon(IconFontCharacter iconFontCharacter, ResourceGetter<Color> colorResourceGetter) {
        if (colorResourceGetter == null)
            return SeahorseIconsCache.getIcon(iconFontCharacter);
        else
            return new SeahorseColoredCharacterIcon(iconFontCharacter, colorResourceGetter);
    }
    public String getName() {
        return name;
    }

    // icon is created lazily on first use
    public Icon getIcon() {
        // The first call builds the icon through the static helper; later calls return the stored
        // one.
        if (icon == null)
            icon = getIcon(iconFontCharacter, colorResourceGetter);
        return icon;
    }

    /**
     * Taken from the ColorGroup's number rather than from the key's position in GROUPS.
     */
    public int getIndex() {
        return group.getGroupNumber();
    }

    public ColorGroup getGroup() {
        return group;
    }

    /**
     * Binds the symbol key, the symbol group key and the placeholder status key to the context.
     */
    public static void bindKeyAndGroup(ContextDescriptor cd) {
        // Binds KEY first, then SymbolGroupProperty.KEY, then the placeholder status key.
        // GeneralSymbolProperty.bind calls this before binding the filter keys and adding its
        // listener on KEY.
        cd.bind(SymbolProperty.KEY);
        cd.bind(SymbolGroupProperty.KEY);
        TosPlaceholderStatusKeyUtil.bind(cd, true);
    }

    @Override
    protected boolean shallFire(String old_value, String new_value) {
        // Fires whenever the new symbol is null or empty, even if the old one was empty too, so
        // clearing always reaches listeners such as TheLink and GeneralSymbolProperty's update;
        // other values follow the superclass rule. Example: "" to "" always fires, while "X" to
        // "X" fires only if super.shallFire allows it.
        return new_value == null || new_value.isEmpty() || super.shallFire(old_value, new_value);
    }

}
