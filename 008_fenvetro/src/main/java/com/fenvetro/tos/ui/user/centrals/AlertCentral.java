/*
 * Keeps the client's copy of the user's alerts and keeps it in step with the server. Create and
 * cancel calls send requests, and their results in requestCompleted, along with pushed
 * AlertMessages in messageReceived, update the shared maps. Each change is then passed to the
 * registered AlertAgents. New alerts sit under negative temporary ids from a static counter until
 * the server reply swaps in real ids, and a version check keeps older data from overwriting newer
 * entries. In the admin GUI, admin alerts are held aside until their receiver lists arrive. The
 * full reload, requestAll, runs when AlertCentralPropertiesListener finds the connection, user and
 * agents flag ready.
 */
package com.fenvetro.tos.ui.user.centrals;

import com.fenvetro.logging.Logging;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.alerts.CancelAlertRequest;
import com.fenvetro.tos.alerts.CreateAlertReceiversRequest;
import com.fenvetro.tos.alerts.CreateAlertReceiversResponse;
import com.fenvetro.tos.alerts.CreateAlertsRequest;
import com.fenvetro.tos.alerts.GetInterestingAlertsRequest;
import com.fenvetro.tos.api.AlertStateException;
import com.fenvetro.tos.clientbase.util.ClientErrorHandler;
import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.data.AlertReceiver;
import com.fenvetro.tos.enums.AlertField;
import com.fenvetro.tos.enums.AlertStatus;
import com.fenvetro.tos.enums.AlertType;
import com.fenvetro.tos.invoker.beans.AlertManagementDescriptor;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.messages.AlertMessage;
import com.fenvetro.tos.messages.MessageBase;
import com.fenvetro.tos.messages.MessageListener;
import com.fenvetro.tos.permissions.FeaturePermission;
import com.fenvetro.tos.permissions.StaffPermission;
import com.fenvetro.tos.qdext.scanner.WatchList;
import com.fenvetro.tos.threads.Threads;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.Request;
import com.fenvetro.tos.ui.net.RequestListener;
import com.fenvetro.tos.ui.user.pcontext.CurrentUserProperty;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.util.ValidationUtils;
import com.fenvetro.util.LongHashMap;
import com.fenvetro.util.LongHashSet;
import com.fenvetro.util.LongMap;
import com.fenvetro.util.LongSet;
import com.fenvetro.util.Timing;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NonNls;

/**
 * Central for storing interesting alerts of the user.
 */
public class AlertCentral extends BaseCentral<AlertAgent> implements MessageListener, RequestListener {
    public static final PropertyKey<AlertCentral> KEY = new PropertyKey<>(AlertCentral.class, false);

    public static final int ID_UNDEFINED = 0;

    private static final String MAX_ALERTS_REACHED_MESSAGE =
        LocalizerHook.getString_u("clientbase.centrals.AlertCentral.MaxAlertsReachedMessage", "Alert WAS NOT created because maximum number of active alerts was reached");

    private static final String REF_ALERT_ALREADY_FINISHED_MESSAGE =
        LocalizerHook.getString_u("clientbase.centrals.AlertCentral.RefAlertAlreadyFinishedMessage", "Reference Alert is already triggered or cancelled");

    private static final String ALERT_ALREADY_FINISHED_MESSAGE =
        LocalizerHook.getString_u("clientbase.centrals.AlertCentral.AlertAlreadyFinishedMessage", "Alert is already not active.");

    /**
     * Stamped on each alert sent through the CREATE_ALERTS path; the receivers path leaves the tag
     * as given.
     */
    public static final String TOS_ALERT_TAG = "TOS";

    @NonNls
    private static final Logging log = Logging.getLogging(AlertCentral.class);

    public static AlertCentral lookup(ContextDescriptor cd) {
        return KEY.getValue(cd);
    }

    /**
     * Static, so shared by every instance; pre-decremented, so ids run -1, -2, -3 and never reach
     * a real positive id, which also keeps isCanCancelAlert false for pending alerts.
     */
    private static int faked_id;

