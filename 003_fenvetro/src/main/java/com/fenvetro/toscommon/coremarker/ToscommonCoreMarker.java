package com.fenvetro.toscommon.coremarker;

/**
 * Private marker class to indicate that we're running in toscommon jar.
 * Does nothing useful for the customers.
 */
@SuppressWarnings({"SameReturnValue", "RedundantSuppression"})
public final class ToscommonCoreMarker {
    // Only the presence of this class matters, so it can never be instantiated.
    private ToscommonCoreMarker() {}
}
