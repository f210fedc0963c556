/*
 * Defines the built-in look-and-feel creators and a singleton registry of user-defined ones, which
 * are loaded through TosLafFileSaver when the class is initialized. Lookups by key check the
 * predefined map first and then the custom map. A null key resolves to BRIGHT, and an unknown key
 * resolves to null. getLookAndFeels and resolve return copies of custom entries, and
 * putLookAndFeel stores a copy, while getCustomLookAndFeels copies only the map. Puts and removals
 * are also written to or deleted from storage. Static fields initialize in textual order, so
 * BASE_LAFS_MAP is still empty while INSTANCE is being built.
 */
package com.fenvetro.tos.ui.user;

import com.fenvetro.logging.Logging;
import com.fenvetro.suit.ui.PredefinedLafId;
import com.fenvetro.tos.localization.LocalizableString;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.PredefinedColorPalette;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.PredefinedColorPalettes;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NonNls;

public class TosLookAndFeelManager {

    /**
     * Each name pairs a translation key with fallback text, and TosPredefinedLafCreator localizes
     * it on every getGuiName call.
     */
    private static class LafNames {
        public static final LocalizableString DARK_GUI_NAME = new LocalizableString(
            "userbase.TosLookAndFeelManager.LafNames.Dark",
            "Dark");
        public static final LocalizableString BRIGHT_GUI_NAME = new LocalizableString(
            "userbase.TosLookAndFeelManager.LafNames.Light",
            "Light");
        public static final LocalizableString HIGH_CONTRAST_DARK_GUI_NAME = new LocalizableString(
            "userbase.TosLookAndFeelManager.LafNames.HighContrastDark",
            "High contrast dark");
        public static final LocalizableString HIGH_CONTRAST_BRIGHT_GUI_NAME = new LocalizableString(
            "userbase.TosLookAndFeelManager.LafNames.HighContrastLight",
            "High contrast light");
        public static final LocalizableString OLD_TOS_GUI_NAME = new LocalizableString(
            "userbase.TosLookAndFeelManager.LafNames.OldSchool",
            "Old school TOS");
        public static final LocalizableString CHINESE_DARK_GUI_NAME = new LocalizableString(
            "userbase.TosLookAndFeelManager.LafNames.ChineseDark",
            "Chinese Dark");
        public static final LocalizableString CHINESE_BRIGHT_GUI_NAME = new LocalizableString(
            "userbase.TosLookAndFeelManager.LafNames.ChineseLight",
            "Chinese Light");
        public static final LocalizableString SSE_BRIGHT_GUI_NAME = new LocalizableString(
            "userbase.TosLookAndFeelManager.LafNames.SseLight",
            "SSE Light");
    }

    public static final TosLookAndFeelCreator DARK = new TosPredefinedLafCreator(
        PredefinedLafId.DARK.getId(),
        LafNames.DARK_GUI_NAME,
        PredefinedColorPalettes.DARK);
    public static final TosLookAndFeelCreator BRIGHT = new TosPredefinedLafCreator(
        PredefinedLafId.BRIGHT.getId(),
        LafNames.BRIGHT_GUI_NAME,
        PredefinedColorPalettes.BRIGHT);
    public static final TosLookAndFeelCreator HIGH_CONTRAST_DARK = new TosPredefinedLafCreator(
        PredefinedLafId.HIGH_CONTRAST_DARK.getId(),
        LafNames.HIGH_CONTRAST_DARK_GUI_NAME,
        PredefinedColorPalettes.HIGH_CONTRAST_DARK);
    public static final TosLookAndFeelCreator HIGH_CONTRAST_BRIGHT = new TosPredefinedLafCreator(
        PredefinedLafId.HIGH_CONTRAST_BRIGHT.getId(),
        LafNames.HIGH_CONTRAST_BRIGHT_GUI_NAME,
        PredefinedColorPalettes.HIGH_CONTRAST_BRIGHT);

    public static final TosLookAndFeelCreator OLD_TOS = new TosPredefinedLafCreator(
        PredefinedLafId.OLD_TOS.getId(),
        LafNames.OLD_TOS_GUI_NAME,
        PredefinedColorPalettes.OLD_TOS);

