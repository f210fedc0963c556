/*
 * Loads and caches artwork for order groups. getImage builds a Key from the requested size and the
 * group's marker, and on a cache miss loads a resource whose name is the marker's UI code, an
 * underscore and the size's UI code. A RuntimeException from loading is swallowed and returned as
 * null.
 */
package com.fenvetro.tos.ui.sharedconfiguration.screenshot;

import com.fenvetro.tos.data.OrderGroup;
import com.fenvetro.tos.util.ImageUtil;
import com.fenvetro.tos.util.OrderGroupMarker;

import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class AdvancedOrderImageProvider {
    /**
     * Per-instance cache, so a newly created provider starts empty.
     */
    private final Map<Key, BufferedImage> cache = new HashMap<>();

    public BufferedImage getImage(OrderGroup orderGroup, ImageSize imageSize) {
        // Keyed on the marker rather than the group, so groups with equal markers share one image
        // per size.
        return cache.computeIfAbsent(new Key(imageSize, orderGroup.getMarker()),
                key -> {
                    // For example, a marker code abc with ImageSize.FULL gives the name abc_full.
                    String imageName = key.marker.getUiCode() + "_" + key.imageSize.getUiCode();
                    try {
                        return ImageUtil.loadImage(imageName, AdvancedOrderImageProvider.class);
                    } catch (RuntimeException re) {
                        // HashMap.computeIfAbsent stores nothing when the function returns null,
                        // so a failing name is loaded again on the next call.
                        return null;
                    }
                });
    }


    /**
     * Value equality over both fields lets computeIfAbsent find entries made by earlier calls.
     */
    private static class Key {
        public final ImageSize imageSize;
        public final OrderGroupMarker marker;

        public Key(ImageSize imageSize, OrderGroupMarker marker) {
            this.imageSize = imageSize;
            this.marker = marker;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Key key = (Key) o;
            return Objects.equals(imageSize, key.imageSize) && Objects.equals(marker, key.marker);
        }

        @Override
        public int hashCode() {
            return Objects.hash(imageSize, marker);
        }
    }
}
