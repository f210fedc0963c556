package com.fenvetro.tos.ui.user.util.switcher;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.config.Configurable;
import com.fenvetro.tos.ui.user.config.ConfigurationPoint;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.jetbrains.annotations.NonNls;

/**
 * This class provides a connection between a {@code JButton} (or any other control treated as such)
 * and a {@link SwitchableView}: each action switches the view, and the view position is stored in
 * and restored from the configuration.
 */
public class ViewSwitcher implements Configurable, ActionListener {
  @NonNls
  private static final Node<Integer> POSITION = Node.ofInteger("POSITION", 0);

  private final SwitchableView view;

  public ViewSwitcher(ContextDescriptor cd, SwitchableView view) {
    this.view = view;
    // Registered under the fixed child name "SWITCH", so the stored POSITION lives under that node
    // for this context.
    ConfigurationPoint.registerUniqChildComponent(cd, this, "SWITCH");
  }
  
  public void actionPerformed(ActionEvent e) {
    view.switchView();
  }

  /**
   * Only a view that is itself Configurable gets the node. Otherwise the view keeps its current
   * position.
   */
  public void configure(Preferences node) {
    if (view instanceof Configurable) {
      ((Configurable)view).loadConfiguration(node);
    }
  }

  public void storeConfiguration(Preferences node) {
    node.put(POSITION, getView().getPosition());
  }

  /**
   * Switches the view one step at a time until its position equals the stored one. If the view
   * comes back to where it started, the stored position is unreachable, so the loop stops instead
   * of cycling forever.
   */
  public void loadConfiguration(Preferences node) {
    int oldPosition = view.getPosition();
    while (view.getPosition() != node.get(POSITION)) {
      view.switchView();
      if (view.getPosition() == oldPosition) break;
    }
  }

  protected SwitchableView getView() {
    return view;
  }
}
