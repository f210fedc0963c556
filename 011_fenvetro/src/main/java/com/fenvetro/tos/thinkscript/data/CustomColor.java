/*
 * Pairs an integer palette index with an optional java.awt.Color and defines the fixed set of
 * shared instances used as palette slots. Most constants carry only an index and a null color.
 * Indices 0–18 are general slots, 20–29 and 30–49 form two further groups, 100–108 are
 * background-column slots, and negative values mark special roles. Static lookups map an int or a
 * numeric string onto these shared instances, either by wrapping the absolute value around a fixed
 * array or through an explicit switch. Color-only constants get index 0, so equality and hashing
 * depend on both fields together.
 */
package com.fenvetro.tos.thinkscript.data;

import com.fenvetro.tos.thinkscript.functions.annotations.DefaultIntValue;
import com.fenvetro.tos.thinkscript.functions.annotations.FunctionParameterName;
import com.fenvetro.util.JsonColorAdapter;
import com.google.gson.annotations.JsonAdapter;

import java.awt.Color;

/**
 * {@link CustomColor} store color and index of the color.
 */
public class CustomColor {

    /**
     * Negative codes name special roles rather than palette positions. findByIndex maps VOLUME
     * through EOY, and BACK_GROUND, to their constants. It has no case for NEUTRAL_TICK,
     * SYMBOL_DEFAULT, GRID_DEFAULT or CURSOR, so those codes come back as COLOR_0.
     */
    public static final int VOLUME = -1;
    public static final int DRAWING = -2;
    public static final int OVAL = -3;
    public static final int UPTICK = -4;
    public static final int DOWNTICK = -5;
    public static final int ALERT = -6;
    public static final int EOY = -7;
    public static final int BACK_GROUND = -8;

    public static final int NEUTRAL_TICK = -9;
    public static final int SYMBOL_DEFAULT = -10;
    public static final int GRID_DEFAULT = -11;
    public static final int CURSOR = -12;

    /**
     * getSomeColor intercepts only these two negative codes; every other negative index there
     * wraps into the general slots by its absolute value.
     */
    public static final int MONKEY_VA = -30;
    public static final int MONKEY_POC = -31;

    /**
     * Some arbitrary number for default color
     */
    public static final int THINKSCRIPT_DEFAULT_FOREGROUND = -100;
    /**
     * Built with an explicit null color, so it equals any other instance with index -100 and no
     * color. findByIndex has no case for -100 or -101 and returns COLOR_0 for them.
     */
    public static final CustomColor DEFAULT_FOREGROUND = new CustomColor(THINKSCRIPT_DEFAULT_FOREGROUND, null);
    public static final int THINKSCRIPT_DEFAULT_BACKGROUND = -101;
    public static final CustomColor DEFAULT_BACKGROUND = new CustomColor(THINKSCRIPT_DEFAULT_BACKGROUND, null);

    /**
     * General slots 0 to 18 carry no color of their own. Equality needs a matching index and a
     * null color, so COLOR_3 does not equal the colored index-3 entry in DEFAULT_CUSTOM_COLORS.
     */
    public static final CustomColor COLOR_0 = new CustomColor(0);
    public static final CustomColor COLOR_1 = new CustomColor(1);
    public static final CustomColor COLOR_2 = new CustomColor(2);
    public static final CustomColor COLOR_3 = new CustomColor(3);
    public static final CustomColor COLOR_4 = new CustomColor(4);
    public static final CustomColor COLOR_5 = new CustomColor(5);
    public static final CustomColor COLOR_6 = new CustomColor(6);
    public static final CustomColor COLOR_7 = new CustomColor(7);
    public static final CustomColor COLOR_8 = new CustomColor(8);
    public static final CustomColor COLOR_9 = new CustomColor(9);
    public static final CustomColor COLOR_10 = new CustomColor(10);
    public static final CustomColor COLOR_11 = new CustomColor(11);
    public static final CustomColor COLOR_12 = new CustomColor(12);
    public static final CustomColor COLOR_13 = new CustomColor(13);
    public static final CustomColor COLOR_14 = new CustomColor(14);
    public static final CustomColor COLOR_15 = new CustomColor(15);
    public static final CustomColor COLOR_16 = new CustomColor(16);
    public static final CustomColor COLOR_17 = new CustomColor(17);
    public static final CustomColor COLOR_18 = new CustomColor(18);

