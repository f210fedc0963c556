/*
 * First-in-first-out list of pending requests plus a current marker for the head being sent. While
 * current is set, peekAndSetCallingFlag returns null. Either removeAndClearCallingFlag or
 * clearCallingFlag resets the marker.
 */
package com.fenvetro.tos.ui.net.qdrmi;

import com.fenvetro.tos.ui.net.Request;

import java.util.LinkedList;

class RequestQueue {

    private final LinkedList<Request> queue = new LinkedList<>();
    private Request current;

    public synchronized void add(Request request) {
        queue.add(request);
    }

    public synchronized Request removeAndClearCallingFlag() {
        current = null;
        return queue.poll();
    }

    public synchronized Request peekAndSetCallingFlag() {
        if (current != null) {
            return null;
        }
        current = queue.peek();
        return current;
    }

    public synchronized Request getCurrent() {
        return current;
    }

    public synchronized void clearCallingFlag() {
        current = null;
    }
}
