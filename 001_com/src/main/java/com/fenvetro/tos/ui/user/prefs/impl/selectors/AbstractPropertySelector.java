/*
 * Base for selectors that wrap one Swing control. It stores the label text, the related and fixed
 * flags and the control, and lays them out as one labelled row. Subclasses map the control's state
 * to and from the value type.
 */
package com.fenvetro.tos.ui.user.prefs.impl.selectors;

import com.fenvetro.tos.ui.user.prefs.PreferencesPanelLayoutFillHelper;

import javax.swing.JComponent;

/**
 * A base class for property selectors to generalize common functionality
 */
public abstract class AbstractPropertySelector<T extends JComponent, E> implements PropertySelector<E> {

  protected final String description;
  protected final boolean related;
  protected final T control;
  private final boolean fixed;

  /**
   * Defaults fixed to false.
   */
  protected AbstractPropertySelector(String description, boolean related, T control) {
    this(description, related, false, control);
  }

  protected AbstractPropertySelector(String description, boolean related, boolean fixed, T control) {
    this.description = description;
    this.related = related;
    this.fixed = fixed;
    this.control = control;
  }

  /**
   * Returns the same instance that addControlsToPanel places in the panel.
   */
  public T getControl() {
    return control;
  }

  @Override
  public void addControlsToPanel(PreferencesPanelLayoutFillHelper fillHelper){
    fillHelper.addProperty(description, related, false, fixed, control);
  }
}
