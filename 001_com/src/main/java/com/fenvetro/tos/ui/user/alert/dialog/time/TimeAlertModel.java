/*
 * Backs the time alert dialog: it holds a TimeAlertDataModel that is shared with the validator,
 * together with the AlertData being edited. An incoming alert, taken from an order node or an
 * action context, is split into the day start and offset of its next start time in the server
 * zone. When alerts are requested, getConfiguredAlerts writes the data back into that same
 * AlertData as either a one-time or a repeating alert. Server time changes re-fire the data change
 * so that the description label keeps counting down.
 */
package com.fenvetro.tos.ui.user.alert.dialog.time;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.pcontext.PropertyListener;
import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.enums.AlertField;
import com.fenvetro.tos.enums.AlertStatus;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.reccurence.RecurrenceRule;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.ServerTime;
import com.fenvetro.tos.ui.user.actaccnt.ServerTimeManager;
import com.fenvetro.tos.ui.user.alert.dialog.AlertModel;
import com.fenvetro.tos.ui.user.alert.dialog.validation.TimeAlertValidator;
import com.fenvetro.tos.ui.user.oeditor.AlertActionContext;
import com.fenvetro.tos.ui.user.util.OrderDataNode;
import com.fenvetro.util.Timing;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.function.Consumer;

public class TimeAlertModel extends AlertModel implements PropertyListener {
  private static final String NOTIFICATION_TEXT =
    LocalizerHook.getString_u("userbase.alert.dialog.time.TimeAlertModel.NotificationText", "Alarm!");

  public interface ModelListener {
    void modelChanged(AlertData alertData);
  }

  /**
   * A HashSet, so a listener added twice is notified once, and notification order is unspecified.
   */
  private final Set<ModelListener> modelListeners;
  private final TimeAlertDataModel data;
  private final TimeAlertValidator validator;
  /**
   * The AlertData edited in place; it stays null until setOrderEntity or setAlertContext runs, and
   * buildAlert writes into it, so one of those must be called first.
   */
  private AlertData alert;

  public TimeAlertModel(ContextDescriptor cd,
                        TimeAlertValidator validator,
                        Consumer<String> descriptionLabel) {
    super(cd, null);
    this.validator = validator;
    this.modelListeners = new HashSet<>();
    this.data = new TimeAlertDataModel();
    validator.setDataModel(data);
    // Listening to server time lets every tick refresh the time-till-alert text.
    cd.addListener(ServerTime.KEY, this);

    // Every data change recomputes the description text and hands it to the consumer.
    data.addDataListener(data -> descriptionLabel.accept(TimeAlertHelper.getAlertDescriptionText(cd, data, validator)));
  }

  @Override
  public void propertyFired(PropertyKey<?> key) {
    data.forceFireDataChanged();
  }

  public TimeAlertValidator getValidator() {
    return validator;
  }

  @Override
  protected List<AlertData> getConfiguredAlerts() {
    // Null or empty notification text yields no alerts, and then the edited alert is not rebuilt.
    if (data.getNotificationText() == null || data.getNotificationText().isEmpty()) {
      return Collections.emptyList();
    }
    buildAlert();
    return Collections.singletonList(alert);
  }

  private void buildAlert() {
    if (data.getBuilder() == null) {
      buildNotRepeatAlert();
    } else {
      buildRepeatAlert();
    }
  }

  /**
   * A one-time alert stores an absolute scheduled time made from day start and offset in the
   * server zone, and clears the rule, offset, start day, holiday calendar and repeat count.
   */
  private void buildNotRepeatAlert() {
    TimeZone zone = getServerTimeZone();
    alert.setRecurrenceRule(null);
    alert.setScheduledTime(TimeAlertHelper.concatDayWithTime(data.getDayStart(), data.getOffset(), zone));
    alert.setRepeat(false);
    alert.setOffset(0L);
    alert.setNotificationText(data.getNotificationText());
    alert.setTimeZone(zone);
    alert.setStartDay(0);
    alert.setHolidayCalendar(null);
    alert.setRepeateCount(0);
  }

