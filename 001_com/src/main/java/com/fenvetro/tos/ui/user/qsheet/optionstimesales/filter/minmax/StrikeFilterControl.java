/*
 * Restricts options time-and-sales rows to a range of strikes, chosen through two combo boxes and
 * a range slider that works in strike-list indices. setData fills the combos and places the slider
 * from the filter's stored bounds. StrikeListener keeps the combos, the slider and OTSFilter in
 * step. It writes a bound only when it changes, and it fires action listeners only then. Its
 * adjustment flag stops the listener's own programmatic selection changes from looping back into
 * it.
 */
package com.fenvetro.tos.ui.user.qsheet.optionstimesales.filter.minmax;

import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Strike;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.util.AdjustableClass;
import com.fenvetro.tos.ui.user.qsheet.optionstimesales.FiltersPopupPanelHelper;
import com.fenvetro.tos.ui.user.qsheet.optionstimesales.OTSFilter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

public class StrikeFilterControl extends AbstractMinMaxFilterControl<JComboBox> {

    //------------------------------- data -------------------------------
    protected List<Strike> strikes;

    /**
     * dataFilter is assigned before createContent because initCheckbox reads it. setData then
     * needs modelListener, which initControls creates, so content has to be built before data is
     * set.
     */
    public StrikeFilterControl(ActionListener listener, OTSFilter dataFilter, List<Strike> strikes) {
        super(TITLE);
        this.dataFilter = dataFilter;
        createContent();
        setData(strikes);
        addActionListener(listener);
    }

    /**
     * Copies the list, so later changes to the caller's list do not move the indices that
     * updateFilter uses. With strikes [50, 55, 60], the min combo holds [MIN, 50, 55, 60] and the
     * max combo holds [50, 55, 60, MAX]. Strike i therefore sits at min index i+1 and at max index
     * i. Replacing the models inside an adjustment stops the resulting selection events from
     * rewriting the filter.
     */
    public void setData(List<Strike> strikes) {
        this.strikes = new ArrayList<Strike>(strikes);
        try {
            modelListener.startAdjustment();

            Vector<Object> strikeValues = new Vector<Object>(strikes);
            strikeValues.insertElementAt(FiltersPopupPanelHelper.TEXT_MIN, 0);
            minControl.setModel(new DefaultComboBoxModel<Object>(strikeValues));

            strikeValues = new Vector<Object>(strikes);
            strikeValues.add(FiltersPopupPanelHelper.TEXT_MAX);
            maxControl.setModel(new DefaultComboBoxModel<Object>(strikeValues));
        }
        finally {
            modelListener.finishAdjustment();
        }
        // The slider spans strike indices, 0 to 2 for three strikes. An empty list gives a top
        // value of -1.
        minMaxControl.setMaxValue(strikes.size() - 1);

        // A stored bound that is absent from the new list becomes null, which leaves that side of
        // the slider unbounded.
        Integer minIdx = null;
        if (dataFilter.getMinStrike() != null) {
            int idx = strikes.indexOf(dataFilter.getMinStrike());
            if (idx != -1)
                minIdx = idx;
        }
        Integer maxIdx = null;
        if (dataFilter.getMaxStrike() != null) {
            int idx = strikes.indexOf(dataFilter.getMaxStrike());
            if (idx != -1)
                maxIdx = idx;
        }
        minMaxControl.setValues(minIdx, maxIdx);
    }

    //-------------------------------- controls ---------------------------
    public static final String TITLE = LocalizerHook.getString_u("userbase.qsheet.optionstimesales.filter.minmax.StrikeFilterControl.Title",
        "Strikes");
    private StrikeListener modelListener;

    // creates initially separate models, then set updates it at once to exclude multiple list notification
    protected JComboBox createMinControl() {
        return UIName.set(new JComboBox(), "StrikeFilterControl.1");
    }

    // creates initially separate models, then set updates it at once to exclude multiple list notification
    protected JComboBox createMaxControl() {
        return UIName.set(new JComboBox(), "StrikeFilterControl.2");
    }

    /**
     * The flag passed in here is the inherited inverse of the checkbox state. A missing bound
     * reads back as the MIN or MAX placeholder text, matching the placeholder items in the combos.
     */
    protected AbstractMinMaxFilterControl<JComboBox>.MinMaxCheckBoxItemListener createMinMaxCheckBoxItemListener() {
        return new MinMaxCheckBoxItemListener(modelListener) {

            protected void updateFilter(boolean value) {
                dataFilter.setAllStrikes(value);
            }

            protected void setValue(JComboBox control, Object value) {
                control.setSelectedItem(value);
            }

            protected Object getMinValue() {
                return dataFilter.getMinStrike() == null ?
                    FiltersPopupPanelHelper.TEXT_MIN : dataFilter.getMinStrike();
            }

            protected Object getMaxValue() {
                return dataFilter.getMaxStrike() == null ?
                    FiltersPopupPanelHelper.TEXT_MAX : dataFilter.getMaxStrike();
            }
        };
    }

