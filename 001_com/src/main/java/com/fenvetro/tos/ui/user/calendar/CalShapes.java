/*
 * Configures the drawing and handling of calendar activities through static state: one shared
 * ActivityAShapeBean plus static overrides on shapes whose names start with the calendar_ prefix.
 * Each category gets a named icon sub-shape, and a view shows only the icon of its own category.
 * Background and outline are hidden, text takes the category color, and each view's width follows
 * its title text. Clicks are replayed to the date area, and double clicks open details, with a
 * recurring activity resolved to an occurrence.
 */
package com.fenvetro.tos.ui.user.calendar;

import com.fenvetro.tos.ccalendar.CustomCalendarEvent;
import com.fenvetro.tos.reccurence.RecurrenceRule;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.commonui.dropdown.PointOfInterestResolver;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.MigCalendarColorScheme;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.actaccnt.ServerTimeManager;
import com.fenvetro.tos.ui.user.alert.dialog.time.TimeAlertHelper;
import com.fenvetro.tos.ui.user.calendar.activities.CalendarActivity;
import com.fenvetro.tos.ui.user.calendar.activities.CustomCalendarActivity;
import com.fenvetro.tos.ui.user.calendar.views.CalendarActivityView;
import com.miginfocom.ashape.Visibility;
import com.miginfocom.ashape.interaction.MouseInteractionEvent;
import com.miginfocom.ashape.interaction.MouseInteractionListener;
import com.miginfocom.ashape.interaction.MouseKeyInteractor;
import com.miginfocom.ashape.interaction.OverrideFilter;
import com.miginfocom.ashape.shapes.AShape;
import com.miginfocom.ashape.shapes.ImageAShape;
import com.miginfocom.beans.ActivityAShapeBean;
import com.miginfocom.calendar.activity.ActivityInteractor;
import com.miginfocom.calendar.activity.view.ActivityView;
import com.miginfocom.calendar.category.CategoryDepository;
import com.miginfocom.calendar.datearea.DefaultDateArea;
import com.miginfocom.util.dates.DateRangeI;
import com.miginfocom.util.gfx.ShapeGradientPaint;
import com.miginfocom.util.gfx.geometry.AbsRect;
import com.miginfocom.util.gfx.geometry.AlignRect;
import com.miginfocom.util.gfx.geometry.numbers.AtEnd;
import com.miginfocom.util.gfx.geometry.numbers.AtStart;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.TimeZone;

import org.jetbrains.annotations.NonNls;

public class CalShapes {

    @NonNls public static final String CONTEXT_KEY = "context";

    @NonNls private static final String PREFIX = "calendar_";
    /**
     * Not a compile-time constant. Static fields initialize in textual order and ACTIVITY_SHAPE is
     * declared last, so this is set before createActivityShape reads it as the title template.
     */
    private static final String SUMMARY = ActivityInteractor.TEMPL_SUMMARY.getName();
    /**
     * Sizes in font-size units; the getters below convert them to pixels with the look and feel
     * current at each call.
     */
    private static final float ICON_X_OFFSET_FS = 0.2f;
    private static final float ICON_OFFSET_FS = 1.5f;
    private static final float SINGLE_ICON_WIDTH_FS = 1.7f;

    private CalShapes() {}

    /**
     * Rebuilds ACTIVITY_SHAPE first, so the icon offsets fixed inside createActivityShape are
     * recomputed from the current look and feel, then runs the same steps as initShapes.
     */
    public static void reInitShapes() {
        ACTIVITY_SHAPE = createActivityShape();
        initCategories();
        configureShapes();
        setMouseCursor(PREFIX);
    }

    /**
     * Keeps ACTIVITY_SHAPE as built at class initialization; only the category colors and the
     * overrides are set from the current look and feel.
     */
    public static void initShapes() {
        initCategories();
        configureShapes();
        setMouseCursor(PREFIX);
    }

