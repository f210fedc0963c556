/*
 * Cache key that identifies an entry by source text and strategy class; traceInfo is carried only
 * for toString.
 */
package com.fenvetro.tos.thinkscript.script.transformers;

import com.fenvetro.tos.thinkscript.LanguageStrategy;

public class CacheKey2 {
    private final String source;
    private final Class<? extends LanguageStrategy> strategyClass;
    private final String traceInfo;

    public CacheKey2(String source, Class<? extends LanguageStrategy> strategyClass) {
        this(source, strategyClass, null);
    }

    public CacheKey2(String source, Class<? extends LanguageStrategy> strategyClass, String traceInfo) {
        this.source = source;
        this.strategyClass = strategyClass;
        this.traceInfo = traceInfo;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Two keys that differ only in traceInfo are equal and hash alike, so they map to the same
        // entry.
        if (o == null || getClass() != o.getClass()) return false;

        CacheKey2 cacheKey = (CacheKey2) o;

        // A null source or strategyClass makes equals and hashCode throw NullPointerException.
        if (!source.equals(cacheKey.source)) return false;
        return strategyClass.equals(cacheKey.strategyClass);
    }

    @Override
    public int hashCode() {
        int result = source.hashCode();
        result = 31 * result + strategyClass.hashCode();
        return result;
    }

    /**
     * Prints the source length rather than the text, so a 1200-character source shows
     * source.size='1200'.
     */
    public String toString() {
        return "CacheKey{" +
                "traceInfo='" + traceInfo + '\'' +
                ", source.size='" + source.length() + '\'' +
                '}';
    }
}
