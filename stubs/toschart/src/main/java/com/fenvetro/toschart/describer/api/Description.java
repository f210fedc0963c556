// Stand-in for the chart engine (com.fenvetro.toschart): what the describer says about a chart,
// or why it could not say anything.
package com.fenvetro.toschart.describer.api;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

/**
 * Either a success, with the parts of the text in order, or a failure, with its message.
 */
public final class Description implements Serializable {
    private static final long serialVersionUID = 1L;

    private final List<String> parts;
    private final String error;

    private Description(List<String> parts, String error) {
        this.parts = parts;
        this.error = error;
    }

    public static Description success(List<String> parts) {
        return new Description(Collections.unmodifiableList(new ArrayList<>(parts)), null);
    }

    public static Description failure(String error) {
        return new Description(null, error);
    }

    /**
     * @return what onSuccess gives for the parts of a success, or what onFailure gives for the
     * message of a failure
     */
    public <R> R match(Function<? super List<String>, ? extends R> onSuccess, Function<? super String,
            ? extends R> onFailure) {
        return parts != null ? onSuccess.apply(parts) : onFailure.apply(error);
    }
}
