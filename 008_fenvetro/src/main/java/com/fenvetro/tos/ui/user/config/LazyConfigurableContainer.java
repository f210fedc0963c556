/*
 * Wraps a configurable layout whose component may be set up lazily. In lazy mode, configuration
 * loading is queued until the component first joins a showing hierarchy, and the bound context
 * descriptor stays muted while the component is not in the hierarchy. Until the queued load has
 * run, storing copies the raw node captured at load, so settings that were never applied are still
 * saved. Child containers stay hidden until configured.
 */
package com.fenvetro.tos.ui.user.config;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.util.ConsumingQueue;
import com.fenvetro.tos.ui.user.util.NamedIntervalLogger;

import java.util.Collection;
import java.util.Collections;

import javax.swing.JComponent;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

import org.jetbrains.annotations.NonNls;

// Container for lazy loading components and settings
public class LazyConfigurableContainer extends ConfigurableContainer {

    /**
     * Raw node given to loadConfiguration, kept so saving can copy it before the deferred load
     * runs.
     */
    protected Preferences preferences;

    private final JComponent component;
    private final boolean isLazy;
    /**
     * Set by the deferred load runnable or on the first ancestorAdded; once true, delayTillShown
     * runs work at once.
     */
    private boolean configured;
    private final ConsumingQueue queue = new ConsumingQueue();

    public LazyConfigurableContainer(ConfigurableLayout configurable, JComponent component, boolean isLazy) {
        super(configurable);
        this.component = component;
        this.isLazy = isLazy;
    }

    /**
     * Binds UNMUTE_KEY with value 0 and, in lazy mode, starts the descriptor muted until the
     * component is shown.
     */
    private void setContextDescriptor(ContextDescriptor cd) {
        cd.bind(ContextDescriptor.UNMUTE_KEY);
        ContextDescriptor.UNMUTE_KEY.setValue(cd, 0);
        if (isLazy) {
            cd.setMuted(true);
        }

        component.addAncestorListener(new AncestorListener() {
            @Override
            public void ancestorAdded(AncestorEvent event) {
                // Only the first show drains the queue, timed under the layout name; later shows
                // just unmute.
                if (!configured) {
                    @NonNls NamedIntervalLogger logger = new NamedIntervalLogger(getLayoutName(),
                        NamedIntervalLogger.Stage.DEFERRED_INITIALIZATION);
                    logger.start();
                    queue.consume();
                    logger.stop();
                    NamedIntervalLogger.doOutput();
                    // Set even if the queue held no load runnable, so later delayTillShown calls
                    // run at once.
                    configured = true;
                }
                cd.setMuted(false);
            }

            @Override
            public void ancestorRemoved(AncestorEvent event) {
                // After the first show, the mute state follows whether the component is in the
                // hierarchy, whether or not it is lazy.
                cd.setMuted(true);
            }

            @Override
            public void ancestorMoved(AncestorEvent event) {
            }
        });
    }

    public boolean isConfigured() {
        return configured;
    }

    /**
     * The ancestor listener is installed here, so muting only happens for containers bound this
     * way.
     */
    public ContextDescriptor bind(ContextDescriptor parentCD) {
        ContextDescriptor cd = ConfigurationPoint.bind(parentCD, this);
        setContextDescriptor(cd);
        return cd;
    }

    @Override
    public void loadConfiguration(Preferences node) {
        preferences = node;
        // In lazy mode before the first show, super.loadConfiguration is queued; otherwise it runs
        // at once on the caller's thread.
        delayTillShown(() -> {
            super.loadConfiguration(node);
            configured = true;
        });
    }

    @Override
    public void storeConfiguration(Preferences node) {
        // Before the deferred load has run, the captured node is copied as-is, so saving does not
        // write an unconfigured state.
        if (!configured) {
            Preferences.Util.copyNodeContent(preferences, node);

        } else {
            super.storeConfiguration(node);
        }
    }

    @Override
    protected void storeWithCheck(Preferences node) {
        // Stores only into a node that has no children yet.
        if ((node.childrenNames()).length == 0) {
            if (!configured) {
                Preferences.Util.copyNodeContent(preferences, node);
            } else {
                configurable.storeConfiguration(node);
            }
        }
    }

    public void delayTillShown(Runnable runnable) {
        if (isLazy && !configured) {
            queue.add(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * Runs queued work without waiting for a show; configured becomes true only if a queued load
     * runnable is among it.
     */
    public void performAllDelayed() {
        queue.consume();
    }

    @Override
    protected Collection<ConfigurableContainer> getConfigurableChilds() {
        // Until configured, callers see no child containers.
        return configured ? childComponents : Collections.emptyList();
    }
}
