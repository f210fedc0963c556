/*
 * Shows the empty state of the all-products sheet when no symbol is chosen: a centered component
 * with a title, an icon and localized HTML text whose link opens the symbol selector tooltip
 * through the action registry of the panel's context.
 */
package com.fenvetro.tos.ui.user.qsheet;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.emptystate.EmptyScreenComponent;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.actions.ActionRegistry;
import com.fenvetro.tos.ui.user.toslaf.scheme.resourcegetter.TosResourceGetterProvider;
import com.fenvetro.tos.ui.user.util.SymbolSelectorShowToolTipAction;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.event.HyperlinkEvent;

public class AllProductsEmptyStatePanel extends JPanel {

    /**
     * Texts are looked up under localization keys; the second argument holds the English text.
     */
    private static final String TITLE = LocalizerHook.getString_u(
            "userbase.qsheet.AllProductsEmptyStatePanel.Title",
            "Trade");
    private static final String TEXT = LocalizerHook.getString_u(
            "userbase.qsheet.AllProductsEmptyStatePanel.Text",
            "<html><body>" +
            "Pull up quotes on a specific underlying and view its Trade<br/> Grid and Option Chain. <a href=\"#\">Select a symbol to start.</a>" +
            "</body></html>");
    /**
     * A shorter text containing only the link, given to the builder as the simplified variant.
     */
    private static final String SIMPLIFIED_TEXT = LocalizerHook.getString_u(
            "userbase.qsheet.AllProductsEmptyStatePanel.SimplifiedText",
            "<html><body>" +
            "<a href=\"#\">Select a symbol to start.</a>" +
            "</body></html>");
    private final ContextDescriptor cd;

    public AllProductsEmptyStatePanel(ContextDescriptor cd) {
        this.cd = cd;
        initLayout();
    }

    private void initLayout() {
        setLayout(new BorderLayout());
        add(createEmptyScreenComponent(), BorderLayout.CENTER);
    }

    /**
     * The href is only "#", so the link action decides what happens rather than navigation.
     */
    private EmptyScreenComponent createEmptyScreenComponent() {
        return new EmptyScreenComponent.Builder()
            .setHtmlText(TEXT)
            .setSimplifiedHtmlText(SIMPLIFIED_TEXT)
            .setTitle(TITLE)
            .setIcon(TosResourceGetterProvider.SVG.get("empty_products", true))
            .setLinkAction(this::selectSymbol)
            .build();
    }

    /**
     * The event itself is ignored: any link click runs the same action, with null as its argument.
     */
    private void selectSymbol(HyperlinkEvent e) {
        ActionRegistry.executeAction(cd, SymbolSelectorShowToolTipAction.OPEN_TOOLTIP, null);
    }
}
