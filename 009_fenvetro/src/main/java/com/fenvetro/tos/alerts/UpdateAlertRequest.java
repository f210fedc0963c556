/*
 * Carries an update for one alert, identified by a non-zero id, as an object whose fields are all
 * set once through a nested builder. Callers create a Builder, either empty or seeded from an
 * existing request, then chain setters that each store one value and return the same builder, then
 * call build. Build refuses a zero id and hands the builder to a private constructor that copies
 * every field across. Most fields are boxed types that stay null unless set. The builder fixes
 * defaults for the rest: update-active-only starts true in the empty builder, notification details
 * start as a fresh object, and the verifier list gets the basic-constraints verifier.
 */
package com.fenvetro.tos.alerts;

import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.data.AlertVerifier;
import com.fenvetro.tos.data.SoundTag;
import com.fenvetro.tos.enums.AlertField;
import com.fenvetro.tos.enums.AlertStatus;
import com.fenvetro.tos.enums.ConditionOperator;
import com.fenvetro.tos.enums.CorporateEventType;
import com.fenvetro.tos.enums.Exchange;
import com.fenvetro.tos.enums.NotificationFrequency;
import com.fenvetro.tos.enums.Spread;
import com.fenvetro.tos.enums.WatchListEventType;
import com.fenvetro.tos.reccurence.RecurrenceRule;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

/**
 * Instances come only from Builder.build, since the sole constructor is private. Fields are final,
 * but the collections and objects they hold are kept by reference, so the account key set,
 * notification details and verifier list can still change if whoever holds those objects changes
 * them.
 */
public class UpdateAlertRequest implements Serializable {

    /**
     * Fixed stream id for Java serialization; changing it makes previously serialized instances
     * fail to deserialize with an InvalidClassException.
     */
    private static final long serialVersionUID = 7750610540499171327L;

    /**
     * Primitive, so it can't be null; build rejects zero, so every instance holds a non-zero id,
     * though negative values pass.
     */
    private final long alertId;

    /**
     * Like most fields below, a boxed type that stays null when the builder's setter is never
     * called, so a request can tell an unset value apart from zero or false.
     */
    private final Long alertTime;

    private final Long closeTime;

    private final Long expirationTime;

    private final Long expirationRemindTime;

    private final Long triggerTime;

    private final Integer userId;

    private final Integer version;

    private final AlertStatus status;

    private final AlertField field;

    private final ConditionOperator operator;

    private final Exchange exchange;

    private final Spread spread;

    private final Double quantity;

    private final Double alertPrice;

    private final Integer userNoteId;

    private final SoundTag soundTag;

    private final Boolean repeat;

    private final Long refAlertId;

    private final Boolean opposite;

    private final Boolean silent;

    /**
     * Holds the same set object passed to the builder, with no copy and no wrapping, so it may be
     * null and may be changed through any other reference to it.
     */
    private final Set<AccountKey> accountKeys;

    private final Boolean useInvertThreshold;

    private final String tag;

    private final String symbol;

    private final String expression;

    private final Double priceIncrementPerBar;

    private final Long lastBarTime;

    private final String description;

    private final RecurrenceRule recurrenceRule;

    private final Integer startDayId;

    private final TimeZone timeZone;

    private final String holidayCalendar;

    private final String notificationText;

    private final CorporateEventType referencedEventType;

    private final AlertData.CorporateEventDateType corporateEventDateType;

    private final Integer calendarId;

    private final Integer customEventId;

    private final Long offset;

    private final Long scheduledTime;

    private final Integer repeateCount;

    private final Integer watchListId;

    private final WatchListEventType watchListEventType;

    private final NotificationFrequency notificationFrequency;

    private final String notificationMessage;

    private final String additionalExternalInformation;

    /**
     * Never null in a built request: the builder starts with a fresh instance, its setter rejects
     * null, and the copy constructor takes the value from a request that was built the same way.
     */
    private final NotificationDetails notificationDetails;

    /**
     * Unlike the boxed fields, these four flags are primitives and can't be null; in a fresh
     * builder the first three start false and only isUpdateActiveOnly starts true.
     */
    private final boolean isNotificationRequired;

