/*
 * Immutable quote snapshot built from one parsed Quote row. The constructor copies the bid and ask
 * fields out of a DataEntityBuilder, so it must run after all of the row's setters. DataEntity
 * methods that only apply to trades return fixed neutral values. This lets quotes and trades go
 * through the same interface.
 */
package com.fenvetro.tos.dxtrade;

import com.dxfeed.event.market.Side;

class QuoteData implements DataEntity {
  private final String eventSymbol;
  private final long eventTime;
  private final double bidPrice;
  private final long bidTime;
  private final char bidExchangeCode;
  private final long bidSize;
  private final double askPrice;
  private final long askTime;
  private final char askExchangeCode;
  private final long askSize;

  /**
   * Fields whose column failed to parse hold the builder's defaults, such as 0 for sizes or '\0'
   * for exchange codes.
   */
  public QuoteData(EntitiesStreamParser.DataEntityBuilder builder) {
    this.eventSymbol = builder.getEventSymbol();
    this.eventTime = builder.getEventTime();
    this.bidPrice = builder.getBidPrice();
    this.bidTime = builder.getBidTime();
    this.bidExchangeCode = builder.getBidExchangeCode();
    this.bidSize = builder.getBidSize();
    this.askPrice = builder.getAskPrice();
    this.askTime = builder.getAskTime();
    this.askExchangeCode = builder.getAskExchangeCode();
    this.askSize = builder.getAskSize();
  }

  @Override
  public EntityType getEntityType() {
    return EntityType.QUOTE;
  }

  @Override
  public String getEventSymbol() {
    return eventSymbol;
  }

  @Override
  public long getTime() {
    // Quote rows have no Time column, so the event time also serves as the entity's time.
    return eventTime;
  }

  @Override
  public long getEventTime() {
    return eventTime;
  }

  @Override
  public double getBidPrice() {
    return bidPrice;
  }

  @Override
  public long getBidTime() {
    return bidTime;
  }

  @Override
  public char getBidExchangeCode() {
    return bidExchangeCode;
  }

  @Override
  public long getBidSize() {
    return bidSize;
  }

  @Override
  public double getAskPrice() {
    return askPrice;
  }

  @Override
  public long getAskTime() {
    return askTime;
  }

  @Override
  public char getAskExchangeCode() {
    return askExchangeCode;
  }

  @Override
  public long getAskSize() {
    return askSize;
  }

  // plug
  @Override
  public int getFlags() {
    return 0;
  }

  // plug
  @Override
  public char getExchangeCode() {
    return 0;
  }

  // plug
  @Override
  public double getPrice() {
    return 0;
  }

  // plug
  @Override
  public long getSize() {
    return 0;
  }

  // plug
  @Override
  public String getExchangeSaleConditions() {
    return "";
  }

  // plug
  @Override
  public Side getAggressorSide() {
    return Side.UNDEFINED;
  }

  // plug
  @Override
  public boolean isSpreadLeg() {
    return false;
  }

  // plug
  @Override
  public boolean isExtendedTradingHours() {
    return false;
  }

  // plug
  @Override
  public boolean isValidTick() {
    return false;
  }

  // plug
  @Override
  public boolean isNew() {
    return false;
  }

  // plug
  @Override
  public boolean isCorrection() {
    return false;
  }

  // plug
  @Override
  public boolean isCancel() {
    return false;
  }

  // plug
  @Override
  public long getOrderId() {
    return 0;
  }
}
