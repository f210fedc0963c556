/*
 * Turns a watch list formula string into a FormulaModel and back. parseFormula splits the string
 * on ';' and offers each trimmed section to the FormulaPieceParser lambdas in list order. The
 * first lambda whose marker prefix matches fills a shared FormulaModelBuilder, and getFormulaModel
 * then assembles the processors in a fixed order. NONE and ANY sections reparse their body through
 * a second builder that has no embedded parsers, so they wrap only one level. buildFormula and the
 * processors' toString methods write the reverse form, and escape/unescape keep delimiter
 * characters inside symbols from splitting entries or sections.
 */
package com.fenvetro.tos.qdext.scanner.formula;

import com.fenvetro.tos.enums.InstrumentNamespace;
import com.fenvetro.tos.qdext.scanner.WatchList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

import org.jetbrains.annotations.Nullable;

public class FormulaParser {

    /**
     * Contains all parsers
     */
    public static final List<FormulaPieceParser> DEFAULT_PARSERS = Arrays.asList(
        FormulaPieceParser.FILTER,
        FormulaPieceParser.NONE,
        FormulaPieceParser.ANY,
        FormulaPieceParser.SHOW_STOCKS,
        FormulaPieceParser.SHOW_OPTIONS,
        FormulaPieceParser.SHOW,
        FormulaPieceParser.SORT,
        FormulaPieceParser.LIMIT,
        FormulaPieceParser.WATCH,
        FormulaPieceParser.SPREAD,
        FormulaPieceParser.EXCLUDE,
        FormulaPieceParser.SYMBOL_PREDICTION,
        FormulaPieceParser.HEAT_MAP,
        FormulaPieceParser.FANCY_STAT,
        FormulaPieceParser.QUOTE_SOURCE,
        FormulaPieceParser.HISTOGRAM,
        FormulaPieceParser.NAMESPACE
    );

    /**
     * <code>FILTER:</code> marker
     */
    static final String MARKER_FILTER = "FILTER:";
    /**
     * <code>NONE:</code> marker
     */
    static final String MARKER_NONE = "NONE:";
    /**
     * <code>ANY:</code> marker
     */
    static final String MARKER_ANY = "ANY:";
    /**
     * <code>SORT:</code> marker
     */
    static final String MARKER_SORT = "SORT:";
    /**
     * <code>LIMIT:</code> marker
     */
    static final String MARKER_LIMIT = "LIMIT:";
    /**
     * <code>HISTOGRAM:</code> marker
     */
    static final String MARKER_HISTOGRAM = "HISTOGRAM:";
    /**
     * <code>NAMESPACE:</code> marker
     */
    static final String MARKER_NAMESPACE = "NAMESPACE:";
    /**
     * <code>STOCKS:</code> marker
     */
    @Deprecated
    static final String MARKER_SHOW_STOCKS = "STOCKS:";
    /**
     * <code>OPTIONS:</code> marker
     */
    @Deprecated
    static final String MARKER_SHOW_OPTIONS = "OPTIONS:";
    /**
     * <code>SHOW:</code> marker
     */
    static final String MARKER_SHOW = "SHOW:";
    /**
     * <code>@</code> marker. Needed to reference another watch list.
     */
    static final String MARKER_WL_REFERENCE = "@";
    /**
     * <code>WATCH:</code> marker
     */
    private static final String MARKER_WATCH = "WATCH:";
    /**
     * <code>SPREADWATCH:</code> marker
     */
    private static final String MARKER_SPREAD = "SPREADWATCH:";
    /**
     * <code>EXCLUDE:</code> marker
     */
    private static final String MARKER_EXCLUDE = "EXCLUDE:";
    /**
     * <code>SPREDICT:</code> marker.
     */
    private static final String MARKER_SYMBOL_PREDICTION = "SPREDICT:";
    /**
     * <code>HEATMAP:</code> marker.
     */
    private static final String MARKER_HEAT_MAP = "HEATMAP:";
    /**
     * <code>FANCYSTAT:</code> marker.
     */
    private static final String MARKER_FANCY_STAT = "FANCYSTAT:";
    /**
     * <code>QUOTESOURCE:</code> marker.
     */
    private static final String MARKER_QUOTE_SOURCE = "QUOTESOURCE:";
    /**
     * <code>:</code> marker.
     */
    static final String MARKER_ELEMENT_DELIMITER = ":";
    /**
     * <code>;</code> marker.
     */
    static final String MARKER_SECTION_DELIMITER = ";";

