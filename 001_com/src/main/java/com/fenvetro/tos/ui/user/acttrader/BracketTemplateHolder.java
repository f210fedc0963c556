/*
 * Keeps named order templates, each a preferences subtree, in step between the local layout and
 * the server-side user configurations of the AT_TEMPLATE type. The constructor publishes the
 * holder and a LOADED flag, set to false, on the context and registers as the agent's listener.
 * The listener callbacks fill the template map from the agent and then set LOADED. Templates found
 * in the local layout that the map lacks are held back until LOADED is true, and then every
 * template is pushed to the agent. A usage count per name orders the map and is the only thing
 * written back to the local layout.
 */
package com.fenvetro.tos.ui.user.acttrader;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.enums.UserConfigurationEntry;
import com.fenvetro.tos.enums.UserConfigurationType;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.UserConfigurationListener;
import com.fenvetro.tos.ui.user.centrals.UserConfigurationsAgent;
import com.fenvetro.tos.ui.user.config.LayoutPreferences;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.jetbrains.annotations.NonNls;

public class BracketTemplateHolder implements UserConfigurationListener {
    public static final PropertyKey<BracketTemplateHolder> KEY = new PropertyKey<>();
    public static final PropertyKey<Boolean> LOADED = new PropertyKey<>();

    public static final Node<String> NAME = Node.ofString("TEMPLATE_NAME", null);

    @NonNls
    public static final String NODE = "BRACKET_TEMPLATES";
    private static final Node<Integer> USAGE_COUNT = Node.ofInteger("USAGE_COUNT", 0);

    /**
     * Prefix of child nodes that carry only a usage count, as written by storeConfiguration;
     * loadConfiguration strips it to get the template name back.
     */
    @NonNls
    private static final String TEMPLATE_PREFIX = "TEMPLAT_PREFIX";
    /**
     * Value saved to the agent in place of a template's content to mark it deleted;
     * onUserConfiguration drops any entry that holds it.
     */
    @NonNls
    private static final String REMOVED = "REMOVED";

    private final UserConfigurationsAgent agent;
    private final ContextDescriptor cd;
    /**
     * False while templates read from the local layout have not yet been pushed to the agent; it
     * starts true, so nothing is pushed until such a template turns up.
     */
    private boolean confMerged = true;

    /**
     * A name with no count reads as -1, so a template received from the agent before its count is
     * known sorts ahead of counted ones.
     */
    private final Map<String, Integer> usageCount = new HashMap<String, Integer>() {
        @Override
        public Integer get(Object key) {
            return containsKey(key) ? super.get(key) : -1;
        }
    };
    /**
     * Ordered by ascending usage count, with ties broken by name ignoring case. A key's position
     * depends on its count, so every count change removes the entry first and puts it back
     * afterwards; otherwise the tree could no longer find it.
     */
    private final Map<String, Preferences> configurations = new TreeMap<>(
            Comparator.<String>comparingInt(usageCount::get).thenComparing(String.CASE_INSENSITIVE_ORDER));

    public BracketTemplateHolder(ContextDescriptor cd) {
        this.cd = cd;
        cd.bind(KEY);
        cd.bind(LOADED);
        KEY.setValue(cd, this);
        LOADED.setValue(cd, false);
        agent = new UserConfigurationsAgent(cd, UserConfigurationType.AT_TEMPLATE);
        agent.setListener(this);
    }

    public void loadConfiguration(Preferences node) {
        for (String name : node.childrenNames()) {
            Preferences currentNode = node.node(name);
            // Ordinary children hold a whole template, and the stored NAME value takes precedence
            // over the child's own name.
            if (!name.startsWith(TEMPLATE_PREFIX)) {
                String templateName = currentNode.get(NAME, name);
                loadUsageCount(currentNode, templateName);
                // A name that is already known keeps its current content; only a new name is
                // copied, and it marks the holder as not yet merged.
                if (!configurations.containsKey(templateName)) {
                    confMerged = false;
                    LayoutPreferences destNode = new LayoutPreferences();
                    Preferences.Util.copyNodeContent(currentNode, destNode);
                    configurations.put(templateName, destNode);
                }
            } else {
                // For example, a child named "TEMPLAT_PREFIXScalp" supplies the count for template
                // "Scalp".
                loadUsageCount(currentNode, name.substring(TEMPLATE_PREFIX.length()));
            }
        }
        mergeConfigurations();
    }

