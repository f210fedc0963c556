/*
 * Describes the ways an order condition can be evaluated, each tied to a string id, a localizable
 * message, an alert field, a number format group, an optional price link and a set of operators it
 * rejects. The constructors chain so that constants built from an AlertField take their id, short
 * GUI name and format group from that field. Constants given an explicit id fall back to
 * AlertField.NONE and the PRICE format. Lookups go either by id through KeyId.find or by localized
 * message through a scan of VALUES.
 */
package com.fenvetro.tos.enums;

import com.fenvetro.enumerable.EnumerableNotFoundException;
import com.fenvetro.tos.localization.LocalizableString;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.qdext.DoubleFormatGroup;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public enum OrderConditionMethod implements KeyId<String> {

    /**
     * The three deprecated methods supply their own id and message, so they get AlertField.NONE,
     * the PRICE format group and a null price link.
     */
    @Deprecated
    SINGLE_LAST("SNG LAST", Constants.SINGLE_LAST_MESSAGE, ConditionOperator.TRAIL),
    @Deprecated
    DOUBLE_LAST("DBL LAST", Constants.DOUBLE_LAST_MESSAGE, ConditionOperator.TRAIL),
    @Deprecated
    DOUBLE_QUOTE("DBL QUOTE", Constants.DOUBLE_QUOTE_MESSAGE, ConditionOperator.TRAIL),
    /**
     * LAST, BID and ASK take id, message and format group from their AlertField and also carry a
     * PriceLink; each rejects TRAIL.
     */
    LAST(AlertField.LAST, PriceLink.LAST, ConditionOperator.TRAIL),
    BID(AlertField.BID, PriceLink.BID, ConditionOperator.TRAIL),
    ASK(AlertField.ASK, PriceLink.ASK, ConditionOperator.TRAIL),
    /**
     * MARK passes no operators, so isApplicableTo returns true for every operator.
     */
    MARK(AlertField.MARK, PriceLink.MARK),
    /**
     * From here through THINKSCRIPT no PriceLink is given, so getPriceLink returns null; each
     * still rejects TRAIL.
     */
    VOL_INDEX(AlertField.VOL_INDEX, ConditionOperator.TRAIL),
    FRONT_VOL(AlertField.FRONT_VOL, ConditionOperator.TRAIL),
    BACK_VOL(AlertField.BACK_VOL, ConditionOperator.TRAIL),
    VOL_DIFF(AlertField.VOL_DIFF, ConditionOperator.TRAIL),
    IMPL_VOL(AlertField.IMPL_VOL, ConditionOperator.TRAIL),
    DELTA(AlertField.DELTA, ConditionOperator.TRAIL),
    THINKSCRIPT(AlertField.THINKSCRIPT, ConditionOperator.TRAIL),
    /**
     * Shares AlertField.MARK with MARK but has its own id and message, uses the PERCENT_ADJUSTMENT
     * format, and rejects GREATER_OR_EQUAL and LESS_OR_EQUAL instead of TRAIL.
     */
    MARK_PERCENT("MARK%", Constants.MARK_PERCENT_MESSAGE, AlertField.MARK, DoubleFormatGroup.PERCENT_ADJUSTMENT,
            PriceLink.MARK_PERCENT, ConditionOperator.GREATER_OR_EQUAL, ConditionOperator.LESS_OR_EQUAL);

    /**
     * Fixed-size list in declaration order, which decides the winner in fromLocalizedMessage when
     * two messages match.
     */
    public static final List<OrderConditionMethod> VALUES = Arrays.asList(values());

    /**
     * Filled once in the constructor from the varargs; an empty argument list leaves it empty,
     * making every operator applicable.
     */
    private final transient Set<ConditionOperator> inapplicableOperators = new HashSet<>();
    private final transient LocalizableString message;
    private final transient AlertField alertField;
    private final transient DoubleFormatGroup formatGroup;
    private final transient PriceLink link;
    private final String id;

    OrderConditionMethod(AlertField alertField, ConditionOperator... inapplicableOperators) {
        this(alertField, null, inapplicableOperators);
    }

    OrderConditionMethod(AlertField alertField, PriceLink link, ConditionOperator... inapplicableOperators) {
        this(alertField.getId(), alertField.getShortGuiName(), alertField, alertField.getFormatGroup(), link,
                inapplicableOperators);
    }

    OrderConditionMethod(String id, LocalizableString message, ConditionOperator... inapplicableOperators) {
        this(id, message, AlertField.NONE, DoubleFormatGroup.PRICE, null, inapplicableOperators);
    }

    OrderConditionMethod(String id, LocalizableString message, AlertField alertField, DoubleFormatGroup formatGroup,
                         PriceLink link, ConditionOperator... inapplicableOperators) {
        this.id = id;
        this.message = message;
        this.alertField = alertField;
        this.formatGroup = formatGroup;
        this.link = link;
        this.inapplicableOperators.addAll(Arrays.asList(inapplicableOperators));
    }

    public AlertField getAlertField() {
        return alertField;
    }

    public DoubleFormat getFormat() {
        return formatGroup.getFormat();
    }

    public DoubleFormatGroup getFormatGroup() {
        return formatGroup;
    }

    public PriceLink getPriceLink() {
        return link;
    }

    public boolean isApplicableTo(ConditionOperator operator) {
        return !inapplicableOperators.contains(operator);
    }

    @Override
    public String toString() {
        return message.getDefault();
    }

    public LocalizableString getMessage() {
        return message;
    }

    public String getLocalizedMessage() {
        return message.getLocalized();
    }

    /**
     * Treats a null result from the two-argument lookup as not found and throws
     * EnumerableNotFoundException naming the class and id.
     */
    public static OrderConditionMethod find(String id) {
        OrderConditionMethod value = find(id, null);
        if (value != null) {
            return value;
        }
        throw new EnumerableNotFoundException(OrderConditionMethod.class + "(" + id + ")");
    }

    public static OrderConditionMethod find(String id, OrderConditionMethod defMethod) {
        return KeyId.find(values(), id, defMethod);
    }

    /**
     * Returns null when no constant's localized message equals the argument.
     */
    public static OrderConditionMethod fromLocalizedMessage(String localizedMessage) {
        return VALUES.stream()
                .filter(value -> value.getLocalizedMessage().equals(localizedMessage))
                .findFirst()
                .orElse(null);
    }

    @Override
    public String getId() {
        return id;
    }

    /**
     * Static fields declared in the enum itself could not be named in the constant arguments
     * above, since that would be an illegal forward reference; a nested class avoids it.
     */
    private static class Constants {

        public static final LocalizableString SINGLE_LAST_MESSAGE = new LocalizableString(
                "commonorder.enums.OrderConditionMethod.Constants.SingleLast", "TRADES");

        public static final LocalizableString DOUBLE_LAST_MESSAGE = new LocalizableString(
                "commonorder.enums.OrderConditionMethod.Constants.DoubleLast", "TRADES TWICE");

        public static final LocalizableString DOUBLE_QUOTE_MESSAGE = new LocalizableString(
                "commonorder.enums.OrderConditionMethod.Constants.DoubleQuote", "QUOTES TWICE");

        public static final LocalizableString MARK_PERCENT_MESSAGE = new LocalizableString(
                "commonorder.enums.OrderConditionMethod.Constants.MarkPercent", "MARK%");
    }
}
