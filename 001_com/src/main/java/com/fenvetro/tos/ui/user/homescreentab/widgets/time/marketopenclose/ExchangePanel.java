/*
 * Displays the selected exchange's countdown or its just-occurred event on two cards and colours
 * itself by state. The wait card holds a message, a spacer and the countdown numbers; the event
 * card holds a bell icon and message labels. updateDisplay reads the model's state, picks the card
 * and starts, keeps or restarts the CountdownTimer. The timer reports to the number panel and to
 * the model, whose state changes call updateDisplay again. setModel and setPlusButton must be
 * called before updateDisplay, because it dereferences both through updateBackground.
 */
package com.fenvetro.tos.ui.user.homescreentab.widgets.time.marketopenclose;

import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.ui.controls.layout.VerticalLineLayout;
import com.fenvetro.tos.ui.controls.layout.lafaware.SeahorseVerticalLineLayout;
import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomButton;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontFace;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSettings;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.FontSize;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.user.homescreentab.widgets.time.timer.CountdownTimer;
import com.fenvetro.tos.ui.user.homescreentab.widgets.time.ui.CountdownNumbersPanel;
import com.fenvetro.tos.ui.user.homescreentab.widgets.time.ui.LAFAwareColorPalette;

import java.awt.CardLayout;

import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.jetbrains.annotations.NonNls;

// wait card serves the wait and edge states, event card serves the event states
public class ExchangePanel extends JPanel implements LAFAware {

    private final CardLayout cardLayout;

    @NonNls static final String EVENT_CARD = "EVENT";
    @NonNls static final String WAIT_CARD = "WAIT";

    /**
     * The last card shown; updateBackground uses it to decide which labels to recolor.
     */
    private String currentCard;

    private ExchangeListModel model;
    private final CountdownTimer timer;

    private CustomLabel waitMessage;
    private CustomLabel eventMessage;
    private CustomLabel hasOccurred;
    private CountdownNumbersPanel numberPanel;

    private final LAFAwareColorPalette palette = new LAFAwareColorPalette(this);
    /**
     * Id returned by timer.start; 0 means no countdown is running.
     */
    private long animationId;
    private CustomButton plusButton;

    public ExchangePanel() {
        cardLayout = new CardLayout();
        setLayout(cardLayout);

        add(createWaitPanel(), WAIT_CARD);
        add(createEventPanel(), EVENT_CARD);

        timer = new CountdownTimer();
    }

    public void setPlusButton(CustomButton plusButton) {
        this.plusButton = plusButton;
    }

    public void setModel(ExchangeListModel model) {
        this.model = model;
        // Timer events go to both the number panel, which draws the countdown, and the model,
        // which advances its state.
        timer.setListeners(numberPanel, model);
    }

    public void updateDisplay() {
        ExchangeState state = model.getExchangeState();
        // Event and edge states keep any running countdown. A waiting state stops it and starts a
        // new one toward the model's fresh target time, e.g. after a close the timer restarts
        // toward the next open.
        if (state.isEvent()) {
            startTimer();
            eventMessage.setText(model.getDisplayText());
            showCard(EVENT_CARD);
        } else if (state.isEdge()) {
            startTimer();
            waitMessage.setText(model.getDisplayText());
            showCard(WAIT_CARD);
        } else {
            stopTimer();
            waitMessage.setText(model.getDisplayText());
            animationId = timer.start(model.getOpenCloseTime());
            showCard(WAIT_CARD);
        }
        updateBackground();
    }

    private void showCard(String cardName) {
        currentCard = cardName;
        cardLayout.show(this, cardName);
    }

    void startTimer() {
        // Starts only when no countdown is running, so moving from WAITING_TO_OPEN to
        // ABOUT_TO_OPEN keeps the same animation.
        if (animationId == 0) {
            animationId = timer.start(model.getOpenCloseTime());
        }
    }

    void stopTimer() {
        // The id is reset to 0 so the next startTimer begins a new countdown.
        if (animationId > 0) {
            timer.stop(animationId);
            updateBackground();
            animationId = 0;
        }
    }

    private JPanel createEventPanel() {
        JPanel eventPanel = createContainerPanel();
        final CustomLabel bellLabel = UIName.set(new CustomLabel(), "ExchangePanel.2");
        FontSettings fontSettings = new FontSettings(FontFace.ICON, new FontSize(3));
        bellLabel.setIcon(SeahorseIconsCache.getIcon(IconFontCharacter.CREATE_ALERT, fontSettings));
        bellLabel.setColorSchemeGetter(LAFAwareColorPalette.getIconDisplayGetter());
        eventMessage = createMessageLabel();
        // Recolored together with eventMessage whenever the event card is current.
        hasOccurred = createMessageLabel();

        eventPanel.add(bellLabel);
        eventPanel.add(eventMessage);
        eventPanel.add(hasOccurred);
        return eventPanel;
    }

    private JPanel createWaitPanel() {
        JPanel waitPanel = createContainerPanel();
        waitMessage = createMessageLabel();
        waitPanel.add(waitMessage);
        CustomLabel gap = createCenteredLabel();
        // Two spaces make a spacer line between the message and the countdown.
        gap.setText("  ");
        waitPanel.add(gap);
        waitPanel.add(createCountdownTimerPanel());
        return waitPanel;
    }

    private JPanel createCountdownTimerPanel() {
        numberPanel = UIName.set(new CountdownNumbersPanel(), "ExchangePanel.3");
        return numberPanel;
    }

    private CustomLabel createMessageLabel() {
        CustomLabel label = createCenteredLabel();
        label.setFontSettings(FontSettings.BIG_FONT_SETTINGS);
        label.setColorSchemeGetter(LAFAwareColorPalette.getDefaultMessageGetter());
        return label;
    }

    private CustomLabel createCenteredLabel() {
        final CustomLabel label = UIName.set(new CustomLabel(), "ExchangePanel.1");
        label.setHorizontalAlignment(SwingConstants.CENTER);
        return label;
    }

    /**
     * Both cards use the same vertical layout, centred on both axes.
     */
    private static JPanel createContainerPanel() {
        final JPanel container = UIName.set(new JPanel(), "ExchangePanel.4");
        container.setLayout(new SeahorseVerticalLineLayout(0.5f, VerticalLineLayout.VAlign.CENTER,
            VerticalLineLayout.HAlign.CENTER));
        return container;
    }

    @Override
    public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
        updateBackground();
    }

    /**
     * The state's background key drives the number panel, the panel colour, the message labels of
     * the current card and the plus button.
     */
    private void updateBackground() {
        final String background = model.getExchangeState().getDisplayBackground();
        numberPanel.setDisplayBackground(background);
        setBackground(palette.getBackgroundColor(background));
        ResourceGetter<ComponentColorScheme> resource = LAFAwareColorPalette.getMessageGetter(background);
        if (WAIT_CARD.equals(currentCard)) {
            waitMessage.setColorSchemeGetter(resource);
        } else {
            eventMessage.setColorSchemeGetter(resource);
            hasOccurred.setColorSchemeGetter(resource);
        }
        plusButton.setColorSchemeGetter(LAFAwareColorPalette.getPlusButtonGetter(background));
    }
}
