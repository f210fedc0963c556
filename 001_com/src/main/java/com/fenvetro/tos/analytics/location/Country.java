package com.fenvetro.tos.analytics.location;

/**
 * The country the user connects from, by its two-letter code, and whether the European Union's
 * data protection rules apply there.
 */
public final class Country {
    /**
     * Not asked yet.
     */
    public static final Country UNKNOWN = new Country(null, false);
    /**
     * Asked, but the answer gave no country. The protection rules are kept, since they may apply.
     */
    public static final Country UNRESOLVABLE = new Country(null, true);

    private final String code;
    private final boolean europeanUnion;

    public Country(String code, boolean europeanUnion) {
        this.code = code;
        this.europeanUnion = europeanUnion;
    }

    public boolean isEuropeanUnion() {
        return europeanUnion;
    }

    @Override
    public String toString() {
        return "Country{code=" + code + ", europeanUnion=" + europeanUnion + '}';
    }
}