    /**
     * Index 19 has no constant, so findByIndex("19") falls through to COLOR_0. Outside code
     * reaches these private slots 20–29 only through MONKEY_CUSTOM_COLORS and findByIndex, and
     * isMonkeyColorIndex tests exactly this range.
     */
    private static final CustomColor MONKEY_BARS_COLOR_0 = new CustomColor(20);
    private static final CustomColor MONKEY_BARS_COLOR_1 = new CustomColor(21);
    private static final CustomColor MONKEY_BARS_COLOR_2 = new CustomColor(22);
    private static final CustomColor MONKEY_BARS_COLOR_3 = new CustomColor(23);
    private static final CustomColor MONKEY_BARS_COLOR_4 = new CustomColor(24);
    private static final CustomColor MONKEY_BARS_COLOR_5 = new CustomColor(25);
    private static final CustomColor MONKEY_BARS_COLOR_6 = new CustomColor(26);
    private static final CustomColor MONKEY_BARS_COLOR_7 = new CustomColor(27);
    private static final CustomColor MONKEY_BARS_COLOR_8 = new CustomColor(28);
    private static final CustomColor MONKEY_BARS_COLOR_9 = new CustomColor(29);

    public static final CustomColor MONKEY_VA_COLOR = new CustomColor(MONKEY_VA);
    public static final CustomColor MONKEY_POC_COLOR = new CustomColor(MONKEY_POC);

    public static final CustomColor VOLUME_COLOR = new CustomColor(VOLUME);
    public static final CustomColor DRAWING_COLOR = new CustomColor(DRAWING);
    public static final CustomColor OVAL_COLOR = new CustomColor(OVAL);
    public static final CustomColor UPTICK_COLOR = new CustomColor(UPTICK);
    public static final CustomColor DOWNTICK_COLOR = new CustomColor(DOWNTICK);
    public static final CustomColor NEUTRAL_TICK_COLOR = new CustomColor(NEUTRAL_TICK);
    public static final CustomColor SYMBOL_DEFAULT_COLOR = new CustomColor(SYMBOL_DEFAULT);
    public static final CustomColor GRID_DEFAULT_COLOR = new CustomColor(GRID_DEFAULT);
    public static final CustomColor SUBGRAPH_BACKGROUND_COLOR = new CustomColor(BACK_GROUND);
    public static final CustomColor CURSOR_COLOR = new CustomColor(CURSOR);

    /**
     * Built through the Color-only constructor, so its index is 0, like every constant in the
     * color-only group further down.
     */
    public static final CustomColor VIOLET = new CustomColor(new Color(153, 153, 255));

    public static final CustomColor ALERT_COLOR = new CustomColor(ALERT);
    public static final CustomColor EOY_COLOR= new CustomColor(EOY);