    private final boolean isAdminGui;

    /**
     * Alert id to latest known data, including temporary negative ids of creations still waiting
     * for the server.
     */
    private final LongMap<AlertData> alerts = new LongHashMap<>();
    /**
     * Admin alerts from GET_STATUS are parked here until GET_ALERT_RECEIVERS completes, then moved
     * into alerts.
     */
    private final LongMap<AlertData> adminAlerts = new LongHashMap<>();
    private final LongMap<List<AlertReceiver>> receivers = new LongHashMap<>();

    /**
     * Ids with a cancel request in flight; cleared when the cancel fails or a CANCELED message for
     * the id arrives.
     */
    private final LongSet canceledAlertsSet = new LongHashSet();

    public AlertCentral(ContextDescriptor cd) {
        this(cd, false);
    }

    public AlertCentral(ContextDescriptor cd, boolean isAdminGui) {
        super(cd, KEY);
        this.isAdminGui = isAdminGui;
        // Routes pushed server messages to messageReceived.
        new MessageAgent(cd).setListener(this);

        // Created after isAdminGui is set, because its constructor may call requestAll at once.
        new AlertCentralPropertiesListener(cd, agentsKey, this::requestAll);
    }

    @Override
    public void requestCompleted(Request request) {
        if (!request.checkError()) {
            if (request.getMethod() == AlertManagementDescriptor.CREATE_ALERTS) {
                if (log.debugEnabled()) log.debug("CREATE_ALERTS completed");

                // The sent request still holds the placeholders with temporary ids; the result is
                // matched to it by index, so it must be in the same order and at least as long.
                CreateAlertsRequest createAlertsRequest = (CreateAlertsRequest) request.getParams()[0];

                List<AlertData> oldAlertsList = createAlertsRequest.getAlerts();
                List<AlertData> newAlertsList = (List<AlertData>) request.getResult();

                // Example: sent ids [-3, -4] and result ids [101, 102] remove -3 and place 101,
                // then remove -4 and place 102.
                for (int i = 0; i < oldAlertsList.size(); i++) {
                    AlertData oldAlert = oldAlertsList.get(i);
                    AlertData newAlert = newAlertsList.get(i);

                    refreshAndUpdateAlert(oldAlert, newAlert);
                }

            } else if (request.getMethod() == AlertManagementDescriptor.GET_STATUS) {
                List<AlertData> alertsToShow = (List<AlertData>) request.getResult();
                if (log.debugEnabled()) log.debug("GET_STATUS: " + alertsToShow.size() + " alerts received");

                // Ids of non-admin alerts in the reply; entries in alerts and receivers not among
                // them are removed afterwards, so those maps follow the server list.
                LongHashSet toShow = new LongHashSet();
                for (AlertData alert : alertsToShow) {
                    if (alert.isAdminAlert())
                        adminAlerts.put(alert.getAlertId(), alert);
                    else {
                        toShow.add(alert.getAlertId());
                        placeAlert(alert);
                    }
                }
                alerts.keySet().retainAll(toShow);
                receivers.keySet().retainAll(toShow);

                fireAlertsEvent();

                if (isAdminGui) {
                    // Deferred with invokeLater; its completion moves the parked admin alerts into
                    // alerts.
                    Threads.invokeLater(() -> new Request(this, cd, AlertManagementDescriptor.GET_ALERT_RECEIVERS, new Object[0]).setListener(this).send());
                }
            } else if (request.getMethod() == AlertManagementDescriptor.CREATE_ALERT_RECEIVERS) {
                CreateAlertReceiversResponse response = (CreateAlertReceiversResponse) request.getResult();

                List<AlertData> newAlerts = response.getAlerts();
                if (log.debugEnabled()) log.debug("CREATE_ALERT_RECEIVERS: Created alerts: " + newAlerts);

                CreateAlertReceiversRequest receiversRequest = (CreateAlertReceiversRequest) request.getParams()[0];
                List<AlertData> oldAlerts = receiversRequest.getAlerts();

                // Server alerts, sent placeholders and receiver lists are matched by index and
                // alert id.
                for (int i = 0; i < newAlerts.size(); i++) {
                    AlertData oldAlert = oldAlerts.get(i);
                    AlertData newAlert = newAlerts.get(i);
                    List<AlertReceiver> receivers = response.getAlertReceivers(newAlert.getAlertId());
                    if (log.debugEnabled()) log.debug("CREATE_ALERT_RECEIVERS: " + receivers.size() + " receivers received for alert #" + newAlert.getAlertId());
                    setAlertWithReceiver(oldAlert, newAlert, receivers);
                }
            } else if (request.getMethod() == AlertManagementDescriptor.GET_ALERT_RECEIVERS) {
                // This local map shadows the receivers field, hence this.receivers below.
                Map<Long, List<AlertReceiver>> receivers = (Map<Long, List<AlertReceiver>>) request.getResult();
                if (log.debugEnabled()) log.debug("CREATE_ALERT_RECEIVERS: " + receivers.size() + " receivers lists received.");
                // Admin alerts join the visible map only now, once their receivers are known.
                for (Map.Entry<Long, AlertData> entry : adminAlerts.entrySet()) {
                    alerts.put(entry.getKey(), entry.getValue());
                }
                adminAlerts.clear();

                Set<Long> toShow = new LongHashSet();
                for (Map.Entry<Long, List<AlertReceiver>> entry : receivers.entrySet()) {
                    toShow.add(entry.getKey());
                    placeRecievers(entry.getValue());
                }
                this.receivers.keySet().retainAll(toShow);

                // Runs after stale lists are dropped, so any non-admin event alert left without a
                // list gets the default user receiver.
                synchronizeAlertsAndReceivers();

                fireAlertsEvent();
            }

        } else {
            if (request.getMethod() == AlertManagementDescriptor.CREATE_ALERTS) {

                log.error("CREATE_ALERTS exception", request.getError());

                CreateAlertsRequest createAlertsRequest = (CreateAlertsRequest) request.getParams()[0];

                List<AlertData> oldAlertsList = createAlertsRequest.getAlerts();

                // Creation failed, so the placeholders are removed by their temporary ids.
                for (AlertData oldAlert : oldAlertsList) {
                    alerts.remove(oldAlert.getAlertId());
                }

                fireAlertsEvent();

            } else if (request.getMethod() == AlertManagementDescriptor.CANCEL_ALERT) {
                Throwable cancelError = request.getError();
                log.error("CANCEL_ALERT exception", cancelError);

                CancelAlertRequest cancelAlertRequest = (CancelAlertRequest) request.getParams()[0];
                long ref_id = cancelAlertRequest.getAlertId();
                // Lets the user try to cancel again.
                canceledAlertsSet.remove(ref_id);

                // The server may send the alert's current state with the error; it is stored, and
                // a dialog is shown only when that state is not CANCELED.
                if (cancelError instanceof AlertStateException) {
                    AlertData alertData = ((AlertStateException)cancelError).getAlertData();
                    if (alertData != null) {
                        placeAlert(alertData);
                        fireSingleAlertEvent(alertData);
                        fireAlertsEvent();

                        /// show callout
                        if (alertData.getStatus() != AlertStatus.CANCELED)
                            ClientErrorHandler.getInstance().showErrorDialog(ALERT_ALREADY_FINISHED_MESSAGE);
                    }

                }
            }

            // A separate if rather than else-if, but only one branch can match because the methods
            // differ.
            if (request.getMethod() == AlertManagementDescriptor.CREATE_ALERT_RECEIVERS) {
                log.error("CREATE_ALERT_RECEIVERS exception", request.getError());

                CreateAlertReceiversRequest receiversRequest = (CreateAlertReceiversRequest) request.getParams()[0];
                // This local list shadows the alerts field, hence this.alerts inside the loop.
                List<AlertData> alerts = receiversRequest.getAlerts();
                for (AlertData alert : alerts) {
                    this.alerts.remove(alert.getAlertId());
                    this.receivers.remove(alert.getAlertId());
                }
                fireAlertsEvent();
            }
        }
    }


