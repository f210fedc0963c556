package com.fenvetro.tos.data;

import com.fenvetro.tos.data.dependency.management.DetachedAssociationException;
import com.fenvetro.tos.enums.ConditionOperator;
import com.fenvetro.tos.enums.OrderConditionMethod;
import com.fenvetro.tos.enums.OrderConditionType;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.util.DataFormatters;
import com.fenvetro.tos.util.DataParsers;
import com.fenvetro.tos.util.StringPackable;

import java.io.Serializable;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * This class describes order condition for conditional, one-time order placed on some external event.<br>
 * This condition can be placed on underling instrument of current order or on events of some other instruments.
 * <p>Examples:
 * <br><b>BUY 100 XYZ LIMIT 42.00 Stock price > 40.00</b>
 * <br><b>BUY 100 XYZ LIMIT 42.00 Bid Price > 40.00</b>
 * <br><b>BUY 100 XYZ LIMIT 42.00 Bid size > 100 ABC</b>
 *
 * @see com.fenvetro.tos.enums.OrderConditionMethod
 * @see com.fenvetro.tos.enums.ConditionOperator
 */
public class OrderCondition implements Serializable, StringPackable, Cloneable, SupportsRestorableDetachableInstrument {
	/**
	 * A singleton constant to represent empty set of conditions array.
	 */
	public static final OrderCondition[] EMPTY_CONDITIONS = new OrderCondition[0];
	private static final long serialVersionUID = 7813013437410449790L;
	/**
	 * Instrument this condition is placed on.
	 */
	private DetachableInstrumentHolder instrumentHolder;
	private OrderConditionMethod method;
	private ConditionOperator operator;
	private double price;
	/**
	 * Contains thinkscript expression
	 */
	private String expression;
	/**
	 * Order action if condition is met
	 */
	private OrderConditionType actionType;

	/**
	 * The instrument, method and operator must be non-null, while expression may be null.
	 * actionType stays null until it is set.
	 */
	public OrderCondition(@NotNull Instrument instrument, @NotNull OrderConditionMethod method,
			@NotNull ConditionOperator operator,
			double price, String expression) {
		Objects.requireNonNull(instrument, "instrument");
		Objects.requireNonNull(method, "method");
		Objects.requireNonNull(operator, "operator");
		instrumentHolder = new DetachableInstrumentHolder(instrument);
		this.expression = expression;
		this.method = method;
		this.operator = operator;
		this.price = price;
	}

	public OrderCondition(@NotNull DetachableInstrumentHolder instrumentHolder,
			@NotNull OrderConditionMethod method,
			@NotNull ConditionOperator operator,
			double price, String expression) {
		Objects.requireNonNull(method, "method");
		Objects.requireNonNull(operator, "operator");
		Objects.requireNonNull(instrumentHolder, "instrumentHolder");
		// The given holder is not stored. A new holder is built from it instead.
		this.instrumentHolder = new DetachableInstrumentHolder(instrumentHolder);
		this.expression = expression;
		this.method = method;
		this.operator = operator;
		this.price = price;
	}

	/**
	 * This goes through the holder constructor, so a condition with a detached instrument can be
	 * copied without calling getInstrument. actionType is copied separately because the delegated
	 * constructor does not take it.
	 */
	public OrderCondition(OrderCondition condition) {
		this(condition.getInstrumentHolder(), condition.method, condition.operator, condition.price,
				condition.expression);
		this.actionType = condition.actionType;
	}

	/**
	 * @return the instrument that links this condition to
	 */
	@NotNull
	public Instrument getInstrument() {
		// Callers that may hold a detached condition should check isInstrumentDetached or use
		// getInstrumentId, because this method throws DetachedAssociationException.
		if (instrumentHolder.isInstrumentDetached()) {
			throw new DetachedAssociationException("Instrument association is detached.");
		}
		return instrumentHolder.getInstrument();
	}

	@Override
	public int getInstrumentId() {
		return instrumentHolder.getInstrumentId();
	}

	public String getInstrumentIdentifier() {
		return instrumentHolder.toString();
	}

	@Override
	public boolean isInstrumentDetached() {
		return instrumentHolder.isInstrumentDetached();
	}

	@Override
	public void clearInstrumentDependencies() {
		// The holder is kept and only its instrument is cleared. restoreInstrumentDependency puts
		// an instrument back.
		instrumentHolder.setInstrument(null);
	}

	@Override
	public void restoreInstrumentDependency(@NotNull Instrument instrument) {
		Objects.requireNonNull(instrument);
		setInstrument(instrument);
	}

	/**
	 * Sets the instrument that links this condition to
	 *
	 * @param instrument the instrument that links this condition to.
	 * @throws NullPointerException if instrument is {@code null}.
	 */
	public void setInstrument(@NotNull Instrument instrument) {
		Objects.requireNonNull(instrument, "instrument");
		// When the id matches, the existing holder is reattached in place. A different id replaces
		// the holder entirely.
		if (instrument.getInstrumentId() == instrumentHolder.getInstrumentId()) {
			instrumentHolder.setInstrument(instrument);
		} else {
			instrumentHolder = new DetachableInstrumentHolder(instrument);
		}
	}

