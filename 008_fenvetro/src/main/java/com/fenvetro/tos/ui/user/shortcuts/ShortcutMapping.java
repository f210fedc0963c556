/*
 * Keeps, per ShortcutScope, a two-way binding between shortcut ids and keys, along with an enabled
 * flag per shortcut category, and stores both in a packed user-property string. A mapping attached
 * to a context starts from every id's default key and the default category flags, then re-reads
 * the user property when the context's user properties fire. read and packToString are the two
 * halves of that string format. Within a scope a key belongs to at most one id and an id to at
 * most one key, and fixed ids keep their default key. Lookups can be filtered through the category
 * flags so shortcuts of disabled categories act as unbound.
 */
package com.fenvetro.tos.ui.user.shortcuts;

import com.fenvetro.logging.Logging;
import com.fenvetro.pcontext.AlwaysFirePropertyKey;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.orders.template.StringStorage;
import com.fenvetro.tos.props.AbstractProperty;
import com.fenvetro.tos.props.UserProperty;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;

import java.awt.event.KeyEvent;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public class ShortcutMapping {
    @NonNls
    private static final Logging log = Logging.getLogging(ShortcutMapping.class);

    public static final PropertyKey<ShortcutMapping> KEY =
        new AlwaysFirePropertyKey<ShortcutMapping>(false);

    @NonNls
    private static final String KNOWN_IDS = "KNOWN_IDS";

    @NonNls
    public static final String CATEGORIES = "CATEGORIES";

    public static final AbstractProperty.Str PROPERTY = UserProperty.SHORTCUT_MAPPING;

    /**
     * Two maps kept in step so lookup works both by key and by id; put and remove update both so
     * their sizes stay equal.
     */
    private static class MappingData {
        private final Map<ShortcutKey, ShortcutId> mappingKey2Id = new HashMap<ShortcutKey, ShortcutId>();
        private final Map<ShortcutId, ShortcutKey> mappingId2Key = new EnumMap<ShortcutId, ShortcutKey>(ShortcutId.class);

        public void clear() {
            mappingId2Key.clear();
            mappingKey2Id.clear();
        }

        public void put(ShortcutId id, ShortcutKey key) {
            // Fixed shortcuts always keep their default key
            if (id.isFixed())
                key = id.getDefaultKey();
            // A key already bound to another id is taken from it, e.g. if A holds Ctrl+X and B is
            // put with Ctrl+X, A ends up unbound. The key's own entry stays until the put below
            // overwrites it, hence the size difference of one.
            ShortcutId oldId = mappingKey2Id.get(key);
            if (oldId != null) {
                mappingId2Key.remove(oldId);
                assert mappingId2Key.size() == mappingKey2Id.size() - 1 :
                    "Integrity violation: " + mappingId2Key.size() + " vs " + mappingKey2Id.size();
                assert oldId == mappingKey2Id.get(key);
            }
            // If the id already had a different key, that key is freed so it no longer resolves to
            // this id.
            ShortcutKey oldKey = mappingId2Key.get(id);
            if (oldKey != null)
                mappingKey2Id.remove(oldKey);
            mappingId2Key.put(id, key);
            mappingKey2Id.put(key, id);
            assert mappingId2Key.size() == mappingKey2Id.size() :
                "Integrity violation: " + mappingId2Key.size() + " vs " + mappingKey2Id.size();
        }

        /**
         * An unmapped id yields a null key, and removing null from the HashMap changes nothing.
         */
        public void remove(ShortcutId currentId) {
            ShortcutKey key = mappingId2Key.remove(currentId);
            mappingKey2Id.remove(key);
            assert mappingId2Key.size() == mappingKey2Id.size();
        }
    }

    private final Map<ShortcutScope, MappingData> mapping = new EnumMap<ShortcutScope, MappingData>(ShortcutScope.class);
    private final Set<ShortcutId> knownShortcuts = EnumSet.noneOf(ShortcutId.class);
    private final Map<ShortcutCategory, Boolean> isCategoryEnabled = new EnumMap<ShortcutCategory, Boolean>(ShortcutCategory.class);

    public static ShortcutMapping lookup(ContextDescriptor cd) {
        return KEY.getValue(cd);
    }

    /**
     * Each scope gets its own empty table before the defaults are loaded, since put looks tables
     * up by scope.
     */
    public ShortcutMapping(final ContextDescriptor cd) {
        for (ShortcutScope scope : ShortcutScope.values())
            mapping.put(scope, new MappingData());
        loadDefault();
        loadDefaultCategories();
        if (cd != null)
            cd.addAndFireListener(UserProperties.KEY, new PropertyListener() {
                @Override
                public void propertyFired(PropertyKey<?> key) {
                    String value = UserProperties.get(cd, PROPERTY);
                    // A stored value equal to the property's default leaves the defaults loaded
                    // above untouched; any other value replaces the bindings and then sets KEY
                    // again with the context's current value.
                    if (!PROPERTY.getDefValue().equals(value)) {
                        ShortcutMapping.this.read(value);
                        KEY.setValue(cd, lookup(cd));
                    }
                }
            });
    }

    /**
     * Copies both tables of every scope and the category flags; the ShortcutKey instances are
     * shared, and knownShortcuts is left empty.
     */
    public ShortcutMapping(ShortcutMapping value) {
        for (ShortcutScope scope : ShortcutScope.values())
            mapping.put(scope, new MappingData());
        for (ShortcutScope scope : ShortcutScope.values()) {
            mapping.get(scope).mappingKey2Id.putAll(value.mapping.get(scope).mappingKey2Id);
            mapping.get(scope).mappingId2Key.putAll(value.mapping.get(scope).mappingId2Key);
        }
        isCategoryEnabled.putAll(value.isCategoryEnabled);
    }

    public static void init(ContextDescriptor rootCD) {
        rootCD.bind(KEY);
        KEY.setValue(rootCD, new ShortcutMapping(rootCD));
    }

    private void loadDefault() {
        for (ShortcutScope scope : mapping.keySet())
            mapping.get(scope).clear();
        // Ids are applied in enum order, so if two ids share a default key the later one ends up
        // holding it.
        for (ShortcutId id : ShortcutId.values()) {
            ShortcutKey key = id.getDefaultKey();
            if (key != null)
                put(id, key);
        }
    }

    /**
     * Ids without a category are never disabled.
     */
    public boolean isDisabled(ShortcutId shortcutId) {
        // shortcutId is null when no shortcut is mapped to the key
        return shortcutId != null && shortcutId.getCategory() != null && !isCategoryEnabled(shortcutId.getCategory());
    }

    public ShortcutId getEnabledByShortcutKey(ShortcutKey key, ShortcutScope scope) {
        ShortcutId result = getByShortcutKey(key, scope);
        return isDisabled(result) ? null : result;
    }

    /**
     * Preview keys resolve to the preview ids in every scope before the scope's table is
     * consulted.
     */
    public ShortcutId getByShortcutKey(ShortcutKey key, ShortcutScope scope) {
        if (key.isShowPreview())
            return ShortcutId.SHORTCUT_SHOW_PREVIEW;
        if (key.isHidePreview())
            return ShortcutId.SHORTCUT_HIDE_PREVIEW;

        return mapping.get(scope).mappingKey2Id.get(key);
    }

    public ShortcutKey getByShortcutId(ShortcutId id) {
        return mapping.get(id.getScope()).mappingId2Key.get(id);
    }

    @Nullable
    public ShortcutKey getEnabledByShortcutId(ShortcutId id) {
        return isDisabled(id) ? null : getByShortcutId(id);
    }

    /**
     * Leaves only fixed ids bound; read starts from this state.
     */
    public void clear() {
        for (ShortcutScope scope : mapping.keySet())
            mapping.get(scope).clear();
        for (ShortcutId id : ShortcutId.values())
            if (id.isFixed())
                put(id, id.getDefaultKey());
    }

    public void put(ShortcutId id, ShortcutKey key) {
        mapping.get(id.getScope()).put(id, key);
    }

    /**
     * Only non-fixed bindings are written, as id name to key hint; fixed ids come back from their
     * defaults on read.
     */
    public String packToString() {
        StringStorage ss = new StringStorage();
        for (ShortcutScope scope : mapping.keySet())
            for (Map.Entry<ShortcutId, ShortcutKey> entry : mapping.get(scope).mappingId2Key.entrySet()) {
                ShortcutId id = entry.getKey();
                if (id.isFixed())
                    continue;
                ShortcutKey key = entry.getValue();
                if (key == null)
                    continue;
                ss.put(id.toString(), key.getHint());
            }
        // Records every id existing at pack time, e.g. A,B,C, so read can tell a deliberately
        // unbound id from one added later.
        StringBuilder knownIds = new StringBuilder();
        for (ShortcutId id : ShortcutId.values()) {
            if (knownIds.length() > 0)
                knownIds.append(',');
            knownIds.append(id.name());
        }
        ss.put(KNOWN_IDS, knownIds.toString());
        ss.put(CATEGORIES, packCategories());
        return ss.pack();
    }

    private String packCategories() {
        StringStorage ss = new StringStorage();
        for (ShortcutCategory category : ShortcutCategory.values())
            ss.put(category.name(), isCategoryEnabled.get(category).toString());
        return ss.pack();
    }

    public void read(String packed) {
        clear();
        StringStorage ss = new StringStorage(packed);
        String knownIds = "";
        for (Map.Entry<String, String> entry : ss.getMap().entrySet()) {
            // KNOWN_IDS may appear anywhere in the storage map because it is only applied after
            // the loop ends.
            if (entry.getKey().equals(KNOWN_IDS)) {
                 knownIds = entry.getValue();
            } else if (entry.getKey().equals(CATEGORIES)) {
                readCategories(entry.getValue());
            } else {
                ShortcutId id;
                ShortcutKey key;
                try {
                    id = ShortcutId.valueOf(entry.getKey());
                    key = ShortcutKey.valueOf(entry.getValue());
                } catch (IllegalArgumentException e) {
                    log.error("Unresolved shortcut: " + entry.getKey() + ":" + entry.getValue(), e);
                    continue;
                }
                put(id, key);
            }
        }
        knownShortcuts.clear();
        if (knownIds.length() > 0)
            for (String known : knownIds.split(",")) {
                try {
                    knownShortcuts.add(ShortcutId.valueOf(known));
                } catch (IllegalArgumentException e) {
                    log.error("Incorrect shortcut name (" + known + ")");
                }
            }
        // An id absent from the saved list is treated as new and gets its default key, but only if
        // no id in its scope already holds that key. Listed ids without an entry stay unbound.
        for (ShortcutId id : ShortcutId.values())
            if (!knownShortcuts.contains(id) && id.getDefaultKey() != null &&
                getByShortcutKey(id.getDefaultKey(), id.getScope()) == null)
                put(id, id.getDefaultKey());
    }

    private void readCategories(String packedCategory) {
        StringStorage ss = new StringStorage(packedCategory);
        // Resets first, so categories missing from the string fall back to their defaults. An
        // unknown category name is logged and skipped.
        loadDefaultCategories();
        for (Map.Entry<String, String> entry : ss.getMap().entrySet()) {
            ShortcutCategory category;
            try {
                category = ShortcutCategory.valueOf(entry.getKey());
            } catch (IllegalArgumentException e) {
                log.error("Unresolved shortcut category: " + entry.getKey(), e);
                continue;
            }
            // Any text other than true, ignoring case, reads as disabled.
            Boolean isEnabled = Boolean.valueOf(entry.getValue());
            isCategoryEnabled.put(category, isEnabled);
        }
    }

    private void loadDefaultCategories() {
        for (ShortcutCategory category : ShortcutCategory.values())
            isCategoryEnabled.put(category, category.isEnabledDefault());
    }

    public void setCategoryEnabled(ShortcutCategory category, boolean selected) {
        isCategoryEnabled.put(category, selected);
    }

    public boolean isCategoryEnabled(ShortcutCategory category) {
        Boolean result = isCategoryEnabled.get(category);
        assert result != null;
        return result;
    }

    public void remove(ShortcutId currentId) {
        mapping.get(currentId.getScope()).remove(currentId);
    }

    /**
     * Tries requirements in declaration order and, within each, A to Z, returning the first
     * pressed key unbound in the scope; it throws only when every such combination is taken.
     */
    public ShortcutKey findUnusedShortcutKey(ShortcutScope scope) {
        for (FuncKeyRequirement req : FuncKeyRequirement.values())
            for (int i = KeyEvent.VK_A; i <= KeyEvent.VK_Z; i++) {
                ShortcutKey key = new ShortcutKey(req, i);
                if (!mapping.get(scope).mappingKey2Id.containsKey(key))
                    return key;
            }
        throw new IllegalStateException("Available ShortcutKey expected");
    }
}
