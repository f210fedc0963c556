/*
 * Returns the single resource given at construction for both dark and bright requests, ignoring
 * the look and feel.
 */
package com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;

public class FixedResourceGetter<K> implements ResourceGetter<K> {

    private final K resource;

    public FixedResourceGetter(K resource) {
        this.resource = resource;
    }

    @Override
    public K getDarkResource(SeahorseLookAndFeel laf) { return resource; }

    @Override
    public K getBrightResource(SeahorseLookAndFeel laf) { return resource; }
}
