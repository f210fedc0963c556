/*
 * Holds the full definition of one alert and the rules that decide whether that definition is
 * valid. The definition covers its condition (field, operator, threshold price or price link with
 * offset), the instrument legs it watches and its accounts. It also carries the scheduling,
 * calendar, watch-list and notification settings used by the non-price alert kinds. The alert's
 * kind is derived only from its AlertField, and value calculation, validation, tracking and text
 * output each branch on that kind through the same series of type checks. Legs are kept in an
 * array, sorted unless the spread is MIXED, with two lazily built transient caches that leg
 * changes must invalidate: a read-only list view and a composite symbol string. The static
 * calculateFieldValue turns per-leg quotes into one number by weighting each leg's quote by its
 * quantity relative to the alert's own quantity.
 */
package com.fenvetro.tos.data;

import com.fenvetro.tos.api.UsedByNGA;
import com.fenvetro.tos.chartdata.EarningsData;
import com.fenvetro.tos.data.cfg.TimingKey;
import com.fenvetro.tos.enums.AlertField;
import com.fenvetro.tos.enums.AlertStatus;
import com.fenvetro.tos.enums.AlertType;
import com.fenvetro.tos.enums.ConditionOperator;
import com.fenvetro.tos.enums.CorporateEventType;
import com.fenvetro.tos.enums.Exchange;
import com.fenvetro.tos.enums.HighLowType;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.enums.NotificationFrequency;
import com.fenvetro.tos.enums.PriceLink;
import com.fenvetro.tos.enums.Spread;
import com.fenvetro.tos.enums.SpreadUtil;
import com.fenvetro.tos.enums.VolumeDaysAverage;
import com.fenvetro.tos.enums.WatchListEventType;
import com.fenvetro.tos.live.TimingContext;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.reccurence.RecurrenceRule;
import com.fenvetro.tos.thinkscript.ScriptBodyUtils;
import com.fenvetro.tos.util.CompositeSymbol;
import com.fenvetro.tos.util.DataFormatters;
import com.fenvetro.tos.util.TimeDef;
import com.fenvetro.tos.util.TradingTime;
import com.fenvetro.util.NumberKeyIndexer;

import java.io.Serializable;
import java.time.LocalTime;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.TimeZone;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Serializable alert record that is also a Composite of AlertLeg, so the leg-weighted pricing in
 * calculateFieldValue works on it like on other composites, and a UserNoteReferencer through its
 * user note id.
 */
@UsedByNGA
public class AlertData implements UserNoteReferencer, Composite<AlertLeg>, Serializable {
    /**
     * The transient caches declared below are left out of the serialized form and are rebuilt on
     * first use after deserialization.
     */
    private static final long serialVersionUID = 0L;
    /**
     * One day in milliseconds (86,400,000); a time alert whose scheduled time lies further than
     * this before the current trading-clock time fails validation.
     */
    private static final long ACCEPTABLE_TIME_GAP = 86400000L;
    /**
     * One hour in milliseconds (3,600,000).
     */
    public static final long ACCEPTABLE_FREQUENCY = 3600000L;

    public static final int ID_UNDEFINED = 0;

    public static final String TAG_TDA = "TDA";
    /**
     * Shared indexer keyed by getAlertId; any deserialized IdIndexer resolves back to this same
     * object.
     */
    public static final IdIndexer ID_INDEXER = new IdIndexer();
    public static final String VOLUME_JSON_KEY = "volume";
    public static final String TRIGGER_TYPE_JSON_KEY = "triggerType";
    public static final String TRIGGER_PRICE_JSON_KEY = "triggerPrice";
    public static final String CLOSE_PRICE_JSON_KEY = "closePrice";
    public static final String AMOUNT_JSON_KEY = "amount";
    public static final String RATIO_JSON_KEY = "ratio";
    public static final String RATING_CHANGE_SYMBOL_JSON_KEY = "ratingChangeSymbol";
    public static final String RATING_CHANGE_PROVIDER_JSON_KEY = "provider";
    public static final String RATING_CHANGE_PREVIOUS_RATING_JSON_KEY = "previousRating";
    public static final String RATING_CHANGE_RATING_JSON_KEY = "rating";
    public static final String RATING_CHANGE_RATING_DIRECTION_JSON_KEY = "ratingChangeDirection";
    public static final String TIME_KEY = "time";
    public static final String PORTFOLIO_TOTAL_VALUE_KEY = "totalValue";
    public static final String NEWS_TITLE_JSON_KEY = "newsTitle";
    public static final String NEWS_SYMBOLS_JSON_KEY = "newsSymbols";
    public static final String NEWS_PROVIDER_JSON_KEY = "newsProvider";
    public static final int MAX_NEWS_TITLE_LENGTH = 200;

    public static final LocalTime DEFAULT_EXPIRATION_TIME = LocalTime.of(23, 59, 59);
    public static final int DEFAULT_EXPIRATION_DAYS = 90;

    /**
     * Negative values are order-condition ids whose bits 61 and 62 hold the condition index; zero
     * and positive ids never map to an order id.
     */
    protected long alert_id;
    protected long time;
    protected long close_time;
    /**
     * Never null: setUserKey rejects null, and the default stays UserKey.UNDEFINED until an owner
     * is set; isAdminAlert compares this against UserKey.SYSTEM.
     */
    @NotNull protected UserKey user_key = UserKey.UNDEFINED;
    protected int version;
    @NotNull protected AlertStatus status = AlertStatus.NEW;
    /**
     * The field decides the alert's kind: every isXxx type test below reads it, so changing it
     * also changes which calculation, validation and formatting branch applies.
     */
    @NotNull protected AlertField field = AlertField.LAST;
    @NotNull protected ConditionOperator operator = ConditionOperator.GREATER_OR_EQUAL;

    @NotNull protected Exchange exchange = Exchange.BEST;
    @NotNull protected Spread spread = Spread.STOCK;
    protected double quantity;
    /**
     * Threshold for the condition; NaN passes validation only with a non-manual price link, and
     * getPrice reports -1.0 instead of it for news and rating-change alerts.
     */
    protected double price;
    protected boolean priceIsFixed;
    @NotNull protected PriceLink price_link = PriceLink.MAN;
    protected double price_offset;
    /**
     * Nullable, unlike the other condition settings; the copy constructor passes it through
     * unchanged.
     */
    @Nullable protected PriceLink.OffsetMode priceOffsetMode;
    private int user_note_id;
    private RecurrenceRule recurrenceRule;
    private int startDay;
    private TimeZone timeZone;
    private String holidayCalendar;
    @Nullable
    private String notificationText;
    /**
     * For corporate-action and portfolio-calendar alerts, a DIVIDEND type here requires a
     * corporateEventDateType to pass validation.
     */
    @Nullable private CorporateEventType referencedEventType;
    /**
     * A calendar-event alert needs this or customEventId to be non-zero; with this at 0 it must
     * also carry notification text.
     */
    private int calendarId = 0;
    private int customEventId;
    private EarningsData.Quarter quarter;
    /**
     * Validation rejects values of 691,200,000 ms or more; no lower bound is checked.
     */
    private long offset;
    /**
     * Zero means no fixed time: a TIME alert then needs a recurrence rule, and a CONC_CORP_ACTION
     * alert is rejected.
     */
    private long scheduledTime;
    private int repeateCount;
    private boolean additionalNotificationRequired;
    @Nullable private CorporateEventDateType corporateEventDateType;

    /**
     * Names the instrument for event alerts, must be non-blank for drawing alerts, and is the last
     * fallback of getNotificationSymbol when there are no legs.
     */
    @Nullable private String symbol;

    /**
     * A thinkScript-type field only counts as a thinkScript alert when this is non-null; volume
     * and high/low alerts have their settings parsed from it during validation.
     */
    @Nullable private String expressionAndAP;
    @Nullable private SoundTag sound_tag = SoundTag.DEFAULT;
    private long trigger_time;
    private boolean repeat;
    private boolean opposite;
    private boolean silent;
    private boolean useInvertThreshold;
    @Nullable private String tag;
    /**
     * Never null; the shared EMPTY_LEGS array stands for no legs. setLegs always installs a fresh
     * array instead of editing this one.
     */
    @NotNull protected AlertLeg[] legs = AlertLeg.EMPTY_LEGS;
    /**
     * Read only through getAlertLegNga and getAlertLegNgaCount, where the count treats null as
     * zero.
     */
    @Nullable Object[] ngaLegs;
    protected boolean trigger_any_time;
    private long ref_alert_id;
    private long expirationRemindTime;