    /**
     * Parses a formula with the default parsers and returns a pre-compiled formula model.
     */
    public static FormulaModel parseFormula(String formula) {
        // Empty symbol entries in watch sections are dropped by default.
        return parseFormula(formula, false);
    }

    public static FormulaModel parseFormula(String formula, boolean support_empty_symbols) {
        // The same DEFAULT_PARSERS list serves both the top-level sections and the bodies of NONE:
        // and ANY: sections.
        return parseFormula(DEFAULT_PARSERS, formula, support_empty_symbols);
    }

    /**
     * Parses a formula and returns a pre-compiled formula model.
     * Each section is offered to the parsers in order until one of them accepts it.
     *
     * @param parsers full list of formula piece parsers, also used for embedded sections
     * @throws IllegalStateException if a section is not accepted by any parser
     */
    public static FormulaModel parseFormula(List<FormulaPieceParser> parsers,
                                            String formula, boolean support_empty_symbols)
    {
        // The builder keeps the parser list as its embedded parsers, which is what enables NONE:
        // and ANY: at this level.
        FormulaModelBuilder builder = new FormulaModelBuilder(parsers);
        // StringTokenizer skips empty tokens, so "WATCH:A;;SORT:x;" yields just two sections and a
        // trailing ';' is harmless.
        StringTokenizer tokens = new StringTokenizer(formula, MARKER_SECTION_DELIMITER);
        while (tokens.hasMoreTokens()) {
            // Trimming lets sections be separated by "; " while markers are still matched with
            // startsWith.
            String token = tokens.nextToken().trim();
            boolean resolved = false;
            // The first match wins. No marker in DEFAULT_PARSERS is a prefix of another
            // (SPREADWATCH: does not start with WATCH:), so with that list each section matches at
            // most one parser. A custom list with overlapping markers would depend on its order.
            for (FormulaPieceParser parser : parsers) {
                if (parser.parseFormulaPiece(builder, token, support_empty_symbols)) {
                    resolved = true;
                    break;
                }
            }
            // A parser also returns false when it recognises its marker but cannot use the body,
            // for example NONE: or ANY: with no usable embedded processor, so such sections end up
            // here too.
            if (!resolved) {
                throw new IllegalStateException("Invalid token: " + token + " inside [" + formula + "]");
            }
        }
        // getFormulaModel appends the deferred ANY group, SHOW processors, sort and limit after
        // the directly added processors.
        return builder.getFormulaModel();
    }

    /**
     * Each ':'-separated part becomes one trimmed histogram expression, e.g. "LAST:VOLUME" gives
     * two expressions.
     */
    private static void parseHistograms(String hs, List<Expression> histograms) {
        String[] tokens = hs.split(MARKER_ELEMENT_DELIMITER);
        for (String token : tokens)
            histograms.add(new Expression(token.trim()));
    }

    /**
     * Splits "value:min:max"; e.g. "LAST:10:20" gives value LAST, minimum 10 and maximum 20.
     * Missing parts become empty expressions, and because String.split drops trailing empty
     * strings, "LAST::" behaves like "LAST". The flag passed to Expression is true for the minimum
     * and false for the maximum.
     */
    private static void parseFilter(String filter, List<ScanElementProcessor> processors) {
        String[] tokens = filter.split(MARKER_ELEMENT_DELIMITER);
        Expression value = new Expression(tokens.length > 0 ? tokens[0] : "");
        Expression minimum = new Expression(tokens.length > 1 ? tokens[1] : "", true);
        Expression maximum = new Expression(tokens.length > 2 ? tokens[2] : "", false);
        processors.add(new FilterProcessor(value, minimum, maximum));
    }

