/*
 * Builds one SVG icon per name in a fixed list when the class loads and keeps it in two maps, so
 * icons can be found by name and names by icon. The provider factory wraps this lookup together
 * with the default icon and raw-SVG decoding behind the CustomCalendarIconProvider interface. The
 * class also orders calendars with eternal ones first and reads SVG files into byte arrays. All
 * state is static and is filled once during class initialization.
 */
package com.fenvetro.tos.ccalendar;

import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseSVGIcon;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SVGGetter;
import com.fenvetro.tos.ui.seahorselaf.util.SVGUtil;
import com.fenvetro.tos.ui.user.centrals.ccalendar.CustomCalendarIconProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;

import org.apache.poi.util.IOUtils;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CustomCalendarUtils {

    /**
     * Used for both width and height of every icon created here.
     */
    private static final float ICON_SIZE = 1.3f;
    @NonNls
    private static final List<String> ICON_NAMES = Arrays.asList("icon_events_calendar_futures",
        "icon_events_conference_calls",
        "icon_events_dividends",
        "icon_events_earnings_unconf",
        "icon_events_earnings",
        "icon_events_econ",
        "icon_events_ipo",
        "icon_events_news",
        "icon_events_splits",
        "icon_events-public-events",
        "icon_events_media",
        "icon_events_chats"
    );

    /**
     * ICONS_TO_NAME_MAP and NAME_TO_ICON_MAP are filled together in populateMaps, so each icon and
     * its name map to each other.
     */
    private static final Map<Icon, String> ICONS_TO_NAME_MAP = new HashMap<>();
    private static final Map<String, Icon> NAME_TO_ICON_MAP = new HashMap<>();

    @NonNls
    public static final Icon DEFAULT_ICON = new SeahorseSVGIcon(new SVGGetter("icon_events_default"), ICON_SIZE, ICON_SIZE);

    static {
        // Static initializers run in textual order, so ICON_NAMES and both maps already exist when
        // this runs.
        populateMaps(ICON_NAMES);
    }

    private static void populateMaps(List<String> iconNames) {
        for (String name : iconNames) {
            SeahorseSVGIcon icon = new SeahorseSVGIcon(new SVGGetter(name), ICON_SIZE, ICON_SIZE);
            ICONS_TO_NAME_MAP.put(icon, name);
            NAME_TO_ICON_MAP.put(name, icon);
        }
    }

    private CustomCalendarUtils() {}

    @NotNull
    public static CustomCalendarIconProvider createCustomCalendarIconProvider() {
        return new CustomCalendarIconProvider() {
            @Nullable
            @Override
            public Icon getSvgIcon(byte[] data) {
                return SVGUtil.getSvgIcon(data);
            }

            @NotNull
            @Override
            public Icon getDefaultIcon() {
                return DEFAULT_ICON;
            }

            @Nullable
            @Override
            public Icon getIconByName(@NotNull String name) {
                return CustomCalendarUtils.getIconByName(name);
            }
        };
    }

    @Nullable
    public static Icon getIconByName(@NotNull String name) {
        // Looks the name up with the bright theme as the fallback choice.
        return getIconByName(name, true);
    }

    @Nullable
    public static Icon getIconByName(@NotNull String name, boolean brightTheme) {
        // The exact name is tried first, and the theme-prefixed name only if that fails; for
        // example ("foo", false) tries "foo" and then "dark/foo", and returns null if neither is
        // present.
        Icon icon = NAME_TO_ICON_MAP.get(name);
        if (icon == null) {
            @NonNls String iconName = (brightTheme ? "bright/" : "dark/") + name;
            icon = NAME_TO_ICON_MAP.get(iconName);
        }
        return icon;
    }

    public static Set<Icon> getAllIcons() {
        // The HashSet drops duplicate names, so the returned set has no particular order.
        Set<String> retValNames = new HashSet<>(ICON_NAMES);
        Set<Icon> set = new HashSet<>(retValNames.size());
        for (String s : retValNames) {
            // Uses the bright-theme lookup for each name.
            Icon icon = getIconByName(s);
            if (icon != null) {
                set.add(icon);
            }
        }
        return set;
    }

    public static String getNameForIcon(Icon icon) throws IllegalArgumentException {
        // Returns null for any icon not created in populateMaps.
        return ICONS_TO_NAME_MAP.get(icon);
    }

    public static List<CustomCalendar> moveEternalToFirstPos(Collection<CustomCalendar> customCalendars) {
        // Works on a copy, so the caller's collection is left unchanged.
        List<CustomCalendar> sortedCalendars = new ArrayList<>(customCalendars);

        // The comparator only separates eternal from non-eternal calendars, and List.sort is
        // stable, so order within each group is kept; for example [A, E1, B, E2] becomes [E1, E2,
        // A, B].
        sortedCalendars.sort((o1, o2) -> {
            if (o1.isEternal() && !o2.isEternal()) {
                return -1;
            }
            if (!o1.isEternal() && o2.isEternal()) {
                return 1;
            }
            return 0;
        });

        return sortedCalendars;
    }

    public static byte[] readSvgIconToByteArray(File file) {
        // Try-with-resources closes the stream; any IOException, including a missing file, yields
        // null, so callers must check the result.
        try (FileInputStream fin = new FileInputStream(file)) {
            return IOUtils.toByteArray(fin);
        } catch (IOException ignored) {
            return null;
        }
    }
}