    private long expirationTime;
    /**
     * Never null: setOrderIDs rejects null and stores the passed list itself; the default is the
     * immutable empty list.
     */
    @NotNull private List<Long> order_ids = Collections.emptyList(); // List of order IDs

    /**
     * Read-only view over legs, built on the first getLegs call. Since it wraps the same array,
     * in-place sorting and quantity scaling show through it, but setLegs must clear it because it
     * swaps the array.
     */
    @Nullable private transient List<AlertLeg> legs_list;
    /**
     * Cached result of getCompositeSymbol; it is built from each leg's symbol and quantity, so it
     * is cleared whenever the leg array or leg quantities change here.
     */
    @Nullable private transient String compositeSymbol;
    /**
     * Null until accounts are set; setAccountKeys stores a new set with null and undefined keys
     * removed, and the deprecated single-account setters store a one-element set.
     */
    @Nullable
    private Set<AccountKey> accountKeys;

    /**
     * Drawing alerts need a non-NaN increment here and a positive lastBarTime to pass validation.
     */
    private double priceIncrementPerBar;
    private long lastBarTime;
    @Nullable private String description;

    /**
     * Watch-list alerts print this id in toString; it is 0 until set.
     */
    private int watchListId = 0;
    private WatchListEventType watchListEventType = WatchListEventType.NONE;
    private NotificationFrequency notificationFrequency = NotificationFrequency.NONE;
    private long lastNotificationTimeInMillis;
    @Nullable
    private String additionalExternalInformation;

    /**
     * Transient, so a deserialized alert starts with false; it only moves from false to true
     * through setHasAccountsFlag.
     */
    private transient boolean hasAccountsFlag;

    /**
     * Transient like hasAccountsFlag, set to true only by setHasLegsFlag.
     */
    private transient boolean hasLegsFlag;

    public AlertData() {
    }

    /**
     * Copies the other alert's settings through the setters, so their null checks and
     * normalizations apply: legs are rewrapped as new AlertLeg objects and re-sorted, account keys
     * are refiltered, and an empty source account set leaves this alert with none. Status,
     * version, time, close time and tag keep their defaults here.
     */
    public AlertData(AlertData alert) {
        setAlertId(alert.getAlertId());
        setUserKey(alert.getUserKey());
        setQuantity(alert.getQuantity());
        setPrice(alert.getPrice());
        setPriceFixed(alert.isPriceFixed());
        setPriceLink(alert.getPriceLink());
        setPriceOffset(alert.getPriceOffset());
        setPriceOffsetMode(alert.getPriceOffsetMode());
        setTriggerAnyTime(alert.isTriggerAnyTime());
        // Spread is set before legs because setLegs sorts through sortLegs, which skips sorting
        // for MIXED; reversing the two calls would sort against the default STOCK spread.
        setSpread(alert.getSpread());
        setLegs(alert.getLegs());
        setExchange(alert.getExchange());
        setOperator(alert.getOperator());
        setField(alert.getField());
        setExpressionAndAP(alert.getExpressionAndAP());
        setUserNoteId(alert.getUserNoteId());
        setSoundTag(alert.getSoundTag());
        setTriggerTime(alert.getTriggerTime());
        setRepeat(alert.isRepeat());
        setOpposite(alert.isOpposite());
        setSilent(alert.isSilent());
        setRefAlertId(alert.getRefAlertId());
        setOrderIDs(alert.getOrderIDs());
        setAccountKeys(alert.getAccountKeys());
        setUseInvertThreshold(alert.shouldUseInvertThreshold());
        setSymbol(alert.getSymbol());
        setPriceIncrementPerBar(alert.getPriceIncrementPerBar());
        setLastBarTime(alert.getLastBarTime());
        setDescription(alert.getDescription());
        setRecurrenceRule(alert.getRecurrenceRule());
        setNotificationText(alert.getNotificationText());
        setTimeZone(alert.getTimeZone());
        setHolidayCalendar(alert.getHolidayCalendar());
        setStartDay(alert.getStartDay());
        setReferencedEventType(alert.getReferencedEventType());
        setCalendarId(alert.getCalendarId());
        setCustomEventId(alert.getCustomEventId());
        setQuarter(alert.getQuarter());
        setOffset(alert.getOffset());
        setScheduledTime(alert.getScheduledTime());
        setRepeateCount(alert.getRepeateCount());
        setWatchListId(alert.getWatchListId());
        setWatchListEventType(alert.getWatchListEventType());
        setNotificationFrequency(alert.getNotificationFrequency());
        setLastNotificationTimeInMillis(alert.getLastNotificationTimeInMillis());
        setAdditionalNotificationRequired(alert.isAdditionalNotificationRequired());
        setCorporateEventDateType(alert.getCorporateEventDateType());
        setAdditionalExternalInformation(alert.getAdditionalExternalInformation());
        setExpirationTime(alert.getExpirationTime());
        setExpirationRemindTime(alert.getExpirationRemindTime());
    }

    /**
     * Combines quotes into one value for the given field. For an AlertData it first returns NaN
     * for kinds that have no quote value, then takes a whole-alert value straight from the
     * provider for portfolio, thinkScript, account-bound portfolio and futures-spread market
     * cases. Otherwise, and for any other composite, it sums provider.getQuoteValue(i, field) over
     * the legs, each weighted by leg quantity times DV divided by the alert quantity times the
     * first leg's DV.
     */
    public static double calculateFieldValue(AlertField alertField, Composite<? extends CompositeLeg> composite,
        QuoteValueProvider provider) {
        if (composite instanceof AlertData) {
            AlertData alert = (AlertData) composite;

            // News, drawing and rating-change alerts never have a numeric field value.
            if (alert.isNewsAlert() || alert.isDrawing() || alert.isRatingChangeAlert()) {
                return Double.NaN;
            }

            // CANDLE has no single value, and time, event and portfolio-calendar alerts are not
            // driven by quotes, so all give NaN.
            if (alertField == AlertField.CANDLE || alert.isTimeEventAlert() || alert.isPortfolioCalendarEvent()) {
                return Double.NaN;
            }

            if (alertField.isPortfolio() && !alert.isPortfolio()) {
                return Double.NaN; // any non-portfolio alert does not support portfolio fields
            }

            if (alert.isDynamicWatchListAlert()) {
                return Double.NaN;
            }

            if (alert.isDigestWatchListAlert()) {
                return Double.NaN;
            }

            // A portfolio alert only answers for its own field, read from provider index 0; asking
            // it for any other field gives NaN.
            if (alert.isPortfolio()) {
                return alert.getField() != alertField ? Double.NaN : provider.getQuoteValue(0, alertField);
            }

            // account-bound portfolio fields, thinkScript alerts and market alerts with futures spread
            // are evaluated as a whole rather than per leg
            if (alert.isThinkScriptAlert() && alertField == AlertField.THINKSCRIPT
                || alert.getAccountId() != 0 && alertField.isPortfolio()
                || alert.isMarketAlert() && alert.getSpread().isFutures()) {
                // Index -1 is the provider's slot for the whole-alert value instead of one leg's
                // quote.
                return provider.getQuoteValue(-1, alertField);
            }
        }

        // total_multiplier is only used by IMPL_VOL, which divides by it to turn the sum into a
        // weighted average.
        double sum = 0;
        double total_multiplier = 0;
        List<? extends CompositeLeg> legs = composite.getLegs();
        // With no legs there is nothing to weight, so the value is NaN rather than 0.
        if (legs.isEmpty())
            return Double.NaN;
        // Weights are relative to this reference, the alert quantity in the first leg's DV units.
        // Example: alert quantity 1 and first-leg DV 100 give 100, so a leg of quantity -1 with DV
        // 100 weighs -1. A zero alert quantity makes every weight infinite or NaN, and the result
        // then comes out NaN.
        double coerced_qty = composite.getQuantity() * legs.get(0).getInstrument().getDV();
        for (int i = 0; i < legs.size(); i++) {
            CompositeLeg leg = legs.get(i);
            // getBased maps the requested field to the quote field read from each leg; ASK_BID is
            // then resolved to one side.
            AlertField f = alertField.getBased();
            // A bought alert (positive quantity) reads the ask, a sold or zero-quantity one the
            // bid.
            if (alertField == AlertField.ASK_BID) {
                if (composite.getQuantity() > 0) {
                    f = AlertField.ASK;
                } else {
                    f = AlertField.BID;
                }
            }
            // Example for a one-lot vertical: legs +1 and -1, both DV 100, alert quantity 1, give
            // weights +1 and -1, so an ASK_BID value is ask of leg 0 minus bid of leg 1.
            double multiplier = leg.getQuantity() * leg.getInstrument().getDV() / coerced_qty;
            // A negatively weighted leg is traded on the opposite side of the alert, so its ask
            // and bid swap: leg 1 in the example above reads BID while the alert side is ASK.
            if (multiplier < 0) {
                if (f == AlertField.ASK) {
                    f = AlertField.BID;
                } else if (f == AlertField.BID) {
                    f = AlertField.ASK;
                }
            }
            // Leg direction must not cancel volatilities, so weights are made absolute for
            // IMPL_VOL.
            if (alertField == AlertField.IMPL_VOL)
                multiplier = Math.abs(multiplier);
            sum += provider.getQuoteValue(i, f) * multiplier;
            total_multiplier += multiplier;
        }
        // Example: absolute weights 1 and 1 with leg volatilities 0.30 and 0.40 give 0.70 divided
        // by 2, which is 0.35.
        if (alertField == AlertField.IMPL_VOL) // implied volatility is averaged by absolute leg weights
            sum /= total_multiplier;
        // A CLOSE sum of exactly 0 is reported as NaN rather than as a price of 0.
        if (alertField == AlertField.CLOSE && sum == 0)
            return Double.NaN;
        // Infinite sums, such as those from a zero alert quantity, also become NaN, so callers
        // only ever receive a finite number or NaN.
        if (Double.isInfinite(sum))
            return Double.NaN;
        return sum;
    }

