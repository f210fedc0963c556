/*
 * Top-level Bookmap panel: a top bar in the north and a content panel in the center whose single
 * child is swapped by the view model's callbacks. The content shows nothing, a placeholder of a
 * given type, or a new embedded Bookmap root panel. The constructor builds the children, registers
 * with the popup manager, subscribes to the model, and calls model.init() last, once the view is
 * complete. The view also relays mouse listeners and menu visibility to the top bar, and it
 * reapplies colors when the look and feel changes.
 */
package com.fenvetro.tos.ui.user.bookmap.view;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;
import com.fenvetro.tos.ui.user.ForceHeavyweightPopupManager;
import com.fenvetro.tos.ui.user.bookmap.config.BookMapCustomColorMap;
import com.fenvetro.tos.ui.user.bookmap.model.BookMapViewModel;
import com.fenvetro.tos.ui.user.bookmap.utils.BookMapPlaceholder;
import com.fenvetro.tos.ui.user.bookmap.utils.BookMapPlaceholderType;

import java.awt.BorderLayout;
import java.awt.event.MouseListener;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.Border;

import org.jetbrains.annotations.NotNull;

import velox.embedded.BookmapRootPanel;

public class BookMapView extends CustomPanel implements LAFAware, BookMapViewModel.Listener {

    private final BookMapViewModel model;

    private final JPanel content;
    private final BookMapPlaceholder placeholder;

    private final BookMapViewTopBar topBar;

    /**
     * Kept as one instance so that rearranged can compare by identity and tell whether this border
     * is the one currently installed.
     */
    private final Border border = new SeahorseEmptyBorder(0f, 0f, 1.6f, 0f);

    public BookMapView(@NotNull BookMapViewModel model) {
        super(new BorderLayout());
        this.model = model;

        content = new JPanel(new BorderLayout());
        placeholder = new BookMapPlaceholder(model.getContextDescriptor());
        // The model supplies the symbol selector model to the factory, and this view is passed
        // both as the symbol listener and as the view for the subscribe controller.
        topBar = model.createWithSymbolSelectorModel(m -> new BookMapViewTopBar(m, model, this));

        placeholder.bind();

        add(topBar, BorderLayout.NORTH);

        add(content, BorderLayout.CENTER);

        ForceHeavyweightPopupManager.INSTANCE.register(this);
        model.addListener(this);
        model.init();
    }

    @NotNull
    public BookMapViewModel getModel() {
        return model;
    }

    /**
     * A plain method, not an override of Object.finalize; it has to be called explicitly to undo
     * the popup manager registration made in the constructor.
     */
    public void finalized() {
        ForceHeavyweightPopupManager.INSTANCE.deregister(this);
    }

    public void addDescriptionMouseListener(@NotNull MouseListener mouseListener) {
        topBar.addDescriptionMouseListener(mouseListener);
    }

    public void removeDescriptionMouseListener(@NotNull MouseListener mouseListener) {
        topBar.removeDescriptionMouseListener(mouseListener);
    }

    @Override
    public void cleared() {
        // Leaves the content area empty, with neither a placeholder nor a Bookmap panel.
        content.removeAll();
        content.repaint();
    }

    @Override
    public void placeholderShown(@NotNull BookMapPlaceholderType type) {
        content.removeAll();
        content.add(placeholder, BorderLayout.CENTER);
        placeholder.show(type);
        content.repaint();
    }

    @Override
    public void bookMapShown(@NotNull String alias, @NotNull JFrame frame, boolean firstSubscription) {
        content.removeAll();
        // Each call creates a fresh root panel and discards any earlier one.
        BookmapRootPanel panel = new BookmapRootPanel(alias, frame, firstSubscription);
        content.add(panel, BorderLayout.CENTER);
        content.repaint();
    }

    @Override
    public void symbolUpdated(boolean empty) {
    }

    @Override
    public void subscriptionChanged() {
        topBar.updateSubscriptionBarVisibility();
    }

    @Override
    public void rearranged(boolean bottomRow, boolean menuAvailable) {
        // Installs the bottom border only for the bottom row. The identity checks skip redundant
        // sets and remove the border only when it is this one, leaving any other border untouched.
        if (bottomRow) {
            if (getBorder() != border) {
                setBorder(border);
            }
        } else if (getBorder() == border) {
            setBorder(null);
        }
        topBar.setMenuButtonVisible(menuAvailable);
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        // Updated explicitly because the placeholder is detached from the component tree whenever
        // another child fills the content.
        LAFUtil.updateComponentTreeUI(placeholder);
        BookMapCustomColorMap.applyColors(laf);
        model.update();
    }
}