	@NotNull
	public DetachableInstrumentHolder getInstrumentHolder() {
		return instrumentHolder;
	}

	/**
	 * @return the method used in this condition
	 */
	public OrderConditionMethod getMethod() {
		return method;
	}

	/**
	 * Sets method used in this condition.
	 *
	 * @param method
	 * @throws {@code NullPointerException} if given method is {@code null}.
	 */
	public void setMethod(OrderConditionMethod method) {
		if (method == null)
			throw new NullPointerException();
		this.method = method;

		// Only THINKSCRIPT keeps an expression. Switching to any other method drops it, so
		// switching back requires calling setExpression again.
		if (method != OrderConditionMethod.THINKSCRIPT) {
			this.expression = null;
		}
	}

	/**
	 * @return the operator used in crossing the price.
	 */
	public ConditionOperator getOperator() {
		return operator;
	}

	/**
	 * Sets operator used in crossing the price.
	 *
	 * @param operator
	 * @throws {@code NullPointerException} if given operator is {@code null}.
	 */
	public void setOperator(ConditionOperator operator) {
		if (operator == null)
			throw new NullPointerException();
		this.operator = operator;
	}

	/**
	 * @return the price used as crossing point.
	 */
	public double getPrice() {
		return price;
	}

	/**
	 * Sets the price at which condition executes.
	 *
	 * @param price
	 */
	public void setPrice(double price) {
		this.price = price;
	}

	public String getExpression() {
		return expression;
	}

	/**
	 * Sets the text expression for the condition
	 */
	public void setExpression(String expression) {
		this.expression = expression;
	}

	/**
	 * Gets the action type required by the order when it is met the condition.
	 */
	public OrderConditionType getActionType() {
		return actionType;
	}

	/**
	 * Sets the action type required by the order when it is met the condition.
	 *
	 * @param actionType the order condition action type.
	 */
	public void setActionType(OrderConditionType actionType) {
		this.actionType = actionType;
	}

	/**
	 * Packs order condition to string representation.
	 * 
	 * @see #unpack(String)
	 * @see DataFormatters
	 */
	@Override
	public String packToString() {
		return DataFormatters.DEFAULT.appendOrderCondition(new StringBuilder(), this, false).toString();
	}

	/**
	 * Unpacks order condition from it string representation.
	 * 
	 * @param s order condition string representation.
	 * @return the unpacked order condition instance.
	 * @see #packToString()
	 * @see DataParsers
	 */
	public static OrderCondition unpack(String s) {
		// Parsing starts at index 0 of s. This is the reverse of packToString.
		return DataParsers.DEFAULT.parseCondition(s, new ParsePosition(0));
	}

	/**
	 * Compares this condition to other, ignoring condition type.
	 *
	 * @param condition
	 * @return true if this condition equals to given condition, ignoring condition type.
	 */
	public boolean equalsIgnoreType(OrderCondition condition) {
		// If either side is detached, only instrument ids are compared, because getInstrument
		// would throw. Otherwise the instruments themselves are compared. actionType is ignored in
		// both cases.
		return (this.isInstrumentDetached() || condition.isInstrumentDetached() ? TosMath
				.equals(this.getInstrumentId(), condition.getInstrumentId())
				: TosMath.equals(this.getInstrument(), condition.getInstrument()))
				&& TosMath.equals(method, condition.method) && TosMath.equals(operator, condition.operator)
				&& TosMath.equals(price, condition.price) && TosMath.equals(expression, condition.expression);
	}

	/**
	 * Gets human readable string representation of this condition.<br>
	 * <b>NOTE: do not use to display order conditions to users, use {@link #packToString() internal format} instead.</b>
	 *
	 * @return human readable string representation of this order condition.
	 */
	@Override
	public String toString() {
		// getInstrumentIdentifier is used instead of getInstrument, so a detached condition still
		// prints without throwing.
		return "OrderCondition{" +
				"instrument=" + getInstrumentIdentifier() +
				", method=" + method +
				", operator=" + operator +
				", price=" + price +
				", expression='" + expression + '\'' +
				", actionType='" + actionType + '\'' +
				'}';
	}

	@Override
	public OrderCondition clone() {
		try {
			// The clone is shallow and shares instrumentHolder with the original. Calling
			// clearInstrumentDependencies, or setInstrument with the same id, on either object
			// affects both.
			return (OrderCondition) super.clone();
		} catch (CloneNotSupportedException e) {
			// This cannot occur, because the class implements Cloneable.
			throw new IllegalStateException();
		}
	}

	/**
	 * Creates a new map for order-condition-type -> condition-instances associations.
	 */
	public static Map<OrderConditionType, List<OrderCondition>> buildConditionsMap() {
		// Every OrderConditionType key is present with its own empty list, so callers can add to
		// get(t) without a null check.
		Map<OrderConditionType, List<OrderCondition>> result = new EnumMap<OrderConditionType, List<OrderCondition>>(
				OrderConditionType.class);
		for (OrderConditionType t : OrderConditionType.values()) {
			result.put(t, new ArrayList<OrderCondition>(0));
		}
		return result;
	}


}
