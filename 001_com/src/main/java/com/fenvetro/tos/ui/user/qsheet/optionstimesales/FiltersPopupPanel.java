/*
 * Builds the filter popup for options time and sales: seven filter controls all edit the same
 * OTSFilter and share one listener that asks the owning panel to re-filter. createControls must
 * run before addContent, because the layout code reads the control fields it assigns. Rows are
 * stacked in a grid-bag layout by two helpers that reuse and mutate a single GridBagConstraints. A
 * clear button resets every control and then triggers one refresh. The owning panel can later push
 * new maximum quantity and price bounds into the matching controls.
 */
package com.fenvetro.tos.ui.user.qsheet.optionstimesales;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.OptionSeries;
import com.fenvetro.tos.data.Strike;
import com.fenvetro.tos.gui.widgets.EnhancedGridBagLayout;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.commonui.slider.SeahorseSliderDefaults;
import com.fenvetro.tos.ui.user.controls.filter.AbstractComboboxFilterControl;
import com.fenvetro.tos.ui.user.qsheet.optionstimesales.filter.combobox.ConditionFilterControl;
import com.fenvetro.tos.ui.user.qsheet.optionstimesales.filter.combobox.ExchangeFilterControl;
import com.fenvetro.tos.ui.user.qsheet.optionstimesales.filter.combobox.OptionsTSSideFilterControl;
import com.fenvetro.tos.ui.user.qsheet.optionstimesales.filter.combobox.SeriesFilterControl;
import com.fenvetro.tos.ui.user.qsheet.optionstimesales.filter.minmax.AbstractMinMaxFilterControl;
import com.fenvetro.tos.ui.user.qsheet.optionstimesales.filter.minmax.StrikeFilterControl;
import com.fenvetro.tos.ui.user.qsheet.optionstimesales.filter.minmax.updown.PriceFilterControl;
import com.fenvetro.tos.ui.user.qsheet.optionstimesales.filter.minmax.updown.QtyFilterControl;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;

public class FiltersPopupPanel extends JPanel {
    private final ContextDescriptor cd;
    private final OptionsTimeSalesPanel timeSalesPanel;
    /**
     * The same instance is handed to every control; the popup itself never reads it.
     */
    private final OTSFilter dataFilter;

    private OptionsTSSideFilterControl sideFilterControl;
    private SeriesFilterControl        seriesFilterControl;
    private StrikeFilterControl        strikeFilterControl;
    private ExchangeFilterControl      exchangeFilterControl;
    private QtyFilterControl           qtyFilterControl;
    private PriceFilterControl         priceFilterControl;
    private ConditionFilterControl     conditionFilterControl;

    FiltersPopupPanel(OptionsTimeSalesPanel timeSalesPanel, OTSFilter dataFilter,
            List<OptionSeries> seriesList, List<Strike> strikes, long maxQty, double maxPrice)
    {
        super(new EnhancedGridBagLayout());
        cd = timeSalesPanel.cd;
        this.timeSalesPanel = timeSalesPanel;
        this.dataFilter = dataFilter;
        // The series and strike lists are copied, so the controls receive lists that the caller
        // can keep changing without affecting them.
        createControls(new ArrayList<>(seriesList), new ArrayList<>(strikes), maxQty, maxPrice);
        addContent();
    }

