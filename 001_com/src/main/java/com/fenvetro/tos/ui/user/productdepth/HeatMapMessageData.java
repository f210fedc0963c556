/*
 * Adapts a HeatMapMessage to a heat-map node. The name is the symbol, and the tile weight is the
 * absolute capitalization. The colour comes from the provider for the price change, and the
 * tooltip lines are built from localized format strings. The wrapped message can be swapped with
 * setData.
 */
package com.fenvetro.tos.ui.user.productdepth;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.columns.FormattedValue;
import com.fenvetro.tos.ui.user.productdepth.heatmap.HeatMapNodeData;
import com.fenvetro.tos.ui.user.productdepth.heatmap.HeatmapColorProvider;
import com.fenvetro.tos.util.HeatMapMessage;

import java.awt.Color;

public class HeatMapMessageData implements HeatMapNodeData {

  private HeatMapMessage data;

  public HeatMapMessageData(HeatMapMessage data) {
    this.data = data;
  }

  public HeatMapMessage getData() {
    return data;
  }

  public void setData(HeatMapMessage data) {
    this.data = data;
  }

  @Override
  public String getName() {
    return data.getSymbol();
  }

  @Override
  public double getWeight() {
    // A NaN capitalization gives weight 0, and negatives count by magnitude, so -5e9 weighs 5e9.
    return !Double.isNaN(data.getCapitalization()) ? Math.abs(data.getCapitalization()) : 0D;
  }

  @Override
  public Color getColor(HeatmapColorProvider colorProvider) {
    return colorProvider.getColor(data.getPriceChange());
  }

  @Override
  public String[] getToolTipTextLines(ContextDescriptor cd) {
    // Four lines in a fixed order: description, last price, percent change and market cap.
    return new String[]{getDescription(cd), getLast(), getChange(), getMarketCap()};
  }

  private String getLast() {
    return String.format(LAST, FormattedValue.getDouble(data.getLast(), DoubleFormat.QUOTE));
  }

  private String getChange() {
    FormattedValue formattedPercent = FormattedValue.getPercentChange(data.getPriceChange());
    return String.format(CHANGE, formattedPercent);
  }

  private String getMarketCap() {
    return String.format(MARKET_CAP, FormattedValue.getDouble(data.getCapitalization(), DoubleFormat.MARKET_CAP));
  }

  private static final String LAST =
      LocalizerHook.getString_u("userbase.productdepth.heatmap.HeatMapToolTip.Last", "Last: %s");

  /**
   * "%%" prints a literal percent sign, so the line reads "% Change: " followed by the formatted
   * value.
   */
  private static final String CHANGE =
      LocalizerHook.getString_u("userbase.productdepth.heatmap.HeatMapToolTip.Change", "%% Change: %s");

  private static final String MARKET_CAP =
      LocalizerHook.getString_u("userbase.productdepth.heatmap.HeatMapToolTip.MarketCap", "Market Cap: %s");
}
