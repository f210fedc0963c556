/*
 * Creates empty function collections while the concrete FunctionCollection class stays
 * package-private.
 */
package com.fenvetro.tos.thinkscript.functions;

public class FunctionCollectionFactory {
    private FunctionCollectionFactory() {
        // preventing instance creation
    }

    public static IFunctionCollection create() {
        return new FunctionCollection();
    }
}
