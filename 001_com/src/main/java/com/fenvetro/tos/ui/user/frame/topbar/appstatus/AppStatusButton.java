/*
 * Shows a one-line status strip with three labels: a status message, optional details and a busy
 * animation, all driven by the current connection state and the low-memory flag. Property events,
 * active-account changes and on-demand updates all lead to update(). update() asks
 * ConnectionStatusMessage for the current status, adds the memory warning on top, restyles the
 * labels and rebuilds the tooltip. propertyFired can also post an urgent announcement once, when
 * the current user lacks the streaming property; the noStreamingMessageShown flag stops it from
 * repeating.
 */
package com.fenvetro.tos.ui.user.frame.topbar.appstatus;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.clientbase.util.componentnaming.UIName;
import com.fenvetro.tos.data.ServerInfo;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.messages.TextMessage;
import com.fenvetro.tos.props.WLSyncUserProperty;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.controls.common.AnimatedLabel;
import com.fenvetro.tos.ui.net.Connection;
import com.fenvetro.tos.ui.net.ConnectionStatus;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.ServerInfoHolder;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.label.FlatLabel;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.selfmonitoring.MemoryWatchDog;
import com.fenvetro.tos.ui.user.actaccnt.gadget.ActiveAccountAgent;
import com.fenvetro.tos.ui.user.actaccnt.gadget.ActiveAccountListener;
import com.fenvetro.tos.ui.user.centrals.interaction.MessageCenter;
import com.fenvetro.tos.ui.user.centrals.interaction.MessageInfoLine;
import com.fenvetro.tos.ui.user.centrals.interaction.MessageInfoLineType;
import com.fenvetro.tos.ui.user.centrals.ondemand.OnDemandAgent;
import com.fenvetro.tos.ui.user.centrals.ondemand.OnDemandListener;
import com.fenvetro.tos.ui.user.pcontext.CurrentUserProperty;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.pcontext.UserProperties;
import com.fenvetro.tos.ui.user.tod.OnDemandModeProperty;
import com.fenvetro.tos.ui.user.util.OneLineFlowLayout;
import com.fenvetro.tos.util.PlatformUtil;

import javax.swing.JPanel;

import org.jetbrains.annotations.NonNls;

/**
 * A button on top bar displaying application status
 */
public class AppStatusButton extends JPanel implements PropertyListener, ActiveAccountListener, OnDemandListener {
    /**
     * Prefix for the memory line of the tooltip; CONNECTION_STATUS below prefixes the tooltip's
     * status line.
     */
    private static final String WARNING = LocalizerHook.getString_u(
        "userbase.frame.topbar.appstatus.AppStatusButton.Warning", "Warning! ");

    private static final String CONNECTION_STATUS = LocalizerHook.getString_u(
        "userbase.frame.topbar.appstatus.AppStatusButton.ConnectionStatus", "Connection status: ");

    /**
     * The three announcement variants are passed to PlatformUtil.getMessage in the order
     * NO_STREAMING_TOS, NO_STREAMING_TDA, NO_STREAMING_TDW, and it returns the one posted to the
     * message center.
     */
    private static final String NO_STREAMING_TOS = LocalizerHook.getString_u(
        "userbase.frame.topbar.appstatus.AppStatusButton.NoStreamingTOS",
        "Your account cannot be enabled for streaming data until you sign the exchange agreements. " +
        "Simply log on to the TD AMERITRADE Web site, and then click \"My Profile\" under the Home tab. " +
        "Click on the Sign agreements link under \"Exchange agreements\" to access the appropriate forms. " +
        "When you are done, please restart thinkorswim.");

    private static final String NO_STREAMING_TDA = LocalizerHook.getString_u(
        "userbase.frame.topbar.appstatus.AppStatusButton.NoStreamingTDA",
        "Your account cannot be enabled for streaming data until you sign the exchange agreements. " +
        "Simply log on to the TD AMERITRADE Web site, and then click \"My Profile\" under the Home tab. " +
        "Click on the Sign agreements link under \"Exchange agreements\" to access the appropriate forms. " +
        "When you are done, please restart thinkorswim.");

