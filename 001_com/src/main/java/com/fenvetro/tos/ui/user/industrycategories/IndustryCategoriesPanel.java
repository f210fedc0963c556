/*
 * Swing view for industry categories that owns the model and renders its sectors or symbols as
 * HTML into two text panes inside a content panel with a header. The model calls back through the
 * view interface. Hyperlink clicks in either pane go to one shared link listener bound to the
 * model.
 */
package com.fenvetro.tos.ui.user.industrycategories;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;

import java.awt.BorderLayout;
import java.util.Collection;

import javax.swing.JPanel;

public class IndustryCategoriesPanel extends JPanel implements LAFAware, IndustryCategoriesView {
    /**
     * Split point for the two panes: the first gets the range 0 to 0.5 and the second 0.5 to 1,
     * and each pane passes its range to the HTML generator on every render.
     */
    private static final double ELEMENTS_MEDIAN = 0.5;

    private final IndustryCategoriesTextPane[] textPanes = new IndustryCategoriesTextPane[2];

    private final IndustryCategoriesHeaderPanel headerPanel;
    private final IndustryCategoriesContentPanel contentPanel;

    private final IndustryCategoriesModel model;
    private final IndustryCategoriesHtmlGenerator htmlGenerator = new IndustryCategoriesHtmlGenerator();

    public IndustryCategoriesPanel(ContextDescriptor cd, Configuration configuration) {
        super(new BorderLayout());

        // Created before the panes and header exist, so the model must not call the view until the
        // constructor's final dataUpdated.
        model = new IndustryCategoriesModel(cd, this, configuration);

        // init panels/text panes
        textPanes[0] = UIName.set(new IndustryCategoriesTextPane(0, ELEMENTS_MEDIAN), "IndustryCategoriesPanel.1");
        textPanes[1] = UIName.set(new IndustryCategoriesTextPane(ELEMENTS_MEDIAN, 1), "IndustryCategoriesPanel.2");

        headerPanel = UIName.set(new IndustryCategoriesHeaderPanel(model), "IndustryCategoriesPanel.4");
        contentPanel = UIName.set(new IndustryCategoriesContentPanel(cd, headerPanel, textPanes[0], textPanes[1]), "IndustryCategoriesPanel.3");
        showLoading();
        add(contentPanel, BorderLayout.CENTER);

        IndustryCategoriesLinkListener linkListener = new IndustryCategoriesLinkListener(model);
        for (IndustryCategoriesTextPane textPane : textPanes) {
            textPane.addHyperlinkListener(linkListener);
        }

        // Called last because it may call showSectorsInternal, which needs the header, panes and
        // content panel assigned above.
        model.dataUpdated();
    }

    @Override
    public void showIndustrySymbols(Collection<String> symbols) {
        headerPanel.changeView(true);
        for (IndustryCategoriesTextPane textPane : textPanes) {
            String html = htmlGenerator.getSymbolsHtml(symbols, model.getInstrumentAgent(), textPane.getStart(), textPane.getEnd());
            textPane.updateHtml(html);
        }
        contentPanel.switchPanel(true);
    }

    @Override
    public void showLoading() {
        // switchPanel(false) selects the loading display; both content methods pass true.
        contentPanel.switchPanel(false);
    }

    public void showSectors() {
        model.showSectors();
    }

    @Override
    public void showSectorsInternal() {
        headerPanel.changeView(false);
        for (IndustryCategoriesTextPane textPane : textPanes) {
            String html = htmlGenerator.getSectorsHtml(model.getSectors(), textPane.getStart(), textPane.getEnd());
            textPane.updateHtml(html);
        }
        contentPanel.switchPanel(true);
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        // Stores the new regular font size, then defers a redraw of the current view through
        // Threads.invokeLater so the redraw uses that size.
        htmlGenerator.setFontSize(laf.getScaleScheme().getRegularFontSize());

        Threads.invokeLater(model::updatePanel);
    }
}
