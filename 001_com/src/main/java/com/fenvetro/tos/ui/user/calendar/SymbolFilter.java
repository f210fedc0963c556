/*
 * A calendar filter that passes a CalendarActivity when its symbol matches the context's symbol
 * settings. A non-empty SymbolProperty takes priority: it is parsed as a composite symbol and
 * matched part by part. When checkProduct is true, futures activities also match by their root
 * symbol. Otherwise the SymbolFilterProperty set decides by exact membership, and when neither is
 * set, every activity passes.
 */
package com.fenvetro.tos.ui.user.calendar;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.calendar.activities.CalendarActivity;
import com.fenvetro.tos.ui.user.pcontext.SymbolFilterProperty;
import com.fenvetro.tos.ui.user.pcontext.SymbolProperty;
import com.fenvetro.tos.util.CompositeSymbol;
import com.fenvetro.tos.util.SymbolUtil;
import com.miginfocom.util.filter.Filter;

import java.util.Set;

import org.jetbrains.annotations.NonNls;

@NonNls
public class SymbolFilter implements Filter {
  private static final long serialVersionUID = -4772134960789501414L;

  private final ContextDescriptor cd;
  /**
   * True by default through the one-argument constructor.
   */
  private final boolean checkProduct;

  public SymbolFilter(ContextDescriptor cd) {
    this(cd, true);
  }

  public SymbolFilter(ContextDescriptor cd, boolean checkProduct) {
    this.cd = cd;
    this.checkProduct = checkProduct;
  }

  @Override
  public boolean accept(Object o) {
    // Anything that is not a CalendarActivity, including null, is rejected.
    if (!(o instanceof CalendarActivity)) {
      return false;
    }
    String activitySymbol = ((CalendarActivity) o).getSymbol();
    final String symbol = SymbolProperty.KEY.getValue(cd);
    // An empty symbol string counts as unset and falls through to the symbol set.
    if (symbol != null && !symbol.isEmpty()) {
      return currentSymbolContainsActivitySymbol(symbol, activitySymbol);
    }
    final Set<String> symbolSet = SymbolFilterProperty.SYMBOLS.getValue(cd);
    // A non-null but empty set rejects every activity.
    if (symbolSet != null) {
      return symbolSet.contains(activitySymbol);
    }
    return true;
  }

  private boolean currentSymbolContainsActivitySymbol(String symbol, String activitySymbol) {
    CompositeSymbol compositeSymbol = CompositeSymbol.parseSymbol(symbol);
    // A symbol that cannot be parsed rejects everything instead of falling back to the set.
    if (compositeSymbol == null) {
      return false;
    }
    for (String simpleSymbol : compositeSymbol.getSymbols()) {
      if (simpleSymbol.equals(activitySymbol)) {
        return true;
      }
      // This lets a futures contract match when only its root appears among the composite's parts.
      if (checkProduct && SymbolUtil.isFuturesSymbol(activitySymbol)) {
        String futuresRootSymbol = SymbolUtil.getFuturesRootSymbol(activitySymbol);
        if (simpleSymbol.equals(futuresRootSymbol)) {
          return true;
        }
      }
    }
    return false;
  }

  @Override
  public String getName() {
    return "SymbolFilter";
  }
}
