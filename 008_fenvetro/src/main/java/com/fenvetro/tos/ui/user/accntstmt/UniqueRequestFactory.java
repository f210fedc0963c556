package com.fenvetro.tos.ui.user.accntstmt;

import com.fenvetro.tos.invoker.BeanMethod;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.Request;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.Objects;
import java.util.Optional;
import java.util.Queue;

import org.jetbrains.annotations.NotNull;

/**
 * This factory accepts requests' creation and only returns new request object if the same request is not
 * among the recently created ones kept in the history.
 * Otherwise {@code Optional.empty()} is returned.
 * Requests are kept in the history until it overflows or the returned request is explicitly removed,
 * see {@link #remove(Request)}.
 */
public class UniqueRequestFactory {

    /**
     * Only the last two creations are remembered; a third one evicts the oldest.
     */
    private static final int DEFAULT_REQUEST_HISTORY_LENGTH = 2;

    private final Object source;
    private final ContextDescriptor cd;
    private final int historyLength;
    private final Queue<RequestData> requests = new LinkedList<>();

    public UniqueRequestFactory(@NotNull Object source, @NotNull ContextDescriptor cd) {
        this(source, cd, DEFAULT_REQUEST_HISTORY_LENGTH);
    }

    /**
     * historyLength must be at least 1. With 0, the first create removes from an empty queue, and
     * Queue.remove throws NoSuchElementException.
     */
    public UniqueRequestFactory(@NotNull Object source, @NotNull ContextDescriptor cd, int historyLength) {
        this.source = source;
        this.cd = cd;
        this.historyLength = historyLength;
    }

    /**
     * Returns a request, if it is not in the history for the given params.
     */
    @NotNull
    public Optional<Request> create(@NotNull BeanMethod method, @NotNull Object[] params) {
        RequestData data = new RequestData(method, params);
        // Checked before eviction and insertion, so a duplicate is still appended. Sending A twice
        // leaves [A, A] in the history and returns empty the second time.
        boolean contains = requests.contains(data);
        if (requests.size() >= historyLength) {
            // Remove the oldest one
            requests.remove();
        }
        // Add the last
        requests.add(data);

        return contains ? Optional.empty() : Optional.of(new Request(source, cd, method, params));
    }

    /**
     * Removes the entries matching the given request's method and params from the history.
     */
    public void remove(@NotNull Request request) {
        RequestData data = new RequestData(request);
        // removeIf drops every equal entry, including duplicates appended by repeated creates.
        requests.removeIf(data::equals);
    }

    private static final class RequestData {
        private final BeanMethod method;
        private final Object[] params;

        RequestData(@NotNull Request request) {
            this(request.getMethod(), request.getParams());
        }

        RequestData(@NotNull BeanMethod method, @NotNull Object[] params) {
            this.method = method;
            // Shallow copy: later changes to the caller's array do not alter the stored key, but
            // changes inside the elements do.
            this.params = params.clone();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || obj.getClass() != this.getClass()) {
                return false;
            }
            RequestData data = (RequestData) obj;
            // Arrays.equals compares elements with equals, so deduplication works only for
            // parameters with value equality. hashCode uses the same fields to stay consistent.
            return this.method.equals(data.method) &&
                Arrays.equals(this.params, data.params);
        }

        @Override
        public int hashCode() {
            int result = Objects.hash(method);
            result = 31 * result + Arrays.hashCode(params);
            return result;
        }
    }
}