    public static final CustomColor RAINBOW_PALETTE_COLOR_0 = new CustomColor(30);
    public static final CustomColor RAINBOW_PALETTE_COLOR_1 = new CustomColor(31);
    public static final CustomColor RAINBOW_PALETTE_COLOR_2 = new CustomColor(32);
    public static final CustomColor RAINBOW_PALETTE_COLOR_3 = new CustomColor(33);
    public static final CustomColor RAINBOW_PALETTE_COLOR_4 = new CustomColor(34);
    public static final CustomColor RAINBOW_PALETTE_COLOR_5 = new CustomColor(35);
    public static final CustomColor RAINBOW_PALETTE_COLOR_6 = new CustomColor(36);
    public static final CustomColor RAINBOW_PALETTE_COLOR_7 = new CustomColor(37);
    public static final CustomColor RAINBOW_PALETTE_COLOR_8 = new CustomColor(38);
    public static final CustomColor RAINBOW_PALETTE_COLOR_9 = new CustomColor(39);
    public static final CustomColor RAINBOW_PALETTE_COLOR_10 = new CustomColor(40);
    public static final CustomColor RAINBOW_PALETTE_COLOR_11 = new CustomColor(41);
    public static final CustomColor RAINBOW_PALETTE_COLOR_12 = new CustomColor(42);
    public static final CustomColor RAINBOW_PALETTE_COLOR_13 = new CustomColor(43);
    public static final CustomColor RAINBOW_PALETTE_COLOR_14 = new CustomColor(44);
    public static final CustomColor RAINBOW_PALETTE_COLOR_15 = new CustomColor(45);
    public static final CustomColor RAINBOW_PALETTE_COLOR_16 = new CustomColor(46);
    public static final CustomColor RAINBOW_PALETTE_COLOR_17 = new CustomColor(47);
    public static final CustomColor RAINBOW_PALETTE_COLOR_18 = new CustomColor(48);
    public static final CustomColor RAINBOW_PALETTE_COLOR_19 = new CustomColor(49);

    /**
     * Ten entries, which sets the modulus in getSomeColor; adding or reordering entries changes
     * which constant each out-of-range index wraps to.
     */
    public static final CustomColor[] ALL_CUSTOM_COLORS = {
            CustomColor.COLOR_0, CustomColor.COLOR_1, CustomColor.COLOR_2,
            CustomColor.COLOR_3, CustomColor.COLOR_4, CustomColor.COLOR_5,
            CustomColor.COLOR_6, CustomColor.COLOR_7, CustomColor.COLOR_8,
            CustomColor.COLOR_9};

    /**
     * Seventeen entries: slots 0–9 followed by 12–18, leaving out 10 and 11.
     */
    private static final CustomColor[] FULL_COMPATIBLE_PALETTE = {
            CustomColor.COLOR_0, CustomColor.COLOR_1, CustomColor.COLOR_2,
            CustomColor.COLOR_3, CustomColor.COLOR_4, CustomColor.COLOR_5,
            CustomColor.COLOR_6, CustomColor.COLOR_7, CustomColor.COLOR_8,
            CustomColor.COLOR_9, CustomColor.COLOR_12, CustomColor.COLOR_13,
            CustomColor.COLOR_14, CustomColor.COLOR_15, CustomColor.COLOR_16,
            CustomColor.COLOR_17, CustomColor.COLOR_18};

    /**
     * Sixteen entries. After each run of three general slots comes one of 12, 13 or 14, then 15–18
     * close the list. Slots 9, 10 and 11 are absent, so array positions do not match slot indices.
     */
    public static final CustomColor[] EXTENDED_PALETTE_COLORS = {
            CustomColor.COLOR_0, CustomColor.COLOR_1, CustomColor.COLOR_2, CustomColor.COLOR_12,
            CustomColor.COLOR_3, CustomColor.COLOR_4, CustomColor.COLOR_5, CustomColor.COLOR_13,
            CustomColor.COLOR_6, CustomColor.COLOR_7, CustomColor.COLOR_8, CustomColor.COLOR_14,
            CustomColor.COLOR_15, CustomColor.COLOR_16, CustomColor.COLOR_17, CustomColor.COLOR_18};

    public static final CustomColor[] MONKEY_CUSTOM_COLORS = {
            CustomColor.MONKEY_BARS_COLOR_0, CustomColor.MONKEY_BARS_COLOR_1, CustomColor.MONKEY_BARS_COLOR_2,
            CustomColor.MONKEY_BARS_COLOR_3, CustomColor.MONKEY_BARS_COLOR_4, CustomColor.MONKEY_BARS_COLOR_5,
            CustomColor.MONKEY_BARS_COLOR_6, CustomColor.MONKEY_BARS_COLOR_7, CustomColor.MONKEY_BARS_COLOR_8,
            CustomColor.MONKEY_BARS_COLOR_9};

