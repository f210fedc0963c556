/*
 * Maps each named field of a matched trade to a raw value for rule evaluation and to display text
 * for templates. Every constant supplies extractValue, which reads from the MatchingExecution it
 * is given. getValue returns that raw value, with a fallback for null. format runs extractValue
 * and then formatValue. formatValue turns numbers into text through a NumberFormat built once per
 * constant from its FieldType and fraction digits. Static helpers look fields up by name and find
 * the fields whose names appear in an expression string.
 */
package com.fenvetro.tos.executionscanner;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.enums.Exchange;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.enums.OptionType;
import com.fenvetro.tos.util.CommonFormatters;
import com.fenvetro.tos.util.DataFormatters;
import com.fenvetro.tos.util.TimeDef;
import com.dxfeed.event.market.Side;
import com.dxfeed.event.market.TimeAndSale;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.stream.Collectors;

/**
 * Fields of a matching execution that can be used in templates and rule expressions.
 * In templates a field is referenced by its code of form {@code <NAME>}.
 */
public enum ExecutionField implements TemplateField, CalculableField {
    /**
     * Composite text of side, signed quantity, instrument and price, e.g. "BUY 100 IBM() @
     * 150.00". Each part is produced by the matching constant's own format, so it carries the same
     * link suffix and number formatting.
     */
    TRADEDESC("Trade Description", FieldType.NOT_NUMERIC) {
        @Override
        protected Object extractValue(MatchingExecution execution) {
            // QTY.format ignores the raw size and prints it signed by aggressor side, so a sell of
            // 100 shows as -100 here.
            StringBuilder sb = new StringBuilder().append(TRADESIDE.format(execution)).append(" ").append(QTY.format(execution));
            return appendInstrumentDescription(sb, execution).append(" @ ").append(TRADEPRICE.format(execution)).toString();
        }

        // Options are described by underlying symbol plus the balance description appended by
        // DataFormatters. Other instruments use the event symbol.
        private StringBuilder appendInstrumentDescription(StringBuilder sb, MatchingExecution execution) {
            Instrument instrument = execution.getInstrument();
            if (instrument.isOption()) {
                sb.append(" ").append(USYMBOL.format(execution));
                return DataFormatters.DEFAULT.appendBalanceDescription(sb, instrument);
            }
            return sb.append(" ").append(SYMBOL.format(execution));
        }
    },
    /**
     * Both the full variant list and the mean values are the same InstrumentType.VALUES
     * collection.
     */
    INSTTYPE("Instrument Type", InstrumentType.VALUES, InstrumentType.VALUES) {
        @Override
        protected Object extractValue(MatchingExecution execution) {
            return execution.getInstrument().getType();
        }
    },
    SYMBOL("Instrument Symbol", FieldType.NOT_NUMERIC) {
        @Override
        protected Object extractValue(MatchingExecution execution) {
            return execution.getTimeAndSale().getEventSymbol();
        }

        @Override
        public String format(final MatchingExecution trade) {
            return formatAsLink(super.format(trade));
        }
    },
    /**
     * For non-option instruments this falls back to the event symbol, so it yields the same text
     * as SYMBOL.
     */
    USYMBOL("Option Underlying Symbol", FieldType.NOT_NUMERIC) {
        @Override
        protected Object extractValue(MatchingExecution execution) {
            Instrument instrument = execution.getInstrument();
            return instrument.isOption() ? instrument.getUnderlyingSymbol() : execution.getTimeAndSale().getEventSymbol();
        }

        @Override
        public String format(final MatchingExecution trade) {
            return formatAsLink(super.format(trade));
        }
    },
    /**
     * The variants are every OptionType value, but the mean values hold only PUT and CALL.
     */
    OPTSIDE("Option Side", Arrays.asList(OptionType.values()), Arrays.asList(OptionType.PUT, OptionType.CALL)) {
        @Override
        protected Object extractValue(MatchingExecution execution) {
            return execution.getInstrument().getOptionType();
        }
    },
    /**
     * Produced as a string in the server time zone, so the field is NOT_NUMERIC and is compared as
     * text rather than as a timestamp.
     */
    TIME("Trade Time", FieldType.NOT_NUMERIC) {
        @Override
        protected Object extractValue(MatchingExecution execution) {
            return CommonFormatters.formatDateTimeMsecs(execution.getTimeAndSale().getTime(), TIME_ZONE);
        }
    },
    DATE("Trade Date", FieldType.NOT_NUMERIC) {
        @Override
        protected Object extractValue(MatchingExecution execution) {
            return CommonFormatters.formatDate(execution.getTimeAndSale().getTime(), TIME_ZONE);
        }
    },
    TRADEPRICE("Trade Price", FieldType.DOUBLE, 2) {
        @Override
        protected Object extractValue(MatchingExecution execution) {
            return execution.getTimeAndSale().getPrice();
        }
    },
    QTY("Trade Quantity", FieldType.INTEGER) {
        @Override
        protected Object extractValue(MatchingExecution execution) {
            return execution.getTimeAndSale().getSize();
        }

        // Overrides the generic path so the raw value passed in is unused. The sign comes from the
        // execution's aggressor side instead.
        @Override
        public String formatValue(Object value, MatchingExecution execution) {
            return CommonFormatters.formatQuantity(getSignedSize(execution.getTimeAndSale()));
        }

        // The size is narrowed to int. BUY keeps it positive, and SELL or any other side negates
        // it: size 250 with SELL gives -250.
        private int getSignedSize(final TimeAndSale timeAndSale) {
            Side side = timeAndSale.getAggressorSide();
            int size = (int) timeAndSale.getSize();
            return side == Side.BUY ? size : -size;
        }
    },
    EXCHANGE("Trade Exchange", FieldType.NOT_NUMERIC) {
        @Override
        protected Object extractValue(MatchingExecution execution) {
            char code = execution.getTimeAndSale().getExchangeCode();
            return Exchange.findByCharCode(code, execution.getInstrument().isOption(), Exchange.BEST).getId();
        }
    },
    TRADECOND("Trade Condition", FieldType.NOT_NUMERIC) {
        @Override
        protected Object extractValue(MatchingExecution execution) {
            String tradeConditions = execution.getTimeAndSale().getExchangeSaleConditions();
            char exemptFlag = execution.getTimeAndSale().getTradeThroughExempt();
            Instrument instrument = execution.getInstrument();
            Set<TradeCondition> conditions = TradeCondition.extract(tradeConditions, exemptFlag, instrument, null);
            // An empty set yields "". Otherwise each condition is wrapped in braces inside one
            // pair of brackets, e.g. two conditions A and B give "[{A}{B}]".
            return conditions.isEmpty() ? "" : formatTradeConditons(conditions);
        }

        private String formatTradeConditons(final Set<TradeCondition> conditions) {
            return conditions.stream().map(c -> "{" + c + "}").collect(Collectors.joining("", "[", "]"));
        }
    },
    BID("BID", FieldType.DOUBLE, 2) {
        @Override
        protected Object extractValue(MatchingExecution execution) {
            return execution.getTimeAndSale().getBidPrice();
        }
    },
    ASK("ASK", FieldType.DOUBLE, 2) {
        @Override
        protected Object extractValue(MatchingExecution execution) {
            return execution.getTimeAndSale().getAskPrice();
        }
    },
    /**
     * Returns the Side enum itself, so the NOT_NUMERIC formatting prints its name. Mean values
     * exclude every Side except BUY and SELL.
     */
    TRADESIDE("Trade Side", Arrays.asList(Side.values()), Arrays.asList(Side.BUY, Side.SELL)) {
        @Override
        protected Object extractValue(MatchingExecution execution) {
            return execution.getTimeAndSale().getAggressorSide();
        }
    },
    IMPLVOL("Implied Volatility", FieldType.DOUBLE, 2) {
        @Override
        protected Object extractValue(MatchingExecution execution) {
            return execution.getVolatility();
        }
    },
    /**
     * setUnderlyingValues sets this NaN, along with DELTA and TOTALDELTA, so for an underlying
     * trade these format as "N/A".
     */
    UIMPLVOL("Underlying's Impl Vol", FieldType.DOUBLE, 2) {
        @Override
        protected Object extractValue(MatchingExecution execution) {
            return execution.getUnderlyingVolatility();
        }
    },
    DELTA("Delta", FieldType.DOUBLE, 2) {
        @Override
        protected Object extractValue(MatchingExecution execution) {
            return execution.getDelta();
        }
    },
    TOTALDELTA("Total Delta", FieldType.DOUBLE, 2) {
        @Override
        protected Object extractValue(MatchingExecution execution) {
            return execution.getTotalDelta();
        }
    },
    /**
     * Reads a nullable Integer. When it is null, getValue returns the caller's default and format
     * prints "N/A".
     */
    AVG5DVOL("Avg 5 Day Volume", FieldType.INTEGER) {
        @Override
        protected Object extractValue(MatchingExecution execution) {
            return execution.getVolumePerDay();
        }

        // AVG5DVOL and AVG5DQTY are the only constants overriding this to true.
        @Override
        public boolean isHistorical() {
            return true;
        }
    },
    AVG5DQTY("Avg 5 Day Qty", FieldType.DOUBLE, 2) {
        @Override
        protected Object extractValue(MatchingExecution execution) {
            return execution.getQuantityPerTrade();
        }

        @Override
        public boolean isHistorical() {
            return true;
        }
    },
    /**
     * Returns 0 for every execution, whatever its data.
     */
    A_DOUBLE("A_DOUBLE", FieldType.DOUBLE, 2) {
        @Override
        protected Object extractValue(MatchingExecution execution) {
            return 0;
        }
    },
    AN_INTEGER("AN_INTEGER", FieldType.INTEGER) {
        @Override
        protected Object extractValue(MatchingExecution execution) {
            return 0;
        }
    };

