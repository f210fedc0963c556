/*
 * Property key that resolves to the order editor used by alert dialogs: an injected fake editor
 * when one is set, otherwise the dialog got or created for the context.
 */
package com.fenvetro.tos.ui.user.oeditor;

import com.fenvetro.pcontext.PropertyContext;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.ui.user.alert.dialog.AlertEditorDialog;

public class AlertEditorPropertyKey extends PropertyKey<OrderEditor> {
    private OrderEditor fakeOrderEditor;

    public AlertEditorPropertyKey() {
        super(OrderEditor.class);
    }

    @Override
    public OrderEditor getValue(PropertyContext context) {
        return fakeOrderEditor != null ? fakeOrderEditor : AlertEditorDialog.getOrCreate(context);
    }

    /**
     * Passing null restores the normal lookup.
     */
    public void setFakeOrderEditor(OrderEditor fakeOrderEditor) {
        this.fakeOrderEditor = fakeOrderEditor;
    }
}
