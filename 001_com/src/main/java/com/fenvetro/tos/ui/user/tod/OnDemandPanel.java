/*
 * Builds a toolbar strip for on-demand replay: an OnDemand button that is always present, followed
 * by a sliding group of replay controls (step back, calendar, step forward, pause, play, fast
 * forward, reset). Whenever OnDemandModeProperty fires, the group slides in or out to match
 * whether the context is in on-demand mode. The whole panel can become visible only while
 * on-demand is supported. Clicks on the five playback buttons become OnDemandAgent calls for the
 * same context, and agent updates return through onDemandUpdated, which disables whichever of
 * play, pause or fast forward matches the current state.
 */
package com.fenvetro.tos.ui.user.tod;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.gui.widgets.Dialogs;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.layout.shrinkable.ShrinkableLayoutPanel;
import com.fenvetro.tos.ui.controls.panel.slide.SlidePanel;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatButton;
import com.fenvetro.tos.ui.seahorselaf.controls.button.FlatDropDownButton;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseIconsCache;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.user.centrals.ondemand.OnDemandAgent;
import com.fenvetro.tos.ui.user.centrals.ondemand.OnDemandListener;
import com.fenvetro.tos.ui.user.centrals.ondemand.OnDemandState;
import com.fenvetro.tos.ui.user.pcontext.AccountSummaryMapProperty;
import com.fenvetro.tos.ui.user.pcontext.CurrentAccountProperty;
import com.fenvetro.tos.ui.user.util.text.Buttons;
import com.fenvetro.toschart.widgets.shrinkable.ShrinkableConstraints;
import com.fenvetro.toschart.widgets.shrinkable.ShrinkablePanelLogic;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

public class OnDemandPanel extends ShrinkableLayoutPanel implements PropertyListener, OnDemandListener, ActionListener {

    public static final String RESET_ACCOUNT = LocalizerHook.getString_u("userbase.tod.OnDemandPanel.ResetAccount", "Reset account");
    private static final String RESET_TIME = LocalizerHook.getString_u("userbase.tod.OnDemandPanel.ResetTime", "Reset time");

    public static final String STEP_BACKWARDS = LocalizerHook.getString_u("userbase.tod.OnDemandPanel.StepBackwards", "Step backwards");
    public static final String STEP_FORWARD = LocalizerHook.getString_u("userbase.tod.OnDemandPanel.StepForward", "Step forward");

    public static final String PAUSE = LocalizerHook.getString_u("userbase.tod.OnDemandPanel.Pause", "Pause");
    public static final String PLAY = LocalizerHook.getString_u("userbase.tod.OnDemandPanel.Play", "Play");
    public static final String FAST_FORWARD_3X = LocalizerHook.getString_u("userbase.tod.OnDemandPanel.FastForward3x", "Fast forward (3x)");

    /**
     * The \n splits the confirmation message into two lines.
     */
    private static final String CONFIRMATION_TEXT =
        LocalizerHook.getString_u("userbase.tod.OnDemandPanel.ConfirmationText", "Are you sure you want to reset your virtual account?\n" + "(All orders, positions and balances will be cleared!)");
    public static final String CONFIRMATION = LocalizerHook.getString_u("userbase.tod.OnDemandPanel.Confirmation", "Confirmation");

    /**
     * Context used for every agent call and property lookup; the panel also registers itself as a
     * listener on it.
     */
    private final ContextDescriptor cd;

    /**
     * Wraps the controls container so it can slide in and out with animation while the OnDemand
     * button stays in place.
     */
    private final SlidePanel onDemandControlsContainerWrapper;

    private final JButton btnStepBackward;
    private final JButton btnStepForward;
    private final JButton btnPause;
    private final JButton btnPlay;
    private final JButton btnFastForward;

    public OnDemandPanel(final ContextDescriptor cd) {
        this.cd = cd;

        // The OnDemand and calendar buttons are not registered with this panel's listener; only
        // buttons from createButton reach actionPerformed.
        AbstractButton btnOnDemand = UIName.set(new OnDemandButton(cd), "OnDemandPanel.5");
        btnStepBackward = createButton(IconFontCharacter.TO_START);
        AbstractButton btnCalendar = UIName.set(new OnDemandCalendarButton(cd), "OnDemandPanel.4");
        btnStepForward = createButton(IconFontCharacter.TO_END);
        btnPause = createButton(IconFontCharacter.PAUSE);
        btnPlay = createButton(IconFontCharacter.PLAY);
        btnFastForward = createButton(IconFontCharacter.FORWARD);
        btnStepBackward.setToolTipText(STEP_BACKWARDS);
        btnStepForward.setToolTipText(STEP_FORWARD);
        btnPause.setToolTipText(PAUSE);
        btnPlay.setToolTipText(PLAY);
        btnFastForward.setToolTipText(FAST_FORWARD_3X);

        // The reset control is a drop-down whose menu items carry their own actions.
        AbstractButton btnReset = createResetButton();

        // Each control is preceded by a separator, in the order step back, calendar, step forward,
        // pause, play, fast forward, reset.
        ShrinkableLayoutPanel onDemandControlsContainer = UIName.set(new ShrinkableLayoutPanel(), "OnDemandPanel.2");
        onDemandControlsContainer.addSeparator();
        onDemandControlsContainer.addHideableButton(btnStepBackward);
        onDemandControlsContainer.addSeparator();
        onDemandControlsContainer.addHideableButton(btnCalendar);
        onDemandControlsContainer.addSeparator();
        onDemandControlsContainer.addHideableButton(btnStepForward);
        onDemandControlsContainer.addSeparator();
        onDemandControlsContainer.addHideableButton(btnPause);
        onDemandControlsContainer.addSeparator();
        onDemandControlsContainer.addHideableButton(btnPlay);
        onDemandControlsContainer.addSeparator();
        onDemandControlsContainer.addHideableButton(btnFastForward);
        onDemandControlsContainer.addSeparator();
        onDemandControlsContainer.addHideableButton(btnReset);
        onDemandControlsContainerWrapper = UIName.set(new SlidePanel(onDemandControlsContainer), "OnDemandPanel.6");

        addHideableButton(btnOnDemand);
        add(onDemandControlsContainerWrapper, new ShrinkableConstraints(new ShrinkablePanelLogic(onDemandControlsContainer)));

        // Mode changes re-run update(); update() is also called directly below so the initial
        // slide state matches the current mode.
        cd.addListener(OnDemandModeProperty.KEY, this);

        // The agent instance is not kept; the panel only serves as its listener.
        new OnDemandAgent(cd).setListener(this);

        update();

        // Each account summary change calls setVisible(true), which re-checks whether on-demand is
        // supported.
        cd.addAndFireListener(AccountSummaryMapProperty.KEY, this);
    }

