/*
 * Keeps a per-context cache of named saved order templates in step with the user configuration
 * store. init stores one instance under KEY for the context. The constructor registers a listener
 * and asks for the keys. The listener then requests those entries, unpacks them into the sorted
 * map, drops deleted ones, and reloads the custom template entities. add and remove write through
 * the agent, update the map at once without waiting for the store, then reload. Every static
 * accessor reads the instance through KEY, so init must run first for that context.
 */
package com.fenvetro.tos.ui.user.oeditor;

import com.fenvetro.logging.Logging;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.enums.UserConfigurationEntry;
import com.fenvetro.tos.enums.UserConfigurationType;
import com.fenvetro.tos.orders.template.ComplexOrderGroupTemplate;
import com.fenvetro.tos.orders.template.OrderGroupTemplateUtil;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.UserConfigurationListener;
import com.fenvetro.tos.ui.user.centrals.UserConfigurationsAgent;
import com.fenvetro.tos.ui.user.qsheet.OrderTemplateEntity;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.jetbrains.annotations.NonNls;

public class SavedOrderTypes {
    private static final PropertyKey<SavedOrderTypes> KEY = new PropertyKey<>(SavedOrderTypes.class);

    @NonNls
    private static final Logging log = Logging.getLogging(SavedOrderTypes.class);

    /**
     * Template name to template, iterated in case-sensitive String order.
     */
    private final Map<String, ComplexOrderGroupTemplate> map = new TreeMap<>();
    private final UserConfigurationsAgent agent;

    public static void init(final ContextDescriptor cd) {
        cd.bind(KEY);
        KEY.setValue(cd, new SavedOrderTypes(cd));
    }

    private SavedOrderTypes(final ContextDescriptor cd) {
        agent = new UserConfigurationsAgent(cd, UserConfigurationType.ORDER_TYPE);
        agent.setListener(new UserConfigurationListener() {
            @Override
            public void onUserConfigurationKeys(UserConfigurationType configurationType, Set<String> configKeys) {
                // Loading takes two steps: the store first reports the keys, then their contents
                // are requested here.
                agent.requestConfiguration(configKeys);
            }

            @Override
            public void onUserConfiguration(final List<UserConfigurationEntry> entries) {
                for (UserConfigurationEntry entry : entries) {
                    // Reverses createConfigurationKey, which add and remove use to name the stored
                    // entry.
                    final String templateName = OrderGroupTemplateUtil.templateNameFromConfigKey(entry.getKey());
                    if (entry.getValue() == null) { // deleted
                        map.remove(templateName);
                    } else {
                        ComplexOrderGroupTemplate template = OrderGroupTemplateUtil.unpack(entry.getValue());
                        // An entry that fails to unpack is skipped without logging, and any
                        // earlier template under that name stays in the map.
                        if (template != null) {
                            map.put(templateName, template);
                        }
                    }
                }
                // Reloads once per batch, after every entry has been applied.
                SavedOrderTypes.reload(cd);
            }
        });

        log.debug("Requesting keys...");
        // The map is filled only by the listener callbacks, so it stays empty until entries
        // arrive.
        agent.getKeys();
    }

    public static Map<String, ComplexOrderGroupTemplate> getMap(final ContextDescriptor cd) {
        // A read-only live view, so it reflects later adds, removals and callbacks.
        return Collections.unmodifiableMap(KEY.getValue(cd).map);
    }

    private void register(final String name, final ComplexOrderGroupTemplate template) {
        if (template == null) {
            return;
        }
        map.put(name, template);
    }

    /**
     * On an unpack failure the map is left unchanged and the key and raw value are logged.
     */
    private void process(final String key, final String value) {
        ComplexOrderGroupTemplate template = OrderGroupTemplateUtil.unpack(value);
        if (template != null) {
            register(key, template);
        } else {
            log.warn(key + ": no templates in [" + value + "]");
        }
    }

    public static void remove(final ContextDescriptor cd, final String name) {
        final SavedOrderTypes types = KEY.getValue(cd);
        // Deletes from the store and the local map at once. A later callback for the deleted key
        // removes the name again with no effect.
        types.agent.deleteConfiguration(OrderGroupTemplateUtil.createConfigurationKey(name));
        types.map.remove(name);
        reload(cd);
    }

    private static void reload(final ContextDescriptor cd) {
        OrderTemplateEntity.reloadCustomTemplateEntities(cd);
    }

    public static void add(final ContextDescriptor cd, final String name, final ComplexOrderGroupTemplate template) {
        // The packed string is what gets stored, and the same string is unpacked for the local
        // map.
        add(cd, name, OrderGroupTemplateUtil.pack(template));
    }

    public static void add(final ContextDescriptor cd, final String name, final String packedTemplate) {
        final SavedOrderTypes types = KEY.getValue(cd);
        types.agent.saveOrUpdateConfiguration(OrderGroupTemplateUtil.createConfigurationKey(name), packedTemplate);
        // The map is updated right away. If unpacking fails, the value has still been saved to the
        // store.
        types.process(name, packedTemplate);
        reload(cd);
    }

    // Replaces all loaded templates with the given one; used by unit tests
    public static void loadForUnitTest(final ContextDescriptor cd, final String templateName, final String body) {
        // Only the local map changes; nothing is sent to the store.
        KEY.getValue(cd).map.clear();
        KEY.getValue(cd).process(templateName, body);
        reload(cd);
    }
}
