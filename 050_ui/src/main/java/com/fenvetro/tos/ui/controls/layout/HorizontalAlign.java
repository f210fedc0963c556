/*
 * Three horizontal alignment choices used to position a line of components.
 */
package com.fenvetro.tos.ui.controls.layout;

public enum HorizontalAlign {
  LEFT, CENTER, RIGHT;
}