    /**
     * Runs the body through every embedded parser without stopping at the first match, then
     * returns the first processor collected, or null if there is none. The temporary builder has
     * no embedded parsers, so a nested NONE: or ANY: yields nothing. Sections that fill other
     * builder fields, such as SORT: or WATCH:, are discarded, so with DEFAULT_PARSERS only FILTER:
     * and NAMESPACE: bodies produce a processor. For example, "NONE:FILTER:LAST:10" passes
     * "FILTER:LAST:10" here and gets its FilterProcessor back.
     */
    private static ScanElementProcessor parseEmbedded(String token, FormulaModelBuilder builder,
                                                      boolean supportEmptySymbols)
    {
        FormulaModelBuilder b = new FormulaModelBuilder();
        for (FormulaPieceParser p : builder.embeddedParsers)
            p.parseFormulaPiece(b, token, supportEmptySymbols);
        if (b.processors.isEmpty())
            return null;
        return b.processors.get(0);
    }

    /**
     * Each ':'-separated part becomes one sort expression, untrimmed and in order, e.g. "A:B"
     * gives [A, B].
     */
    private static SortProcessor parseSort(String sort) {
        String[] tokens = sort.split(MARKER_ELEMENT_DELIMITER);
        Expression[] expressions = new Expression[tokens.length];
        for (int i = 0; i < tokens.length; i++)
           expressions[i] = new Expression(tokens[i]);
        return new SortProcessor(expressions);
    }

    /**
     * Parses the watch section of the formula.
     *
     * @param token the token with comma separated symbols
     * @param support_empty_symbols if true, empty (or space padded) symbol entries will not be ignored
     */
    private static WatchSectionContainer parseWatchList(String token, boolean support_empty_symbols) {
        List<String> watch_list_ids = new ArrayList<>();
        List<String> symbols = new ArrayList<>();
        final char DELIMITER_SYMBOL = ',';
        int token_start = 0;
        int length = token.length();
        // The loop runs one position past the end so the last entry is flushed at cur_pos ==
        // length without needing a trailing comma.
        for (int cur_pos = 0; cur_pos <= length; cur_pos++) {
            if (cur_pos == length || token.charAt(cur_pos) == DELIMITER_SYMBOL) {
                // Empty entries, as in "A,,B" or a trailing comma, are skipped unless
                // support_empty_symbols is set, in which case they become "" symbols. An entirely
                // empty token still yields nothing. Whitespace-only entries such as the middle of
                // "A, ,B" pass the length test either way and are trimmed to "".
                if (cur_pos > token_start || (support_empty_symbols && length > 0)) {
                    String watch_entry = token.substring(token_start, cur_pos).trim();
                    // For example, "AAPL, @17 ,X" gives symbols [AAPL, X] and watch list ids
                    // ["17"]. The reference check runs after trimming but before unescaping, so an
                    // escaped "\0x40" stays a symbol.
                    if (watch_entry.startsWith(MARKER_WL_REFERENCE))
                        watch_list_ids.add(watch_entry.substring(MARKER_WL_REFERENCE.length()));
                    else
                        symbols.add(unescape(watch_entry));
                }
                // The next entry starts just after the comma.
                token_start = cur_pos + 1;
            }
        }
        return new WatchSectionContainer(symbols, watch_list_ids);
    }

