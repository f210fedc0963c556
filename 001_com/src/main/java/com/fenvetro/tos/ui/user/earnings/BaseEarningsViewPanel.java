/*
 * Switches an earnings area between four states inside a placeholder container: an
 * industry-category browser, a stocks-only message, a waiting state, and subclass content. Once a
 * subclass calls linkToSymbolProperty, each symbol change goes to setSymbol. setSymbol clears old
 * content, asks InstrumentRetriever for the instrument, and then shows categories for a blank
 * symbol, the stocks-only message for a composite or known non-stock symbol, or the waiting state
 * while the subclass's EarningsAgent loads data. Subclasses show their data through setContent and
 * showContent. When an instrument arrives later and is not a stock, the retriever's callback
 * replaces the waiting state with the stocks-only message.
 */
package com.fenvetro.tos.ui.user.earnings;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleBackgroundPanelResourceGetter;
import com.fenvetro.tos.ui.user.centrals.earnings.EarningsAgent;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentAgent;
import com.fenvetro.tos.ui.user.industrycategories.Configuration;
import com.fenvetro.tos.ui.user.industrycategories.IndustryCategoriesPanel;
import com.fenvetro.tos.ui.user.industrycategories.item.IndustryItemType;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.util.PlaceholderContainer;
import com.fenvetro.tos.util.CompositeSymbol;

import java.awt.BorderLayout;
import java.util.Collections;
import java.util.Objects;
import java.util.function.Consumer;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.jetbrains.annotations.NonNls;

public abstract class BaseEarningsViewPanel extends CustomPanel {

    private static final String TITLE = LocalizerHook.getString_u(
            "userbase.earnings.BaseEarningsViewPanel.Title",
            "Type a stock symbol in the box above or make your selection from the index:"
    );
    private static final String PLACEHOLDER_TEXT = LocalizerHook.getString_u(
            "userbase.earnings.BaseEarningsViewPanel.PlaceholderText",
            "Type a stock symbol above"
    );
    private static final String NON_STOCK_MESSAGE = LocalizerHook.getString_u(
            "userbase.earnings.BaseEarningsViewPanel.NonStockMessage",
            "Earnings data is available for stock symbols only"
    );

    @NonNls
    private static final String NON_STOCK_MESSAGE_ID = "nonStockMessageComponent";
    @NonNls
    private static final String INDUSTRY_CATEGORIES_ID = "industryCategoriesPanel";
    @NonNls
    private static final String CONTENT_PANEL_ID = "content";

    /**
     * Sets up the category browser to list GICS sectors under TITLE.
     */
    private static final Configuration CONFIGURATION = new Configuration(
            TITLE,
            IndustryItemType.GICS
    );

    protected static final ResourceGetter<ComponentColorScheme> CONTENT_BACKGROUND_GETTER =
            new SimpleBackgroundPanelResourceGetter(ColorKey.D_101, ColorKey.B_212);

    protected final ContextDescriptor cd;

    private final PlaceholderContainer placeholderContainer;
    private final IndustryCategoriesPanel industryCategoriesPanel;
    private final JPanel contentPanel;

    private final EarningsAgent agent;
    private final InstrumentRetriever instrumentRetriever;

    private String symbol;

    private JComponent content;


    /**
     * The constructor does not subscribe to the symbol property; a subclass must call
     * linkToSymbolProperty for symbol changes to reach this panel. The panel starts on the
     * industry categories.
     */
    protected BaseEarningsViewPanel(ContextDescriptor cd) {
        this.cd = cd;
        setLayout(new BorderLayout());
        placeholderContainer = UIName.set(new PlaceholderContainer(
                cd, PLACEHOLDER_TEXT), "BaseEarningsViewPanel.4");
        add(placeholderContainer, BorderLayout.CENTER);

        // createAgent is an abstract method called from this constructor, so a subclass
        // implementation runs before that subclass's own fields are initialized.
        agent = createAgent();

        industryCategoriesPanel = UIName.set(
                new IndustryCategoriesPanel(cd, CONFIGURATION), "BaseEarningsViewPanel.3");

        // This callback fires once the instrument first becomes known. If it is not a stock, the
        // panel moves from waiting to the stocks-only message.
        instrumentRetriever = new InstrumentRetriever(cd, instrument -> {
            if (!isValid(instrument)) {
                onInstrumentInvalid();
            }
        });

        contentPanel = UIName.set(new JPanel(new BorderLayout()), "BaseEarningsViewPanel.2");

        // Each component is registered under an ID, and showData picks which one is visible by
        // that ID.
        placeholderContainer.addDataComponent(NON_STOCK_MESSAGE_ID, createNonStockMessageComponent());
        placeholderContainer.addDataComponent(INDUSTRY_CATEGORIES_ID, industryCategoriesPanel);
        placeholderContainer.addDataComponent(CONTENT_PANEL_ID, contentPanel);

        showIndustryCategories();
    }

    protected abstract EarningsAgent createAgent();