    private static int getIconXOffset() {
        return LAFUtil.convertFontSizeToPixels(LAFUtil.getCurrent(), ICON_X_OFFSET_FS);
    }

    private static int getIconOffset() {
        return LAFUtil.convertFontSizeToPixels(LAFUtil.getCurrent(), ICON_OFFSET_FS);
    }

    private static int getSingleIconWidth() {
        return LAFUtil.convertFontSizeToPixels(LAFUtil.getCurrent(), SINGLE_ICON_WIDTH_FS);
    }

    /**
     * The outline shape always reports the default arrow cursor, whatever cursor it would
     * otherwise have.
     */
    private static void setMouseCursor(String prefix) {
        ActivityInteractor.setStaticOverride(prefix + "defaultOutline",
            AShape.A_MOUSE_CURSOR, new OverrideFilter() {
                @Override
                public Object getOverride(Object subject, Object defaultObject) {
                    return Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
                }
            });
    }

    /**
     * Each icon sub-shape is named after its category, and configureShapes registers visibility
     * overrides under those same names; this is how a view shows only its own category's icon.
     */
    private static void assignCategoryIcons(ActivityAShapeBean activityDayAShape) {
        for (CalendarCategory category : CalendarCategory.CATEGORIES) {
            activityDayAShape.addSubShape(new ImageAShape(category.getName(), category.getIcon(),
                new AlignRect(new AtStart(getIconXOffset()), new AtStart(getIconXOffset()))));
        }
    }

    private static ActivityAShapeBean createActivityShape() {
        ActivityAShapeBean activityShape = new ActivityAShapeBean();
        activityShape.setBackgroundPlaceRect(new AbsRect(
            new AtStart(0), new AtStart(0), new AtEnd(0), new AtEnd(0), null, null, null));
        activityShape.setCornerRadius(0);
        activityShape.setOutlinePaint(Color.red);
        activityShape.setOutlineStrokeWidth(0);
        activityShape.setPaintContext(CONTEXT_KEY);
        activityShape.setShapeNamePrefix(PREFIX);
        activityShape.setTextTemplate("");
        activityShape.setTitleAlignX(new AtStart(0));
        activityShape.setTitleAlignY(new AtStart(0));
        activityShape.setTitleForeground(Color.orange);
        activityShape.setTitlePlaceRect(new AbsRect(
            new AtStartFs(ICON_OFFSET_FS), new AtStart(0), new AtEnd(0), new AtEnd(0), null, null, null));
        activityShape.setTitleTemplate(SUMMARY);
        activityShape.setDraggable(false);
        activityShape.setResizeHandles(-1);
        CalShapes.assignCategoryIcons(activityShape);
        activityShape.addMouseInteractionListener(new MouseInteractionListener() {
            @Override
            public void mouseInteracted(MouseInteractionEvent evt) {
                if (evt.getEventKey() == MouseKeyInteractor.MOUSE_CLICK) {
                    // replay the click as a full enter/press/release/exit sequence on the date area's listeners
                    MouseEvent me = evt.getOriginalEvent();
                    Component comp = me.getComponent();
                    // The cast requires the clicked component to be a DefaultDateArea; every
                    // registered mouse listener receives all four events, in order, for this one
                    // click.
                    DefaultDateArea dateArea = (DefaultDateArea) comp;
                    MouseListener[] listeners = dateArea.getListeners(MouseListener.class);
                    for (MouseListener ml : listeners) {
                        ml.mouseEntered(me);
                        ml.mousePressed(me);
                        ml.mouseReleased(me);
                        ml.mouseExited(me);
                    }
                } else if (evt.getEventKey() == MouseKeyInteractor.MOUSE_DOUBLE_CLICK) {
                    MouseEvent me = evt.getOriginalEvent();
                    CalendarActivityView view = (CalendarActivityView) evt.getMouseKeyInteractor().getInteracted();
                    // A double click on a view that groups several activities does nothing.
                    if (!view.isSingleActivity()) {
                        return;
                    }
                    DefaultDateAreaWithCD source = (DefaultDateAreaWithCD) me.getSource();
                    if (!source.isShowing()) {
                        // ignore views of a date area that is not displayed
                        return;
                    }
                    // The view's bounds become the active area on the source before the details
                    // popup opens against that source.
                    PointOfInterestResolver.overrideActiveArea(source, view.getBoundsUnion());
                    // The context descriptor comes from the clicked date area, so the details and
                    // the server time zone belong to that calendar.
                    CalendarActivity activity = getActivity((CalendarActivity) view.getModel(), source.getContextDescriptor(), view.getViewDateRange());
                    CalActivityListUtil.popupActivityDetails(source.getContextDescriptor(), activity, source);
                }
            }
        });
        return activityShape;
    }