    /**
     * Reads the count, which defaults to 0, and re-sorts the template if it is already held.
     */
    private void loadUsageCount(Preferences currentNode, String templateName) {
        Preferences configuration = configurations.remove(templateName);
        usageCount.put(templateName, currentNode.get(USAGE_COUNT));
        if (configuration != null)
            configurations.put(templateName, configuration);
    }

    private void mergeConfigurations() {
        // Does nothing until the agent's data has arrived, or when no local template is waiting to
        // be pushed.
        if (!LOADED.getValue(cd) || confMerged)
            return;
        for (Map.Entry<String, Preferences> entry : configurations.entrySet())
            agent.saveOrUpdateConfiguration(entry.getKey(), exportConfiguration(entry.getValue()));
        confMerged = true;
    }

    public void storeConfiguration(Preferences node) {
        for (Map.Entry<String, Integer> entry : usageCount.entrySet()) {
            Preferences currentNode = node.node(TEMPLATE_PREFIX + entry.getKey());
            // Integer division halves each count on store: 7 is written as 3, and 1 as 0.
            currentNode.put(USAGE_COUNT, entry.getValue() / 2);
        }
    }


    /**
     * Read-only view in usage order, least used first.
     */
    public Set<String> configurationNames() {
        return Collections.unmodifiableSet(configurations.keySet());
    }

    /**
     * Each successful lookup adds one use and moves the template later in the order, and a count
     * of -1 becomes 0. An unknown name returns null and leaves every count unchanged.
     */
    public Preferences getConfiguration(String name) {
        Preferences configuration = configurations.remove(name);
        if (configuration != null) {
            usageCount.put(name, usageCount.get(name) + 1);
            configurations.put(name, configuration);
        }
        return configuration;
    }

    /**
     * Replaces any template with the same name and resets its count to 0. NAME is stamped before
     * the export, so the copy saved to the agent carries the name too.
     */
    public void addConfiguration(String name, Preferences configuration) {
        configurations.remove(name);
        usageCount.put(name, 0);
        configuration.put(NAME, name);
        configurations.put(name, configuration);
        agent.saveOrUpdateConfiguration(name, exportConfiguration(configuration));
    }

    private static String exportConfiguration(Preferences configuration) {
        StringWriter sw = new StringWriter();
        configuration.exportSubtree(sw);
        sw.flush();
        return sw.toString();
    }

    /**
     * Deletes the template locally and stores the REMOVED marker under its name, rather than
     * removing the key from the agent.
     */
    public void removeConfiguration(String name) {
        configurations.remove(name);
        usageCount.remove(name);
        agent.saveOrUpdateConfiguration(name, REMOVED);
    }

    public boolean isConfigurationExists(String name) {
        return configurations.containsKey(name);
    }

    @Override
    public void onUserConfigurationKeys(UserConfigurationType configurationType, Set<String> configKeys) {
        // An empty key set means nothing is stored remotely, so loading finishes at once.
        if (configKeys.isEmpty()) {
            LOADED.setValue(cd, true);
            mergeConfigurations();
        } else
            agent.requestConfiguration(configKeys);
    }

    @Override
    public void onUserConfiguration(List<UserConfigurationEntry> entries) {
        for (UserConfigurationEntry entry : entries) {
            if (REMOVED.equals(entry.getValue())) {
                configurations.remove(entry.getKey());
                continue;
            }
            // An entry that fails to parse is skipped; the remaining entries are still applied and
            // LOADED is set regardless.
            try {
                LayoutPreferences preferences = new LayoutPreferences();
                LayoutPreferences.importNode(preferences, new StringReader(entry.getValue()), true);
                if (preferences.childrenNames().length == 1) {
                }
                configurations.put(entry.getKey(), preferences);
            } catch (IOException ignored) {
            }
        }
        LOADED.setValue(cd, true);
        mergeConfigurations();
    }
}