    protected void linkToSymbolProperty() {
        // On each symbol-property event, the current symbol is read from the context and passed to
        // setSymbol, which ignores repeats.
        cd.addAndFireListener(SymbolProperty.KEY, key -> setSymbol(SymbolProperty.KEY.getValue(cd)));
    }

    private void setSymbol(String symbol) {
        // An unchanged symbol returns early, so the current content and subscription are kept.
        if (Objects.equals(this.symbol, symbol)) {
            return;
        }
        this.symbol = symbol;
        setContent(null);
        // The request is made even for a blank symbol; the branch below then cancels it.
        instrumentRetriever.requestFor(symbol);

        if (symbol == null || symbol.trim().isEmpty()) {
            instrumentRetriever.cancel();
            SymbolDependentHeaderVisible.PROPERTY_KEY.setValue(cd, false);
            agent.setSymbol(null);
            showIndustryCategories();
        } else if (!isSingular(symbol)) {
            onInstrumentInvalid();
        } else if (instrumentRetriever.hasInstrument() && !isValid(instrumentRetriever.getInstrument())) {
            onInstrumentInvalid();
        } else {
            SymbolDependentHeaderVisible.PROPERTY_KEY.setValue(cd, true);
            placeholderContainer.showWaitingForData();
            agent.setSymbol(symbol);
        }
    }

    /**
     * Drops the instrument subscription, hides the symbol-dependent header, detaches the agent,
     * and shows the stocks-only message.
     */
    private void onInstrumentInvalid() {
        instrumentRetriever.cancel();
        SymbolDependentHeaderVisible.PROPERTY_KEY.setValue(cd, false);
        agent.setSymbol(null);
        placeholderContainer.showData(NON_STOCK_MESSAGE_ID);
    }


    private void showIndustryCategories() {
        industryCategoriesPanel.showSectors();
        placeholderContainer.showData(INDUSTRY_CATEGORIES_ID);
    }


    protected boolean contentExists() {
        return content != null;
    }

    /**
     * The identity check skips rebuilding when the same component is passed again. Passing null
     * leaves contentPanel empty.
     */
    protected void setContent(JComponent content) {
        if (this.content == content) {
            return;
        }
        this.content = content;
        contentPanel.removeAll();
        if (content != null) {
            contentPanel.add(content, BorderLayout.CENTER);
        }
    }

    protected void showContent() {
        placeholderContainer.showData(CONTENT_PANEL_ID);
    }


    private static JComponent createNonStockMessageComponent() {
        JLabel label = UIName.set(new JLabel(NON_STOCK_MESSAGE), "BaseEarningsViewPanel.1");
        label.setHorizontalAlignment(SwingConstants.CENTER);
        return label;
    }


    protected String getSymbol() {
        return symbol;
    }


    /**
     * Example: a symbol that makes parseSymbol throw IllegalArgumentException yields false rather
     * than propagating the exception.
     */
    private static boolean isSingular(String symbol) {
        try {
            return CompositeSymbol.parseSymbol(symbol).isSingular();
        } catch (IllegalArgumentException ignored) {
            return false;
        }
    }

    /**
     * Only InstrumentType.STOCK counts as valid; every other type leads to the stocks-only
     * message.
     */
    private static boolean isValid(Instrument instrument) {
        return instrument.getType() == InstrumentType.STOCK;
    }


    /**
     * Tracks the Instrument for one symbol through an InstrumentAgent subscription. It keeps the
     * first non-null instrument until requestFor or cancel resets it.
     */
    private static class InstrumentRetriever {

        private final InstrumentAgent instrumentAgent;
        private String symbol;
        private Instrument instrument;

        public InstrumentRetriever(ContextDescriptor cd, Consumer<Instrument> callback) {
            instrumentAgent = new InstrumentAgent(cd);
            // notify the callback only once, when the instrument first becomes available
            instrumentAgent.setListener(e -> {
                // Once an instrument is held, later agent events are ignored, so the callback is
                // not repeated.
                if (hasInstrument()) {
                    return;
                }
                checkForInstrument();
                if (hasInstrument()) {
                    callback.accept(getInstrument());
                }
            });
        }

        /**
         * Clears the previous instrument and then checks synchronously. An instrument that is
         * already available sets hasInstrument to true without invoking the callback, which only
         * the listener calls.
         */
        public void requestFor(String symbol) {
            this.symbol = symbol;
            this.instrument = null;
            instrumentAgent.setSubscription(Collections.singleton(symbol));
            checkForInstrument();
        }

        public void cancel() {
            this.symbol = null;
            this.instrument = null;
            instrumentAgent.setSubscription(Collections.emptySet());
        }

        /**
         * A null result from the agent leaves any held instrument unchanged.
         */
        private void checkForInstrument() {
            Instrument instrument = instrumentAgent.getInstrument(symbol);
            if (instrument != null) {
                this.instrument = instrument;
            }
        }

        public boolean hasInstrument() {
            return instrument != null;
        }

        /**
         * Throws IllegalStateException when no instrument is held, so callers check hasInstrument
         * first.
         */
        public Instrument getInstrument() {
            if (!hasInstrument()) {
                throw new IllegalStateException();
            }
            return instrument;
        }

    }

}