    /**
     * The only palette entries that hold an actual Color. They are separate objects from
     * COLOR_0–COLOR_9 and serve solely as the lookup table for the static getColor(int).
     */
    private static final CustomColor[] DEFAULT_CUSTOM_COLORS = {
            new CustomColor(0, Color.MAGENTA), new CustomColor(1, new Color(8, 143, 8)),
            new CustomColor(2, new Color(238, 129, 129)), new CustomColor(3, new Color(0, 198, 255)),
            new CustomColor(4, new Color(255, 168, 0)), new CustomColor(5, Color.RED),
            new CustomColor(6, Color.BLUE), new CustomColor(7, new Color(115, 114, 114)),
            new CustomColor(8, new Color(130, 40, 180)), new CustomColor(9, Color.GREEN)};

    /**
     * Twenty entries covering indices 30–49 in order.
     */
    private static final CustomColor[] DEFAULT_RAINBOW_CUSTOM_COLORS = {
            CustomColor.RAINBOW_PALETTE_COLOR_0, CustomColor.RAINBOW_PALETTE_COLOR_1, CustomColor.RAINBOW_PALETTE_COLOR_2,
            CustomColor.RAINBOW_PALETTE_COLOR_3, CustomColor.RAINBOW_PALETTE_COLOR_4, CustomColor.RAINBOW_PALETTE_COLOR_5,
            CustomColor.RAINBOW_PALETTE_COLOR_6, CustomColor.RAINBOW_PALETTE_COLOR_7, CustomColor.RAINBOW_PALETTE_COLOR_8,
            CustomColor.RAINBOW_PALETTE_COLOR_9, CustomColor.RAINBOW_PALETTE_COLOR_10, CustomColor.RAINBOW_PALETTE_COLOR_11,
            CustomColor.RAINBOW_PALETTE_COLOR_12, CustomColor.RAINBOW_PALETTE_COLOR_13, CustomColor.RAINBOW_PALETTE_COLOR_14,
            CustomColor.RAINBOW_PALETTE_COLOR_15, CustomColor.RAINBOW_PALETTE_COLOR_16, CustomColor.RAINBOW_PALETTE_COLOR_17,
            CustomColor.RAINBOW_PALETTE_COLOR_18, CustomColor.RAINBOW_PALETTE_COLOR_19
    };

    /**
     * Palette slot or special-role code; stays 0 for instances built from a Color alone.
     */
    private int index;
    /**
     * Null for index-only slots. Gson writes and reads this field through JsonColorAdapter, while
     * index is handled as a plain int field.
     */
    @JsonAdapter(JsonColorAdapter.class)
    private Color color;

    // Static color's for default palette
    // --------------------------------------------------------------------

    public static final CustomColor BLACK = new CustomColor(Color.BLACK);
    public static final CustomColor GREEN = new CustomColor(Color.GREEN);
    public static final CustomColor WHITE = new CustomColor(Color.WHITE);
    public static final CustomColor GRAY = new CustomColor(Color.GRAY);
    public static final CustomColor RED = new CustomColor(Color.RED);
    public static final CustomColor YELLOW = new CustomColor(new Color(255, 255, 0));
    public static final CustomColor LIME = new CustomColor(new Color(191, 255, 0));
    public static final CustomColor LIGHT_GREEN = new CustomColor(new Color(0x90EE90));
    public static final CustomColor DARK_GREEN = new CustomColor(new Color(0x006400));
    public static final CustomColor CYAN = new CustomColor(new Color(0, 255, 255));
    public static final CustomColor LIGHT_ORANGE = new CustomColor(new Color(255, 165, 0));
    public static final CustomColor DARK_ORANGE = new CustomColor(new Color(255, 127, 0));
    public static final CustomColor LIGHT_RED = new CustomColor(new Color(255, 63, 0));
    public static final CustomColor DARK_RED = new CustomColor(new Color(128, 0, 0));
    public static final CustomColor PLUM = new CustomColor(new Color(128, 0, 128));
    public static final CustomColor MAGENTA = new CustomColor(new Color(0xff00ff));
    /**
     * new Color(0) yields opaque black, so this constant equals BLACK under equals and hashCode,
     * since both index and color match.
     */
    public static final CustomColor DEFAULT = new CustomColor(new Color(0));
    /**
     * Copies light gray's red, green and blue components and sets alpha to 144 out of 255, giving
     * a partly transparent gray.
     */
    public static final CustomColor DASH_COLOR = new CustomColor(new Color(Color.lightGray.getRed(), Color.lightGray.getGreen(), Color.lightGray.getBlue(), 144));
    public static final CustomColor LIGHT_GRAY = new CustomColor(Color.LIGHT_GRAY);
    public static final CustomColor DARK_GRAY = new CustomColor(Color.DARK_GRAY);
    public static final CustomColor PINK = new CustomColor(Color.PINK);
    public static final CustomColor ORANGE = new CustomColor(Color.ORANGE);

