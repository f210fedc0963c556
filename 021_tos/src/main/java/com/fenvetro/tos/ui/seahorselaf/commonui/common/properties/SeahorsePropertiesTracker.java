package com.fenvetro.tos.ui.seahorselaf.commonui.common.properties;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;

import java.util.List;

/**
 * Default implementation of {@link PropertiesTracker}.
 *
 * <p>It picks the following trackers:
 * <ul>
 *     <li>{@link LayoutSizeSchemeTracker} - to update {@link LayoutSizeScheme} in compatible components on scheme change
 *     <li>{@link LAFAwareTracker} - to update LAF-aware fields
 *     <li>{@link OpaqueTracker} - to update {@link javax.swing.JComponent#isOpaque()}
 * </ul>
 */
public class SeahorsePropertiesTracker extends PropertiesTracker {
    private final LayoutSizeSchemeTracker layoutSizeSchemeTracker;

    /**
     * The same LayoutSizeSchemeTracker instance is put in the tracker list and returned by the
     * getter, so callers read the schemes it cached on install.
     */
    public SeahorsePropertiesTracker(SeahorseLookAndFeel laf) {
        this(laf, new LayoutSizeSchemeTracker(laf));
    }

    /**
     * Private so the shared tracker can be passed both to the super call and to the field.
     */
    private SeahorsePropertiesTracker(SeahorseLookAndFeel laf, LayoutSizeSchemeTracker layoutSizeSchemeTracker) {
        super(createTrackers(laf, layoutSizeSchemeTracker));
        this.layoutSizeSchemeTracker = layoutSizeSchemeTracker;
    }

    private static List<Tracker> createTrackers(SeahorseLookAndFeel laf, LayoutSizeSchemeTracker layoutSizeTracker) {
        // List.of gives an immutable list in this order and rejects null entries.
        return List.of(layoutSizeTracker, new LAFAwareTracker(laf), new OpaqueTracker());
    }

    /**
     * Returns {@link LayoutSizeSchemeTracker} used for getting {@link LayoutSizeScheme} for specified {@code JComponent}
     */
    public LayoutSizeSchemeTracker getLayoutSizeSchemeTracker() {
        return layoutSizeSchemeTracker;
    }
}
