/*
 * Keeps a script's background and title colors and builds validated RGB colors, reporting bad
 * components through the ScriptErrorsApi given at construction. It also grows per-bar color
 * arrays, either seeding a fresh prefix or copying entries already calculated.
 */
package com.fenvetro.tos.thinkscript.data;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.ScriptErrorsApi;
import com.fenvetro.tos.thinkscript.functions.annotations.FunctionParameterName;
import com.fenvetro.tos.thinkscript.functions.annotations.TypeForRenderer;

import java.awt.Color;

public class ThinkScriptColorSupport {
    public ThinkScriptColorSupport(ScriptErrorsApi scriptErrorApi) {
        this.scriptErrorApi = scriptErrorApi;
    }

    /**
     * Localized format; %s receives the name of the failing component.
     */
    private static final String COLOR_PARAMETER_ERROR = LocalizerHook.getString_u("toschart.thinkscript.data.ThinkScriptColorSupport.ColorParameterError",
            "Color parameter outside of expected range: %s");
    private final ScriptErrorsApi scriptErrorApi;
    private CustomColor backgroundColor;
    private CustomColor titleColor;


    public void assignBackgroundColor(CustomColor color) {
        backgroundColor = color;
    }

    public void assignTitleColor(@FunctionParameterName("color") CustomColor color) {
        titleColor = color;
    }

    public CustomColor takeTitleColor() {
        return titleColor;
    }

    public CustomColor getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * Only the bar whose index plus offset equals the last real index changes the background, and
     * CustomColor.DEFAULT is stored as null.
     */
    public void assignBackgroundColor(int currentIndex, int offset, ScriptDataAccessApi sdaa, @FunctionParameterName("color") CustomColor color) {
        int lastIndex = currentIndex + offset;
        if (lastIndex == sdaa.getLastRealIndex()) {
            assignBackgroundColor(color != CustomColor.DEFAULT ? color : null);
        }
    }

    @SuppressWarnings("MethodMayBeStatic")
    public CustomColor createColor(@FunctionParameterName("red")   @TypeForRenderer(int.class) double dr,
                             @FunctionParameterName("green") @TypeForRenderer(int.class) double dg,
                             @FunctionParameterName("blue")  @TypeForRenderer(int.class) double db)
    {
        // Components are truncated toward zero, so 255.9 passes as 255 and -0.5 as 0, while 256
        // fails. Red, green and blue are checked in that order, and only the first failure is
        // reported.
        int r = (int) dr;
        int g = (int) dg;
        int b = (int) db;

        if (r < 0 || r > 255) {
            scriptErrorApi.addError(String.format(COLOR_PARAMETER_ERROR, "Red"));
            return CustomColor.WHITE;
        }

        if (g < 0 || g > 255) {
            scriptErrorApi.addError(String.format(COLOR_PARAMETER_ERROR, "Green"));
            return CustomColor.WHITE;
        }

        if (b < 0 || b > 255) {
            scriptErrorApi.addError(String.format(COLOR_PARAMETER_ERROR, "Blue"));
            return CustomColor.WHITE;
        }

        // An IllegalArgumentException from Color is reported with its message and also yields
        // white.
        try {
            return new CustomColor(new Color(r, g, b));
        } catch (IllegalArgumentException ex) {
            scriptErrorApi.addError(ex.getMessage());
            return CustomColor.WHITE;
        }
    }

    public static CustomColor[] extendColorArray(CustomColor[] colors, CustomColor initialColor, int startFrom, int lastCalculatedIndex, int reqInd) {
        // An array that already holds reqInd entries is returned unchanged.
        if (colors.length < reqInd) {
            int minFrom = lastCalculatedIndex - 1;
            CustomColor[] tmp = new CustomColor[reqInd];
            // If the old array is shorter than startFrom, its contents are dropped and the first
            // min(startFrom, reqInd) slots get initialColor. Otherwise the first
            // lastCalculatedIndex entries are copied, capped by the old length and never fewer
            // than zero. Example: length 5, startFrom 2, lastCalculatedIndex 3 and reqInd 8 copy 3
            // entries and leave 5 slots null.
            if (colors.length < startFrom) {
                for (int i = 0; i < Math.min(startFrom, tmp.length); i++) {
                    tmp[i] = initialColor;
                }
            } else {
                System.arraycopy(colors, 0, tmp, 0, Math.max(0, Math.min(minFrom + 1, colors.length)));
            }
            colors = tmp;
        }
        return colors;
    }

}
