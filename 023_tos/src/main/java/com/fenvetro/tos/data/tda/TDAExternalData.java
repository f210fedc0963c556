/*
 * Parses and holds three optional text values: company, segment and cdi. They are read from a
 * semicolon-separated key=value string. parse returns the shared EMPTY instance for null or empty
 * input. It fills only the keys it recognises and leaves missing ones as empty strings. toString
 * writes the same format back. equals and hashCode compare all three values and are null-safe.
 */
package com.fenvetro.tos.data.tda;

public class TDAExternalData {

    public static final TDAExternalData EMPTY = new TDAExternalData("", "", "");

    private final String company;
    private final String segment;
    private final String cdi;

    /**
     * Splits data on ';' and each part at its first '=', so "company=A;cdi=x=y" gives company "A",
     * segment "" and cdi "x=y". Keys are case-sensitive, unknown keys are ignored, and with a
     * repeated key the last one wins. A part with no '=', such as the empty part in
     * "company=A;;cdi=B", throws IllegalArgumentException.
     */
    public static TDAExternalData parse(String data) {
        if (data == null || data.length() == 0) {
            return EMPTY;
        }

        String[] values = data.split(";");

        String company = "", segment = "", cdi = "";

        for (String value : values) {
            int i = value.indexOf('=');
            if (i < 0) {
                throw new IllegalArgumentException("incorrect format");
            }

            String key = value.substring(0, i);
            value = value.substring(i + 1);

            if ("company".equals(key)) {
                company = value;
            } else if ("segment".equals(key)) {
                segment = value;
            } else if ("cdi".equals(key)) {
                cdi = value;
            }
        }

        return new TDAExternalData(company, segment, cdi);
    }

    public TDAExternalData(String company, String segment, String cdi) {
        this.company = company;
        this.segment = segment;
        this.cdi = cdi;
    }

    public String getCompany() {
        return company;
    }

    public String getSegment() {
        return segment;
    }

    public String getCdi() {
        return cdi;
    }

    /**
     * Two instances are equal when all three values match, with two nulls counting as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TDAExternalData that = (TDAExternalData) o;

        if (company != null ? !company.equals(that.company) : that.company != null) return false;
        if (segment != null ? !segment.equals(that.segment) : that.segment != null) return false;
        if (cdi != null ? !cdi.equals(that.cdi) : that.cdi != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = company != null ? company.hashCode() : 0;
        result = 31 * result + (segment != null ? segment.hashCode() : 0);
        result = 31 * result + (cdi != null ? cdi.hashCode() : 0);
        return result;
    }

    /**
     * Produces the key=value format that parse reads, so text values containing no ';' survive a
     * round trip.
     */
    @Override
    public String toString() {
        return "company=" + company + ";segment=" + segment + ";cdi=" + cdi;
    }
}