    private void refreshAndUpdateAlert(AlertData oldAlert, AlertData newAlert) {
        if (log.debugEnabled()) log.debug("created alert: " + ValidationUtils.mask(newAlert));

        // A nonzero note id means the server attached a note, so the notes are reloaded.
        if (newAlert.getUserNoteId() != 0) {
            /// refresh notes
            UserNoteCentral.requestFreshNotes(cd);
        }

        setAlertIdAndUpdate(oldAlert, newAlert);
    }

    /**
     * The placeholder is removed before placeAlert. If placeAlert rejects the server result, the
     * alert vanishes from the map and only the dialog remains.
     */
    protected void setAlertIdAndUpdate(AlertData oldAlert, AlertData newAlert) {
        // replace faked_id to real alert_id
        alerts.remove(oldAlert.getAlertId());

        placeAlert(newAlert);

        /// fire alert updates to UI
        fireSingleAlertEvent(newAlert);
        fireAlertsEvent();
    }

    protected void setAlertWithReceiver(AlertData oldAlert, AlertData newAlert, List<AlertReceiver> receivers) {
        alerts.remove(oldAlert.getAlertId());
        placeAlertAndReceiver(newAlert, receivers);

        fireSingleAlertEvent(newAlert);
        fireAlertsEvent();
    }

