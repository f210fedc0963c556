/*
 * Constraints that mark a component as a separator for EvenlyWithSeparatorsLogic and always use
 * the shared HidingShrinkableLogic instance.
 */
package com.fenvetro.tos.ui.controls.layout.shrinkable;

import com.fenvetro.toschart.widgets.shrinkable.HidingShrinkableLogic;
import com.fenvetro.toschart.widgets.shrinkable.ShrinkableConstraints;

public class ShrinkableSeparatorConstraints extends ShrinkableConstraints<HidingShrinkableLogic> {
    public ShrinkableSeparatorConstraints() {
        super(HidingShrinkableLogic.INSTANCE);
    }
}