    static String unescape(String escaped_symbol) {
        // Text without a backslash cannot contain escapes, so it is returned unchanged.
        if (escaped_symbol.indexOf("\\") < 0)
            return escaped_symbol;
        // Each pattern is a regex for a literal backslash followed by the hex code, and the "\\\\"
        // replacement yields one backslash. The backslash code is replaced last. escape("\0x40")
        // gives "\0x5C0x40", which this order restores to "\0x40", whereas replacing the backslash
        // code first would turn it into "@".
        return escaped_symbol
            .replaceAll("\\\\0x40", "@")
            .replaceAll("\\\\0x3A", ":")
            .replaceAll("\\\\0x3B", ";")
            .replaceAll("\\\\0x2C", ",")
            .replaceAll("\\\\0x5C", "\\\\");
    }

    /**
     * This is the inverse of unescape. For example, "A:B,C" becomes "A\0x3AB\0x2CC", so the symbol
     * can sit in a watch list without splitting entries, elements or sections.
     */
    public static String escape(String symbol) {
        StringBuilder result = new StringBuilder(symbol.length());
        for (char c : symbol.toCharArray()) {
            // formula delimiters and the escape character itself are written as hex codes
            switch (c) {
                case ',' : result.append("\\0x2C"); break;
                case ':' : result.append("\\0x3A"); break;
                case ';' : result.append("\\0x3B"); break;
                case '@' : result.append("\\0x40"); break;
                case '\\' : result.append("\\0x5C"); break;
                default : result.append(c);
            }
        }
        return result.toString();
    }

    private FormulaParser() { }

    /**
     * Classifies a formula from its text alone, without parsing it.
     */
    public static WatchList.Type getWatchListType(String formula) {
        if (formula == null || formula.isEmpty())
            return WatchList.Type.SPECIAL;
        // The prefix checks run before the delimiter check, so "HEATMAP:A;SORT:x" is HEAT_MAP
        // rather than complex.
        if (formula.startsWith(MARKER_SYMBOL_PREDICTION))
            return WatchList.Type.SYMBOL_PREDICTION;
        if (formula.startsWith(MARKER_HEAT_MAP))
            return WatchList.Type.HEAT_MAP;
        if (formula.startsWith(MARKER_FANCY_STAT))
            return WatchList.Type.FANCY_STAT;
        if (formula.startsWith(MARKER_QUOTE_SOURCE))
            return WatchList.Type.QUOTE_SOURCE;
        int sectionDelimiter = formula.indexOf(MARKER_SECTION_DELIMITER);
        // A single ';' at the very end still counts as simple. "WATCH:AAPL;" is SIMPLE, while
        // "WATCH:AAPL;SORT:LAST" is COMPLEX_SCAN.
        if (sectionDelimiter != -1 && sectionDelimiter != formula.length() - 1) { // complex formula
            // The spread marker is searched for anywhere in the text, not only at the start.
            if (formula.contains(MARKER_SPREAD))
                return WatchList.Type.COMPLEX_SPREAD;
            else
                return WatchList.Type.COMPLEX_SCAN;
        }
        return WatchList.Type.SIMPLE;
    }

