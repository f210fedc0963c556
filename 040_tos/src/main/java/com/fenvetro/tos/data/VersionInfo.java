package com.fenvetro.tos.data;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Map;

/**
 * VersionInfo - a class holding TOS application build version info
 */

public class VersionInfo implements Serializable {

    private static final long serialVersionUID = 8325637880867045518L;
    
    /** Current build of the application */
    private Build build;
    
    /** Build version compatible with this build */
    private Build compatibleBuild; 

    /**
     * Missing keys become empty strings, so Build never sees null. With no "build.number" the
     * result is empty. Values must be Strings or the cast fails.
     */
    public VersionInfo(Map properties) {
        build = new Build(getStringProp(properties, "build.number"), 
                getStringProp(properties, "build.date"));
        compatibleBuild = new Build(getStringProp(properties, "compatible.build.number"), 
                getStringProp(properties, "compatible.build.date"));
    }

    private static String getStringProp(Map properties, String key) {
        String result = (String) properties.get(key);
        return result == null ? "" : result;
    }

    /**
     * Creates immutable version info with specified info. Neither build, nor compatibleBuild, may be null.
     */
    public VersionInfo(Build build, Build compatibleBuild)
    {
        // Rejects null explicitly, so later comparisons and toString never dereference a null
        // Build.
        if (build == null || compatibleBuild == null)
            throw new NullPointerException();
        this.build = build;
        this.compatibleBuild = compatibleBuild;
    }

    /**
     * Null arguments are rejected by the Build constructor.
     */
    public VersionInfo(String buildNumber, String buildDate, String compatibleBuildNumber, String compatibleBuildDate) {
        build = new Build(buildNumber, buildDate);
        compatibleBuild = new Build(compatibleBuildNumber, compatibleBuildDate);
    }
    
    /**
     * Leaves both fields null, so isEmpty, toString and isCompatible throw until they are
     * assigned.
     */
    protected VersionInfo() {}

    /**
     * Only the build number decides emptiness; compatibleBuild is ignored.
     */
    public boolean isEmpty() { return build.isEmpty(); }
    
    public Build getBuild() { return build; }

    public Build getCompatibleBuild() { return compatibleBuild; }

    /**
     * Checks compatibility of two build versions
     * @param b1 one build
     * @param b2 the other build
     * @return true if either is null or each build is not older than the other's compatible build.
     */
    public static boolean isCompatible(VersionInfo b1, VersionInfo b2) {
        // A null side counts as compatible. Example: A = 7.3 compatible with 7.1, B = 7.2
        // compatible with 7.2. Then 7.2 >= 7.1 and 7.3 >= 7.2, so they are compatible. Dates take
        // part through compareTo.
        return b1 == null || b2 == null ||
            b2.build.compareTo(b1.compatibleBuild) >= 0 && b1.build.compareTo(b2.compatibleBuild) >= 0;
    }

    public String toString() {
        if (isEmpty())
            return "empty";
        // Equality follows compareTo, so a build whose number and date match its compatible build
        // prints once.
        return build.equals(compatibleBuild) ? build + "" : build + " compatible with " + compatibleBuild;
    }

    /**
     * Returns only major number from this build version. For example if full build version is 7.2build17 then major
     * is 7
     * @return major build number
     */
    public String getMajorVersionString() {
        if (isEmpty())
            return "empty";
        return build.equals(compatibleBuild) ? build.getMajorVersionNumber() : build.getMajorVersionNumber()
                + " compatible with " + compatibleBuild.getMajorVersionNumber();
    }

    /**
     * Build is used as actual version and compatible version
     */
    public static class Build implements Serializable, Comparable<Build> {

        private static final long serialVersionUID = -7287869284710281759L;
        
        private final String number; // Dotted version number with up to 3 numeric parts
        private final String date;
        
        public Build(String number, String date) {
            // Rejecting null keeps compareTo, hashCode and isEmpty free of null checks.
            if (number == null || date == null)
                throw new NullPointerException();
            this.number = number;
            this.date = date;
        }
        
        public boolean isEmpty() { return number.length() == 0; }
        
        public String getNumber() { return number; }

        /**
         * Returns only major number for this build version. 
         * For example if full build version is 7.2build17 then major is 7
         * @return truncated number
         */
        public String getMajorVersionNumber() { 
            int firstDotIdx = number.indexOf('.'); 
            // "7.2build17" gives "7". With no dot, or a dot at index 0, the whole number is
            // returned.
            return firstDotIdx > 0 ? number.substring(0, firstDotIdx) : number;
        }

        public String getDate() { return date; }
        
        public String getNumberAndDate() {
            return isEmpty() ? "empty" : number + " (" + date + ")";
        }
        
        // ---------------- comparison ----------------

        public int compareTo(Build other) {
            if (other == null)
                throw new NullPointerException("other");
            // The number decides first; the date only breaks ties.
            int i = compareBuildVersion(number, other.number);
            return i != 0 ? i : compareNumericStrings(date, other.date);
        }

        public boolean equals(Object o) {
            // Equality is defined by the ordering, not by raw string equality.
            return o instanceof Build && compareTo((Build)o) == 0;
        }
        
        public int hashCode() {
            return getNumberStringHash(number) * 31 + getNumberStringHash(date);
        }
        
        public String toString() {
            return isEmpty() ? "empty" : "build " + getNumberAndDate();
        }
        