    protected void initCheckbox() {
        super.initCheckbox();
        // The checkbox shows as ticked exactly when the filter is not set to all strikes.
        checkbox.setSelected(!dataFilter.isAllStrikes());
    }

    protected void initControls() {
        super.initControls();

        // Starts with no visible selection. The listener is attached only afterwards, so these
        // calls cannot reach the filter.
        minControl.setSelectedItem(null);
        maxControl.setSelectedItem(null);

        modelListener = new StrikeListener();

        minControl.addItemListener(modelListener);
        maxControl.addItemListener(modelListener);
        minMaxControl.addActionListener(modelListener);
    }

    //----------------------------- listeners ------------------------------
    private final OTSFilter dataFilter;

    class StrikeListener extends AdjustableClass implements ActionListener, ItemListener {
        /**
         * Ignored during adjustment and while the checkbox is clear, so picking a combo item
         * leaves the filter alone until the filter is enabled.
         */
        public void itemStateChanged(ItemEvent e) {
            if (isAdjusting())
                return;
            if (!checkbox.isSelected())
                return;

            Integer min = minControl.getSelectedIndex();
            Integer max = maxControl.getSelectedIndex();
            // minControl: 0 - null; 1..X - [0, X-1]
            if (min <= 0)
                min = null;
            else
                min--;
            // An unselected max combo (-1) or the trailing MAX item both mean no upper bound.
            if (max == -1 || max >= maxControl.getItemCount() - 1)
                max = null;
            // With [50, 55, 60], choosing 60 in the min combo (min=2) while max shows 55 (max=1)
            // moves max to 2 (60). If the max combo changed instead, min is pulled down to 1, and
            // the min combo is set to index 2. Those selections are made under adjustment, so they
            // do not re-enter this method.
            if (min != null && max != null && min > max) {
                try {
                    startAdjustment();

                    // make left and right equals
                    if (e.getSource() == minControl) {
                        max = min;
                        maxControl.setSelectedIndex(max);
                    } else {
                        min = max;
                        minControl.setSelectedIndex(min + 1);
                    }
                }
                finally {
                    finishAdjustment();
                }
            }
            // The slider and the action listeners are touched only on a real change. A repeated
            // event for the same selection finds nothing new and fires nothing.
            if (updateFilter(min, max)) {
                try {
                    startAdjustment();
                    minMaxControl.setValues(min, max);
                    fireActionListeners();
                }
                finally {
                    finishAdjustment();
                }
            }
        }

        /**
         * Mirrors the slider's rounded positions into the combos with the same index offsets: null
         * min selects MIN at 0, and null max selects the last item. While the checkbox is clear,
         * the combos are blanked rather than set.
         */
        public void actionPerformed(ActionEvent e) {
            if (isAdjusting())
                return;

            try {
                startAdjustment();
                Integer min = round(minMaxControl.getLeftValue());
                Integer max = round(minMaxControl.getRightValue());
                if (checkbox.isSelected()) {
                    // minControl: 0 - null; 1..X - [0, X-1]
                    if (min == null)
                        minControl.setSelectedIndex(0);
                    else
                        minControl.setSelectedIndex(min + 1);
                    if (max == null)
                        maxControl.setSelectedIndex(maxControl.getItemCount() - 1);
                    else
                        maxControl.setSelectedIndex(max);
                } else {
                    minControl.setSelectedItem(null);
                    maxControl.setSelectedItem(null);
                }

                // Any change made from the slider ticks the checkbox. If the checkbox was clear,
                // its own item listener also runs and turns off all-strikes before this method
                // fires again.
                if (updateFilter(min, max)) {
                    checkbox.setSelected(true);
                    fireActionListeners();
                }
            }
            finally {
                finishAdjustment();
            }
        }

        /**
         * Math.round rounds halves up, so a slider position of 1.5 picks strike index 2. A null
         * position stays null, meaning unbounded.
         */
        private Integer round(Double value) {
            if (value == null)
                return null;
            return (int)Math.round(value);
        }

        /**
         * Each side is handled the same way. A null index clears a stored strike. Otherwise the
         * strike at that index is stored when TosMath.equals finds it different. The empty-list
         * check keeps a non-null index from indexing an empty list. The method returns true if
         * either side changed.
         */
        private boolean updateFilter(Integer min, Integer max) {
            boolean updated = false;
            if (min == null) {
                if (dataFilter.getMinStrike() != null) {
                    dataFilter.setMinStrike(null);
                    updated = true;
                }
            } else if (!strikes.isEmpty() && !TosMath.equals(dataFilter.getMinStrike(), strikes.get(min))) {
                dataFilter.setMinStrike(strikes.get(min));
                updated = true;
            }

            if (max == null) {
                if (dataFilter.getMaxStrike() != null) {
                    dataFilter.setMaxStrike(null);
                    updated = true;
                }
            } else if (!strikes.isEmpty() && !TosMath.equals(dataFilter.getMaxStrike(), strikes.get(max))) {
                dataFilter.setMaxStrike(strikes.get(max));
                updated = true;
            }
            return updated;
        }
    }
}
