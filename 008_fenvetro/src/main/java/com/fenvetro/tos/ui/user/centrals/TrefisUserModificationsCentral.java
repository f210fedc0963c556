/*
 * Keeps one map of per-symbol user modification strings and publishes this object in the context
 * descriptor under an always-fire property key. Both update and put change the map and then set
 * the key again with this same instance, which is how listeners learn of a change. remove changes
 * the map without setting the key.
 */
package com.fenvetro.tos.ui.user.centrals;

import com.fenvetro.pcontext.AlwaysFirePropertyKey;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.config.Preferences;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class TrefisUserModificationsCentral {
    /**
     * Every setValue in this class passes the same instance, so notifications depend on this key
     * type firing even when the value is unchanged.
     */
    public static final PropertyKey<TrefisUserModificationsCentral> KEY = new AlwaysFirePropertyKey<TrefisUserModificationsCentral>(TrefisUserModificationsCentral.class, false);
    private final Map<String, String> userModifications = new HashMap<String, String>();
    private final ContextDescriptor cd;

    public static TrefisUserModificationsCentral lookup(ContextDescriptor cd) {
        return KEY.getValue(cd);
    }

    public TrefisUserModificationsCentral(ContextDescriptor cd) {
        this.cd = cd;
        cd.bind(KEY);
        KEY.setValue(cd, this);
        userModifications.entrySet();
    }
    
    /**
     * Remove any user modifications for the provided symbol.
     */
    public void remove(String symbol) {
        userModifications.remove(symbol);
    }
    

    /**
     * HashMap.entrySet is a view of the internal map, not a copy, so later changes show through
     * it.
     */
    public Set<Map.Entry<String, String>> getEntrySet() {
        return userModifications.entrySet();
    }
    
    /**
     * With keepOldModifications false, the map is cleared first and ends up holding only the
     * node's non-blank values. With true, the node's keys are merged into the existing map. A
     * value such as "  " for "AAPL" deletes any stored entry for "AAPL" instead of storing blanks.
     */
    public void update(Preferences trefisUserModificationsNode, boolean keepOldModifications) {
        if (!keepOldModifications)
            userModifications.clear();
        
        for (String key : trefisUserModificationsNode.keys()) {
            String value = trefisUserModificationsNode.get(key, null);
            if (!isEmpty(value))
                userModifications.put(key, value);
            else
                userModifications.remove(key);
        }
        KEY.setValue(cd,this);
    }
    
    public void put(String symbol, String data) {
        userModifications.put(symbol, data);
        KEY.setValue(cd,this);
    }
    
    public String get(String symbol) {
        return userModifications.get(symbol);
    }
        
    /**
     * Whitespace-only strings count as empty, as do null and "".
     */
    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }
}
