// Stand-in for the chart engine (com.fenvetro.toschart): told of the answer to a request.
package com.fenvetro.toschart.facade;

public interface AsyncResponseListener<T> {
    /**
     * Takes the answer once the request completes.
     */
    void requestCompeted(T response);
}
