/*
 * Filters options time-and-sales rows by option side, using a single-choice JComboBox of
 * OptionSide values instead of checkable items. The combobox, the enabling checkbox and a popup of
 * plain menu items all write the side and a both-sides flag into the shared OTSFilter, then fire
 * the control's action listeners. prevItem remembers the last chosen side, so unticking the
 * checkbox can widen the filter to both sides and ticking it can restore the earlier choice.
 */
package com.fenvetro.tos.ui.user.qsheet.optionstimesales.filter.combobox;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.user.controls.filter.AbstractComboboxFilterControl;
import com.fenvetro.tos.ui.user.qsheet.OptionSide;
import com.fenvetro.tos.ui.user.qsheet.optionstimesales.OTSFilter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class OptionsTSSideFilterControl extends AbstractComboboxFilterControl {
    public static final String TITLE = LocalizerHook.getString_u("userbase.qsheet.optionstimesales.filter.combobox.OptionsTSSideFilterControl.Title", "Side");

    private final OTSFilter dataFilter;

    public OptionsTSSideFilterControl(ActionListener listener, OTSFilter dataFilter) {
        // One localized title serves as the title and as both summary texts, since the combobox
        // itself shows the chosen side.
        super(TITLE, TITLE, TITLE);
        this.dataFilter = dataFilter;
        // Seeded from the filter before createContent(), because initControls passes prevItem to
        // setSelectedItem.
        this.prevItem = dataFilter.getSide();
        createContent();
        addActionListener(listener);
    }

    /**
     * Neither field has an initializer, so values assigned to them while the superclass
     * constructor runs are not cleared afterwards.
     */
    private JComboBox<OptionSide> sideSelector;
    private OptionSide prevItem;

    @Override
    protected void createControls() {
        sideSelector = UIName.set(new JComboBox<>(OptionSide.values()), "OptionsTSSideFilterControl.1");
    }

    @Override
    protected void initControls() {
        sideSelector.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // JComboBox reports one change as a DESELECTED event then a SELECTED event, and
                // both see the new item. The comparison with the filter's side therefore lets only
                // the first event update the filter, while fireActionListeners runs for each.
                OptionSide selectedFilter = dataFilter.getSide();
                OptionSide item = (OptionSide) sideSelector.getSelectedItem();
                if (item != selectedFilter) {
                    checkbox.setSelected(true);
                    // For BOTH, the value is stored both as the side and as the both-sides flag,
                    // and the checkbox logic reads that flag.
                    dataFilter.setBothSides(item.equals(OptionSide.BOTH));
                    dataFilter.setSide(item);
                    prevItem = (OptionSide) sideSelector.getSelectedItem();
                }
                fireActionListeners();
            }
        });
        // Restores the filter's saved side. The listener is already attached, so if this changes
        // the selection, the listener finds the side equal to the filter's and only fires action
        // listeners.
        sideSelector.setSelectedItem(prevItem);
    }

    @Override
    protected void initCheckbox() {
        checkbox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // Unticking keeps the current side in prevItem and widens the filter to both
                // sides. Ticking puts that side back into the combobox and derives the flag from
                // it, so a prevItem of BOTH leaves the flag true.
                if (checkbox.isSelected()) {
                    sideSelector.setSelectedItem(prevItem);
                    dataFilter.setBothSides(prevItem.equals(OptionSide.BOTH));
                } else {
                    prevItem = (OptionSide) sideSelector.getSelectedItem();
                    dataFilter.setBothSides(true);
                }
                fireActionListeners();
            }
        });
        // Ticked only when the filter is not already set to both sides.
        checkbox.setSelected(!dataFilter.isBothSides());
    }

    @Override
    protected JPopupMenu getPopupMenu() {
        JPopupMenu conditionMenu = UIName.set(new JPopupMenu(), "OptionsTSSideFilterControl.2");
        for (final OptionSide side : OptionSide.values()) {
            // Plain menu items labelled with the enum constant name. Choosing one only changes the
            // combobox, so the filter update goes through the combobox's item listener.
            final JMenuItem item = UIName.set(new JMenuItem(side.name()), "OptionsTSSideFilterControl.3");
            item.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    sideSelector.setSelectedItem(side);
                }
            });
            conditionMenu.add(item);
        }
        return conditionMenu;
    }

    @Override
    public JComboBox<OptionSide> getCombobox() {
        return sideSelector;
    }

    /**
     * Selects BOTH before unticking, so the checkbox listener records BOTH in prevItem and sets
     * the both-sides flag.
     */
    public void resetToBoth() {
        getCombobox().setSelectedItem(OptionSide.BOTH);
        getCheckbox().setSelected(false);
    }
}
