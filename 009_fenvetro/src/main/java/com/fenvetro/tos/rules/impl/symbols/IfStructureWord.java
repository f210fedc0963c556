/*
 * The "if" structure word. Unlike the base StructureWordImpl, it accepts visitors and hands
 * parsing to visitIfStructure with the current parse context.
 */
package com.fenvetro.tos.rules.impl.symbols;

import com.fenvetro.tos.rules.impl.elements.CommandElement;
import com.fenvetro.tos.rules.impl.parse.ParseProcessContext;

public class IfStructureWord extends StructureWordImpl {

    public IfStructureWord() {
        super("IF_SYMBOL", "if");
    }

    @Override
    public boolean acceptsVisitor(StructureWordVisitor visitor) {
        return true;
    }

    @Override
    public CommandElement visit(StructureWordVisitor visitor, ParseProcessContext ppContext) {
        return visitor.visitIfStructure(ppContext);
    }

}
