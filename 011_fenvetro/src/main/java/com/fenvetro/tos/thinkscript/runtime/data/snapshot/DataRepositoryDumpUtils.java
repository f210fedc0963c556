/*
 * Writes a repository snapshot to a byte stream as line-based text and reads that text back into a
 * DataRepositorySnapshotImpl; it also copies bar records between a TimeMachine's Data storage and
 * an MiRecordDataSnapshot. The text holds up to four optional corporate-action sections
 * (dividends, earnings, splits, conference calls, in that order, each written only when
 * non-empty), then a snapshot header, a primary-symbol config line, one block of bar records per
 * symbol and period, and an end guard. dumpDataRepositoryToStream and readSnapshotFromStream must
 * agree on that order, because the reader checks for each optional section only once, at its fixed
 * place. Both methods switch the JVM default locale to US for their whole run and restore it in a
 * finally block. Numbers go through two static DecimalFormat instances, and corporate-action dates
 * go through one static SimpleDateFormat, all shared by every call.
 */
package com.fenvetro.tos.thinkscript.runtime.data.snapshot;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.tos.chartdata.ConferenceCallData;
import com.fenvetro.tos.chartdata.CorporateAction;
import com.fenvetro.tos.chartdata.DividendData;
import com.fenvetro.tos.chartdata.EarningsData;
import com.fenvetro.tos.chartdata.SplitData;
import com.fenvetro.tos.thinkscript.FundamentalType;
import com.fenvetro.tos.thinkscript.data.MIRecord;
import com.fenvetro.tos.thinkscript.runtime.Data;
import com.fenvetro.tos.thinkscript.runtime.TimeMachine;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringJoiner;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NonNls;

/**
 * Holds only static members; the private constructor below prevents instances.
 */
@NonNls
public class DataRepositoryDumpUtils {
    /**
     * Marks the line after the optional corporate-action sections; the reader requires that line
     * to equal this text exactly.
     */
    private static final String DATA_REPO_SNAPSHOT_HEADER = "#DATA SNAPSHOT#";
    /**
     * Starts the config line, written as #PRIMARY SYMBOL:symbol:period:range:tick, which the
     * reader splits on the colon delimiter; the first field must equal this text exactly.
     */
    private static final String DATA_REPO_SNAPSHOT_CONFIG = "#PRIMARY SYMBOL";
    /**
     * Prefix of each bar block header, written as #DATA:symbol:period. The read loop treats any
     * line starting with it as the start of a block, and readTimeMachine then requires the first
     * colon field to be exactly this text.
     */
    private static final String DATA_HEADER = "#DATA";
    private static final String DATA_HEADER_DELIMITER = ":";
    /**
     * Separates bar columns; the writer adds a space after it and the reader trims each value, and
     * the reader rejects a tick size that contains it.
     */
    private static final String DATA_FIELDS_DELIMITER = ",";
    /**
     * Followed directly by the integer historical bars count, with no space in between.
     */
    private static final String DATA_HISTORICAL_BARS_COUNT_HEADER = "#DATA HISTORICAL OFFSET:";
    /**
     * Joins the fields of a corporate-action row. The header row of each section uses ", "
     * instead, but that row is skipped on read.
     */
    private static final String CORP_ACTION_DELIMITER = "# ";
    /**
     * Ends one bar block; readTimeMachine compares lines to it with equals, so a line with
     * trailing spaces does not match.
     */
    private static final String END_DATA = "#END DATA#";
    /**
     * Final guard line; the read loop skips lines until one equals this exactly.
     */
    private static final String END_DATA_SNAPSHOT = "#END SNAPSHOT#";

    /**
     * Section markers are matched with startsWith on read, both for the start and for the end of a
     * section.
     */
    private static final String START_DIVIDEND = "#START DIVIDEND#";
    private static final String END_DIVIDEND = "#END DIVIDEND#";
    private static final String START_EARNINGS = "#START_EARNING#";
    private static final String END_EARNINGS = "#END EARNING#";
    private static final String START_SPLIT = "#START SPLIT#";
    private static final String END_SPLIT = "#END SPLIT#";
    private static final String START_CALL = "#START_CALL#";
    private static final String END_CALL = "#END CALL#";

    /**
     * Format for saving dates of corporate actions.
     */
    private static final DateFormat SIMPLE_DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * US symbols fix '.' as the decimal separator whatever the default locale is, so written
     * numbers read back the same way on any machine.
     */
    private static final DecimalFormatSymbols SYMBOLS = new DecimalFormatSymbols(Locale.US);

    static {
        // Runs before the two formats below are built from these symbols, so NaN is written as the
        // text "NaN" and DOUBLE_DECIMAL_FORMAT parses that text back to Double.NaN.
        SYMBOLS.setNaN("NaN");
    }

    /**
     * Keeps one to four fraction digits, so bar values are rounded to four decimals on write: 5
     * prints as "5.0", 1.23456 as "1.2346" and -0.5 as "-0.5".
     */
    public static final DecimalFormat DOUBLE_DECIMAL_FORMAT = new DecimalFormat("0.0###;-0.0###", SYMBOLS);
    /**
     * Keeps at least two integer digits and up to eight fraction digits: 0.01 prints as "00.01"
     * and 1 as "01.0".
     */
    public static final DecimalFormat TICK_FORMAT = new DecimalFormat("00.0#######;-00.0#######", SYMBOLS);