    /**
     * A non-recurrent activity is returned unchanged; a recurrent one is wrapped in a new
     * CustomCalendarActivity at the computed start time.
     */
    private static CalendarActivity getActivity(CalendarActivity calendarActivity, ContextDescriptor cd, DateRangeI range) {
        if (!calendarActivity.isRecurrent()) {
            return calendarActivity;
        } else { // a recurrent activity is replaced by its next occurrence from the start of the viewed range
            // The cast requires every recurrent activity to be a CustomCalendarActivity.
            CustomCalendarActivity activity = (CustomCalendarActivity) calendarActivity;
            CustomCalendarEvent event = activity.getObject();
            RecurrenceRule rule = event.getRecurrenceRule();

            // The rule is expanded in this cd's server time zone, starting from the event's own
            // start time.
            TimeZone zone = ServerTimeManager.KEY.getTimeZone(cd);
            long next = TimeAlertHelper.getNextStartTime("US", event.getStartTime(), zone, rule, range.getStartMillis());
            return new CustomCalendarActivity(next, activity);
        }
    }

    private static void initCategories() {
        MigCalendarColorScheme currentScheme = LAFUtil.getCurrent().getColorScheme().getMigCalendarColorScheme();
        // In a sequential stream each category passes through peek and then forEach, so its colors
        // are updated from the current scheme before getForeground is read for the overrides.
        CalendarCategory.CATEGORIES.stream()
            .peek(cat -> BuiltInCalendarCategories.updateColorScheme(cat, currentScheme))
            .forEach(cat -> setCategoryOverride(cat, cat.getForeground()));
    }

    private static void setCategoryOverride(CalendarCategory id, Color baseColor) {
        // A null foreground fails here, with the category named in the message, instead of
        // registering null paints.
        if (baseColor == null) {
            throw new NullPointerException("baseColor for " + id);
        }
        // Three category depository shapes take the base color: the first as a gradient built from
        // it, the other two as the plain color.
        CategoryDepository.setOverride(id, "ctChkBb_l",
            AShape.A_PAINT, new ShapeGradientPaint(baseColor, 0.7f, 115, false));
        CategoryDepository.setOverride(id, "ctChkOl_l",
            AShape.A_PAINT, baseColor);
        CategoryDepository.setOverride(id, "ctLab_l",
            AShape.A_PAINT, baseColor);
        setActivityCategoryOverride(id, baseColor, PREFIX);
    }

    /**
     * Targets the shapes named with namePrefix, the same names used by variableShapeWidth and
     * setMouseCursor.
     */
    private static void setActivityCategoryOverride(CalendarCategory id, Color baseColor, String namePrefix) {
        String bgName = namePrefix + "defaultBackground";
        String outlineName = namePrefix + "defaultOutline";
        String textName = namePrefix + "defaultMainText";
        String titleName = namePrefix + "defaultTitleText";

        // hide background and outline
        CategoryDepository.setOverride(id, bgName, AShape.A_PAINT, null);
        CategoryDepository.setOverride(id, outlineName, AShape.A_PAINT, null);

        // paint text with main color
        CategoryDepository.setOverride(id, textName, AShape.A_PAINT, baseColor);
        CategoryDepository.setOverride(id, titleName, AShape.A_PAINT, baseColor);
    }

