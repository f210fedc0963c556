/*
 * Shows a horizontal quote strip. It has a large bold price, a separator, a two-row column with
 * net and percent change, and an optional column with small bid and ask values. A price type picks
 * the colorings those controls use. setState rebuilds the price and change controls on every call,
 * either from the constructor or when the price-type property fires on the context descriptor.
 * Every control is made through getFullQuoteControl, so a subclass can supply its own.
 */
package com.fenvetro.tos.ui.user.regsheet;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.SegmentSeparator;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSize;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontStyle;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteColoring;
import com.fenvetro.tos.ui.user.centrals.quotes.QuotePriceType;
import com.fenvetro.tos.ui.user.pcontext.QuotePriceTypeProperty;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.border.Border;

public class QuoteDisplayControl extends JPanel implements PropertyListener {

    /**
     * One shared border instance is applied to the change controls and the bid/ask controls.
     */
    private static final Border BORDER = new SeahorseEmptyBorder(0, 0.5f, 0, 0.5f);
    protected final ContextDescriptor cd;
    private final JPanel fullQuotePanel;
    private final JPanel changesPanel;
    private final JPanel pricePanel;
    private final JPanel pricePanelWithSeparator;

    public QuoteDisplayControl(ContextDescriptor cd, QuotePriceType priceType) {
        setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
        this.cd = cd;
        fullQuotePanel = UIName.set(new JPanel(new BorderLayout()), "QuoteDisplayControl.4");
        fullQuotePanel.setBorder(BORDER);
        // Two stacked rows with a vertical gap of -2, which pulls the rows 2 pixels closer
        // together.
        changesPanel = UIName.set(new JPanel(new GridLayout(2, 1, 0, -2)), "QuoteDisplayControl.1");
        pricePanel = UIName.set(new JPanel(new GridLayout(2, 1, 0, -2)), "QuoteDisplayControl.2");
        pricePanelWithSeparator = UIName.set(new JPanel(new BorderLayout()), "QuoteDisplayControl.5");

        // propertyFired reacts only to the price-type key, so symbol notifications, including any
        // fired during registration, never trigger a rebuild here.
        cd.addAndFireListener(SymbolProperty.KEY, this);
        cd.addListener(QuotePriceTypeProperty.KEY, this);

        setOpaque(false);
        add(fullQuotePanel);
        add(UIName.set(new SegmentSeparator(), "QuoteDisplayControl.6"));
        add(changesPanel);
        add(pricePanelWithSeparator);
        // Called after the child panels are added, because setPriceType fills them and revalidates
        // the strip.
        setState(priceType);
    }

    public void setState(QuotePriceType priceType) {
        // Each case pairs a price coloring with its net and percent change colorings. ALL uses the
        // last-price colorings and also shows the bid/ask column. A value with no case leaves the
        // panels unchanged, and a null value throws NullPointerException in the switch.
        switch (priceType) {
            case LAST:
                setPriceType(false, FullQuoteColoring.COLORING_LAST, FullQuoteColoring.COLORING_NET_CHANGE, FullQuoteColoring.COLORING_PERCENT_CHANGE);
                break;
            case BID:
                setPriceType(false, FullQuoteColoring.COLORING_BID, FullQuoteColoring.COLORING_BID_NET_CHANGE, FullQuoteColoring.COLORING_BID_PERCENT_CHANGE);
                break;
            case ASK:
                setPriceType(false, FullQuoteColoring.COLORING_ASK, FullQuoteColoring.COLORING_ASK_NET_CHANGE, FullQuoteColoring.COLORING_ASK_PERCENT_CHANGE);
                break;
            case MARK:
                setPriceType(false, FullQuoteColoring.COLORING_MARK, FullQuoteColoring.COLORING_MARK_NET_CHANGE, FullQuoteColoring.COLORING_MARK_PERCENT_CHANGE);
                break;
            case ALL:
                setPriceType(true, FullQuoteColoring.COLORING_LAST, FullQuoteColoring.COLORING_NET_CHANGE, FullQuoteColoring.COLORING_PERCENT_CHANGE);
                break;
        }
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        if (key == QuotePriceTypeProperty.KEY) {
            // Reads the current value from the shared descriptor rather than relying on a value
            // passed with the event.
            QuotePriceType priceType = QuotePriceTypeProperty.KEY.getValue(cd);
            setState(priceType);
        }
    }