    /**
     * Builds watch list formula string from formula model.
     * @param watchListType type of watch list for which formula is built
     * @param fm formula model
     * @return watch list formula string
     */
    public static String buildFormula(WatchList.Type watchListType, FormulaModel fm) {
        StringBuilder sb = new StringBuilder();
        // The marker comes from the requested type, not from how the model was parsed, so the same
        // model can be written with WATCH: or with SPREADWATCH:.
        String marker = getMarker(watchListType);
        boolean empty = true;
        for (WatchSectionContainer section : fm.getWatchSections()) {
            // Sections whose text is empty are skipped. If every section is empty, one bare marker
            // section such as "WATCH:;" is written instead, so the formula still starts with its
            // marker.
            if (!section.toString().isEmpty()) {
                sb.append(marker)
                    .append(section)
                    .append(MARKER_SECTION_DELIMITER);
                empty = false;
            }
        }
        if (empty)
            sb.append(marker).append(MARKER_SECTION_DELIMITER);
        // Excluded lists are always written with EXCLUDE:, whatever the type.
        for (WatchSectionContainer excluded : fm.getExcludedWatchlists()) {
            sb.append(FormulaParser.MARKER_EXCLUDE)
                    .append(excluded)
                    .append(FormulaParser.MARKER_SECTION_DELIMITER);
        }
        // Each processor writes its own section text in model order; for example, LimitProcessor
        // writes "LIMIT:10;", and a NamespaceProcessor for REGULAR writes nothing.
        for (ScanElementProcessor processor : fm.getProcessors())
            sb.append(processor);
        List<Expression> histograms = fm.getHistograms();
        // Histograms go last as one section joined by ':' with no trailing ';', e.g.
        // "HISTOGRAM:A:B".
        if (!histograms.isEmpty()) {
            sb.append(FormulaParser.MARKER_HISTOGRAM);
            boolean first = true;
            for (Expression expression : histograms) {
                if (first)
                    first = false;
                else
                    sb.append(FormulaParser.MARKER_ELEMENT_DELIMITER);
                sb.append(expression);
            }
        }
        return sb.toString();
    }

    /**
     * Finds corresponding watch list marker for watch list type. Buildable types contain marker.
     * @param watchListType type of watch list for which marker should be built
     * @return marker or null for special types
     * @throws UnsupportedOperationException for unknown types
     */
    @Nullable
    private static String getMarker(WatchList.Type watchListType) {
        switch (watchListType) {
            case SIMPLE:
            case COMPLEX_SCAN:
            // SINGLE_OPTION_HACKER has no marker of its own and is written with WATCH:, like
            // simple and complex scans.
            case SINGLE_OPTION_HACKER:
                return MARKER_WATCH;
            case COMPLEX_SPREAD:
                return MARKER_SPREAD;
            case SYMBOL_PREDICTION:
                return MARKER_SYMBOL_PREDICTION;
            case HEAT_MAP:
                return MARKER_HEAT_MAP;
            case FANCY_STAT:
                return MARKER_FANCY_STAT;
            case QUOTE_SOURCE:
                return MARKER_QUOTE_SOURCE;
            case SPECIAL:
                return null;
            default:
                // Reached by any enum constant not listed above.
                throw new UnsupportedOperationException("Unexpected " + watchListType);
        }
    }

    /**
     * Contains parser interface which parses a single tag piece out of a Formula in the context of a FormulaModel
     */
    public interface FormulaPieceParser {

        /**
         * Parses a {@code token} and updates a {@code formulaModel}
         * @return {@code true} if the {@code token} has been recognized as a part of a formula
         */
        boolean parseFormulaPiece(FormulaModelBuilder formulaModel, String token, boolean supportEmptySymbols);

        /**
         * Every lambda matches its marker by prefix on the already trimmed section and passes the
         * trimmed remainder on.
         */
        FormulaPieceParser FILTER = (builder, token, supportEmptySymbols) -> {
            if (!token.startsWith(MARKER_FILTER)) {
                return false;
            }
            parseFilter(token.substring(MARKER_FILTER.length()).trim(), builder.processors);
            return true;
        };

        FormulaPieceParser NONE = (builder, token, supportEmptySymbols) -> {
            if (!token.startsWith(MARKER_NONE)) {
                return false;
            }
            // Builders created by parseEmbedded have null embeddedParsers, so a NONE: inside
            // another NONE: or ANY: is rejected here.
            if (builder.embeddedParsers == null) {
                return false;
            }
            ScanElementProcessor p = parseEmbedded(token.substring(MARKER_NONE.length()).trim(), builder,
                supportEmptySymbols);
            if (p == null) {
                return false;
            }
            // Wrapping the condition makes the step yield the elements the condition does not
            // select.
            builder.processors.add(new NoneProcessor(p));
            return true;
        };