    /**
     * Column order of every written bar row and of its template line. The reader requires the
     * template to name this many distinct types, eleven, but it looks each column up by position,
     * so a file with its columns reordered still reads.
     */
    private static final FundamentalType[] FUNDAMENTAL_TYPES_ORDER = new FundamentalType[]{
        FundamentalType.TIME,
        FundamentalType.OPEN,
        FundamentalType.CLOSE,
        FundamentalType.HIGH,
        FundamentalType.LOW,
        FundamentalType.OPEN_INTEREST,
        FundamentalType.VOLUME,
        FundamentalType.VWAP,
        FundamentalType.TICK_COUNT,
        FundamentalType.SEQUENCE,
        FundamentalType.IMP_VOLATILITY};

    private DataRepositoryDumpUtils() {}

    /**
     * Copies the time machine's stored records into a new list and pairs them with the historical
     * bars count read at the same time. Throws IllegalStateException when Data is absent or holds
     * no records, so a snapshot made here always has at least one record. The cast throws
     * ClassCastException if getData returns something other than Data.
     */
    public static MiRecordDataSnapshot createSnapshotFromTimeMachine(final TimeMachine timeMachine) {
        Data timeMachineData = (Data) timeMachine.getData();
        List<MIRecord> data = timeMachineData == null
                ? Collections.emptyList()
                : new ArrayList<>(Data.toMiRecords(timeMachineData.getDataStorage()));
        if (data.isEmpty()) {
            throw new IllegalStateException("No available data stored to create snapshot");
        }
        return new MiRecordDataSnapshotImpl(data, timeMachine.getHistoricalBarsCount());
    }

    /**
     * Loads only into storage that exists and holds no records, then sets the historical bars
     * count from the snapshot. In any other state it throws before adding anything, so existing
     * records are never mixed with snapshot records.
     */
    public static void loadSnapshotIntoTimeMachine(final TimeMachine timeMachine,
        final MiRecordDataSnapshot snapshot) {
        // Just load snapshot into data repository
        Data timeMachineData = (Data) timeMachine.getData();
        if (timeMachineData != null && timeMachineData.getSize() == 0) {
            timeMachineData.addRecords(snapshot.getData());
            timeMachine.setHistoricalBarsCount(snapshot.getHistoricalBarsCount());
        } else {
            throw new IllegalStateException("I can load data only for valid empty storage");
        }
    }

    /**
     * Dump full data repository (including all data corp actions) to given stream
     *
     * @param snapshot DataRepository
     * @param out      stream to dump repository
     */
    public static void dumpDataRepositoryToStream(OutputStream out, DataRepositorySnapshot snapshot) {
        // Locale.setDefault changes the default for the whole JVM, so other threads also see US
        // while this runs. The finally block restores the saved locale even if a write throws.
        Locale l = Locale.getDefault();
        Locale.setDefault(Locale.US);
        try {
            // Corporate-action sections are written first and in this fixed order because
            // readSnapshotFromStream checks for them in the same order, once each. Each call
            // writes nothing when its list is null or empty.
            dumpDividend(out, snapshot);
            dumpEarnings(out, snapshot);
            dumpSplit(out, snapshot);
            dumpConferenceCall(out, snapshot);

            write(out, DATA_REPO_SNAPSHOT_HEADER + "\n");

            // Produces a line such as #PRIMARY SYMBOL:XYZ:<period>:<range>:00.01 for a tick size
            // of 0.01, with the tick formatted by TICK_FORMAT.
            write(out, DATA_REPO_SNAPSHOT_CONFIG);
            write(out, DATA_HEADER_DELIMITER);
            write(out, snapshot.getPrimarySymbol());
            write(out, DATA_HEADER_DELIMITER);
            write(out, snapshot.getPrimaryPeriod().getShortName());
            write(out, DATA_HEADER_DELIMITER);
            write(out, snapshot.getRange().getShortNameWithoutSpace());
            write(out, DATA_HEADER_DELIMITER);
            write(out, TICK_FORMAT.format(snapshot.getTickSize()));
            write(out, "\n");

            // Sort by aggregation period, then by symbol
            List<SerializableMiRecordSnapshot> data = new ArrayList<>(snapshot.getData());
            // Sorts a copy, so the snapshot's own list is left unchanged. Ordering by period
            // value, then by symbol, makes the block order in the output independent of the order
            // of the input list.
            data.sort(Comparator.comparingLong((SerializableMiRecordSnapshot o) -> o.getAggregationPeriod().getValue())
                    .thenComparing(SerializableMiRecordSnapshot::getSymbol));

            for (SerializableMiRecordSnapshot machine : data) {
                dumpSerializableTimeMachine(out, machine);
            }
            // Guard
            write(out, END_DATA_SNAPSHOT);
        } finally {
            Locale.setDefault(l);
        }
    }

