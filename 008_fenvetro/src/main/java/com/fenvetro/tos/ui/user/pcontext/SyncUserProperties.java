/*
 * Keeps a second user property map with its own singleton key and loading flag, holding the
 * settings gathered by extractSyncProperties: saved orders under "S_OR", color group symbols under
 * COLOR_GROUP_<n>, volatility strategy, corporate action marking and the P/L display method.
 * extractSyncProperties copies these from a full property map into a new map and fills in a
 * default P/L display method when none is defined. The static accessors read and write through
 * KEY, so they use the inherited copy-and-merge writes and change detection of UserProperties.
 */
package com.fenvetro.tos.ui.user.pcontext;

import com.fenvetro.tos.clientbase.util.Utils;
import com.fenvetro.tos.data.ColorGroup;
import com.fenvetro.tos.enums.PlDisplayMethod;
import com.fenvetro.tos.props.AbstractProperty;
import com.fenvetro.tos.props.AccountUserProperty;
import com.fenvetro.tos.props.TradingUserProperty;
import com.fenvetro.tos.ui.net.ContextDescriptor;

import java.util.HashMap;
import java.util.Map;

public class SyncUserProperties extends UserProperties {
    public static final SyncUserProperties KEY = new SyncUserProperties();
    /**
     * Shadows UserProperties.LOADING_KEY, giving this map a loading flag that is set by this
     * class's setLoaded.
     */
    public static final LoadingProperty LOADING_KEY = new LoadingProperty();

    public static void setLoaded(ContextDescriptor cd) {
        // The flag is bound only while it does not report loaded, so calling this again does not
        // bind it a second time.
        if (!LOADING_KEY.isLoaded(cd)) {
            cd.bind(LOADING_KEY);
        }
        LOADING_KEY.setLoaded(cd);
    }

    public static Map<String, String> extractSyncProperties(Map<String, String> props,
                                                            ContextDescriptor cd)
    {
        Map<String, String> syncProps = new HashMap<String, String>();
        // mergeKey copies only keys that are present, so an absent key stays absent instead of
        // being mapped to null.
        mergeKey("S_OR", props, syncProps);
        // Every color group's key is checked here, although setColorGroupSymbol stores symbols
        // only for synchronizable groups.
        for (ColorGroup group : ColorGroup.values()) {
            mergeKey(getColorGroupKey(group), props, syncProps);
        }
        // These two are copied through their typed accessors instead of by a presence check.
        AccountUserProperty.VOLATILITY_STRATEGY.setValue(syncProps, AccountUserProperty.VOLATILITY_STRATEGY.getValue(props));
        TradingUserProperty.MARK_CORP_ACTIONS.setValue(syncProps, TradingUserProperty.MARK_CORP_ACTIONS.getValue(props));
        String pldm = AccountUserProperty.PL_DISPLAY_METHOD.getValue(props);
        // An undefined method is replaced by the default for the context's TDA mode, so the
        // returned map gets a defined method name.
        if (PlDisplayMethod.isNotDefined(pldm)) {
            pldm = retrieveDefaultPlDisplayMethod(cd).name();
        }
        AccountUserProperty.PL_DISPLAY_METHOD.setValue(syncProps, pldm);
        return syncProps;
    }

    public static void setColorGroupSymbol(ContextDescriptor cd, ColorGroup group, String symbol) {
        // A symbol for a group that is not synchronizable is ignored without any signal to the
        // caller.
        if (group.isSynchronizable())
            KEY.add(cd, getColorGroupKey(group), symbol);
    }

    public static String get(ContextDescriptor cd, AbstractProperty.Str key) {
        return key.getValue(KEY.getAll(cd));
    }

    public static int get(ContextDescriptor cd, AbstractProperty.Int key) {
        return key.getValue(KEY.getAll(cd));
    }

    public static String getColorGroupSymbol(ContextDescriptor cd, ColorGroup group) {
        // Returns null when no symbol has been stored for the group.
        return KEY.get(cd, getColorGroupKey(group), null);
    }

    public static void setSavedOrders(ContextDescriptor cd, String savedOrders) {
        KEY.add(cd, "S_OR", savedOrders);
    }

    public static String getSavedOrders(ContextDescriptor cd) {
        return KEY.get(cd, "S_OR", null);
    }

    /**
     * For example, group number 3 gives "COLOR_GROUP_3".
     */
    public static String getColorGroupKey(ColorGroup group) {
        return "COLOR_GROUP_" + group.getGroupNumber();
    }

    private static void mergeKey(String key, Map<String, String> source, Map<String, String> dest) {
        if(source.containsKey(key)) {
            dest.put(key, source.get(key));
        }
    }

    private static PlDisplayMethod retrieveDefaultPlDisplayMethod(ContextDescriptor cd) {
        return PlDisplayMethod.getDefaultMethod(Utils.isTDAMode(cd));
    }
}
