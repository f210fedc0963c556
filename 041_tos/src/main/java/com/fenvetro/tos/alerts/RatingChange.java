/*
 * Holds one immutable, serializable record of an analyst rating change: the provider, symbol, new
 * and previous rating, direction of change, description and a date stored as a long. Two nested
 * enums supply the lookups. Change maps lowercase words to directions. Provider maps between
 * rating providers, external name strings and ReportProvider.Provider values, and picks the
 * provider list for a platform.
 */
package com.fenvetro.tos.alerts;

import com.fenvetro.tos.api.UsedByNGA;
import com.fenvetro.tos.enums.PlatformDcType;
import com.fenvetro.tos.qdext.ReportProvider;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@UsedByNGA
public class RatingChange implements Serializable {
    private static final long serialVersionUID = 9053121148835422298L;

    private final Provider provider;

    private final String symbol;

    private final String rating;

    private final long ratingDate;

    private final String previousRating;

    private final Change ratingChange;

    private final String description;

    /**
     * All fields are final and assigned once here; no argument is checked, so any field except
     * ratingDate may be null.
     */
    private RatingChange(
            Provider provider, String symbol, String rating,
            long ratingDate, String previousRating, Change ratingChange, String description) {
        this.provider = provider;
        this.symbol = symbol;
        this.rating = rating;
        this.ratingDate = ratingDate;
        this.previousRating = previousRating;
        this.ratingChange = ratingChange;
        this.description = description;
    }

