/*
 * Sends a Request for a given bean method and parameters in the stored context, and routes each
 * completion to the model's requestCompleted callback.
 */
package com.fenvetro.tos.ui.user.alert.dialog.common;

import com.fenvetro.tos.invoker.BeanMethod;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.Request;

public class NotifyFieldsRequestProcessor {
    private final ContextDescriptor cd;
    private final AlertNotifyWithModel model;

    public NotifyFieldsRequestProcessor(ContextDescriptor cd, AlertNotifyWithModel model) {
        this.cd = cd;
        this.model = model;
    }

    public void invokeMethod(BeanMethod method, Object... params) {
        // The processor itself is passed as the request's source.
        new Request(this, cd, method, params).setListener(model::requestCompleted).send();
    }
}
