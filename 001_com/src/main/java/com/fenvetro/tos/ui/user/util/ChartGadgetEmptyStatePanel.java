/*
 * Swing panel that fills itself with an EmptyScreenComponent carrying a localized title, full and
 * shortened HTML texts and the empty_chart icon. Clicking a link in the text runs the symbol
 * selector tooltip action in the panel's context.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.emptystate.EmptyScreenComponent;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionRegistry;
import com.fenvetro.tos.ui.user.toslaf.scheme.resourcegetter.TosResourceGetterProvider;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.event.HyperlinkEvent;

public class ChartGadgetEmptyStatePanel extends JPanel{

    public ChartGadgetEmptyStatePanel(ContextDescriptor cd) {
        this.cd = cd;
        initLayout();
    }

    private void initLayout() {
        setLayout(new BorderLayout());
        add(createEmptyScreenComponent(), BorderLayout.CENTER);
    }

    private EmptyScreenComponent createEmptyScreenComponent() {
        return new EmptyScreenComponent.Builder()
                .setHtmlText(TEXT)
                .setSimplifiedHtmlText(SIMPLIFIED_TEXT)
                .setTitle(TITLE)
                .setIcon(TosResourceGetterProvider.SVG.get("empty_chart", true))
                .setLinkAction(this::selectSymbol).build();
    }

    /**
     * The event is not inspected, so any link in either text triggers the same action; cd is read
     * at click time, after the constructor has stored it.
     */
    private void selectSymbol(HyperlinkEvent e) {
        ActionRegistry.executeAction(cd, SymbolSelectorShowToolTipAction.OPEN_TOOLTIP, null);
    }

    /**
     * Each string is looked up once when the class loads, with the English text as fallback; the
     * click handler does not read the href value.
     */
    private static final String TITLE =
            LocalizerHook.getString_u("userbase.util.ChartGadgetEmptyStatePanel.Title", "Charts");
    private static final String TEXT =
            LocalizerHook.getString_u("userbase.util.ChartGadgetEmptyStatePanel.Text",
            "<html><body>View a symbol's price plot and use hundreds of<br/>technical indicators. <a href=\"#\">Select a symbol to start.</a></body></html>");

    private static final String SIMPLIFIED_TEXT =
           LocalizerHook.getString_u("userbase.util.ChartGadgetEmptyStatePanel.SimplifiedText",
            "<html><body><a href=\"#\">Select a symbol to start.</a></body></html>");

    private final ContextDescriptor cd;
}
