/*
 * Context key telling EarningsPanel whether its symbol-dependent header parts are visible.
 */
package com.fenvetro.tos.ui.user.earnings;

import com.fenvetro.pcontext.BooleanKey;

class SymbolDependentHeaderVisible {
  public static final BooleanKey PROPERTY_KEY = new BooleanKey();
}
