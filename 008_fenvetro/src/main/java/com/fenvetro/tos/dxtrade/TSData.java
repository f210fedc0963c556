/*
 * Immutable trade snapshot built from a TimeAndSale or ForexTimeAndSale row. The constructor
 * copies the trade fields from a DataEntityBuilder after all setters have run, so time already
 * includes the milliseconds added from the Sequence column. The flags integer packs several trade
 * attributes, which the boolean and side methods decode with bit masks. The quote-only getters
 * return 0.
 */
package com.fenvetro.tos.dxtrade;

import com.dxfeed.event.market.Side;

class TSData implements DataEntity {

  private final String eventSymbol;
  private final long eventTime;
  private final long time;
  private final int sequence;
  private final char exchangeCode;
  private final double price;
  private final long size;
  private final double bidPrice;
  private final double askPrice;
  private final String saleConditions;
  private final int flags;

  public TSData(EntitiesStreamParser.DataEntityBuilder builder) {
    this.eventSymbol = builder.getEventSymbol();
    this.eventTime = builder.getEventTime();
    // The builder's time is the parsed Time value plus the leading part of the Sequence value.
    this.time = builder.getTime();
    this.sequence = builder.getSequence();
    this.exchangeCode = builder.getExchangeCode();
    this.price = builder.getPrice();
    this.size = builder.getSize();
    this.bidPrice = builder.getBidPrice();
    this.askPrice = builder.getAskPrice();
    this.saleConditions = builder.getSaleConditions();
    this.flags = builder.getFlags();
  }

  @Override
  public EntityType getEntityType() {
    return EntityType.TIME_AND_SALE;
  }

  @Override
  public String getEventSymbol() {
    return eventSymbol;
  }

  @Override
  public long getEventTime() {
    return eventTime;
  }

  @Override
  public long getTime() {
    return time;
  }

  @Override
  public int getFlags() {
    return flags;
  }

  @Override
  public char getExchangeCode() {
    return exchangeCode;
  }

  @Override
  public double getPrice() {
    return price;
  }

  @Override
  public long getSize() {
    return size;
  }

  @Override
  public double getBidPrice() {
    return bidPrice;
  }

  @Override
  public double getAskPrice() {
    return askPrice;
  }

  @Override
  public String getExchangeSaleConditions() {
    return saleConditions;
  }

  // side is stored in bits 5-6 of flags
  @Override
  public Side getAggressorSide() {
    // Example: flags 0x45 gives (0x45 & 0x60) >> 5 = 2, which is passed to Side.valueOf; flags 0
    // gives 0.
    return Side.valueOf((flags & 0x60) >> 5);
  }

  @Override
  public boolean isSpreadLeg() {
    // Bit 0x10 is tested here, 8 for extended hours and 4 for a valid tick; each bit is
    // independent of the others.
    return (flags & 0x10) != 0;
  }

  @Override
  public boolean isExtendedTradingHours() {
    return (flags & 8) != 0;
  }

  @Override
  public boolean isValidTick() {
    return (flags & 4) != 0;
  }

  // event type is stored in the two lowest bits of flags
  @Override
  public boolean isNew() {
    // At most one of isNew, isCorrection and isCancel is true, for low-bit values 0, 1 and 2; a
    // value of 3 makes all three false. Example: 0x45 & 3 = 1, so isCorrection.
    return (flags & 3) == 0;
  }

  @Override
  public boolean isCorrection() {
    return (flags & 3) == 1;
  }

  @Override
  public boolean isCancel() {
    return (flags & 3) == 2;
  }

  //plug
  @Override
  public long getBidTime() {
    return 0;
  }

  //plug
  @Override
  public char getBidExchangeCode() {
    return 0;
  }

  //plug
  @Override
  public long getBidSize() {
    return 0;
  }

  //plug
  @Override
  public long getAskTime() {
    return 0;
  }

  //plug
  @Override
  public char getAskExchangeCode() {
    return 0;
  }

  //plug
  @Override
  public long getAskSize() {
    return 0;
  }

  //plug
  @Override
  public long getOrderId() {
    return 0;
  }

  @Override
  public String toString() {
    // Lists every stored trade field; the quote-only getters have no stored fields and are left
    // out.
    return String.format(
        "TimeAndSaleData{eventSymbol='%s', eventTime=%d, time=%d, sequence=%d, exchangeCode=%c," +
            " price=%f, size=%d, bidPrice=%f, askPrice=%f, saleConditions='%s', flags=%d}",
        eventSymbol, eventTime, time, sequence, exchangeCode, price, size, bidPrice, askPrice, saleConditions, flags);
  }
}