    private static final String NO_STREAMING_TDW = LocalizerHook.getString_u(
        "userbase.frame.topbar.appstatus.AppStatusButton.NoStreamingTDW",
        "Your account cannot be enabled for streaming data until you sign the exchange agreements. " +
        "Simply log on to the TD AMERITRADE Web site, and then click \"My Profile\" under the Home tab. " +
        "Click on the Sign agreements link under \"Exchange agreements\" to access the appropriate forms. " +
        "When you are done, please restart thinkorswim from TD AMERITRADE.");

    /**
     * Context used for every property read and every listener registration in this panel.
     */
    private final ContextDescriptor cd;

    private final FlatLabel messageLabel;
    private final CustomLabel detailsLabel;
    private final AnimatedLabel animationLabel;

    /**
     * Set by update() so that udpateToolTipText reads the same status the labels show; UNKNOWN is
     * only the value before the first update.
     */
    private ConnectionStatusMessage connectionStatus = ConnectionStatusMessage.UNKNOWN;
    private boolean lowMemoryWarning;
    /**
     * Becomes true after the announcement is posted and is never cleared, so it is posted at most
     * once per panel.
     */
    private boolean noStreamingMessageShown;

    /**
     * Constructor
     * @param cd {@link ContextDescriptor descriptor} of current context
     */
    public AppStatusButton(final ContextDescriptor cd) {
        // Children are laid out left to right with zero gaps, in the order they are added.
        super(new OneLineFlowLayout(OneLineFlowLayout.Align.LEFT, true, 0, 0));

        this.cd = cd;

        messageLabel = UIName.set(new FlatLabel(), "AppStatusButton.1");

        detailsLabel = UIName.set(new CustomLabel(), "AppStatusButton.3");
        // Details and animation share the helper's secondary size scheme; the message label keeps
        // the default flat label sizes.
        detailsLabel.setSizeSchemeGetter(AppStatusHelper.SECOND_LABEL_SIZE_SCHEME_GETTER);

        animationLabel = UIName.set(
            new AnimatedLabel(null, null, AppStatusHelper.PROCESS_ANIMATION_SEQUENCE), "AppStatusButton.2");
        animationLabel.setSizeSchemeGetter(AppStatusHelper.SECOND_LABEL_SIZE_SCHEME_GETTER);

        // The order of the add calls fixes the on-screen order: message, then details, then
        // animation.
        add(messageLabel);
        add(detailsLabel);
        add(animationLabel);

        // Fills the labels once before any listener is registered, so the panel has text even
        // before the first event arrives.
        update();

        // The agent sends active-account changes to accountChanged().
        new ActiveAccountAgent(cd).setListener(this);
        registerListeners();
    }

    private void registerListeners() {
        // The agent sends on-demand changes to onDemandUpdated(). All the keys below share
        // propertyFired; only the connection-status key is registered through addAndFireListener.
        new OnDemandAgent(cd).setListener(this);
        cd.addListener(UserProperties.KEY, this);
        cd.addListener(UserPassportProperty.KEY, this);
        cd.addListener(OnDemandModeProperty.KEY, this);
        cd.addListener(MemoryWatchDog.LOW_MEMORY, this);
        cd.addAndFireListener(ConnectionStatus.KEY, this);
    }

    @Override
    public void propertyFired(PropertyKey<?> key) {
        // The announcement check runs only for the UserProperties key, only for users for whom
        // isTDAUser returns true, and only until it has been shown once. If streaming is enabled,
        // the flag stays false, so a later UserProperties event that finds streaming disabled can
        // still post it.
        if (key == UserProperties.KEY && CurrentUserProperty.isTDAUser(cd) && !noStreamingMessageShown) {
            if (!UserProperties.get(cd, WLSyncUserProperty.TDA_STREAMING)) {
                noStreamingMessageShown = true;
                MessageCenter.addMessage(cd, new MessageInfoLine(
                    MessageInfoLineType.ANNOUNCEMENT,
                    null,
                    PlatformUtil.getMessage(NO_STREAMING_TOS, NO_STREAMING_TDA, NO_STREAMING_TDW),
                    TextMessage.Priority.URGENT));
            }
        }
        // Every key, including UserProperties, ends here; the refresh is queued through
        // Threads.invokeLater instead of running inside the listener callback.
        Threads.invokeLater(this::update);
    }