        /**
         * Finds integer hash for a string that starts with integer. The numerical part is found in accordance with
         * {@link #findFirstLetterIndexAfterNumber(String, int)} algorithm semantics.
         */
        private static int getNumberStringHash(String s) {
            // Example "7.2build17": i = 1 and n = 7, so the hash is 7 * 17 +
            // ".2build17".hashCode().
            int i = findFirstLetterIndexAfterNumber(s, 0);
            int n = getNumber(s, 0, i);
            return n * 17 + s.substring(i).hashCode();
        }
        
        /**
         * Compares strings that are expected to have numerical prefix in accordance with findFirstLetterIndexAfterNumber
         * semantics. The numeric prefixes are compared as numbers; if they are equal, the rest of the strings is
         * compared lexicographicaly.
         */
        private static int compareNumericStrings(String s1, String s2) {
            // Example: "9x" is below "10x" because 9 < 10, although plain string order would put
            // it above.
            int i1 = findFirstLetterIndexAfterNumber(s1, 0);
            int i2 = findFirstLetterIndexAfterNumber(s2, 0);
            int n1 = getNumber(s1, 0, i1);
            int n2 = getNumber(s2, 0, i2);
            if (n1 < n2)
                return -1;
            if (n1 > n2)
                return 1;
            return s1.substring(i1).compareTo(s2.substring(i2));
        }
        
        /**
         * Compares build versions. The algorithm looks for 3 integer values that are separated with a dot,
         * e.g. "1.2.3". The first number is a major release version, the second number is a minor patch number and the
         * third number is a hot fix number (if any). The versions are compared as numbers; if all three are equal,
         * the rest of the strings is compared lexicographicaly.
         */
        private static int compareBuildVersion(String s1, String s2) {
            int firstDot1;
            int secondDot1;
            int firstDot2;
            int secondDot2;
            int a1,b1,c1,a2,b2,c2;
            // Missing parts count as 0, so "7" and "7.0.0" compare equal. Example: "7.2.3build5"
            // vs "7.10" gives -1, since minor 2 < 10.
            int i1 = findFirstLetterIndexAfterNumber(s1, 0);
            a1 = getNumber(s1, 0, i1);

            int i2 = findFirstLetterIndexAfterNumber(s2, 0);
            a2 = getNumber(s2, 0, i2);
            
            if (a1 < a2)
                return -1;
            if (a1 > a2)
                return 1;
            b1 = 0;
            c1 = 0;
            // Adding 1 makes 0 mean "no dot" and otherwise points at the first char after the dot.
            firstDot1 = s1.indexOf('.') + 1;
            secondDot1 = firstDot1;
            if (firstDot1 != 0) {
                i1 = findFirstLetterIndexAfterNumber(s1, firstDot1);
                b1 = getNumber(s1, firstDot1, i1);
            }
            b2 = 0;
            c2 = 0;
            firstDot2 = s2.indexOf('.') + 1;
            secondDot2 = firstDot2;
            if (firstDot2 != 0) {
                i2 = findFirstLetterIndexAfterNumber(s2, firstDot2);
                b2 = getNumber(s2, firstDot2, i2);
            }
            
            if (b1 < b2)
                return -1;
            if (b1 > b2)
                return 1;
            
            if (firstDot1 != 0) {
                // The second dot is searched only after the first one. Without it the result is 0,
                // and the hot fix part stays 0.
                secondDot1 = s1.indexOf('.', firstDot1) + 1;
            }
            if (secondDot1 != 0) {
                i1 = findFirstLetterIndexAfterNumber(s1, secondDot1);
                c1 = getNumber(s1, secondDot1, i1);
            }

            if (firstDot2 != 0) {
                secondDot2 = s2.indexOf('.', firstDot2) + 1;
            }
            if (secondDot2 != 0) {
                i2 = findFirstLetterIndexAfterNumber(s2, secondDot2);
                c2 = getNumber(s2, secondDot2, i2);
            }
            
            if (c1 < c2)
                return -1;
            if (c1 > c2)
                return 1;
            // i1 and i2 hold the end of the last numeric part parsed, so the tails compare as
            // text. For example, "build17" sorts before "build9".
            return s1.substring(i1).compareTo(s2.substring(i2));
        }
        
        /**
         * Finds position of the first non-digit char starting from a given position in a given string. If all
         * remaining characters are digits, then returns the string length
         */
        private static int findFirstLetterIndexAfterNumber(String string, int offset) {
            // Returns offset itself when that char is not a digit, and n when offset >= n.
            int n = string.length();
            for (int i = offset; i < n; i++)
                if (!Character.isDigit(string.charAt(i)))
                    return i;
            return n;
        }
        
        /**
         * An empty span or an int overflow fails to parse and gives 0. The '*' test looks at the
         * whole string, so every unparsable part of a '*'-prefixed string becomes MAX_VALUE.
         */
        private static int getNumber(String s, int offset, int endIndex) {
            try {
                return Integer.parseInt(s.substring(offset, endIndex));
            } catch (NumberFormatException e) {
                // a leading '*' sorts after every number
                if(s.startsWith("*"))
                    return Integer.MAX_VALUE;
                return 0;
            }
        }
    }

    // ---------------- serialization ----------------
    
    protected void writeObject(ObjectOutputStream s) throws IOException {
        // Fixed order of four strings; readObject must read them back in the same order.
        s.writeUTF(build.number);
        s.writeUTF(build.date);
        s.writeUTF(compatibleBuild.number);
        s.writeUTF(compatibleBuild.date);
    }

    protected void readObject(ObjectInputStream s) throws IOException {
        build = new Build(s.readUTF(), s.readUTF());
        compatibleBuild = new Build(s.readUTF(), s.readUTF());
    }
}
