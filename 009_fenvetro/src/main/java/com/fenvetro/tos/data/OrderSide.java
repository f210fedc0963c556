/*
 * Maps a signed order quantity to a trade direction: positive is BUY, negative is SELL, anything
 * else is UNKNOWN. Each side carries a sign multiplier (1, -1 or 0), a fixed caption, a full
 * caption and a display name fetched by key through LocalizerHook. UNKNOWN has an empty caption
 * but "UNDEFINED" as its full caption.
 */
package com.fenvetro.tos.data;

import com.fenvetro.tos.localizer.LocalizerHook;

import java.util.Arrays;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public enum OrderSide {
    SELL(Constants.SELL_CAPTION, -1, Constants.SELL_CAPTION, Constants.SELL_GUI_NAME),
    BUY(Constants.BUY_CAPTION, 1, Constants.BUY_CAPTION, Constants.BUY_GUI_NAME),
    UNKNOWN("", 0, Constants.UNKNOWN_CAPTION, Constants.UNKNOWN_GUI_NAME);

    private final String caption;
    private final int multiplier;
    private final String fullCaption;
    private final String guiName;

    OrderSide(String caption, int multiplier, String fullCaption, String guiName) {
        this.caption = caption;
        this.multiplier = multiplier;
        this.fullCaption = fullCaption;
        this.guiName = guiName;
    }

    public int getMultiplier() {
        return multiplier;
    }

    public String getCaption() {
        return caption;
    }

    public String getFullCaption() {
        return fullCaption;
    }

    public String getGuiName() {
        return guiName;
    }

    /**
     * BUY and SELL swap; UNKNOWN maps to itself.
     */
    public @NotNull OrderSide opposite() {
        if (this == SELL) {
            return BUY;
        } else if (this == BUY) {
            return SELL;
        }

        return UNKNOWN;
    }

    /**
     * Comparisons with NaN are false, so NaN lands on UNKNOWN, as do 0.0 and -0.0; for example 2.5
     * gives BUY and -1 gives SELL.
     */
    public static @NotNull OrderSide getOrderSide(double quantity) {
        return quantity > 0.0D ? BUY : (quantity < 0.0D ? SELL : UNKNOWN);
    }

    /**
     * Matches by exact, case-sensitive equality against the localized display names, checking
     * SELL, BUY, then UNKNOWN. Returns null when nothing matches, including for a null argument.
     */
    public static OrderSide fromGuiName(String guiName) {
        return Arrays.stream(OrderSide.values())
                .filter(value -> value.getGuiName().equals(guiName))
                .findFirst()
                .orElse(null);

    }

    /**
     * A nested holder lets the enum constant declarations above use these values. The display
     * names are not compile-time constants, so they are computed when this class is first
     * initialized.
     */
    private static class Constants {
        @NonNls private static final String BUY_CAPTION = "BUY";
        @NonNls private static final String SELL_CAPTION = "SELL";
        @NonNls private static final String UNKNOWN_CAPTION = "UNDEFINED";
        private static final String BUY_GUI_NAME = LocalizerHook.getString_u("commonorder.data.OrderSide.Constants.BuyGuiName", BUY_CAPTION);
        private static final String SELL_GUI_NAME = LocalizerHook.getString_u("commonorder.data.OrderSide.Constants.SellGuiName", SELL_CAPTION);
        private static final String UNKNOWN_GUI_NAME = LocalizerHook.getString_u("commonorder.data.OrderSide.Constants.UnknownGuiName", "UNKNOWN");
    }
}