    /**
     * These are built during enum static initialization, which runs after all constants are
     * constructed. The constructor therefore cannot use them and relies on name() instead.
     */
    private static final Set<ExecutionField> VALUES = EnumSet.allOf(ExecutionField.class);
    private static final Set<String> FIELD_NAMES = VALUES.stream().map(Enum::name).collect(Collectors.toSet());
    private static final TimeZone TIME_ZONE = TimeDef.SERVER.getTimeZone();
    private static final String NA_VALUE = "N/A";
    private static final String POS_INF = "+Inf";
    private static final String NEG_INF = "-Inf";
    /**
     * Appended by formatAsLink to SYMBOL and USYMBOL text.
     */
    private static final String SYMBOL_LINK_SUFFIX = "()";

    private final String brief;
    private final Collection<?> valueVariants; // list of values, empty if there are no variants
    private final Collection<?> meanValues; // list of values, empty if there are no variants
    private final FieldType type;
    private final int totalFractionDigits;
    /**
     * One instance per constant, and null for NOT_NUMERIC fields. formatNumber changes its
     * grouping flag on every call, so the flag left by an earlier call does not carry over.
     */
    private final NumberFormat format;
    private final String code;

    ExecutionField(String brief, Collection<?> valueVariants, Collection<?> meanValues) {
        this(brief, FieldType.NOT_NUMERIC, valueVariants, meanValues, 0);
    }