        FormulaPieceParser ANY = (builder, token, supportEmptySymbols) -> {
            if (!token.startsWith(MARKER_ANY)) {
                return false;
            }
            if (builder.embeddedParsers == null) {
                return false;
            }
            ScanElementProcessor p = parseEmbedded(token.substring(MARKER_ANY.length()).trim(), builder,
                supportEmptySymbols);
            if (p == null) {
                return false;
            }
            // ANY conditions are only collected here. getFormulaModel combines all of them into a
            // single AnyProcessorStorable, so several ANY: sections form one group.
            builder.anyGroupProcessors.add(p);
            return true;
        };

        FormulaPieceParser SHOW_STOCKS = (builder, token, supportEmptySymbols) -> {
            if (!token.startsWith(MARKER_SHOW_STOCKS)) {
                return false;
            }
            // Deprecated markers still parse and take no body.
            builder.afterProcessors.add(new ShowStocksProcessor());
            return true;
        };

        FormulaPieceParser SHOW_OPTIONS = (builder, token, supportEmptySymbols) -> {
            if (!token.startsWith(MARKER_SHOW_OPTIONS)) {
                return false;
            }
            builder.afterProcessors.add(new ShowOptionsProcessor());
            return true;
        };

        FormulaPieceParser SHOW = (builder, token, supportEmptySymbols) -> {
            if (!token.startsWith(MARKER_SHOW)) {
                return false;
            }
            builder.afterProcessors.add(ShowProcessor.parse(token.substring(MARKER_SHOW.length()).trim()));
            return true;
        };

        FormulaPieceParser SORT = (builder, token, supportEmptySymbols) -> {
            if (!token.startsWith(MARKER_SORT)) {
                return false;
            }
            // A later SORT: section replaces an earlier one, so only the last is kept.
            builder.sort = parseSort(token.substring(MARKER_SORT.length()).trim());
            return true;
        };

        FormulaPieceParser LIMIT = (builder, token, supportEmptySymbols) -> {
            if (!token.startsWith(MARKER_LIMIT)) {
                return false;
            }
            // parseLimit returns null for non-numeric text such as "LIMIT:abc". That leaves limit
            // null, so no limit step is added, and it also replaces any earlier limit.
            builder.limit = LimitProcessor.parseLimit(token.substring(MARKER_LIMIT.length()).trim());
            return true;
        };

        FormulaPieceParser WATCH = (builder, token, supportEmptySymbols) -> {
                if (!token.startsWith(MARKER_WATCH)) {
                    return false;
                }
                // WATCH:, SPREADWATCH: and the special-type markers all add to the same containers
                // list. The type is not stored in the model; getWatchListType recovers it from the
                // text.
                builder.containers.add(parseWatchList(token.substring(MARKER_WATCH.length()).trim(),
                    supportEmptySymbols));
                return true;
            };

        FormulaPieceParser SPREAD = (builder, token, supportEmptySymbols) -> {
            if (!token.startsWith(MARKER_SPREAD)) {
                return false;
            }
            builder.containers.add(parseWatchList(token.substring(MARKER_SPREAD.length()).trim(),
                supportEmptySymbols));
            return true;
        };

        FormulaPieceParser EXCLUDE = (builder, token, supportEmptySymbols) -> {
            if (!token.startsWith(MARKER_EXCLUDE)) {
                return false;
            }
            // Exclusions are kept apart from the watched containers and become the model's
            // excluded watch lists.
            builder.excludeWatchlists.add(parseWatchList(token.substring(MARKER_EXCLUDE.length()).trim(),
            supportEmptySymbols));
            return true;
        };

        FormulaPieceParser SYMBOL_PREDICTION = (builder, token, supportEmptySymbols) -> {
            if (!token.startsWith(MARKER_SYMBOL_PREDICTION)) {
                return false;
            }
            builder.containers.add(parseWatchList(token.substring(MARKER_SYMBOL_PREDICTION.length()).trim(),
                supportEmptySymbols));
            return true;
        };

