/*
 * Represents a symbol dictionary entry that is either a plain symbol or a mask matching many
 * symbols. The constructor decides whether the text is a mask and splits it with PATTERN into an
 * option dot, leading star, core pattern, trailing marker and namespace. It then picks an
 * Operation from which markers are present. matches delegates to that Operation, which also
 * supplies the length limit that verifyMask enforces, while plain symbols are validated through
 * SymbolUtil.
 */
package com.fenvetro.tos.data.dict;

import com.fenvetro.tos.audit.serialization.impl.SerializerFactory;
import com.fenvetro.tos.data.InvalidStructureException;
import com.fenvetro.tos.util.SymbolUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.Nullable;

/**
 * @see DictionaryItem
 */
public final class SymbolDictionaryItem extends DictionaryItem<String> {
    private static final long serialVersionUID = 2554728035706736510L;

    static {
        SerializerFactory.registerClass(SymbolDictionaryItem.class);
    }

    /**
     * Groups: 1 is an optional leading dot, 2 an optional leading '*', 3 the core text with no
     * '*', ':' or '#', 4 an optional trailing '*' or '#', and 5 an optional namespace that keeps
     * its leading colon. For ".AB*:NS" the groups are ".", null, "AB", "*", ":NS".
     */
    private static final Pattern PATTERN = Pattern.compile("^(\\.)?(\\*)?([^*:#]+)([*#])?(:[^*:#]+)?$");

    private static final int OPTION_GROUP = 1;
    private static final int FIRST_GROUP = 2;
    private static final int PATTERN_GROUP = 3;
    private static final int LAST_GROUP = 4;
    private static final int NAMESPACE_GROUP = 5;

    private static final char WILDCARD = '*';
    private static final String MASK_MARKER1 = Character.toString(WILDCARD);
    private static final String MASK_MARKER2 = "#";

    private static final String OPTION_MARKER = ".";
    private static final String NAMESPACE_MARKER = ":";

