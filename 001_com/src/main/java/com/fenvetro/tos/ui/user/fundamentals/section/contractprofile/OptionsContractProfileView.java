/*
 * Shows one collapsible drop-down per option series in the selected symbol's instrument class,
 * each holding a specification table for that series. Setting a symbol subscribes an instrument
 * agent to the class. update runs at construction, on setSymbol, and on root or class updates for
 * the symbol. It sizes a pool of drop-downs to the series count, assigns the series in order and
 * restores each drop-down's expanded state by identifier. Drop-downs are never removed from the
 * panel; surplus ones are hidden and cleared so later updates can reuse them. Export uses only the
 * visible drop-downs.
 */
package com.fenvetro.tos.ui.user.fundamentals.section.contractprofile;

import com.fenvetro.tos.data.InstrumentClass;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.orders.template.OrderTemplate;
import com.fenvetro.tos.ui.controls.layout.VerticalLineLayout;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentAgent;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentEventType;
import com.fenvetro.tos.ui.user.qsheet.ExchangeItem;
import com.fenvetro.tos.ui.user.qsheet.OptionsDropDown;
import com.fenvetro.tos.ui.user.util.Exportable;
import com.fenvetro.tos.ui.user.util.TemplateSeries;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.JPanel;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * View for the {@code OPTIONS} asset class in the Contract Profile fundamentals section.
 */
class OptionsContractProfileView extends JPanel implements LAFAware {
    private final ContextDescriptor cd;
    private final InstrumentAgent instrumentAgent;

    private final ContentManager contentManager = new ContentManager();

    private String symbol;
    private Exportable exportable;

    public OptionsContractProfileView(ContextDescriptor cd) {
        this.cd = cd;
        setLayout(new SeahorseVerticalLineLayout(0, VerticalLineLayout.VAlign.TOP, VerticalLineLayout.HAlign.ALL));

        instrumentAgent = new InstrumentAgent(cd);
        instrumentAgent.setListener(e -> {
            // Only updates naming the current symbol matter, since the class data they carry can
            // change the series list.
            if ((e.getType() == InstrumentEventType.ROOT_INSTRUMENT_UPDATE
                    || e.getType() == InstrumentEventType.INSTRUMENT_CLASS_UPDATE)
                    && e.getSymbols().contains(symbol)) {
                update();
            }
        });

        update();
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;

        // The agent subscribes to the class symbol, not to the symbol itself; a null symbol clears
        // the subscription.
        Set<String> subscription = symbol == null
            ? Collections.emptySet()
            : Collections.singleton(InstrumentAgent.getClassSymbol(symbol));
        instrumentAgent.setSubscription(subscription);

        update();
    }

    @NotNull
    List<OptionsDropDown> getDropDowns() {
        return contentManager.getDropDowns();
    }

    private void update() {
        List<TemplateSeries> seriesList = getSeriesList();

        // Must run before getDropDowns, so the returned list has exactly one drop-down per series
        // and the index in the loop below stays in range.
        contentManager.setDropDownCount(seriesList.size());
        List<OptionsDropDown> dropDowns = contentManager.getDropDowns();

        // Expanded states are captured before the series are reassigned. On duplicate identifiers
        // the first drop-down's state wins, which avoids the exception toMap would otherwise
        // throw.
        Map<String, Boolean> expandedState = dropDowns.stream().collect(Collectors.toMap(
            OptionsDropDown::getIdentifier,
            OptionsDropDown::isExpanded,
            (e1, e2) -> e1));

        for (int i = 0; i < seriesList.size(); i++) {
            OptionsDropDown dropDown = dropDowns.get(i);
            setTemplateSeries(dropDown, seriesList.get(i));
            // The identifier is read after the new series is set. A drop-down given a series whose
            // identifier was expanded before stays expanded, even if that series moved to another
            // position; unseen identifiers start collapsed.
            dropDown.setExpanded(expandedState.getOrDefault(dropDown.getIdentifier(), false));
        }

        OptionsDropDown.synchronizeButtonWidths(dropDowns);
    }

