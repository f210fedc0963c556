/*
 * Shows one horizontal row of symbol labels for a news category and trims the row to fit the width
 * of a given parent component. Each setFqeList call replaces the stored quotes and rebuilds the
 * row, and the parent's resize and show events rebuild it too, so the row follows the parent's
 * current width. The selected flag lives in a field and is pushed onto every label, including the
 * labels made by each rebuild.
 */
package com.fenvetro.tos.ui.user.midnight;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.centrals.quotes.FullQuoteEntity;
import com.fenvetro.tos.ui.user.util.Util;
import com.fenvetro.tos.util.MTNewsCategory;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

class MTSymbolsPanel extends JPanel {

    private final ContextDescriptor cd;
    private final MTNewsCategory category;
    private final JComponent parent;

    private final List<FullQuoteEntity> fqeList = new ArrayList<>();
    private final List<MTSymbolLabel> labels = new ArrayList<>();
    private boolean selected;

    MTSymbolsPanel(ContextDescriptor cd, MTNewsCategory category, JComponent parent) {
        this.cd = cd;
        this.category = category;
        this.parent = parent;

        setLayout(new MigLayout("insets 0, flowx"));

        // The listener goes on parent, not on this panel, because refresh measures the space
        // against parent's width.
        parent.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                refresh();
            }

            @Override
            public void componentShown(ComponentEvent e) {
                refresh();
            }
        });
    }

    void setFqeList(List<FullQuoteEntity> fqeList) {
        this.fqeList.clear();
        // Copies into the panel's own list, so later changes to the caller's list do not reach the
        // labels.
        this.fqeList.addAll(fqeList);
        refresh();
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
        updateLabelsSelection(selected);
    }

    private void updateLabelsSelection(boolean selected) {
        for (MTSymbolLabel label : labels)
            label.setSelected(selected);
    }

    private void refresh() {
        removeAll();
        // labels is cleared with the children, so setSelected only reaches labels that are
        // currently shown.
        labels.clear();
        if (!fqeList.isEmpty()) {
            final SeahorseLookAndFeel laf = LAFUtil.getCurrent(this);
            int availableWidth = parent.getWidth();
            if (laf != null)
                availableWidth -= LAFUtil.convertFontSizeToPixels(laf, 6f);

            Iterator<FullQuoteEntity> it = fqeList.iterator();

            while (it.hasNext()) {
                FullQuoteEntity fqe = it.next();
                // The last flag is !it.hasNext(), which is true only for the final quote in the
                // list.
                MTSymbolLabel label = UIName.set(new MTSymbolLabel(cd, category, fqe, fqe.getSymbol(), !it.hasNext()), "MTSymbolsPanel.2");
                int labelWidth = label.getPreferredSize().width;

                MTSymbolLabel endLabel = UIName.set(new MTSymbolLabel(cd, null, null, "...", true), "MTSymbolsPanel.1");
                // The panel's preferred width covers the labels added so far. For example, with
                // 200 already used, a 50-wide label, a 20-wide ellipsis and the 8 margin, the
                // total is 278, so an availableWidth of 278 or less adds "..." and stops.
                if (getPreferredSize().width + labelWidth + endLabel.getPreferredSize().width + 8 >= availableWidth) {
                    add(endLabel);
                    labels.add(endLabel);
                    break;
                }

                labels.add(label);
                add(label);
            }
            updateLabelsSelection(selected);
            Util.trueRepaint(this);
        } else add(UIName.set(new JLabel(""), "MTSymbolsPanel.3"));
    }
}