        FormulaPieceParser HEAT_MAP = (builder, token, supportEmptySymbols) -> {
            if (!token.startsWith(MARKER_HEAT_MAP)) {
                return false;
            }
            builder.containers.add(parseWatchList(token.substring(MARKER_HEAT_MAP.length()).trim(),
                supportEmptySymbols));
            return true;
        };

        FormulaPieceParser FANCY_STAT = (builder, token, supportEmptySymbols) -> {
            if (!token.startsWith(MARKER_FANCY_STAT)) {
                return false;
            }
            builder.containers.add(parseWatchList(token.substring(MARKER_FANCY_STAT.length()).trim(),
                supportEmptySymbols));
            return true;
        };

        FormulaPieceParser QUOTE_SOURCE = (builder, token, supportEmptySymbols) -> {
            if (!token.startsWith(MARKER_QUOTE_SOURCE)) {
                return false;
            }
            builder.containers.add(parseWatchList(token.substring(MARKER_QUOTE_SOURCE.length()).trim(),
                supportEmptySymbols));
            return true;
        };

        FormulaPieceParser HISTOGRAM = (builder, token, supportEmptySymbols) -> {
            if (!token.startsWith(MARKER_HISTOGRAM)) {
                return false;
            }
            parseHistograms(token.substring(MARKER_HISTOGRAM.length()).trim(), builder.histograms);
            return true;
        };

        FormulaPieceParser NAMESPACE = (builder, token, supportEmptySymbols) -> {
            if (!token.startsWith(MARKER_NAMESPACE)) {
                return false;
            }
            InstrumentNamespace namespace = InstrumentNamespace.resolveByName(token.substring(MARKER_NAMESPACE.length()).trim());
            // The namespace is stored as a data-only processor among the directly added
            // processors, in section order.
            builder.processors.add(new NamespaceProcessor(namespace));
            return true;
        };

    }

    /**
     * Structured formula builder which is being filled by the formula parser
     */
    public static class FormulaModelBuilder {
        /**
         * Public mutable fields that the parser lambdas fill directly.
         */
        public List<WatchSectionContainer> containers = new ArrayList<>();
        public List<WatchSectionContainer> excludeWatchlists = new ArrayList<>();
        public List<ScanElementProcessor> processors = new ArrayList<>();
        public List<ScanElementProcessor> anyGroupProcessors = new ArrayList<>();
        public List<ScanElementProcessor> afterProcessors = new ArrayList<>();
        public ScanElementProcessor sort = null;
        public ScanElementProcessor limit = null;
        public List<Expression> histograms = new ArrayList<>();

        /**
         * Contains embedded parsers to be used for NONE, ANY, etc processor parsing.
         * May be <code>null</code> if embedded processors are forbidden for this use.
         */
        private final List<FormulaPieceParser> embeddedParsers;

        /**
         * Disables embedded parsing; parseEmbedded uses this so that NONE: and ANY: cannot nest.
         */
        public FormulaModelBuilder() {
            this.embeddedParsers = null;
        }

        public FormulaModelBuilder(List<FormulaPieceParser> parsers) {
            this.embeddedParsers = parsers;
        }

        /**
         * Returns finalized formula
         */
        public FormulaModel getFormulaModel() {
            // The order is fixed: directly added processors (FILTER, NONE, NAMESPACE) in section
            // order, then one ANY group, then SHOW processors, then sort, then limit. A LIMIT:
            // section placed anywhere therefore truncates after sorting. This appends to
            // processors in place, so call it only once per builder.
            if (!anyGroupProcessors.isEmpty())
                processors.add(new AnyProcessorStorable(anyGroupProcessors));
            processors.addAll(afterProcessors);
            if (sort != null)
                processors.add(sort);
            if (limit != null)
                processors.add(limit);
            return new FormulaModel(containers, processors, histograms, excludeWatchlists);
        }
    }
}
