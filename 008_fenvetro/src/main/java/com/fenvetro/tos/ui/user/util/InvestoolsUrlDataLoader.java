/*
 * Loads the Investools URL data for one context: the constructor binds the property key on the
 * context descriptor and sends a service request, and the completion callback stores the result
 * under that key.
 */
package com.fenvetro.tos.ui.user.util;

import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.data.InvestoolsUrlData;
import com.fenvetro.tos.invoker.beans.ExternalServicesDescriptor;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.Request;

public class InvestoolsUrlDataLoader {
    public static final PropertyKey<InvestoolsUrlData> INVESTOOLSURL_KEY =
        new PropertyKey<>(InvestoolsUrlData.class);
    private final ContextDescriptor cd;

    public InvestoolsUrlDataLoader(ContextDescriptor cd) {
        this.cd = cd;
        cd.bind(INVESTOOLSURL_KEY);
        new Request(this, cd, ExternalServicesDescriptor.GET_INVESTOOLS_URL).setListener(this::requestCompleted)
            .send();
    }

    private void requestCompleted(Request request) {
        // The cast requires the request result to be InvestoolsUrlData or null; any other type
        // throws ClassCastException.
        InvestoolsUrlData investoolsUrlData = (InvestoolsUrlData) request.getResult();
        INVESTOOLSURL_KEY.setValue(cd, investoolsUrlData);
    }

}
