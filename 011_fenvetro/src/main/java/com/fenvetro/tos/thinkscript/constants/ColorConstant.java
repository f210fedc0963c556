/*
 * Maps the ThinkScript "Color" constants onto CustomColor values. The id of each constant is the
 * CustomColor instance itself rather than a number, and getConstantName yields "Color.<NAME>".
 * Unlike several sibling enums, this one declares no RESOLVER.
 */
package com.fenvetro.tos.thinkscript.constants;

import com.fenvetro.tos.chartdata.ThinkScriptEnum;
import com.fenvetro.tos.chartdata.ThinkScriptEnumHelper;
import com.fenvetro.tos.thinkscript.data.CustomColor;

import java.util.List;

public enum ColorConstant implements ThinkScriptEnum<CustomColor> {

    GREEN(CustomColor.GREEN),
    WHITE(CustomColor.WHITE),
    GRAY(CustomColor.GRAY),
    RED(CustomColor.RED),
    YELLOW(CustomColor.YELLOW),
    LIME(CustomColor.LIME),
    CYAN(CustomColor.CYAN),
    PLUM(CustomColor.PLUM),
    BLUE(CustomColor.BLUE),
    MAGENTA(CustomColor.MAGENTA),
    BLACK(CustomColor.BLACK),
    PINK(CustomColor.PINK),
    ORANGE(CustomColor.ORANGE),
    VIOLET(CustomColor.VIOLET),

    LIGHT_GREEN(CustomColor.LIGHT_GREEN),
    DARK_GREEN(CustomColor.DARK_GREEN),

    LIGHT_ORANGE(CustomColor.LIGHT_ORANGE),
    DARK_ORANGE(CustomColor.DARK_ORANGE),

    LIGHT_RED(CustomColor.LIGHT_RED),
    DARK_RED(CustomColor.DARK_RED),

    LIGHT_GRAY(CustomColor.LIGHT_GRAY),
    DARK_GRAY(CustomColor.DARK_GRAY),

    /**
     * UPTICK, DOWNTICK and ENDOFYEAR use CustomColor fields whose names differ from the constant
     * names, so the script name (for example, "Color.UPTICK") is built from the enum name, not
     * from the CustomColor field.
     */
    UPTICK(CustomColor.UPTICK_COLOR),
    DOWNTICK(CustomColor.DOWNTICK_COLOR),

    ENDOFYEAR(CustomColor.EOY_COLOR),
    /**
     * CURRENT maps to CustomColor.DEFAULT rather than to a fixed hue.
     */
    CURRENT(CustomColor.DEFAULT);

    private final CustomColor id;

    public static final String FAMILY = "Color";
    public static final String PREFIX = FAMILY + '.';

    ColorConstant(CustomColor id) {
        this.id = id;
    }

    @Override
    public CustomColor getId() {
        return id;
    }

    @Override
    public String getConstantName() {
        return PREFIX + name();
    }

    @Override
    public List<String> getConstantNames() {
        return ThinkScriptEnumHelper.getConstantNames(this);
    }
}
