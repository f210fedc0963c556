/*
 * Shows a one-row banner with three bold text labels (left, price, right) and a Subscribe button,
 * with the label texts taken from the global parameters held by a context descriptor. The
 * constructor builds the content first and registers for the global parameters key last, because
 * propertyFired writes to all three labels. Every property firing and every resize of the bar
 * recomputes the tooltip, so text that is cut off or hidden can still be read in full. A button
 * click goes straight to the subscribe controller, and the button also acts as an analytics action
 * that reports the subscribe dialog opened from the banner.
 */
package com.fenvetro.tos.ui.user.bookmap.view;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.data.GlobalParameters;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseOneLineFlowLayout;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.button.GreenButton;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.ButtonSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.FontScaleSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.impl.ButtonSizeSchemeImpl;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSize;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontStyle;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.FixedResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.scale.ScaleScheme;
import com.fenvetro.tos.ui.user.bookmap.analytics.BookMapAnalyticsAction;
import com.fenvetro.tos.ui.user.bookmap.analytics.BookMapAnalyticsReporter;
import com.fenvetro.tos.ui.user.bookmap.controller.BookMapSubscribeController;
import com.fenvetro.tos.ui.user.bookmap.utils.BookMapUtils;
import com.fenvetro.tos.ui.user.homescreentab.widgets.util.PriorityHorizontalLayout;
import com.fenvetro.tos.ui.user.pcontext.GlobalParametersProperty;
import com.fenvetro.tos.ui.user.util.OneLineFlowLayout;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Subscription bar on top of the {@link BookMapView}.
 */
class BookMapSubscriptionBar extends CustomPanel implements PropertyListener {
    /**
     * Scales the price font to 2.3 times the scheme's regular size; for example, a regular size of
     * 10 gives 23.
     */
    private static final FontSize PRICE_FONT_SIZE = new FontSize() {
        @Override
        public float scale(ScaleScheme scaleScheme, FontScaleSizeScheme sizeScheme) {
            return scaleScheme.getRegularFontSize() * 2.3f;
        }
    };
    /**
     * Fixes the button width at 11, in whatever units the size scheme uses, and every
     * SubscribeButton shares it.
     */
    private static final FixedResourceGetter<ButtonSizeScheme> BUTTON_SIZE_GETTER =
        new FixedResourceGetter<>(new ButtonSizeSchemeImpl() {
            @Override
            public Float getButtonWidth() {
                return 11f;
            }
        });
    private static final FontSettings PRICE_FONT_SETTINGS = new FontSettings(PRICE_FONT_SIZE);
    private static final String SUBSCRIBE = LocalizerHook.getString_u(
        "userbase.bookmap.view.BookMapSubscriptionBar.Subscribe", "Subscribe");

    private final ContextDescriptor cd;

    /**
     * Kept as a field so that propertyFired can request a tooltip update as well as the resize
     * events.
     */
    private final LabelsTooltipController labelsTooltipController;

    /**
     * Assigned in createContentPanel during construction and never replaced, so they are non-null
     * whenever propertyFired or the tooltip controller reads them.
     */
    private CustomLabel leftTextLabel;
    private CustomLabel priceTextLabel;
    private CustomLabel rightTextLabel;

    BookMapSubscriptionBar(@NotNull ContextDescriptor cd, @NotNull BookMapSubscribeController controller) {
        super(new BorderLayout());
        this.cd = cd;

        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(new SeahorseEmptyBorder(0.2f, 1f, 0.2f, 0.6f));
        panel.add(createContentPanel(controller), BorderLayout.CENTER);
        setColorSchemeGetter(BookMapLandingView.SYMBOL_PANEL_COLOR_GETTER);

        add(panel, BorderLayout.CENTER);

        addComponentListener(labelsTooltipController = new LabelsTooltipController());

        // Must stay after createContentPanel, because propertyFired dereferences the labels that
        // are created there.
        cd.addAndFireListener(GlobalParametersProperty.KEY, this);
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        // The key is ignored, so any firing rereads all three texts together.
        GlobalParameters globalParameters = GlobalParametersProperty.getGlobalParameters(cd);
        leftTextLabel.setText(globalParameters.getBookmapSubscriptionBarLeftText());
        priceTextLabel.setText(globalParameters.getBookmapSubscriptionBarPriceText());
        rightTextLabel.setText(globalParameters.getBookmapSubscriptionBarRightText());
        // Deferred instead of called inline, so the width check in isTooltipNeeded runs after this
        // handler returns and not against label sizes laid out for the old text.
        Threads.invokeLater(labelsTooltipController::updateTooltip);
    }

