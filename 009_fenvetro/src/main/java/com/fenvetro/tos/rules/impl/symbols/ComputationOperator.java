/*
 * An expression keyword that also exposes getArty; the default implementation sets it to 2.
 */
package com.fenvetro.tos.rules.impl.symbols;

public interface ComputationOperator extends ExpressionSymbol, KeyWordSymbol {

    int getArty();

}
