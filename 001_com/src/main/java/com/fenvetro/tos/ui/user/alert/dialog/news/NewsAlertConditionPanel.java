/*
 * Lays out the full condition area of the news alert dialog from top to bottom: a row reading
 * "News from: [sources] for [news-for choice] [symbol]", then the notification type radio buttons,
 * then the caller's note panel. Every control is built around the same NewsAlertModel, so choices
 * made here go straight into the model and come back through its listeners. Only the symbol
 * selector gets a child ContextDescriptor with SymbolProperty bound, and the parent descriptor is
 * left as it was.
 */
package com.fenvetro.tos.ui.user.alert.dialog.news;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseHorizontalLineLayout;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleLayoutSizeSchemeGetter;
import com.fenvetro.tos.ui.user.alert.dialog.CreateAlertPanel;
import com.fenvetro.tos.ui.user.alert.dialog.common.AlertNotePanel;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.ui.user.util.sselector.SymbolSelector;
import com.fenvetro.tos.ui.user.util.sselector.SymbolSelectorComboBox;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class NewsAlertConditionPanel extends JPanel {

    /**
     * Gap passed to the horizontal line layout of the selector row.
     */
    private final static float GAP = 1.7f;

    /**
     * Shared by the sources selector and the symbol combo, so both get the same size scheme.
     */
    private final static SimpleLayoutSizeSchemeGetter SYMBOL_SELECTOR_SIZE_SCHEME_GETTER = new SimpleLayoutSizeSchemeGetter(7.8f, null);

    /**
     * The news-for combo gets its own size scheme: 11.2f, against 7.8f for the other two
     * selectors.
     */
    private final static SimpleLayoutSizeSchemeGetter NEWS_FOR_SELECTOR_SIZE_SCHEME_GETTER = new SimpleLayoutSizeSchemeGetter(11.2f, null);

    public NewsAlertConditionPanel(ContextDescriptor parentCd, NewsAlertModel alertModel, AlertNotePanel alertNotePanel) {
        super(new SeahorseVerticalLineLayout(1.0f));
        setBorder(CreateAlertPanel.CONDITION_PANEL_BORDER);

        // A child descriptor, so binding the symbol property here does not touch parentCd.
        ContextDescriptor cd = new ContextDescriptor(parentCd);
        cd.bind(SymbolProperty.KEY);

        add(getMainPanel(cd, alertModel));

        add(new NewsAlertNotificationTypePanel(alertModel));
        add(alertNotePanel);
    }

    /**
     * Public because NewsAlertBookConditionPanel reuses it. Being static, it is set at class
     * initialization, before the constructor above runs.
     */
    public static final String NEWS_FROM_LABEL = LocalizerHook.getString_u("userbase.alert.dialog.news.NewsAlertConditionPanel.NewsFromLabel","News from:");
    private static final String FOR_LABEL = LocalizerHook.getString_u("userbase.alert.dialog.news.NewsAlertConditionPanel.ForLabel", "for");

    /**
     * Puts the "News from:" label on top (NORTH) and the selector row below it (SOUTH). The row
     * holds, in order, the sources selector, the "for" label, the news-for choice and the symbol
     * selector.
     */
    private static JPanel getMainPanel(ContextDescriptor cd, NewsAlertModel alertModel) {
        JPanel panel = new JPanel(new SeahorseHorizontalLineLayout(GAP));
        panel.add(createFromSourcesPanel(alertModel));
        panel.add(createLabel(FOR_LABEL));
        panel.add(createNewsForPanel(alertModel));
        panel.add(createSymbolSelectorPanel(cd, alertModel));

        JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.add(new JLabel(NEWS_FROM_LABEL), BorderLayout.NORTH);
        mainPanel.add(panel, BorderLayout.SOUTH);
        return mainPanel;
    }

    private static JComponent createFromSourcesPanel(NewsAlertModel alertModel) {
        NewsAlertSourcesSelector newsAlertSourcesSelector = UIName.set(new NewsAlertSourcesSelector(alertModel), "NewsAlertConditionPanel.1");
        newsAlertSourcesSelector.setLayoutSizeSchemeGetter(SYMBOL_SELECTOR_SIZE_SCHEME_GETTER);
        // Each selector in the row is wrapped in its own zero-gap vertical panel.
        JPanel panel = new JPanel(new SeahorseVerticalLineLayout(0));
        panel.add(newsAlertSourcesSelector);
        return panel;
    }

    private static JLabel createLabel(String text) {
        JLabel label = new JLabel(text);
        label.setVerticalAlignment(SwingConstants.CENTER);
        return label;
    }

    private static JComponent createNewsForPanel(NewsAlertModel alertModel) {
        NewsForComboBox newsForComboBox = UIName.set(new NewsForComboBox(alertModel), "NewsAlertConditionPanel.2");
        newsForComboBox.setLayoutSizeSchemeGetter(NEWS_FOR_SELECTOR_SIZE_SCHEME_GETTER);
        JPanel panel = new JPanel(new SeahorseVerticalLineLayout(0));
        panel.add(newsForComboBox);
        return panel;
    }

    /**
     * Only the combo part of the selector gets the size scheme. The panel built below holds the
     * selector's whole component.
     */
    private static SymbolSelector createSymbolSelector(ContextDescriptor cd, NewsAlertModel alertModel) {
        SymbolSelector symbolSelector = new NewsAlertSymbolSelector(cd, alertModel);
        SymbolSelectorComboBox symbolSelectorOnly = symbolSelector.getSymbolSelectorOnly();
        symbolSelectorOnly.setLayoutSizeSchemeGetter(SYMBOL_SELECTOR_SIZE_SCHEME_GETTER);
        return symbolSelector;
    }

    private static JComponent createSymbolSelectorPanel(ContextDescriptor cd, NewsAlertModel alertModel) {
        JPanel panel = new JPanel(new SeahorseHorizontalLineLayout(0));
        SymbolSelector symbolSelector = createSymbolSelector(cd, alertModel);
        panel.add(symbolSelector.getSelectorComponent());
        return panel;
    }


}
