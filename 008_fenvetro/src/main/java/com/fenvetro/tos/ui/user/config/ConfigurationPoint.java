/*
 * Ties a ConfigurableContainer to a ContextDescriptor so that containers of nested contexts form
 * one store/load tree. KEY holds a context's container, and each new point registers its container
 * under the one already visible through KEY before setting its own. bindRoot also stores the point
 * under ROOT in a new context. bind creates a context that re-parents its container whenever the
 * parent context or the parent's KEY changes.
 */
package com.fenvetro.tos.ui.user.config;

import com.fenvetro.logging.Logging;
import com.fenvetro.pcontext.PropertyContext;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;

import org.jetbrains.annotations.NonNls;

public class ConfigurationPoint {
    @NonNls
    private static final Logging log = Logging.getLogging(ConfigurationPoint.class);
    public static final PropertyKey<ConfigurableContainer> KEY = new PropertyKey<>();
    public static final PropertyKey<ConfigurationPoint> ROOT = new PropertyKey<>();

    private final ContextDescriptor cd;
    private ConfigurableContainer parentConfigurable;

    public static final String WARNING_MESSAGE_WHILE_EXITED = LocalizerHook.getString_u("clientbase.config.ConfigurationPoint.WarningMessageWhileExited", "Please check your working orders.");

    public ConfigurationPoint(ContextDescriptor cd, ConfigurableContainer configurableContainer) {
        this.cd = cd;
        // KEY is read before this context binds and sets its own value, so the container found
        // belongs to the enclosing context, if there is one.
        parentConfigurable = KEY.getValue(cd);
        if (parentConfigurable != null) {
            parentConfigurable.registerChildContainer(cd, configurableContainer);
        }
        cd.bind(KEY);
        KEY.setValue(cd, configurableContainer);
    }

    public static ContextDescriptor bindRoot(@NonNls ContextDescriptor cd, ConfigurableLayout layout) {
        return bindRoot(cd, new ConfigurableContainer(layout));
    }

    public static ContextDescriptor bindRoot(@NonNls ContextDescriptor cd, ConfigurableContainer c) {
        // The new context is named after the layout; for example, a layout named "Chart" gives
        // "chart-cp".
        cd = new ContextDescriptor(cd, c.getLayoutName().toLowerCase() + "-cp");
        cd.bind(ROOT);
        ConfigurationPoint cp = new ConfigurationPoint(cd, c);
        ROOT.setValue(cd, cp);
        return cd;
    }

    public static ContextDescriptor bind(ContextDescriptor parent, ConfigurableLayout layout) {
        return bind(parent, new ConfigurableContainer(layout));
    }

    public static ContextDescriptor bind(ContextDescriptor parent, ConfigurableContainer c) {
        // The constructor registers with the parent, and setConfigurationPoint then runs
        // parentUpdated. That unregisters the container and registers it again with the parent's
        // current container, so it stays listed once.
        @NonNls MyContextDescriptor cd = new MyContextDescriptor(parent, c.getLayoutName().toLowerCase() + "-cp");
        ConfigurationPoint cp = new ConfigurationPoint(cd, c);
        cd.setConfigurationPoint(cp);
        return cd;
    }

    /**
     * On setParent, moves the listener from the old parent's KEY to the new one. After each
     * change, it reports the parent's current container to the point.
     */
    private static class MyContextDescriptor extends ContextDescriptor implements PropertyListener {
        private ConfigurationPoint cp;

        MyContextDescriptor(ContextDescriptor parent, String name) {
            super(parent, name);
        }

        @Override
        public void setParent(PropertyContext parent) {
            if (this.parent != null) {
                this.parent.removeListener(KEY, this);
            }
            super.setParent(parent);
            if (this.parent != null) {
                this.parent.addListener(KEY, this);
            }
            notifyParentUpdated();
        }

        public void setConfigurationPoint(ConfigurationPoint cp) {
            this.cp = cp;
            notifyParentUpdated();
        }

        @Override
        public void propertyFired(PropertyKey<?> key) {
            notifyParentUpdated();
        }

        private void notifyParentUpdated() {
            // Calls that arrive before setConfigurationPoint find cp null and do nothing.
            if (cp != null) {
                cp.parentUpdated(parent != null ? KEY.getValue(parent) : null);
            }
        }
    }

    /**
     * Registers with the enclosing container and sets KEY on cd itself, without creating a new
     * context.
     */
    public static ConfigurationPoint bindDetached(ContextDescriptor cd, ConfigurableLayout layout) {
        return new ConfigurationPoint(cd, new ConfigurableContainer(layout));
    }

    public static void registerChildComponent(ContextDescriptor cd, ConfigurableLayout child) {
        // Precondition: a container must be visible under KEY for cd.
        KEY.getValue(cd).registerChildContainer(cd, new ConfigurableContainer(child));
    }

    public static void registerUniqChildComponent(ContextDescriptor cd, Configurable configurable, String name) {
        KEY.getValue(cd).registerUniqChildComponent(cd, configurable, name);
    }

    public void unbind(ContextDescriptor cd) {
        if (parentConfigurable != null)
            parentConfigurable.unregisterChildContainer(KEY.getValue(cd));
        // Clearing this keeps a later parentUpdated from unregistering the container a second
        // time.
        parentConfigurable = null;
    }

    private void parentUpdated(ConfigurableContainer newParent) {
        ConfigurableContainer container = KEY.getValue(cd);
        // Removing from the old parent before adding to newParent means a move never leaves the
        // container listed under both.
        if (parentConfigurable != null) {
            parentConfigurable.unregisterChildContainer(container);
        }
        if (newParent != null) {
            newParent.registerChildContainer(cd, container);
            parentConfigurable = newParent;
        } else {
            parentConfigurable = null;
        }
    }

    public Preferences store() {
        long t0 = System.currentTimeMillis();
        ConfigurableContainer configurableContainer = KEY.getValue(cd);
        // Each store builds a new in-memory tree and returns the subnode named after the
        // container, not the tree root.
        Preferences node = new LayoutPreferences();
        Preferences containerNode = node.node(configurableContainer.getLayoutName());

        configurableContainer.storeConfiguration(containerNode);
        log.info("Stored configuration tree in " + (System.currentTimeMillis() - t0) + " ms");
        return containerNode;
    }

    public void load(Preferences node) {
        long t0 = System.currentTimeMillis();
        ConfigurableContainer configurableContainer = KEY.getValue(cd);
        // Looks up a subnode named after the container, so callers pass the node that contains it.
        Preferences containerNode = node.node(configurableContainer.getLayoutName());

        configurableContainer.loadConfiguration(containerNode);
        log.info("Loaded configuration tree in " + (System.currentTimeMillis() - t0) + " ms");
    }

    public String getContainerName() {
        return KEY.getValue(cd).getLayoutName();
    }

    public ContextDescriptor getContextDescriptor() {
        return cd;

    }
}