    private JButton createButton(IconFontCharacter iconCharacter) {
        // All five playback buttons share one UI name and use this panel as their listener.
        JButton button = UIName.set(new FlatButton(SeahorseIconsCache.getIcon(iconCharacter)), "OnDemandPanel.1");
        button.addActionListener(this);
        return button;
    }

    protected AbstractButton createResetButton() {
        // Declared final so the anonymous listener can capture it and pass it as the owner of the
        // confirmation dialog.
        final FlatDropDownButton button = UIName.set(new FlatDropDownButton(Buttons.RESET), "OnDemandPanel.9");
        JPopupMenu menu = UIName.set(new JPopupMenu(), "OnDemandPanel.8");
        JMenuItem resetTimeMenuItem = UIName.set(new JMenuItem(RESET_TIME), "OnDemandPanel.7");

        resetTimeMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Resets the replay position right away, with no confirmation, unlike the account
                // reset.
                OnDemandAgent.resetPosition(cd);
            }
        });
        menu.add(resetTimeMenuItem);
        JMenuItem resetAccountMenuItem = UIName.set(new JMenuItem(RESET_ACCOUNT), "OnDemandPanel.3");
        resetAccountMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                resetAccount(cd, button);
            }
        });
        menu.add(resetAccountMenuItem);
        button.setPopupMenu(menu);
        return button;
    }

    /**
     * Static so other callers can reuse it; owner is the component the confirmation dialog is
     * shown relative to.
     */
    public static void resetAccount(ContextDescriptor cd, Component owner) {
        int result = Dialogs.showConfirm(owner, CONFIRMATION_TEXT, CONFIRMATION, JOptionPane.YES_NO_OPTION);
        // JOptionPane.YES_OPTION and OK_OPTION share the value 0, so a Yes answer passes this
        // check; No or closing the dialog leaves the account unchanged.
        if (result == JOptionPane.OK_OPTION) {
            // Resets the account that is currently selected in this context.
            OnDemandAgent.resetAccount(cd, CurrentAccountProperty.KEY.getAccountId(cd));
        }
    }

    @Override
    public void setVisible(boolean visible) {
        // A request to show is honored only when on-demand is supported; for example,
        // setVisible(true) on an unsupported context hides the panel, and setVisible(false) always
        // hides it.
        super.setVisible(visible && OnDemandModeProperty.KEY.isOnDemandSupported(cd));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Object src = e.getSource();

        // The step buttons call agent actions directly; the other three only set a state, and the
        // enabled flags of the buttons follow once the agent reports back through onDemandUpdated.
        if (src == btnStepForward)
            OnDemandAgent.stepForward(cd);
        else if (src == btnStepBackward)
            OnDemandAgent.stepBackward(cd);
        else if (src == btnPause) {
            OnDemandAgent.setState(cd, OnDemandState.PAUSED);
        } else if (src == btnPlay) {
            OnDemandAgent.setState(cd, OnDemandState.PLAYING);
        } else if (src == btnFastForward) {
            OnDemandAgent.setState(cd, OnDemandState.FAST_FORWARD);
        }
    }

    private void update() {
        // Slides the controls in while the context is in on-demand mode and out otherwise.
        onDemandControlsContainerWrapper.setVisibleWithAnimation(OnDemandModeProperty.KEY.isOnDemand(cd));
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        if (key == OnDemandModeProperty.KEY) {
            update();
            // Re-runs the support check, since visibility depends on it.
            setVisible(true);
        } else if (key == AccountSummaryMapProperty.KEY) {
            setVisible(true);
        }
    }

    @Override
    public void onDemandUpdated(boolean major) {
        // The major flag is ignored; every update refreshes the buttons.
        updateButtons();
    }

    private void updateButtons() {
        OnDemandState state = OnDemandAgent.getState(cd);
        // Only the button matching the current state is disabled: with PAUSED, pause is off and
        // play and fast forward are on; a state matching none of the three, including null, leaves
        // all three enabled.
        btnPlay.setEnabled(state != OnDemandState.PLAYING);
        btnFastForward.setEnabled(state != OnDemandState.FAST_FORWARD);
        btnPause.setEnabled(state != OnDemandState.PAUSED);
    }

}
