/*
 * A scroll pane that carries an error flag for validation and asks to be repainted whenever its
 * view gains or loses focus. Only the three-argument constructor installs the focus listener. The
 * one-argument constructor keeps the error flag but never repaints on focus changes.
 */
package com.fenvetro.tos.ui.seahorselaf.controls.custom;

import com.fenvetro.tos.ui.seahorselaf.util.validator.ErrorProne;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

public class BorderedScrollPane extends CustomScrollPane implements ErrorProne {
  private boolean errorState;

  public BorderedScrollPane(final Component view, int vsbPolicy, int hsbPolicy) {
    super(view, vsbPolicy, hsbPolicy);
    // Both callbacks only repaint, so anything the pane paints can follow the view's current focus
    // state.
    FocusListener focusListener = new FocusListener() {
      @Override
      public void focusGained(final FocusEvent e) {
        BorderedScrollPane.this.repaint();
      }

      @Override
      public void focusLost(final FocusEvent e) {
        BorderedScrollPane.this.repaint();
      }
    };

    // The listener is attached to the view, not the pane, because focus normally lands on the
    // wrapped component.
    view.addFocusListener(focusListener);
  }

  public BorderedScrollPane(Component view) {
    super(view);
  }

  @Override
  public boolean isErrorState() {
    return errorState;
  }

  @Override
  public void setErrorState(boolean errorOccurred) {
    boolean oldState = this.errorState;
    this.errorState = errorOccurred;
    // The boolean firePropertyChange overload sends nothing when the old and new flags match, so
    // setting the same state twice notifies listeners once.
    this.firePropertyChange("textFieldTextValid", oldState, this.errorState);
  }

}
