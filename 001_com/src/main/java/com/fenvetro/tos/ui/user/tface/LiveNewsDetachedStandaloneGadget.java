/*
 * Shows live news in a standalone detached gadget whose content is a single news reader panel. The
 * constructor first sets up a child context for the placeholder status, marking it and giving it
 * waiting-for-data text. It then builds the reader panel, applies the current filter to it, and
 * sets it as the content. Loading and storing configuration run the base class first and then the
 * reader panel, both using the same preferences node.
 */
package com.fenvetro.tos.ui.user.tface;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.controls.placeholder.tos.TosPlaceholderStatusKeyUtil;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.gadgets.CoreSupportGadgetFactory;
import com.fenvetro.tos.ui.user.watchlist.AbstractWatchListPanel;

public class LiveNewsDetachedStandaloneGadget extends AbstractLiveNewsGadget {

    /**
     * Each call builds a new gadget for the given context.
     */
    public static final CoreSupportGadgetFactory<LiveNewsDetachedStandaloneGadget> FACTORY = cd -> new LiveNewsDetachedStandaloneGadget(cd);

    private final NewsReaderPanel newsReaderPanel;

    public LiveNewsDetachedStandaloneGadget(ContextDescriptor parentCd) {
        super(parentCd, true);

        // The status context is a child of cd, the context set up by the superclass constructor.
        ContextDescriptor statusCd = new ContextDescriptor(cd);
        TosPlaceholderStatusKeyUtil.bind(statusCd, true);
        TosPlaceholderStatusKeyUtil.setText(statusCd, AbstractWatchListPanel.WAITING_FOR_DATA);

        // The final field is assigned here, so loadConfiguration and storeConfiguration can rely
        // on the reader panel being present.
        newsReaderPanel = createNewsReaderDetachPanel();
        setContent(newsReaderPanel);
    }

    private NewsReaderPanel createNewsReaderDetachPanel() {
        NewsReaderPanel detachedReaderPanel = UIName.set(NewsReaderUtils.createLiveNewsReaderPanel(cd), "LiveNewsDetachedGadget.1");

        //apply current user's filter expression at the panel creating time
        NewsReaderUtils.applyFilteringFromContext(cd, detachedReaderPanel);

        return detachedReaderPanel;
    }

    @Override
    public void loadConfiguration(Preferences node) {
        super.loadConfiguration(node);

        // The reader panel reads from the same node right after the base class, so both share one
        // node's keys.
        newsReaderPanel.loadConfiguration(node);
    }

    @Override
    public void storeConfiguration(Preferences node) {
        super.storeConfiguration(node);

        newsReaderPanel.storeConfiguration(node);
    }

}