    /**
     * Rejects the two limit statuses and shows a dialog as a side effect; any other status may be
     * placed.
     */
    private static boolean canPlaceAlert(AlertData newAlert) {
        if (newAlert.getStatus() == AlertStatus.TOO_MANY_ACTIVE_ALERTS) {
            // Show callout.
            ClientErrorHandler.getInstance().showErrorDialog(MAX_ALERTS_REACHED_MESSAGE);
            return false;
        }

        if (newAlert.getStatus() == AlertStatus.REF_ALERT_ALREADY_FINISHED) {
            // Show callout.
            ClientErrorHandler.getInstance().showErrorDialog(REF_ALERT_ALREADY_FINISHED_MESSAGE);
            return false;
        }

        return true;
    }

    private void placeAlert(AlertData newAlert) {
        if (!canPlaceAlert(newAlert))
            return;

        // Put first, then restore if the displaced entry was newer. Stored version 5 with incoming
        // 3 keeps 5. Equal versions let the incoming data win.
        final AlertData old = alerts.put(newAlert.getAlertId(), newAlert);

        if (isNeedPlaceOldAlert(old, newAlert))
            alerts.put(old.getAlertId(), old);
    }

    private void placeAlertAndReceiver(AlertData newAlert, List<AlertReceiver> receivers) {
        if (!canPlaceAlert(newAlert))
            return;

        final AlertData old = alerts.put(newAlert.getAlertId(), newAlert);
        // If the older alert is restored but had no receivers, the new list stays under that id.
        final List<AlertReceiver> oldReceivers = this.receivers.put(newAlert.getAlertId(), receivers);

        if (isNeedPlaceOldAlert(old, newAlert)) {
            alerts.put(old.getAlertId(), old);

            if (oldReceivers != null)
                this.receivers.put(old.getAlertId(), oldReceivers);
        }
    }

    private static boolean isNeedPlaceOldAlert(AlertData oldAlert, AlertData newAlert) {
        return oldAlert != null && oldAlert.getVersion() > newAlert.getVersion();
    }

    /**
     * All receivers in one list are taken to belong to one alert, keyed by the first one's alert
     * id; an empty list is ignored.
     */
    private void placeRecievers(List<AlertReceiver> receivers) {
        if (receivers.isEmpty()) return;
        AlertReceiver receiver = receivers.get(0);
        this.receivers.put(receiver.getAlertId(), receivers);
    }

