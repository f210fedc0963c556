/*
 * Reads a CSV stream in which the first field of each record names its kind, and dispatches each
 * record to a matching strategy. Two header kinds map column positions to field enums, filling
 * fredInstrumentFields and fredCategoryFields. The INDEX and CATEGORY:FRED kinds then use those
 * maps to fill a fresh Instrument or MutableFredCategory per record, which goes to the caller's
 * consumer. A header must come before its data rows; otherwise no column is mapped and every value
 * is skipped. Bad records are logged and dropped, and parsing continues to the end of input.
 */
package com.fenvetro.tos.fred;

import com.fenvetro.io.CSVReader;
import com.fenvetro.logging.DynamicLogging;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.fred.FrequencyType;
import com.fenvetro.tos.data.fred.MutableFredCategory;
import com.fenvetro.tos.data.fred.SeasonalAdjustmentType;
import com.fenvetro.tos.enums.InstrumentStatus;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.enums.Tradeability;
import com.fenvetro.tos.qdext.ThreadSafeDateFormat;
import com.fenvetro.util.Timing;
import com.dxfeed.glossary.PriceIncrements;

import java.io.Closeable;
import java.io.IOException;
import java.io.Reader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class FredIpfParser implements Closeable {
	private static final DynamicLogging log = DynamicLogging.getLogger(FredIpfParser.class);
	/**
	 * Strips the suffix from ids, so "125:FRED" becomes "125".
	 */
	private static final Pattern FRED_SUFFIX = Pattern.compile(":FRED");
	/**
	 * Together with AMPERSAND_WITHOUT_COMMA, turns "Prices, & Wages" into "Prices & Wages".
	 */
	private static final Pattern COMMA_WITH_AMPERSAND = Pattern.compile(", &");
	private static final String AMPERSAND_WITHOUT_COMMA = " &";
	private static final Strategy<?> SKIP_STRATEGY = new SkipStrategy();
	/**
	 * Parses dates as yyyy-MM-dd in GMT; the wrapper is needed because this single instance is
	 * static and shared.
	 */
	private static final ThreadSafeDateFormat DATE_FORMAT = createDateFormatter();
	private static final PriceIncrements PRICE_INCREMENTS = PriceIncrements.valueOf(0.01);

	private final CSVReader csvReader;
	/**
	 * Column index to field assigner, filled only by the first instrument header record.
	 */
	private final Map<Integer, Assigner<Instrument>> fredInstrumentFields;
	private final Map<Integer, Assigner<MutableFredCategory>> fredCategoryFields;
	private final Map<String, Strategy<?>> strategies;

	public FredIpfParser(Reader reader,
			Consumer<Instrument> instrumentConsumer,
			Predicate<Instrument> instrumentFilter,
			Consumer<MutableFredCategory> categoryConsumer) {
		this.csvReader = new CSVReader(reader);
		this.fredInstrumentFields = new HashMap<>();
		this.fredCategoryFields = new HashMap<>();
		this.strategies = new HashMap<>();
		// Keys must equal the record's first field exactly; any other value falls back to
		// SKIP_STRATEGY.
		strategies.put("#INDEX::=TYPE", new ReadFredInstrumentHeaderStrategy());
		strategies.put("#CATEGORY:FRED::=TYPE", new ReadFredCategoryHeaderStrategy());
		strategies.put("INDEX", new ReadFredInstrumentStrategy(instrumentConsumer, instrumentFilter));
		strategies.put("CATEGORY:FRED", new ReadFredCategoryStrategy(categoryConsumer));
	}

	public FredIpfParser(Reader reader,
			Consumer<Instrument> instrumentConsumer,
			Consumer<MutableFredCategory> categoryConsumer) {
		// Accepts every instrument.
		this(reader, instrumentConsumer, instrument -> true, categoryConsumer);
	}

	public void process() throws IOException {
		String[] record;
		// readRecord returns null at end of input, which ends the loop.
		while ((record = csvReader.readRecord()) != null) {
			applyStrategy(record);
		}
	}

	private void applyStrategy(String[] record) {
		try {
			// Empty records are ignored silently. The catch below handles runtime errors such as
			// NumberFormatException, which Strategy.handle lets through, and logs the line number.
			if (record.length > 0) {
				strategies.getOrDefault(record[0], SKIP_STRATEGY).handle(record);
			}
		} catch (Exception e) {
			log.warn("Error reading line #%d: %s", csvReader.getLineNumber(), e.getMessage());
		}
	}

	@Override
	public void close() throws IOException {
		csvReader.close();
	}

	private static ThreadSafeDateFormat createDateFormatter() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		format.setTimeZone(Timing.GMT.getTimeZone());
		return new ThreadSafeDateFormat(format);
	}

	private static Set<Integer> extractFredCategoriesId(String rawValue) {
		Set<Integer> categories = Collections.emptySet();
		// "10:FRED;32:FRED" gives {10, 32}, and duplicate ids collapse. An empty part, as in "" or
		// "5;;7", reaches parseInt and throws NumberFormatException.
		String[] cats = rawValue.split(";");
		if (cats.length > 0) {
			categories = new HashSet<>(cats.length);
			for (String c : cats) {
				categories.add(Integer.parseInt(clearFredSuffix(c)));
			}
		}
		return categories;
	}

	private static String clearFredSuffix(String s) {
		return FRED_SUFFIX.matcher(s).replaceAll("");
	}

	private class ReadFredInstrumentStrategy extends Strategy<Instrument> {

		/**
		 * Used for columns the header left unmapped, and for every column if no header has been
		 * read yet.
		 */
		private final Assigner<Instrument> skipField = (container, value) -> {};
		private final Predicate<Instrument> filter;

		public ReadFredInstrumentStrategy(Consumer<Instrument> consumer, Predicate<Instrument> filter) {
			super(consumer);
			this.filter = filter;
		}

		@Override
		protected Instrument read(String[] record) throws IllegalFieldValueException {
			// Each record starts from a fresh instrument with fixed defaults (INDEX, OPEN, USD,
			// 0.01 increments); the columns then fill in symbol, description and data fields.
			Instrument result = constructInstrument();
			for (int i = 1; i < record.length; i++) {
				// Unlike the category reader, empty values are still passed on, so a blank
				// mandatory column throws and the whole instrument is dropped.
				fredInstrumentFields.getOrDefault(i, skipField).processValue(result, record[i]);
			}
			log(result);
			// A null result tells Strategy.handle not to call the consumer.
			return filterInstrument(result);
		}

		private Instrument filterInstrument(Instrument result) {
			if (filter.test(result)) {
				return result;
			} else {
				log.debug("Instrument %s has been filtered", result.getSymbol());
				return null;
			}
		}

		private Instrument constructInstrument() {
			return new Instrument.Builder()
					.withPriceIncrements(PRICE_INCREMENTS)
					.withType(InstrumentType.INDEX)
					.withStatus(InstrumentStatus.OPEN)
					.withSpc(1)
					.withDv(1)
					.withCurrencyInstrument(Instrument.USD)
					.withTradeability(Tradeability.UNDEFINED)
					.build();
		}

		private void log(Instrument i) {
			log.debug("Instrument imported: symbol=%s, fredCategories=%s, fredFrequency=%s",
					i.getSymbol(), i.getFredCategories(), i.getFredFrequency());
		}
	}

	private class ReadFredCategoryStrategy extends Strategy<MutableFredCategory> {

		private final Assigner<MutableFredCategory> skipField = (container, value) -> {};

		protected ReadFredCategoryStrategy(Consumer<MutableFredCategory> consumer) {
			super(consumer);
		}

		@Override
		protected MutableFredCategory read(String[] record) throws IllegalFieldValueException {
			MutableFredCategory result = new MutableFredCategory();
			for (int i = 1; i < record.length; i++) {
				// Only the empty string is skipped, so a missing SYMBOL leaves the id at 0; a
				// whitespace-only SYMBOL reaches the mandatory check.
				if (StringUtils.isNotEmpty(record[i])) {
					fredCategoryFields.getOrDefault(i, skipField).processValue(result, record[i]);
				}
			}
			log(result);
			// An id of 0 means no SYMBOL was parsed, so the category is dropped with only a debug
			// log.
			if (result.getId() == 0) {
				return null;
			} else {
				return result;
			}
		}

		private void log(MutableFredCategory cat) {
			log.debug("Category imported: catId=%s, parentCatId=%s, description=%s",
					cat.getId(), cat.getParentCategoryId(), cat.getDescription());
		}
	}

	private class ReadFredInstrumentHeaderStrategy extends Strategy<Void> {

		public ReadFredInstrumentHeaderStrategy() {
			super(a -> {});
		}

		@Override
		protected Void read(String[] record) {
			// The first header wins; later headers are warned about and ignored.
			if (!fredInstrumentFields.isEmpty()) {
				log.warn("Index metadata is already read, skipping meta index record");
				return null;
			}
			// Column 0 holds the record kind, so mapping starts at 1. Names must match an enum
			// constant exactly, and unmatched columns stay unmapped.
			for (int i = 1; i < record.length; i++) {
				for (FredInstrumentField field : FredInstrumentField.values()) {
					if (field.name().equals(record[i])) {
						fredInstrumentFields.put(i, field);
						break;
					}
				}
			}
			return null;
		}
	}

	private class ReadFredCategoryHeaderStrategy extends Strategy<Void> {

		protected ReadFredCategoryHeaderStrategy() {
			super(a -> {});
		}

		@Override
		protected Void read(String[] record) {
			if (!fredCategoryFields.isEmpty()) {
				log.warn("Category metadata is already read, skipping meta category record");
				return null;
			}
			for (int i = 1; i < record.length; i++) {
				for (FredCategoryField field : FredCategoryField.values()) {
					if (field.name().equals(record[i])) {
						fredCategoryFields.put(i, field);
						break;
					}
				}
			}
			return null;
		}
	}

	private static class SkipStrategy extends Strategy<Void> {
		public SkipStrategy() {
			super(a -> {});
		}

		@Override
		protected Void read(String[] record) {
			log.warn("Skipping an unknown record: " + Arrays.asList(record));
			return null;
		}
	}


	static abstract class Strategy<T> {

		private final Consumer<T> consumer;

		protected Strategy(Consumer<T> consumer) {
			this.consumer = consumer;
		}

		/**
		 * Runs read, then passes a non-null result to the consumer. Only
		 * IllegalFieldValueException is logged here with the record; other exceptions reach
		 * applyStrategy.
		 */
		public void handle(String[] record) {
			try {
				T result = read(record);
				if (result != null) {
					consumer.accept(result);
				}
			} catch (IllegalFieldValueException e) {
				log.warn(String.format("Record %s contains an empty mandatory field: %s",
						Arrays.toString(record), e.getMessage()));
			}
		}

		protected abstract T read(String[] record) throws IllegalFieldValueException;
	}

	private enum FredInstrumentField implements Assigner<Instrument> {
		SYMBOL(true,
				(in, value) -> {
					// Symbols longer than 30 characters reject the whole instrument.
					if (value.length() > 30) {
						throw new IllegalFieldValueException("Symbol is too long: " + value);
					}
					in.setSymbol(value);
				}),
		/**
		 * Descriptions are cut to at most 240 characters.
		 */
		DESCRIPTION((in, value) -> in.setDescription(value.substring(0, Math.min(value.length(), 240)))),
		OPOL(true, Instrument::setOPOL),
		FRED_CATEGORIES(((in, value) -> {
			Set<Integer> categories = extractFredCategoriesId(value);
			// An empty set leaves the instrument's categories unchanged.
			if (!categories.isEmpty()) {
				in.setFredCategories(categories);
			}
		})),
		FRED_FREQUENCY(true, (in, value) -> {
			// An unknown code falls back to ANNUAL with a warning, and the instrument is kept.
			Optional<FrequencyType> frequencyType = FrequencyType.findFromCode(value);
			if(frequencyType.isPresent()) {
				in.setFredFrequency(frequencyType.get());
			} else {
				in.setFredFrequency(FrequencyType.ANNUAL);
				log.warn("Unknown FRED Frequency: " + value);
			}
		}),
		FRED_OBSERVATION_START(((in, value) -> {
			// An unparseable date is stored as 0 rather than rejecting the record.
			long date = 0L;
			try {
				date = DATE_FORMAT.parse(value).getTime();
			} catch (ParseException e) {
				log.warn("Cannot parse date: " + value + ", " + e.getMessage());
			}
			in.setObservationStartDate(date);
		})),
		FRED_OBSERVATION_END(((in, value) -> {
			long date = 0L;
			try {
				date = DATE_FORMAT.parse(value).getTime();
			} catch (ParseException e) {
				log.warn("Cannot parse date: " + value + ", " + e.getMessage());
			}
			in.setObservationEndDate(date);
		})),
		FRED_POPULARITY((in, value) -> {
			// An unparseable popularity is stored as 0.
			int popularity = 0;
			try {
				popularity = Integer.parseInt(value);
			} catch (NumberFormatException ignored) {
				log.warn("Can't parse as a number: " + value);
			}
			in.setFredPopularity(popularity);
		}),
		FRED_SEASONAL_ADJUSTMENT(true, (in, value)
				-> {
			// The code is upper-cased before lookup; unknown codes become NOT_APPLICABLE.
			Optional<SeasonalAdjustmentType> seasonalAdjustmentType = SeasonalAdjustmentType.findFromCode(value.toUpperCase());
			if (seasonalAdjustmentType.isPresent()) {
				in.setSeasonalAdjustmentType(seasonalAdjustmentType.get());
			} else {
				in.setSeasonalAdjustmentType(SeasonalAdjustmentType.NOT_APPLICABLE);
				log.warn("Unknown seasonalAdjustmentType = " + value);
			}
		}),
		FRED_UNITS(Instrument::setFredUnits),
		FRED_UNITS_SHORT(Instrument::setFredUnitsShort);

		private final Assigner<Instrument> valueAssigner;
		private final boolean isMandatoryField;

		FredInstrumentField(Assigner<Instrument> valueAssigner) {
			this(false, valueAssigner);
		}

		FredInstrumentField(boolean isMandatoryField, Assigner<Instrument> valueAssigner) {
			this.valueAssigner = valueAssigner;
			this.isMandatoryField = isMandatoryField;
		}

		@Override
		public void processValue(Instrument in, String value) throws IllegalFieldValueException {
			// isBlank treats whitespace-only values as empty. Values for optional fields are
			// passed through unchanged.
			if (isMandatoryField && StringUtils.isBlank(value)) {
				throw new IllegalFieldValueException(name() + " field is empty");
			} else {
				valueAssigner.processValue(in, value);
			}
		}
	}

	private enum FredCategoryField implements Assigner<MutableFredCategory> {
		SYMBOL(true,
				(category, value) -> {
					// "125:FRED" sets id 125; a non-numeric value throws NumberFormatException,
					// which applyStrategy catches.
					category.setId(Integer.parseInt(clearFredSuffix(value)));
				}),
		DESCRIPTION(((category, value) -> category.setDescription(formatCategoryDescription(value)))),
		FRED_PARENT_CATEGORY(((category, value) -> category.setParentCategoryId(Integer.parseInt(clearFredSuffix(value))))),
		FRED_RELATED_CATEGORIES(((category, value) -> {
			Set<Integer> categories = extractFredCategoriesId(value);
			if (!categories.isEmpty()) {
				category.setRelatedCategoriesIds(categories);
			}
		}));

		/**
		 * A BiConsumer cannot throw a checked exception, so for categories only the mandatory
		 * check raises IllegalFieldValueException.
		 */
		private final BiConsumer<MutableFredCategory, String> valueAssigner;
		private final boolean isMandatoryField;

		FredCategoryField(BiConsumer<MutableFredCategory, String> valueAssigner) {
			this(false, valueAssigner);
		}

		FredCategoryField(boolean isMandatoryField, BiConsumer<MutableFredCategory, String> valueAssigner) {
			this.valueAssigner = valueAssigner;
			this.isMandatoryField = isMandatoryField;
		}

		@Override
		public void processValue(MutableFredCategory category, String value) throws IllegalFieldValueException {
			if (isMandatoryField && StringUtils.isBlank(value)) {
				throw new IllegalFieldValueException(name() + " field is empty");
			} else {
				valueAssigner.accept(category, value);
			}
		}

		private static String formatCategoryDescription(String originalDescription) {
			return COMMA_WITH_AMPERSAND.matcher(originalDescription).replaceAll(AMPERSAND_WITHOUT_COMMA);
		}
	}

	/**
	 * Lets enum fields and skip lambdas share the same column maps.
	 */
	interface Assigner<T> {
		void processValue(T container, String value) throws IllegalFieldValueException;
	}

	static class IllegalFieldValueException extends Exception {
		private static final long serialVersionUID = 7372739731385909816L;

		IllegalFieldValueException(String message) {
			super(message);
		}
	}
}