    public static final CustomColor BLUE = new CustomColor(Color.BLUE);

    // --------------------------------------------------------------------
    // Background Column Custom Colors
    // --------------------------------------------------------------------

    private static final int BG_COLOR_0_CODE = 100;
    private static final int BG_COLOR_1_CODE = 101;
    private static final int BG_COLOR_2_CODE = 102;
    private static final int BG_COLOR_3_CODE = 103;
    private static final int BG_COLOR_4_CODE = 104;
    private static final int BG_COLOR_5_CODE = 105;
    private static final int BG_COLOR_6_CODE = 106;
    private static final int BG_COLOR_7_CODE = 107;
    private static final int BG_COLOR_8_CODE = 108;

    /**
     * Background-column slots use codes 100–108, clear of every other range, so findByIndex can
     * tell them apart; like the general slots they carry no color.
     */
    public static final CustomColor BG_COLOR_0 = new CustomColor(BG_COLOR_0_CODE);
    public static final CustomColor BG_COLOR_1 = new CustomColor(BG_COLOR_1_CODE);
    public static final CustomColor BG_COLOR_2 = new CustomColor(BG_COLOR_2_CODE);
    public static final CustomColor BG_COLOR_3 = new CustomColor(BG_COLOR_3_CODE);
    public static final CustomColor BG_COLOR_4 = new CustomColor(BG_COLOR_4_CODE);
    public static final CustomColor BG_COLOR_5 = new CustomColor(BG_COLOR_5_CODE);
    public static final CustomColor BG_COLOR_6 = new CustomColor(BG_COLOR_6_CODE);
    public static final CustomColor BG_COLOR_7 = new CustomColor(BG_COLOR_7_CODE);
    public static final CustomColor BG_COLOR_8 = new CustomColor(BG_COLOR_8_CODE);

    /**
     * Nine entries in code order, returned by getAllBackGroundColors.
     */
    private static final CustomColor[] ALL_CUSTOM_BACK_GROUND_COLORS = {
            BG_COLOR_0, BG_COLOR_1, BG_COLOR_2, BG_COLOR_3, BG_COLOR_4,
            BG_COLOR_5, BG_COLOR_6, BG_COLOR_7, BG_COLOR_8
    };

    /**
     * Leaves index 0 and color null, so a fresh instance equals COLOR_0.
     */
    public CustomColor() {
    }

    /**
     * Stores both values as given, with no range check on index; null is accepted for color.
     */
    public CustomColor(int index, Color color) {
        this.index = index;
        this.color = color;
    }

    /**
     * Private, so outside code can make an index-only instance only by passing null explicitly to
     * the two-argument constructor.
     */
    private CustomColor(int index) {
        this(index, null);
    }

    /**
     * Copies both fields and shares the same Color object, which AWT keeps immutable. A null
     * argument throws NullPointerException on the field access.
     */
    public CustomColor(CustomColor custom_color) {
        this(custom_color.index, custom_color.color);
    }

    /**
     * Sets index 0, so an instance built this way equals only another index-0 instance with an
     * equal color.
     */
    public CustomColor(Color color) {
        this(0, color);
    }

