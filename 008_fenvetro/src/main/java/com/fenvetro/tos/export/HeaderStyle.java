/*
 * Two stateless header style instances that differ only by identity.
 */
package com.fenvetro.tos.export;

public class HeaderStyle {
    public static final HeaderStyle NORMAL = new HeaderStyle();
    public static final HeaderStyle INVISIBLE = new HeaderStyle();
}