    /**
     * Each constant couples a match test with the mask length it counts and the limit on that
     * length.
     */
    public enum Operation {
        NONE,
        STARTS {
            @Override
            public boolean matches(String symbol, String pattern, String namespace) {
                // Excludes option symbols and tests the prefix against the whole symbol, namespace
                // included; ENDS, CONTAINS and EQUALS strip the namespace first.
                return !SymbolUtil.isOptionSymbol(symbol) && symbol.startsWith(pattern) && isNamespaceMatch(symbol, namespace);
            }

            @Override
            public int getMaskLength(String pattern, String namespace) {
                // The extra 1 counts the trailing '*', so the result equals the mask text's
                // length; for "AB*" it is 3.
                return 1 + pattern.length() + getNamespaceLength(namespace);
            }

            @Override
            public int getMaxMaskLength() {
                return 40;
            }
        },
        ENDS {
            @Override
            public boolean matches(String symbol, String pattern, String namespace) {
                return !SymbolUtil.isOptionSymbol(symbol) && isEndsWithMatch(symbol, pattern) && isNamespaceMatch(symbol, namespace);
            }

            @Override
            public int getMaskLength(String pattern, String namespace) {
                return 1 + pattern.length() + getNamespaceLength(namespace);
            }

            @Override
            public int getMaxMaskLength() {
                return 40;
            }
        },
        CONTAINS {
            @Override
            public boolean matches(String symbol, String pattern, String namespace) {
                return !SymbolUtil.isOptionSymbol(symbol) && isContainsMatch(symbol, pattern) && isNamespaceMatch(symbol, namespace);
            }

            @Override
            public int getMaskLength(String pattern, String namespace) {
                // Counts both stars: "*AB*:NS" gives 2 + 2 + 3 = 7, since the namespace length
                // includes its colon.
                return 2 + pattern.length() + getNamespaceLength(namespace);
            }

            @Override
            public int getMaxMaskLength() {
                return 40;
            }
        },
        EQUALS {
            @Override
            public boolean matches(String symbol, String pattern, String namespace) {
                return !SymbolUtil.isOptionSymbol(symbol) && isEqualsMatch(symbol, pattern) && isNamespaceMatch(symbol, namespace);
            }

            @Override
            public int getMaskLength(String pattern, String namespace) {
                return pattern.length() + getNamespaceLength(namespace);
            }

            @Override
            public int getMaxMaskLength() {
                return 40;
            }
        },
        OPTION_UNDERLYING_EQUALS {
            @Override
            public boolean matches(String symbol, String pattern, String namespace) {
                if (!SymbolUtil.isOptionSymbol(symbol)) {
                    return false;
                }
                // Accepts an option whose root, without its namespace, is the pattern itself or
                // the pattern followed by an integer. With pattern "AB", roots "AB" and "AB1"
                // match but "ABC" does not.
                String optionRoot = SymbolUtil.getOptionRoot(symbol);
                if (optionRoot == null) {
                    return false;
                }
                if (!isNamespaceMatch(symbol, namespace)) {
                    return false;
                }
                String optionRootWithoutNamespace = SymbolUtil.dropNamespace(optionRoot);
                if (optionRootWithoutNamespace.equals(pattern)) {
                    return true;
                }
                if (!optionRootWithoutNamespace.startsWith(pattern)) {
                    return false;
                }

                String suffix = optionRootWithoutNamespace.substring(pattern.length());
                return isInteger(suffix);
            }

            // Integer.valueOf also accepts a sign, so "-1" counts, while digit runs beyond int
            // range fail and give false.
            private boolean isInteger(String suffix) {
                try {
                    Integer.valueOf(suffix);
                    return true;
                } catch (NumberFormatException ignored) {
                    return false;
                }
            }

            @Override
            public int getMaskLength(String pattern, String namespace) {
                return 2 + pattern.length() + getNamespaceLength(namespace);
            }

            @Override
            public int getMaxMaskLength() {
                return 60;
            }
        },
        OPTION_STARTS {
            @Override
            public boolean matches(String symbol, String pattern, String namespace) {
                // Prefixes the pattern with the dot marker before the prefix test, so ".AB*"
                // checks that the symbol starts with ".AB".
                return SymbolUtil.isOptionSymbol(symbol) && symbol.startsWith(OPTION_MARKER + pattern) && isNamespaceMatch(symbol, namespace);
            }

            @Override
            public int getMaskLength(String pattern, String namespace) {
                return 2 + pattern.length() + getNamespaceLength(namespace);
            }

            @Override
            public int getMaxMaskLength() {
                return 60;
            }
        },
        OPTION_ENDS {
            @Override
            public boolean matches(String symbol, String pattern, String namespace) {
                return SymbolUtil.isOptionSymbol(symbol) && isEndsWithMatch(symbol, pattern) && isNamespaceMatch(symbol, namespace);
            }

            @Override
            public int getMaskLength(String pattern, String namespace) {
                return 2 + pattern.length() + getNamespaceLength(namespace);
            }

            @Override
            public int getMaxMaskLength() {
                return 60;
            }
        },
        OPTION_CONTAINS {
            @Override
            public boolean matches(String symbol, String pattern, String namespace) {
                return SymbolUtil.isOptionSymbol(symbol) && isContainsMatch(symbol, pattern) && isNamespaceMatch(symbol, namespace);
            }

            @Override
            public int getMaskLength(String pattern, String namespace) {
                return 3 + pattern.length() + getNamespaceLength(namespace);
            }

            @Override
            public int getMaxMaskLength() {
                return 60;
            }
        },
        OPTION_EQUALS {
            @Override
            public boolean matches(String symbol, String pattern, String namespace) {
                // The dot is added before the whole-text comparison because the parsed pattern
                // excludes it.
                return SymbolUtil.isOptionSymbol(symbol) && isEqualsMatch(symbol, OPTION_MARKER + pattern) && isNamespaceMatch(symbol, namespace);
            }

            @Override
            public int getMaskLength(String pattern, String namespace) {
                // The 1 counts the leading dot of the option form.
                return 1 + pattern.length() + getNamespaceLength(namespace);
            }

            @Override
            public int getMaxMaskLength() {
                return 60;
            }
        };

        public boolean matches(String symbol, String pattern, String namespace) {
            return false;
        }

        public int getMaskLength(String pattern, String namespace) {
            return 0;
        }

