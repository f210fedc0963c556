/*
 * Builds four quote controls for bid, bid size, ask and ask size, all sharing one child context
 * descriptor. It lays them out as two compact rows of the form "Bid: price x size" and "Ask: price
 * x size". The getters return the same instances every time. Adding a component to a second
 * container takes it out of the first in Swing, so each info panel should be built only once.
 */
package com.fenvetro.tos.ui.user.regsheet;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteColoring;
import com.fenvetro.tos.ui.user.util.text.Market;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class QuoteBidAskPanelHelper {
    public QuoteBidAskPanelHelper(ContextDescriptor parentCd) {
        // One child descriptor serves all four controls, so they all follow the same context.
        ContextDescriptor cd = new ContextDescriptor(parentCd);
        bidRenderer = UIName.set(new FullQuoteControl(cd, FullQuoteColoring.COLORING_BID, false), "QuoteBidAskPanelHelper.6");
        bidSizeRenderer = UIName.set(new FullQuoteControl(cd, FullQuoteColoring.COLORING_BID_SIZE, false), "QuoteBidAskPanelHelper.4");
        askRenderer = UIName.set(new FullQuoteControl(cd, FullQuoteColoring.COLORING_ASK, false), "QuoteBidAskPanelHelper.9");
        askSizeRenderer = UIName.set(new FullQuoteControl(cd, FullQuoteColoring.COLORING_ASK_SIZE, false), "QuoteBidAskPanelHelper.3");
    }

    public JComponent getBid() {
        return bidRenderer;
    }

    public JComponent getBidSize() {
        return bidSizeRenderer;
    }

    public JComponent getAsk() {
        return askRenderer;
    }

    public JComponent getAskSize() {
        return askSizeRenderer;
    }

    /**
     * Shown between a price and its size; "x" is the fallback when no localized text exists.
     */
    private static final String DELIMITER = LocalizerHook.getString_u("userbase.regsheet.QuoteBidAskPanelHelper.Delimiter", "x" );

    private final FullQuoteControl bidRenderer;
    private final FullQuoteControl bidSizeRenderer;
    private final FullQuoteControl askRenderer;
    private final FullQuoteControl askSizeRenderer;


    public JPanel getFullBidInfoPanel() {
        JPanel fullInfo = UIName.set(new JPanel(new GridBagLayout()), "QuoteBidAskPanelHelper.1");
        GridBagConstraints gbc = new GridBagConstraints();
        // Puts a 4 px gap to the right of the word label and after the size control.
        gbc.insets = new Insets(0, 0, 0, 4);
        GridBagConstraints gbcX = new GridBagConstraints();
        // Puts 2 px on each side of the delimiter. The price control at the next add uses default
        // constraints with no insets.
        gbcX.insets = new Insets(0, 2, 0, 2);
        JLabel bidWord = createBidAskLabel(Market.BID);
        fullInfo.add(bidWord, gbc);
        fullInfo.add(getBid());
        fullInfo.add(UIName.set(new JLabel(DELIMITER), "QuoteBidAskPanelHelper.7"), gbcX);
        fullInfo.add(getBidSize(), gbc);
        return fullInfo;
    }

    public JPanel getFullAskInfoPanel() {
        JPanel fullInfo = UIName.set(new JPanel(new GridBagLayout()), "QuoteBidAskPanelHelper.2");
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(0, 0, 0, 4);
        GridBagConstraints gbcX = new GridBagConstraints();
        gbcX.insets = new Insets(0, 2, 0, 2);
        JLabel askWord = createBidAskLabel(Market.ASK);
        fullInfo.add(askWord, gbc);
        fullInfo.add(getAsk());
        fullInfo.add(UIName.set(new JLabel(DELIMITER), "QuoteBidAskPanelHelper.8"), gbcX);
        fullInfo.add(getAskSize(), gbc);
        return fullInfo;
    }

    /**
     * Makes a label that shrinks to its first letter when space is short; for example "Bid" gives
     * "Bid:" and "B:". The minimum width is the width of the short text and the preferred width is
     * the width of the full text. This lets GridBagLayout squeeze the label down to the short form
     * without cutting it off.
     */
    private static JLabel createBidAskLabel(String fullBidAskName) {
        final String fullName = fullBidAskName + ":";
        final String shortenName = fullBidAskName.charAt(0) + ":";

        JLabel wordLabel = UIName.set(new JLabel(fullName), "QuoteBidAskPanelHelper.5");
        FontMetrics metrics = wordLabel.getFontMetrics(wordLabel.getFont());
        int labelHeight = wordLabel.getPreferredSize().height;
        wordLabel.setMinimumSize(new Dimension(metrics.stringWidth(shortenName), labelHeight));
        // The preferred size is fixed here, so it stays at the full-text width after the text
        // changes. The resize listener depends on that fixed value in both directions.
        wordLabel.setPreferredSize(new Dimension(wordLabel.getFontMetrics(wordLabel.getFont()).stringWidth(fullName), labelHeight));

        wordLabel.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                // While the full text shows and the label is narrower than the full text, it
                // switches to the short text. Once the label is wide enough again, the full text
                // comes back. The text-equality checks make each switch happen only once per
                // transition.
                if (fullName.equals(wordLabel.getText()) && wordLabel.getWidth() < wordLabel.getPreferredSize().getWidth()) {
                    wordLabel.setText(shortenName);
                } else if (shortenName.equals(wordLabel.getText()) && wordLabel.getWidth() >= wordLabel.getPreferredSize().getWidth()) {
                    wordLabel.setText(fullName);
                }
            }
        });
        // Runs the listener once by hand. The label has not been laid out yet, so its width is
        // zero and it normally starts with the short text until a real resize gives it more room.
        wordLabel.dispatchEvent(new ComponentEvent(wordLabel, ComponentEvent.COMPONENT_RESIZED));
        return wordLabel;
    }
}
