package com.fenvetro.tos.rules.impl.parse;

import com.fenvetro.tos.rules.RuleExecutionException;
import com.fenvetro.tos.rules.impl.elements.CommandElement;
import com.fenvetro.tos.rules.impl.symbols.ScriptSymbol;
import com.fenvetro.tos.rules.impl.symbols.StructureWord;
import com.fenvetro.tos.rules.impl.symbols.StructureWordVisitor;

/**
 * Visit structure words and create different structures, parsing them from symbols.
 */
public class VisitStructureStrategy implements ParseCommandStrategy {

    /**
     * May be null until setVisitor is called. createStrategy builds it this way because the
     * visitor needs the chain that contains this strategy.
     */
    private StructureWordVisitor visitor;

    /**
     * Construct strategy with given visitor. If visitor == null than
     * visitor can be set later using <code>setVisitor(StructureWordVisitor visitor)</code>
     */
    public VisitStructureStrategy(StructureWordVisitor visitor) {
        this.visitor = visitor;
    }


    @Override
    public CommandElement parseCommand(ParseProcessContext ppContext) {
        // The guard ensures the cast below always sees a StructureWord that the visitor accepts.
        if (!acceptsInput(ppContext)) {
            throw new RuleExecutionException("Can't parse" + ppContext + "call acceptsInput first");
        }
        // The structure word is consumed, and the visitor parses the rest of the structure from
        // the same context.
        StructureWord sword = (StructureWord) ppContext.getSymbolsStream().nextSymbol();
        return sword.visit(visitor, ppContext);
    }

    @Override
    public boolean acceptsInput(ParseProcessContext ppContext) {
        // Only peeks, so a rejected symbol stays in the stream.
        ScriptSymbol symbol = ppContext.getSymbolsStream().nextSymbol(false);
        if (!(symbol instanceof StructureWord)) {
            return false;
        }
        StructureWord sword = (StructureWord) symbol;
        return sword.acceptsVisitor(visitor);
    }

    /**
     * Set structure visitor if it was not set in construction
     * @param visitor visitor
     */
    public void setVisitor(StructureWordVisitor visitor) {
        this.visitor = visitor;
    }
}
