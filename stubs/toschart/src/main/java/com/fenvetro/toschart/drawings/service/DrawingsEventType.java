// Stand-in for the chart engine (com.fenvetro.toschart): the kinds of changes to a user's drawings.
package com.fenvetro.toschart.drawings.service;

/**
 * What changed: a drawing set, the drawings of a set, or the default drawings.
 */
public enum DrawingsEventType {
    DRAWING_SET_CREATED,
    DRAWING_SET_RENAMED,
    DRAWING_SET_DELETED,
    DRAWING_SET_FLAVOR_SET,
    DRAWINGS_UPDATED,
    DRAWINGS_DELETED,
    DRAWING_DEFAULTS_SET,
    DRAWING_DEFAULTS_RESET,
    DRAWING_DEFAULTS_RESET_ALL
}
