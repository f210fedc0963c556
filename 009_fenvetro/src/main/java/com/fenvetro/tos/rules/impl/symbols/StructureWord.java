/*
 * Keywords that shape statements rather than expressions. A caller checks acceptsVisitor, and only
 * if it is true calls visit to have a StructureWordVisitor build a CommandElement from the parse
 * context.
 */
package com.fenvetro.tos.rules.impl.symbols;

import com.fenvetro.tos.rules.impl.elements.CommandElement;
import com.fenvetro.tos.rules.impl.parse.ParseProcessContext;

public interface StructureWord extends KeyWordSymbol {

    /**
     * Must be true before visit is called; the base implementation returns false and its visit
     * throws.
     */
    boolean acceptsVisitor(StructureWordVisitor visitor);

    CommandElement visit(StructureWordVisitor visitor, ParseProcessContext ppContext);

}
