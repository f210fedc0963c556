/*
 * Builds the condition section of the Rating Change alert dialog as a vertical stack: a main block
 * with the "Rating from:" caption above one row of controls, then the notification type radio
 * buttons, then the note panel supplied by the caller. The row holds the rating providers
 * selector, a "for" label, the combo choosing what the alert covers, and the symbol selector, all
 * editing the same model. A child context descriptor with its own symbol property binding is what
 * the providers selector and the symbol selector receive.
 */
package com.fenvetro.tos.ui.user.alert.dialog.rating;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseHorizontalLineLayout;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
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

public class RatingChangeAlertConditionPanel extends JPanel {

    /**
     * Spacing between the items of the control row; the wrapper panels around each control use 0.
     */
    private static final float GAP = 1.7f;

    /**
     * Shared by the providers selector and the inner symbol combo so both get the same width
     * scheme; the for-type combo below has its own getter with the same 11.2 value.
     */
    private static final SimpleLayoutSizeSchemeGetter SYMBOL_SELECTOR_SIZE_SCHEME_GETTER =
            new SimpleLayoutSizeSchemeGetter(11.2f, null);
    private static final SimpleLayoutSizeSchemeGetter RATING_FOR_SELECTOR_SIZE_SCHEME_GETTER =
            new SimpleLayoutSizeSchemeGetter(11.2f, null);

    public RatingChangeAlertConditionPanel(
            final ContextDescriptor parentCd, final RatingChangeAlertModel alertModel,
            AlertNotePanel alertNotePanel)
    {
        super(new SeahorseVerticalLineLayout(1f));

        setBorder(CreateAlertPanel.CONDITION_PANEL_BORDER);
        // The symbol property is bound on a child of the parent descriptor, and this child, not
        // the parent, is passed down to the selectors.
        final ContextDescriptor cd = new ContextDescriptor(parentCd);
        cd.bind(SymbolProperty.KEY);

        add(getMainPanel(cd, alertModel));
        add(new RatingChangeAlertNotificationTypePanel(alertModel));
        add(alertNotePanel);
    }

    /**
     * Public because the book condition panel shows the same caption.
     */
    public static final String RATING_FROM_LABEL = LocalizerHook.getString_u(
            "userbase.alert.dialog.rating.RatingChangeAlertConditionPanel.RatingChangeFromLabel", "Rating from:");

    private static final String FOR_LABEL = LocalizerHook.getString_u(
            "userbase.alert.dialog.rating.RatingChangeAlertConditionPanel.ForLabel", "for");


    private static JPanel getMainPanel(ContextDescriptor cd, RatingChangeAlertModel alertModel) {
        final JPanel panel = new JPanel(new SeahorseHorizontalLineLayout(GAP));

        // Adding order is the left-to-right order of the row: providers, "for", coverage type,
        // symbol.
        panel.add(createFromSourcesPanel(alertModel, cd));
        panel.add(createLabel(FOR_LABEL));
        panel.add(createRatingChangeForPanel(alertModel));
        panel.add(createSymbolSelectorPanel(cd, alertModel));

        final JPanel mainPanel = new JPanel(new BorderLayout());

        // The caption sits in NORTH above the control row in SOUTH, so the caption is always drawn
        // above the row.
        mainPanel.add(new JLabel(RATING_FROM_LABEL), BorderLayout.NORTH);
        mainPanel.add(panel, BorderLayout.SOUTH);

        return mainPanel;
    }

    private static JComponent createFromSourcesPanel(RatingChangeAlertModel alertModel, ContextDescriptor cd) {
        RatingChangeAlertProvidersSelector ratingAlertProvidersSelector = new RatingChangeAlertProvidersSelector(alertModel, cd);
        ratingAlertProvidersSelector.setLayoutSizeSchemeGetter((ResourceGetter) SYMBOL_SELECTOR_SIZE_SCHEME_GETTER);

        // Each control is wrapped in its own zero-gap vertical panel before it goes into the row.
        JPanel panel = new JPanel(new SeahorseVerticalLineLayout(0f));

        panel.add(ratingAlertProvidersSelector);

        return panel;
    }

    private static JLabel createLabel(String text) {
        JLabel label = new JLabel(text);
        label.setVerticalAlignment(SwingConstants.CENTER);
        return label;
    }

    private static JComponent createRatingChangeForPanel(RatingChangeAlertModel alertModel) {
        RatingChangeForComboBox ratingChangeForComboBox = new RatingChangeForComboBox(alertModel);
        ratingChangeForComboBox.setLayoutSizeSchemeGetter((ResourceGetter) RATING_FOR_SELECTOR_SIZE_SCHEME_GETTER);

        JPanel panel = new JPanel(new SeahorseVerticalLineLayout(0f));

        panel.add(ratingChangeForComboBox);

        return panel;
    }

    private static SymbolSelector createSymbolSelector(ContextDescriptor cd, RatingChangeAlertModel alertModel) {
        final SymbolSelector symbolSelector = new RatingChangeAlertSymbolSelector(cd, alertModel);
        // Only the inner combo gets the size scheme; what goes into the panel is the component
        // returned by getSelectorComponent.
        final SymbolSelectorComboBox symbolSelectorOnly = symbolSelector.getSymbolSelectorOnly();
        symbolSelectorOnly.setLayoutSizeSchemeGetter((ResourceGetter) SYMBOL_SELECTOR_SIZE_SCHEME_GETTER);
        return symbolSelector;
    }

    private static JComponent createSymbolSelectorPanel(ContextDescriptor cd, RatingChangeAlertModel alertModel) {
        final JPanel panel = new JPanel(new SeahorseHorizontalLineLayout(0f));
        final SymbolSelector symbolSelector = createSymbolSelector(cd, alertModel);
        panel.add(symbolSelector.getSelectorComponent());
        return panel;
    }
}