    ExecutionField(String brief, FieldType type) {
        this(brief, type, 0);
    }

    ExecutionField(String brief, FieldType type, int totalFractionDigits) {
        this(brief, type, Collections.emptyList(), Collections.emptyList(), totalFractionDigits);
    }

    /**
     * All shorter constructors end here. Fields built from the three-argument form are NOT_NUMERIC
     * with 0 fraction digits.
     */
    ExecutionField(String brief, FieldType type, Collection<?> valueVariants, Collection<?> meanValues, int totalFractionDigits) {
        this.brief = brief;
        this.type = type;
        this.valueVariants = valueVariants;
        this.meanValues = meanValues;
        this.totalFractionDigits = totalFractionDigits;
        // The default locale is read once, when the class initializes. Later changes to the
        // default locale do not affect this formatter.
        this.format = createNumberFormat(Locale.getDefault(), type, totalFractionDigits);
        // Template code wraps the enum name, e.g. TRADEPRICE gives "<TRADEPRICE>".
        this.code = "<" + name() + ">";
    }

    public static boolean isFieldName(String token) {
        return FIELD_NAMES.contains(token);
    }

    /**
     * Checks the name set first, so an unknown token returns null instead of the
     * IllegalArgumentException valueOf would throw. Matching is case-sensitive.
     */
    public static ExecutionField getByName(String token) {
        return isFieldName(token) ? valueOf(token) : null;
    }

    public static TemplateField getTemplateField(String token) {
        return getByName(token);
    }

    /**
     * Matching is by plain substring of enum names, so an expression naming TOTALDELTA also yields
     * DELTA, and one naming USYMBOL also yields SYMBOL. An empty expression returns an immutable
     * empty set.
     */
    public static Set<CalculableField> computeUsedFields(String expression) {
        if (expression.isEmpty()) {
            return Collections.emptySet();
        } else {
            return VALUES.stream().filter(field -> expression.contains(field.name())).collect(Collectors.toSet());
        }
    }

