/*
 * Hosts a trader interface panel and a gadget selection menu, shows one of them at a time through
 * a SwitchableLayout, and animates the panel's height whenever it switches or is deleted. A
 * switch-content listener moves to the menu. A click on a GadgetSelectionButton installs that
 * gadget and returns to the gadget view. Cancel either restores the earlier height or, while no
 * gadget type has been chosen yet, runs the delete path. Delete shrinks the panel to zero height
 * while fading it out, then hands it to the parent DeleteListener. One ProgressModel is shared by
 * every animation, and each start replaces its listener. Most other calls pass straight to the
 * inner panel, but size queries follow the current state.
 */
package com.fenvetro.tos.ui.user.tface;

import com.fenvetro.tos.analytics.reporters.GadgetAddReporter;
import com.fenvetro.tos.analytics.reporters.GadgetSwitchEvent;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.widgets.Expandable;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.gadgets.GadgetType;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.util.DetachActionListener;
import com.fenvetro.tos.ui.user.util.DetachableComponent;
import com.fenvetro.tos.widgets.ProgressModel;

import java.awt.AlphaComposite;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JPanel;

public class SwitchableTraderInterfacePanel extends JPanel implements Expandable, SwitchableLayout.SwitchingFinishedListener,
    DetachableComponent, ActionListener
{

  /**
   * Tells which child is showing; size queries, getMinimumHeight and getFinalHeight all branch on
   * it.
   */
  enum State {GADGET, MENU}

  /**
   * Called once the delete animation reaches full progress, with this panel as the argument.
   */
  public interface DeleteListener {
    void delete(SwitchableTraderInterfacePanel panel);
}

  /**
   * Opacity used by paint; it stays 1 except during the delete animation, when it falls toward 0.
   */
  private float alpha = 1f;

  private TraderInterfacePanel traderInterfacePanel;
  private SwitchableLayout switchableLayout;
  private GadgetSelectionPanel menuPanel;
  /**
   * Height captured on entering MENU, so that cancel can animate back to it.
   */
  private int gadgetPreviousHeight;
  private ProgressModel progressModel;
  private ActionListener deleteActionListener;
  private ResizeEvent.ResizeEventListener resizeEventListener;
  /**
   * True until a gadget button is chosen in actionPerformed; while true, cancel deletes the panel
   * instead of returning to the gadget view.
   */
  private boolean isGadgetTypeUndefined;
  private State state;
  /**
   * Target height of the running animation; PanelResizeAnimator reads it on every step rather than
   * copying it.
   */
  private int finalHeight;
  /**
   * A copy-on-write list lets a listener add or remove listeners while fireActionListeners
   * iterates, without a ConcurrentModificationException.
   */
  private final List<ActionListener> actionListeners = new CopyOnWriteArrayList<>();
  private GadgetSwitchEvent.GadgetSwitchListener gadgetSwitchListener;

  /**
   * With no parent delete listener, deleteActionListener is null, and the inner panel gets no
   * switch-content listener and no resize listener.
   */
  public SwitchableTraderInterfacePanel(ContextDescriptor cd) {
    this(cd, null, null, "TRADER INTERFACE", false, false);
  }

  public SwitchableTraderInterfacePanel(ContextDescriptor cd, DeleteListener parentDeleteListener,
                                        ResizeEvent.ResizeEventListener resizeEventListener,
                                        String layoutName,
                                        boolean createAsUndefinedGadgetType, boolean hasSwitchContentListener
  ) {
    // Built before the inner panel because the inner panel takes it as an argument.
    deleteActionListener = buildDeleteListener(parentDeleteListener);
    // The inner panel receives a switch-content listener only when hasSwitchContentListener is
    // set; otherwise it gets null.
    TraderInterfacePanel traderInterfacePanel = UIName.set(new TraderInterfacePanel(cd,
        deleteActionListener,
        hasSwitchContentListener ? buildSwitchContentListener() : null,
        new DetachActionListener(cd, this), layoutName, false), "SwitchableTraderInterfacePanel.2");
    init(cd, traderInterfacePanel, resizeEventListener, createAsUndefinedGadgetType, false);
  }

  /**
   * Leaves every field unset; detachComponent calls init on the new instance right after creating
   * it.
   */
  private SwitchableTraderInterfacePanel() {
  }

  /**
   * Wires the already built inner panel to the menu, layout, progress model and reporter, and
   * picks the initial state from createAsUndefinedGadgetType.
   */
  private void init(ContextDescriptor cd, TraderInterfacePanel traderInterfacePanel,
                    ResizeEvent.ResizeEventListener resizeEventListener,
                    boolean createAsUndefinedGadgetType, boolean isDetachedComponent) {
    this.traderInterfacePanel = traderInterfacePanel;
    this.resizeEventListener = resizeEventListener;
    // Re-fires the inner panel's actions so that outside listeners see this panel as the source.
    traderInterfacePanel.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        fireActionListeners(e);
      }
    });
    // If no gadget type was ever chosen, cancel runs the delete listener; otherwise it returns to
    // GADGET at the height saved on entering MENU.
    ActionListener cancelActionListener = new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        if (isGadgetTypeUndefined()) {
          deleteActionListener.actionPerformed(e);
        } else {
          setState(State.GADGET, gadgetPreviousHeight);
        }
      }
    };
    menuPanel = UIName.set(new GadgetSelectionPanel(this, cancelActionListener, cd, isDetachedComponent), "SwitchableTraderInterfacePanel.1");
    switchableLayout = SwitchableLayout.setLayout(this, this);
    setLayout(switchableLayout);
    add(traderInterfacePanel);
    add(menuPanel);
    progressModel = new ProgressModel(400, 10, null);
    this.isGadgetTypeUndefined = createAsUndefinedGadgetType;
    this.state = createAsUndefinedGadgetType ? State.MENU : State.GADGET;
    Component switchTo = createAsUndefinedGadgetType ? menuPanel : traderInterfacePanel;
    // The initial switch passes false as its last argument, where state changes through
    // switchLayout pass true.
    switchableLayout.switchTo(switchTo, state == State.MENU, false);
    new GadgetAddReporter(cd).listen(this);
  }

  /**
   * The target height is the inner panel's default height for GADGET and the menu's preferred
   * height for MENU.
   */
  public void setState(State state) {
    setState(state, state == State.GADGET ?
        traderInterfacePanel.getDefaultHeight() : menuPanel.getPreferredSize().height);
  }

  /**
   * The state is stored before switchLayout, because switchLayout reads it to choose the child. A
   * detached panel only swaps children: finalHeight is left alone and no animation starts.
   */
  private void setState(State state, int toHeight) {
    this.state = state;
    if (state == State.MENU) {
      // Saved before the switch, while getHeight still reports the gadget view's height.
      gadgetPreviousHeight = getHeight();
    }
    switchLayout();
    if (!isDetached()) {
      finalHeight = toHeight;
      // The animation starts from the current height and moves toward finalHeight.
      progressModel.setListener(new PanelResizeAnimator(ResizeEvent.Reason.SWITCH, getHeight()));
      progressModel.start();
    }
  }

  @Override
  public void onSwitchingFinished() {
    // Revalidates so that the parent picks up the new state's preferred, minimum and maximum
    // sizes.
    revalidate();
  }

  @Override
  public Dimension getPreferredSize() {
    return state == State.GADGET ? traderInterfacePanel.getPreferredSize() : menuPanel.getPreferredSize();
  }

  @Override
  public Dimension getMaximumSize() {
    return state == State.GADGET ? traderInterfacePanel.getMaximumSize() : menuPanel.getMaximumSize();
  }

  @Override
  public Dimension getMinimumSize() {
    return state == State.GADGET ? traderInterfacePanel.getMinimumSize() : menuPanel.getMinimumSize();
  }

  @Override
  public boolean isFocusTraversable() {
    return traderInterfacePanel.isFocusTraversable();
  }

  @Override
  public boolean isRequestFocusEnabled() {
    return traderInterfacePanel.isRequestFocusEnabled();
  }

  public boolean isDetached() {
    return traderInterfacePanel.isDetached();
  }

  @Override
  public boolean isExpanded() {
    return traderInterfacePanel.isExpanded();
  }

  public boolean isLocked() {
    return traderInterfacePanel.isLocked();
  }

  public GadgetType getActiveGadgetType() {
    return traderInterfacePanel.getActiveGadgetType();
  }

  public void changeActiveGadget(GadgetType gadgetType,
                                 boolean show_immediately,
                                 boolean request_focus)
  {
    traderInterfacePanel.changeActiveGadget(gadgetType, show_immediately, request_focus);
  }

  /**
   * Unlike the three-argument overload, this one also rebuilds the menu buttons so that they match
   * the new gadget.
   */
  public void changeActiveGadget(GadgetType gadgetType,
                                 boolean show_immediately)
  {
    traderInterfacePanel.changeActiveGadget(gadgetType, show_immediately);
    menuPanel.rebuildButtons(false);
  }

  public void changeActiveSymbol(String symbol) {
    traderInterfacePanel.changeActiveSymbol(symbol);
  }

  public void changeWatchListId(int id) {
    traderInterfacePanel.changeWatchListId(id);
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    // Only gadget buttons are handled; events from any other source are ignored.
    if (e.getSource() instanceof GadgetSelectionButton) {
      // Read before changeActiveGadget, so the switch event can report both the old and the new
      // type.
      GadgetType removedGadgetType = traderInterfacePanel.getActiveGadgetType();
      GadgetType addedGadgetType = ((GadgetSelectionButton) e.getSource()).getGadgetType();
      changeActiveGadget(addedGadgetType, true);
      isGadgetTypeUndefined = false;
      if (addedGadgetType == GadgetType.WATCHLIST) {
        // For WATCHLIST the inner panel is collapsed and then expanded again by the next line, in
        // that order.
        traderInterfacePanel.setExpanded(false);
      }
      setExpanded(true);
      setState(State.GADGET);
      notifyGadgetSwitchListener((GadgetSelectionButton) e.getSource(), removedGadgetType, addedGadgetType);

    }
  }

  private void notifyGadgetSwitchListener(GadgetSelectionButton button, GadgetType removedGadgetType,
                                          GadgetType addedGadgetType) {
    if (gadgetSwitchListener != null) {
      gadgetSwitchListener.actionPerformed(new GadgetSwitchEvent(this, button, removedGadgetType, addedGadgetType));
    }
  }

  /**
   * The new panel gets its own detached inner panel, whose switch-content and detach listeners are
   * bound to the new instance. It starts in GADGET with no resize listener and no delete listener.
   */
  @Override
  public SwitchableTraderInterfacePanel detachComponent(ContextDescriptor cd) {
    SwitchableTraderInterfacePanel layout = UIName.set(new SwitchableTraderInterfacePanel(), "SwitchableTraderInterfacePanel.3");
    layout.init(cd, traderInterfacePanel.detachComponent(cd, layout.buildSwitchContentListener(), new DetachActionListener(cd, layout)),
        null, false, true);
    return layout;
  }

  public ActionListener getDeleteActionListener() {
    return deleteActionListener;
  }

  /**
   * Returns null when there is no parent. Otherwise it animates the height to 0 while alpha falls
   * as 1 minus progress. At progress 0.25, for example, alpha is 0.75 and a 400-pixel panel stands
   * at 300 pixels. At full progress the parent's delete is called.
   */
  public ActionListener buildDeleteListener(DeleteListener parentDeleteListener) {
    return parentDeleteListener == null ? null : new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        finalHeight = 0;
        progressModel.setListener(new PanelResizeAnimator(ResizeEvent.Reason.DELETE, getHeight()) {
          @Override
          public void progressStateChanged(double linearProgress) {
            super.progressStateChanged(linearProgress);
            alpha = 1 - (float) linearProgress;
            repaint();
          }

          @Override
          protected void onResizeFinish() {
            parentDeleteListener.delete(SwitchableTraderInterfacePanel.this);
          }
        });
        progressModel.start();
      }
    };

  }

  private ActionListener buildSwitchContentListener() {
    return new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        setState(State.MENU);
      }
    };
  }

  /**
   * Paints through a copy of the Graphics, so the alpha composite does not carry over to the
   * caller's context; the copy is disposed afterwards.
   */
  @Override
  public void paint(Graphics g) {
    Graphics2D g2D = (Graphics2D) g.create();
    g2D.setComposite(AlphaComposite.SrcOver.derive(alpha));
    super.paint(g2D);
    g2D.dispose();
  }

  int getDefaultHeight() {
    return traderInterfacePanel.getDefaultHeight();
  }

  int getMinimumHeight() {
    // In MENU state this uses the menu's minimum size rather than the inner panel's minimum
    // height.
    return state == State.GADGET ? traderInterfacePanel.getMinimumHeight() : menuPanel.getMinimumSize().height;
  }

  int getCollapsedHeight() {
    return traderInterfacePanel.getCollapsedHeight();
  }

  public void configure(Preferences node) {
    traderInterfacePanel.configure(node);
  }

  public void loadConfiguration(Preferences node) {
    traderInterfacePanel.loadConfiguration(node);
  }

  public void storeConfiguration(Preferences node) {
    traderInterfacePanel.storeConfiguration(node);
  }

  public void setLayoutName(String name) {
    traderInterfacePanel.setLayoutName(name);
  }

  public void showWatchList(String watchListName, String columns, SymbolProperty group) {
    traderInterfacePanel.showWatchList(watchListName, columns, group);
  }

  public void showQuickChart(SymbolProperty group) {
    traderInterfacePanel.showQuickChart(group);
  }

  public void setQuickQuoteSymbol(String symbol) {
    traderInterfacePanel.setQuickQuoteSymbol(symbol);
  }

  public void setLiveNewsSymbol(String symbol) {
    traderInterfacePanel.setLiveNewsSymbol(symbol);
  }

  public void destroy() {
    traderInterfacePanel.destroy();
  }

  @Override
  public void addActionListener(ActionListener listener) {
    actionListeners.add(listener);
  }

  @Override
  public void removeActionListener(ActionListener listener) {
    actionListeners.remove(listener);
  }

  protected void fireActionListeners(ActionEvent e) {
    // Rebuilds the event with this panel as its source, keeping its id, command, time and
    // modifiers.
    ActionEvent ae = new ActionEvent(this, e.getID(), e.getActionCommand(), e.getWhen(), e.getModifiers());
    for (ActionListener listener : actionListeners)
      listener.actionPerformed(ae);
  }

  @Override
  public void setExpanded(boolean expanded) {
    traderInterfacePanel.setExpanded(expanded);
  }

  public void setLocked(boolean locked) {
    traderInterfacePanel.setLocked(locked);
  }

  public void addDragListener(GadgetDragListener dragListener) {
    traderInterfacePanel.addDragListener(dragListener);
  }

  public String getGadgetLabel() {
    return traderInterfacePanel.getGadgetLabel();
  }

  public boolean isGadgetTypeUndefined() {
    return isGadgetTypeUndefined;
  }

  public boolean isInMenuState() {
    return state == State.MENU;
  }

  public int getFinalHeight() {
    // In GADGET state this is the last animation target, and it can read 0 after a delete; in MENU
    // state it is the current minimum height.
    return state == State.GADGET ? finalHeight : getMinimumHeight() ;
  }

  public void setGadgetSwitchListener(GadgetSwitchEvent.GadgetSwitchListener gadgetSwitchListener) {
    this.gadgetSwitchListener = gadgetSwitchListener;
  }

  public String getLayoutName() {
    return traderInterfacePanel.getLayoutName();
  }

 // *******************************************************************************************************************
 //                                          "private" service methods
 // *******************************************************************************************************************

  private void switchLayout() {
    // Shows the menu for MENU and the inner panel for GADGET.
    Component switchTo = state == State.MENU ? menuPanel : traderInterfacePanel;
    switchableLayout.switchTo(switchTo, state == State.MENU, true);
  }

  //*******************************************************************************************************************
  //                                      PanelResizeAnimator inner class
  //*******************************************************************************************************************

  private class PanelResizeAnimator implements ProgressModel.ProgressModelListener {
    private final ResizeEvent.Reason reason;
    private final int initialHeight;

    /**
     * Drives one height animation from initialHeight toward the outer finalHeight, optionally
     * reporting each step with the given reason.
     */
    protected PanelResizeAnimator(ResizeEvent.Reason reason, int initialHeight) {
      this.reason = reason;
      this.initialHeight = initialHeight;
    }

    /**
     * The height is initialHeight + (int)(progress × (finalHeight − initialHeight)). For example,
     * 300 toward 100 at progress 0.5 gives 300 + (int)(−100) = 200. The width is left unchanged.
     */
    @Override
    public void progressStateChanged(double linearProgress) {
      SwitchableTraderInterfacePanel.this.setSize(new Dimension(SwitchableTraderInterfacePanel.this.getWidth(),
          initialHeight + (int) (linearProgress * (finalHeight - initialHeight))));
      if (resizeEventListener != null) {
        resizeEventListener.onResize(new ResizeEvent(SwitchableTraderInterfacePanel.this, reason));
      }
      // The finish steps run only when progress is exactly 1. The hook runs before the model is
      // stopped and its listener cleared.
      if (linearProgress == 1) {
        onResizeFinish();
        progressModel.stop();
        progressModel.setListener(null);
      }
    }

    /**
     * Does nothing by default; the delete listener overrides it to call the parent DeleteListener.
     */
    protected void onResizeFinish() {
    }
  }

}
