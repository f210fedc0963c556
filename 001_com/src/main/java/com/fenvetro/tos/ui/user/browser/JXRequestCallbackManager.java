/*
 * Combines several per-browser URL request callbacks into the single InterceptUrlRequestCallback
 * the engine accepts. Callbacks are kept in a map keyed by browser, and on each request every
 * distinct callback is asked in turn, whichever browser made the request.
 */
package com.fenvetro.tos.ui.user.browser;

import com.teamdev.jxbrowser.net.callback.InterceptUrlRequestCallback;
import com.teamdev.jxbrowser.net.internal.rpc.InterceptRequest;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.jcip.annotations.NotThreadSafe;

import org.jetbrains.annotations.Nullable;

/**
 * This class is used to manage several request callback. You must invoke {@link #setRequestCallback} to add/remove
 * callback for specific browsers. The first callback response that intercepts the request stops the call chain.
 */
@NotThreadSafe
public class JXRequestCallbackManager implements InterceptUrlRequestCallback {

    /**
     * LinkedHashMap keeps callbacks in the order their browsers were first registered; replacing a
     * browser's callback keeps its place.
     */
    private final Map<JXBrowser, InterceptUrlRequestCallback> requestCallbacks = new LinkedHashMap<>();

    public void setRequestCallback(JXBrowser browser, @Nullable InterceptUrlRequestCallback callback) {
        if (callback != null) {
            this.requestCallbacks.put(browser, callback);
        }
        else {
            this.requestCallbacks.remove(browser);
        }
    }

    @Override
    @Nullable
    public Response on(Params params) {
        if (this.requestCallbacks.isEmpty()) {
            // With no callbacks the request proceeds unchanged.
            return Response.proceed();
        }

        Response response = null;
        // A callback registered for several browsers is called only once per request.
        Set<InterceptUrlRequestCallback> doneCallbacks = new HashSet<>();

        for (InterceptUrlRequestCallback callback : this.requestCallbacks.values()) {
            if (doneCallbacks.contains(callback)) {
                continue;
            }

            response = callback.on(params);

            // Only an INTERCEPT_WITH answer stops the loop; otherwise the next callback runs and
            // the last one's response is returned, so if callbacks A then B both proceed, B's
            // response is returned.
            if ((Object) response instanceof InterceptRequest.Response) {
                InterceptRequest.Response.ActionCase actionCase =
                    ((InterceptRequest.Response) (Object) response).getActionCase();

                if (actionCase == InterceptRequest.Response.ActionCase.INTERCEPT_WITH) {
                    return response;
                }
            }

            doneCallbacks.add(callback);
        }

        return response;
    }

}