    private void createControls(List<OptionSeries> seriesList, List<Strike> strikes, long maxQty, double maxPrice) {
        // A single listener serves all controls, so any filter change ends in the same
        // filterUpdated call on the owning panel.
        final ActionListener listener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                updateTimeSalesPanel();
            }
        };

        sideFilterControl      = new OptionsTSSideFilterControl(listener, dataFilter);
        seriesFilterControl    = new SeriesFilterControl(listener, dataFilter, seriesList, cd);
        strikeFilterControl    = new StrikeFilterControl(listener, dataFilter, strikes);
        exchangeFilterControl  = new ExchangeFilterControl(listener, dataFilter);
        qtyFilterControl       = new QtyFilterControl(listener, dataFilter, maxQty);
        priceFilterControl     = new PriceFilterControl(listener, dataFilter, maxPrice);
        conditionFilterControl = new ConditionFilterControl(listener, dataFilter);
    }

    /**
     * Row 0 holds the clear button across all four columns, and each following row holds one
     * control. The constraints object is carried from row to row, so anchor WEST and the top inset
     * of 10 apply to every row.
     */
    private void addContent() {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridy = 0;
        gbc.gridx = 0;
        gbc.insets = new Insets(10, 10, 0, 10);
        gbc.gridwidth = 4;
        gbc.anchor = GridBagConstraints.WEST;

        JButton clearFiltersButton = createClearButton();
        add(clearFiltersButton, gbc);

        addComboboxFilterControl(sideFilterControl, gbc);
        addComboboxFilterControl(seriesFilterControl, gbc);
        addMinMaxFilterControl(strikeFilterControl, gbc);
        addComboboxFilterControl(exchangeFilterControl, gbc);
        addMinMaxFilterControl(qtyFilterControl, gbc);
        addMinMaxFilterControl(priceFilterControl, gbc);
        // Only the last row gets a bottom inset, which leaves a margin under the final control.
        gbc.insets.bottom = 10;
        addComboboxFilterControl(conditionFilterControl, gbc);
    }

    /**
     * A combobox row puts the checkbox in column 0 and lets the combobox span columns 1 to 3
     * without stretching. The right inset is reset to 0 for the checkbox because the previous row
     * may have left it at 10.
     */
    private void addComboboxFilterControl(AbstractComboboxFilterControl filterControl, GridBagConstraints gbc) {
        gbc.gridx = 0;
        gbc.gridy++;
        gbc.gridwidth = 1;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets.left = 10;
        gbc.insets.right = 0;
        add(filterControl.getCheckbox(), gbc);
        gbc.gridx++;
        gbc.gridwidth = 3;
        gbc.insets.left = 6;
        gbc.insets.right = 10;
        add(filterControl.getCombobox(), gbc);
    }

    /**
     * A min-max row fills all four columns with checkbox, min editor, range slider and max editor,
     * each stretched horizontally. Only the max editor gets the right inset of 10, which closes
     * the row against the panel edge.
     */
    private void addMinMaxFilterControl(AbstractMinMaxFilterControl<?> filterControl, GridBagConstraints gbc) {
        gbc.gridx = 0;
        gbc.gridy++;
        gbc.gridwidth = 1;
        gbc.insets.left = 10;
        gbc.insets.right = 0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        add(filterControl.getCheckbox(), gbc);
        gbc.gridx++;
        gbc.insets.left = 6;
        add(filterControl.getMinControl(), gbc);
        gbc.gridx++;
        gbc.insets.left = 0;
        // The slider is wrapped so that its insets line up with the editors on either side; the
        // left inset of 0 places it right next to the min editor.
        add(SeahorseSliderDefaults.wrapRangeSliderWithEditorInsets(filterControl.getMinMaxControl()), gbc);
        gbc.gridx++;
        gbc.insets.right = 10;
        add(filterControl.getMaxControl(), gbc);
    }

    private JButton createClearButton() {
        JButton clearFiltersButton = UIName.set(new JButton(FiltersPopupPanelHelper.CLEAR_ALL_FILTERS),
            "FiltersPopupPanel.1");
        // The side filter goes back to both sides while every other control is reset; the refresh
        // is then requested once, after all seven controls are reset.
        clearFiltersButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                sideFilterControl     .resetToBoth();
                seriesFilterControl   .reset();
                strikeFilterControl   .reset();
                exchangeFilterControl .reset();
                qtyFilterControl      .reset();
                priceFilterControl    .reset();
                conditionFilterControl.reset();
                updateTimeSalesPanel();
            }
        });
        return clearFiltersButton;
    }

    private void updateTimeSalesPanel() {
        timeSalesPanel.filterUpdated();
    }

    /**
     * This forwards the new upper bound to the quantity control; it relies on the constructor
     * having already created that control.
     */
    void setMaxQty(long qty) {
        qtyFilterControl.setData(qty);
    }

    void setMaxPrice(double price) {
        priceFilterControl.setData(price);
    }
}