  /**
   * A repeating alert stores the rule, the offset and the start day id, with scheduled time 0, a
   * repeat count of Integer.MAX_VALUE and the "US" holiday calendar; next times are then derived
   * from the rule.
   */
  private void buildRepeatAlert() {
    TimeZone zone = getServerTimeZone();
    alert.setOffset(data.getOffset());
    alert.setRecurrenceRule(data.getBuilder().createRule());
    alert.setScheduledTime(0L);
    alert.setRepeateCount(Integer.MAX_VALUE);
    alert.setRepeat(false);
    alert.setTimeZone(zone);
    alert.setStartDay(new Timing(zone).getByTime(data.getDayStart()).day_id);
    alert.setHolidayCalendar("US");
    alert.setNotificationText(data.getNotificationText());
  }

  @Override
  public void setOrderEntity(OrderDataNode orderDataNode) {
    super.setOrderEntity(orderDataNode);
    AlertData alertData = orderDataNode.convertAsAlert();
    setAlert(alertData);
  }

  @Override
  public void setAlertContext(AlertActionContext actionContextData) {
    super.setAlertContext(actionContextData);
    // The context must be a TimeAlertActionContext, or the cast throws ClassCastException.
    TimeAlertActionContext timeAlertActionContext = (TimeAlertActionContext) actionContextData;
    AlertData alertData = timeAlertActionContext.getAlertData();
    if (alertData == null) {
      // With no alert, a new one is created at the context's initial time, which is server time
      // plus ten minutes when opened through TimeAlertHelper.
      alertData = createEmptyAlert(timeAlertActionContext.getScheduledInitialTime());
    }
    setAlert(alertData);
  }

  private static AlertData createEmptyAlert(long scheduledTime) {
    AlertData alertData = new AlertData();
    alertData.setField(AlertField.TIME);
    alertData.setStatus(AlertStatus.NEW);
    alertData.setScheduledTime(scheduledTime);
    alertData.setNotificationText(NOTIFICATION_TEXT);
    return alertData;
  }

  public void addModelListener(ModelListener listener) {
    modelListeners.add(listener);
  }

  public void addDataListener(TimeAlertDataModel.DataListener listener) {
    data.addDataListener(listener);
  }

  private void fireAlertChanged(AlertData alert) {
    for (ModelListener listener : modelListeners) {
      listener.modelChanged(alert);
    }
  }

  private void setAlert(AlertData alert) {
    // Setting the same instance again is skipped, so nothing is re-derived and listeners are not
    // notified twice.
    if (this.alert == alert) return;
    this.alert = alert;
    // The next start time, rather than the stored scheduled time, is split into day start and
    // offset, so a repeating alert shows its next occurrence; listeners are told only after both
    // are set.
    long time = TimeAlertHelper.getNextStartTime(cd, alert);
    updateDayStart(time);
    updateOffset(time);
    fireAlertChanged(alert);
  }

  private TimeZone getServerTimeZone() {
    return ServerTimeManager.KEY.getTimeZone(cd);
  }

  public void updateOffset(long time) {
    long offset =  TimeAlertHelper.getOffset(time, getServerTimeZone());
    setOffset(offset);
  }

  public void updateDayStart(long time) {
    long dayStart = new Timing(getServerTimeZone()).getByTime(time).day_start;
    setDayStart(dayStart);
  }

  public void setBuilder(RecurrenceRule.Builder builder) {
    this.data.setBuilder(builder);
  }

  public void setDayStart(long dayStart) {
    data.setDayStart(dayStart);
  }

  public void setOffset(long offset) {
    data.setOffset(offset);
  }

  public boolean isRepeating() {
    return data.isRepeat();
  }

  public String getNotificationText() {
    return data.getNotificationText();
  }

  public void setNotificationText(String text) {
    data.setNotificationText(text);
  }

  @Override
  public String getAlertNote() {
    // Time alerts carry no note.
    return null;
  }

  @Override
  public void reset() {
    //do nothing
  }

  public long getDayStart() {
    return data.getDayStart();
  }

  public long getScheduledTime() {
    // A plain sum of day start and offset, not the calendar-field join that concatDayWithTime uses
    // when the alert is built.
    return data.getDayStart() + data.getOffset();
  }
}