    private static void configureShapes() {
        for (final CalendarCategory category : CalendarCategory.CATEGORIES) {
            // Targets the icon sub-shape named after the category: it is visible only when the
            // view's category id is this very category object, compared by identity.
            ActivityInteractor.setStaticOverride(category.getName(), AShape.A_VISIBILITY, new OverrideFilter() {
                @Override
                public Object getOverride(Object subject, Object defaultObject) {
                    ActivityView view = (ActivityView) subject;
                    Object[] iDs = view.getCategoryIDs();
                    // Only the first id is compared; with assertions disabled, any further ids are
                    // ignored.
                    assert iDs.length == 1;
                    return iDs[0] == category? Visibility.TRUE : Visibility.FALSE;
                }
            });
        }

        variableShapeWidth(PREFIX);
    }

    /**
     * Background and outline both take their rect from getRect, which measures getText, so the
     * drawn box is sized to the same text the title shows.
     */
    private static void variableShapeWidth(String prefix) {
        ActivityInteractor.setStaticOverride(
            prefix + "defaultBackground", AShape.A_PLACE_RECT, new OverrideFilter() {
                @Override
                public Object getOverride(Object subject, Object defaultObject) {
                    CalendarActivityView view = (CalendarActivityView) subject;
                    return getRect(view);
                }
            });
        ActivityInteractor.setStaticOverride(
            prefix + "defaultOutline", AShape.A_PLACE_RECT, new OverrideFilter() {
                @Override
                public Object getOverride(Object subject, Object defaultObject) {
                    CalendarActivityView view = (CalendarActivityView) subject;
                    return getRect(view);
                }
            });
        ActivityInteractor.setStaticOverride(
            prefix + "defaultTitleText", AShape.A_TEXT, new OverrideFilter() {
                @Override
                public Object getOverride(Object subject, Object defaultObject) {
                    CalendarActivityView view = (CalendarActivityView) subject;
                    return getText(view);
                }
            });
    }

    /**
     * Returns null for an invisible view; otherwise a rect from the left edge, getWidth pixels
     * wide and spanning the full height.
     */
    private static com.miginfocom.util.gfx.geometry.AbsRect getRect(CalendarActivityView view) {
        if (!view.isVisible()) {
            return null;
        }

        int width = getWidth(view);
        return new AbsRect(new AtStart(0), new AtStart(0), new AtStart(width), new AtEnd(0), null, null, null);
    }

    /**
     * An invisible view is 0 wide, and a lone icon-mode view takes the fixed icon width. Otherwise
     * the text is measured in the shared shape's title font and the icon offset is added: text
     * measuring 20 pixels with a 15 pixel offset gives 35.
     */
    public static int getWidth(CalendarActivityView view) {
        if (!view.isVisible())
            return 0;
        if (view.isIconMode() && view.isSingleActivity())
            return getSingleIconWidth();
        String text = getText(view);
        int stringWidth = view.getParent().getFontMetrics(ACTIVITY_SHAPE.getTitleFont()).stringWidth(text);
        return stringWidth + getIconOffset();
    }

    /**
     * In icon mode the text is empty for a lone view and a count for a group, so three siblings
     * give " x3"; otherwise the text is the activity summary.
     */
    private static String getText(CalendarActivityView view) {
        if (view.isIconMode()) {
            return view.getSiblingCount() == 1 ? "" :
                " x" + view.getSiblingCount();
        } else {
            return view.getModel().getSummary();
        }
    }

    /**
     * Built during class initialization after the other static fields, replaced by reInitShapes,
     * and read by getWidth for its title font.
     */
    private static ActivityAShapeBean ACTIVITY_SHAPE = createActivityShape();
}
