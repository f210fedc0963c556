/*
 * Marker type shared by the table and plain-text items of a document.
 */
package com.fenvetro.tos.export.targets.print;

interface Info {
}
