/*
 * Defines the entity types a response can contain, each with a name, a GUI title, a selectable
 * flag and the ordered columns of its rows. The parser finds a type by the name in a row's first
 * cell. It checks headers against getHeaderParametersAsString and assigns row values in the order
 * of getHeaderParameters.
 */
package com.fenvetro.tos.dxtrade;

import com.fenvetro.tos.localizer.LocalizerHook;

import org.jetbrains.annotations.NonNls;

import static com.fenvetro.tos.dxtrade.EntityParameter.*;

public enum EntityType {
  
  /**
   * The names of TIME_AND_SALE and QUOTE come from LocalizerHook.getString_u with the given key
   * and default, while FX_TIME_AND_SALE uses a fixed name.
   */
  TIME_AND_SALE(LocalizerHook.getString_u("clientbase.dxtrade.EntityType.TimeAndSale", "TimeAndSale"), 
      EntityTypeGuiTitle.TRADES, true, EVENT_SYMBOL, EVENT_TIME, TIME, SEQUENCE, EXCHANGE_CODE, PRICE, SIZE, BID_PRICE,
      ASK_PRICE, SALE_CONDITIONS, FLAGS),
  
  @NonNls
  FX_TIME_AND_SALE("ForexTimeAndSale", EntityTypeGuiTitle.TRADES, false, EVENT_SYMBOL, EVENT_TIME, TIME, SEQUENCE, 
      EXCHANGE_CODE, PRICE, SIZE, BID_PRICE, ASK_PRICE, SALE_CONDITIONS, FLAGS),
  
  QUOTE(LocalizerHook.getString_u("clientbase.dxtrade.EntityType.Quote", "Quote"), 
      EntityTypeGuiTitle.QUOTES, true, EVENT_SYMBOL, EVENT_TIME,
      BID_TIME, BID_EXCHANGE_CODE, BID_PRICE, BID_SIZE, ASK_TIME, ASK_EXCHANGE_CODE, ASK_PRICE,
      ASK_SIZE); 

  private final String name;
  private final String guiTitle;
  private final boolean selectable;
  private final EntityParameter[] headerTitles;

  EntityType(String name, EntityTypeGuiTitle guiTitle, boolean selectable, EntityParameter... headerTitles) {
    this.name = name;
    this.guiTitle = guiTitle.getDisplayName();
    this.selectable = selectable;
    this.headerTitles = headerTitles;
  }

  public String getName() {
    return name;
  }

  public String getGuiTitle() {
    return guiTitle;
  }

  public boolean isSelectable() {
    return selectable;
  }

  /**
   * Returns the enum's own array rather than a copy, so callers must not change it.
   */
  public EntityParameter[] getHeaderParameters() {
    return headerTitles;
  }

  /**
   * For QUOTE this gives
   * "EventSymbol,EventTime,BidTime,BidExchangeCode,BidPrice,BidSize,AskTime,AskExchangeCode,AskPrice,AskSize".
   */
  public String getHeaderParametersAsString() {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < headerTitles.length; i++) {
      EntityParameter title = headerTitles[i];
      sb.append(title.getName());
      if (i < headerTitles.length - 1) {
        sb.append(",");
      }
    }
    return sb.toString();
  }

  /**
   * Linear search by exact, case-sensitive name; returns null when nothing matches.
   */
  public static EntityType getParameterByName(String parameterName) {
    for (EntityType parameter : EntityType.values()) {
      if (parameter.getName().equals(parameterName)) {
        return parameter;
      }
    }
    return null;
  }

  @Override
  public String toString() {
    return getName();
  }
}