    /**
     * Updates labels and tooltip using current connection and memory status
     */
    public void update() {
        // Both fields are refreshed before anything else, because the label styling and
        // udpateToolTipText below read them.
        connectionStatus = ConnectionStatusMessage.getCurrentMessage(cd);
        lowMemoryWarning = MemoryWatchDog.LOW_MEMORY.getValue(cd);

        String message = connectionStatus.getMessage();
        ResourceGetter<ComponentColorScheme> messageColorGetter = connectionStatus.getMessageColorGetter();

        String details = connectionStatus.getDetails();
        ResourceGetter<ComponentColorScheme> detailsColorGetter = connectionStatus.getDetailsColorGetter();

        // Low memory prefixes the message and forces NOK colors on the message and details; the
        // animation takes messageColorGetter, so it turns NOK too. With default texts, CONNECTED
        // plus low memory gives "Memory Low " + " " + "Connected", which is "Memory Low
        // Connected" with two spaces.
        if (lowMemoryWarning) {
            message = AppStatusHelper.LOW_MEMORY_WARNING + " " + message;
            messageColorGetter = detailsColorGetter = AppStatusHelper.NOK_COLOR_GETTER;
        }

        messageLabel.setText(message);
        messageLabel.setColorSchemeGetter(messageColorGetter);

        // Statuses without details, such as CONNECTED, hide this label and leave its old text and
        // color in place. CONNECTED_NO_STREAMING shows "(no streaming)".
        detailsLabel.setVisible(details != null);
        if (details != null) {
            detailsLabel.setText(details);
            detailsLabel.setColorSchemeGetter(detailsColorGetter);
        }

        // Only statuses built with isImageVisible true get the animation: CONNECTING, RECONNECTING
        // and ON_DEMAND_PREBUFFERING. For every other status the animation is hidden and stopped.
        boolean needAnimation = connectionStatus.isImageVisible();
        if (needAnimation) {
            animationLabel.setColorSchemeGetter(messageColorGetter);
        }

        animationLabel.setVisible(needAnimation);
        animationLabel.setAnimationPlaying(needAnimation);

        udpateToolTipText();
    }

    private void udpateToolTipText() {
        // serverInfo may be null; in that case the " - version" part is left out of the connection
        // line.
        ServerInfo serverInfo = ServerInfoHolder.SERVER_INFO_KEY.getValue(cd);

        String login = UserPassportProperty.lookup(cd).getLoginName();
        // Example with no server info: login "user1" gives "user1 @ " followed by the address from
        // Connection.getAddress.
        String connectionInformation = login + " @ " + Connection.getAddress(cd) +
            (serverInfo == null ? "" : " - " + serverInfo.getMajorVersionString());

        @NonNls String memoryInformation;
        if (lowMemoryWarning) {
            memoryInformation = WARNING + AppStatusHelper.LOW_MEMORY_WARNING + "<br>";
        } else {
            memoryInformation = "";
        }
        // This local shadows the field, so the field is read explicitly through this.
        @NonNls String connectionStatus = CONNECTION_STATUS + this.connectionStatus.getMessage() + "<br>";

        // HTML tooltip lines, separated by <br>: the optional memory warning, the status message,
        // then login, address and version.
        setToolTipText("<html>" + memoryInformation + connectionStatus + connectionInformation);
    }

    @Override
    public void accountChanged() {
        // Runs update() directly, not through Threads.invokeLater as propertyFired does.
        update();
    }

    @Override
    public void onDemandUpdated(boolean major) {
        // The major flag is ignored; every on-demand update triggers a full refresh.
        update();
    }
}
