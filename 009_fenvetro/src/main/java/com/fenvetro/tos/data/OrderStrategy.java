/*
 * Holds the shared state of an order strategy (ids, timestamps, status, account, sender, comments,
 * version) and the rules derived from it, with the concrete type and the copy supplied by
 * subclasses. createReplaceStrategy builds a resubmission from a copy, resets the per-submission
 * fields and links it through refStrategyId to the first strategy of its replace chain, which
 * isReplace and isReplacing then read. Status drives whether the strategy can be cancelled or
 * replaced, and which order-book category it falls in. The comments text can carry an external
 * order id, which getExternalOrderId extracts. verify reports unset required fields;
 * canBeCancelled and getOrderBookCategory read status without a null check.
 */
package com.fenvetro.tos.data;

import com.fenvetro.tos.enums.OrderBookCategory;
import com.fenvetro.tos.enums.OrderStatus;
import com.fenvetro.tos.enums.OrderStrategyType;
import com.fenvetro.tos.math.TosMath;

import java.io.Serializable;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public abstract class OrderStrategy implements Serializable, TradingEntity, OrderBookEntity, OrderStrategyState {
    private static final long serialVersionUID = 6016822354767960819L;

    /**
     * Strategy id meaning "no strategy"; isDefinedFor treats an order whose strategy id equals it
     * as not belonging to any strategy.
     */
    public static final int ID_UNDEFINED = 0;

    /**
     * getExternalOrderId reads the number that follows this exact prefix in the comments.
     */
    public static final String COMMENT_PLACED_ORDER = "Placed Order. ngOms OrderId: ";

    public static final String COMMENT_FILLED_ORDER = "Order Filled. ngOms OrderId: ";

    /**
     * Matches comments made of the placed-order prefix followed by any text; the captured group is
     * not read, and the suffix is taken by substring instead.
     */
    private static final Pattern ORDER_ID_PATTERN = Pattern.compile(COMMENT_PLACED_ORDER + "(.*)");

    /**
     * Creates a copy of the given strategy to be sent as a replacement for it
     */
    public static OrderStrategy createReplaceStrategy(OrderStrategy originalStrategy) {
        // The copy keeps all subclass data; the fields below are reset so the replacement goes out
        // as a new, unsubmitted strategy with id 0 and version 0.
        OrderStrategy replaceStragegy = originalStrategy.copy();
        replaceStragegy.setStrategyId(0);

        replaceStragegy.setCloseTime(0);
        replaceStragegy.setStatus(OrderStatus.SUBMITTING);
        replaceStragegy.setComments(null);
        replaceStragegy.setVersion(0);
        replaceStragegy.setTime(0);

        // Points every replacement at the root of its chain: replacing strategy 5 (ref 0) gives
        // ref 5, and replacing that replacement (id 7, ref 5) still gives ref 5, not 7.
        long refStrategyId = (originalStrategy.getRefStrategyId() != 0) ? originalStrategy.getRefStrategyId() : originalStrategy.getStrategyId();
        replaceStragegy.setRefStrategyId(refStrategyId);

        // Rolling strategies also have their projected flag cleared on the copy.
        if (replaceStragegy instanceof CCRollingStrategy) {
          ((CCRollingStrategy)replaceStragegy).setProjected(false);
        }
        return replaceStragegy;
    }

    private long strategyId;
    /**
     * Zero for an original strategy; a non-zero value is the id of the root strategy this one
     * replaces, see isReplace.
     */
    private long refStrategyId;
    private long time;
    private long closeTime;
    private String comments;
    private OrderStatus status;
    /**
     * Defaults to UNDEFINED rather than null, so verify fails on the sender only when null is set
     * explicitly.
     */
    private UserKey senderUserKey = UserKey.UNDEFINED;
    private AccountKey accountKey;
    private int version;

    protected OrderStrategy() {
    }

    /**
     * Copy constructor for subclasses; it assigns fields directly, so the clamp in setCloseTime is
     * not applied to copied values.
     */
    protected OrderStrategy(OrderStrategy strategy) {
        this.strategyId = strategy.strategyId;
        this.refStrategyId = strategy.refStrategyId;
        this.time = strategy.time;
        this.closeTime = strategy.closeTime;
        this.comments = strategy.comments;
        this.status = strategy.status;
        this.accountKey = strategy.accountKey;
        this.senderUserKey = strategy.senderUserKey;
        this.version = strategy.version;
    }

    @Override
    public long getStrategyId() {
        return strategyId;
    }

    public void setStrategyId(long strategyId) {
        this.strategyId = strategyId;
    }

    public long getRefStrategyId() {
        return refStrategyId;
    }

    public void setRefStrategyId(long refStrategyId) {
        this.refStrategyId = refStrategyId;
    }

    @Override
    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public long getCloseTime() {
        return closeTime;
    }

    public void setCloseTime(long closeTime) {
        // Zero is kept as is; any other value is raised to at least time, e.g. time 1000 and
        // closeTime 900 store 1000. The clamp uses the time current at this call, and a later
        // setTime does not recheck it.
        this.closeTime = closeTime == 0 ? 0 : Math.max(closeTime, this.time);
    }

    @Override
    public String getComments() {
        return comments;
    }

    @Override
    public void setComments(@Nullable String comments) {
        this.comments = comments;
    }

    @Override
    public int getAccountId() {
        return accountKey == null ? 0 : accountKey.getAccountId();
    }

    @Override
    public String getAccountCode() {
        return accountKey == null ? "" : accountKey.getAccountCode();
    }

    @Override
    public AccountKey getAccountKey() {
        return accountKey;
    }

    @Override
    public void setAccountKey(AccountKey accountKey) {
        // Null is rejected outright; the stored key is whatever AccountKey.toAccountKey returns
        // for the argument.
        if (accountKey == null)
            throw new NullPointerException();
        this.accountKey = AccountKey.toAccountKey(accountKey);
    }

    @Override
    public OrderStatus getStatus() {
        return status;
    }

    @Override
    public void setStatus(OrderStatus status) {
        if (status == null)
            throw new NullPointerException();
        this.status = status;
    }

    @Override
    public int getVersion() {
        return version;
    }

    @Override
    public void setVersion(int version) {
        this.version = version;
    }

    @Override
    public UserKey getSenderUserKey() {
        return senderUserKey;
    }

    @Override
    public void setSenderUserKey(UserKey senderUserKey) {
        this.senderUserKey = senderUserKey;
    }

    public boolean isReplace() {
        return refStrategyId != 0;
    }

    /**
     * Compares only close time, status and comments, plus fills for rolling strategies, and only
     * between two versions of the same strategy; a different strategy id throws
     * IllegalArgumentException.
     */
    public boolean hasSameStrategyState(OrderStrategy strategy) {
        if (this.getStrategyId() != strategy.getStrategyId())
            throw new IllegalArgumentException("Trying to check state of another order strategy: " + strategy);

        boolean generalAttributesSame = (this.getCloseTime() == strategy.getCloseTime() &&
                this.getStatus() == strategy.getStatus() &&
                TosMath.equals(this.getComments(), strategy.getComments()));

        if (!generalAttributesSame) {
            return false;
        }

        // For covered-call rolling, filled quantity counts as state only once either side has a
        // rolling instrument; with none attached, differing fills are ignored. Both objects are
        // cast to CCRollingStrategy.
        if (this.getStrategyType() == OrderStrategyType.COVERED_CALL_ROLLING) {
            CCRollingStrategy current = (CCRollingStrategy) this;
            CCRollingStrategy other = (CCRollingStrategy) strategy;

            boolean hasRollingAttached = other.getRollingInstrument() != null || current.getRollingInstrument() != null;

            if (hasRollingAttached && !TosMath.equals(current.getFilledQuantity(), other.getFilledQuantity())) {
                return false;
            }
        }

        return true;
    }

    /**
     * Checks the three required fields; status and accountKey stay null after the no-arg
     * constructor until set.
     */
    public void verify() throws InvalidStructureException {
        if (status == null)
            throw new InvalidStructureException("strategy status is null");
        if (accountKey == null)
            throw new InvalidStructureException("strategy accountKey is null");
        if (senderUserKey == null)
            throw new InvalidStructureException("strategy senderUserKey is null");
    }

    @Override
    public boolean canBeCancelled() {
        // A strategy in a final status, or already waiting on a cancel, cannot be cancelled again.
        return !getStatus().isFinal() && (getStatus() != OrderStatus.PENDING_CANCEL);
    }

    @Override
    public boolean canBeReplaced() {
        // Replace requires everything cancel does, plus no replace already pending.
        if (!canBeCancelled()) {
            return false;
        }
        return getStatus() != OrderStatus.PENDING_REPLACE;
    }

    public abstract OrderStrategyType getStrategyType();

    @Override
    public String toString() {
        return getGUIDescription();
    }

    public String toVerboseLogString() {
        // For strategy 42 at version 3 this begins "STR#42<3> ", followed by the description and
        // the status.
        return "STR#" + getOrderId() + '<' + getVersion() + "> " + getGUIDescription() + " " + getStatus();
    }

    public String toAuditDescriptionString() {
        return getGUIDescription() + " " + getStatus();
    }

    @Override
    public String getGUIComments() {
        return comments;
    }

    @Override
    public long getOrderBookEntityId() {
        return strategyId;
    }

    @Override
    public OrderBookCategory getOrderBookCategory() {
        // Every final status maps to the CANCELLED category, every other status to WORKING.
        if (status.isFinal()) {
            return OrderBookCategory.CANCELLED;
        } else {
            return OrderBookCategory.WORKING;
        }
    }

    @Override
    public long getOrderId() {
        return getStrategyId();
    }

    @Override
    public long getExternalOrderId() {
        // Returns 0 when there are no comments or they are not a placed-order message, for example
        // the filled-order text. For "Placed Order. ngOms OrderId: 12345" the prefix is cut off
        // and 12345 is parsed; a non-numeric remainder makes Long.parseLong throw
        // NumberFormatException.
        if (comments == null)
            return 0;

        if (ORDER_ID_PATTERN.matcher(comments).matches())
            return Long.parseLong(comments.substring(COMMENT_PLACED_ORDER.length()));

        return 0;
    }

    @Override
    public String getGUIDescription() {
        return getGUIDescription(true);
    }

    @Override
    public String getGUIStatus() {
        return status.getGuiName().getDefault();
    }

    @Override
    public String getLocalizedGUIStatus() {
        return status.getLocalizedGuiName();
    }

    @Override
    public OrderStatusObject getGUIStatusObject(boolean localized) {
        return new OrderStatusObject(status.getGuiName(), Double.NaN, localized);
    }

    /**
     * Unsupported for strategies.
     */
    @Override
    public OrderData createNewSimilarOrder() {
        throw new UnsupportedOperationException();
    }

    public boolean isReplacing(OrderStrategy strategy) {
        // True when this strategy is a replacement and the other one is either the root it points
        // at or another replacement in the same chain: with ref 5, strategy 5 or any strategy
        // whose ref is 5 matches.
        return isReplace() && (strategy.getStrategyId() == refStrategyId || strategy.getRefStrategyId() == refStrategyId);
    }

    @Override
    public abstract OrderStrategy copy();

    public static boolean isDefinedFor(OrderData order) {
        return order.getStrategyId() != ID_UNDEFINED;
    }

    @NonNls
    public String toFullString() {
        return "strategyId: " + strategyId + " refStrategyId: " + refStrategyId +
                " senderUserKey: " + senderUserKey + " accountKey: " + accountKey +
                " version: " + version + " time: " + time + " closeTime: " + closeTime +
                " status: " + status + " comments: " + comments;
    }
}