    public static final TosLookAndFeelCreator CHINESE_DARK = new TosPredefinedLafCreator(
        PredefinedLafId.CHINESE_DARK.getId(),
        LafNames.CHINESE_DARK_GUI_NAME,
        PredefinedColorPalettes.CHINESE_DARK);

    public static final TosLookAndFeelCreator CHINESE_BRIGHT = new TosPredefinedLafCreator(
        PredefinedLafId.CHINESE_BRIGHT.getId(),
        LafNames.CHINESE_BRIGHT_GUI_NAME,
        PredefinedColorPalettes.CHINESE_BRIGHT);

    public static final TosLookAndFeelCreator SSE_BRIGHT = new TosPredefinedLafCreator(
        PredefinedLafId.SSE_BRIGHT.getId(),
        LafNames.SSE_BRIGHT_GUI_NAME,
        PredefinedColorPalettes.SSE_BRIGHT);

    /**
     * This order is the order of the predefined entries in getLookAndFeels and in the theme
     * options of UserStartOptionsManager. Arrays.asList gives a fixed-size list, so entries cannot
     * be added or removed.
     */
    public static final Collection<TosLookAndFeelCreator> PREDEFINED_LAFS = Arrays.asList(
            DARK,
            HIGH_CONTRAST_DARK,

            BRIGHT,
            HIGH_CONTRAST_BRIGHT,

            OLD_TOS,

            CHINESE_DARK,
            CHINESE_BRIGHT,
            SSE_BRIGHT);

    public static final Collection<TosLookAndFeelCreator> HIGH_CONTRAST_GROUP_LAFS = Arrays.asList(DARK, HIGH_CONTRAST_DARK, BRIGHT, HIGH_CONTRAST_BRIGHT);

    /**
     * List.of makes this list immutable.
     */
    public static final List<TosLookAndFeelCreator> LOGIN_DIALOG_LAFS = List.of(DARK, BRIGHT);

    /**
     * Collectors.toMap keys this by getLafKey, so two predefined creators with the same key would
     * throw IllegalStateException during class initialization.
     */
    public static final Map<String, TosLookAndFeelCreator> PREDEFINED_LAFS_MAP = createLafMap(PREDEFINED_LAFS);

    // must be initialized before INSTANCE, whose constructor may log
    @NonNls
    private static final Logging log = Logging.getLogging(TosLookAndFeelManager.class);

    /**
     * The loader runs once, on first use of the class; the protected constructor accepts any
     * LookAndFeelsLoader.
     */
    private static final TosLookAndFeelManager INSTANCE = new TosLookAndFeelManager(TosLafFileSaver::loadLafs);

    public static TosLookAndFeelManager getInstance() {
        return INSTANCE;
    }

    /**
     * Maps each parent palette to its base theme, leaving out the high-contrast variants.
     * LinkedHashMap keeps the insertion order of the block below.
     */
    public static final Map<PredefinedColorPalette, TosLookAndFeelCreator> BASE_LAFS_MAP = new LinkedHashMap<>();
    static {
        putBaseLaf(DARK);
        putBaseLaf(BRIGHT);

        putBaseLaf(OLD_TOS);

        putBaseLaf(CHINESE_DARK);
        putBaseLaf(CHINESE_BRIGHT);

        putBaseLaf(SSE_BRIGHT);
    }

    private final Map<String, TosCustomLafCreator> customLookAndFeels;

    public interface LookAndFeelsLoader {

        Collection<TosCustomLafCreator> loadLafs() throws IOException;
    }

    /**
     * On IOException the error is logged and the manager starts with no custom themes. A duplicate
     * key among loaded creators makes createLafMap throw IllegalStateException, which propagates
     * out of the constructor.
     */
    protected TosLookAndFeelManager(LookAndFeelsLoader lookAndFeelsLoader) {
        Map<String, TosCustomLafCreator> customMap = null;
        try {
            Collection<TosCustomLafCreator> loadedLafs = lookAndFeelsLoader.loadLafs();

            customMap = createLafMap(loadedLafs);
        } catch (IOException e) {
            log.error("Error on loading custom LookAndFeels", e);
        }

        customLookAndFeels = customMap != null ? new HashMap<>(customMap) : Collections.emptyMap();
    }

