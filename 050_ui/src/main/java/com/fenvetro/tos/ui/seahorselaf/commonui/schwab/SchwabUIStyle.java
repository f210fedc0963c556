package com.fenvetro.tos.ui.seahorselaf.commonui.schwab;

/**
 * This enum helps to differ our kind of Schwab related components.
 */
public enum SchwabUIStyle {
    /**
     * The constants carry no data; only their identity tells styles apart.
     */
    BLUE,
    BROWN,
    GREEN
}
