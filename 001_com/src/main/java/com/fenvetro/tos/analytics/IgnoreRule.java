/*
 * Decides, per context and event, whether an event should be skipped.
 */
package com.fenvetro.tos.analytics;

import java.util.EventObject;

public interface IgnoreRule<C, E extends EventObject> {

    boolean isIgnored(C context, E event);

}
