package com.fenvetro.conferencing;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Objects;

/**
 * What a list of seminars shows of one seminar.
 */
public class SeminarInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The seminar that starts latest first.
     */
    public static final Comparator<SeminarInfo> MOST_RECENT_FIRST =
        Comparator.comparingLong((SeminarInfo info) -> info.seminar.getStartTime()).reversed();

    /**
     * The seminar that starts earliest first.
     */
    public static final Comparator<SeminarInfo> MOST_RECENT_LAST =
        Comparator.comparingLong(info -> info.seminar.getStartTime());

    private final Seminar seminar;
    private final int referencesCount;

    /**
     * @param referencesCount how many references to the seminar its chat holds
     */
    public SeminarInfo(Seminar seminar, int referencesCount) {
        this.seminar = seminar;
        this.referencesCount = referencesCount;
    }

    public Seminar getSeminar() {
        return seminar;
    }

    public int getReferencesCount() {
        return referencesCount;
    }

    /**
     * Infos with equal seminars and counts are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof SeminarInfo))
            return false;
        SeminarInfo that = (SeminarInfo) o;
        return referencesCount == that.referencesCount && Objects.equals(seminar, that.seminar);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(seminar) * 31 + referencesCount;
    }

    @Override
    public String toString() {
        return "SeminarInfo{" + seminar + ", references=" + referencesCount + "}";
    }
}
