/*
 * Ties a disclosure document to one yearly recurrence date string and a period in years, which
 * DisclosureDocument.getNextRecurrenceDate reads. The Builder accepts either a full document or
 * only its id; when no document is given, it builds a stub document from the id. It returns null
 * instead of a recurrence when the period or date is missing. equals and hashCode use the
 * document's id rather than the whole document.
 */
package com.fenvetro.tos.disclosures;

import java.io.Serializable;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

/**
 * Disclosures that due at certain time should be recurring.
 * Each recurring document has assigned recurrence dates
 */
public class DisclosureRecurrence implements Serializable {

    private static final long serialVersionUID = -4615545683006994835L;

    private final DisclosureDocument document;
    /**
     * Month and day only, in MM/dd form, because getNextRecurrenceDate appends the year and parses
     * the result as MM/dd/yyyy.
     */
    private final String recurrenceDate;
    /**
     * Number of years to add when the date falls on or before the publication day; build() only
     * accepts values above 0.
     */
    private final int yearlyRecurrence;

    private DisclosureRecurrence(DisclosureDocument document, String recurrenceDate, int yearlyRecurrence) {
        this.document = document;
        this.recurrenceDate = recurrenceDate;
        this.yearlyRecurrence = yearlyRecurrence;
    }

    public DisclosureDocument getDocument() {
        return document;
    }

    public String getRecurrenceDate() {
        return recurrenceDate;
    }

    public int getYearlyRecurrence() {
        return yearlyRecurrence;
    }

    @Override
    public String toString() {
        return "DisclosureRecurrence{" +
                "documentId=" + document.getId() +
                ", recurrenceDate=" + recurrenceDate +
                ", yearlyRecurrence=" + yearlyRecurrence +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DisclosureRecurrence other = (DisclosureRecurrence) o;
        // Using ids keeps equality and hashing from passing through DisclosureDocument, whose own
        // hashCode covers its recurrences.
        return Objects.equals(document.getId(), other.document.getId())
            && Objects.equals(recurrenceDate, other.recurrenceDate)
            && Objects.equals(yearlyRecurrence, other.yearlyRecurrence);
    }

    @Override
    public int hashCode() {
        return Objects.hash(document.getId(), recurrenceDate, yearlyRecurrence);
    }

    public static class Builder {

        private DisclosureDocument disclosureDocument;
        private String recurrenceDate;
        private Integer documentId;
        private int years;

        public Builder setDisclosureDocument(DisclosureDocument disclosureDocument) {
            this.disclosureDocument = disclosureDocument;
            return this;
        }

        public Builder setRecurrenceDate(String recurrenceDate) {
            this.recurrenceDate = recurrenceDate;
            return this;
        }

        public Builder setDocumentId(Integer documentId) {
            this.documentId = documentId;
            return this;
        }

        public Builder setYearlyPeriod(int years) {
            this.years = years;
            return this;
        }

        public DisclosureRecurrence build() {
            DisclosureDocument document = disclosureDocument;
            if (document == null) {
                // The stub carries only the id. setId takes an int, so a null documentId throws
                // NullPointerException when unboxed.
                document = new DisclosureDocument.Builder()
                    .setId(documentId)
                    .build();
            }
            // The result is null when years is 0 or negative or the date is blank, so callers must
            // check it. For example, years 1 with a non-blank date yields a recurrence.
            if (years > 0 && StringUtils.isNotBlank(recurrenceDate)) {
                return new DisclosureRecurrence(document, recurrenceDate, years);
            }
            return null;
        }

    }

}
