/*
 * Builds a tree of layout components that save and restore their settings in matching Preferences
 * nodes. Each container wraps one ConfigurableLayout and holds child containers. store and load
 * handle the wrapped layout first, then recurse into each child through a subnode named after that
 * child's layout name. A wrapped SelfConfigurable refuses children. A registered child is dropped
 * again once SystemContext.ROOT reports its context as disconnected.
 */
package com.fenvetro.tos.ui.user.config;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.SystemContext;
import com.fenvetro.tos.ui.user.util.NamedIntervalLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;

import org.jetbrains.annotations.NonNls;

public class ConfigurableContainer implements Configurable {

    protected final ConfigurableLayout configurable;
    /**
     * Registration order is the order in which children are stored and loaded.
     */
    protected final List<ConfigurableContainer> childComponents = new ArrayList<>();

    public ConfigurableContainer(ConfigurableLayout configurable) {
        this.configurable = configurable;
    }

    private boolean isSelfConfigurable() {
        return configurable instanceof SelfConfigurable;
    }

    public void registerChildContainer(ContextDescriptor cd, ConfigurableContainer container) {
        if (isSelfConfigurable()) { // We can't have our own children
            return;
        }
        childComponents.add(container);

        // The listener runs on every ROOT change but removes the child only when the context is no
        // longer connected.
        cd.addListener(SystemContext.ROOT, key -> {
            if (!SystemContext.ROOT.isConnected(cd)) {
                childComponents.remove(container);
            }
        });
    }

    public void registerUniqChildComponent(ContextDescriptor cd, Configurable configurable, String name) {
        if (isSelfConfigurable()) { // We can't have our own children
            return;
        }

        // Takes the largest numeric suffix among children whose names begin with name; a bare name
        // or a non-numeric tail counts as 0. Example: with "chart" and "chart2" present, index
        // reaches 2 and the new name is "chart3". With only "chart" it is "chart1". With none,
        // index goes from -1 to 0 and the bare name is used.
        int index = -1;
        for (ConfigurableContainer child : childComponents) {
            String childName = child.configurable.getLayoutName();
            if (childName.startsWith(name)) {
                int postfix;
                try {
                    postfix = Integer.parseInt(childName.substring(name.length()));
                } catch (NumberFormatException ignored) {
                    postfix = 0;
                }
                index = Math.max(index, postfix);
            }
        }
        String uniqName = name + (++index == 0 ? "" : index); // Add uniq name
        // The adapter gives the plain Configurable a layout name and forwards store and load to
        // it.
        ConfigurableLayout configurableLayout = new ConfigurableLayoutAdapter(uniqName) {
            @Override
            public void storeConfiguration(Preferences node) {
                configurable.storeConfiguration(node);
            }

            @Override
            public void loadConfiguration(Preferences node) {
                configurable.loadConfiguration(node);
            }
        };
        registerChildContainer(cd, new ConfigurableContainer(configurableLayout));
    }

    public String getLayoutName() {
        return configurable.getLayoutName();
    }

    @Override
    public void storeConfiguration(Preferences node) {
        // The wrapped layout writes only into a node without subnodes. Running it before the child
        // loop means a fresh node receives the parent's own data before child subnodes are
        // created.
        storeWithCheck(node);
        iterateChildComponents(child -> {
            Preferences childNode = node.node(child.getLayoutName());
            child.storeConfiguration(childNode);
        });
    }

    protected void storeWithCheck(Preferences node) {
        if (node.childrenNames().length == 0) {
            configurable.storeConfiguration(node);
        }
    }

    @Override
    public void loadConfiguration(Preferences node) {
        @NonNls NamedIntervalLogger logger = new NamedIntervalLogger(node.name(), NamedIntervalLogger.Stage.CONFIGURING);
        logger.start();
        configurable.loadConfiguration(node);
        iterateChildComponents(child -> {
            Preferences childNode = node.node(child.getLayoutName());
            child.loadConfiguration(childNode);
        });
        logger.stop();
    }

    protected Collection<ConfigurableContainer> getConfigurableChilds() {
        return childComponents;
    }

    public void unregisterChildContainer(ConfigurableContainer container) {
        // Removal by equals is tried first. If that finds nothing, the first child whose layout
        // name matches ignoring case is removed, and at most one entry goes.
        if (!childComponents.remove(container)) {
            // try to find container by name
            String layoutName = container.configurable.getLayoutName();
            for (ConfigurableContainer child : childComponents) {
                if (layoutName.equalsIgnoreCase(child.configurable.getLayoutName())) {
                    childComponents.remove(child);
                    return;
                }
            }
        }
    }

    /**
     * It should avoid ConcurrentModificationException
     * @param childConsumer child container consumer
     */
    private void iterateChildComponents(Consumer<ConfigurableContainer> childConsumer) {
        int i = 0;
        // Size is re-checked on every step, so children added during the walk are visited as well.
        for (ConfigurableContainer configurable = getConfigurableComponent(0); configurable != null; configurable = getConfigurableComponent(i)) {
            childConsumer.accept(configurable);
            i++;
        }
    }

    private ConfigurableContainer getConfigurableComponent(int i) {
        return i < childComponents.size() ? childComponents.get(i) : null;
    }

}