    private final boolean isAlertVersionIncrementRequired;

    private final boolean isUserVersionIncrementRequired;

    private final boolean isUpdateActiveOnly;

    /**
     * In any built request this list holds exactly one entry, the basic-constraints verifier,
     * because the builder's list starts empty, each builder constructor adds that verifier once,
     * and no other builder method touches the list.
     */
    private final List<AlertVerifier> verifiers;

    /**
     * Copies every builder field by plain assignment, so later calls to the builder's setters
     * don't affect this instance. Shared objects such as the account key set, notification details
     * and the verifier list are the very same objects the builder holds, so building twice from
     * one builder gives two requests that share one verifier list.
     */
    private UpdateAlertRequest(Builder builder) {
        alertId = builder.alertId;
        alertTime = builder.alertTime;
        closeTime = builder.closeTime;
        triggerTime = builder.triggerTime;
        expirationTime = builder.expirationTime;
        expirationRemindTime = builder.expirationRemindTime;
        userId = builder.userId;
        version = builder.version;
        status = builder.status;
        field=builder.field;
        operator = builder.operator;
        exchange = builder.exchange;
        spread = builder.spread;
        quantity = builder.quantity;
        alertPrice = builder.alertPrice;
        userNoteId = builder.userNoteId;
        soundTag = builder.soundTag;
        repeat = builder.repeat;
        refAlertId = builder.refAlertId;
        opposite = builder.opposite;
        silent = builder.silent;
        accountKeys = builder.accountKeys;
        useInvertThreshold = builder.useInvertThreshold;
        tag = builder.tag;
        symbol = builder.symbol;
        expression = builder.expression;
        priceIncrementPerBar = builder.priceIncrementPerBar;
        lastBarTime = builder.lastBarTime;
        description = builder.description;
        recurrenceRule = builder.recurrenceRule;
        startDayId = builder.startDayId;
        timeZone = builder.timeZone;
        holidayCalendar = builder.holidayCalendar;
        notificationText = builder.notificationText;
        referencedEventType = builder.referencedEventType;
        corporateEventDateType = builder.corporateEventDateType;
        calendarId = builder.calendarId;
        customEventId = builder.customEventId;
        offset = builder.offset;
        scheduledTime = builder.scheduledTime;
        repeateCount = builder.repeateCount;
        watchListId = builder.watchListId;
        watchListEventType = builder.watchListEventType;
        notificationFrequency = builder.notificationFrequency;
        notificationDetails = builder.notificationDetails;
        notificationMessage = builder.notificationMessage;
        additionalExternalInformation = builder.additionalExternalInformation;
        isNotificationRequired = builder.isNotificationRequired;
        isAlertVersionIncrementRequired = builder.isAlertVersionIncrementRequired;
        isUserVersionIncrementRequired = builder.isUserVersionIncrementRequired;
        isUpdateActiveOnly = builder.isUpdateActiveOnly;
        // Stores the builder's list itself; getVerifiers only wraps it in a read-only view.
        verifiers = builder.verifiers;
    }

    /**
     * Always non-zero for a built instance, because build throws on a zero id.
     */
    public long getAlertId() {
        return alertId;
    }

    public Integer getVersion() {
        return version;
    }

    public Long getAlertTime() {
        return alertTime;
    }

    public Long getCloseTime() {
        return closeTime;
    }

    public Long getTriggerTime() {
        return triggerTime;
    }

    public Long getExpirationTime() {
        return expirationTime;
    }

    public Long getExpirationRemindTime() {
        return expirationRemindTime;
    }

    public Integer getUserId() {
        return userId;
    }

    public AlertStatus getStatus() {
        return status;
    }

    public AlertField getField() {
        return field;
    }

    public ConditionOperator getOperator() {
        return operator;
    }

    public Exchange getExchange() {
        return exchange;
    }

    public Spread getSpread() {
        return spread;
    }

    public Double getQuantity() {
        return quantity;
    }

    public Double getAlertPrice() {
        return alertPrice;
    }

    public Integer getUserNoteId() {
        return userNoteId;
    }

    public SoundTag getSoundTag() {
        return soundTag;
    }

