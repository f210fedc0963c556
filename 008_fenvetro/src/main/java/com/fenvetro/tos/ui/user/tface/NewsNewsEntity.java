/*
 * News item backed by a NewsSummary that supplies code, time, title and symbols. The body is
 * fetched lazily through a function that maps a code to body text. Equality, hashing and the
 * tie-break in compareTo all use the code, so two entities with the same code are interchangeable
 * in hash sets. In sorted collections they are interchangeable only when their times also match.
 */
package com.fenvetro.tos.ui.user.tface;

import com.fenvetro.tos.chartdata.NewsSummary;

import java.util.Comparator;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

public class NewsNewsEntity extends NewsEntity {
    protected String body;
    protected NewsSummary summary;
    protected String externalUrl;
    protected Function<String, String> bodyGetter;

    public NewsNewsEntity(NewsSummary ns, Function<String, String> nc) {
        summary = ns;
        bodyGetter = nc;
    }

    @NotNull
    @Override
    public String getCode() {
        return summary.getCode();
    }

    @Override
    public long getTime() {
        return summary.getTime();
    }

    public String getExternalUrl() {
        return externalUrl;
    }

    @Override
    public boolean isComplete() {
        // False until getBody has loaded a non-null body; calling isComplete never triggers the
        // fetch itself.
        return body != null;
    }

    @Override
    public String getTitle() {
        return summary.getTitle();
    }
    
    @Override
    public String getBody() {
        // While the getter keeps returning null, it is called again on every getBody call; the
        // first non-null result is cached. With no getter, the body stays null.
        if (body == null && bodyGetter != null) {
            body = bodyGetter.apply(getCode());
        }
        return body;
    }

    public NewsSummary getSummary() {
        return summary;
    }

    public Set<String> getSymbols() {
        return summary.getSymbols();
    }

    @Override
    public String toString() {
        return "NewsNewsEntity{" +
               "body='" + body + '\'' +
               ", summary=" + summary +
               ", externalUrl='" + externalUrl + '\'' +
               '}';
    }

    @Override
    public int hashCode() {
        return Objects.hash(getCode());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        NewsNewsEntity that = (NewsNewsEntity) o;

        // The getClass check above means a VideoNewsEntity never equals a plain NewsNewsEntity
        // with the same code.
        return getCode().equals(that.getCode());
    }

    @Override
    public int compareTo(NewsEntity o) {
        int result = super.compareTo(o);
        if (result != 0)
            return result;

        if (o instanceof NewsNewsEntity) {
            // On a time tie, orders by code, with a null code last, so distinct items at the same
            // moment do not collapse to 0 in a sorted set. A tie against any other NewsEntity kind
            // still returns 0.
            return Comparator.nullsLast(String::compareTo).compare(getCode(), o.getCode());
        }

        return 0;
    }
}