    /**
     * Getter for custom color object by the index
     */
    public static CustomColor getColor(int index) {
        // Wraps the absolute value into the ten-entry DEFAULT_CUSTOM_COLORS table. For example,
        // index -13 gives 13 % 10 = 3, the entry with index 3 and color (0, 198, 255).
        // Math.abs(Integer.MIN_VALUE) stays negative, so that one input yields a negative array
        // index and throws ArrayIndexOutOfBoundsException.
        return DEFAULT_CUSTOM_COLORS[Math.abs(index) % DEFAULT_CUSTOM_COLORS.length];
    }

    /**
     * Custom color index
     */
    public int getIndex() {
        return index;
    }

    /**
     * Mutates in place. The static constants are shared, so calling a setter on one changes it for
     * every holder and alters its equals and hashCode.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * The color
     */
    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    /**
     * Customization of colors for Default Palette
     */
    public static CustomColor[] getAllColors() {
        // Returns the shared public array itself, not a copy, so writing into it changes what
        // getSomeColor picks for every caller.
        return ALL_CUSTOM_COLORS;
    }

    /**
     * Palette for Full Compatible Palette
     */
    public static CustomColor[] getFullCompatiblePalette() {
        // Returns the private array directly, so callers can still replace its elements.
        return FULL_COMPATIBLE_PALETTE;
    }

    /**
     * Palette for Extended Palette
     */
    public static CustomColor[] getExtendedPalette() {
        return EXTENDED_PALETTE_COLORS;
    }

    /**
     * Background column custom colors
     */
    public static CustomColor[] getAllBackGroundColors() {
        return ALL_CUSTOM_BACK_GROUND_COLORS;
    }

    /**
     * Custom colors for Color Palette
     */
    public static CustomColor[] getAllRainbowColors() {
        return DEFAULT_RAINBOW_CUSTOM_COLORS;
    }

    public static CustomColor getSomeColor(
        @FunctionParameterName("index")
        @DefaultIntValue(0)
        int index
    ) {
        // These two codes are checked before wrapping because their absolute values would
        // otherwise fold into slots 0 and 1: -30 gives 30 % 10 = 0 and -31 gives 1.
        if (index == MONKEY_VA) {
            return MONKEY_VA_COLOR;
        } else if (index == MONKEY_POC) {
            return MONKEY_POC_COLOR;
        }
        // Any other value wraps by absolute value into the ten general slots. For example, 23
        // gives COLOR_3, and VOLUME (-1) gives COLOR_1, not VOLUME_COLOR. Integer.MIN_VALUE stays
        // negative under Math.abs and makes the array index negative.
        return ALL_CUSTOM_COLORS[Math.abs(index) % ALL_CUSTOM_COLORS.length];
    }

