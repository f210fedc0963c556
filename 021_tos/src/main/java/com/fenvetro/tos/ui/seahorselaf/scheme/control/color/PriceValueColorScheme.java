package com.fenvetro.tos.ui.seahorselaf.scheme.control.color;

/**
 * Component colors of a price value in each of its states: up, down, neutral, stale, and the
 * short highlight after an update in each direction.
 */
public interface PriceValueColorScheme {

    ComponentColorScheme getUpColorScheme();

    ComponentColorScheme getDownColorScheme();

    ComponentColorScheme getNeutralColorScheme();

    ComponentColorScheme getStaleColorScheme();

    ComponentColorScheme getUpdateUpColorScheme();

    ComponentColorScheme getUpdateDownColorScheme();

    ComponentColorScheme getUpdateNeutralColorScheme();
}
