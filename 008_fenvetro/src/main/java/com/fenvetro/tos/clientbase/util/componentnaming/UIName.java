/*
 * Sets an AWT component's name inline and returns the same component, so naming can wrap a
 * construction expression.
 */
package com.fenvetro.tos.clientbase.util.componentnaming;

import java.awt.Component;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public class UIName {
    private UIName () {}
    /**
     * A null component is passed through unchanged and no name is set.
     */
    public static <T extends Component> T set(@Nullable T comp, @NonNls String name) {
        if (comp != null) comp.setName(name);
        return comp;
    }
}
