/*
 * Exception naming a missing alert as AL#id, or AL#id#version when a version is given, e.g.
 * AL#42#3.
 */
package com.fenvetro.tos.api;

import net.jcip.annotations.Immutable;

@Immutable
public class AlertNotFoundException extends ApplicationException {

    public AlertNotFoundException(long alertId) {
        super("AL#" + alertId);
    }

    public AlertNotFoundException(long alertId, int version) {
        super("AL#" + alertId + "#" + version);
    }

}