    public long getAlertId() {
        return alert_id;
    }

    /**
     * Only negative alert ids carry an order id; for zero and positive ids the result is 0 and
     * OrderData is not consulted.
     */
    public static long getOrderId(long alert_id) {
        if (alert_id >= 0)
            return 0;
        return OrderData.getOrderIdByAlertId(alert_id);
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to that list show up
     * here.
     */
    public void setOrderIDs(@NotNull List<Long> order_ids) {
        this.order_ids = Objects.requireNonNull(order_ids, "order_ids");
    }

    @NotNull
    public List<Long> getOrderIDs() {
        return order_ids;
    }

    /**
     * Reads bits 61 and 62 of the id as an index from 0 to 3. Example: -1 shifts arithmetically to
     * -1, and -1 AND 3 gives 3; an id whose top three bits are 1, 0, 1 gives 1.
     */
    public static int getConditionIndexByAlertId(long alert_id) {
        return ((int) (alert_id >> 61)) & 3;
    }

    /**
     * An id counts as an order-condition id exactly when it is negative, the same test getOrderId
     * uses before asking OrderData.
     */
    public static boolean isOrderConditionAlertId(long alert_id) {
        return alert_id < 0;
    }

    public void setAlertId(long alert_id) {
        this.alert_id = alert_id;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getCloseTime() {
        return close_time;
    }

    public void setCloseTime(long close_time) {
        this.close_time = close_time;
    }

    public int getUserId() {
        return user_key.getUserId();
    }

    @NotNull
    public String getUserCode() {
        return user_key.getUserCode();
    }

    @NotNull
    public UserKey getUserKey() {
        return user_key;
    }

    /**
     * Rejects null, then passes the key through UserKey.toUserKey before storing it.
     */
    public void setUserKey(@NotNull UserKey user_key) {
        this.user_key = UserKey.toUserKey(Objects.requireNonNull(user_key, "user_key"));
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    @NotNull
    public AlertStatus getStatus() {
        return status;
    }

    public void setStatus(@NotNull AlertStatus status) {
        this.status = Objects.requireNonNull(status, "status");
    }

    @NotNull
    public AlertField getField() {
        return field;
    }

    public void setField(@NotNull AlertField field) {
        this.field = Objects.requireNonNull(field, "field");
    }

    @NotNull
    public ConditionOperator getOperator() {
        return operator;
    }

    public void setOperator(@NotNull ConditionOperator operator) {
        this.operator = Objects.requireNonNull(operator, "operator");
    }

    public long getRefAlertId() {
        return ref_alert_id;
    }

    public void setRefAlertId(long ref_alert_id) {
        this.ref_alert_id = ref_alert_id;
    }

    @NotNull
    public Exchange getExchange() {
        return exchange;
    }

    public void setExchange(@NotNull Exchange exchange) {
        this.exchange = Objects.requireNonNull(exchange, "exchange");
    }

    @NotNull
    @Override
    public Spread getSpread() {
        return spread;
    }

    public void setSpread(@NotNull Spread spread) {
        this.spread = Objects.requireNonNull(spread, "spread");
    }

    @Override
    public double getQuantity() {
        return quantity;
    }

    /**
     * @deprecated use multiple accounts method
     */
    @Deprecated
    public AccountKey getAccountKey() {
        // With several accounts this is whichever key the set's iterator yields first; with none
        // it is UNDEFINED.
        return accountKeys != null && !accountKeys.isEmpty() ? accountKeys.iterator().next() : AccountKey.UNDEFINED;
    }

    /**
     * sets new accountKeys if incoming set is defined and not empty
     * @param accountKeys incoming set of accountKeys
     */
    public void setAccountKeys(@Nullable Set<AccountKey> accountKeys) {
        // A null or empty argument is ignored and the current keys stay, so this method cannot
        // clear the accounts.
        if (accountKeys == null || accountKeys.isEmpty()) {
            return;
        }
        // Null and undefined keys are dropped into a new set; if every key was undefined the
        // result is an empty set, which getAccountKeys and hasAccounts treat as no accounts.
        this.accountKeys = accountKeys.stream()
                .filter(Objects::nonNull)
                .filter(AccountKey::isDefined)
                .collect(Collectors.toSet());
    }

    /**
     * @return accountKeys set of current alert. Will not return null value
     */
    public Set<AccountKey> getAccountKeys() {
        // Returns the stored set itself when present, not a copy.
        return accountKeys == null ? Collections.emptySet() : accountKeys;
    }

    /**
     * @deprecated use multiple accounts method
     */
    @Deprecated
    public void setAccountKey(@Nullable AccountKey accountKey) {
        // Null or undefined keys are ignored rather than clearing the accounts.
        if (accountKey == null || !accountKey.isDefined()) {
            return;
        }
        // Replaces any multi-account set with an immutable one-element set.
        accountKeys = Collections.singleton(accountKey);
    }

    /**
     * @deprecated use multiple accounts method
     */
    @Override
    @Deprecated
    public int getAccountId() {
        // Same first-element rule as getAccountKey; with no accounts it reports UNDEFINED's id.
        if (accountKeys != null && !accountKeys.isEmpty()) {
            return accountKeys.iterator().next().getAccountId();
        }
        return AccountKey.UNDEFINED.getAccountId();
    }

    /**
     * @deprecated use multiple accounts method
     */
    @Deprecated
    public void setAccountId(int account_id) {
        // Goes through setAccountKey, so an id that yields an undefined key leaves the accounts
        // unchanged.
        setAccountKey(AccountKey.createById(account_id));
    }

    public void setQuantity(double quantity) {
        this.quantity = quantity;
    }

    /**
     * News and rating-change alerts always report -1.0, whatever is stored; validation reads the
     * field directly instead of this getter.
     */
    public double getPrice() {
        if (isNewsAlert() || isRatingChangeAlert()) {
            return -1.0;
        }
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public boolean isPriceFixed() {
        return priceIsFixed;
    }

    public void setPriceFixed(boolean priceIsFixed) {
        this.priceIsFixed = priceIsFixed;
    }

    @NotNull
    public PriceLink getPriceLink() {
        return price_link;
    }

    public void setPriceLink(@NotNull PriceLink price_link) {
        this.price_link = Objects.requireNonNull(price_link, "price_link");
    }

    public double getPriceOffset() {
        return price_offset;
    }

    public void setPriceOffset(double price_offset) {
        this.price_offset = price_offset;
    }

    @Nullable
    public PriceLink.OffsetMode getPriceOffsetMode() {
        return priceOffsetMode;
    }

    public void setPriceOffsetMode(@Nullable PriceLink.OffsetMode priceOffsetMode) {
        this.priceOffsetMode = priceOffsetMode;
    }

    public boolean shouldUseInvertThreshold() {
        return useInvertThreshold;
    }

    public void setUseInvertThreshold(boolean useInvertThreshold) {
        this.useInvertThreshold = useInvertThreshold;
    }

    @Nullable
    public String getTag() {
        return tag;
    }

    public void setTag(@Nullable String tag) {
        this.tag = tag;
    }

    @Override
    @NotNull
    public List<AlertLeg> getLegs() {
        // Built once and reused until setLegs clears it; no legs give the shared empty list,
        // otherwise a read-only view over the array.
        if (legs_list == null)
            legs_list = legs.length == 0 ? Collections.<AlertLeg>emptyList() : Collections.unmodifiableList(Arrays.asList(legs));
        return legs_list;
    }

    public void setLegs(@NotNull List<? extends CompositeLeg> new_legs) {
        // Empty input reuses the shared EMPTY_LEGS array; both caches are dropped because they
        // describe the old array.
        legs = Objects.requireNonNull(new_legs, "new_legs").isEmpty() ? AlertLeg.EMPTY_LEGS : new AlertLeg[new_legs.size()];
        legs_list = null;
        compositeSymbol = null;
        // Each leg is wrapped in a new AlertLeg, so the array holds AlertLeg objects even when the
        // input holds other CompositeLeg types.
        for (int i = 0; i < legs.length; i++)
            legs[i] = new AlertLeg(new_legs.get(i));
        // Sorting depends on the current spread, so the spread has to be set before the legs.
        sortLegs();
    }

    public int getLegsCount() {
        return legs.length;
    }

    public AlertLeg getLeg(int index) {
        return legs[index];
    }

    @Nullable
    public Instrument getUnderlyingInstrument() {
        // Takes the underlying of the first leg in the stored order, which after sorting is the
        // first in sort order; null when there are no legs.
        return legs.length == 0 ? null : legs[0].getInstrument().getUnderlyingInstrument();
    }

    public boolean isTriggerAnyTime() {
        return trigger_any_time;
    }

    public void setTriggerAnyTime(boolean trigger_any_time) {
        this.trigger_any_time = trigger_any_time;
    }

    /**
     * Recomputes the alert quantity from spread and legs through SpreadUtil, overwriting whatever
     * setQuantity stored.
     */
    public void fillQuantity() {
        quantity = SpreadUtil.getNormalizedQuantity(spread, getLegs());
    }

    /**
     * Rescales every leg so the alert's normalized quantity becomes the given one. Example: with a
     * normalized quantity of 2 and a target of 5, a leg of 2 becomes 5 and a leg of -2 becomes -5.
     * With a normalized quantity of 0 every leg becomes 0.
     */
    public void scaleQuantity(double quantity) {
        fillQuantity();
        for (int i = legs.length; --i >= 0;)
            legs[i].setQuantity(this.quantity == 0 ? 0 : legs[i].getQuantity() / this.quantity * quantity);
        // The quantity is rederived from the scaled legs instead of set to the target, so it stays
        // consistent with SpreadUtil's normalization.
        fillQuantity();
        // Leg quantities feed the composite symbol, so its cache is stale now; legs_list needs no
        // reset because it views the same array.
        compositeSymbol = null;
    }

    /**
     * MIXED spreads keep their legs in the given order; other spreads sort them by AlertLeg's
     * natural order, in place.
     */
    public void sortLegs() {
        if (spread == Spread.MIXED)
            return;
        if (legs.length > 1)
            Arrays.sort(legs);
    }

    /**
     * Puts legs into sort order (unless MIXED) and then derives the quantity from them.
     */
    public void normalize() {
        sortLegs();
        fillQuantity();
    }

    /**
     * Only the basic constraints are checked here; the order-condition rules live in
     * verifyOrderAlert.
     */
    public void verify() throws InvalidStructureException {
        verifyBasicConstraints();
    }

    /**
     * Applies the timing checks to every alert, then picks the first matching kind (portfolio,
     * drawing, corporate action or portfolio calendar, volume, high/low, time, calendar event,
     * econoday or futures liquidation, watch-list, news, rating change) and checks only its rules.
     * Anything left is validated as a leg-based price alert. The first broken rule throws.
     */
    public void verifyBasicConstraints() throws InvalidStructureException {
        // Offsets of 691,200,000 ms or more are rejected; no lower bound is checked.
        if (getOffset() >= 691200000L) {
            throw new InvalidStructureException("Offset could not be more than a week");
        }

        // A trigger time after the expiration is an error only when an expiration is set, meaning
        // greater than 0.
        if (getExpirationTime() > 0 && getTriggerTime() > getExpirationTime()) {
            throw new InvalidStructureException("Trigger time has to be less than expiration time");
        }

        // Unlike the check above, this one applies without an expiration too: with expiration 0,
        // any positive remind time fails.
        if (getExpirationRemindTime() > getExpirationTime()) {
            throw new InvalidStructureException("Remind time has to be less than expiration time");
        }

        // When a remind time is set, the trigger time may not be later than it.
        if (getExpirationRemindTime() > 0 && getTriggerTime() > getExpirationRemindTime()) {
            throw new InvalidStructureException("Trigger time has to be less than remind time");
        }

        // Portfolio alerts need at least one defined account, none with account id -1, and a
        // non-NaN threshold; leg and quantity checks are skipped.
        if (isPortfolio()) {
            if (accountKeys == null || accountKeys.isEmpty() || accountKeys.contains(AccountKey.UNDEFINED)) {
                throw new InvalidStructureException("Account not defined");
            }
            if (accountKeys.stream().anyMatch(ak -> ak.getAccountId() == -1)) {
                // alerts can not be created for TOTAL account
                throw new InvalidStructureException("Alert can not be created for TOTAL account");
            }
            if (Double.isNaN(price)){
                throw new InvalidStructureException("Incorrect threshold value (N/A).");
            }
            return;
        }

        // Drawing alerts are checked on their symbol, current-bar price, per-bar increment,
        // positive last-bar time and a drawing operator; leg checks are skipped.
        if (isDrawing()) {
            if (symbol == null || symbol.trim().isEmpty()) {
                throw new InvalidStructureException("Drawing alert cannot be empty/null");
            }
            if (Double.isNaN(price)) {
                throw new InvalidStructureException("Incorrect price value for current bar (N/A)");
            }
            if (Double.isNaN(priceIncrementPerBar)) {
                throw new InvalidStructureException("Incorrect price increment value per bar (N/A)");
            }
            if (lastBarTime <= 0) {
                throw new InvalidStructureException("Incorrect bar timestamp value: " + lastBarTime);
            }
            if (!ConditionOperator.DRAWING_VALUES.contains(operator)) {
                throw new InvalidStructureException("Incorrect condition operator: " + operator);
            }
            return;
        }

        // Event alerts name their instrument by symbol; a concrete corporate action also needs a
        // scheduled time, recurrence is refused, and dividend events need a date type.
        if (isCorpAction() || isPortfolioCalendarEvent()) {
            if (getSymbol() == null || getSymbol().isEmpty()) {
                throw new InvalidStructureException("Instrument symbol have to be specified for event alert");
            }
            if (getField() == AlertField.CONC_CORP_ACTION && getScheduledTime() == 0) {
                throw new InvalidStructureException("Alert for concreate market event have to have scheduled time");
            }

            if (getRecurrenceRule() != null) {
                throw new InvalidStructureException("alert for corpAction event should not have recurrenceRule field");
            }
            if (getReferencedEventType() == CorporateEventType.DIVIDEND && getCorporateEventDateType() == null) {
                throw new InvalidStructureException("alert for dividend corpAction event should have dividend date type");
            }
            return;
        }

        // Both the averaging period and the threshold have to be recognized from the expression.
        if (isVolumeAlert()) {
            if (VolumeDaysAverage.volumeDaysAverageFromExpression(getExpressionAndAP()) == null) {
                throw new InvalidStructureException("There is no VolumeDaysAverage corresponding to expression " + getExpressionAndAP());
            }
            if (VolumeDaysAverage.volumeThresholdFromExpression(getExpressionAndAP()) == null) {
                throw new InvalidStructureException("There is no VolumeThreshold corresponding to expression " + getExpressionAndAP());
            }
            return;
        }

        // The expression has to map to a HighLowType.
        if (isHighLowAlert()) {
            if (HighLowType.valueFromExpression(getExpressionAndAP()) == null) {
                throw new InvalidStructureException("There is no HighLowType corresponding to expression " + getExpressionAndAP());
            }
            return;
        }

        // A time alert needs a recurrence rule or a scheduled time, plus user text; a recurring
        // one without a fixed time returns before the past-time check.
        if (getField() == AlertField.TIME) {
            if (getRecurrenceRule() == null && getScheduledTime() == 0) {
                throw new InvalidStructureException("Time for timeAlert is not set");
            }
            if (getNotificationText() == null) {
                throw new InvalidStructureException("Time Alert should have messageText from user in notificationText field");
            }
            if (getScheduledTime() == 0) {
                return;
            }
            // Scheduled times up to one day in the past are accepted. Example: with now at T, T
            // minus 23 hours passes while T minus 25 hours fails.
            if (getScheduledTime() < TradingTime.getMillis() - ACCEPTABLE_TIME_GAP) {
                throw new InvalidStructureException("Time Alert scheduledTime is in a deep past");
            }
            return;
        }

        // A calendar alert needs a calendar id or a custom event id; one without a calendar id
        // must carry its own notification text, and recurrence is refused.
        if (getField() == AlertField.CALENDAR_EVENT) {
            if (calendarId == 0 && customEventId == 0) {
                throw new InvalidStructureException("alert for Calendar event has no event associated with");
            }
            if (calendarId == 0 && getNotificationText() == null) {
                throw new InvalidStructureException("alert for Calendar event should have NotificationText field");
            }
            if (getRecurrenceRule() != null) {
                throw new InvalidStructureException("alert for Calendar event should not have recurrenceRule field");
            }
            return;
        }

        // These kinds, like the watch-list, news and rating-change kinds below, have no further
        // rules and skip the leg checks.
        if (isEconodayAction() || isFuturesLiquidation()) {
            return;
        }

        if (isDynamicWatchListAlert()) {
            return;
        }

        if (isDigestWatchListAlert()) {
            return;
        }

        if (isNewsAlert()) {
            return;
        }

        if (isRatingChangeAlert()) {
            return;
        }

        // SpreadUtil's message, if any, is thrown as is; the explicit checks after it still catch
        // an empty leg array and a zero quantity.
        String verify_legs = SpreadUtil.verifyLegs(spread, getLegs());
        if (verify_legs != null)
            throw new InvalidStructureException(verify_legs);
        if (legs.length <= 0)
            throw new InvalidStructureException("No legs.");
        if (quantity == 0)
            throw new InvalidStructureException("Incorrect quantity (0).");
        // A NaN threshold is only accepted when the price is linked rather than manual.
        if (price_link == PriceLink.MAN && Double.isNaN(price)) // Zero price is allowed
            throw new InvalidStructureException("Incorrect threshold value (N/A).");
        if (Double.isInfinite(price))
            throw new InvalidStructureException("Incorrect threshold value (Infinity).");
        // Trailing operators are refused for every alert that reaches this point.
        if (operator.isTrail())
            throw new InvalidStructureException(operator + " operator could not be used in alerts.");
    }

    /**
     * Same as verifyOrderAlert(true), which also requires each leg's instrument to be in traded
     * status.
     */
    public void verifyOrderAlert() throws InvalidStructureException {
        verifyOrderAlert(true);
    }

    /**
     * Checks whether the alert can act as an order condition: each leg's instrument type must
     * allow it, the LAST field is refused, and for non-forex spreads BID may not be tested with <
     * or <=, nor ASK with > or >=. Leg checks run first, and the first failure throws.
     */
    public void verifyOrderAlert(boolean checkTradedStatus) throws InvalidStructureException {
        for (AlertLeg leg : legs) {
            Instrument instrument = leg.getInstrument();
            if (!instrument.getType().canBeOrderCondition()) {
                throw new InvalidStructureException(String.format(AlertMessages.INSTRUMENT_TYPE_NOT_ALLOWED, instrument.getType().getGuiName()));
            }
            // Passing false skips only this traded-status test.
            if (checkTradedStatus && !instrument.isTradedStatus()) {
                throw new InvalidStructureException(AlertMessages.NOT_TRADED_INSTRUMENT_NOT_ALLOWED);
            }
        }
        if (field == AlertField.LAST) {
            throw new InvalidStructureException(AlertMessages.LAST_NOT_ALLOWED);
        }
        if (!spread.isForex() && field == AlertField.BID && (operator == ConditionOperator.LESS_OR_EQUAL || operator == ConditionOperator.LESS)) {
            throw new InvalidStructureException(String.format(AlertMessages.BID_OPERATOR_NOT_ALLOWED, operator));
        }
        if (!spread.isForex() && field == AlertField.ASK && (operator == ConditionOperator.GREATER_OR_EQUAL || operator == ConditionOperator.GREATER)) {
            throw new InvalidStructureException(String.format(AlertMessages.ASK_OPERATOR_NOT_ALLOWED, operator));
        }
    }

    /**
     * WAIT_TRG counts as active along with ACTIVE.
     */
    public boolean isActive() {
        return status == AlertStatus.ACTIVE || status == AlertStatus.WAIT_TRG;
    }

    /**
     * Decides whether the alert should be checked now using fixed clock times instead of a
     * TimingContext. Trigger-any-time, spreads executed any time, the CLOSE field, portfolio and
     * drawing alerts and any PRODUCT leg give true; otherwise the window runs from
     * TimeDef.BEGIN_TRADING to the earliest leg end of trading, capped at TimeDef.END_TRADING for
     * equity legs.
     */
    @Deprecated
    public boolean isTrackingNow() {
        if (trigger_any_time || SpreadUtil.isExecutedAnyTime(this))
            return true;
        if (field == AlertField.CLOSE)
            return true; // track close alert at any time
        if (isPortfolio() || isDrawing())
            return true; // portfolio and drawing alerts are always running
        // Get earliest end of trading time among legs
        long end_trading = 86400000L;
        // The window end starts at 86,400,000 ms, a full day, and only shrinks; with no legs it
        // stays a full day.
        for (AlertLeg leg : legs) {
            if (leg.getInstrument().getType() == InstrumentType.PRODUCT)
                return true;
            end_trading = Math.min(end_trading, leg.getInstrument().getEndOfTradingTime());
            // for equities we have well-established trading time
            if (leg.getInstrument().getType().isEquity())
                end_trading = Math.min(end_trading, TimeDef.END_TRADING);
        }
        return TimeDef.isTradingDayBetween(TimeDef.BEGIN_TRADING, end_trading);
    }

    /**
     * Same always-on cases as the deprecated overload; after those, each leg's instrument must be
     * trading in the given context, and equity legs must also fall inside the context's regular
     * trading schedule at the current trading-clock time. No legs means true.
     */
    public boolean isTrackingNow(TimingContext ctx) {
        if (trigger_any_time || SpreadUtil.isExecutedAnyTime(this))
            return true;
        if (field == AlertField.CLOSE)
            return true; // track close alert at any time
        if (isPortfolio() || isDrawing())
            return true; // portfolio and drawing alerts are always running
        for (AlertLeg leg : legs) {
            // Legs are checked in order, so a PRODUCT leg returns true before any later leg is
            // examined.
            if (leg.getInstrument().getType() == InstrumentType.PRODUCT)
                return true;
            if (!leg.getInstrument().isTradingNow(ctx))
                return false;
            if (leg.getInstrument().getType().isEquity() && !ctx.getSchedule(TimingKey.REGULAR_TRADING).matches(TradingTime.getMillis()))
                return false;
        }
        return true;
    }

    @Override
    @NotNull
    public String toString() {
        return toString(false);
    }

    @NotNull
    public String toSecureString() {
        return toString(true);
    }

    /**
     * The secured flag only changes portfolio output, where account codes come from
     * getSecureAccountCode; other kinds format identically. Branch order matters: TIME and
     * CALENDAR_EVENT are tested before the general EVENT type, and econoday fields before other
     * event fields.
     */
    @NotNull
    private String toString(final boolean secured) {
        if (isPortfolio()) {
            // Every account is listed, joined with commas.
            String accountCode = getAccountKeys().stream().map(secured ? AccountKey::getSecureAccountCode : AccountKey::getAccountCode)
                .collect(Collectors.joining(","));
            return DataFormatters.DEFAULT_HIDE_NS.appendPortfolioAlertDescription(new StringBuilder(), this, accountCode).toString();
        }
        if (isDrawing()) {
            return DataFormatters.DEFAULT_HIDE_NS.appendDrawingAlertDescription(new StringBuilder(), this).toString();
        }
        if (getField() == AlertField.TIME) {
            return DataFormatters.DEFAULT_HIDE_NS.appendTimeAlertDescription(new StringBuilder(), this).toString();
        }
        if (getField() == AlertField.CALENDAR_EVENT) {
            return DataFormatters.DEFAULT_HIDE_NS.appendCalendarAlertDescription(new StringBuilder(), this).toString();
        }
        if (getField().getAlertType() == AlertType.EVENT) {
            if (getField() == AlertField.ANY_ECONODAY || getField() == AlertField.CONC_ECONODAY) {
                return DataFormatters.DEFAULT_HIDE_NS.appendEconodayAlertDescription(new StringBuilder(), this).toString();
            }
            return DataFormatters.DEFAULT_HIDE_NS.appendEventAlertDescription(new StringBuilder(), this).toString();
        }
        // Volume and high/low alerts print their raw expression instead of going through a
        // formatter.
        if (isVolumeAlert()) {
            return "Volume Alert: id=" + getAlertId() + " expression=" + getExpressionAndAP();
        }
        if (isHighLowAlert()) {
            return "HighLow52 Alert: id=" + getAlertId() + " expression=" + getExpressionAndAP();
        }
        if (isNewsAlert()) {
            return DataFormatters.DEFAULT_HIDE_NS.appendNewsAlertDescription(new StringBuilder(), this).toString();
        }
        if (isRatingChangeAlert()) {
            return DataFormatters.DEFAULT_HIDE_NS.appendRatingChangeAlertDescription(new StringBuilder(), this).toString();
        }
        if (isDynamicWatchListAlert()) {
            return "Dynamic WatchList Alert: " + watchListId;
        }
        if (isDigestWatchListAlert()) {
            return "Digest WatchList Alert: " + watchListId;
        }
        return DataFormatters.DEFAULT_HIDE_NS.appendAlertDescription(new StringBuilder(), this).toString();
    }

    /**
     * Field-by-field dump in which the transient caches legs_list and compositeSymbol print as
     * null until first computed, and accountId comes from the deprecated first-account lookup.
     */
    public String toFullString() {
        return "AlertData{" +
            "tag='" + tag + '\'' +
            ", alert_id=" + alert_id +
            ", time=" + time +
            ", close_time=" + close_time +
            ", accountId=" + getAccountId() +
            ", userId=" + getUserId() +
            ", version=" + version +
            ", status=" + status +
            ", field=" + field +
            ", operator=" + operator +
            ", exchange=" + exchange +
            ", spread=" + spread +
            ", quantity=" + quantity +
            ", price=" + price +
            ", priceIsFixed=" + priceIsFixed +
            ", price_link=" + price_link +
            ", price_offset=" + price_offset +
            ", priceOffsetMode=" + priceOffsetMode +
            ", user_note_id=" + user_note_id +
            ", recurrenceRule='" + recurrenceRule + '\'' +
            ", notificationText='" + notificationText + '\'' +
            ", referencedEventType=" + referencedEventType +
            ", customEventId=" + customEventId +
            ", quarter=" + quarter +
            ", corporateEventDateType=" + corporateEventDateType +
            ", offset=" + offset +
            ", scheduledTime=" + scheduledTime +
            ", repeateCount=" + repeateCount +
            ", additionalNotificationRequired=" + additionalNotificationRequired +
            ", expressionAndAP='" + expressionAndAP + '\'' +
            ", sound_tag=" + sound_tag +
            ", trigger_time=" + trigger_time +
            ", repeat=" + repeat +
            ", opposite=" + opposite +
            ", silent=" + silent +
            ", accounts =" + Optional.ofNullable(accountKeys).map(Object::toString).orElse("") +
            ", useInvertThreshold=" + useInvertThreshold +
            ", legs=" + Arrays.toString(legs) +
            ", trigger_any_time=" + trigger_any_time +
            ", ref_alert_id=" + ref_alert_id +
            ", order_ids=" + order_ids +
            ", legs_list=" + legs_list +
            ", compositeSymbol='" + compositeSymbol + '\'' +
            ", symbol='" + symbol + '\'' +
            ", priceIncrementPerBar=" + priceIncrementPerBar +
            ", lastBarTime=" + lastBarTime +
            ", watchListId=" + watchListId +
            ", watchListEventType=" + watchListEventType +
            ", notificationFrequency=" + notificationFrequency +
            ", lastNotificationTime=" + lastNotificationTimeInMillis +
            ", description='" + description + '\'' +
            ", additionalExternalInformation='" + additionalExternalInformation + '\'' +
            ", expirationTime ='" + expirationTime + '\'' +
            ", expirationRemindTime ='" + expirationRemindTime + '\'' +
            '}';
    }


    /**
     * Prefixes the description with the alert id, each order id, the user id with version (only
     * for a non-zero user id) and the status, then uses DEFAULT rather than DEFAULT_HIDE_NS.
     * Example: alert 12 with order 34, user 5 at version 2 and status ACTIVE starts "AL#12 [O#34]
     * [U#5 <2>] ACTIVE ".
     */
    @NotNull
    public String toVerboseString() {
        StringBuilder sb = new StringBuilder();
        sb.append("AL#").append(getAlertId());
        for (long order_id : getOrderIDs())
            sb.append(" [O#").append(order_id).append("]");
        int user_id = getUserId();
        if (user_id != 0) {
            sb.append(" [U#").append(user_id);
            sb.append(" <").append(getVersion()).append('>');
            sb.append(']');
        }
        sb.append(' ').append(getStatus()).append(' ');
        if (isPortfolio()) {
            // Unlike toString, only the first account's code appears here, and it is not masked.
            return DataFormatters.DEFAULT.appendPortfolioAlertDescription(sb, this, getAccountKey().getAccountCode()).toString();
        }
        if (isDrawing()) {
            return DataFormatters.DEFAULT.appendDrawingAlertDescription(sb, this).toString();
        }
        if (isDynamicWatchListAlert()) {
            return DataFormatters.DEFAULT.appendDynamicWatchListAlertDescription(sb, this).toString();
        }
        if (isDigestWatchListAlert()) {
            return DataFormatters.DEFAULT.appendDigestWatchListAlertDescription(sb, this).toString();
        }
        if (isNewsAlert()) {
            return DataFormatters.DEFAULT.appendNewsAlertDescription(sb, this).toString();
        }
        if (isRatingChangeAlert()) {
            return DataFormatters.DEFAULT.appendRatingChangeAlertDescription(sb, this).toString();
        }
        return DataFormatters.DEFAULT.appendAlertDescription(sb, this).toString();
    }

    public void setUserNoteId(int user_note_id) {
        this.user_note_id = user_note_id;
    }

    @Override
    public int getUserNoteId() {
        return user_note_id;
    }

    /**
     * A plain alert is never an NG OMS item and has no ticket id.
     */
    @Override
    public boolean isNgOms() {
        return false;
    }

    @Override
    public long getTicketId() {
        return 0;
    }

    // Just alert can not be in OMS
    @Override
    public long getOrderId() {
        return 0;
    }

    @Nullable
    public String getExpressionAndAP() {
        return expressionAndAP;
    }

    @Nullable
    public String getExpressionAndAPUserFriendly() {
        // Converts the stored expression to its user-facing form with ScriptBodyUtils; the stored
        // value is left unchanged.
        return ScriptBodyUtils.getUserFriendlyRequestString(expressionAndAP);
    }

    public void setExpressionAndAP(@Nullable String expressionAndAP) {
        this.expressionAndAP = expressionAndAP;
    }

    @Nullable
    public SoundTag getSoundTag() {
        return sound_tag;
    }

    public void setSoundTag(@Nullable SoundTag sound_tag) {
        this.sound_tag = sound_tag;
    }

    public long getTriggerTime() {
        return trigger_time;
    }

    public void setTriggerTime(long triggerTime) {
        this.trigger_time = triggerTime;
    }

    public boolean isRepeat() {
        return repeat;
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    public boolean isOpposite() {
        return opposite;
    }

    public void setOpposite(boolean opposite) {
        this.opposite = opposite;
    }

    public boolean isSilent() {
        return silent;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    /**
     * The kind tests below read only the field (and, for thinkScript, the expression), so their
     * answers change as soon as setField is called.
     */
    public boolean isPortfolio() {
        return field.getAlertType() == AlertType.PORTFOLIO;
    }

    /**
     * Tests the same alert type as isPortfolioCalendarEvent.
     */
    public boolean isAccountUpdate() {
        return field.getAlertType() == AlertType.PORTFOLIO_CALENDAR_EVENT;
    }

    public boolean isDrawing() {
        return field.isDrawing();
    }

    /**
     * Covers both the TIME and EVENT alert types, whereas isTimeAlert matches only the TIME field.
     */
    public boolean isTimeEventAlert() {
        return field.getAlertType() == AlertType.TIME || field.getAlertType() == AlertType.EVENT;
    }

    public boolean isCorpAction() {
        return field == AlertField.NEXT_CORP_ACTION || field == AlertField.ANY_CORP_ACTION || field == AlertField.CONC_CORP_ACTION;
    }

    public boolean isPortfolioCalendarEvent() {
        return field.getAlertType() == AlertType.PORTFOLIO_CALENDAR_EVENT;
    }

    public boolean isVolumeAlert() {
        return field == AlertField.VOLUME;
    }

    public boolean isHighLowAlert() {
        return field == AlertField.HIGH_LOW;
    }

    public boolean isMarketAlert() {
        return field.getAlertType() == AlertType.MARKET_DATA;
    }

    public boolean isEventAlert() {
        return field.getAlertType() == AlertType.EVENT;
    }

    public boolean isTimeAlert() {
        return field == AlertField.TIME;
    }

    public boolean isCalendarAlert() {
        return field == AlertField.CALENDAR_EVENT;
    }

    /**
     * A thinkScript-type field without an expression does not count as a thinkScript alert.
     */
    public boolean isThinkScriptAlert() {
        return field.getAlertType() == AlertType.THINKSCRIPT && (expressionAndAP != null);
    }

    public boolean isNewsAlert() {
        return field == AlertField.NEWS;
    }

    public boolean isRatingChangeAlert() {
        return field == AlertField.RATING_CHANGE;
    }

    public boolean isDynamicWatchListAlert() {
        return field.getAlertType() == AlertType.DYNAMIC_WATCHLIST;
    }

    public boolean isDigestWatchListAlert() {
        return field.getAlertType() == AlertType.DIGEST_WATCHLIST;
    }

    public boolean isEconodayAction() {
        return field == AlertField.ANY_ECONODAY || field == AlertField.CONC_ECONODAY;
    }

    public boolean isFuturesLiquidation() {
        return field == AlertField.ANY_FUTURES_LIQUIDATION || field == AlertField.CONC_FUTURES_LIQUIDATION;
    }

    @Nullable
    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(@Nullable String symbol) {
        this.symbol = symbol;
    }

    public double getPriceIncrementPerBar() {
        return priceIncrementPerBar;
    }

    public void setPriceIncrementPerBar(double priceIncrementPerBar) {
        this.priceIncrementPerBar = priceIncrementPerBar;
    }

    public long getLastBarTime() {
        return lastBarTime;
    }

    public void setLastBarTime(long lastBarTime) {
        this.lastBarTime = lastBarTime;
    }

    @Nullable
    public String getDescription() {
        return description;
    }

    public void setDescription(@Nullable String description) {
        this.description = description;
    }

    @Nullable
    public RecurrenceRule getRecurrenceRule() {
        return recurrenceRule;
    }

    public void setRecurrenceRule(RecurrenceRule recurrenceRule) {
        this.recurrenceRule = recurrenceRule;
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

    public String getHolidayCalendar() {
        return holidayCalendar;
    }

    public void setHolidayCalendar(String holidayCalendar) {
        this.holidayCalendar = holidayCalendar;
    }

    public int getStartDay() {
        return startDay;
    }

    public void setStartDay(int startDay) {
        this.startDay = startDay;
    }

    @Nullable
    public String getNotificationText() {
        return notificationText;
    }

    public void setNotificationText(@Nullable String notificationText) {
        this.notificationText = notificationText;
    }

    @Nullable
    public CorporateEventType getReferencedEventType() {
        return referencedEventType;
    }

    public void setReferencedEventType(@Nullable CorporateEventType referencedEventType) {
        this.referencedEventType = referencedEventType;
    }

    /**
     * Converts a constant name with CorporateEventType.valueOf; null is ignored and keeps the
     * current type, while an unknown name throws IllegalArgumentException from valueOf.
     */
    public void setReferencedEventType(String typeName) {
        if (typeName == null) return;
        setReferencedEventType(CorporateEventType.valueOf(typeName));
    }

    public int getCustomEventId() {
        return customEventId;
    }

    public void setCustomEventId(int customEventId) {
        this.customEventId = customEventId;
    }

    public EarningsData.Quarter getQuarter() {
        return quarter;
    }

    public void setQuarter(EarningsData.Quarter quarter) {
        this.quarter = quarter;
    }

    @Nullable
    public CorporateEventDateType getCorporateEventDateType() {
        return corporateEventDateType;
    }

    public void setCorporateEventDateType(CorporateEventDateType corporateEventDateType) {
        this.corporateEventDateType = corporateEventDateType;
    }

    public int getCalendarId() {
        return calendarId;
    }

    public void setCalendarId(int calendarId) {
        this.calendarId = calendarId;
    }

    public long getOffset() {
        return offset;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public long getScheduledTime() {
        return scheduledTime;
    }

    public void setScheduledTime(long scheduledTime) {
        this.scheduledTime = scheduledTime;
    }

    public int getRepeateCount() {
        return repeateCount;
    }

    public boolean isAdditionalNotificationRequired() {
        return additionalNotificationRequired;
    }

    public boolean hasLegs() {
        return legs.length > 0;
    }

    /**
     * @return true if accountKeys is present, not empty and has no null values, false otherwise
     */
    public boolean hasAccounts() {
        // An empty set, which setAccountKeys can leave after filtering, counts as having no
        // accounts.
        return accountKeys != null && !accountKeys.isEmpty() && !accountKeys.contains(null);
    }

    /**
     * Returns the primitive flag boxed, so the result is never null.
     */
    public Boolean getHasAccountsFlag() {
        return hasAccountsFlag;
    }

    /**
     * Neither flag can be cleared once set; both are transient, so deserialization resets them to
     * false.
     */
    public void setHasAccountsFlag() {
        this.hasAccountsFlag = true;
    }

    public void setHasLegsFlag() {
        this.hasLegsFlag = true;
    }

    public boolean getHasLegsFlag() {
        return hasLegsFlag;
    }

    public void setRepeateCount(int repeateCount) {
        this.repeateCount = repeateCount;
    }

    public void setAdditionalNotificationRequired(boolean additionalNotificationRequired) {
        this.additionalNotificationRequired = additionalNotificationRequired;
    }

    public int getWatchListId() {
        return watchListId;
    }

    public void setWatchListId(int watchListId) {
        this.watchListId = watchListId;
    }

    public WatchListEventType getWatchListEventType() {
        return watchListEventType;
    }

    public void setWatchListEventType(WatchListEventType watchListEventType) {
        this.watchListEventType = watchListEventType;
    }

    public NotificationFrequency getNotificationFrequency() {
        return notificationFrequency;
    }

    public void setNotificationFrequency(NotificationFrequency notificationFrequency) {
        this.notificationFrequency = notificationFrequency;
    }

    public long getLastNotificationTimeInMillis() {
        return lastNotificationTimeInMillis;
    }

    public void setLastNotificationTimeInMillis(long lastNotificationTimeInMillis) {
        this.lastNotificationTimeInMillis = lastNotificationTimeInMillis;
    }

    /**
     * An alert owned by UserKey.SYSTEM counts as an admin alert.
     */
    public boolean isAdminAlert() {
        return UserKey.SYSTEM.equals(user_key);
    }

    public long getExpirationTime(){
        return expirationTime;
    }

    public void setExpirationTime(long expirationTime){
        this.expirationTime = expirationTime;
    }

    public long getExpirationRemindTime(){
        return expirationRemindTime;
    }

    public void setExpirationRemindTime(long expirationRemindTime){
        this.expirationRemindTime = expirationRemindTime;
    }

    /**
     * Copies field by field without the setters, so no null checks or re-sorting happen. The legs
     * array is cloned, but its AlertLeg objects, the account set, the order id list and the
     * recurrence rule are shared with this alert. timeZone, holidayCalendar, startDay, tag and the
     * NGA legs are not copied and keep their defaults.
     */
    @NotNull
    public AlertData copy() {
        AlertData copy = new AlertData();
        copy.alert_id = this.alert_id;
        copy.time = this.time;
        copy.close_time = this.close_time;
        copy.version = this.version;
        copy.user_note_id = this.user_note_id;
        copy.status = this.status;
        copy.spread = this.spread;
        copy.field = this.field;
        copy.operator = this.operator;
        copy.exchange = this.exchange;
        copy.quantity = this.quantity;
        copy.price = this.price;
        copy.priceIsFixed = this.priceIsFixed;
        copy.price_link = this.price_link;
        copy.price_offset = this.price_offset;
        copy.priceOffsetMode = this.priceOffsetMode;
        copy.expressionAndAP = this.expressionAndAP;
        copy.sound_tag = this.sound_tag;
        copy.trigger_time = this.trigger_time;
        copy.repeat = this.repeat;
        copy.opposite = this.opposite;
        copy.silent = this.silent;
        copy.useInvertThreshold = this.useInvertThreshold;
        copy.trigger_any_time = this.trigger_any_time;
        copy.ref_alert_id = this.ref_alert_id;
        // The cached symbol stays valid because the cloned array holds the same legs in the same
        // order; legs_list is not copied and gets rebuilt over the new array.
        copy.compositeSymbol = this.compositeSymbol;
        copy.symbol = this.symbol;
        copy.priceIncrementPerBar = this.priceIncrementPerBar;
        copy.lastBarTime = this.lastBarTime;
        copy.description = this.description;
        copy.user_key = this.user_key;
        copy.accountKeys = this.accountKeys;
        copy.order_ids = this.order_ids;
        // Shallow clone: sorting or replacing legs in the copy leaves this array alone, but
        // changing a leg's quantity, as scaleQuantity does, affects both alerts.
        copy.legs = this.legs.clone();
        copy.offset = this.offset;
        copy.calendarId = this.calendarId;
        copy.customEventId = this.customEventId;
        copy.quarter = this.quarter;
        copy.referencedEventType = this.referencedEventType;
        copy.notificationText = this.notificationText;
        copy.recurrenceRule = this.recurrenceRule;
        copy.scheduledTime = this.scheduledTime;
        copy.repeateCount = this.repeateCount;
        copy.watchListId = this.watchListId;
        copy.watchListEventType = this.watchListEventType;
        copy.notificationFrequency = this.notificationFrequency;
        copy.lastNotificationTimeInMillis = this.lastNotificationTimeInMillis;
        copy.additionalNotificationRequired = this.additionalNotificationRequired;
        copy.corporateEventDateType = this.corporateEventDateType;
        copy.additionalExternalInformation = this.additionalExternalInformation;
        copy.expirationTime = this.expirationTime;
        copy.expirationRemindTime = this.expirationRemindTime;
        return copy;
    }

    /**
     * Builds "=" followed by the formatted, trimmed leg list; a non-futures spread throws
     * IllegalArgumentException.
     */
    public static String createFutureSpreadSymbol(AlertData alertData) {
        if (alertData.getSpread().isFutures()) {
            return '=' + DataFormatters.DEFAULT.appendSpreadLegs(new StringBuilder(), alertData.getLegs()).toString().trim();
        }
        throw new IllegalArgumentException("Not a futures spread");
    }

    /**
     * Picks the notification symbol in priority order: the futures spread symbol, then the
     * composite symbol from the legs, then the plain symbol field, which may be null.
     */
    public String getNotificationSymbol() {
        if (getSpread().isFutures()) {
            return createFutureSpreadSymbol(this);
        }
        if (getLegsCount() > 0) {
            return getCompositeSymbol();
        }
        return getSymbol();
    }

    /**
     * Built and normalized from the legs on first use, then cached until the legs or their
     * quantities change through this class.
     */
    @NotNull
    public String getCompositeSymbol( ) {
        if (compositeSymbol != null) return compositeSymbol;
        compositeSymbol = buildCompositeSymbolFromLegs(getLegs()).getNormalized().toString();
        return compositeSymbol;
    }

    /**
     * Adds each leg's instrument symbol with its signed quantity, in list order, and returns the
     * builder itself; getCompositeSymbol normalizes it before turning it into text.
     */
    @NotNull
    public static CompositeSymbol buildCompositeSymbolFromLegs(@NotNull List<? extends CompositeLeg> legs) {
        Objects.requireNonNull(legs, "legs");
        CompositeSymbol.Builder csb = new CompositeSymbol.Builder();
        for (int i = 0; i < legs.size(); i++) {
            CompositeLeg leg = legs.get(i);
            csb.add(leg.getInstrument().getSymbol(), leg.getQuantity());
        }
        return csb;
    }

    /**
     * Notification is skipped only when the alert is both opposite and silent.
     */
    public boolean isNotificationNeeded() {
        return !opposite || !silent;
    }

    @Nullable
    public String getAdditionalExternalInformation() {
        return additionalExternalInformation;
    }

    public void setAdditionalExternalInformation(@Nullable String additionalExternalInformation) {
        this.additionalExternalInformation = additionalExternalInformation;
    }

    /**
     * Lets NumberKeyIndexer key alerts by their alert id.
     */
    public static class IdIndexer extends NumberKeyIndexer<AlertData> implements Serializable {
        private static final long serialVersionUID = 20070713L;

        @Override
        public long getNumberKey(AlertData value) {
            return value.getAlertId();
        }

        /**
         * Swaps any deserialized indexer for the shared ID_INDEXER, so after deserialization only
         * the static instance is in use.
         */
        protected Object readResolve() {
            return ID_INDEXER;
        }
    }

    /**
     * Which date of a corporate event an alert refers to; validation requires one for dividend
     * event alerts.
     */
    @UsedByNGA
    public enum CorporateEventDateType {
        EX_DIVIDEND,
        PAYABLE,
        SPLIT,
        SPLIT_ANNOUNCED;

        /**
         * Returns a new fixed-size list on each call, in declaration order.
         */
        public static List<CorporateEventDateType> getDividendDates() {
            return Arrays.asList(EX_DIVIDEND, PAYABLE);
        }

        public static List<CorporateEventDateType> getSplitDates() {
            return Arrays.asList(SPLIT, SPLIT_ANNOUNCED);
        }
    }

    /**
     * Indexes the NGA legs array directly; getAlertLegNgaCount gives the valid range, 0 to count
     * minus 1.
     */
    public Object getAlertLegNga(int i) {
        return ngaLegs[i];
    }

    public int getAlertLegNgaCount() {
        return ngaLegs == null ? 0 : ngaLegs.length;
    }

    /**
     * Equality needs the same id, operator and field and an exactly equal price, so two states of
     * one alert with different thresholds are unequal; subclass instances can also match.
     */
    @Override
    public boolean equals(Object o) {
        if(!(o instanceof AlertData)) return false;
        AlertData testAlert = (AlertData) o;
        return alert_id == testAlert.alert_id && operator == testAlert.operator && price == testAlert.price && field.equals(testAlert.field);
    }

    /**
     * Hashes only the id, which any two equal alerts share.
     */
    @Override
    public int hashCode() {
        return TosMath.hashCodeForLong(alert_id);
    }
}