    /**
     * Reads the layout written by dumpDataRepositoryToStream. Each optional section is recognised
     * only at its own position: for a file with earnings before dividends, the dividend check
     * fails and earnings are read, then the next line "#START DIVIDEND#" fails every later check
     * and the header test throws IllegalArgumentException.
     */
    public static DataRepositorySnapshotImpl readSnapshotFromStream(BufferedReader in) {
        Locale l = Locale.getDefault();
        Locale.setDefault(Locale.US);
        List<CorporateAction> dividendList = new ArrayList<>();
        List<CorporateAction> earningsList = new ArrayList<>();
        List<CorporateAction> splitList = new ArrayList<>();
        List<CorporateAction> callList = new ArrayList<>();
        try {
            // firstLine is reused by every section check; after a section is read it holds the
            // line that follows that section's end marker.
            String firstLine = readLine(in);
            if (firstLine.startsWith(START_DIVIDEND)) {
                readDividend(in, dividendList);
                firstLine = readLine(in);
            }
            if (firstLine.startsWith(START_EARNINGS)) {
                readEarnings(in, earningsList);
                firstLine = readLine(in);
            }
            if (firstLine.startsWith(START_SPLIT)) {
                readSplit(in, splitList);
                firstLine = readLine(in);
            }
            if (firstLine.startsWith(START_CALL)) {
                readConferenceCall(in, callList);
                firstLine = readLine(in);
            }
            // Compared with equals, so the header line must carry no extra characters, including
            // trailing spaces.
            if (!firstLine.equals(DATA_REPO_SNAPSHOT_HEADER)) {
                throw new IllegalArgumentException(firstLine + " doesn't match data header");
            }

            List<SerializableMiRecordSnapshot> timeMachines = new ArrayList<>();

            String repoConfig = readLine(in);
            if (!repoConfig.startsWith(DATA_REPO_SNAPSHOT_CONFIG)) {
                throw new IllegalArgumentException("Can't process snapshot header [" + repoConfig + "]");
            }
            /*
             * Should contain at least 4 parts:  #PRIMARY SYMBOL
             *                    : Symbol
             *                    : Period
             *                    : Range
             *                    <optional>: TickSize
             */
            String[] repoConfigFields = DATA_HEADER_DELIMITER_PATTERN.split(repoConfig);
            // Splitting on ':' gives, for example, [#PRIMARY SYMBOL, XYZ, period, range, 00.01];
            // four fields means no tick size is present. Pattern.split drops trailing empty
            // strings, so a line ending in ':' also yields four fields.
            if (repoConfigFields.length < 4 || !repoConfigFields[0].equals(DATA_REPO_SNAPSHOT_CONFIG)) {
                throw new IllegalArgumentException("Can't process snapshot header [" + repoConfig + "]");
            }
            String primarySymbol = repoConfigFields[1];
            ChartAggregationPeriod period = ChartAggregationPeriod.getPeriodByShortName(repoConfigFields[2]);
            String rangeShortField = repoConfigFields[3];
            ChartRange range = ChartRange.getChartRangeByShortName(rangeShortField);
            // Default tick size when the line has exactly four fields. Parsing happens only for
            // exactly five fields, so a line with six or more also keeps this default.
            double tickSize = 1;
            if (repoConfigFields.length == 5) {
                try {
                    // Rejects any comma before parsing, so a value written with a comma fails here
                    // instead of going to DecimalFormat.parse, which can succeed on only a leading
                    // part of the text.
                    if (repoConfigFields[4].contains(DATA_FIELDS_DELIMITER)) {
                        throw new IllegalArgumentException("Tick size should not have comma: [" + repoConfig + "]");
                    }
                    tickSize = TICK_FORMAT.parse(repoConfigFields[4].trim()).doubleValue();
                } catch (ParseException e) {
                    // The ParseException is wrapped with the message "tickSize" to show which
                    // field failed.
                    throw new RuntimeException("tickSize", e);
                }
            }

            // Scans up to the end guard. Lines between blocks that do not start with "#DATA" are
            // skipped, and each block header hands control to readTimeMachine, which consumes
            // lines up to and including its #END DATA# line.
            String line = readLine(in);
            while (!line.equals(END_DATA_SNAPSHOT)) {
                if (line.startsWith(DATA_HEADER)) {
                    timeMachines.add(readTimeMachine(line, in));
                }
                line = readLine(in);
            }
            // The corporate-action lists are set after construction; a list is empty, not null,
            // when its section was absent from the file.
            DataRepositorySnapshotImpl snapshot =
                    new DataRepositorySnapshotImpl(primarySymbol, tickSize, period, range, timeMachines);
            snapshot.setDividendList(dividendList);
            snapshot.setEarningsList(earningsList);
            snapshot.setSplitList(splitList);
            snapshot.setConferenceCallList(callList);
            return snapshot;
        } finally {
            Locale.setDefault(l);
        }
    }

