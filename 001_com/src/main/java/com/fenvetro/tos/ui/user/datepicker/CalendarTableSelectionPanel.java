/*
 * Builds the month/year header of the calendar: a combo box of months in the centre, with a shift
 * panel on each side. migrateDate fills the combo with 73 month entries centred on the given date,
 * selects the middle one, and passes the date to every listener. Choosing an entry or pressing a
 * shift button calls migrateDate with the new month. The busy flag keeps action events fired by
 * the model during a refill from starting a second refill. When the panel sits inside a popup
 * menu, closing the combo's list or shifting asks the MenuPackable to repack the menu.
 */
package com.fenvetro.tos.ui.user.datepicker;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatComboBox;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.util.SingletonLanguageController;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class CalendarTableSelectionPanel extends JPanel {
    /**
     * The number of months listed on each side of the selected month, giving 36 + 1 + 36 = 73
     * entries.
     */
    private static final int NEXT_NUMBER_LENGTH = 36;

    private final DefaultComboBoxModel<ComboBoxItem> model = new DefaultComboBoxModel<>();
    private final FlatComboBox<ComboBoxItem> combo =
        UIName.set(new FlatComboBox<>(model), "CalendarTableSelectionPanel.2");

    /**
     * True while migrateDate rebuilds the model; both the combo action listener and migrateDate
     * itself return without doing anything while it is set.
     */
    private boolean busy;
    /**
     * Copy-on-write lets a listener be added during notification without a
     * ConcurrentModificationException.
     */
    private final List<SelectionPanelListener> listeners = new CopyOnWriteArrayList<>();
    private final MenuPackable mainComponent;

    CalendarTableSelectionPanel(Calendar c, MenuPackable mainComponent) {
        super(new BorderLayout(0, 0));
        this.mainComponent = mainComponent;
        combo.setFocusable(false);
        DefaultListCellRenderer renderer = UIName.set(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
                                                          boolean cellHasFocus)
            {
                JLabel rendererComponent = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected,
                    cellHasFocus);

                // Index -1 is the combo's own closed display, which is centred; rows in the
                // drop-down list stay leading-aligned.
                if (index == -1) {
                    rendererComponent.setHorizontalAlignment(JLabel.CENTER);
                } else {
                    rendererComponent.setHorizontalAlignment(JLabel.LEADING);
                }

                return rendererComponent;
            }

        }, "CalendarTableSelectionPanel.4");

        combo.setRenderer(renderer);

        combo.addPopupMenuListener(new PopupMenuListener() {

            @Override
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
            }

            @Override
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                // Closing or cancelling the combo's list can change the header's size, so the
                // enclosing menu is repacked.
                packMenu();
            }

            @Override
            public void popupMenuCanceled(PopupMenuEvent e) {
                packMenu();
            }
        });
        combo.addActionListener(e -> {
            if (!busy) {
                Calendar cal = ((ComboBoxItem) combo.getSelectedItem()).cal;
                migrateDate(cal);
            }
        });

        // The first fill runs before any listener is registered, so it only sets up the model and
        // notifies no one.
        migrateDate(c);

        // Both sides share one listener; the west panel shifts by -1 and the east panel by +1, by
        // month or by year depending on the button.
        CalendarTableShiftPanel.DateShiftListener dateShiftListener = this::shift;
        add(UIName.set(new CalendarTableShiftPanel(IconFontCharacter.V_ARROW_LEFT, IconFontCharacter.LEFT_ARROW_DOUBLE,
            dateShiftListener, -1), "CalendarTableSelectionPanel.1"), BorderLayout.WEST);
        add(UIName.set(new CalendarTableShiftPanel(IconFontCharacter.V_ARROW_RIGHT, IconFontCharacter.RIGHT_ARROW_DOUBLE,
            dateShiftListener, 1), "CalendarTableSelectionPanel.3"), BorderLayout.EAST);

        JPanel jp = UIName.set(new JPanel(), "CalendarTableSelectionPanel.5");
        jp.add(combo);

        add(jp, BorderLayout.CENTER);
    }

    private void packMenu() {
        // The repack is requested only when this panel is inside a JPopupMenu; in any other
        // container nothing happens.
        JPopupMenu popup = (JPopupMenu) SwingUtilities.getAncestorOfClass(JPopupMenu.class, this);
        if (popup != null) {
            mainComponent.packMenu();
        }
    }

    public void migrateDate(Calendar calendar) {
        if (busy) {
            return;
        }

        busy = true;
        model.removeAllElements();

        // The loop works on a clone that starts 36 months back and moves forward a month per step.
        // For a month M, the first item is M minus 36 months, the item at i == 0 is M itself and
        // is selected, and the last item is M plus 36 months.
        Calendar c = (Calendar) calendar.clone();
        c.add(Calendar.MONTH, -CalendarTableSelectionPanel.NEXT_NUMBER_LENGTH);
        for (int i = -CalendarTableSelectionPanel.NEXT_NUMBER_LENGTH;
             i <= CalendarTableSelectionPanel.NEXT_NUMBER_LENGTH; i++)
        {
            ComboBoxItem item = new ComboBoxItem(c);
            model.addElement(item);
            if (i == 0) {
                model.setSelectedItem(item);
            }
            c.add(Calendar.MONTH, 1);
        }
        // Listeners receive the caller's calendar, not the clone that was advanced through the
        // loop.
        listeners.forEach(listener -> listener.notify(calendar));
        busy = false;
    }

    private void shift(int calendarField, int delta) {
        // Shifting starts from the selected item's month and clones it so the item is not changed.
        // For example, the east year button adds 1 YEAR, so the list is rebuilt around the month
        // 12 months later.
        Calendar cal = (Calendar) ((ComboBoxItem) combo.getSelectedItem()).cal.clone();
        cal.add(calendarField, delta);
        migrateDate(cal);
        packMenu();
    }

    void addListener(SelectionPanelListener listener) {
        listeners.add(listener);
    }

    private static class ComboBoxItem {
        Calendar cal;

        ComboBoxItem(Calendar cal) {
            // A copy is needed because migrateDate keeps advancing the same calendar after each
            // item is created.
            this.cal = (Calendar) cal.clone();
        }

        @Override
        public String toString() {
            // Shows the month's long name in the application language followed by the year.
            return cal.getDisplayName(Calendar.MONTH, Calendar.LONG,
                    SingletonLanguageController.getLanguage())
                    + " " + cal.get(Calendar.YEAR);
        }
    }

    interface SelectionPanelListener {
        void notify(Calendar calendar);
    }
}
