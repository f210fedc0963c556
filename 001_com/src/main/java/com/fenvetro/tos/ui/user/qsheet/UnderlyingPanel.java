/*
 * A panel holding a StockPanel and a ProductPanel, of which only one is visible, chosen by the
 * UnderlyingPanelMode value on the context descriptor. Listeners on the symbol key and the
 * think-back key resolve the current symbol and push either an instrument or a bare symbol to both
 * panels, so the hidden panel stays up to date. Export and validity checks go to whichever panel
 * the current mode shows, and the layout configuration stores only the product panel's futures
 * displaying mode.
 */
package com.fenvetro.tos.ui.user.qsheet;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.enums.FuturesDislplayingMode;
import com.fenvetro.tos.export.Exporter;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.ThinkBackState;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentAgent;
import com.fenvetro.tos.ui.user.config.ConfigurableLayout;
import com.fenvetro.tos.ui.user.config.ConfigurationPoint;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.util.Util;
import com.fenvetro.tos.util.SymbolUtil;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class UnderlyingPanel extends JPanel implements ConfigurableLayout {

    private final StockPanel stockPanel;
    private final ProductPanel productPanel;

    /**
     * Starts as STOCK_MODE to match the setMode call at the end of the constructor, so switchMode
     * ignores a first request for stock mode.
     */
    private UnderlyingPanelMode currentMode = UnderlyingPanelMode.STOCK_MODE;

    @NonNls
    private static final String LAYOUT_NAME = "UNDERLYING_PANEL";

    /**
     * Stored and read through the id codec; ACTIVE_ONLY is the default passed to Node.withCodecs.
     */
    @NonNls
    private static final Node<FuturesDislplayingMode> FUTURES_DISPLAYING_MODE =
            Node.withCodecs("FUTURES_DISPLAYING_MODE",
                    FuturesDislplayingMode.ACTIVE_ONLY,
                    FuturesDislplayingMode::getId,
                    FuturesDislplayingMode::find);

    public UnderlyingPanel(@NotNull ContextDescriptor cd, boolean simpleLayout) {
        this(cd, UnderlyingPanelBranchingPolicy.DEFAULT, simpleLayout);
    }

    public UnderlyingPanel(@NotNull ContextDescriptor cd, @NotNull UnderlyingPanelBranchingPolicy branchingPolicy, boolean simpleLayout) {
        super(new BorderLayout());

        ConfigurationPoint.registerChildComponent(cd, this);

        // The exchange character is taken from the full regional symbol before it is dropped for
        // the lookup. When no instrument is known for the symbol, both panels get the bare symbol
        // instead.
        PropertyListener symbolListener = key -> {
            String regional_symbol = SymbolProperty.KEY.getValue(cd);
            String symbol = Util.dropExchange(regional_symbol);
            char rootInstrumentExchange = SymbolUtil.getExchange(regional_symbol);
            Instrument rootInstrument = InstrumentAgent.getInstrument(cd, symbol);
            if (rootInstrument != null) {
                setInstrument(rootInstrument, rootInstrumentExchange);
            } else {
                setSymbol(symbol);
            }
        };
        cd.addListener(SymbolProperty.KEY, symbolListener);
        // Also listen to think-back dates
        cd.addListener((PropertyKey) ThinkBackState.KEY, symbolListener);

        PropertyListener panelModeListener = key -> switchMode(UnderlyingPanelMode.KEY.getValue(cd));
        cd.addListener(UnderlyingPanelMode.KEY, panelModeListener);

        // Each nested panel gets its own branch of the context, named "underlying" or "futures";
        // with the default policy the name is ignored.
        ContextDescriptor underlyingBranch = branchingPolicy.branchContextDescriptor(cd, "underlying");
        ContextDescriptor futuresBranch = branchingPolicy.branchContextDescriptor(cd, "futures");
        stockPanel = UIName.set(new StockPanel(underlyingBranch), "UnderlyingPanel.1");

        productPanel = UIName.set(new ProductPanel(futuresBranch, simpleLayout), "UnderlyingPanel.2"); //$NON-NLS-1$

        // Both panels stay in the layout; modes only toggle their visibility.
        add(stockPanel, BorderLayout.CENTER);
        add(productPanel, BorderLayout.NORTH);
        setMode(UnderlyingPanelMode.STOCK_MODE);
    }

    private void switchMode(UnderlyingPanelMode mode) {
        // Does nothing when the mode is unchanged; currentMode is updated only after setMode
        // returns, so a rejected mode leaves it as it was.
        if (currentMode != mode) {
            setMode(mode);
            currentMode = mode;
        }
    }

    private void setMode(UnderlyingPanelMode mode) {
        // Either case leaves exactly one panel visible; a null mode fails here with
        // NullPointerException from the enum switch.
        switch (mode) {
            case STOCK_MODE:
                stockPanel.setVisible(true);
                productPanel.setVisible(false);
                break;

            case PRODUCT_MODE:
                stockPanel.setVisible(false);
                productPanel.setVisible(true);
                break;

            default:
                throw new IllegalArgumentException("Unknown mode (" + mode + ")");
        }
    }

    public void setExpanded(boolean expanded) {
        this.stockPanel.setExpanded(expanded);
        this.productPanel.setExpanded(expanded);
    }

    public void dumpState(ContextDescriptor cd) {
        // Only the stock panel's state is written.
        stockPanel.dumpState(cd);
    }

    /**
     * Sets instrument for the symbol field, all related data will be set in related panels
     * @param instrument instrument
     * @param exchange exchange of the instrument
     */
    private void setInstrument(Instrument instrument, char exchange) {
        stockPanel.setInstrument(instrument, exchange);
        productPanel.setInstrument(instrument, exchange);
    }

    private void setSymbol(String symbol) {
        stockPanel.setSymbol(symbol);
        productPanel.setSymbol(symbol);

        // A null symbol also switches the panel back to stock mode.
        if (symbol == null) {
            switchMode(UnderlyingPanelMode.STOCK_MODE);
        }
    }

    public void exportTo(Exporter exporter, boolean isThinkBack) {
        // Only the visible panel exports; the product panel's export does not receive the
        // think-back flag.
        switch (currentMode) {
            case STOCK_MODE:
                stockPanel.exportTo(exporter, isThinkBack);
                break;

            case PRODUCT_MODE:
                productPanel.exportTo(exporter);
                break;

            default:
                break;
        }
    }

    public boolean hasValidInstruments() {
        switch (currentMode) {
            case STOCK_MODE:
                return stockPanel.hasValidInstruments();

            case PRODUCT_MODE:
                return productPanel.hasValidInstruments();

            default:
                return false;
        }
    }

    @Override
    public void reset() {
        // Only the product panel is reset; both panels are then expanded.
        productPanel.reset();
        setExpanded(true);
    }

    @Override
    public void configure(Preferences node) {
        // Applies the same loading as loadConfiguration.
        loadConfiguration(node);
    }

    @Override
    public void storeConfiguration(Preferences node) {
        node.put(FUTURES_DISPLAYING_MODE, productPanel.getDisplayingMode());
    }

    public void loadConfiguration(Preferences node) {
        productPanel.setDisplayingMode(node.get(FUTURES_DISPLAYING_MODE));
    }

    @Override
    public String getLayoutName() {
        return LAYOUT_NAME;
    }
}