        public int getMaxMaskLength() {
            // NONE reports no limit and a mask length of 0, so it never fails the length check.
            return Integer.MAX_VALUE;
        }

        /**
         * pattern1 is the leading-star group and pattern2 the trailing marker. With neither
         * present, a namespace alone yields EQUALS or OPTION_EQUALS; without a namespace the
         * result is NONE.
         */
        public static Operation parseString(String optionRoot, String pattern1, String pattern2, String namespace) {
            Operation operation = NONE;
            boolean isOption = optionRoot != null;
            if (pattern1 == null && pattern2 == null) {
                if (namespace != null) {
                    operation = isOption ? OPTION_EQUALS : EQUALS;
                }
            } else {
                // Trailing marker only: for options, '#' selects OPTION_UNDERLYING_EQUALS and '*'
                // selects OPTION_STARTS. For non-options only '*' gives STARTS, so "AB#" yields
                // NONE.
                if (pattern1 == null) { // trailing * or #
                    if (isOption) {
                        operation = MASK_MARKER2.equals(pattern2) ? OPTION_UNDERLYING_EQUALS : OPTION_STARTS;
                    } else {
                        operation = MASK_MARKER1.equals(pattern2) ? STARTS : NONE;
                    }
                }
                // These three branches are exclusive because at least one marker is present: a
                // leading star only gives the ENDS forms, and both markers give the CONTAINS
                // forms.
                if (pattern2 == null) { // leading *
                    operation = isOption ? OPTION_ENDS : ENDS;
                }
                if (pattern2 != null && pattern1 != null) { // leading and trailing marker
                    operation = isOption ? OPTION_CONTAINS : CONTAINS;
                }
            }
            return operation;
        }

        private static int getNamespaceLength(String namespace) {
            return namespace == null ? 0 : namespace.length();
        }

        private static boolean isNamespaceMatch(String symbol, String namespace) {
            // A mask without a namespace accepts symbols of any namespace.
            if (namespace == null) {
                return true;
            }
            return namespace.equals(SymbolUtil.getNamespace(symbol));
        }

        private static boolean isEndsWithMatch(String symbol, String pattern) {
            return SymbolUtil.dropNamespace(symbol).endsWith(pattern);
        }

        private static boolean isContainsMatch(String symbol, String pattern) {
            return SymbolUtil.dropNamespace(symbol).contains(pattern);
        }

        private static boolean isEqualsMatch(String symbol, String pattern) {
            return SymbolUtil.dropNamespace(symbol).equals(pattern);
        }
    }

    /**
     * Description is the only mutable state; the parsed fields are fixed at construction.
     */
    private String description;

    private final Operation operation;
    private final String pattern;
    private final String namespace;

