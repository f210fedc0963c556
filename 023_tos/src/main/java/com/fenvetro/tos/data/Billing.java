/*
 * Holds one commission schedule, which works in one of two ways. The first is a flat array of 30
 * numbers: three single charges, then a five-slot block (ticket and rate for two tiers, plus a
 * minimum) for each instrument class, with two cheap-close slots sitting between the future-option
 * block and the mini-option block. The second is rule-based, using an ordered list of BillingRule
 * objects. getOffset picks which array block applies to an instrument. getLegCommissions charges
 * each order leg with the first rule that matches it. Two shared sentinel instances, UNDEFINED and
 * VIRTUAL, are built once at class load.
 */
package com.fenvetro.tos.data;

import com.fenvetro.tos.enums.ClearingFirm;
import com.fenvetro.tos.enums.OrderManagementSystem;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.enums.Spread;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.rules.VariablesContext;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Billing implements Serializable, Cloneable {

  private static final long serialVersionUID = 3452828724233822667L;

  public static final String TDA_BILLING_PREFIX = "TDAMERITRADE-";

  public static final String TDA_DEFAULT_BILLING_NAME = TDA_BILLING_PREFIX + "TDA";

  public static final int MAX_NAME_LENGTH = 40;

  public static final int MAX_DESCRIPTION_LENGTH = 240;


  /**
   * ID_UNDEFINED (0) is the id carried by default-constructed instances and by createByName, and
   * it is what isBillingDefined compares against.
   */
  public static final long ID_UNDEFINED = 0;
  public static final long ID_THINKORSWIM = 1;
  public static final long ID_OPTION_CLUB = 11;
  public static final long ID_OPTION_CLUB_LAST = 19;
  public static final long ID_TDW_TIER_1 = 21;
  public static final long ID_TDW_TIER_2 = 22;
  public static final long ID_TDW_TIER_3 = 23;
  public static final long ID_DELETABLE = 100;


  /**
   * A shared sentinel whose id is 0 and whose array slots are all NaN; it is filled by the static
   * block below.
   */
  public static final Billing UNDEFINED = new Billing();


  /**
   * A shared sentinel whose id is 0 and whose array slots are all zero. It is mutable, so a
   * setValue call on it changes it for every user.
   */
  public static final Billing VIRTUAL = new Billing();


  static {
    // Static initializers run in textual order, so both sentinels above already exist when this
    // block fills them.
    UNDEFINED.setName("<undefined>");
    for (int i = 0; i < UNDEFINED.getValuesCount(); i++)
      UNDEFINED.setValue(i, Double.NaN);

    VIRTUAL.setName("VIRTUAL");
    for (int i = 0; i < VIRTUAL.getValuesCount(); i++)
      VIRTUAL.setValue(i, 0);
  }

  /**
   * Builds a placeholder that carries only the id, an empty name and the fixed default clearing
   * firm. Its slots are all zero and it is not rule-based.
   */
  public static Billing createById(long billing_id) {
    return new Billing(billing_id, "", ClearingFirm.PENSON);
  }

  public static Billing createByName(String name) {
    return new Billing(ID_UNDEFINED, name, ClearingFirm.PENSON);
  }

  /**
   * Strips a subclass down to a plain Billing that keeps only the id, name and clearing firm;
   * description, values, rules, the per-leg flag and the ngOms flag are dropped. Null and exact
   * Billing instances come back as the same reference.
   */
  public static Billing toBilling(Billing b) {
    if (b == null || b.getClass() == Billing.class)
      return b;
    return new Billing(b.billing_id, b.name, b.clearing_firm);
  }

  // ========== VALUES LISTS ==========

  public static final String[] NAMES = {
    "Phone",
    "Exercise",
    "Stock Flat",
    "Stock Ticket 1st",
    "Stock Rate 1st",
    "Stock Ticket 2nd",
    "Stock Rate 2nd",
    "Stock Minimum",
    "Equity Option Ticket 1st",
    "Equity Option Rate 1st",
    "Equity Option Ticket 2nd",
    "Equity Option Rate 2nd",
    "Equity Option Minimum",
    "Future Ticket 1st",
    "Future Rate 1st",
    "Future Ticket 2nd",
    "Future Rate 2nd",
    "Future Minimum",
    "Future Option Ticket 1st",
    "Future Option Rate 1st",
    "Future Option Ticket 2nd",
    "Future Option Rate 2nd",
    "Future Option Minimum",
    "Equity Option Cheap Close",
    "Future Option Cheap Close",
    "Mini Equity Option Ticket 1st",
    "Mini Equity Option Rate 1st",
    "Mini Equity Option Ticket 2nd",
    "Mini Equity Option Rate 2nd",
    "Mini Equity Option Minimum"
  };

  /**
   * Each slot index equals a block offset plus a field position. For example, EQUITY_OPTION_OFFSET
   * 8 plus RATE2 3 gives 11, and NAMES[11] is "Equity Option Rate 2nd".
   */
  public static final int PHONE_INDEX = 0;
  public static final int EXERCISE_INDEX = 0 + 1;
  public static final int STOCK_FLAT_INDEX = 0 + 2;

  public static final int EQUITY_OPTION_CHEAP_CLOSE_INDEX = 0 + 23;
  public static final int FUTURE_OPTION_CHEAP_CLOSE_INDEX = 0 + 24;

  /**
   * Start of each five-slot block. The mini block starts at 25, after the cheap-close slots 23 and
   * 24, so it fills slots 25 through 29.
   */
  public static final int STOCK_OFFSET = 0 + 3;
  public static final int EQUITY_OPTION_OFFSET = 0 + 8;
  public static final int FUTURE_OFFSET = 0 + 13;
  public static final int FUTURE_OPTION_OFFSET = 0 + 18;
  public static final int MINI_EQUITY_OPTION_OFFSET = 0 + 25;

  /**
   * Position of each field inside a five-slot block, added to one of the offsets above.
   */
  public static final int TICKET1 = 0;
  public static final int RATE1 = 0 + 1;
  public static final int TICKET2 = 0 + 2;
  public static final int RATE2 = 0 + 3;
  public static final int MINIMUM = 0 + 4;



  // ========== INSTANCE ==========

  private long billing_id;
  private String name = "";
  private String description = "";
  private ClearingFirm clearing_firm;
  private boolean per_leg;
  /**
   * There is one slot per NAMES entry, in the same order. getValuesCount reports this length.
   */
  private double[] values = new double[30];
  /**
   * When true, the array is ignored for charging and billingRules must be non-null, because
   * findMatchingRule iterates it directly.
   */
  private boolean ruleBased;
  private List<BillingRule> billingRules;
  private boolean isNgOms;

  public Billing() {
  }

  private Billing(long billing_id, String name, ClearingFirm clearingFirm) {
    this.billing_id = billing_id;
    this.name = name;
    this.clearing_firm = clearingFirm;
  }

  // ========== HELPER METHODS ==========

  /**
   * Checks whether the passed {@code billingId} is valid.
   * If valid, then the method returns {@code null} else it returns error message.
   * @param billingId billing id to check
   * @return {@code null} if billingId is valid else error message
   */
  public static String isValidBillingId(long billingId) {
    // Any id at or below zero is rejected, so negative ids fail here even though isBillingDefined,
    // which tests only equality with 0, accepts them. A null return means the id is valid.
    return billingId <= ID_UNDEFINED ? "Billing ID cannot be undefined" : null;
  }

  /**
   * Checks whether the passed {@code billing} is defined.
   * If defined, then the method returns {@code true} else it returns {@code false}.
   */
  public static boolean isBillingDefined(Billing billing) {
    return billing != null && billing.getBillingId() != ID_UNDEFINED;
  }

  /**
   * Assumes the order has at least one leg, since leg 0 is read whenever the spread is STOCK.
   */
  public static boolean isFreeTradeStockSpread(OrderData order) {
    if (order.getSpread() == Spread.STOCK) {
      OrderLeg orderLeg = order.getLeg(0);
      if (isFreeTradeStockLeg(orderLeg)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Checks whether the passed {@code orderLeg} is free trade stock leg.
   *
   * @param orderLeg orderLeg to check
   * @return whether the passed {@code orderLeg} is free trade stock leg
   */
  public static boolean isFreeTradeStockLeg(OrderLeg orderLeg) {
    // Decided solely by the instrument being stock-like; the quantity and the price play no part.
    return orderLeg.getInstrument().isStockLike();
  }

  /**
   * Returns billing rules matching passed arguments, or {@code null} if no rule is matching. This method can be
   * used only for rule-based billings.
   *
   * @param instrument passed to matching rules
   * @param orderType passed to matching rules
   * @param qty passed to matching rules
   * @return matching rule, or {@code null} if no rule is matching
   */
  public BillingRule findMatchingRule(Instrument instrument, OrderType orderType, double qty) {
    if (!ruleBased)
      throw new UnsupportedOperationException("This method can be used only for rule-based billings");
    // The context is built without an account or an order, so TRADES_PER_MONTH is -1 and ORDER_TTL
    // and BROKER_ENTERED are null. The first rule in list order that matches wins.
    VariablesContext ctx = BillingRule.getVariablesContext(instrument, orderType, qty, null, null);
    for (BillingRule rule: billingRules) {
      if (rule.matches(ctx))
        return rule;
    }
    return null;
  }

  /**
   * Returns one amount per leg. Forex spreads, orders with no legs, zero fills and free-trade
   * stock spreads with an assigned trade offer all get an all-zero array before the account is
   * checked, so those paths accept a null account.
   */
  public static double[] getLegCommissions(List<BillingRule> billingRules, boolean ruleBased, AccountIdentity account,
      OrderData order, double filled) {
    if (!ruleBased)
      throw new IllegalStateException("No leg commissions calculation is available for non-rule based billing");
    if (order.getSpread().isForex())
      return new double[order.getLegsCount()];
    if (order.getLegsCount() == 0 || filled == 0.0)
      return new double[order.getLegsCount()];
    if (order.isTradeOfferAssigned() && isFreeTradeStockSpread(order)) {
      return new double[order.getLegsCount()];
    }
    if (account == null)
      throw new IllegalArgumentException("account must be provided in case of rule-based billing");

    double[] commissions = new double[order.getLegsCount()];

    for (int i = 0; i < order.getLegsCount(); i++) {
      commissions[i] = 0.0;
      for (BillingRule rule: billingRules) {
        if (rule.matches(account, order, i)) {
          commissions[i] += rule.calculateCommissions(order, filled, i);
          // Only the first matching rule charges a leg. A leg that no rule matches stays at 0.
          break;
        }
      }
      // Each leg's total is rounded on its own, so the sum of the rounded legs may differ from
      // rounding the order total.
      commissions[i] = TosMath.roundEvenCents(commissions[i]);
    }
    return commissions;
  }


  /**
   * Compares only against the equity-option block, so the mini-option offset 25 returns false.
   */
  public static boolean isEquityOptionOffset(int offset) {

    return offset == EQUITY_OPTION_OFFSET;
  }

  /**
   * Futures are checked first, then non-future options, then future options, with stocks as the
   * fallback. A mini option uses block 25 only when some mini slot is set. If all five mini slots
   * are 0 or NaN, it falls back to offset 8.
   */
  public int getOffset(Instrument instrument) {
    if (instrument.isFuture())
      return FUTURE_OFFSET;

    if (instrument.isNonFutureOption())
      return instrument.isMiniOption() && isMiniOptionRateDefined() ? MINI_EQUITY_OPTION_OFFSET : EQUITY_OPTION_OFFSET;

    if (instrument.isFutureOption())
      return FUTURE_OPTION_OFFSET;

    return STOCK_OFFSET;
  }

  private boolean isMiniOptionRateDefined() {
    // Scans slots 25 through 29 (offsets 0 through MINIMUM). Zero and NaN both count as unset.
    for (int offset = 0; offset <= MINIMUM ; offset++) {
      double value = values[MINI_EQUITY_OPTION_OFFSET + offset];
      if (value == 0 || Double.isNaN(value))
        continue;
      return true;
    }
    return false;
  }


  public long getBillingId() {
    return billing_id;
  }

  public void setBillingId(long billing_id) {
    this.billing_id = billing_id;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    // Null is stored as an empty string, so getName never returns null after this setter.
    this.name = name == null ? "" : name;
  }

  public ClearingFirm getClearingFirm() {
    return clearing_firm;
  }

  public void setClearingFirm(ClearingFirm clearing_firm) {
    this.clearing_firm = clearing_firm;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description == null ? "" : description;
  }

  public boolean isPerLeg() {
    return per_leg;
  }

  public void setPerLeg(boolean per_leg) {
    this.per_leg = per_leg;
  }

  public int getValuesCount() {
    return values.length;
  }

  /**
   * Valid indexes are 0 through 29; any other index throws ArrayIndexOutOfBoundsException.
   */
  public double getValue(int index) {
    return values[index];
  }

  public void setValue(int index, double value) {
    values[index] = value;
  }

  public boolean isRuleBased() {
    return ruleBased;
  }

  public void setRuleBased(boolean ruleBased) {
    this.ruleBased = ruleBased;
  }

  public List<BillingRule> getBillingRules() {
    // Returns the stored list itself, so changes made by a caller affect this billing.
    return billingRules;
  }

  public void setBillingRules(List<BillingRule> billingRules) {
    this.billingRules = billingRules;
  }

  public boolean isNgOms() {
    return isNgOms;
  }

  public void setNgOms(boolean ngOms) {
    isNgOms = ngOms;
  }

  public OrderManagementSystem getOms() {
    return isNgOms ? OrderManagementSystem.NGOMS : OrderManagementSystem.TOS;
  }

  @Override
  public String toString() {
    // The output has the form "B#id name", then the single charges and the per-leg flag, then each
    // block as Type(t1+r1,t2+r2,min). The mini block is printed between equity options and
    // futures.
    StringBuilder sb = new StringBuilder();
    sb.append("B#").append(billing_id).append(" ").append(name);
    sb.append(" Phone=").append(values[PHONE_INDEX]);
    sb.append(" Exercise=").append(values[EXERCISE_INDEX]);
    sb.append(" StockFlat=").append(values[STOCK_FLAT_INDEX]);
    sb.append(" EquityCheapOClose=").append(values[EQUITY_OPTION_CHEAP_CLOSE_INDEX]);
    sb.append(" FutureCheapOClose=").append(values[FUTURE_OPTION_CHEAP_CLOSE_INDEX]);
    sb.append(per_leg ? " PerLeg" : " PerSpread");
    append(sb, "Stock", STOCK_OFFSET);
    append(sb, "EquityOption", EQUITY_OPTION_OFFSET);
    append(sb, "MiniEquityOption", MINI_EQUITY_OPTION_OFFSET);
    append(sb, "Future", FUTURE_OFFSET);
    append(sb, "FutureOption", FUTURE_OPTION_OFFSET);
    return sb.toString();
  }

  private void append(StringBuilder sb, String type, int offset) {
    sb.append(" ").append(type).append("(");
    sb.append(values[offset + TICKET1]).append("+").append(values[offset + RATE1]).append(",");
    sb.append(values[offset + TICKET2]).append("+").append(values[offset + RATE2]).append(",");
    sb.append(values[offset + MINIMUM]).append(")");
  }

  @Override
  public Billing clone() {
    try {
      // The super.clone copy is shallow. The values array is re-cloned so that edits to the copy
      // stay separate. The rules list is copied, but its BillingRule elements are still shared
      // with the original.
      Billing cloned = (Billing)super.clone();
      cloned.values = values.clone();
      cloned.billingRules = billingRules == null ? null : new ArrayList<>(billingRules);
      return cloned;
    } catch (CloneNotSupportedException e) {
      // this should never happen because this class is Cloneable
      throw new InternalError(e);
    }
  }
}
