/*
 * Default structure word that carries only a name and code. It declines every visitor, so it works
 * as a plain keyword with no parsing behaviour of its own.
 */
package com.fenvetro.tos.rules.impl.symbols;

import com.fenvetro.tos.rules.impl.elements.CommandElement;
import com.fenvetro.tos.rules.impl.parse.ParseProcessContext;

public class StructureWordImpl extends KeyWordSymbolImpl implements StructureWord {


    public StructureWordImpl(String name, String code) {
        super(name, code);
    }

    @Override
    public boolean acceptsVisitor(StructureWordVisitor visitor) {
        return false;
    }

    @Override
    public CommandElement visit(StructureWordVisitor visitor, ParseProcessContext ppContext) {
        throw new UnsupportedOperationException();
    }

}