    public Provider getProvider() {
        return provider;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getRating() {
        return rating;
    }

    public long getRatingDate() {
        return ratingDate;
    }

    public String getPreviousRating() {
        return previousRating;
    }

    public Change getRatingChange() {
        return ratingChange;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "RatingChange(" +
                "provider=" + provider +
                ", symbol=" + symbol +
                ", rating=" + rating +
                ", date=" + ratingDate +
                ", previousRating=" + previousRating +
                ", ratingChange=" + ratingChange +
                ", description=" + description + ")";
    }

    @Override
    public boolean equals(Object object) {
        // The instanceof test runs first, so a null argument returns false.
        if (!(object instanceof RatingChange)) return false;
        if (object == this) return true;
        RatingChange that = (RatingChange) object;
        // Provider is an enum, so reference comparison matches value comparison and handles null
        // on either side.
        if (this.provider != that.provider) return false;
        if (!Objects.equals(this.symbol, that.symbol)) return false;
        if (!Objects.equals(this.rating, that.rating)) return false;
        if (!Objects.equals(this.previousRating, that.previousRating)) return false;
        if (!Objects.equals(this.ratingChange, that.ratingChange)) return false;
        if (!Objects.equals(this.description, that.description)) return false;
        return this.ratingDate == that.ratingDate;
    }

    @Override
    public int hashCode() {
        // Combines the same seven fields as equals, so equal objects hash alike; a null field
        // counts as 0.
        int result = provider != null ? provider.hashCode() : 0;
        result = 31 * result + (symbol != null ? symbol.hashCode() : 0);
        result = 31 * result + (rating != null ? rating.hashCode() : 0);
        // Folds the 64-bit date into an int by XOR of its high and low 32 bits, the same scheme
        // Long.hashCode uses.
        result = 31 * result + (int) (ratingDate ^ (ratingDate >>> 32));
        result = 31 * result + (previousRating != null ? previousRating.hashCode() : 0);
        result = 31 * result + (ratingChange != null ? ratingChange.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        return result;
    }

    public enum Change {
        UPGRADED("upgraded"),
        DOWNGRADED("downgraded"),
        ;
        private final String name;

        Change(String name) {
            this.name = name;
        }

        public @NotNull String getName() {
            return name;
        }

        /**
         * Case-insensitive, so byName("Upgraded") returns UPGRADED; an unknown or null name
         * returns null, since equalsIgnoreCase(null) is false.
         */
        public static @Nullable Change byName(String name) {
            for (Change change : Change.values()) {
                if (change.name.equalsIgnoreCase(name))
                    return change;
            }
            return null;
        }
    }

    /**
     * Each constant keeps a display name, the report providers it covers and the external names
     * byExternalName matches against.
     */
    public enum Provider {
        CFRA("CFRA", ReportProvider.Provider.STANDARD_AND_POORS),
        THE_STREET("The Street", "The Street.com", ReportProvider.Provider.THE_STREET),
        RESEARCH_TEAM("Research Team", "ResearchTeam", ReportProvider.Provider.RESEARCH_TEAM),
        ARGUS("Argus", ReportProvider.Provider.ARGUS),
        MORNINGSTAR("Morningstar", ReportProvider.Provider.MORNINGSTAR),
        REFINITIVE("Refinitiv", ReportProvider.Provider.REFINITIV, ReportProvider.Provider.REFINITIVE),
        SCHWAB_EQUITY_RATINGS("Schwab Equity Ratings", ReportProvider.Provider.SCHWAB_EQUITY_RATINGS),
        ;

        private final String name;
        private final List<ReportProvider.Provider> reportProviders;
        private final Set<String> externalNames;

        /**
         * External names come from each report provider's getJsonName value, so REFINITIVE answers
         * to the names of both of its report providers.
         */
        Provider(String name, ReportProvider.Provider... reportProviders) {
            this.name = name;
            this.reportProviders = Arrays.asList(reportProviders);
            this.externalNames = this.reportProviders.stream()
                .map(ReportProvider.Provider::getJsonName)
                .collect(Collectors.toSet());
        }

        /**
         * Uses one fixed external name instead of derived ones; the report providers are still
         * kept for fromReportProviders and containsProvider.
         */
        Provider(String name, String externalName, ReportProvider.Provider... reportProviders) {
            this.name = name;
            this.reportProviders = Arrays.asList(reportProviders);
            this.externalNames = Set.of(externalName);
        }

        public @NotNull String getName() {
            return name;
        }

        public Set<String> getExternalNames() {
            // A read-only view, so callers cannot change the set the lookups use.
            return Collections.unmodifiableSet(externalNames);
        }

        /**
         * Exact, case-sensitive match in declaration order; the first hit wins, and null is
         * returned when none matches.
         */
        public static @Nullable Provider byExternalName(String externalName) {
            for (Provider provider: Provider.values()) {
                if (provider.externalNames.contains(externalName))
                    return provider;
            }
            return null;
        }

        /**
         * Returns the first constant whose report providers include every given one: [REFINITIV]
         * yields REFINITIVE, while an empty list yields CFRA because containsAll of an empty list
         * is true.
         */
        public static @Nullable Provider fromReportProviders(List<ReportProvider.Provider> providers) {
            for (Provider ratingChange: Provider.values()) {
                if (ratingChange.reportProviders.containsAll(providers)) {
                    return ratingChange;
                }
            }
            return null;
        }

        /**
         * Returns the first constant listing the given report provider, or null when none does.
         */
        public static Provider containsProvider(ReportProvider.Provider provider) {
            for (Provider ratingChange: Provider.values()) {
                if (ratingChange.reportProviders.contains(provider)) {
                    return ratingChange;
                }
            }
            return null;
        }

        /**
         * Keeps the order of TOS_PROVIDERS and drops report providers with no constant; a constant
         * can repeat if two of its report providers appear.
         */
        public static List<Provider> listTdaValues() {
            return ReportProvider.Provider.TOS_PROVIDERS.stream()
                .map(Provider::containsProvider)
                .filter(Objects::nonNull)
                .collect(Collectors.toUnmodifiableList());
        }

        public static List<Provider> listSchwabValues() {
            return ReportProvider.Provider.TOS_JSON_PROVIDERS.stream()
                .map(Provider::containsProvider)
                .filter(Objects::nonNull)
                .collect(Collectors.toUnmodifiableList());
        }

        public static List<Provider> values(PlatformDcType platformDcType) {
            // Setting the ARGUS_OVERRIDE system property to any value, even an empty one, forces
            // the Schwab list on every platform.
            return (platformDcType.isSchwab() || System.getProperty("ARGUS_OVERRIDE") != null)
                ? listSchwabValues()
                : listTdaValues();
        }
    }
}
