/*
 * Defines the special execution instructions an order can carry, each with a short code, a
 * localizable GUI name and a GUI label. Labels are plain strings obtained once from
 * LocalizerHook.getString_u when the nested Constants class initializes, whereas
 * getLocalizedGuiName asks the LocalizableString on every call. Codes map back to constants
 * through findByCode, which throws on a miss, and localized names through fromLocalizedGuiName,
 * which returns null.
 */
package com.fenvetro.tos.enums;

import com.fenvetro.tos.localization.LocalizableString;
import com.fenvetro.tos.localizer.LocalizerHook;

import java.util.Arrays;

public enum OrderSpecialInstruction {

    FILL_OR_KILL("FOK", Constants.FOK_GUI_NAME, Constants.FOK_GUI_LABEL),
    ALL_OR_NONE("AON", Constants.AON_GUI_NAME, Constants.AON_GUI_LABEL),
    DO_NOT_REDUCE("DNR", Constants.DNR_GUI_NAME, Constants.DNR_GUI_LABEL),
    /**
     * Combined instruction with its own code; findByCode matches "AON/DNR" as a whole and does not
     * split it into AON and DNR.
     */
    ALL_OR_NONE_DO_NOT_REDUCE("AON/DNR", Constants.AONDNR_GUI_NAME, Constants.AONDNR_GUI_LABEL),
    /**
     * Explicit constant for no instruction, found by the code "NONE".
     */
    NONE("NONE", Constants.NONE_GUI_NAME, Constants.NONE_GUI_LABEL);

    private final String code;
    private final LocalizableString guiName;
    private final String guiLabel;

    OrderSpecialInstruction(String code, LocalizableString guiName, String guiLabel) {
        this.code = code;
        this.guiName = guiName;
        this.guiLabel = guiLabel;
    }

    public String getLocalizedGuiName() {
        return guiName.getLocalized();
    }

    public LocalizableString getGuiName() {
        return guiName;
    }

    public String getGuiLabel() {
        return guiLabel;
    }

    /**
     * Returns the default text of the GUI name, not the localized one.
     */
    public String getNonlocalizedGuiName() {
        return guiName.getDefault();
    }

    public String getCode() {
        return code;
    }

    /**
     * Exact, case-sensitive match on code; a null or unknown code throws IllegalArgumentException
     * instead of returning null.
     */
    public static OrderSpecialInstruction findByCode(String code) {
        for (OrderSpecialInstruction orderSpecialInstruction : values()) {
            if (orderSpecialInstruction.getCode().equals(code)) {
                return orderSpecialInstruction;
            }
        }
        throw new IllegalArgumentException("Can't find order special instruction by code: " + code);
    }

    /**
     * Returns the first constant in declaration order whose localized GUI name equals the
     * argument, or null if none does.
     */
    public static OrderSpecialInstruction fromLocalizedGuiName(String localizedGuiName) {
        return Arrays.stream(values())
                .filter(value -> value.getLocalizedGuiName().equals(localizedGuiName))
                .findFirst()
                .orElse(null);
    }

    /**
     * Nested holder so the enum constants can use these values in their arguments, which static
     * fields of the enum itself could not provide before their declaration.
     */
    private static class Constants {

        public static final LocalizableString FOK_GUI_NAME = new LocalizableString(
                "commonorder.enums.OrderSpecialInstruction.Constants.FokGuiName", "FOK");

        public static final LocalizableString AON_GUI_NAME = new LocalizableString(
                "commonorder.enums.OrderSpecialInstruction.Constants.AonGuiName", "AON");

        public static final LocalizableString DNR_GUI_NAME = new LocalizableString(
                "commonorder.enums.OrderSpecialInstruction.Constants.DnrGuiName", "DNR");

        public static final LocalizableString AONDNR_GUI_NAME = new LocalizableString(
                "commonorder.enums.OrderSpecialInstruction.Constants.AondnrGuiName", "AON/DNR");

        public static final LocalizableString NONE_GUI_NAME = new LocalizableString(
                "commonorder.enums.OrderSpecialInstruction.Constants.NoneGuiName", "NONE");

        public static final String FOK_GUI_LABEL = LocalizerHook.getString_u(
                "commonorder.enums.OrderSpecialInstruction.Constants.FokGuiLabel", "FILL_OR_KILL");

        public static final String AON_GUI_LABEL = LocalizerHook.getString_u(
                "commonorder.enums.OrderSpecialInstruction.Constants.AonGuiLabel", "ALL_OR_NONE");

        public static final String DNR_GUI_LABEL = LocalizerHook.getString_u(
                "commonorder.enums.OrderSpecialInstruction.Constants.DnrGuiLabel", "DO_NOT_REDUCE");

        public static final String AONDNR_GUI_LABEL = LocalizerHook.getString_u(
                "commonorder.enums.OrderSpecialInstruction.Constants.AondnrGuiLabel", "ALL_OR_NONE_DO_NOT_REDUCE");

        public static final String NONE_GUI_LABEL = LocalizerHook.getString_u(
                "commonorder.enums.OrderSpecialInstruction.Constants.NoneGuiLabel", "NONE");
    }
}
