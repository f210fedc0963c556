package com.fenvetro.tos.ui.seahorselaf.util;

import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.util.LRUCache;

import java.awt.Font;

/**
 * Caching repository of {@link PaintableCharacter} instances by {@link IconFontCharacter} and {@link Font}.<br/>
 * Note, that this cache doesn't care about the color the character is painted with.
 */
public class PaintableCharacterCache {

    /**
     * At most 512 entries. Past that the least recently used entry is evicted, and its character
     * is created again on the next request.
     */
    private static final int MAX_SIZE = 512;
    private static final LRUCache<PaintableCharacterKey, PaintableCharacter> CACHE = new LRUCache<PaintableCharacterKey, PaintableCharacter>("PaintableCharacterCache", MAX_SIZE).registerMBean();

    private PaintableCharacterCache() {
    }

    /**
     * Get character (from cache or by creating new instance) by {@code iconCharacter} and {@code font}.
     */
    public static PaintableCharacter get(IconFontCharacter iconCharacter, Font font) {
        // A new key is built for each lookup. Value equality lets it find the cached entry.
        PaintableCharacterKey key = new PaintableCharacterKey(iconCharacter, font);
        // Color is not part of the key, so callers painting in different colors share one
        // instance.
        return CACHE.computeIfAbsent(key, v -> new PaintableCharacter(iconCharacter, font));
    }

    /**
     * Unique key for {@link PaintableCharacter} instance.<br/>
     * Since the relationship {@code iconChar} ▹▹▹ {@code paintableCharacter} is one to many (i.e. a single {@code iconChar}
     * can have multiple associated {@code paintableCharacter}'s with different fonts), we need to use {@code font} as a second
     * part of unique key.
     */
    private static class PaintableCharacterKey {
        private final IconFontCharacter iconCharacter;
        private final Font font;

        public PaintableCharacterKey(IconFontCharacter iconCharacter, Font font) {
            // Nulls are rejected here because equals and hashCode dereference both fields.
            if (iconCharacter == null) {
                throw new NullPointerException("iconCharacter");
            }
            if (font == null) {
                throw new NullPointerException("font");
            }
            this.iconCharacter = iconCharacter;
            this.font = font;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            PaintableCharacterKey that = (PaintableCharacterKey) o;

            // iconCharacter is compared by reference and font by value. hashCode combines the same
            // two fields, so equal keys hash alike.
            if (iconCharacter != that.iconCharacter) return false;
            return font.equals(that.font);
        }

        @Override
        public int hashCode() {
            int result = iconCharacter.hashCode();
            result = 31 * result + font.hashCode();
            return result;
        }

        @Override
        public String toString() {
            return "PaintableCharacterKey{" +
                    "iconCharacter=" + iconCharacter +
                    ", font=" + font +
                    '}';
        }
    }

}
