/*
 * Holds one order condition while it is edited in a table row, in one of three states: empty (no
 * condition and no text), resolved (a condition whose instrument was found), or unresolved (typed
 * text that matched no instrument). setSymbol moves the entity between these states by looking up
 * the instrument. Every getter and setter other than getSymbol, isEmpty, isComplete and toString
 * reads or writes through the condition, so it needs a non-empty entity; the table model checks
 * isEmpty before calling them.
 */
package com.fenvetro.tos.ui.user.ieditor;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderCondition;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.enums.ConditionOperator;
import com.fenvetro.tos.enums.OrderConditionMethod;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.enums.Spread;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.qdext.DoubleFormatGroup;
import com.fenvetro.tos.thinkscript.ScriptBodyUtils;
import com.fenvetro.tos.thinkscript.ThinkScriptRequest;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.instruments.InstrumentAgent;
import com.fenvetro.tos.ui.user.util.OrderDataNode;

import java.util.Collections;

import org.jetbrains.annotations.NonNls;

/**
 * Represents a single condition during its editing.
 * Contains either a condition or text that represents a symbol which was not recognized on end of editing.
 */
public class ConditionEntity {
    /**
     * Created condition either has to be set in constructor or has to be recreated with clone mechanism before change
     */
    private OrderCondition condition;

    /**
     * User typed symbol if it cannot be interpreted as a symbol (this could be a symbol pattern - do not confuse).
     */
    private String symbol;

    /**
     * The given condition is stored as passed; the table model passes a clone, or null for its
     * blank input row.
     */
    ConditionEntity(OrderCondition orderCondition) {
        condition = orderCondition;
    }

    /**
     * Returns a copy rather than the condition this entity keeps editing; on an empty entity the
     * call on the null field throws NullPointerException.
     */
    public OrderCondition getConditionClone() {
        return condition.clone();
    }

    public String getSymbol() {
        // Unresolved text takes precedence over the instrument; when both fields are null the
        // result is null, which is how a blank row is told apart from one holding unrecognized
        // text.
        if (condition == null || symbol != null)
            return symbol;
        else
            return condition.getInstrument().getSymbol();
    }

    public OrderConditionMethod getMethod() {
        return condition.getMethod();
    }

    public ConditionOperator getOperator() {
        return condition.getOperator();
    }

    public double getPrice() {
        return condition.getPrice();
    }

    public String getExpression() {
        return ScriptBodyUtils.getUserFriendlyRequestString(condition.getExpression());
    }

    public DoubleFormat getFormat() {
        DoubleFormatGroup formatGroup = getMethod().getFormatGroup();
        // A trailing operator stores an offset rather than a level, so the format depends on the
        // method's price link: a percent link gives the percent adjustment format, any other link
        // the price adjustment format.
        if (getOperator().isTrail())
            formatGroup = getMethod().getPriceLink().isPercent() ? DoubleFormatGroup.PERCENT_ADJUSTMENT :
                DoubleFormatGroup.PRICE_ADJUSTMENT; // override format for trailing operators
        return Instrument.getFormat(formatGroup, condition.getInstrument());
    }

    public void setSymbol(String newSymbol, ContextDescriptor cd) {
        // Null or empty text clears both fields, which returns the entity to the empty state.
        if (newSymbol == null || newSymbol.length() == 0) {
            condition = null;
            symbol = null;
        } else {
            Instrument ins = InstrumentAgent.getInstrument(cd, newSymbol);
            if (ins != null) {
                // A new condition starts as MARK, LESS_OR_EQUAL and price 0.0; an existing one
                // keeps its method, operator and price and only has its instrument replaced.
                if (condition == null)
                    condition = new OrderCondition(ins, OrderConditionMethod.MARK, ConditionOperator.LESS_OR_EQUAL, 0.0, null);
                else
                    condition.setInstrument(ins);
                symbol = null;
            } else {
                // Unrecognized text is kept and the condition is dropped, so isComplete is false
                // and getConditions in the table model leaves this row out.
                symbol = newSymbol;
                condition = null;
            }
        }
    }

    public void setMethod(OrderConditionMethod method) {
        condition.setMethod(method);
    }

    public void setOperator(ConditionOperator operator) {
        condition.setOperator(operator);
    }

    public void setPrice(double price) {
        condition.setPrice(price);
    }

    public void setExpression(ThinkScriptRequest expression) {
        // The request is stored in its string form; getExpression turns it back into a
        // user-friendly string.
        condition.setExpression(expression.toString());
    }

    public boolean isEmpty() {
        return condition == null;
    }

    /**
     * A row counts as complete only with a resolved condition and no leftover text, and only
     * complete rows are exported.
     */
    public boolean isComplete() {
        return symbol == null && condition != null;
    }

    /**
     * Builds a one-leg market order of quantity 1.0 on the condition's instrument, with the spread
     * chosen from the instrument type; an empty entity makes this throw.
     */
    public OrderDataNode getDummyOrderNode() {
        Instrument ins = getInstrument();
        return new OrderDataNode(new OrderData(Spread.forInstrumentType(ins.getType()), OrderType.MARKET,
                Collections.singletonList(new OrderLeg(ins, 1.0))));
    }

    public Instrument getInstrument() {
        return condition.getInstrument();
    }

    @NonNls
    @Override
    public String toString() {
        return super.toString() + " ConditionEntity{" +
                "condition=" + condition +
                ", symbol='" + symbol + '\'' +
                '}';
    }
}
