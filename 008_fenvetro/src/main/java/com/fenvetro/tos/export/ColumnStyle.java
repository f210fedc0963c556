/*
 * Three column styles that Exporter.beginColumn stores until endColumn clears it.
 */
package com.fenvetro.tos.export;

public enum ColumnStyle {
    LEFT,
    RIGHT,
    CENTER;
}