    private JComponent createContentPanel(@NotNull BookMapSubscribeController controller) {
        // Each child gets a one-letter constraint for PriorityHorizontalLayout: the button wrapper
        // "A", the labels "B" to "D" and an empty filler "E". The letters do not follow the order
        // in which the children are added.
        JPanel panel = new JPanel(new PriorityHorizontalLayout());

        panel.add(leftTextLabel = createBigBoldLabel(), "B");

        priceTextLabel = new CustomLabel();
        // Only the price label uses the larger price font, derived in bold.
        priceTextLabel.setFontSettings(PRICE_FONT_SETTINGS.derive(FontStyle.BOLD));
        panel.add(priceTextLabel, "C");

        panel.add(rightTextLabel = createBigBoldLabel(), "D");

        JPanel buttonWrapper = new JPanel(new SeahorseOneLineFlowLayout(OneLineFlowLayout.Align.LEFT,
            false, 0f, 0f));

        // The click calls controller.subscribe directly, with no handling in this class.
        buttonWrapper.add(new SubscribeButton(controller::subscribe));
        buttonWrapper.setBorder(new SeahorseEmptyBorder(0, 2, 0, 0));

        panel.add(buttonWrapper, "A");
        panel.add(new CustomPanel(), "E");

        return panel;
    }

    private static CustomLabel createBigBoldLabel() {
        CustomLabel label = new CustomLabel();
        label.setFontSettings(BookMapUtils.BIG_AND_BOLD_FONT_SETTINGS);
        return label;
    }

    /**
     * Shows the combined text of the three labels as the bar's tooltip when any of them is hidden or truncated.
     */
    private final class LabelsTooltipController extends ComponentAdapter {

        @Override
        public void componentResized(ComponentEvent e) {
            updateTooltip();
        }

        private void updateTooltip() {
            // Short-circuits, so the first label found hidden or truncated settles the result.
            boolean tooltipNeeded = isTooltipNeeded(rightTextLabel) || isTooltipNeeded(priceTextLabel) ||
                isTooltipNeeded(leftTextLabel);
            if (tooltipNeeded) {
                // Joins the three texts with no separator; for example, "Get " + "$10" + " a
                // month" shows "Get $10 a month". Any spacing therefore has to come from the texts
                // themselves.
                setToolTipText(leftTextLabel.getText() + priceTextLabel.getText() + rightTextLabel.getText());
            } else {
                setToolTipText(null);
            }
        }

        private boolean isTooltipNeeded(JLabel label) {
            // True when the label is hidden or narrower than it wants to be; for example, a 80 px
            // width against a 120 px preferred width means the text is truncated.
            return !label.isVisible() || label.getSize().width < label.getPreferredSize().width;
        }
    }

    /**
     * Passes the context argument to the reporter unused and only reports that the subscribe
     * dialog was opened from the banner.
     */
    private static final class SubscribeButton extends GreenButton implements BookMapAnalyticsAction {

        SubscribeButton(@NotNull ActionListener subscribeListener) {
            super(SUBSCRIBE);
            setSizeSchemeGetter(BUTTON_SIZE_GETTER);
            addActionListener(subscribeListener);
        }

        @Override
        public void perform(@NotNull BookMapAnalyticsReporter reporter, @Nullable Object context) {
            reporter.subscribeDialogOnBannerOpened();
        }
    }
}