    public static CustomColor findByIndex(String index) {
        // Integer.parseInt throws NumberFormatException for null or non-numeric text and for
        // values outside int range.
        int value = Integer.parseInt(index);
        // Returns shared constants rather than new objects, so mutating the result changes it for
        // every other holder.
        switch (value) {
        case 0: return COLOR_0;
        case 1: return COLOR_1;
        case 2: return COLOR_2;
        case 3: return COLOR_3;
        case 4: return COLOR_4;
        case 5: return COLOR_5;
        case 6: return COLOR_6;
        case 7: return COLOR_7;
        case 8: return COLOR_8;
        case 9: return COLOR_9;
        case 10: return COLOR_10;
        case 11: return COLOR_11;
        case 12: return COLOR_12;
        case 13: return COLOR_13;
        case 14: return COLOR_14;
        case 15: return COLOR_15;
        case 16: return COLOR_16;
        case 17: return COLOR_17;
        case 18: return COLOR_18;
        case VOLUME: return VOLUME_COLOR;
        case DRAWING: return DRAWING_COLOR;
        case OVAL: return OVAL_COLOR;
        case UPTICK: return UPTICK_COLOR;
        case DOWNTICK: return DOWNTICK_COLOR;
        case ALERT: return ALERT_COLOR;
        case EOY: return EOY_COLOR;
        case 20: return MONKEY_BARS_COLOR_0;
        case 21: return MONKEY_BARS_COLOR_1;
        case 22: return MONKEY_BARS_COLOR_2;
        case 23: return MONKEY_BARS_COLOR_3;
        case 24: return MONKEY_BARS_COLOR_4;
        case 25: return MONKEY_BARS_COLOR_5;
        case 26: return MONKEY_BARS_COLOR_6;
        case 27: return MONKEY_BARS_COLOR_7;
        case 28: return MONKEY_BARS_COLOR_8;
        case 29: return MONKEY_BARS_COLOR_9;
        case BG_COLOR_0_CODE: return BG_COLOR_0;
        case BG_COLOR_1_CODE: return BG_COLOR_1;
        case BG_COLOR_2_CODE: return BG_COLOR_2;
        case BG_COLOR_3_CODE: return BG_COLOR_3;
        case BG_COLOR_4_CODE: return BG_COLOR_4;
        case BG_COLOR_5_CODE: return BG_COLOR_5;
        case BG_COLOR_6_CODE: return BG_COLOR_6;
        case BG_COLOR_7_CODE: return BG_COLOR_7;
        case BG_COLOR_8_CODE: return BG_COLOR_8;
        case MONKEY_VA: return MONKEY_VA_COLOR;
        case MONKEY_POC: return MONKEY_POC_COLOR;
        case BACK_GROUND: return SUBGRAPH_BACKGROUND_COLOR;
        case 30: return RAINBOW_PALETTE_COLOR_0;
        case 31: return RAINBOW_PALETTE_COLOR_1;
        case 32: return RAINBOW_PALETTE_COLOR_2;
        case 33: return RAINBOW_PALETTE_COLOR_3;
        case 34: return RAINBOW_PALETTE_COLOR_4;
        case 35: return RAINBOW_PALETTE_COLOR_5;
        case 36: return RAINBOW_PALETTE_COLOR_6;
        case 37: return RAINBOW_PALETTE_COLOR_7;
        case 38: return RAINBOW_PALETTE_COLOR_8;
        case 39: return RAINBOW_PALETTE_COLOR_9;
        case 40: return RAINBOW_PALETTE_COLOR_10;
        case 41: return RAINBOW_PALETTE_COLOR_11;
        case 42: return RAINBOW_PALETTE_COLOR_12;
        case 43: return RAINBOW_PALETTE_COLOR_13;
        case 44: return RAINBOW_PALETTE_COLOR_14;
        case 45: return RAINBOW_PALETTE_COLOR_15;
        case 46: return RAINBOW_PALETTE_COLOR_16;
        case 47: return RAINBOW_PALETTE_COLOR_17;
        case 48: return RAINBOW_PALETTE_COLOR_18;
        case 49: return RAINBOW_PALETTE_COLOR_19;
        // Any code without a case falls back to COLOR_0 rather than failing. Examples are 19,
        // 50–99, 109 and above, -9 to -12, -100 and -101.
        default:
            return COLOR_0;
        }
    }

    @Override
    public String toString() {
        // Shows both fields; index-only slots print color=null.
        return "CustomColor{" +
                "index=" + index +
                ", color=" + color +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        CustomColor that = (CustomColor) o;

        // Compares colors in a null-safe way. Two index-only instances with the same index are
        // equal, while an index-only slot never equals a colored instance with that index.
        if (color != null ? !color.equals(that.color) : that.color != null) {
            return false;
        }
        return index == that.index;

    }

    @Override
    public int hashCode() {
        // Combines index and color with the usual 31 multiplier so that equal instances hash
        // equally. A null color contributes 0, so COLOR_3 hashes to 3.
        int result = index;
        result = 31 * result + (color != null ? color.hashCode() : 0);
        return result;
    }

    public static boolean isMonkeyColorIndex(int i) {
        // True for 20 through 29 inclusive, the monkey-bar slots. MONKEY_VA (-30), MONKEY_POC
        // (-31) and the rainbow slots 30–49 fall outside this range.
        return i >= 20 && i < 30;
    }
}
