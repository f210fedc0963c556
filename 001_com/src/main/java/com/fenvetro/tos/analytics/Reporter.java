/*
 * Contract for components that observe a context, filter events through ignore rules, and report
 * them.
 */
package com.fenvetro.tos.analytics;

import java.util.EventObject;

public interface Reporter<C, E extends EventObject> {

    void listen(C component);

    void addIgnoreRule(IgnoreRule<C, E> rule);

    void report(E event);

    void reportPostponed();

}
