/*
 * Immutable record of a news item's code, time and title. Equality and hashing use only the code,
 * so a set of these keeps one entry per code whatever its time or title.
 */
package com.fenvetro.tos.ui.user.tface;

import java.util.Objects;

public class LatestNewsInfo {
    private final String code;
    private final long time;
    private final String title;

    public LatestNewsInfo(String code, long time, String title) {
        this.code = code;
        this.time = time;
        this.title = title;
    }

    public String getCode() {
        return code;
    }

    public long getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        LatestNewsInfo other = (LatestNewsInfo)o;

        // Objects.equals treats two null codes as equal, so all entries without a code compare
        // equal to one another.
        return Objects.equals(code, other.code);
    }

    @Override
    public int hashCode() {
        return Objects.hash(code);
    }
}
