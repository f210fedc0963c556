/*
 * A Swing UI delegate for NavigationComboBox, matching its "CalendarNavigationComboBox" UI class
 * id. createUI builds it for the component's current Seahorse look and feel. Its popup refills the
 * list with neighbouring ranges each time it opens, then scrolls so the selection sits in the
 * middle.
 */
package com.fenvetro.tos.ui.user.calendar;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.commonui.combobox.SeahorseComboPopup;
import com.fenvetro.tos.ui.seahorselaf.commonui.combobox.SeahorseFlatComboBoxUI;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;

import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.ComboPopup;

public class NavigationComboBoxUI extends SeahorseFlatComboBoxUI {
  public NavigationComboBoxUI(SeahorseLookAndFeel laf) {
    super(laf);
  }

  public static ComponentUI createUI(JComponent c) {
    SeahorseLookAndFeel laf = LAFUtil.getCurrent(c);
    return new NavigationComboBoxUI(laf);
  }

  @Override
  protected ComboPopup createPopup() {
    // The double cast through Object bypasses the generic type; installing this UI on any other
    // combo box throws ClassCastException.
    return new Popup((NavigationComboBox) (Object) comboBox);
  }

  private static class Popup extends SeahorseComboPopup {
    public Popup(NavigationComboBox box) {
      super(box);
    }

    @Override
    public void show() {
      NavigationComboBox navbox = (NavigationComboBox) (Object) comboBox;

      // The list is rebuilt before super.show so the popup is sized and laid out for the full
      // neighbour list.
      navbox.updateItemList(
          navbox.getSelectedItem() != null ?
              ((NavigationComboBox.Item) navbox.getSelectedItem()).getDateRange()
              : null
          , true);
      // Validating here makes the list's size reflect the new items before the scroll range is
      // read.
      getList().validate();
      super.show();

      // scroll so that the selected item is in the middle of the list
      JScrollBar sb = scroller.getVerticalScrollBar();
      // For example, a maximum of 1130, a minimum of 0 and a visible amount of 290 give a value of
      // 420, which centres the view.
      sb.setValue((sb.getMaximum() - sb.getMinimum() - sb.getVisibleAmount()) / 2);
    }
  }
}