    /**
     * Parses one bar block whose header line the caller has already read: a historical-offset
     * line, a template line naming the columns, then data rows up to #END DATA#.
     */
    private static SerializableMiRecordSnapshot readTimeMachine(String tmHeader, BufferedReader in) {
        // Read TM
        String[] headerFields = DATA_HEADER_DELIMITER_PATTERN.split(tmHeader);
        // The header must have at least symbol and period after "#DATA"; any fields past the third
        // are ignored.
        if (headerFields.length < 3 || !headerFields[0].equals(DATA_HEADER)) {
            throw new IllegalArgumentException("Incorrect data header [" + tmHeader + "]");
        }
        String symbol = headerFields[1];
        ChartAggregationPeriod aggregationPeriod = ChartAggregationPeriod.getPeriodByShortName(headerFields[2]);
        // Read historical bars count
        String historicalBarsCountLine = readLine(in);
        if (!historicalBarsCountLine.startsWith(DATA_HISTORICAL_BARS_COUNT_HEADER)) {
            throw new IllegalArgumentException(
                    "Can't process historical bars count line [" + historicalBarsCountLine + "]");
        }
        // The count starts right after the header text, so "#DATA HISTORICAL OFFSET:120" gives
        // 120. A space or any non-digit in that part makes Integer.valueOf throw
        // NumberFormatException.
        int historicalBarsCount =
                Integer.valueOf(historicalBarsCountLine.substring(DATA_HISTORICAL_BARS_COUNT_HEADER.length()));
        // Read "template" line
        String dataHeader = readLine(in);
        // Init order
        String[] dataFields = DATA_FIELDS_DELIMITER_PATTERN.split(dataHeader);
        // Maps each type named in the template to its column index, so values in a row are looked
        // up by type name rather than by the writer's fixed order.
        Map<FundamentalType, Integer> fundamentalTypePositions = new EnumMap<>(FundamentalType.class);

        for (int i = 0; i < dataFields.length; i++) {
            String field = dataFields[i].trim();
            // A repeated name overwrites the earlier index and leaves the map with fewer entries,
            // and the size check below then rejects the template.
            fundamentalTypePositions.put(FundamentalType.getFundamentalTypeByName(field), i);
        }
        // The template must name exactly as many distinct types as the writer emits, eleven.
        if (fundamentalTypePositions.size() != FUNDAMENTAL_TYPES_ORDER.length) {
            throw new IllegalArgumentException("Incorrect data fields amount. Set is incorrect " + dataHeader);
        }
        // Read all data lines
        List<MIRecord> records = new ArrayList<>();
        String dataLine = readLine(in);
        while (!dataLine.equals(END_DATA)) {
            // Splitting on ',' keeps the space the writer puts after each comma, which is why
            // values are trimmed below. Each row must hold exactly one value per template column.
            String[] data = DATA_FIELDS_DELIMITER_PATTERN.split(dataLine);
            if (data.length != fundamentalTypePositions.size()) {
                throw new IllegalArgumentException("Incorrect data [" + dataLine + "]");
            }
            Map<FundamentalType, Number> content = new EnumMap<>(FundamentalType.class);

            for (Map.Entry<FundamentalType, Integer> entry : fundamentalTypePositions.entrySet()) {
                FundamentalType key = entry.getKey();
                int position = entry.getValue();
                switch (key) {
                    case TIME:
                        // TIME is parsed as a long with Long.valueOf and is not trimmed, so it
                        // reads cleanly only when it has no surrounding spaces, as in the writer's
                        // first column.
                        content.put(FundamentalType.TIME, Long.valueOf(data[position]));
                        break;
                    default:
                        double dd;
                        try {
                            // Parses with the same format the writer uses, so "NaN" comes back as
                            // Double.NaN. DecimalFormat.parse returns a Long for whole values such
                            // as "5.0", which is why the result goes through doubleValue.
                            dd = DOUBLE_DECIMAL_FORMAT.parse(data[position].trim()).doubleValue();
                        } catch (ParseException e) {
                            throw new RuntimeException(e);
                        }
                        content.put(key, dd);
                }
            }
            if (content.size() != fundamentalTypePositions.size()) {
                throw new IllegalArgumentException("Incorrect set of fields");
            }
            // Arguments are passed in the constructor's order (time, sequence, open, high, low,
            // close, volume, implied volatility, open interest, VWAP, tick count), which differs
            // from the column order in the file.
            MIRecord record = new MIRecord(
                    content.get(FundamentalType.TIME).longValue(),
                    content.get(FundamentalType.SEQUENCE).doubleValue(),
                    content.get(FundamentalType.OPEN).doubleValue(),
                    content.get(FundamentalType.HIGH).doubleValue(),
                    content.get(FundamentalType.LOW).doubleValue(),
                    content.get(FundamentalType.CLOSE).doubleValue(),
                    content.get(FundamentalType.VOLUME).doubleValue(),
                    content.get(FundamentalType.IMP_VOLATILITY).doubleValue(),
                    content.get(FundamentalType.OPEN_INTEREST).doubleValue(),
                    content.get(FundamentalType.VWAP).doubleValue(),
                    content.get(FundamentalType.TICK_COUNT).doubleValue());
            records.add(record);
            dataLine = readLine(in);
        }
        // Each block becomes its own record snapshot, carrying that block's historical bars count.
        return new SerializableMiRecordSnapshot(symbol,
                aggregationPeriod,
                new MiRecordDataSnapshotImpl(
                        records,
                        historicalBarsCount));
    }

