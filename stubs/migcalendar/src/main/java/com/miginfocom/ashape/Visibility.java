// Stand-in for com.miginfocom.ashape.Visibility of MiG Calendar, the outside calendar component
// library that no registry serves.
package com.miginfocom.ashape;

/**
 * Whether a shape is painted.
 */
public enum Visibility {
    TRUE,
    FALSE
}