    public SymbolDictionaryItem(String symbol, String description) {
        super(symbol);

        this.description = description;

        // Only text that isMask(String) flags is run through PATTERN. Otherwise pattern and
        // namespace stay null and operation is NONE.
        Matcher matcher = isMask(symbol) ? PATTERN.matcher(symbol) : null;

        // Namespace must be computed before operation because parseString uses it. A flagged text
        // that PATTERN rejects, such as "A**", also ends with a null pattern and is treated as a
        // plain symbol.
        pattern = getPattern(matcher);
        namespace = getNamespace(matcher);
        operation = getOperation(matcher, namespace);
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isMask() {
        return pattern != null;
    }

    public String getPattern() {
        return pattern;
    }

    public Operation getOperation() {
        return operation;
    }

    public String getNamespace() {
        return namespace;
    }

    /**
     * Delegates to the Operation, so a plain symbol, whose operation is NONE, matches nothing
     * here.
     */
    public boolean matches(String symbol) {
        return operation.matches(symbol, pattern, namespace);
    }

    @Override
    public void verify() throws InvalidStructureException {
        if (!isMask()) {
            verifySimpleValue();
        } else {
            verifyMask();
        }
    }

    private void verifySimpleValue() throws InvalidStructureException {
        // Option symbols are checked as ticker symbols and others as underlying spreadable
        // symbols; a null message means valid.
        String message = SymbolUtil.isOptionSymbol(value) ?
            SymbolUtil.isValidTickerSymbol(value) :
            SymbolUtil.isValidUnderlyingSpreadableSymbol(value);

        if (message != null) {
            throw new InvalidStructureException(message);
        }
    }

    private void verifyMask() throws InvalidStructureException {
        if (pattern.isEmpty()) {
            throw new InvalidStructureException("The '" + value + "' is not correct mask: mask is empty");
        }

        // The limit is 40 for non-option operations and 60 for option ones. "*" after a
        // 39-character pattern reaches 40 and passes, while one more character fails.
        if (operation.getMaskLength(pattern, namespace) > operation.getMaxMaskLength()) {
            throw new InvalidStructureException("The '" + value + "' is not correct mask: mask length exceeds " +
                operation.getMaxMaskLength() + " symbols");
        }

        // A futures-like core without a namespace is rejected unless the mask begins with '*'. A
        // dot-prefixed option mask does not count as starting with the wildcard.
        if (!isStartedWithWildcard() && isNamespaceRequired(pattern) && namespace == null) {
            throw new InvalidStructureException("The '" + value + "' is not correct mask: namespace must be specified");
        }

        verifyMaskChar(pattern);

        if (namespace != null) {
            // The namespace, which keeps its colon when written in the text, goes through the same
            // per-character check.
            verifyMaskChar(namespace);
        }
    }

    private boolean isStartedWithWildcard() {
        // Looks at the raw text, so only a '*' in the very first position counts.
        return value != null && !value.isEmpty() && value.charAt(0) == WILDCARD;
    }

    private void verifyMaskChar(String mask) throws InvalidStructureException {
        int len = mask.length();
        for (int i = 0; i < len; i++) {
            if (!SymbolUtil.isValidTickerSymbolChar(mask.charAt(i)))
                throw new InvalidStructureException("The '" + value + "'" +
                    " is not correct mask: mask contains invalid character '" + mask.charAt(i) + "'.");
        }
    }

    private static Operation getOperation(Matcher matcher, String namespace) {
        // matches() is run again in each helper; it resets the matcher, so repeating it gives the
        // same groups.
        return matcher != null && matcher.matches() ?
            Operation.parseString(
                matcher.group(OPTION_GROUP),
                matcher.group(FIRST_GROUP),
                matcher.group(LAST_GROUP),
                namespace)
            : Operation.NONE;
    }

    private static String getPattern(Matcher matcher) {
        return matcher != null && matcher.matches() ?
            matcher.group(PATTERN_GROUP)
            : null;
    }

    private static String getNamespace(Matcher matcher) {
        if (matcher != null && matcher.matches()) {
            if (matcher.group(NAMESPACE_GROUP) != null) {
                return matcher.group(NAMESPACE_GROUP);
            }
            // Without an explicit namespace, one is derived through SymbolUtil from the core
            // pattern, and for option masks it is retried with the dot in front. An empty result
            // becomes null.
            String defaultNamespace = SymbolUtil.getNamespace(SymbolUtil.restoreNamespace(matcher.group(PATTERN_GROUP)));
            if (defaultNamespace.isEmpty() && matcher.group(OPTION_GROUP) != null) {
                defaultNamespace =
                    SymbolUtil.getNamespace(SymbolUtil.restoreNamespace(matcher.group(OPTION_GROUP) + matcher.group(PATTERN_GROUP)));
            }
            return defaultNamespace.isEmpty() ? null : defaultNamespace;
        } else {
            return null;
        }
    }

    private static boolean isMask(String symbol) {
        if (symbol == null)
            return false;

        // A text is a mask when it has a '*', when it is dot-prefixed and has a '#', or when
        // SymbolUtil sees it as a futures or futures-option symbol lacking a ':'.
        if (symbol.contains(MASK_MARKER1)) {
            return true;
        }

        if (symbol.startsWith(OPTION_MARKER) && symbol.contains(MASK_MARKER2)) {
            return true;
        }

        return isNamespaceRequired(symbol) && !symbol.contains(NAMESPACE_MARKER);
    }

    private static boolean isNamespaceRequired(@Nullable String symbol) {
        return SymbolUtil.isFuturesSymbol(symbol) || SymbolUtil.isFuturesOptionSymbol(symbol);
    }
}