    /**
     * Wraps IOException in RuntimeException so callers need no throws clause. Like
     * BufferedReader.readLine, it returns null at the end of the stream.
     */
    public static String readLine(BufferedReader reader) {
        try {
            return reader.readLine();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Zero means no date and is written as an empty field. Any other value is formatted to the
     * second in the default time zone, so a time with a millisecond part reads back truncated to
     * the whole second.
     */
    protected static String longToDateTime(long time) {
        if (time == 0)
            return "";
        return SIMPLE_DATE_TIME_FORMAT.format(new Date(time));
    }

    /**
     * Returns NaN for "NaN" and the parsed value otherwise. Text that is not a number, including
     * the empty string, yields 0.0 instead of an exception.
     */
    protected static double stringToDouble(String inStr) {
        double outDouble = 0.0;
        if ("NaN".equals(inStr)) {
            outDouble = Double.NaN;
        } else {
            try {
                outDouble = Double.parseDouble(inStr.trim());
            } catch (NumberFormatException e) {
                // failed to parse string to double
            }
        }
        return outDouble;
    }

    /**
     * Inverse of longToDateTime: an empty or malformed string yields 0, so a missing date written
     * as "" reads back as 0. Parsing uses the default time zone, which has to match the writer's
     * for times to round-trip.
     */
    protected static long dateTimeToLong(String dString) {
        long lTime;
        try {
            Date date = SIMPLE_DATE_TIME_FORMAT.parse(dString);
            lTime = date.getTime();
        } catch (ParseException ignore) {
            lTime = 0;
        }
        return lTime;
    }

    /**
     * StringJoiner writes a null field as the text "null", so this turns that text back into null
     * on read. The argument itself must not be null.
     */
    protected static String nullIfNull(String inString) {
        return inString.equals("null") ? null : inString;
    }

    /**
     * ':' and ',' have no special regex meaning, so these patterns match the delimiters literally.
     */
    private static final Pattern DATA_HEADER_DELIMITER_PATTERN = Pattern.compile(DATA_HEADER_DELIMITER);
    private static final Pattern DATA_FIELDS_DELIMITER_PATTERN = Pattern.compile(DATA_FIELDS_DELIMITER);

    /**
     * Writes nothing for a null or empty list, so the reader's optional START_CALL check finds no
     * section. Otherwise it writes the start marker, a header row that the reader skips, one "#
     * "-joined row per call, and the end marker.
     */
    private static void dumpConferenceCall(OutputStream out, DataRepositorySnapshot snapshot) {
        final String delimiter = ", ";
        List<CorporateAction> conferenceCallList = snapshot.getConferenceCallList();
        if (conferenceCallList == null || conferenceCallList.isEmpty())
            return;
        write(out, START_CALL + "\n");
        StringBuilder sb = new StringBuilder();
        // The header row is for people reading the file; its labels and ", " separators are never
        // parsed.
        sb.append("Symbol").append(delimiter)
                .append("Time").append(delimiter)
                .append("Status").append(delimiter)
                .append("Company name").append(delimiter)
                .append("Website").append(delimiter)
                .append(" Number").append(delimiter)
                .append("Passcode").append(delimiter)
                .append("ConfWebsite").append(" ")
                .append("\n");
        write(out, sb.toString());
        for (int i = 0; i < conferenceCallList.size(); i++) {
            // Every list element must be a ConferenceCallData, or the cast throws
            // ClassCastException.
            ConferenceCallData confCall = (ConferenceCallData) conferenceCallList.get(i);
            // Field order must match the part indexes in readConferenceCall: symbol, time, status,
            // company name, website, number, passcode, conference website. A null string field is
            // written as "null".
            String dump =
                    new StringJoiner(CORP_ACTION_DELIMITER, "", "\n").add(confCall.getSymbol())
                            .add(longToDateTime(confCall.getTime()))
                            .add(confCall.getStatus().getName())
                            .add(confCall.getCompanyName())
                            .add(confCall.getWebsite())
                            .add(confCall.getNumber())
                            .add(confCall.getPassCode())
                            .add(confCall.getConfCallWebsite())
                            .toString();
            write(out, dump);
        }
        write(out, END_CALL + "\n");
    }

    /**
     * Same section layout as the conference-call dump, with ten fields per row; every element must
     * be a SplitData.
     */
    private static void dumpSplit(OutputStream out, DataRepositorySnapshot snapshot) {
        final String delimiter = ", ";
        List<CorporateAction> splitList = snapshot.getSplitList();
        if (splitList == null || splitList.isEmpty()) {
            return;
        }
        write(out, START_SPLIT + "\n");
        StringBuilder sb = new StringBuilder();
        sb.append("Symbol").append(delimiter)
                .append("Time").append(delimiter)
                .append("Status").append(delimiter)
                .append("Company name").append(delimiter)
                .append("Website").append(delimiter)
                .append(" Numerator").append(delimiter)
                .append(" Denominator").append(delimiter)
                .append("Announced date(CST)").append(delimiter)
                .append("Record date(CST)").append(delimiter)
                .append("Split date(CST)")
                .append("\n");
        write(out, sb.toString());

        for (int i = 0; i < splitList.size(); i++) {
            SplitData split = (SplitData) splitList.get(i);
            // Dates equal to 0 become empty fields. Numerator and denominator are written with
            // String.valueOf, and readSplit reads them back with stringToDouble.
            String dump = new StringJoiner(CORP_ACTION_DELIMITER, "", "\n")
                    .add(split.getSymbol())
                    .add(longToDateTime(split.getTime()))
                    .add(split.getStatus().getName())
                    .add(split.getCompanyName())
                    .add(split.getWebsite())
                    .add(String.valueOf(split.getNumerator()))
                    .add(String.valueOf(split.getDenominator()))
                    .add(longToDateTime(split.getAnnouncedDate()))
                    .add(longToDateTime(split.getRecordDate()))
                    .add(longToDateTime(split.getSplitDate()))
                    .toString();
            write(out, dump);
        }
        write(out, END_SPLIT + "\n");
    }

    /**
     * Same section layout with eighteen fields per row; every element must be an EarningsData.
     */
    private static void dumpEarnings(OutputStream out, DataRepositorySnapshot snapshot) {
        final String delimiter = ", ";
        List<CorporateAction> earningsList = snapshot.getEarningsList();
        if (earningsList == null || earningsList.isEmpty()) {
            return;
        }
        write(out, START_EARNINGS + "\n");
        StringBuilder sb = new StringBuilder();
        sb.append("Symbol").append(delimiter)
                .append("Time").append(delimiter)
                .append("Status").append(delimiter)
                .append("Company name").append(delimiter)
                .append("Website").append(delimiter)
                .append(" Estimated quarter").append(delimiter)
                .append(" Estimated eps").append(delimiter)
                .append(" Estimated date(CST)").append(delimiter)
                .append("Estimated time").append(delimiter)
                .append(" Estimated etype").append(delimiter)
                .append("Estimated url").append(delimiter)
                .append(" Actual date").append(delimiter)
                .append("Actual eps").append(delimiter)
                .append(" Actual eps oc").append(delimiter)
                .append("Actual currency").append(delimiter)
                .append(" Actual quarter").append(delimiter)
                .append("Actual url").append(delimiter)
                .append("Fiscal year ")
                .append("\n");
        write(out, sb.toString());

        for (int i = 0; i < earningsList.size(); i++) {
            EarningsData earnings = (EarningsData) earningsList.get(i);
            // Null enum values (quarters, announcement time, etype) become empty fields rather
            // than "null". The field order matches the eighteen part indexes in readEarnings.
            String dump = new StringJoiner(CORP_ACTION_DELIMITER, "", "\n")
                    .add(earnings.getSymbol())
                    .add(longToDateTime(earnings.getTime()))
                    .add(earnings.getStatus().getName())
                    .add(earnings.getCompanyName())
                    .add(earnings.getWebsite())
                    .add(earnings.getEstimatedQuarter() == null ? "" : earnings.getEstimatedQuarter().getName())
                    .add(String.valueOf(earnings.getEstimatedEps()))
                    .add(longToDateTime(earnings.getEstimatedDate()))
                    .add(earnings.getEstimatedTime() == null ? "" : earnings.getEstimatedTime().getName())
                    .add(earnings.getEstimatedEtype() == null ? "" : earnings.getEstimatedEtype().getName())
                    .add(earnings.getEstimatedUrl())
                    .add(longToDateTime(earnings.getActualDate()))
                    .add(String.valueOf(earnings.getActualEps()))
                    .add(String.valueOf(earnings.getActualEpsOc()))
                    .add(earnings.getActualCurrency())
                    .add(earnings.getActualQuarter() == null ? "" : earnings.getActualQuarter().getName())
                    .add(earnings.getActualUrl())
                    .add(String.valueOf(earnings.getFiscalYear()))
                    .toString();
            write(out, dump);
        }
        write(out, END_EARNINGS + "\n");
    }

    /**
     * Same section layout with eleven fields per row; every element must be a DividendData.
     */
    private static void dumpDividend(OutputStream out, DataRepositorySnapshot snapshot) {
        List<CorporateAction> dividendList = snapshot.getDividendList();
        if (dividendList == null || dividendList.isEmpty()) {
            return;
        }
        write(out, START_DIVIDEND + "\n");

        // Like the other sections, the header uses ", " while rows use "# ", so the header can
        // never be mistaken for a data row on read.
        final String delimiter = ", ";
        String header = "Symbol" + delimiter +
                "Time" + delimiter +
                "Status" + delimiter +
                "Company name" + delimiter +
                "Website" + delimiter +
                "Amount" + delimiter +
                "Announced date(CST)" + delimiter +
                "Record date(CST)" + delimiter +
                "Payable date(CST)" + delimiter +
                "Ex dividend date(CST)" + delimiter +
                "Frequency\n";
        write(out, header);

        for (int i = 0; i < dividendList.size(); i++) {
            DividendData dividend = (DividendData) dividendList.get(i);
            // Field order matches the eleven part indexes in readDividend, with the frequency name
            // last.
            String dump = new StringJoiner(CORP_ACTION_DELIMITER, "", "\n")
                    .add(dividend.getSymbol())
                    .add(longToDateTime(dividend.getTime()))
                    .add(dividend.getStatus().getName())
                    .add(dividend.getCompanyName())
                    .add(dividend.getWebsite())
                    .add(String.valueOf(dividend.getAmount()))
                    .add(longToDateTime(dividend.getAnnouncedDate()))
                    .add(longToDateTime(dividend.getRecordDate()))
                    .add(longToDateTime(dividend.getPayableDate()))
                    .add(longToDateTime(dividend.getExDividendDate()))
                    .add(dividend.getFrequency().getName())
                    .toString();
            write(out, dump);
        }
        write(out, END_DIVIDEND + "\n");
    }

    /**
     * Skips the header row, then reads rows until a line starts with #END CALL#. The end line is
     * consumed here, and the caller reads the line after it.
     */
    private static void readConferenceCall(BufferedReader in, List<CorporateAction> conferenceCallList) throws RuntimeException {
        String line;
        readLine(in); // header [symbol,time,....]
        line = readLine(in);
        while (!line.startsWith(END_CALL)) {
            // Each row must yield at least eight parts, since the indexes below are read without a
            // length check.
            String[] parts = line.split(CORP_ACTION_DELIMITER);
            int i = 0;
            String symbol = parts[i++].trim();
            long time = dateTimeToLong(parts[i++].trim());
            // Status is looked up by the name that dumpConferenceCall wrote with getName.
            CorporateAction.Status status = CorporateAction.Status.getByName(parts[i++].trim());
            String companyName = nullIfNull(parts[i++].trim());
            String website = nullIfNull(parts[i++].trim());
            String number = nullIfNull(parts[i++].trim());
            String passCode = nullIfNull(parts[i++].trim());
            String confCallWebsite = nullIfNull(parts[i++].trim());

            // This is the only corporate-action reader that passes the row's time to the
            // constructor.
            ConferenceCallData confData =
                    new ConferenceCallData(symbol, time, number, passCode, confCallWebsite, companyName, website, status);
            conferenceCallList.add(confData);
            line = readLine(in);
        }
    }

    /**
     * Reads split rows up to #END SPLIT#, consuming the end line; the row time is parsed but not
     * stored.
     */
    private static void readSplit(BufferedReader in, List<CorporateAction> splitList) throws RuntimeException {
        String line;
        readLine(in); // header [symbol,time,....]
        line = readLine(in);
        while (!line.startsWith(END_SPLIT)) {
            // Limit -1 keeps trailing empty strings, so a row whose split date was 0, and so
            // written as an empty last field, still has all ten parts.
            String[] parts = line.split(CORP_ACTION_DELIMITER, -1);
            int i = 0;
            String symbol = parts[i++].trim();
            dateTimeToLong(parts[i++].trim()); // time is not stored
            CorporateAction.Status status = CorporateAction.Status.getByName(parts[i++].trim());
            String companyName = nullIfNull(parts[i++].trim());
            String website = nullIfNull(parts[i++].trim());
            // Numerator and denominator fall back to 0.0 when their text does not parse.
            double numerator = stringToDouble(parts[i++].trim());
            double denominator = stringToDouble(parts[i++].trim());
            long announcedDate = dateTimeToLong(parts[i++].trim());
            long recordDate = dateTimeToLong(parts[i++].trim());
            long splitDate = dateTimeToLong(parts[i++].trim());

            SplitData splitData =
                    new SplitData(symbol, numerator, denominator, announcedDate, recordDate, splitDate, companyName, website, status);

            splitList.add(splitData);
            line = readLine(in);
        }
    }

    /**
     * Reads earnings rows up to #END EARNING#, consuming the end line; row time and website are
     * parsed but not passed to the constructor.
     */
    private static void readEarnings(BufferedReader in, List<CorporateAction> earningsList) throws RuntimeException {
        String line;
        readLine(in); // header [symbol,time,....]
        line = readLine(in);
        while (!line.startsWith(END_EARNINGS)) {
            String[] parts = line.split(CORP_ACTION_DELIMITER);
            int i = 0;
            String symbol = parts[i++].trim();
            dateTimeToLong(parts[i++].trim()); // time is not stored
            CorporateAction.Status status = CorporateAction.Status.getByName(parts[i++].trim());
            String companyName = nullIfNull(parts[i++].trim());
            nullIfNull(parts[i++].trim()); // website is not stored
            // Quarter, announcement time and etype are looked up by name; dumpEarnings writes an
            // empty field when the value was null.
            EarningsData.Quarter estimatedQuarter = EarningsData.Quarter.getByName(parts[i++].trim());
            double estimatedEps = stringToDouble(parts[i++].trim());
            long estimatedDate = dateTimeToLong(parts[i++].trim());
            EarningsData.AnnouncementTime estimatedTime = EarningsData.AnnouncementTime.getByName(parts[i++].trim());
            EarningsData.Etype estimatedEtype = EarningsData.Etype.getByName(parts[i++].trim());
            String estimatedUrl = nullIfNull(parts[i++].trim());
            long actualDate = dateTimeToLong(parts[i++].trim());
            double actualEps = stringToDouble(parts[i++].trim());
            double actualEpsOc = stringToDouble(parts[i++].trim());
            String actualCurrency = nullIfNull(parts[i++].trim());
            EarningsData.Quarter actualQuarter = EarningsData.Quarter.getByName(parts[i++].trim());
            String actualUrl = nullIfNull(parts[i++].trim());
            // Fiscal year goes through Integer.parseInt, which throws on text that is not an
            // integer, unlike the double fields, which fall back to 0.0.
            int fiscalYear = Integer.parseInt(parts[i++].trim());

            EarningsData earningsData =
                    new EarningsData(symbol, estimatedQuarter, estimatedEps, estimatedDate,
                            estimatedTime, estimatedEtype,
                            estimatedUrl, actualDate, actualEps, actualEpsOc,
                            actualCurrency, actualQuarter, actualUrl, companyName,
                            status, fiscalYear);

            earningsList.add(earningsData);
            line = readLine(in);
        }
    }

    /**
     * Reads dividend rows up to #END DIVIDEND#, consuming the end line; the row time is parsed but
     * not stored.
     */
    private static void readDividend(BufferedReader in, List<CorporateAction> dividendList) throws RuntimeException {
        String line;
        readLine(in); // header [symbol,time,....]
        line = readLine(in);
        while (!line.startsWith(END_DIVIDEND)) {
            String[] parts = line.split(CORP_ACTION_DELIMITER);
            int i = 0;
            String symbol = parts[i++].trim();
            dateTimeToLong(parts[i++].trim()); // time is not stored
            CorporateAction.Status status = CorporateAction.Status.getByName(parts[i++].trim());
            String companyName = nullIfNull(parts[i++].trim());
            String website = nullIfNull(parts[i++].trim());
            double amount = stringToDouble(parts[i++].trim());
            long announcedDate = dateTimeToLong(parts[i++].trim());
            long recordDate = dateTimeToLong(parts[i++].trim());
            long payableDate = dateTimeToLong(parts[i++].trim());
            long exDividendDate = dateTimeToLong(parts[i++].trim());
            // Frequency is the last part and is looked up by the name dumpDividend wrote.
            DividendData.Frequency frequency = DividendData.Frequency.getByName(parts[i++].trim());

            DividendData dividendData =
                    new DividendData(symbol, amount, announcedDate, recordDate, payableDate, exDividendDate, companyName, website, status, frequency);

            dividendList.add(dividendData);
            line = readLine(in);
        }
    }

    /**
     * Writes one bar block in the layout readTimeMachine expects: the #DATA:symbol:period header,
     * the historical-offset line, a template row of FUNDAMENTAL_TYPES_ORDER names, one row per
     * record in that same column order, then #END DATA#.
     */
    private static void dumpSerializableTimeMachine(OutputStream out, SerializableMiRecordSnapshot tm) {
        // Write TM
        write(out, DATA_HEADER + DATA_HEADER_DELIMITER);
        write(out, tm.getSymbol());
        write(out, DATA_HEADER_DELIMITER);
        write(out, tm.getAggregationPeriod().getShortName());
        write(out, "\n");
        MiRecordDataSnapshot dataSnapshot = tm.getDataSnapshot();
        // Write historical bars count
        int historicalBarsCount = dataSnapshot.getHistoricalBarsCount();
        List<MIRecord> data = dataSnapshot.getData();
        // The count follows the header text with no space, as readTimeMachine parses it with
        // Integer.valueOf.
        write(out, DATA_HISTORICAL_BARS_COUNT_HEADER + historicalBarsCount + "\n");
        // Write all required fields
        for (int i = 0; i < FUNDAMENTAL_TYPES_ORDER.length; i++) {
            FundamentalType type = FUNDAMENTAL_TYPES_ORDER[i];
            write(out, type.getName());
            // Puts a comma and a space between columns and a newline after the last, so a row with
            // time 1234, open 10 and close 10.5 begins "1234, 10.0, 10.5".
            if (i + 1 < FUNDAMENTAL_TYPES_ORDER.length) {
                write(out, DATA_FIELDS_DELIMITER + " ");
            } else {
                write(out, "\n");
            }
        }

        // Records are written in the snapshot's list order and are not sorted.
        for (MIRecord record : data) {
            for (int i = 0; i < FUNDAMENTAL_TYPES_ORDER.length; i++) {
                FundamentalType type = FUNDAMENTAL_TYPES_ORDER[i];
                write(out, type, record);
                if (i + 1 < FUNDAMENTAL_TYPES_ORDER.length) {
                    write(out, DATA_FIELDS_DELIMITER + " ");
                } else {
                    write(out, "\n");
                }
            }
        }
        write(out, END_DATA + "\n");
    }

    /**
     * Writes one column value by dispatching on the type to the matching write overload. The
     * derived and event types listed throw IllegalArgumentException, and a type named in no case
     * writes nothing.
     */
    private static void write(OutputStream out, FundamentalType type, MIRecord record) {
        switch (type) {
            case TIME:
                write(out, record.getTime());
                break;
            case LOW:
                write(out, record.getLow());
                break;
            case HIGH:
                write(out, record.getHigh());
                break;
            case OPEN:
                write(out, record.getOpen());
                break;
            case CLOSE:
                write(out, record.getClose());
                break;
            case VOLUME:
                write(out, record.getVolume());
                break;
            case IMP_VOLATILITY:
                write(out, record.getImpVol());
                break;
            case OPEN_INTEREST:
                write(out, record.getOpenInt());
                break;
            case VWAP:
                write(out, record.getVWAP());
                break;
            case TICK_COUNT:
                write(out, record.getCount());
                break;
            case SEQUENCE:
                write(out, record.getSequence());
                break;
            case SPLIT:
            case DIVIDEND:
            case EARNINGS:
            case CONFERENCE_CALL:
            case VIDEO:
            case BID:
            case ASK:
            case OPTION_CALL:
            case OPTION_PUT:
            case HL2:
            case HLC3:
            case OHLC4:
                throw new IllegalArgumentException(type + " is not supported.");
            default:
                break;
        }
    }

    /**
     * Uses the four-decimal format: 1.23456 writes "1.2346" and NaN writes "NaN".
     */
    public static void write(OutputStream out, double d) {
        write(out, DOUBLE_DECIMAL_FORMAT.format(d));
    }

    /**
     * Plain decimal digits with a leading '-' for negatives and no grouping separators, which is
     * the form Long.valueOf reads back.
     */
    public static void write(OutputStream out, long l) {
        write(out, Long.toString(l));
    }

    /**
     * getBytes() encodes with the platform default charset, which the temporary US locale does not
     * change. IOException is rethrown as RuntimeException.
     */
    public static void write(OutputStream out, String str) {
        try {
            out.write(str.getBytes());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
