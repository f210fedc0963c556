package com.fenvetro.tos.ui.user.prefs.impl.selectors;

import com.fenvetro.tos.ui.user.plaf.TosComponentFactory;
import com.fenvetro.tos.ui.user.prefs.PreferencesPanelLayoutFillHelper;

/**
 * An implementation of PropertySelector which just relays its operations to a target selector and additionally adds
 * a hint in a separate line.
 */
public class HintedPropertySelector<E> implements PropertySelector<E> {

  private final PropertySelector<E> selector;
  private final String hint;

  public HintedPropertySelector(PropertySelector<E> selector, String hint) {
    this.selector = selector;
    this.hint = hint;
  }

  @Override
  public E getSelectedItem() {
    return selector.getSelectedItem();
  }

  @Override
  public void setSelectedItem(E item) {
    selector.setSelectedItem(item);
  }

  @Override
  public void addControlsToPanel(PreferencesPanelLayoutFillHelper fillHelper){
    selector.addControlsToPanel(fillHelper);
    // The hint goes on its own row after the target's controls, unlabelled and marked related so
    // it sits with them. The cast selects the String overload for null.
    fillHelper.addProperty((String) null, true, TosComponentFactory.createHint(hint));
  }
}
