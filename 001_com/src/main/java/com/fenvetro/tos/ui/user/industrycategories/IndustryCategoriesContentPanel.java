/*
 * Switches one card-layout panel between the data view and a loading placeholder. The constructor
 * stacks the header above the split pane inside a vertically scrolling panel. It registers that
 * scroll pane and the placeholder as two cards named after State constants. switchPanel then shows
 * one card and starts or stops the placeholder's icon animation, so the icon animates only while
 * its card is showing.
 */
package com.fenvetro.tos.ui.user.industrycategories;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.modernui.panel.ScrollableCustomPanel;
import com.fenvetro.tos.ui.controls.placeholder.PlaceholderIcon;
import com.fenvetro.tos.ui.controls.placeholder.tos.TosPlaceholderComponent;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleForegroundLabelResourceGetter;

import java.awt.BorderLayout;
import java.awt.CardLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

public class IndustryCategoriesContentPanel extends JPanel {

    private static final String LOADING_DATA_TEXT = LocalizerHook
        .getString_u("userbase.fundamentals.industrycategories.IndustryCategoriesContentPanel.LoadingDataText",
            "Loading data...");

    /**
     * Assigned by createLoadingDataPanel during construction, so it is non-null whenever
     * switchPanel runs.
     */
    private TosPlaceholderComponent placeholder;
    @SuppressWarnings("unchecked")
    private static final ResourceGetter<ComponentColorScheme> MAIN_CAPTION_COLOR_GETTER =
        (ResourceGetter) new SimpleForegroundLabelResourceGetter(ColorKey.D_102, ColorKey.B_202);
    private final ContextDescriptor cd;

    public IndustryCategoriesContentPanel(ContextDescriptor cd, IndustryCategoriesHeaderPanel headerPanel,
        JComponent leftPane, JComponent rightPane)
    {
        super(new CardLayout());

        this.cd = cd;
        JPanel dataPanel = UIName.set(new ScrollableCustomPanel(new BorderLayout()), "IndustryCategoriesContentPanel.4");
        dataPanel.add(
            UIName.set(new IndustryCategoriesSplitPanel(leftPane, rightPane), "IndustryCategoriesContentPanel.1"),
                BorderLayout.CENTER);
        dataPanel.add(headerPanel, BorderLayout.NORTH);
        // No horizontal scrollbar is ever shown; wide content can only be scrolled vertically.
        JScrollPane scrollPane = UIName.set(new JScrollPane(dataPanel, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
            ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER), "IndustryCategoriesContentPanel.3");
        // Each scroll step moves ten pixels instead of the scrollbar's default unit increment of
        // one.
        scrollPane.getVerticalScrollBar().setUnitIncrement(10);
        // CardLayout initially shows the first card added, so the panel starts on the content
        // until switchPanel(false) is called.
        add(scrollPane, State.SHOW_CONTENT.name());
        add(createLoadingDataPanel(), State.LOADING_DATA.name());
    }

    public void switchPanel(boolean showContent) {
        CardLayout cardLayout = (CardLayout) getLayout();
        State state = showContent ? State.SHOW_CONTENT : State.LOADING_DATA;
        PlaceholderIcon iconComponent = placeholder.getLogoComponent().getIconComponent();
        if (showContent) {
            iconComponent.stopAnimation();
        } else {
            iconComponent.startAnimation();
        }
        // The card name must match a name passed to add in the constructor, otherwise CardLayout
        // shows nothing new.
        cardLayout.show(this, state.name());
    }

    private JPanel createLoadingDataPanel() {
        placeholder = new TosPlaceholderComponent(cd, true);
        placeholder.getTextComponent().setText(LOADING_DATA_TEXT);
        placeholder.getTextComponent().setVisible(true);
        return placeholder;
    }

    private enum State {
        SHOW_CONTENT,
        LOADING_DATA
    }
}
