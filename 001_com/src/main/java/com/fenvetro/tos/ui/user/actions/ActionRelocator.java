package com.fenvetro.tos.ui.user.actions;

import com.fenvetro.pcontext.PropertyContext;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.ui.net.ContextDescriptor;

import java.util.HashMap;
import java.util.Map;

/**
 * Class encapsulating mechanism for context dependent re-locations
 * of {@link ActionKey action keys}.
 */
public class ActionRelocator {
    /**
     * Relocator of the enclosing context, set by install. Lookups fall back to it when this map
     * has no entry.
     */
    private ActionRelocator parent;
    public static final PropertyKey<ActionRelocator> KEY = new PropertyKey<ActionRelocator>(ActionRelocator.class);
    private final Map<ActionKey, ActionKey> map = new HashMap<ActionKey, ActionKey>();

    /**
     * Creates relocation for specified key.
     * This method should be called only once per key, otherwise {@link IllegalStateException} is thrown.
     *
     * @param originalKey Original action key which should be replaced for this context.
     * @param relocateKey New key
     */
    public void relocate(ActionKey originalKey, ActionKey relocateKey) {
        if (map.put(originalKey, relocateKey) != null)
            throw new IllegalStateException("Key is already relocated in this context: " + originalKey);
    }

    /**
     * Relocates specified original key to specified context.
     * This helper method will call {@link #install(com.fenvetro.pcontext.PropertyContext)}
     * to install relocator in specified context if it is not installed there.
     * @param cd Context descriptor to relocate keys in
     * @param originalKey Original key which should be replaced for this context.
     * @param relocateKey New relocate action
     */
    public static void relocate(ContextDescriptor cd, ActionKey originalKey, ActionKey relocateKey) {
        install(cd).relocate(originalKey, relocateKey);
    }

    /**
     * Returns relocate key for specified key
     * @param key Original versions of the key
     * @return Relocated key or null if relocation is not available.
     */
    public ActionKey getRelocation(ActionKey key) {
        // Local entries shadow those of ancestors, and the chain ends at a relocator with no
        // parent.
        ActionKey oldKey = map.get(key);
        if (oldKey == null && parent != null)
            oldKey = parent.getRelocation(key);
        return oldKey;
    }

    /**
     * Installs {@link ActionRelocator action relocator} into specified property context
     * with appropriate parent relocator if it is not installed there.
     * @param context Context to install relocator
     * @return Action relocator for specified context.
     */
    public static ActionRelocator install(PropertyContext context) {
        // Only a relocator bound in this very context is reused. One visible from an enclosing
        // context becomes the parent instead, so local relocations never change the ancestor's
        // map.
        ActionRelocator relocator = KEY.getLocalValue(context);
        if (relocator == null) {
            relocator = new ActionRelocator();
            relocator.parent = KEY.getValue(context);
            // Bound before the value is set, as in registerAction.
            context.bind(KEY);
            KEY.setValue(context, relocator);
        }
        return relocator;
    }

    /**
     * Returns context dependent action key for specified original key using relocation mechanism.
     * @param context Context to find relocation is
     * @param originalKey Action key which should be relocated
     * @return Original action key as is if it is not re-located or relocated version of action key.
     */
    public static ActionKey getContextDependentActionKey(PropertyContext context, ActionKey originalKey) {
        ActionKey key = null;
        ActionRelocator relocator = KEY.getValue(context);
        if (relocator != null)
            key = relocator.getRelocation(originalKey);
        // Falls back to the original key when no relocator is visible or none maps the key.
        return key != null ? key : originalKey;
    }
}
