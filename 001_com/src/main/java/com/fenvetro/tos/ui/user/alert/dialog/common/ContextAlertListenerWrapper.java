/*
 * Listens to one OrderDataNode property of a context, and each time it fires, reads the current
 * node and passes it on as an alert through fireAlertSetted, or passes null when the property
 * holds no node.
 */
package com.fenvetro.tos.ui.user.alert.dialog.common;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.util.OrderDataNode;

public class ContextAlertListenerWrapper extends AlertListenerWrapper {
    private final PropertyKey<OrderDataNode> key;
    private final ContextDescriptor cd;
  
    public ContextAlertListenerWrapper(ContextDescriptor cd, PropertyKey<OrderDataNode> key) {
        this.key = key;
        this.cd = cd;
        this.cd.addAndFireListener(key, this::propertyFired);
    }

    private void propertyFired(PropertyKey<?> key) {
        OrderDataNode node = this.key.getValue(cd);
        // The fired key argument is not used; the value is always re-read through the stored key.
        fireAlertSetted(node == null ? null : node.convertAsAlert());
    }
}