    /**
     * Only non-admin EVENT alerts get a default list, and only when none exists: a single receiver
     * for the current user with receiver id 0.
     */
    private void createAndPlaceReceiver(AlertData alert) {
        if (alert.getField().getAlertType() != AlertType.EVENT || alert.isAdminAlert()) return;
        if (!receivers.containsKey(alert.getAlertId())) {
            AlertReceiver receiver = AlertReceiver.createUserAlertReceiver(0, alert.getAlertId(), UserPassportProperty.KEY.getValue(cd).getUserKey());
            receivers.put(alert.getAlertId(), Collections.singletonList(receiver));
        }
    }

    private void synchronizeAlertsAndReceivers(){
        for (Map.Entry<Long, AlertData> entry : alerts.entrySet()){
            createAndPlaceReceiver(entry.getValue());
        }
    }

    ///
    /// MessageListener interface
    ///
    @Override
    public void messageReceived(MessageBase message) {
        // Messages are ignored while the agents flag property is false.
        if (message instanceof AlertMessage && agentsKey.getValue(cd)) {
            AlertData new_alert = ((AlertMessage)message).getAlert();

            // skip admin alerts unless they are allowed in admin GUI
            if (!isAdminAlertAllowed() && new_alert.isAdminAlert())
                return;

            final AlertData old_alert = getAlert(new_alert.getAlertId());

            // drawing alerts are placed even when their version is unchanged
            if (old_alert == null || new_alert.getVersion() > old_alert.getVersion() || new_alert.isDrawing()) {
                // The cancel has gone through, so the pending-cancel mark is cleared.
                if (new_alert.getStatus() == AlertStatus.CANCELED)
                    canceledAlertsSet.remove(new_alert.getAlertId());

                placeAlert(new_alert);
                createAndPlaceReceiver(new_alert);
                fireSingleAlertEvent(new_alert);
                fireAlertsEvent();
            }
        }
    }

    public Collection<AlertData> getAlerts() {
        return alerts.values();
    }

    public void createAlert(AlertData alert, String noteText) {
        createAlerts(Collections.singletonList(alert), noteText);
    }

    public void createAlerts(List<AlertData> alertsList, String noteText) {
        createAlerts(alertsList, noteText, (WatchList) null);
    }

    /**
     * Placeholders are stored before sending and fireAlertsEvent runs after, so the UI shows new
     * alerts at once. Any id the caller set is overwritten.
     */
    public void createAlerts(List<AlertData> alertsList, String noteText, WatchList watchListToCreate) {
        updateAndSaveAlerts(alertsList);

        for (AlertData alertData : alertsList) {
            alertData.setTag(TOS_ALERT_TAG);
        }

        CreateAlertsRequest request = new CreateAlertsRequest();
        request.setAlerts(alertsList);
        request.setNoteText(noteText);
        request.setWatchListToCreate(watchListToCreate);

        new Request(this, cd, AlertManagementDescriptor.CREATE_ALERTS, new Object[]{request}).setListener(this).send();
        fireAlertsEvent();
    }

    public void createAlerts(List<AlertData> alertsList, String noteText, CreateAlertReceiversRequest request) {
        // A null request falls back to the plain CREATE_ALERTS path with no watch list.
        if (request == null) {
            createAlerts(alertsList, noteText);
            return;
        }
        updateAndSaveAlerts(alertsList);
        request.setAlerts(alertsList);
        request.setNoteText(noteText);
        new Request(this, cd, AlertManagementDescriptor.CREATE_ALERT_RECEIVERS, new Object[]{request}).setListener(this).send();
        fireAlertsEvent();
    }

    private void updateAndSaveAlerts(List<AlertData> alertsList) {
        for (AlertData alert : alertsList) {
            int alertFakeId = getFakedId();
            alert.setAlertId(alertFakeId);
            alerts.put(alertFakeId, alert);
        }
    }

    /**
     * The id is marked before sending, so repeated calls are no-ops until the reply. The alert
     * stays in the map until a message or error changes it.
     */
    public void cancelAlert(AlertData alert) {
        if (isCanCancelAlert(alert.getAlertId())) {
            canceledAlertsSet.add(alert.getAlertId());

            CancelAlertRequest cancelAlertRequest = new CancelAlertRequest();
            cancelAlertRequest.setAlertId(alert.getAlertId());
            new Request(this, cd, AlertManagementDescriptor.CANCEL_ALERT, new Object[]{cancelAlertRequest}).setListener(this).send();
        }
    }

