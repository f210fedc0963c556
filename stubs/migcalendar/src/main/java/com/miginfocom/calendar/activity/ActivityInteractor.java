// Stand-in for com.miginfocom.calendar.activity.ActivityInteractor of MiG Calendar, the outside
// calendar component library that no registry serves.
package com.miginfocom.calendar.activity;

import com.miginfocom.ashape.interaction.OverrideFilter;
import com.miginfocom.util.PropertyKey;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The template keys of activity texts and the overrides that apply to the shapes of every
 * activity view.
 */
public final class ActivityInteractor {
    /**
     * Stands for the activity's summary in a text template.
     */
    public static final PropertyKey TEMPL_SUMMARY = new PropertyKey("$summary$");

    private static final Map<String, Map<PropertyKey, OverrideFilter>> STATIC_OVERRIDES = new ConcurrentHashMap<>();

    private ActivityInteractor() {
    }

    /**
     * The filter works out the attribute of the named shape for each view painted; it replaces one
     * set before for the same shape and attribute.
     */
    public static void setStaticOverride(String shapeName, PropertyKey attribute, OverrideFilter filter) {
        STATIC_OVERRIDES.computeIfAbsent(shapeName, name -> new ConcurrentHashMap<>()).put(attribute, filter);
    }

    /**
     * The filter set for the shape and attribute, or null.
     */
    public static OverrideFilter getStaticOverride(String shapeName, PropertyKey attribute) {
        Map<PropertyKey, OverrideFilter> filters = STATIC_OVERRIDES.get(shapeName);
        return filters != null ? filters.get(attribute) : null;
    }

    /**
     * Replaces the summary key in the template with the activity's summary.
     */
    public static String resolveTemplate(String template, Activity activity) {
        if (template == null)
            return "";
        String summary = activity.getSummary();
        return template.replace(TEMPL_SUMMARY.getName(), summary != null ? summary : "");
    }
}
