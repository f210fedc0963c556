/*
 * Gadget that shows one of three cards in a CardLayout: a placeholder, a landing view for picking
 * an instrument that is built only when first needed, or the main view. BookMapGadgetModel chooses
 * the visible card by calling the Listener methods on this object. The gadget itself only switches
 * cards and passes on configuration, demo profiles and context-menu requests. The constructor
 * wires the model, view and placeholder before model.init(), and finalized() unhooks the maximize
 * listener and releases the view.
 */
package com.fenvetro.tos.ui.user.bookmap.grid;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.bookmap.instrument.BookMapInstrument;
import com.fenvetro.tos.ui.user.bookmap.listener.BookMapMaximizeListener;
import com.fenvetro.tos.ui.user.bookmap.model.BookMapGadgetModel;
import com.fenvetro.tos.ui.user.bookmap.utils.BookMapPlaceholder;
import com.fenvetro.tos.ui.user.bookmap.utils.BookMapPlaceholderType;
import com.fenvetro.tos.ui.user.bookmap.utils.BookMapUtils;
import com.fenvetro.tos.ui.user.bookmap.view.BookMapLandingView;
import com.fenvetro.tos.ui.user.bookmap.view.BookMapView;
import com.fenvetro.tos.ui.user.config.Preferences;
import com.fenvetro.tos.ui.user.gadgets.AbstractGadget;
import com.fenvetro.tos.ui.user.gadgets.GadgetType;
import com.fenvetro.tos.ui.user.util.GridPanelAllocator;
import com.dxfeed.ipf.InstrumentProfile;

import java.awt.CardLayout;
import java.util.Collection;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPanel;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@NonNls
public class BookMapGadget extends AbstractGadget implements BookMapGadgetModel.Listener {

    /**
     * Card names used with CardLayout.show; each must match the name its card was added under.
     */
    private static final String PLACEHOLDER = "PLACEHOLDER";
    private static final String LANDING = "LANDING";
    private static final String BOOK_MAP = "BOOK_MAP";

    private final BookMapGadgetModel model;

    private final CardLayout layout;
    private final JPanel contentPanel;
    private final BookMapPlaceholder placeholder;
    private final BookMapView view;
    /**
     * Enabled only through setMaximizeListener, and disabled in finalized before it is removed
     * from the view.
     */
    private final BookMapMaximizeListener maximizeListener = new BookMapMaximizeListener();

    /**
     * Built on the first landingShown call and reused afterwards. While it is null,
     * demoSymbolsRetrieved drops the profiles; landingShown then loads model.getDemoProfiles()
     * when it creates the view.
     */
    @Nullable
    private BookMapLandingView landingView;

    public BookMapGadget(@NotNull ContextDescriptor parentCd) {
        super(parentCd, GadgetType.BOOK_MAP);

        // The model gets this gadget as its Listener, plus a callback for extra context-menu
        // items; that callback reads the view field, which is assigned a few lines later.
        model = new BookMapGadgetModel(cd, this, this::getAdditionalContextMenuItems);

        layout = new CardLayout();
        contentPanel = new JPanel(layout);
        placeholder = new BookMapPlaceholder(cd);
        view = model.createWithViewModel(BookMapView::new);
        view.addDescriptionMouseListener(maximizeListener);

        placeholder.bind();

        contentPanel.add(PLACEHOLDER, placeholder);
        contentPanel.add(BOOK_MAP, view);
        setContent(contentPanel);

        // Runs last, so any listener callback it triggers finds the placeholder and main view
        // cards already added.
        model.init();
    }

    @NotNull
    public BookMapGadgetModel getModel() {
        return model;
    }

    @Override
    public void configure(Preferences node) {
        // Configuring does the same as loading the stored preferences.
        loadConfiguration(node);
    }

    @Override
    public void loadConfiguration(Preferences node) {
        super.loadConfiguration(node);
        model.loadConfiguration(node);
    }

    @Override
    public void storeConfiguration(Preferences node) {
        super.storeConfiguration(node);
        model.storeConfiguration(node);
    }

    @Override
    public void demoSymbolsRetrieved(@NotNull List<InstrumentProfile> profiles) {
        if (landingView != null) {
            landingView.getModel().setDemoProfiles(profiles);
        }
    }

    @Override
    public void placeholderShown(@NotNull BookMapPlaceholderType type) {
        placeholder.show(type);
        layout.show(contentPanel, PLACEHOLDER);
    }

    @Override
    public void landingShown() {
        if (landingView == null) {
            // Picking a profile in the landing view passes it to model.setProfile.
            landingView = new BookMapLandingView(cd, model::setProfile);
            landingView.getModel().setDemoProfiles(model.getDemoProfiles());
            contentPanel.add(LANDING, landingView);
        }
        layout.show(contentPanel, LANDING);
    }

    @Override
    public void bookMapShown() {
        layout.show(contentPanel, BOOK_MAP);
    }

    /**
     * Disables the maximize listener before removing it from the view, then releases the view and
     * empties the card panel.
     */
    @Override
    public void finalized() {
        maximizeListener.disable();
        view.removeDescriptionMouseListener(maximizeListener);
        view.finalized();
        contentPanel.removeAll();
    }

    void setMaximizeListener(@NotNull GridPanelAllocator.MaximizeListener maximizeListener) {
        this.maximizeListener.enable(maximizeListener);
    }

    @NotNull
    private Collection<JMenuItem> getAdditionalContextMenuItems(@NotNull BookMapInstrument instrument,
                                                                long epochNano, long pricePips) {
        // Hands this gadget's context and view to BookMapUtils together with the instrument, time
        // and price supplied by the model.
        return BookMapUtils.createContextMenuItems(cd, instrument, view, epochNano, pricePips);
    }

}