    /**
     * True only for a positive id with no cancel pending, known locally and reported active by the
     * alert itself.
     */
    public boolean isCanCancelAlert(long alertId) {
        if (alertId <= 0)
            return false;

        if (canceledAlertsSet.contains(alertId))
            return false;

        AlertData alert = getAlert(alertId);
        if (alert == null)
            return false;

        return alert.isActive();
    }

    public AlertData getAlert(long alertId) {
        return alerts.get(alertId);
    }

    public List<AlertReceiver> getReceivers(long alertId) {
        return receivers.get(alertId);
    }

    private void fireAlertsEvent() {
        for (AlertAgent agent : agents) {
            // Every agent gets the whole collection, not just the changed entries.
            agent.processAlerts(alerts.values());
        }
    }

    private void fireSingleAlertEvent(AlertData data) {
        for (AlertAgent agent : agents) {
            agent.processIndividualAlerts(Collections.singletonList(data));
        }
    }

    /**
     * Asks for the current user's interesting alerts from the start of today in local time,
     * passing the admin GUI flag.
     */
    private void requestAll() {
        log.info("AlertCentral.requestAll");
        log.info("CurrentUserProperty.KEY.getUserKey(cd) = " + ValidationUtils.mask(CurrentUserProperty.KEY.getUserKey(cd)));

        GetInterestingAlertsRequest request = new GetInterestingAlertsRequest(CurrentUserProperty.KEY.getUserKey(cd), Timing.LOCAL.today().day_start, isAdminGui);
        new Request(this, cd, AlertManagementDescriptor.GET_STATUS, new Object[]{request}).setListener(this).send();
    }

    private static int getFakedId() {
        return --faked_id;
    }

    /**
     * In the admin GUI this and the three checks below reduce to the staff admin-alert permission
     * instead of the user feature permissions.
     */
    public boolean isEventAndTimeAlertCreationAllowed() {
        if (isAdminGui) {
            return isAdminAlertAllowed();
        }
        return UserPassportProperty.isAllowed(cd, FeaturePermission.CREATE_TIME_AND_EVENT_ALERTS);
    }

    public boolean isNewsAlertAllowed() {
        if (isAdminGui) {
            return isAdminAlertAllowed();
        }
        return UserPassportProperty.isAllowed(cd, FeaturePermission.CREATE_NEWS_ALERTS);
    }

    public boolean isRatingChangeAlertAllowed() {
        if (isAdminGui) {
            return isAdminAlertAllowed();
        }
        return UserPassportProperty.isAllowed(cd, FeaturePermission.RATING_CHANGE_ALERTS);
    }

    public boolean isPortfolioAlertAllowed() {
        if (isAdminGui) {
            return isAdminAlertAllowed();
        }
        return UserPassportProperty.isAllowed(cd, FeaturePermission.PORTFOLIO_ALERTS);
    }

    private boolean isAdminAlertAllowed() {
        return isAdminGui &&
                UserPassportProperty.isAllowed(cd, StaffPermission.CREATE_ADMIN_ALERT);
    }

    /**
     * Types not listed here are allowed without a permission check.
     */
    public boolean isAllowed(AlertType type) {
        if (type == AlertType.EVENT || type == AlertType.TIME) {
            return isEventAndTimeAlertCreationAllowed();
        }
        if (type == AlertType.NEWS) {
            return isNewsAlertAllowed();
        }
        if (type == AlertType.RATING_CHANGE) {
            return isRatingChangeAlertAllowed();
        }
        if (type == AlertType.PORTFOLIO) {
            return isPortfolioAlertAllowed();
        }

        return true;
    }

    /**
     * LAST_OFF_CLOSE and market percentage fields are refused whatever their type allows.
     */
    public boolean isAllowed(AlertField field) {
        return field != AlertField.LAST_OFF_CLOSE && !field.isMarketPercentageField() && isAllowed(field.getAlertType());
    }
}
