/*
 * Builds the command element for a structure word from the parse context; the only structure it
 * handles is "if".
 */
package com.fenvetro.tos.rules.impl.symbols;

import com.fenvetro.tos.rules.impl.elements.CommandElement;
import com.fenvetro.tos.rules.impl.parse.ParseProcessContext;

public interface StructureWordVisitor {

    CommandElement visitIfStructure(ParseProcessContext ppContext);

}
