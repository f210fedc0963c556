/*
 * Shows a tab's popup menu while the pointer hovers over a tab other than the selected one, when
 * that tab's page is PopupNavigable. mouseMoved finds the hovered tab, builds a new menu centred
 * below it, and shows it at once or after 500 ms depending on a user setting. Leaving the pane, or
 * moving onto no tab or the selected tab, hides the menu. lastIndex tracks the hovered tab (-1 for
 * none) and globalMenuStatus records whether a menu is showing, so once one menu is open, moving
 * to another tab shows its menu without delay.
 */
package com.fenvetro.tos.ui.user;

import com.fenvetro.tos.props.UserProperty;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.threads.Timer;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.commonui.dropdown.PointOfInterestResolver;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.ui.user.util.PopupNavigable;
import com.fenvetro.tos.widgets.AutoHidePopupMenu;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

class TabbedPaneMouseListener extends MouseAdapter {
  private final ContextDescriptor cd;
  private final JTabbedPane layouts;
  private JPopupMenu menu;
  private int lastIndex = -1;
  private boolean globalMenuStatus;

  TabbedPaneMouseListener(ContextDescriptor cd, JTabbedPane layouts) {
    this.cd = cd;
    this.layouts = layouts;
  }

  @Override
  public void mouseExited(MouseEvent e) {
    hideMenu(e);
  }

  protected void hideMenu(MouseEvent e) {
    lastIndex = -1;
    globalMenuStatus = false;
    // State is reset even when no menu exists. A visible menu stays open if the pointer, converted
    // into the menu's coordinates, is inside it.
    if (menu == null || !menu.isVisible())
      return;
    // keep the menu open while the pointer is over it
    Point menuPoint = SwingUtilities.convertPoint(layouts, e.getPoint(), menu);
    if (!menu.contains(menuPoint.x, menuPoint.y))
      menu.setVisible(false);
  }

  @Override
  public void mouseMoved(MouseEvent e) {
    Object source = e.getSource();
    if (source instanceof Component) {
      Window window = SwingUtilities.windowForComponent((Component)source);
      // Movement over an inactive window is ignored, so no menu pops up there.
      if (window != null && !window.isActive())
        return; // mouse is over inactive window now, bail out
    }
    int index = -1;
    Rectangle bounds = new Rectangle();
    Point point = e.getPoint();
    for (int i = 0; i < layouts.getTabCount(); i++) {
      bounds = layouts.getUI().getTabBounds(layouts, i);
      if (bounds.contains(point)) {
        index = i;
        break;
      }
    }
    // Further moves within the same tab return here, so the menu is built only once per tab entry.
    if (index == -1 || index == layouts.getSelectedIndex() || index == lastIndex) {
      lastIndex = index;
      if (index == -1 || index == layouts.getSelectedIndex())
        hideMenu(e);
      return;
    }
    lastIndex = index;
    final int tmpIndex = lastIndex;
    Component page = layouts.getComponentAt(tmpIndex);
    if (page instanceof PopupNavigable) {
      // changed index
      menu = ((PopupNavigable)page).createPopup(new AutoHidePopupMenu.AutoHideListener() {
        @Override
        public void hideTriggered() {
          // Auto-hide closes the menu only after the pointer has left every tab.
          if (menu != null && lastIndex == -1) {
            menu.setVisible(false);
            globalMenuStatus = false;
          }
        }
      });
      menu.setFocusable(false);
      menu.setInvoker(layouts);
      menu.pack();


      // bounds still holds the hovered tab because the loop breaks on a hit. For example, a tab at
      // x=100, y=0, w=80, h=20 with a menu 120 wide gives a screen location of (80, 20) relative
      // to the pane, centred below the tab.
      Point location = new Point(bounds.x, bounds.y);
      SwingUtilities.convertPointToScreen(location, layouts);
      Point pointOfInterest = new Point(location);
      pointOfInterest.translate(bounds.width / 2, bounds.height / 2);

      location.translate((bounds.width - menu.getPreferredSize().width) / 2, bounds.height);
      menu.setLocation(location);

      PointOfInterestResolver.overridePointOfInterest(layouts, pointOfInterest);
      PointOfInterestResolver.overrideActiveArea(layouts, bounds);

      final JPopupMenu ownMenu = menu;
      menu.addPopupMenuListener(new PopupMenuListener() {
        @Override
        public void popupMenuWillBecomeVisible(PopupMenuEvent popupMenuEvent) {
        }

        @Override
        public void popupMenuWillBecomeInvisible(PopupMenuEvent popupMenuEvent) {
          menuClosed();
        }

        @Override
        public void popupMenuCanceled(PopupMenuEvent popupMenuEvent) {
          menuClosed();
        }

        // lastIndex is reset only if this menu is still the current one, so closing an older menu
        // does not clear the state of a newer one.
        private void menuClosed() {
          ownMenu.removePopupMenuListener(this);
          if (menu == ownMenu)
            lastIndex = -1;
        }

      });

      // A setting of 1 never shows the menu; 2 delays it unless a menu is already showing; any
      // other value shows it at once.
      int popupSetting = UserProperties.get(cd, UserProperty.SHOW_SUBTAB_POPUP);

      if (!menu.isVisible() && popupSetting != 1) {
        if (!globalMenuStatus && popupSetting == 2) {
          // show after a delay, only if the pointer is still over the same tab
          Timer t = Threads.createTimer(500, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
              // When the delay ends, the menu is shown only if the pointer is still over the same
              // tab.
              menu.setVisible(lastIndex != -1 && tmpIndex == lastIndex);
              globalMenuStatus = lastIndex != -1 && tmpIndex == lastIndex;
            }
          });
          t.setRepeats(false);
          t.start();
        } else {
          menu.setVisible(true);
          globalMenuStatus = true;
        }
      }
    }
  }
}
