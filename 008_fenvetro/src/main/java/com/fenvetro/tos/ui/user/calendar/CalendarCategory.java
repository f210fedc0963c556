/*
 * Keeps a shared, insertion-ordered registry of calendar categories and mirrors each one into the
 * miginfocom CategoryDepository, so category trees can show and check it. addCategory puts a
 * category into CATEGORIES and registers a depository Category whose id object is the
 * CalendarCategory itself; removeCategory undoes both steps. The lookup methods scan CATEGORIES
 * linearly by external key, name, GUI name or custom calendar id. Colour and icon come from a
 * ColorResolver. Equality and hashing use only the final name, so update can change every other
 * field without moving the object within the set.
 */
package com.fenvetro.tos.ui.user.calendar;

import com.fenvetro.tos.ccalendar.CustomCalendar;
import com.fenvetro.tos.ui.user.calendar.util.CalendarConstants;
import com.miginfocom.beans.CategoryTreeBean;
import com.miginfocom.calendar.category.Category;
import com.miginfocom.calendar.category.CategoryDepository;

import java.awt.Color;
import java.util.LinkedHashSet;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CalendarCategory {
    /**
     * Iteration order fixes the position returned by indexOf, which CalendarActivity uses for
     * ordering and hashing. Because equality is by name only, adding a second category with an
     * existing name leaves the first one in the set.
     */
    public static final LinkedHashSet<CalendarCategory> CATEGORIES = new LinkedHashSet<>();

    private final String name;
    private String guiName;
    protected ColorResolver colorResolver;
    private Object externalKey;
    private int customCalendarId;

    protected CalendarCategory(String name, String guiName, ColorResolver colorResolver, Object externalKey, int customCalendarId) {
        this.name = name;
        // localizeGuiName replaces "Futures Liquidation", in any letter case, with the
        // CustomCalendar.FuturesLiquidation GUI name.
        this.guiName = localizeGuiName(guiName);
        this.externalKey = externalKey;
        this.colorResolver = colorResolver;
        this.customCalendarId = customCalendarId;
    }

    /**
     * The comparison ignores case, and any other value is returned unchanged; null also passes
     * through, because equalsIgnoreCase(null) is false.
     */
    private static String localizeGuiName(String guiName) {
        if ("Futures Liquidation".equalsIgnoreCase(guiName)) {
            guiName = CustomCalendar.FuturesLiquidation.GUI_NAME;
        }
        return guiName;
    }

    public String getGuiName() {
        return guiName;
    }

    /**
     * name is not touched, so the object keeps its hash and its place in CATEGORIES. The
     * depository entry must already exist, which addCategory ensures, because the result of
     * getCategory(this) is used without a check.
     */
    public void update(String guiName, Object externalKey, ColorResolver colorResolver, int customCalendarId) {
        this.guiName = localizeGuiName(guiName);
        this.externalKey = externalKey;
        this.colorResolver = colorResolver;
        this.customCalendarId = customCalendarId;
        // update name in category (CategoryTreeBean)
        CategoryDepository.getCategory(this).setName(this.guiName);
    }

    /**
     * data is ignored; the icon comes from the current ColorResolver.
     */
    public Icon getIcon(@Nullable Object data) {
        return getIcon();
    }

    public Icon getIcon() {
        return colorResolver.getIcon();
    }

    public Color getForeground() {
        return colorResolver.getColor();
    }

    public String getName() {
        return name;
    }

    public Object getExternalKey() {
        return externalKey;
    }

    public int getCustomCalendarId() {
        return customCalendarId;
    }

    /**
     * Compares against the localized name, so a category created as "Futures Liquidation" also
     * matches.
     */
    public boolean isFuturesLiquidation() {
        return CustomCalendar.FuturesLiquidation.GUI_NAME.equalsIgnoreCase(guiName);
    }

    public static CalendarCategory addCategory(String name, String guiName, Color color, Icon icon, Object externalKey, int customCalendarId) {
        CalendarCategory category = new CalendarCategory(name, guiName, new StaticColorResolver(color, icon), externalKey, customCalendarId);
        addCategory(category);
        return category;
    }

    /**
     * Order matters: the depository Category is created with the CalendarCategory as its id, so
     * getCategory(category) on the next line finds it and can silently mark it checked through
     * CHECK_SELECTED_KEY.
     */
    protected static void addCategory(CalendarCategory category) {
        CATEGORIES.add(category);
        CategoryDepository.addBrokedCategory(new Category(category, category.getGuiName(), null),
                CalendarConstants.CALENDAR_MAIN_LAYOUT_SOURCE, 3);
        CategoryDepository.getCategory(category).setPropertySilent(CategoryTreeBean.CHECK_SELECTED_KEY, Boolean.TRUE, null);

    }

    /**
     * Removes the depository entry first, then returns whether CATEGORIES actually held the
     * category.
     */
    public static boolean removeCategory(CalendarCategory category) {
        CategoryDepository.removeBrokedCategoryById(category, CalendarConstants.CALENDAR_MAIN_LAYOUT_SOURCE, 4);
        return CATEGORIES.remove(category);
    }

    /**
     * Fails with IllegalStateException rather than returning null. A null argument matches
     * nothing, and building the message then throws NullPointerException.
     */
    @NotNull
    public static CalendarCategory findByExternalKey(Object externalKey) {
        for (CalendarCategory category : CATEGORIES) {
            if (category.externalKey.equals(externalKey)) {
                return category;
            }
        }
        throw new IllegalStateException("Not found by (" + externalKey.getClass().getSimpleName() + ") " + externalKey);
    }

    @Nullable
    public static CalendarCategory findByName(String name) {
        for (CalendarCategory category : CATEGORIES) {
            if (category.getName().equals(name)) {
                return category;
            }
        }
        return null;
    }

    @Nullable
    public static CalendarCategory findByGuiName(String name) {
        for (CalendarCategory category : CATEGORIES) {
            if (category.getGuiName().equals(name)) {
                return category;
            }
        }
        return null;
    }

    /**
     * Only categories whose external key is a CustomCalendar are considered, matched on that
     * calendar's getId(); the customCalendarId field is not consulted.
     */
    @Nullable
    public static CalendarCategory findByCustomCalendarId(int id) {
        for (CalendarCategory category : CATEGORIES) {
            if (category.getExternalKey() instanceof CustomCalendar && ((CustomCalendar) category.getExternalKey()).getId() == id) {
                return category;
            }
        }
        return null;
    }

    /**
     * Zero-based position in iteration order, matched by name, or -1 when absent; for example,
     * after adding A and then B, indexOf(B) is 1.
     */
    public static int indexOf(CalendarCategory category) {
        int c = 0;
        for (CalendarCategory calendarCategory : CATEGORIES) {
            if (calendarCategory.equals(category)) {
                return c;
            }
            c++;
        }
        return -1;
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof CalendarCategory)) return false;
        final CalendarCategory category = (CalendarCategory)o;
        return name != null ? name.equals(category.name) : category.name == null;
    }

    @Override
    public int hashCode() {
        return name != null ? name.hashCode() : 0;
    }

    public interface ColorResolver {
        Color getColor();

        Icon getIcon();
    }

    /**
     * Returns the colour and icon fixed at construction; the public addCategory wraps its Color
     * and Icon in one of these.
     */
    public static class StaticColorResolver implements ColorResolver {
        private final Color color;
        private final Icon icon;

        public StaticColorResolver(Color color, Icon icon) {
            this.color = color;
            this.icon = icon;
        }

        @Override
        public Color getColor() {
            return color;
        }

        @Override
        public Icon getIcon() {
            return icon;
        }
    }
}