    /**
     * Uses the same substring rule as computeUsedFields, but returns the names instead of the
     * constants.
     */
    public static Set<String> computeUsedFieldNames(String expression) {
        if (expression.isEmpty()) {
            return Collections.emptySet();
        } else {
            return FIELD_NAMES.stream().filter(expression::contains).collect(Collectors.toSet());
        }
    }

    protected abstract Object extractValue(MatchingExecution trade);

    /**
     * Null becomes "N/A". Anything else is formatted with grouping on.
     */
    protected String formatValue(Object value, MatchingExecution trade) {
        return value == null ? NA_VALUE : format(value, true);
    }

    /**
     * The DOUBLE and INTEGER branches return "N/A" for any value that is not a Number. Other types
     * go through String.valueOf.
     */
    public String format(Object value, boolean withGrouping) {
        switch (type) {
            case DOUBLE:
                if (!(value instanceof Number)) {
                    return NA_VALUE;
                }
                double doubleValue = ((Number) value).doubleValue();
                // NaN prints as "N/A", and infinities print as "+Inf" or "-Inf", before the
                // formatter ever sees them.
                if (Double.isNaN(doubleValue)) {
                    return NA_VALUE;
                } else if (doubleValue == Double.POSITIVE_INFINITY) {
                    return POS_INF;
                } else if (doubleValue == Double.NEGATIVE_INFINITY) {
                    return NEG_INF;
                }
                // Rounded half-up to exactly totalFractionDigits places, e.g. 1234.5 with grouping
                // in a US locale gives "1,234.50".
                return formatNumber(withGrouping, doubleValue);
            case INTEGER:
                if (!(value instanceof Number)) {
                    return NA_VALUE;
                }
                // intValue truncates, so 12.9 prints as "12".
                return formatNumber(withGrouping, ((Number) value).intValue());
            default:
                return String.valueOf(value);
        }
    }

    private <T extends Number> String formatNumber(final boolean withGrouping, final T value) {
        format.setGroupingUsed(withGrouping);
        return format.format(value);
    }

    /**
     * NumberFormat.parse reads from the start and may stop early, so "12abc" parses to 12. The
     * INTEGER formatter parses integers only, so "3.7" gives 3. Unparseable text gives 0.
     */
    public Number parseNumber(String numberAsString) {
        try {
            return format.parse(numberAsString);
        } catch (ParseException ignored) {
            // no-op
        }
        return 0;
    }

    public boolean hasVariants() {
        return !valueVariants.isEmpty();
    }

    public int getTotalFractionDigits() {
        return totalFractionDigits;
    }

    @Override
    public String format(MatchingExecution trade) {
        Object value = extractValue(trade);
        return formatValue(value, trade);
    }

    @Override
    public String getBrief() {
        return brief;
    }

    @Override
    public String getCode() {
        return code;
    }

    /**
     * Returns the raw extracted object, such as a Side, Double or String, for rule evaluation.
     * defaultOnNull is used only when extraction yields null.
     */
    @Override
    public Object getValue(MatchingExecution trade, final Object defaultOnNull) {
        Object value = extractValue(trade);
        return value != null ? value : defaultOnNull;
    }

    @Override
    public Collection<?> getValueVariants() {
        return valueVariants;
    }

    public Collection<?> getMeanValues() {
        return meanValues;
    }

    @Override
    public FieldType getFieldType() {
        return type;
    }

    @Override
    public boolean isHistorical() {
        return false;
    }

    @Override
    public String getName() {
        return name();
    }

    /**
     * DOUBLE gets a locale formatter with HALF_UP rounding and fixed fraction digits. INTEGER gets
     * an integer formatter. Any other type returns null.
     */
    private static NumberFormat createNumberFormat(final Locale locale, final FieldType type, final int totalFractionDigits) {
        NumberFormat format = null;

        switch (type) {
            case DOUBLE:
                format = DecimalFormat.getInstance(locale);
                format.setRoundingMode(RoundingMode.HALF_UP);
                format.setMinimumFractionDigits(totalFractionDigits);
                format.setMaximumFractionDigits(totalFractionDigits);
                break;
            case INTEGER:
                format = NumberFormat.getIntegerInstance(locale);
                format.setParseIntegerOnly(true);
                break;
            default:
                break;
        }

        return format;
    }

    /**
     * E.g. "IBM" becomes "IBM()".
     */
    private static String formatAsLink(String token) {
        return token + SYMBOL_LINK_SUFFIX;
    }

}
