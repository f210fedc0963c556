/*
 * Shows a centered please-wait label in a container slot, builds the real component on a
 * background thread, then swaps it into the same slot. Painting the label calls start, which runs
 * createComponent once on a low-priority daemon thread. Success or failure comes back through
 * Threads.invokeLater, which replaces the label with the component or with an error label. destroy
 * removes whatever is shown and, once loading has finished, runs destroyComponent on a thread of
 * its own.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.threads.Threads;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

import org.jetbrains.annotations.NonNls;

public abstract class ComponentLoader {

  @NonNls
  private static final Logging log = Logging.getLogging(ComponentLoader.class);

  private static final String PLEASE_WAIT =
      LocalizerHook.getString_u("userbase.util.ComponentLoader.PleaseWait",
                    "Please wait - the component is loading...");
  private static final String LOADING_FAILED =
      LocalizerHook.getString_u("userbase.util.ComponentLoader.LoadingFailed",
                    "The component has failed to load: %s");


  // ---------- data ----------

  private final String name;
  private final JComponent container;
  private final Object constraints;
  private Component component;

  /**
   * Each flag only moves from false to true, so start and destroy each take effect at most once.
   */
  private boolean started;
  private boolean loaded;
  private boolean destroyed;


  // ---------- construction ----------

  public ComponentLoader(String name, JComponent container, Object constraints) {

    this.name = name;
    this.container = container;
    this.constraints = constraints;

    container.add(component = createLabel(PLEASE_WAIT), constraints);
  }


  // ---------- implementation ----------
 
  public void start() {

    if (started) return;

    started = true;
    Thread thread = new Thread("LayoutLoader - " + name) {
      public void run() { ComponentLoader.this.run(); }
    };
    thread.setDaemon(true);
    thread.setPriority(Thread.MIN_PRIORITY);
    thread.start();
  }

  public void destroy() {

    if (destroyed) return;

    destroyed = true;
    container.remove(component);
    component = null;
    // If loading is still running, the completion callback sees destroyed and calls destroyLater
    // itself, so destroyComponent runs only for a component that was actually created.
    if (loaded) destroyLater();
  }

  private void run() {

    log.info("Loading " + name + " ...");

    final Component new_component;
    try {
      try {
        new_component = createComponent();
      }
      catch (InterruptedException e) {
        // The interrupt flag is restored before rethrowing, so the outer catch logs the
        // interruption and shows the failure label like any other error.
        Thread.currentThread().interrupt();
        throw e;
      }
    }
    catch (final Throwable t) {
      log.error("Failed to load " + name, t);

      Threads.invokeLater(new Runnable() {
        // String.format puts the throwable's toString into the message.
        public void run() { replaceComponent(createLabel(String.format(LOADING_FAILED, t))); }
      });
      return;
    }

    log.info("Loaded " + name);

    Threads.invokeLater(new Runnable() {
      public void run() {
        loaded = true;
        // A destroy that ran during loading means the new component is never shown and goes
        // straight to destroyComponent.
        if (destroyed)
          destroyLater();
        else
          replaceComponent(new_component);
      }
    });
  }

  private void destroyLater() {

    final Thread destroyer = new Thread("Destroyer of " + name) {
      public void run() {
        destroyComponent();
        log.info("Destroyed " + name);
      }
    };
    destroyer.setDaemon(true);
    destroyer.setPriority(Thread.MIN_PRIORITY);
    destroyer.start();
  }

  private void replaceComponent(Component new_component) {

    Component[] components = container.getComponents();
    // Matches by identity; after destroy the field is null, so nothing is replaced and a failure
    // label arriving then is dropped.
    for (int i = components.length; --i >= 0;) {
      if (components[i] == component) {
        container.remove(i);
        container.add(component = new_component, constraints, i);
        Util.trueRepaint(container);
      }
    }
  }

  private Component createLabel(String s) {
    // loading starts once the placeholder label is first painted
    JLabel label = (JLabel)UIName.set(new JLabel(s) {
      public void paint(Graphics g) {
        super.paint(g);
        // Every paint calls start, but the started flag lets only the first call launch the
        // thread.
        start();
      }
    }, "ComponentLoader.1");
    
    label.setHorizontalAlignment(SwingConstants.CENTER);
    label.setVerticalAlignment(SwingConstants.CENTER);
    return label;
  }


  // ---------- abstract ----------

  protected abstract Component createComponent() throws InterruptedException;

  protected abstract void destroyComponent();
}
