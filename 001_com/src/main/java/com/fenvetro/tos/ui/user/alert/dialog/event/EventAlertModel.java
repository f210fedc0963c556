/*
 * Holds the editable state of an event alert (calendar category, symbol, offset, corporate date
 * type, subtype, custom event, chosen activities and a filter) and notifies a separate listener
 * list for each property. Alerts are built by a data visitor picked from the category type; the
 * same visitor also loads parameters back from existing alert data. Changes to offset, subtype,
 * filter and activities are pushed into the event validator registered for the context, when there
 * is one. Before sending, onSend checks the chosen activities against the hub's current ones and
 * throws a warning if any are gone; sendAlert then sends through a user data provider bound to the
 * context, if present.
 */
package com.fenvetro.tos.ui.user.alert.dialog.event;

import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.enums.AlertType;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.ServerTime;
import com.fenvetro.tos.ui.user.alert.dialog.AlertModel;
import com.fenvetro.tos.ui.user.alert.dialog.WarningAlertModelException;
import com.fenvetro.tos.ui.user.alert.dialog.common.AlertOptionsModel;
import com.fenvetro.tos.ui.user.alert.dialog.event.alertdatavisitor.EventAlertDataVisitor;
import com.fenvetro.tos.ui.user.alert.dialog.event.alertdatavisitor.EventAlertDataVisitorFactory;
import com.fenvetro.tos.ui.user.alert.dialog.event.options.EventAlertUserOptionsPanel;
import com.fenvetro.tos.ui.user.alert.dialog.validation.AlertEditorValidator;
import com.fenvetro.tos.ui.user.alert.dialog.validation.EventAlertValidator;
import com.fenvetro.tos.ui.user.calendar.BuiltInCalendarCategories;
import com.fenvetro.tos.ui.user.calendar.CalActivityListUtil;
import com.fenvetro.tos.ui.user.calendar.CalendarCategory;
import com.fenvetro.tos.ui.user.calendar.activities.CalendarActivity;
import com.fenvetro.tos.ui.user.calendar.activities.CorporateCalendarActivity;
import com.fenvetro.tos.ui.user.calendar.activities.CustomCalendarActivity;
import com.fenvetro.tos.ui.user.calendar.alert.AlertDialogUtil;
import com.fenvetro.tos.ui.user.centrals.AlertCentral;
import com.fenvetro.tos.ui.user.centrals.calendaractivity.RealCalendarActivityHub;
import com.fenvetro.tos.ui.user.centrals.calendaractivity.RecurringActivityCopier;
import com.fenvetro.tos.ui.user.oeditor.AlertActionContext;
import com.fenvetro.tos.ui.user.util.OrderDataNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class EventAlertModel extends AlertModel {

    private static final String ACTIVITIES_CHANGED_MESSAGE = LocalizerHook.getString_u(
        "userbase.alert.dialog.event.EventAlertModel.ActivitiesChangedMessage",
        "No alerts were created for some of the chosen events as those have just been canceled."
    );

    public static final CalendarCategory DEFAULT_CALENDAR_CATEGORY = BuiltInCalendarCategories.DIVIDENDS;
    public static final EventAlertOffset DEFAULT_OFFSET = EventAlertOffset.NOW;
    private static final EventAlertSubtype DEFAULT_CORP_SUBTYPE = EventAlertSubtype.ANY;

    /**
     * Each list only grows: this class offers no way to remove a listener, so listeners stay
     * referenced for the model's lifetime.
     */
    private final List<ChangeListener> changeListeners;
    private final List<CalendarCategoryListener> calendarCategoryListeners;
    private final List<CorporateEventDateTypeListener> corporateEventDateTypeListeners;
    private final List<EventAlertSubtypeListener> eventAlertSubtypeListeners;
    private final List<OffsetListener> offsetListeners;
    private final List<SymbolListener> symbolListeners;
    private final List<RefIdListener> refIdListeners;
    private final List<CustomEventListener> customEventListeners;
    private final List<FilterListener> filterListeners;
    private final List<AlertListener> alertListeners;
    private final List<ContextLoadingListener> contextLoadingListeners;
    private CalendarCategory calendarCategory;

    private EventAlertOffset offset;
    private AlertData.CorporateEventDateType corporateEventDateType;
    private String symbol;

    /**
     * Package-private; isSymbolSelectorValid() reports true regardless of this flag when the
     * category needs no symbol.
     */
    boolean isSymbolSelectorValid = true;

    /**
     * Zero means no reference alert; see setRefAlertId for how it is set.
     */
    private long refAlertId;
    private EventAlertSubtype eventAlertSubtype;

    /**
     * Unfiltered selection as the caller passed it; getActivities applies the filter on each read,
     * getAllActivities does not.
     */
    private List<CalendarActivity> activities = Collections.emptyList();
    /**
     * Replaced only when the category type changes, so two categories of the same type share one
     * visitor and its state.
     */
    private EventAlertDataVisitor dataVisitor;
    private CustomCalendarActivity customEvent;
    /**
     * A null filter makes getActivities return an empty list.
     */
    private Predicate<CalendarActivity> filter = new AcceptAllFilter();

    public EventAlertModel(ContextDescriptor cd, AlertOptionsModel optionsModel) {
        super(cd, optionsModel);
        // The hub subscription happens before any state is set and is not undone anywhere in this
        // class.
        RealCalendarActivityHub.HOLDER.getHub(cd).subscribeToAllSymbolsForWeek();
        changeListeners = new ArrayList<>();
        calendarCategoryListeners = new ArrayList<>();
        corporateEventDateTypeListeners = new ArrayList<>();
        offsetListeners = new ArrayList<>();
        symbolListeners = new ArrayList<>();
        refIdListeners = new ArrayList<>();
        eventAlertSubtypeListeners = new ArrayList<>();
        customEventListeners = new ArrayList<>();
        filterListeners = new ArrayList<>();
        alertListeners = new ArrayList<>();
        contextLoadingListeners = new ArrayList<>();
        // Assigned directly, so no category event fires; updateDataVisitor then creates the first
        // visitor because dataVisitor is still null.
        calendarCategory = DEFAULT_CALENDAR_CATEGORY;
        updateDataVisitor(calendarCategory);
        // Set directly, so the validator is not told about the default offset.
        offset = DEFAULT_OFFSET;

        // eventAlertSubtype is still null here, so the setter always proceeds; the listener lists
        // must already exist because it fires subtype listeners.
        setEventAlertSubtype(DEFAULT_CORP_SUBTYPE);
    }

    /**
     * No equality check: every call updates the validator count and fires filter listeners.
     * Example: five selected activities with a new filter that accepts two send a count of 2.
     */
    public void setFilter(Predicate<CalendarActivity> filter) {
        this.filter = filter;
        sendActivitiesSizeInValidator();
        fireFilterChanged();
    }

    /**
     * Throws a WarningAlertModelException after correcting the model if the category or chosen
     * activities are no longer available.
     */
    @Override
    public void onSend() throws WarningAlertModelException {
        checkChangedActivities();
    }

    @Override
    protected void sendAlert(List<AlertData> alertsList, String note) {
        // Only the first alert's type is checked; an empty list fails here with
        // IndexOutOfBoundsException.
        AlertType firstAlertType = alertsList.get(0).getField().getAlertType();
        if (firstAlertType != AlertType.EVENT) {
            throw new IllegalArgumentException("Incompatible type of alert: " + firstAlertType);
        }
        // With a provider bound to the context, alerts go straight to the alert central with the
        // provider's request; otherwise the base class sends them.
        UserDataProvider provider = EventAlertUserOptionsPanel.DATA_PROVIDER_KEY.getValue(cd);
        if (provider != null) {
            AlertCentral.lookup(cd).createAlerts(alertsList, note, provider.getRequest());
        } else {
            super.sendAlert(alertsList, note);
        }
    }

    private void checkChangedActivities() throws WarningAlertModelException {
        boolean warn = false;
        // First case: the category is no longer among the known categories, so it is reset to the
        // default, which fires category listeners.
        if (!CalendarCategory.CATEGORIES.contains(calendarCategory)) {
            warn = true;
            setCalendarCategory(DEFAULT_CALENDAR_CATEGORY);
        } else {
            // Second case: the filtered selection is compared with all current hub activities that
            // pass the same filter.
            List<CalendarActivity> allActivities = fetchAllCalendarActivities(filter);
            if (!allActivities.containsAll(getActivities())) {
                warn = true;
                // The intersection is taken over the unfiltered selection. Example: selected A, B,
                // C while the hub now returns A and C leaves A and C selected.
                List<CalendarActivity> existingActivity = new ArrayList<>(activities);
                existingActivity.retainAll(allActivities);
                setActivities(existingActivity);
                // Fired so views that depend on the category's activity list refresh after the
                // selection shrank.
                fireCalendarCategoryChanged();
            }
        }

        // Thrown only after the state is corrected, so the caller sees the adjusted model along
        // with the message.
        if (warn) {
            throw new WarningAlertModelException(ACTIVITIES_CHANGED_MESSAGE);
        }
    }

    /**
     * A concrete subtype is checked against the chosen activities; other subtypes against every
     * hub activity passing the filter, together with the offset value and the effective date type.
     */
    @Override
    public String getUserConfirmationText() {
        List<CalendarActivity> checkerActivities = isConcrete()? activities : fetchAllCalendarActivities(filter);
        EventAlertModelOffsetChecker checker = new EventAlertModelOffsetChecker(
            checkerActivities, offset.getValue(), getCorporateEventDateType()
        );
        return checker.getUserConfirmationText();
    }

    public CalendarCategory getCalendarCategory() {
        return calendarCategory;
    }

    /**
     * Null is rejected and the same instance returns without events; otherwise the visitor is
     * updated before listeners run, so they see a visitor matching the new category.
     */
    public void setCalendarCategory(CalendarCategory calendarCategory) {
        if (calendarCategory == null)
            throw new IllegalArgumentException("calendarCategory should be not null");
        if (this.calendarCategory == calendarCategory) {
            return;
        }

        this.calendarCategory = calendarCategory;
        updateDataVisitor(calendarCategory);
        fireCalendarCategoryChanged();
    }

    /**
     * True for corporate calendar categories and for futures liquidation; these are the categories
     * that need a symbol.
     */
    public boolean isAlertHasSymbol() {
        return AlertDialogUtil.isCorpCalendarCategory(calendarCategory) ||
            calendarCategory.isFuturesLiquidation();
    }

    public boolean isCustomCalendarCategory() {
        return calendarCategory != BuiltInCalendarCategories.ECONODAY &&
            !AlertDialogUtil.isCorpCalendarCategory(calendarCategory);
    }

    public EventAlertSubtype getEventAlertSubtype() {
        return eventAlertSubtype;
    }

    public boolean isConcrete() {
        return getEventAlertSubtype() == EventAlertSubtype.CONCRETE;
    }

    public void setEventAlertSubtype(EventAlertSubtype eventAlertSubtype) {
        // An unchanged value returns early without touching the validator or listeners.
        if (this.eventAlertSubtype == eventAlertSubtype) {
            return;
        }
        this.eventAlertSubtype = eventAlertSubtype;
        EventAlertValidator validator = getValidator();
        if (validator != null) {
            validator.setEventAlertSubtype(eventAlertSubtype);
        }

        fireSubtypeChanged();
    }

    /**
     * Null becomes EX_DIVIDEND under dividends and SPLIT under splits; other categories store the
     * value as given. The early return compares the raw argument, so null passed while null is
     * stored stays null even under dividends.
     */
    public void setCorporateEventDateType(AlertData.CorporateEventDateType corporateEventDateType) {
        if (this.corporateEventDateType == corporateEventDateType)
            return;
        if (getCalendarCategory() == BuiltInCalendarCategories.DIVIDENDS && corporateEventDateType == null)
            this.corporateEventDateType = AlertData.CorporateEventDateType.EX_DIVIDEND;
        else if (getCalendarCategory() == BuiltInCalendarCategories.SPLITS && corporateEventDateType == null)
            this.corporateEventDateType = AlertData.CorporateEventDateType.SPLIT;
        else
            this.corporateEventDateType = corporateEventDateType;
        fireCorporateEventDateTypeListener();
    }

    /**
     * For categories other than dividends and splits this returns null while keeping the stored
     * value, which reappears when switching back.
     */
    public AlertData.CorporateEventDateType getCorporateEventDateType() {
        if (calendarCategory != BuiltInCalendarCategories.DIVIDENDS &&
                calendarCategory != BuiltInCalendarCategories.SPLITS)
        {
            return null;
        } else {
            return corporateEventDateType;
        }
    }

    public String getSymbol() {
        return symbol;
    }

    /**
     * True only when the category needs a symbol and the symbol is null or empty.
     */
    public boolean isSymbolEmpty() {
        return isAlertHasSymbol() && (this.symbol == null || this.symbol.isEmpty());
    }

    public void setSymbol(String symbol) {
        // Unchanged symbols, as judged by TosMath.equals, return without clearing anything.
        if (TosMath.equals(this.symbol, symbol)) {
            return;
        }

        this.symbol = symbol;
        // A new symbol drops the chosen activities, which fires alert-changed and resets the
        // validator count before symbol listeners run; the subtype is left unchanged.
        setActivities(Collections.emptyList());

        fireSymbolChanged();
    }

    public void setSymbolSelectorValid(Boolean isValid) {
        // The Boolean is unboxed here, so a null argument throws NullPointerException.
        isSymbolSelectorValid = isValid;
    }

    public boolean isSymbolSelectorValid() {
        return !isAlertHasSymbol() || isSymbolSelectorValid;
    }

    public void setOffset(EventAlertOffset offset) {
        // Same pattern as setEventAlertSubtype: validator first, then offset listeners.
        if (this.offset == offset) {
            return;
        }
        this.offset = offset;
        EventAlertValidator validator = getValidator();
        if (validator != null) {
            validator.setOffset(offset);
        }
        fireOffsetChanged();
    }

    public EventAlertOffset getOffset() {
        return offset;
    }

    public CustomCalendarActivity getCustomEvent() {
        return customEvent;
    }

    public void setCustomEvent(CustomCalendarActivity customEvent) {
        // No equality check, so every call fires custom event listeners.
        this.customEvent = customEvent;
        fireCustomEventChanged();
    }

    public EventAlertValidator getValidator() {
        // Looked up from the context on every call and may be null, which each caller checks.
        return AlertEditorValidator.getValidatorOfType(EventAlertValidator.class, cd);
    }

    @Override
    protected List<AlertData> getConfiguredAlerts() {
        return dataVisitor.getAlerts();
    }

    private void updateDataVisitor(CalendarCategory calendarCategory) {
        updateDataVisitor(EventAlertDataVisitorFactory.getVisitorType(calendarCategory));
    }

    private void updateDataVisitor(CalendarCategoryType type) {
        // Example: switching between two categories that map to the same type keeps the current
        // visitor.
        if (dataVisitor == null || dataVisitor.getType() != type) {
            dataVisitor = EventAlertDataVisitorFactory.createVisitorByType(cd, type, this);
        }
    }

    @Override
    public void setOrderEntity(OrderDataNode orderDataNode) {
        // The base class handles the order node first; the node is then converted to alert data,
        // loaded into the visitor and passed to alert listeners.
        super.setOrderEntity(orderDataNode);

        AlertData alert = orderDataNode.convertAsAlert();
        setParamsFromAlertData(alert);
        fireAlertSet(alert);
    }

    private void setParamsFromAlertData(AlertData alertData) {
        // The visitor type comes from the alert data itself, not from the current category, so the
        // visitor can change before the category does.
        updateDataVisitor(EventAlertDataVisitorFactory.getCategoryTypeFromAlertData(alertData));
        dataVisitor.setParamsFromAlertData(alertData);
    }

    private void clearModel() {
        // The category is reset first so that the null date type below maps to EX_DIVIDEND under
        // the default dividends category.
        setCalendarCategory(DEFAULT_CALENDAR_CATEGORY);
        setCorporateEventDateType(null);
        setActivities(Collections.emptyList());
    }

    public long getRefAlertId() {
        return refAlertId;
    }

    public void setRefAlertId(AlertData alertData) {
        // Three cases: no alert gives 0; an alert whose id is 0 keeps its reference id; an alert
        // with its own id, say 42, stores 0 but fires 42.
        if (alertData == null) {
            refAlertId = 0;
            fireRefIdChanged(refAlertId);
        } else if (alertData.getAlertId() == 0) {
            refAlertId = alertData.getRefAlertId();
            fireRefIdChanged(refAlertId);
        } else {
            refAlertId = 0;
            fireRefIdChanged(alertData.getAlertId());
        }
    }

    @Override
    public void setAlertContext(AlertActionContext actionContextData) {
        super.setAlertContext(actionContextData);

        // The context must be an EventAlertActionContext, or this cast throws ClassCastException.
        EventAlertActionContext eventAlertContext = (EventAlertActionContext) actionContextData;

        // Existing alert data is loaded through the visitor, and the reference id is left as it
        // was.
        if (eventAlertContext.getAlertData() != null) { // Here we have to check if alert exists
            setParamsFromAlertData(eventAlertContext.getAlertData());
        } else {
            CalendarActivity activity = eventAlertContext.getActivity();
            if (activity != null) {
                // The category is set first because the time filter below reads the date type,
                // which depends on the category.
                setCalendarCategory(activity.getCategory());
                // setSymbol clears the selection, so it has to run before setActivities, or the
                // selected activity would be dropped.
                setSymbolIfNeeded(activity);
                List<CalendarActivity> activities = filterByTime(activity);
                setActivities(activities);
                fireAlertContextLoaded();
            } else {
                // Without an activity the model returns to defaults and only the context's symbol
                // is kept.
                clearModel();
                setSymbol(eventAlertContext.getSymbol());
            }
            // Both branches without alert data reset the reference id to 0 and fire 0.
            setRefAlertId(null);
        }

        // Alert listeners receive the context's alert data, which is null on the two branches
        // above.
        fireAlertSet(actionContextData.getAlertData());
    }

    private List<CalendarActivity> filterByTime(CalendarActivity activity) {
        // Built from the effective date type and the current server time for this context.
        Predicate<CalendarActivity> timeFilter = CalActivityListUtil.getTimeFilter(
                getCorporateEventDateType(), ServerTime.getServerTime(cd));
        return timeFilter.test(activity)
            ? Collections.singletonList(activity)
            : Collections.emptyList();
    }

    /**
     * Stores the caller's list without copying; a non-empty list forces the CONCRETE subtype, an
     * empty one leaves the subtype unchanged.
     */
    public void setActivities(List<CalendarActivity> activities) {
        this.activities = activities;
        if (!activities.isEmpty()) {
            setEventAlertSubtype(EventAlertSubtype.CONCRETE);
        }
        // The validator receives the filtered count, not the size of the list just stored.
        sendActivitiesSizeInValidator();
        fireAlertChanged();
    }

    private void sendActivitiesSizeInValidator() {
        EventAlertValidator validator = getValidator();
        if (validator != null) {
            validator.setActivitiesCount(getActivities().size());
        }
    }

    private void setSymbolIfNeeded(CalendarActivity activity) {
        if (isAlertHasSymbol()) {
            setSymbol(activity.getSymbol());
        }
    }

    public List<CalendarActivity> fetchAllCalendarActivities(Predicate<CalendarActivity> filter) {
        return fetchAllCalendarActivities(filter, null);
    }

    public List<CalendarActivity> fetchAllCalendarActivities(Predicate<CalendarActivity> filter,
        CalendarActivity selected)
    {
        // Takes every hub activity passing the filter and hands the list, with the selected
        // activity (null from the one-argument overload), to the recurring activity copier.
        List<CalendarActivity> activities =
            RealCalendarActivityHub.HOLDER.getHub(cd).getCalendarActivities(filter);
        return RecurringActivityCopier.copyRecurringActivities(cd, activities, selected);
    }

    public List<CalendarActivity> getActivities() {
        // Builds a new unmodifiable list on each call, so repeated reads filter the whole
        // selection again.
        if (filter == null) {
            return Collections.emptyList();
        }

        return Collections.unmodifiableList(
            activities
                .stream()
                .filter(filter)
                .collect(Collectors.toList())
        );
    }

    public long getActivityTime() {
        List<CalendarActivity> activities = getActivities();
        // Long.MAX_VALUE stays the result unless exactly one filtered activity exists; with two
        // activities the result is Long.MAX_VALUE.
        long activityTime = Long.MAX_VALUE;
        if (activities.size() == 1) {
            CalendarActivity activity = activities.get(0);
            // Corporate activities take the start matching the effective date type; all others use
            // their plain start.
            activityTime = activity instanceof CorporateCalendarActivity ? 
                ((CorporateCalendarActivity)activity).getStartByType(getCorporateEventDateType()) :
                activity.getStart();
        }
        return activityTime;
    }

    public List<CalendarActivity> getAllActivities() {
        return Collections.unmodifiableList(activities);
    }

    @Override
    public void reset() {
        // Only the reference id is reset, to 0, firing 0 to id listeners; all other state is kept.
        setRefAlertId(null);
    }

    public void addAndFireAlertChangeListener(ChangeListener listener) {
        // Firing right after adding notifies every registered listener, not only the new one, so
        // the new listener syncs with the current state.
        changeListeners.add(listener);
        fireAlertChanged();
    }

    private void fireAlertChanged() {
        changeListeners.forEach(ChangeListener::alertChanged);
    }

    public void addIdListener(RefIdListener listener) {
        refIdListeners.add(listener);
    }

    private void fireRefIdChanged(long id) {
        refIdListeners.forEach(refIdListener -> refIdListener.refIdChanged(id));
    }

    public void addAndFireCalendarCategoryListener(CalendarCategoryListener listener) {
        calendarCategoryListeners.add(listener);
        fireCalendarCategoryChanged();
    }

    private void fireCalendarCategoryChanged() {
        calendarCategoryListeners.forEach(CalendarCategoryListener::calendarCategoryChanged);
    }

    public void addAndFireCorporateEventDateTypeListener(CorporateEventDateTypeListener listener) {
        corporateEventDateTypeListeners.add(listener);
        fireCorporateEventDateTypeListener();
    }

    private void fireCorporateEventDateTypeListener() {
        corporateEventDateTypeListeners.forEach(CorporateEventDateTypeListener::corporateEventDateTypeChanged);
    }

    public void addAndFireFilterListener(FilterListener listener) {
        filterListeners.add(listener);
        fireFilterChanged();
    }

    private void fireFilterChanged() {
        filterListeners.forEach(FilterListener::filterChanged);
    }

    public void addAndFireSubtypeListener(EventAlertSubtypeListener listener) {
        eventAlertSubtypeListeners.add(listener);
        fireSubtypeChanged();
    }

    private void fireSubtypeChanged() {
        eventAlertSubtypeListeners.forEach(EventAlertSubtypeListener::subtypeChanged);
    }

    public void addAndFireOffsetChangeListener(OffsetListener listener) {
        offsetListeners.add(listener);
        fireOffsetChanged();
    }

    private void fireOffsetChanged() {
        offsetListeners.forEach(OffsetListener::offsetChanged);
    }

    public void addAndFireSymbolChangeListener(SymbolListener listener) {
        symbolListeners.add(listener);
        fireSymbolChanged();
    }

    private void fireSymbolChanged() {
        symbolListeners.forEach(SymbolListener::symbolChanged);
    }

    public void addAndFireCustomEventListener(CustomEventListener listener) {
        customEventListeners.add(listener);
        fireCustomEventChanged();
    }

    private void fireCustomEventChanged() {
        customEventListeners.forEach(CustomEventListener::customEventChanged);
    }

    /**
     * Unlike the addAndFire variant below, this one only registers and waits for the next load.
     */
    public void addAlertContextLoadedListener(ContextLoadingListener listener) {
        contextLoadingListeners.add(listener);
    }

    public void addAndFireAlertContextLoadedListener(ContextLoadingListener listener) {
        contextLoadingListeners.add(listener);
        fireAlertContextLoaded();
    }

    private void fireAlertContextLoaded() {
        contextLoadingListeners.forEach(ContextLoadingListener::alertContextLoaded);
    }

    public void addAlertListener(AlertListener listener) {
        alertListeners.add(listener);
    }

    /**
     * Public so that callers outside the model can push alert data to listeners too; a null alert
     * is passed on as is.
     */
    public void fireAlertSet(AlertData alert) {
        alertListeners.forEach(listener -> listener.alertSet(alert));
    }

    @Override
    protected void updateAlertOptions(AlertData alertData) {
        optionsModel.updateAlertData(alertData);
    }


    public interface ChangeListener {
        void alertChanged();
    }

    public interface RefIdListener {
        void refIdChanged(long refId);
    }

    public interface CalendarCategoryListener {
        void calendarCategoryChanged();
    }

    public interface CorporateEventDateTypeListener {
        void corporateEventDateTypeChanged();
    }

    public interface OffsetListener {
        void offsetChanged();
    }

    public interface SymbolListener {
        void symbolChanged();
    }

    public interface EventAlertSubtypeListener {
        void subtypeChanged();
    }

    public interface CustomEventListener {
        void customEventChanged();
    }

    public interface FilterListener {
        void filterChanged();
    }

    public interface AlertListener {
        void alertSet(AlertData alert);
    }

    public interface ContextLoadingListener {
        void alertContextLoaded();
    }

    /**
     * Default filter, so that getActivities returns the whole selection until setFilter is called.
     */
    private static class AcceptAllFilter implements Predicate<CalendarActivity> {
        @Override public boolean test(CalendarActivity activity) { return true; }
    }

}
