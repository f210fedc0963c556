/*
 * Keeps, per context, a name-sorted map from layout name to a registered tab. Registration does
 * nothing when the context holds no LayoutsMap under KEY, and readers get only an unmodifiable
 * view of the map.
 */
package com.fenvetro.tos.ui.user;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.util.ConfigurableTab;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

public class LayoutsMap {

//----------------- static ---------------

    // property key and registration of layouts
    public static final PropertyKey<LayoutsMap> KEY = new PropertyKey<LayoutsMap>(false);

    public static void registerLayout(ContextDescriptor cd, ConfigurableTab tab) {
        LayoutsMap layoutsMap = KEY.getValue(cd);
        if (layoutsMap == null)
            return;
        // The first registration for a name wins, so a later tab with the same layout name is
        // ignored rather than replacing the earlier one.
        if (!layoutsMap.map.containsKey(tab.getLayoutName()))
            layoutsMap.map.put(tab.getLayoutName(), tab);
    }

//--------- non-static ---------------

    private final Map<String, ConfigurableTab> map = new TreeMap<String, ConfigurableTab>();

    public ConfigurableTab get(String layout) {
        return map.get(layout);
    }

    public Map<String ,ConfigurableTab> getMap() {
        return Collections.unmodifiableMap(map);
    }
}
