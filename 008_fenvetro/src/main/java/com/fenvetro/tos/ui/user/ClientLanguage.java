package com.fenvetro.tos.ui.user;

import com.fenvetro.tos.enums.UserLanguage;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;

import org.jetbrains.annotations.NonNls;

/**
 * Client language enum.
 */
public enum ClientLanguage {
    EN_US(UserLanguage.ENGLISH, "English"),
    ZH_CN(UserLanguage.SIMPLIFIED_CHINESE, "简体"),
    ZH_TW(UserLanguage.TRADITIONAL_CHINESE, "繁體"),
    ZH_DB(UserLanguage.DEBUG_CHINESE, "囧 (Chinese, debug)");

    /**
     * Filled once by the static block below; if two constants shared a tag or GUI name, the later
     * constant would win.
     */
    private static final Map<String, ClientLanguage> TAG_TO_LANGUAGE = new HashMap<>();
    private static final Map<String, ClientLanguage> GUI_NAME_TO_LANGUAGE = new HashMap<>();
    private static final Map<UserLanguage, ClientLanguage> USER_LANGUAGE_TO_LANGUAGE = new EnumMap<>(UserLanguage.class);
    private static boolean debugLanguageEnabled;

    static {
        // Must stay above DEFAULT_LANGUAGE, because static initializers run in textual order and
        // the DEFAULT_LANGUAGE lookup needs these maps already filled.
        Arrays.stream(values()).forEach(l -> {
            TAG_TO_LANGUAGE.put(l.getLocale().toLanguageTag(), l);
            GUI_NAME_TO_LANGUAGE.put(l.getGuiName(), l);
            USER_LANGUAGE_TO_LANGUAGE.put(l.getUserLanguage(), l);
        });
    }

    /**
     * Resolved while DEFAULT_LANGUAGE itself is still null, so it stays null if no constant maps
     * to UserLanguage.DEFAULT_LANGUAGE.
     */
    public static final ClientLanguage DEFAULT_LANGUAGE = getLanguageForUserLanguage(UserLanguage.DEFAULT_LANGUAGE);

    private final UserLanguage userLanguage;
    private final String guiName;

    ClientLanguage(UserLanguage userLanguage, @NonNls String guiName) {
        this.userLanguage = userLanguage;
        this.guiName = guiName;
    }

    public UserLanguage getUserLanguage() {
        return userLanguage;
    }

    /**
     * @return GUI name for this client language
     */
    public String getGuiName() {
        return guiName;
    }

    /**
     * @return {@link Locale} for this client language
     */
    public Locale getLocale() {
        return userLanguage.getLocale();
    }

    /**
     * Returns the GUI name, so components that render values through toString show it, and
     * getLanguageForGuiName can map it back.
     */
    @Override
    public String toString() {
        return guiName;
    }

    /**
     * Affects only getValues and getGuiNames; the lookup methods still resolve debug languages.
     */
    public static void setDebugLanguageEnabled(boolean debugLanguageEnabled) {
        ClientLanguage.debugLanguageEnabled = debugLanguageEnabled;
    }

    /**
     * Returns a new array in declaration order, with debug languages left out unless enabled.
     */
    public static ClientLanguage[] getValues() {
        return getAvailableStream().toArray(ClientLanguage[]::new);
    }

    public static String[] getGuiNames() {
        return getAvailableStream().map(ClientLanguage::getGuiName).toArray(String[]::new);
    }

    /**
     * Returns {@link ClientLanguage} object by its IETF BCP 47 language tag
     *
     * @param tag IETF BCP 47 language tag
     * @return {@link ClientLanguage}
     */
    public static ClientLanguage getLanguageForTag(String tag) {
        // An unknown tag falls back to DEFAULT_LANGUAGE instead of returning null.
        return TAG_TO_LANGUAGE.getOrDefault(tag, DEFAULT_LANGUAGE);
    }

    /**
     * Returns {@link ClientLanguage} object for given GUI name
     *
     * @param guiName GUI name
     * @return {@link ClientLanguage}
     */
    public static ClientLanguage getLanguageForGuiName(String guiName) {
        return GUI_NAME_TO_LANGUAGE.getOrDefault(guiName, DEFAULT_LANGUAGE);
    }

    /**
     * Returns {@link ClientLanguage} object for given {@link UserLanguage}
     *
     * @param userLanguage user configuration language
     * @return {@link ClientLanguage}
     */
    public static ClientLanguage getLanguageForUserLanguage(UserLanguage userLanguage) {
        return USER_LANGUAGE_TO_LANGUAGE.getOrDefault(userLanguage, DEFAULT_LANGUAGE);
    }

    private static Stream<ClientLanguage> getAvailableStream() {
        return Arrays.stream(values())
                .filter(l -> !l.getUserLanguage().isDebugLanguage() || debugLanguageEnabled);
    }
}
