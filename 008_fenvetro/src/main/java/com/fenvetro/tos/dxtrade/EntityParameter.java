/*
 * Links each column name that may appear in a response header to the DataEntityBuilder setter that
 * stores that column's text. EntityType lists these constants to define its columns and joins
 * their names to check headers. The parser calls assignBuilderValue once for each value of a row,
 * in column order.
 */
package com.fenvetro.tos.dxtrade;

import java.text.ParseException;

public enum EntityParameter {
  
  EVENT_SYMBOL("EventSymbol", EntitiesStreamParser.DataEntityBuilder::setEventSymbol),
  EVENT_TIME("EventTime", EntitiesStreamParser.DataEntityBuilder::setEventTime),
  
  TIME("Time", EntitiesStreamParser.DataEntityBuilder::setTime),
  SEQUENCE("Sequence", EntitiesStreamParser.DataEntityBuilder::setSequence),
  EXCHANGE_CODE("ExchangeCode", EntitiesStreamParser.DataEntityBuilder::setExchangeCode),
  PRICE("Price", EntitiesStreamParser.DataEntityBuilder::setPrice),
  SIZE("Size", EntitiesStreamParser.DataEntityBuilder::setSize),
  BID_PRICE("BidPrice", EntitiesStreamParser.DataEntityBuilder::setBidPrice),
  BID_TIME("BidTime", EntitiesStreamParser.DataEntityBuilder::setBidTime),
  BID_EXCHANGE_CODE("BidExchangeCode", EntitiesStreamParser.DataEntityBuilder::setBidExchangeCode),
  BID_SIZE("BidSize", EntitiesStreamParser.DataEntityBuilder::setBidSize),
  ASK_PRICE("AskPrice", EntitiesStreamParser.DataEntityBuilder::setAskPrice),
  ASK_TIME("AskTime", EntitiesStreamParser.DataEntityBuilder::setAskTime),
  ASK_EXCHANGE_CODE("AskExchangeCode", EntitiesStreamParser.DataEntityBuilder::setAskExchangeCode),
  ASK_SIZE("AskSize", EntitiesStreamParser.DataEntityBuilder::setAskSize),
  SALE_CONDITIONS("SaleConditions", EntitiesStreamParser.DataEntityBuilder::setSaleConditions),
  FLAGS("Flags", EntitiesStreamParser.DataEntityBuilder::setFlags); 

  private final String name;
  /**
   * Method reference, called with the row's builder and the raw cell text.
   */
  private final BiConsumer<EntitiesStreamParser.DataEntityBuilder, String> setter;

  EntityParameter(String name, BiConsumer<EntitiesStreamParser.DataEntityBuilder, String> setter) {
    this.name = name;
    this.setter = setter;
  }

  public String getName() {
    return name;
  }

  /**
   * Declared here because java.util.function.BiConsumer cannot throw the checked ParseException
   * that the date setters raise.
   */
  private interface BiConsumer<T, U> {
    void accept(T builder, U value) throws ParseException, NumberFormatException;
  }

  public void assignBuilderValue(EntitiesStreamParser.DataEntityBuilder builder, String value) 
      throws ParseException, NumberFormatException {
    setter.accept(builder, value);
  }
}
