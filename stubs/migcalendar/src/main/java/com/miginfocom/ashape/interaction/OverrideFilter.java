// Stand-in for com.miginfocom.ashape.interaction.OverrideFilter of MiG Calendar, the outside
// calendar component library that no registry serves.
package com.miginfocom.ashape.interaction;

/**
 * Works out the value of a shape attribute for one subject (an activity view) while it is painted.
 */
public interface OverrideFilter {

    /**
     * @param defaultObject the value the attribute has without this filter
     * @return the value to use
     */
    Object getOverride(Object subject, Object defaultObject);
}
