/*
 * Provides a filter control that limits an option chain to one OptionSide through a combo box and
 * an enabling checkbox, writing the choice into a MixedOCFilter. prevItem remembers the side to
 * restore when the checkbox is ticked again. Every selector or checkbox event fires the action
 * listeners.
 */
package com.fenvetro.tos.ui.user.qsheet.optionchain;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.user.controls.filter.AbstractFilterControl;
import com.fenvetro.tos.ui.user.qsheet.OptionSide;

import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;

public class SideFilterControl extends AbstractFilterControl {

    public SideFilterControl(ActionListener listener, MixedOCFilter dataFilter) {
        super(TITLE);
        this.dataFilter = dataFilter;
        // prevItem is set before createContent because initCheckbox selects it in the combo box.
        prevItem = dataFilter.getSelectedSide();
        createContent();
        addActionListener(listener);
    }

    @Override
    protected void initCheckbox() {
        // Shows the filter's side and ticks the checkbox while that side is applied.
        sideSelector.setSelectedItem(prevItem);
        checkbox.setSelected(!dataFilter.isAllSides());
    }

    @Override
    protected void createControls() {
        sideSelector = UIName.set(new JComboBox<>(OptionSide.values()), "SideFilterControl.1"); //NON NLS
    }

    @Override
    protected void initControls() {
        sideSelector.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // A side that differs from the filter's ticks the checkbox, turns off all-sides
                // and is remembered. The listeners fire even when the same side is reselected.
                final OptionSide selectedExchange = dataFilter.getSelectedSide();
                OptionSide item = (OptionSide) sideSelector.getSelectedItem();
                if (item != selectedExchange) {
                    checkbox.setSelected(true);
                    dataFilter.setAllSides(false);
                    dataFilter.setSelectedSide(item);
                    prevItem = (OptionSide) sideSelector.getSelectedItem();
                }
                fireActionListeners();
            }
        });
        checkbox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // Ticking restores the remembered side and applies it. Unticking first remembers
                // the current selection and then shows all sides.
                if (checkbox.isSelected()) {
                    sideSelector.setSelectedItem(prevItem);
                    dataFilter.setAllSides(false);
                }
                else {
                    prevItem = (OptionSide) sideSelector.getSelectedItem();
                    dataFilter.setAllSides(true);
                }
                fireActionListeners();
            }
        });

    }

    public JComboBox<OptionSide> getComboBox() {
        return sideSelector;
    }
    /**
     * prevItem is set last, after any checkbox event from the untick has stored the current
     * selection, so that ticking again later restores BOTH.
     */
    public void resetToBoth() {
        getComboBox().setSelectedIndex(0);
        getCheckbox().setSelected(false);
        prevItem = OptionSide.BOTH;
    }

    private static final String TITLE =
        LocalizerHook.getString_u("userbase.qsheet.optionchain.SideFilterControl.Title", "Side:");

    private final MixedOCFilter dataFilter;

    private JComboBox<OptionSide> sideSelector;

    private OptionSide prevItem;
}