    /**
     * Returns a Boolean that is null when setRepeat was never called or was given null; using it
     * directly as an if condition then throws NullPointerException on unboxing. The same holds for
     * isOpposite, isSilent and isUseInvertThreshold.
     */
    public Boolean isRepeat() {
        return repeat;
    }

    public Long getRefAlertId() {
        return refAlertId;
    }

    public Boolean isOpposite() {
        return opposite;
    }

    public Boolean isSilent() {
        return silent;
    }

    /**
     * Returns the stored set directly; it is null if never set, and changes made through it are
     * visible to every holder of the same set.
     */
    public Set<AccountKey> getAccountKeys() {
        return accountKeys;
    }

    public Boolean isUseInvertThreshold() {
        return useInvertThreshold;
    }

    public String getTag() {
        return tag;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getExpression() {
        return expression;
    }

    public Double getPriceIncrementPerBar() {
        return priceIncrementPerBar;
    }

    public Long getLastBarTime() {
        return lastBarTime;
    }

    public String getDescription() {
        return description;
    }

    public RecurrenceRule getRecurrenceRule() {
        return recurrenceRule;
    }

    public Integer getStartDayId() {
        return startDayId;
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }

    public String getHolidayCalendar() {
        return holidayCalendar;
    }

    public String getNotificationText() {
        return notificationText;
    }

    public CorporateEventType getReferencedEventType() {
        return referencedEventType;
    }

    public AlertData.CorporateEventDateType getCorporateEventDateType() {
        return corporateEventDateType;
    }

    public Integer getCalendarId() {
        return calendarId;
    }

    public Integer getCustomEventId() {
        return customEventId;
    }

    public Long getOffset() {
        return offset;
    }

    public Long getScheduledTime() {
        return scheduledTime;
    }

    public Integer getRepeateCount() {
        return repeateCount;
    }

    public Integer getWatchListId() {
        return watchListId;
    }

    public WatchListEventType getWatchListEventType() {
        return watchListEventType;
    }

    public NotificationFrequency getNotificationFrequency() {
        return notificationFrequency;
    }

    public String getNotificationMessage() {
        return notificationMessage;
    }

    public String getAdditionalExternalInformation() {
        return additionalExternalInformation;
    }

    /**
     * Never null, as the field's rule shows; the object returned is shared with the builder that
     * made this request and with any builder seeded from it.
     */
    public NotificationDetails getNotificationDetails() {
        return notificationDetails;
    }

    public boolean isNotificationRequired() {
        return isNotificationRequired;
    }

    public boolean isAlertVersionIncrementRequired() {
        return isAlertVersionIncrementRequired;
    }

    public boolean isUserVersionIncrementRequired() {
        return isUserVersionIncrementRequired;
    }

    /**
     * True by default for requests from the empty builder; a builder seeded from a request keeps
     * that request's value instead.
     */
    public boolean isUpdateActiveOnly() {
        return isUpdateActiveOnly;
    }

    /**
     * Wraps the list in a read-only view, so add or remove on the result throws
     * UnsupportedOperationException. The view is live, not a copy, so it follows the underlying
     * list the builder created.
     */
    public List<AlertVerifier> getVerifiers() {
        return Collections.unmodifiableList(verifiers);
    }

    /**
     * Prints only the alert id; for example an id of 42 gives UpdateAlertRequest{alertId=42}, and
     * none of the other fields appear.
     */
    @Override
    public String toString() {
        return "UpdateAlertRequest{" +
            "alertId=" + alertId +
            '}';
    }

    /**
     * Mutable, unsynchronized collector of field values. Setters may be called in any order, and a
     * later call to the same setter overwrites the earlier value. Apart from the null check in
     * setNotificationDetails, only build validates anything, and only the alert id.
     */
    public static class Builder {
        /**
         * Zero marks an id that was never set; build throws IllegalStateException while it is
         * still zero.
         */
        private long alertId = 0L;

        private Long alertTime;

        private Long closeTime;

        private Long triggerTime;

        private Long expirationTime;

        private Long expirationRemindTime;

        private Integer userId;

        private Integer version;

        private AlertStatus status;

        private AlertField field;

        private ConditionOperator operator;

        private Exchange exchange;

        private Spread spread;

        private Double quantity;

        private Double alertPrice;

        private Integer userNoteId;

        private SoundTag soundTag;

        private Boolean repeat;

        private Long refAlertId;

        private Boolean opposite;

        private Boolean silent;

        private Set<AccountKey> accountKeys;

        private Boolean useInvertThreshold;

        private String tag;

        private String symbol;

        private String expression;

        private Double priceIncrementPerBar;

        private Long lastBarTime;

        private String description;

        private RecurrenceRule recurrenceRule;

        private Integer startDayId;

        private TimeZone timeZone;

        private String holidayCalendar;

        private String notificationText;

        private CorporateEventType referencedEventType;

        private AlertData.CorporateEventDateType corporateEventDateType;

        private Integer calendarId;

        private Integer customEventId;

        private Long offset;

        private Long scheduledTime;

        private Integer repeateCount;

        private Integer watchListId;

        private WatchListEventType watchListEventType;

        private NotificationFrequency notificationFrequency;

        private String notificationMessage;

        private String additionalExternalInformation;

        /**
         * Starts as a new instance so that build never passes a null on, even when
         * setNotificationDetails is not called.
         */
        private NotificationDetails notificationDetails = new NotificationDetails();

        private boolean isNotificationRequired;

        private boolean isAlertVersionIncrementRequired;

        private boolean isUserVersionIncrementRequired;

        private boolean isUpdateActiveOnly;

        /**
         * Final and created empty here, so it can't be replaced; only the two constructors add to
         * it, each adding the basic-constraints verifier exactly once.
         */
        private final List<AlertVerifier> verifiers = new ArrayList<>();

        /**
         * Starting point for a new update: all boxed fields null, the id zero so setAlertId must
         * be called before build, the notification, alert-version and user-version flags false,
         * and update-active-only true.
         */
        public Builder() {
            isUpdateActiveOnly = true;
            verifiers.add(AlertVerifier.BASIC_CONSTRAINTS_VERIFIER);
        }

        /**
         * Seeds a builder from an existing request so a few fields can change before a new build.
         * For example, new Builder(req).setStatus(s).build() gives a request equal to req in every
         * field but status. The verifier list is not copied; the basic-constraints verifier is
         * added again instead, giving the same single-entry list.
         */
        public Builder(UpdateAlertRequest request) {
            this.alertId = request.alertId;
            this.alertTime = request.alertTime;
            this.closeTime = request.closeTime;
            this.triggerTime = request.triggerTime;
            this.expirationTime = request.expirationTime;
            this.expirationRemindTime = request.expirationRemindTime;
            this.userId = request.userId;
            this.version = request.version;
            this.status = request.status;
            this.field = request.field;
            this.operator = request.operator;
            this.exchange = request.exchange;
            this.spread = request.spread;
            this.quantity = request.quantity;
            this.alertPrice = request.alertPrice;
            this.userNoteId = request.userNoteId;
            this.soundTag = request.soundTag;
            this.repeat = request.repeat;
            this.refAlertId = request.refAlertId;
            this.opposite = request.opposite;
            this.silent = request.silent;
            // Reference copy: the new builder and the source request share this set, and the same
            // holds for the recurrence rule, time zone and notification details below.
            this.accountKeys = request.accountKeys;
            this.useInvertThreshold = request.useInvertThreshold;
            this.tag = request.tag;
            this.symbol = request.symbol;
            this.expression = request.expression;
            this.priceIncrementPerBar = request.priceIncrementPerBar;
            this.lastBarTime = request.lastBarTime;
            this.description = request.description;
            this.recurrenceRule = request.recurrenceRule;
            this.startDayId = request.startDayId;
            this.timeZone = request.timeZone;
            this.holidayCalendar = request.holidayCalendar;
            this.notificationText = request.notificationText;
            this.referencedEventType = request.referencedEventType;
            this.corporateEventDateType = request.corporateEventDateType;
            this.calendarId = request.calendarId;
            this.customEventId = request.customEventId;
            this.offset = request.offset;
            this.scheduledTime = request.scheduledTime;
            this.repeateCount = request.repeateCount;
            this.watchListId = request.watchListId;
            this.watchListEventType = request.watchListEventType;
            this.notificationFrequency = request.notificationFrequency;
            this.notificationDetails = request.notificationDetails;
            this.notificationMessage = request.notificationMessage;
            this.additionalExternalInformation = request.additionalExternalInformation;
            this.isNotificationRequired = request.isNotificationRequired;
            this.isAlertVersionIncrementRequired = request.isAlertVersionIncrementRequired;
            this.isUserVersionIncrementRequired = request.isUserVersionIncrementRequired;
            // Copies the source's flag rather than resetting it to true as the empty builder does,
            // so a request built with false keeps false through a copy.
            this.isUpdateActiveOnly = request.isUpdateActiveOnly;
            // The source's verifier list is left alone; this builder fills its own list with the
            // one basic verifier, so requests built from it do not share the source request's
            // list.
            this.verifiers.add(AlertVerifier.BASIC_CONSTRAINTS_VERIFIER);
        }

        /**
         * Any value but zero is accepted here; a zero is only caught later by build.
         */
        public Builder setAlertId(long alertId) {
            this.alertId = alertId;
            return this;
        }

        /**
         * Accepts null, which leaves the version unset exactly as if this setter were never
         * called; the same goes for every boxed setter below.
         */
        public Builder setVersion(Integer version) {
            this.version = version;
            return this;
        }

        public Builder setAlertTime(Long alertTime) {
            this.alertTime = alertTime;
            return this;
        }

        public Builder setCloseTime(Long closeTime) {
            this.closeTime = closeTime;
            return this;
        }

        public Builder setExpirationTime(Long expirationTime) {
            this.expirationTime = expirationTime;
            return this;
        }

        public Builder setExpirationRemindTime(Long expirationRemindTime) {
            this.expirationRemindTime = expirationRemindTime;
            return this;
        }

        public Builder setTriggerTime(Long triggerTime) {
            this.triggerTime = triggerTime;
            return this;
        }

        public Builder setUserId(Integer userId) {
            this.userId = userId;
            return this;
        }

        public Builder setStatus(AlertStatus status) {
            this.status = status;
            return this;
        }

        public Builder setField(AlertField field) {
            this.field = field;
            return this;
        }

        public Builder setOperator(ConditionOperator operator) {
            this.operator = operator;
            return this;
        }

        public Builder setExchange(Exchange exchange) {
            this.exchange = exchange;
            return this;
        }

        public Builder setSpread(Spread spread) {
            this.spread = spread;
            return this;
        }

        public Builder setQuantity(Double quantity) {
            this.quantity = quantity;
            return this;
        }

        public Builder setAlertPrice(Double alertPrice) {
            this.alertPrice = alertPrice;
            return this;
        }

        public Builder setUserNoteId(Integer userNoteId) {
            this.userNoteId = userNoteId;
            return this;
        }

        public Builder setSoundTag(SoundTag soundTag) {
            this.soundTag = soundTag;
            return this;
        }

        public Builder setRepeat(Boolean repeat) {
            this.repeat = repeat;
            return this;
        }

        public Builder setRefAlertId(Long refAlertId) {
            this.refAlertId = refAlertId;
            return this;
        }

        public Builder setOpposite(Boolean opposite) {
            this.opposite = opposite;
            return this;
        }

        public Builder setSilent(Boolean silent) {
            this.silent = silent;
            return this;
        }

        /**
         * Stores the caller's set as given, null included; later changes the caller makes to the
         * set show up in any request built from this builder.
         */
        public Builder setAccountKeys(Set<AccountKey> accountKeys) {
            this.accountKeys = accountKeys;
            return this;
        }

        public Builder setUseInvertThreshold(Boolean useInvertThreshold) {
            this.useInvertThreshold = useInvertThreshold;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setSymbol(String symbol) {
            this.symbol = symbol;
            return this;
        }

        public Builder setExpression(String expression) {
            this.expression = expression;
            return this;
        }

        public Builder setPriceIncrementPerBar(Double priceIncrementPerBar) {
            this.priceIncrementPerBar = priceIncrementPerBar;
            return this;
        }

        public Builder setLastBarTime(Long lastBarTime) {
            this.lastBarTime = lastBarTime;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setRecurrenceRule(RecurrenceRule recurrenceRule) {
            this.recurrenceRule = recurrenceRule;
            return this;
        }

        public Builder setStartDayId(Integer startDayId) {
            this.startDayId = startDayId;
            return this;
        }

        public Builder setTimeZone(TimeZone timeZone) {
            this.timeZone = timeZone;
            return this;
        }

        public Builder setHolidayCalendar(String holidayCalendar) {
            this.holidayCalendar = holidayCalendar;
            return this;
        }

        public Builder setNotificationText(String notificationText) {
            this.notificationText = notificationText;
            return this;
        }

        public Builder setReferencedEventType(CorporateEventType referencedEventType) {
            this.referencedEventType = referencedEventType;
            return this;
        }

        public Builder setCorporateEventDateType(AlertData.CorporateEventDateType corporateEventDateType) {
            this.corporateEventDateType = corporateEventDateType;
            return this;
        }

        public Builder setCalendarId(Integer calendarId) {
            this.calendarId = calendarId;
            return this;
        }

        public Builder setCustomEventId(Integer customEventId) {
            this.customEventId = customEventId;
            return this;
        }

        public Builder setOffset(Long offset) {
            this.offset = offset;
            return this;
        }

        public Builder setScheduledTime(Long scheduledTime) {
            this.scheduledTime = scheduledTime;
            return this;
        }

        public Builder setRepeateCount(Integer repeateCount) {
            this.repeateCount = repeateCount;
            return this;
        }

        public Builder setWatchListId(Integer watchListId) {
            this.watchListId = watchListId;
            return this;
        }

        public Builder setWatchListEventType(WatchListEventType watchListEventType) {
            this.watchListEventType = watchListEventType;
            return this;
        }

        public Builder setNotificationFrequency(NotificationFrequency notificationFrequency) {
            this.notificationFrequency = notificationFrequency;
            return this;
        }

        public Builder setNotificationMessage(String notificationMessage) {
            this.notificationMessage = notificationMessage;
            return this;
        }

        public Builder setAdditionalExternalInformation(String additionalExternalInformation) {
            this.additionalExternalInformation = additionalExternalInformation;
            return this;
        }

        /**
         * The only setter that validates its argument: null throws IllegalArgumentException at
         * once and leaves the current details in place, which keeps the built request's never-null
         * rule.
         */
        public Builder setNotificationDetails(NotificationDetails notificationDetails) {
            if (notificationDetails == null) {
                throw new IllegalArgumentException("NotificationDetails can't be null");
            }
            this.notificationDetails = notificationDetails;
            return this;
        }

        public Builder setNotificationRequired(boolean isNotificationRequired) {
            this.isNotificationRequired = isNotificationRequired;
            return this;
        }

        public Builder setAlertVersionIncrementRequired(boolean isAlertVersionIncrementRequired) {
            this.isAlertVersionIncrementRequired = isAlertVersionIncrementRequired;
            return this;
        }

        public Builder setUserVersionIncrementRequired(boolean isUserVersionIncrementRequired) {
            this.isUserVersionIncrementRequired = isUserVersionIncrementRequired;
            return this;
        }

        /**
         * Replaces whatever default the chosen constructor set: true from the empty builder, or
         * the source request's value from the copy constructor.
         */
        public Builder setUpdateActiveOnly(boolean isUpdateActiveOnly) {
            this.isUpdateActiveOnly = isUpdateActiveOnly;
            return this;
        }

        /**
         * Checks the alert id, then copies the builder's current state into a new request. The
         * builder stays usable, and each further build returns another request that shares the
         * builder's verifier list, account key set and notification details.
         */
        public UpdateAlertRequest build() {
            // Zero is the field's initial value, so this catches a builder whose setAlertId was
            // never called, or was called with 0.
            if (this.alertId == 0L) {
                throw new IllegalStateException("Can't build UpdateAlertRequest with undefined alertId.");
            }
            // No other field is checked, so a request with only an id set passes.
            return new UpdateAlertRequest(this);
        }
    }
}
