/*
 * Exposes a single float value giving the table header height.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.control.size;

public interface TableHeaderSizeScheme {

    float getHeaderHeight();

}
