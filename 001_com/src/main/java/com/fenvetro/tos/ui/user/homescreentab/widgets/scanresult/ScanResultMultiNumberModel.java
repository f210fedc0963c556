/*
 * Adapts ScanResultWidgetModel to the big-number model. Keys are the model's symbols, each titled
 * by itself and valued by the model's quote for it. A listener registered in the constructor turns
 * result changes into key-change events, and value changes into one value event per current
 * symbol. Every symbol has an action: it routes the symbol to the all-products layout and reports
 * an analytics event.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.scanresult;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.analytics.AnalyticEvent;
import com.fenvetro.tos.analytics.reporters.AnalyticsReporter;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuote;
import com.fenvetro.tos.ui.user.homescreentab.widgets.util.bignumber.BaseBigNumberModel;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.qsheet.QuoteOrderLayout;
import com.fenvetro.tos.ui.user.util.ConfigurableTab;
import com.fenvetro.tos.ui.user.util.LayoutType;
import com.fenvetro.tos.ui.user.util.Util;

import java.util.List;

import org.jetbrains.annotations.NonNls;

class ScanResultMultiNumberModel extends BaseBigNumberModel<String, String, FullQuote> {
    @NonNls
    private static final Logging log = Logging.getLogging(ScanResultMultiNumberModel.class);

    private final ContextDescriptor cd;
    private final ScanResultWidgetModel model;
    private final AnalyticsReporter reporter;

    public ScanResultMultiNumberModel(ContextDescriptor cd, ScanResultWidgetModel model) {
        this.cd = cd;
        this.model = model;
        reporter = new AnalyticsReporter(cd, AnalyticEvent.DOCK, "tos:homescreen");
        model.addChangeListener(new ScanResultWidgetModelListener());
    }

    @Override
    public List<String> getKeys() {
        // Returns whatever the model holds at call time; valuesChanged iterates this same list.
        return model.getSymbols();
    }

    @Override
    public String getTitle(String symbol) {
        return symbol;
    }

    @Override
    public FullQuote getValue(String symbol) {
        return model.getQuote(symbol);
    }

    @Override
    public boolean hasAction(String key) {
        return true;
    }

    @Override
    public void executeAction(String symbol) {
        // The symbol is set only when the all-products layout is a QuoteOrderLayout, on that
        // layout's own context, which is then brought to the front. The analytics event is
        // reported either way.
        ConfigurableTab layout = LayoutType.ALL_PRODUCTS.getKey().getValue(cd);
        if (layout instanceof QuoteOrderLayout) {
            ContextDescriptor layoutCd = layout.getContextDescriptor();
            SymbolProperty.KEY.setValue(layoutCd, symbol);
            Util.toFront(layout);
        }

        reporter.report("dock", "widget", "widget activity", "Scan Result Top 5", "symbol selected", symbol);
    }

    class ScanResultWidgetModelListener implements ScanResultWidgetModel.ChangeListener {
        @Override
        public void resultChanged() {
            log.debug("Fired resultChanged()");
            // A new result can change which symbols exist, so a keys-changed event is fired
            // instead of value events.
            fireKeysChanged();
        }

        @Override
        public void valuesChanged() {
            getKeys().forEach(ScanResultMultiNumberModel.this::fireValueChanged);
        }
    }
}