    private void setTemplateSeries(OptionsDropDown dropDown, TemplateSeries templateSeries) {
        // The cast holds because createDropDown always builds drop-downs with an
        // OptionsSpecificationComponent as content.
        dropDown.setOptionSeriesMonth(templateSeries, ExchangeItem.getDefaultExchange().charCode() != '\0');
        ((OptionsSpecificationComponent) dropDown.getContent()).setTemplateSeries(templateSeries);
    }

    private List<TemplateSeries> getSeriesList() {
        if (symbol == null)
            return Collections.emptyList();

        // Without class data there are no series, so every drop-down is hidden until that data
        // arrives.
        InstrumentClass ic = instrumentAgent.getInstrumentClass(symbol);
        if (ic == null)
            return Collections.emptyList();

        return ic.getOptionSerieses().stream()
            .map(optionSeries -> new TemplateSeries(ic, optionSeries, OrderTemplate.SINGLE))
            .collect(Collectors.toList());
    }

    private OptionsDropDown createDropDown() {
        return new OptionsDropDown(cd, new OptionsSpecificationComponent());
    }

    private void clearDropDown(OptionsDropDown dropDown) {
        // A null series resets both the drop-down header and its specification table.
        setTemplateSeries(dropDown, null);
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        // Re-runs width synchronisation for the visible drop-downs after a look and feel change.
        OptionsDropDown.synchronizeButtonWidths(contentManager.getDropDowns());
    }

    @NotNull
    Exportable getExportable() {
        if (exportable == null)
            exportable = new ExportableImpl();
        return exportable;
    }

    private class ContentManager {
        private final List<OptionsDropDown> reusedDropDowns = new ArrayList<>();
        /**
         * Number of visible drop-downs; reusedDropDowns may hold more, and the extras stay hidden.
         */
        private int count;

        public void setDropDownCount(int newCount) {
            // An unchanged count leaves visibility exactly as it is.
            if (count == newCount)
                return;

            this.count = newCount;
            rebuild();
        }

        /**
         * Grows the pool only when needed, then hides and clears the surplus and shows the rest.
         * For example, going from 3 to 1 hides and clears drop-downs 1 and 2. Going on to 4
         * creates one new drop-down at index 3 and shows indices 0 to 3.
         */
        private void rebuild() {
            for (int i = reusedDropDowns.size(); i < count; i++) {
                OptionsDropDown dropDown = createDropDown();
                reusedDropDowns.add(dropDown);
                add(dropDown);
            }
            for (int i = count; i < reusedDropDowns.size(); i++) {
                OptionsDropDown dropDown = reusedDropDowns.get(i);
                dropDown.setVisible(false);
                clearDropDown(dropDown);
            }
            for (int i = 0; i < count; i++) {
                reusedDropDowns.get(i).setVisible(true);
            }
        }

        public List<OptionsDropDown> getDropDowns() {
            // The result is a view backed by reusedDropDowns. Once rebuild adds to that list,
            // using an earlier view throws ConcurrentModificationException, so callers should
            // fetch the list again after update.
            return reusedDropDowns.subList(0, count);
        }
    }

    @NonNls
    private class ExportableImpl implements Exportable {

        @Override
        public String getTitle() {
            return ContractProfileExporter.getExportTitleOptions(symbol, getFileTimestamp(), cd);
        }

        @Override
        public String getFileNameSuffix() {
            return ContractProfileExporter.getExportFileNameOptions(symbol);
        }

        @Override
        public long getFileTimestamp() {
            return System.currentTimeMillis();
        }

        @Override
        public void exportTo(Exporter exporter) {
            // Exports only the visible drop-downs, in pool order.
            ContractProfileExporter.exportOptions(exporter, contentManager.getDropDowns());
        }

        @Override
        public boolean canExport() {
            return true;
        }
    }

}