    /**
     * Custom copies come first, in unspecified HashMap order, followed by the shared predefined
     * creators. A name search over this list therefore finds a custom theme before a predefined
     * one with the same GUI name.
     */
    public Collection<TosLookAndFeelCreator> getLookAndFeels() {
        List<TosLookAndFeelCreator> result = customLookAndFeels.values().stream()
                .map(TosCustomLafCreator::new) // copy value, to prevent instance modification
                .collect(Collectors.toList());
        result.addAll(PREDEFINED_LAFS);

        return result;
    }

    /**
     * Replaces any entry with the same key. The map is updated before saving, so a failed save is
     * only logged and the theme stays in memory.
     */
    public void putLookAndFeel(TosCustomLafCreator newLookAndFeel) {
        customLookAndFeels.put(newLookAndFeel.getLafKey(), new TosCustomLafCreator(newLookAndFeel));
        try {
            TosLafFileSaver.saveLaf(newLookAndFeel);
        } catch (IOException e) {
            log.error("Error on saving custom LookAndFeel: " + newLookAndFeel.getGuiName(), e);
        }
    }

    public void removeLookAndFeel(TosCustomLafCreator lookAndFeelToRemove) {
        customLookAndFeels.remove(lookAndFeelToRemove.getLafKey());
        TosLafFileSaver.deleteLaf(lookAndFeelToRemove);
    }

    /**
     * A custom entry whose key equals a predefined key is never returned here.
     */
    public TosLookAndFeelCreator resolve(String lafKey) {
        if (lafKey == null) {
            return BRIGHT;
        }

        TosLookAndFeelCreator predefinedLaf = PREDEFINED_LAFS_MAP.get(lafKey);
        if (predefinedLaf != null) {
            return predefinedLaf;
        }

        TosCustomLafCreator customLaf = customLookAndFeels.get(lafKey);
        return customLaf != null ? new TosCustomLafCreator(customLaf) : null; // copy value, to prevent instance modification
    }

    public Map<String, TosCustomLafCreator> getCustomLookAndFeels() {
        return new HashMap<>(customLookAndFeels);
    }

    /**
     * Predefined names are localized at call time, and every call copies each custom theme through
     * getLookAndFeels.
     */
    public boolean checkOverwriteConflict(String lafName) {
        return getLookAndFeels().stream().anyMatch(laf -> laf.getGuiName().equals(lafName));
    }

    /**
     * Both lookups run before any change. If a custom theme already uses newName, it is removed
     * from the map and from storage; the theme found under oldName is then renamed in place and
     * put again as a saved copy. If oldName is not found, nothing changes.
     */
    public void renameFromShared(String oldName, String newName) {
        Optional<TosCustomLafCreator> lafFromSharedOptional = getByName(oldName);
        Optional<TosCustomLafCreator> lafExistedOptional = getByName(newName);

        if (lafFromSharedOptional.isPresent()) {
            lafExistedOptional.ifPresent(this::removeLookAndFeel);
            TosCustomLafCreator lafFromShared = lafFromSharedOptional.get();
            lafFromShared.setGuiName(newName);
            putLookAndFeel(lafFromShared);
        }
    }

    /**
     * Returns the stored instance, not a copy. When several themes share a name, which one is
     * found depends on HashMap order.
     */
    private Optional<TosCustomLafCreator> getByName(String name) {
        return customLookAndFeels.values().stream().filter(laf -> laf.getGuiName().equals(name)).findFirst();
    }

    private static <T extends TosLookAndFeelCreator> Map<String, T> createLafMap(Collection<T> collection) {
        return collection.stream().collect(Collectors.toMap(TosLookAndFeelCreator::getLafKey, Function.identity()));
    }

    /**
     * A later creator with the same parent palette replaces an earlier one.
     */
    private static void putBaseLaf(TosLookAndFeelCreator laf) {
        BASE_LAFS_MAP.put(laf.getParentPalette(), laf);
    }
}
