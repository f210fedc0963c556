package com.fenvetro.tos.ui.user.customquote;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.customquotes.CustomQuotesCentral;

import java.util.Formatter;
import java.util.Objects;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class CustomQuoteKey {

    /**
     * Valid indexes are 0 to 99. Names and labels use index + 1, from CUSTOM1 to CUSTOM100.
     */
    private static final int FIRST_INDEX = 0;

    private static final int LAST_INDEX = 99;

    @NonNls
    private static final String INTERNAL_NAME_PREFIX = "CUSTOM";

    /**
     * Matches "CUSTOM" followed by zero or more digits, so a bare "CUSTOM" also matches.
     */
    private static final Pattern IS_CUSTOM = Pattern.compile(INTERNAL_NAME_PREFIX + "\\d*");

    private static final String CUSTOM_2D = LocalizerHook.getString_u(
        "clientbase.customquote.CustomQuoteKey.Custom2d",
        "Custom%2d");

    private final int index;

    public CustomQuoteKey(int index) {
        this.index = index;
        // An index outside 0 to 99 throws IllegalStateException, so no out-of-range key is ever
        // returned.
        if (index < FIRST_INDEX || index > LAST_INDEX)
            throw new IllegalStateException("Illegal index: " + index);
    }

    public int getIndex() {
        return index;
    }

    public String getInternalName() {
        // Index 0 gives "CUSTOM1"; index 99 gives "CUSTOM100".
        return INTERNAL_NAME_PREFIX + (index + 1);
    }

    public String getGuiName() {
        StringBuilder sb = new StringBuilder();
        Formatter f = new Formatter(sb);
        // With the default pattern, %2d pads to width two: index 0 gives "Custom 1" and index 9
        // gives "Custom10".
        f.format(CUSTOM_2D, index + 1);
        return sb.toString();
    }

    @Override
    public String toString() {
        return getInternalName();
    }

    /**
     * Returns the lowest free index, or null when all 100 are taken; the central is queried once
     * per index.
     */
    public static CustomQuoteKey getNextAvailableKey(ContextDescriptor cd) {
        for (int i = FIRST_INDEX; i <= LAST_INDEX; i++) {
            CustomQuoteKey nextKey = new CustomQuoteKey(i);
            if (!isDefined(cd, nextKey))
                return nextKey;
        }
        // all keys are busy
        return null;
    }

    /**
     * A key counts as defined when the central holds a quote at its index.
     */
    public static boolean isDefined(@NotNull ContextDescriptor cd, @NotNull CustomQuoteKey key) {
        Objects.requireNonNull(cd, "cd");
        Objects.requireNonNull(key, "key");
        CustomQuotesCentral customQuotesCentral = CustomQuotesCentral.KEY.getValue(cd);
        return customQuotesCentral.get(key.getIndex()) != null;
    }

    /**
     * Determines whether the name is a custom formula name of the form {@code CUSTOM\d*}.
     *
     * @param name the name to check.
     * @return true if the name denotes a custom formula.
     */
    public static boolean isCustom(String name) {
        return name != null && IS_CUSTOM.matcher(name).matches();
    }

    /**
     * For a {@code CUSTOM\d*} name, returns an associated CustomQuoteIndex.
     *
     * @throws NumberFormatException    if a numeric part is missing or cannot be parsed.
     */
    @NotNull
    public static CustomQuoteKey getCustomQuoteIndex(String name) {
        // Reverses getInternalName: "CUSTOM12" gives index 11. A bare "CUSTOM" throws
        // NumberFormatException, while "CUSTOM0" or numbers above 100 throw IllegalStateException.
        int code = Integer.parseInt(name.substring(INTERNAL_NAME_PREFIX.length())) - 1;
        return new CustomQuoteKey(code);
    }

}
