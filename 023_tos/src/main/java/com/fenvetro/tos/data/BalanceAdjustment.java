/*
 * Holds one record of a balance change (amount, cost, identifiers, day ids and flags), built only
 * through the nested Builder, which can start blank, copy a Transfer or copy another adjustment.
 * build() rejects a zero time, and the private constructor uses cost in place of a zero open cost
 * effect. scaleTo and createWithCostEffect derive copies through a Builder seeded from this
 * instance, and they return this unchanged when nothing would differ. Instances sort by time, then
 * transferId, then ngOmsTransferItemId. All fields are transient and are serialized by hand
 * through writeContents and readContents, which must keep the same field order.
 */
package com.fenvetro.tos.data;

import com.fenvetro.io.IOUtil;
import com.fenvetro.tos.enums.OrderReason;
import com.fenvetro.tos.enums.TransferType;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.util.TimeDef;
import lombok.Getter;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class BalanceAdjustment implements AbstractBalanceAdjustment, Comparable<BalanceAdjustment>, Serializable {
  private static final long serialVersionUID = -6963577167214734328L;
  /**
   * Every field is transient, so default serialization writes none of them; writeContents and
   * readContents carry them instead, through the writeObject and readObject hooks.
   */
  @Getter private transient long transferId;
  @Getter
  transient long time;
  @Getter
  private transient double amount;
  @Getter private transient double cost;
  @Getter private transient int userNoteId;
  @Getter private transient long ticketId;
  @Getter private transient int accountId;
  @Getter private transient long orderId;
  /**
   * When built, this holds the builder's value, or cost when that value is zero, so zero here
   * means both were zero.
   */
  @Getter
  private transient double openCostEffect;
  @Getter private transient long executionId;
  @Getter
  private transient TransferType type;
  /**
   * Settlement day of the balance adjustment.
   * Can be zero when no settlement info is given.
   */
  @Getter private transient int settlementDayId;
  @Getter private transient OrderReason orderReason;
  /**
   * Adjustment induced by correction action.
   */
  @Getter private transient boolean correcting;
  @Getter private transient int tradeDayId;
  /**
   * Identifier for the {@code NgOmsTransferItem} that led to this account transfer.
   * If non-zero identifies {@code NgOmsTransferItem} with {@code transferItemId} being equal to this identifier.
   */
  @Getter private transient int ngOmsTransferItemId;
  @Getter private transient boolean autotrade;

  /**
   * Copies the transfer's fields, then forces type TRADE whatever the transfer carried and leaves
   * settlementDayId at 0; build() throws if the transfer's time is 0.
   */
  public static BalanceAdjustment createFromTransfer(Transfer transfer) {
    return new Builder(transfer).setOpenCostEffect(transfer.getCost()).setTransferType(TransferType.TRADE)
        .setSettlementDayId(0).build();
  }

  private BalanceAdjustment(BalanceAdjustment.Builder builder) {
    this.transferId = builder.transferId;
    this.time = builder.time;
    this.amount = builder.amount;
    this.cost = builder.cost;
    this.userNoteId = builder.userNoteId;
    this.ticketId = builder.ticketId;
    this.accountId = builder.accountId;
    this.orderId = builder.orderId;
    // zero open cost effect falls back to the cost
    this.openCostEffect = (builder.openCostEffect != 0) ? builder.openCostEffect : builder.cost;
    this.executionId = builder.executionId;
    this.type = builder.type;
    this.settlementDayId = builder.settlementDayId;
    this.orderReason = builder.orderReason;
    this.autotrade = builder.autotrade;
    this.ngOmsTransferItemId = builder.ngOmsTransferItemId;
    this.correcting = builder.correcting;
    this.tradeDayId = builder.tradeDayId;
  }

  public boolean isOrderTrade() {
    return orderId != 0;
  }

  /**
   * Groups by order when one exists, otherwise by ticket: orderId 0 and ticketId 42 returns 42,
   * while orderId 7 returns 7 whatever the ticketId.
   */
  public long getGroupingOrderId() {
    return orderId != 0 ? orderId : ticketId;
  }

  /**
   * Cost is scaled in proportion, and open cost effect is reset to the scaled cost, which discards
   * any custom effect set earlier: amount 10, cost 500 and newAmount 4 give cost 200 and
   * openCostEffect 200. Exact equality with the current amount returns the same instance.
   */
  public BalanceAdjustment scaleTo(double newAmount) {
    if (newAmount == amount)
      return this;
    double newCost = cost * newAmount / amount;
    return new BalanceAdjustment.Builder(this).setAmount(newAmount).setCost(newCost).setOpenCostEffect(newCost).build();
  }

  /**
   * Returns this on an exact match; passing 0 builds a copy whose open cost effect reverts to cost
   * through the constructor fallback.
   */
  public BalanceAdjustment createWithCostEffect(double openCostEffect) {
    if (this.openCostEffect == openCostEffect)
      return this;
    return new BalanceAdjustment.Builder(this).setOpenCostEffect(openCostEffect).build();
  }

  /**
   * Compares the server-calendar day of this adjustment's time with the current server day, so the
   * same instance can stop being today once the day rolls over.
   */
  public boolean isToday() {
    return TimeDef.SERVER.getByTime(time).day_id == TimeDef.SERVER.today().day_id;
  }

  public boolean isTodayNotCorrecting() {
    return isToday() && !isCorrecting();
  }

  /**
   * Price per unit is cost divided by amount and then by the instrument's getDV() value; e.g. cost
   * 1000, amount 10 and DV 1 give 100. An amount that TosMath.isZero accepts yields 0 instead of a
   * division.
   */
  public double calculateTradePrice(Instrument instrument) {
    return !TosMath.isZero(amount) ? (cost / amount / instrument.getDV()) : 0;
  }

  /**
   * Only time, transferId and ngOmsTransferItemId are compared, so two adjustments that differ
   * only in amount or cost compare as 0.
   */
  @Override
  public int compareTo(BalanceAdjustment other) {
    if (time < other.time) {
      return -1;
    } else if (time > other.time) {
      return 1;
    }
    if (transferId < other.transferId) {
      return -1;
    } else if (transferId > other.transferId) {
      return 1;
    }
    if (ngOmsTransferItemId < other.ngOmsTransferItemId) {
      return -1;
    } else if (ngOmsTransferItemId > other.ngOmsTransferItemId) {
      return 1;
    }
    return 0;
  }

  @Override
  public String toString() {
    return amount + " for " + cost;
  }

  /**
   * Writes fields in a fixed order that readContents reads back one for one; any field added,
   * removed or reordered here must be matched there, and doing so changes the stream format. Ids
   * and day ids use IOUtil's compact encodings, while doubles and booleans are written raw.
   */
  public static void writeContents(ObjectOutputStream out, BalanceAdjustment self) throws IOException {
    IOUtil.writeCompactLong(out, self.transferId);
    IOUtil.writeCompactLong(out, self.time);
    out.writeDouble(self.amount);
    out.writeDouble(self.cost);
    IOUtil.writeCompactInt(out, self.userNoteId);
    IOUtil.writeCompactLong(out, self.ticketId);
    IOUtil.writeCompactInt(out, self.accountId);
    IOUtil.writeCompactLong(out, self.orderId);
    out.writeDouble(self.openCostEffect);
    IOUtil.writeCompactLong(out, self.executionId);
    out.writeObject(self.type);
    IOUtil.writeCompactInt(out, self.settlementDayId);
    out.writeObject(self.orderReason);
    out.writeBoolean(self.correcting);
    IOUtil.writeCompactInt(out, self.tradeDayId);
    IOUtil.writeCompactInt(out, self.ngOmsTransferItemId);
    out.writeBoolean(self.autotrade);
  }

  /**
   * Java serialization calls this hook instead of its default field writing, which would store
   * nothing because every field is transient.
   */
  private void writeObject(ObjectOutputStream out) throws IOException {
    writeContents(out, this);
  }

  /**
   * With checkClass true, any subclass instance throws UnsupportedOperationException; with false,
   * only the BalanceAdjustment fields are written, whatever the runtime class.
   */
  public static void writeInline(ObjectOutputStream out, BalanceAdjustment self, boolean checkClass)
      throws IOException {
    if (checkClass && BalanceAdjustment.class != self.getClass())
      throw new UnsupportedOperationException("EGEN: Error: attempt of subclass inlining.");
    writeContents(out, self);
  }

  /**
   * Overwrites the given instance's fields in place, in the order writeContents used; type and
   * orderReason come back through readObject with a cast, so a mismatched stream fails with
   * ClassCastException.
   */
  public static void readContents(ObjectInputStream in, BalanceAdjustment self)
      throws IOException, ClassNotFoundException {
    self.transferId = IOUtil.readCompactLong(in);
    self.time = IOUtil.readCompactLong(in);
    self.amount = in.readDouble();
    self.cost = in.readDouble();
    self.userNoteId = IOUtil.readCompactInt(in);
    self.ticketId = IOUtil.readCompactLong(in);
    self.accountId = IOUtil.readCompactInt(in);
    self.orderId = IOUtil.readCompactLong(in);
    self.openCostEffect = in.readDouble();
    self.executionId = IOUtil.readCompactLong(in);
    self.type = (TransferType) in.readObject();
    self.settlementDayId = IOUtil.readCompactInt(in);
    self.orderReason = (OrderReason) in.readObject();
    self.correcting = in.readBoolean();
    self.tradeDayId = IOUtil.readCompactInt(in);
    self.ngOmsTransferItemId = IOUtil.readCompactInt(in);
    self.autotrade = in.readBoolean();
  }

  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    readContents(in, this);
  }

  public static void readInline(ObjectInputStream in, BalanceAdjustment self)
      throws IOException, ClassNotFoundException {
    readContents(in, self);
  }

  private static long prepareFlags(BalanceAdjustment self) {
    long flags = 0;
    return flags;
  }

  /**
   * Mutable staging area: build() can be called repeatedly, and each call makes a new adjustment
   * from the values held at that moment.
   */
  public static class Builder {
    private long transferId;
    private long ticketId;
    private int accountId;
    private long orderId;
    private long executionId;
    private int userNoteId;
    private long time;
    private double amount;
    private double cost;
    private double openCostEffect;
    private TransferType type;
    private int settlementDayId;
    private OrderReason orderReason;
    private boolean autotrade;
    private boolean correcting;
    private int tradeDayId;
    private int ngOmsTransferItemId;

    /**
     * Starts with type TRADE and every other field at its Java default; time stays 0, so setTime
     * must be called before build().
     */
    public Builder() {
      transferId = 0;
      ticketId = 0;
      accountId = 0;
      orderId = 0;
      executionId = 0;
      userNoteId = 0;
      type = TransferType.TRADE;
      ngOmsTransferItemId = 0;
    }

    /**
     * Copies every field, including the stored open cost effect, so building again without changes
     * reproduces the source's values.
     */
    public Builder(BalanceAdjustment another) {
      if (another == null) throw new NullPointerException("another");
      this.transferId = another.transferId;
      this.ticketId = another.ticketId;
      this.accountId = another.accountId;
      this.orderId = another.orderId;
      this.executionId = another.executionId;
      this.userNoteId = another.userNoteId;
      this.time = another.time;
      this.amount = another.amount;
      this.cost = another.cost;
      this.openCostEffect = another.openCostEffect;
      this.type = another.type;
      this.settlementDayId = another.settlementDayId;
      this.orderReason = another.orderReason;
      this.autotrade = another.autotrade;
      this.ngOmsTransferItemId = another.ngOmsTransferItemId;
      this.correcting  = another.correcting;
      this.tradeDayId = another.tradeDayId;
    }

    /**
     * Takes only what a Transfer supplies; openCostEffect, settlementDayId, tradeDayId, correcting
     * and ngOmsTransferItemId stay at zero or false until set.
     */
    public Builder(Transfer transfer) {
      if (transfer == null) throw new NullPointerException("transfer");
      this.transferId = transfer.getTransferId();
      this.time = transfer.getTime();
      this.amount = transfer.getAmount();
      this.cost = transfer.getCost();
      this.userNoteId = transfer.getUserNoteId();
      this.ticketId = transfer.getTicketId();
      this.accountId = transfer.getAccountId();
      this.orderId = transfer.getOrderId();
      this.executionId = transfer.getExecutionId();
      this.type = transfer.getType();
      this.orderReason = transfer.getOrderReason();
      this.autotrade = transfer.isAutotrade();
    }

    public Builder setTransferId(long transferId) {
      this.transferId = transferId;
      return this;
    }

    public Builder setTime(long time) {
      this.time = time;
      return this;
    }

    public Builder setAmount(double amount) {
      this.amount = amount;
      return this;
    }

    public Builder setCost(double cost) {
      this.cost = cost;
      return this;
    }

    public Builder setUserNoteId(int userNoteId) {
      this.userNoteId = userNoteId;
      return this;
    }

    public Builder setTicketId(long ticketId) {
      this.ticketId = ticketId;
      return this;
    }

    public Builder setAccountId(int accountId) {
      this.accountId = accountId;
      return this;
    }

    public Builder setOrderId(long orderId) {
      this.orderId = orderId;
      return this;
    }

    public Builder setOpenCostEffect(double openCostEffect) {
      this.openCostEffect = openCostEffect;
      return this;
    }

    public Builder setExecutionId(long executionId) {
      this.executionId = executionId;
      return this;
    }

    /**
     * This is the only setter that checks for null; the copy constructors take type as given.
     */
    public Builder setTransferType(TransferType type) {
      if (type == null) throw new IllegalArgumentException("type cannot be null");
      this.type = type;
      return this;
    }

    public Builder setSettlementDayId(int settlementDayId) {
      this.settlementDayId = settlementDayId;
      return this;
    }

    public Builder setTradeDayId(int tradeDayId) {
      this.tradeDayId = tradeDayId;
      return this;
    }

    public Builder setOrderReason(OrderReason orderReason) {
      this.orderReason = orderReason;
      return this;
    }

    public Builder setAutotrade(boolean autotrade) {
      this.autotrade = autotrade;
      return this;
    }

    public Builder setNgOmsTransferItemId(int ngOmsTransferItemId) {
      this.ngOmsTransferItemId = ngOmsTransferItemId;
      return this;
    }

    public Builder setCorrecting(boolean correcting) {
      this.correcting = correcting;
      return this;
    }

    /**
     * A zero time is the only state rejected here; every other field may remain at its default.
     */
    public BalanceAdjustment build() {
      if (this.time == 0) throw new IllegalStateException("time cannot be zero");
      return new BalanceAdjustment(this);
    }
  }
}
