/*
 * Offers a checkable popup of option series months for narrowing options time-and-sales data,
 * keeping the chosen OptionSeries in a shared OTSFilter. The menu is built from the list given to
 * setData and leaves out months that OptionSeriesHelper rejects for the ContextDescriptor. Each
 * item's SeriesItemListener writes changes back to the filter, and the checkbox, bound to its own
 * SeriesItemListener, shows whether the filter is limited to selected series.
 */
package com.fenvetro.tos.ui.user.qsheet.optionstimesales.filter.combobox;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.OptionSeries;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.controls.filter.AbstractComboboxFilterControl;
import com.fenvetro.tos.ui.user.qsheet.optionstimesales.OTSFilter;
import com.fenvetro.tos.ui.user.qsheet.optionstimesales.OptionsTimeSalesPanel;
import com.fenvetro.tos.ui.user.util.OptionSeriesHelper;

import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPopupMenu;

public class SeriesFilterControl extends AbstractComboboxFilterControl {
    public static final String TITLE = LocalizerHook.getString_u("userbase.qsheet.optionstimesales.filter.combobox.SeriesFilterControl.Title", "Series");

    private static final String SELECTED_SERIES = LocalizerHook.getString_u("userbase.qsheet.optionstimesales.filter.combobox.SeriesFilterControl.SelectedSeries", "Series...");
    private static final String ALL_SERIES = LocalizerHook.getString_u("userbase.qsheet.optionstimesales.filter.combobox.SeriesFilterControl.AllSeries", "All series");

    /**
     * Not final and replaced by setData; getPopupMenu reads whatever list is current when it runs.
     */
    private List<OptionSeries> seriesList;
    private final ContextDescriptor cd;
    private final OTSFilter dataFilter;

    public SeriesFilterControl(ActionListener listener, OTSFilter dataFilter, List<OptionSeries> seriesList, ContextDescriptor cd) {
        super(TITLE, SELECTED_SERIES, ALL_SERIES);
        this.cd = cd;
        this.dataFilter = dataFilter;
        createContent();
        // getPopupMenu iterates seriesList, so a non-null list must be set here before the menu is
        // built.
        setData(seriesList);
        addActionListener(listener);
    }

    public void setData(List<OptionSeries> seriesList) {
        // Stores the reference as given, so later changes to that list appear the next time the
        // menu is built.
        this.seriesList = seriesList;
    }

    @Override
    public void reset() {
        // Empties the filter's series selection, then lets the base class reset the control.
        dataFilter.clearSelectedSeries();
        super.reset();
    }

    @Override
    protected void initCheckbox() {
        checkbox.addItemListener(new SeriesItemListener(null));
        // Checked only when the filter is not in all-series mode.
        checkbox.setSelected(!dataFilter.isAllSeries());
    }

    @Override
    protected JPopupMenu getPopupMenu() {
        JPopupMenu seriesMenu = UIName.set(new JPopupMenu(), "SeriesFilterControl.1");
        for (OptionSeries seriesMonth : seriesList) {
            // Months rejected by OptionSeriesHelper for this context get no menu item and cannot
            // be toggled here.
            if (OptionSeriesHelper.skipOptionSeriesMonth(cd, seriesMonth))
                continue;
            // The label omits the default namespace, while the checked state comes from matching
            // the OptionSeries object against the filter's selection, not from the label.
            JCheckBoxMenuItem item = UIName.set(new JCheckBoxMenuItem(OptionsTimeSalesPanel.getSeriesTextWithoutDefaultNamespace(seriesMonth),
                dataFilter.getSelectedSeries().contains(seriesMonth)), "SeriesFilterControl.2");
            item.addItemListener(new SeriesItemListener(seriesMonth));
            seriesMenu.add(item);
        }
        return seriesMenu;
    }

    /**
     * Routes the base listener's add, remove and select-all hooks to the filter's series methods.
     */
    private class SeriesItemListener extends ComboboxItemListener<OptionSeries> {
        private SeriesItemListener(OptionSeries seriesMonth) {
            super(seriesMonth);
        }

        @Override
        protected void addSelectedItem(OptionSeries item) {
            dataFilter.addSelectedSeries(item);
        }

        @Override
        protected void removeSelectedItem(OptionSeries item) {
            dataFilter.removeSelectedSeries(item);
        }

        @Override
        protected void setAllItemsSelected(boolean all) {
            dataFilter.setAllSeries(all);
        }
    }
}