    public JPanel getFullQuotePanel() {
        return fullQuotePanel;
    }

    public JPanel getChangesPanel() {
        return changesPanel;
    }

    public JPanel getPricePanel() {
        return pricePanel;
    }

    private void setPriceType(boolean priceVisible, FullQuoteColoring priceIndex, FullQuoteColoring netChangeIndex,
            FullQuoteColoring percentChangeIndex)
    {
        // Replaces the main price control first, then the change controls. The bid/ask column is
        // built only the first time it is needed, which is when its wrapper is still empty.
        // Switching from ALL to LAST only hides the column, so coming back to ALL reuses the
        // controls already built. revalidate makes the BoxLayout recompute after children were
        // swapped or hidden.
        updateFullQuotePanel(priceIndex);
        updateChangesPanel(netChangeIndex, percentChangeIndex);
        if (priceVisible && pricePanelWithSeparator.getComponentCount() == 0)
            updatePricePanel();
        pricePanelWithSeparator.setVisible(priceVisible);
        revalidate();
    }

    private void updatePricePanel() {
        // This runs only while the wrapper is empty, so pricePanel gets exactly two rows: bid on
        // top and ask below.
        pricePanel.add(createPriceLabel(FullQuoteColoring.COLORING_BID));
        pricePanel.add(createPriceLabel(FullQuoteColoring.COLORING_ASK));
        pricePanelWithSeparator.removeAll();
        // The separator sits on the left of the bid/ask column, matching the separator after the
        // main price.
        pricePanelWithSeparator.add(UIName.set(new SegmentSeparator(), "QuoteDisplayControl.7"), BorderLayout.WEST);
        pricePanelWithSeparator.add(pricePanel, BorderLayout.CENTER);
    }

    private FullQuoteControl createPriceLabel(FullQuoteColoring colorIndex) {
        FullQuoteControl fqControl = UIName.set(getFullQuoteControl(colorIndex),
                "QuoteDisplayControl.8");
        fqControl.setBorder(BORDER);
        fqControl.setFontSettings(FontSettings.SMALL_FONT_SETTINGS);
        return fqControl;
    }

    private void updateFullQuotePanel(FullQuoteColoring priceIndex) {
        // Clears the panel first so the old price control is dropped rather than left behind as an
        // extra child next to the new CENTER component.
        fullQuotePanel.removeAll();
        FullQuoteControl fqControl = UIName.set(getFullQuoteControl(priceIndex),
                "QuoteDisplayControl.9");
        // The main price uses a big bold font, and its suffix is bold as well.
        fqControl.setFontSettings(new FontSettings(FontSize.BIG, FontStyle.BOLD));
        fqControl.setSuffixFontSettings(FontSettings.BOLD_FONT_SETTINGS);
        fullQuotePanel.add(fqControl, BorderLayout.CENTER);
    }

    private JPanel updateChangesPanel(FullQuoteColoring netChangeIndex, FullQuoteColoring percentChangeIndex) {
        // Cleared on every rebuild so the two-row grid holds only the new pair: net change on top,
        // percent change below.
        changesPanel.removeAll();

        FullQuoteControl netChangeControl = UIName.set(getFullQuoteControl(netChangeIndex),
                "QuoteDisplayControl.10");
        FullQuoteControl percentChangeControl = UIName.set(getFullQuoteControl(percentChangeIndex),
                "QuoteDisplayControl.11");

        netChangeControl.setBorder(BORDER);
        percentChangeControl.setBorder(BORDER);

        netChangeControl.setFontSettings(FontSettings.SMALL_FONT_SETTINGS);
        percentChangeControl.setFontSettings(FontSettings.SMALL_FONT_SETTINGS);

        changesPanel.setOpaque(false);
        changesPanel.add(netChangeControl);
        changesPanel.add(percentChangeControl);
        return changesPanel;
    }

    /**
     * Every quote control in this class is created here, so overriding this method changes all of
     * them.
     */
    protected FullQuoteControl getFullQuoteControl(FullQuoteColoring colorIndex) {
        return UIName.set(new FullQuoteControl(cd, colorIndex), "QuoteDisplayControl.3");
    }
}
