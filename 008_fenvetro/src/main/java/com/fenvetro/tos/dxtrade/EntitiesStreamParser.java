/*
 * Reads a zipped market-data response and turns its CSV rows into DataEntity objects. readResponse
 * chooses the separator and header prefix, opens the first zip entry and passes it to parse, which
 * sorts each record into a skipped stream marker, a header checked against its EntityType's
 * columns, or a data row. Data rows fill a DataEntityBuilder through each EntityParameter's
 * setter, and the builder yields QuoteData or TSData. A bad number in one field is only logged;
 * other malformed input ends the whole call with DxTradeRequestException.
 */
package com.fenvetro.tos.dxtrade;

import com.fenvetro.io.CSVReader;
import com.fenvetro.logging.Logging;
import com.google.common.collect.ImmutableSet;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.zip.ZipInputStream;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class EntitiesStreamParser {

  /**
   * Header rows start with this prefix in comma mode, as in "#=Quote", and with "=" in tab mode;
   * data rows never match because '#' and '=' are not letters.
   */
  private static final String COMMAS_HEADER_TYPE_PREFIX = "#=";
  private static final String TABULATED_HEADER_TYPE_PREFIX = "=";
  /**
   * A data row's first cell must be letters only, since it holds the entity type name.
   */
  private static final Pattern ONLY_CHARS_PATTERN = Pattern.compile("[a-zA-Z]+");

  /**
   * Marker row that is skipped in tab mode only.
   */
  @NonNls
  private static final String STREAM_DATA_HEADER = "==STREAM_DATA"; 

  /**
   * Holds the header prefix for the current readResponse call; isHeader and checkHeader read it,
   * so they depend on readResponse having set it first.
   */
  private String prefix = COMMAS_HEADER_TYPE_PREFIX;

  public List<DataEntity> readResponse(InputStream in, SeparationSymbols separationSymbols, Charset charset)
      throws DxTradeRequestException, IOException
  {
    prefix = separationSymbols == SeparationSymbols.COMMAS ? COMMAS_HEADER_TYPE_PREFIX : TABULATED_HEADER_TYPE_PREFIX;
    // Only the first zip entry is parsed, because ZipInputStream reports end of data at the end of
    // the current entry.
    ZipInputStream zin = new ZipInputStream(in);
    zin.getNextEntry();
  
    // Comma mode has no stream marker to skip, while tab mode skips the "==STREAM_DATA" row.
    boolean containsSkippedHeader = true;
    char separator;
  
    if (separationSymbols == SeparationSymbols.COMMAS) {
      separator = ',';
      containsSkippedHeader = false;
    } else {
      separator = '\t';
    }
  
    return parse(zin,
        charset,
        separator,
        containsSkippedHeader);
  }

  /**
   * Reads all records first, then handles them in order. ParseException from date fields and
   * IllegalArgumentException from type, header and length checks are wrapped into
   * DxTradeRequestException. NumberFormatException from a single field setter is caught in
   * setBuilderValue and never gets here.
   */
  private List<DataEntity> parse(InputStream in, Charset charset, char separator, boolean containsSkippedHeader) throws IOException, DxTradeRequestException {
    List<DataEntity> dataEntities = new ArrayList<>();
    try (CSVReader reader = new CSVReader(new InputStreamReader(in, charset), separator, '"')) {
      for (String[] record : reader.readAll()) {
        // The marker check must come before isHeader: in tab mode "==STREAM_DATA" also starts with
        // "=", so with more than one cell it would be checked as a header of type "=STREAM_DATA"
        // and fail.
        if (isStreamDataHeader(record) && containsSkippedHeader) {
          continue;
        } else if (isHeader(record)) {
          checkHeader(record);
        } else if (isEntity(record)) {
          DataEntity dataEntity = parseDataEntity(record);
          // A null result needs an empty first cell, which isEntity already rejects.
          if (dataEntity != null)
            dataEntities.add(dataEntity);
        }
      }
      return dataEntities;
    } catch (ParseException | IllegalArgumentException e) {
      throw new DxTradeRequestException("Response data error: " + e.getMessage());
    }
  }

  private static boolean isEntity(String... record) {
    // "Quote" and "ForexTimeAndSale" pass; "#=Quote", "==STREAM_DATA" and an empty cell fail.
    return !record[0].isEmpty() && ONLY_CHARS_PATTERN.matcher(record[0]).matches();
  }

  private boolean isHeader(String... record) {
    // A prefixed cell with no column names after it is not treated as a header.
    return record.length > 1 && record[0].startsWith(prefix);
  }

  private void checkHeader(String... record) {
    // Example in comma mode: ["#=Quote","EventSymbol","EventTime",...] yields type name "Quote"
    // and fields "EventSymbol,EventTime,...". These must equal QUOTE's column names joined with
    // commas, in the same order. The join always uses ',', so tab headers are compared the same
    // way.
    String typeLine = record[0].substring(prefix.length());
    EntityType type = getEntityType(typeLine);
    String fieldsLine = arrayToString(record, 1);
    String benchmarkHeaderParameters = type.getHeaderParametersAsString();
    checkRecordHeader(type, fieldsLine, benchmarkHeaderParameters);
  }

  private void checkRecordHeader(EntityType type, String fieldsLine, String benchmarkHeaderParameters) {
    if (!benchmarkHeaderParameters.equals(fieldsLine)) {
      throw new IllegalArgumentException("Unexpected parameters list for entity of type '" +  type + "':\n" +
          fieldsLine);
    }
  }

  /**
   * {@code null} if there are no data
   */
  private static DataEntity parseDataEntity(String... record) throws ParseException, NumberFormatException {
    if (record.length == 0 || (record[0]).isEmpty()) {
      return null;
    }
    // Values are matched to columns by position: record[i + 1] goes to the i-th parameter of the
    // type.
    EntityType type = getEntityType(record[0]);
    EntityParameter[] parameters = type.getHeaderParameters();
    checkRecordLength(type, parameters, record);
    return buildDataEntity(type, parameters, record);
  }

  private static void checkRecordLength(EntityType type, EntityParameter[] parameters, String[] record) {
    // Example: QUOTE has 10 parameters, so a Quote row needs 11 cells; TIME_AND_SALE has 11, so
    // its rows need 12.
    if ((record.length - 1) != parameters.length) {
      throw  new IllegalArgumentException("Unexpected amount of values for entity of type '" +  type + "':\n" +
          arrayToString(record));
    }
  }

  @NotNull
  private static DataEntity buildDataEntity(EntityType type, EntityParameter[] parameters, String[] record) throws ParseException {
    DataEntityBuilder builder = new DataEntityBuilder(type);
    // Setters run in column order, which matters for SEQUENCE: it adds to the time that TIME has
    // already set.
    for (int i = 0; i < parameters.length; ++i) {
      EntityParameter parameter = parameters[i];
      String value = record[i + 1];
      setBuilderValue(record, builder, parameter, value);
    }

    return builder.build();
  }

  private static void setBuilderValue(String[] record, DataEntityBuilder builder, 
      EntityParameter parameter, String value) throws ParseException {
    // A bad number only logs at debug level; the row is still built, with that field left at 0 or
    // its default.
    try {
      builder.setValue(parameter, value);
    } catch (NumberFormatException e) {
      log.debug(getFormattedExceptionMessage(parameter, value, record));
    }
  }

  public static final String PARSING_NFE_MSG_FORMAT =
      "NumberFormatException while parsing record. Field " + "\"%s\" expected a numeric value, but received: " + 
      "\"%s\". Record: %s"; 
  private static String getFormattedExceptionMessage(EntityParameter parameter, String value, String[] record) {
    return String.format(PARSING_NFE_MSG_FORMAT, 
        parameter.name(), value, Arrays.toString(record));
  }


  /**
   * Unknown names become IllegalArgumentException, which parse wraps into DxTradeRequestException.
   */
  private static EntityType getEntityType(String typeLine) {
    EntityType type = EntityType.getParameterByName(typeLine);
    if (type == null) {
      throw new IllegalArgumentException("Unsupported entity type: '" + typeLine + "'");
    }
    return type;
  }

  public static <T> String arrayToString(T... values) {
    return arrayToString(values, 0);
  }

  /**
   * Joins the values from startPosition with commas. For example, ["#=Quote","A","B"] from 1 gives
   * "A,B", and a start at or past the end gives "". toString is called on each element, so none
   * may be null.
   */
  public static <T> String arrayToString(T[] values, int startPosition) {
    StringBuilder sb = new StringBuilder();
    for (int i = startPosition; i < values.length; i++) {
      sb.append(values[i].toString());
      if (i != values.length - 1) {
        sb.append(',');
      }
    }
    return sb.toString();
  }

  /**
   * The full pattern includes milliseconds and a numeric zone offset (pattern Z); the short
   * pattern below leaves out the milliseconds.
   */
  public static final SimpleDateFormat FULL_DATE_FORMAT = new SimpleDateFormat("yyyyMMdd-HHmmss.SSSZ");

  public static final SimpleDateFormat SHORT_DATE_FORMAT = new SimpleDateFormat("yyyyMMdd-HHmmssZ");

  public static String formatDateShort(Date value) {
    return SHORT_DATE_FORMAT.format(value);
  }

  public boolean isStreamDataHeader(String... record) {
    return record[0].equals(STREAM_DATA_HEADER);
  }

  public static Date parseDateShort(String value) throws ParseException {
    return SHORT_DATE_FORMAT.parse(value);
  }

  public static Date parseDateFull(String value) throws ParseException {
    return FULL_DATE_FORMAT.parse(value);
  }

  /**
   * These markers parse as 0 instead of throwing. For example "NaN" gives 0, "12" gives 12, and ""
   * or "1.5" still throws NumberFormatException.
   */
  public static final Set<String> NUMERIC_UNPARSEABLE_VALUES = ImmutableSet.of("NaN", "\\0", "\\NULL");
  public static long parseLongSafely(String value) throws NumberFormatException {
    return NUMERIC_UNPARSEABLE_VALUES.contains(value) ? 0 : Long.parseLong(value);
  }

  public static int parseIntegerSafely(String value) throws NumberFormatException {
    return NUMERIC_UNPARSEABLE_VALUES.contains(value) ? 0 : Integer.parseInt(value);
  }
  
  public static final Logging log = Logging.getLogging(EntitiesStreamParser.class);
  
  /**
   * Collects one row's values as EntityParameter setters assign the raw text. Each field keeps its
   * Java default (0, '\0' or null) until its column is set, so columns a type lacks stay at their
   * defaults.
   */
  public static class DataEntityBuilder {
    private final EntityType type;
    private String eventSymbol;
    private long eventTime;
    private long time;
    private int sequence;
    private char exchangeCode;
    private double price;
    private long size;
    private double bidPrice;
    private long bidTime;
    private char bidExchangeCode;
    private long bidSize;
    private double askPrice;
    private long askTime;
    private char askExchangeCode;
    private long askSize;
    private String saleConditions;
    private int flags;

    public DataEntityBuilder(EntityType type) {
      this.type = type;
    }

    /**
     * Both TIME_AND_SALE and FX_TIME_AND_SALE produce TSData.
     */
    public DataEntity build() {
      // need to be updated when new data types would be added
      if (type == EntityType.QUOTE) {
        return new QuoteData(this);
      }
      return new TSData(this);
    }

    private void setValue(EntityParameter parameter, String value) throws ParseException, NumberFormatException {
      // The parameter's stored setter decides which field receives the text.
      parameter.assignBuilderValue(this, value);
    }
    
    public void setEventSymbol(String eventSymbol) {
      this.eventSymbol = eventSymbol;
    }
    
    public void setEventTime(String eventTime) throws ParseException {
      // EventTime uses the full format with milliseconds, while Time, BidTime and AskTime use the
      // short one; each is stored as epoch milliseconds.
      this.eventTime = parseDateFull(eventTime).getTime();
    }
    
    public void setTime(String time) throws ParseException {
      this.time = parseDateShort(time).getTime();
    }
    
    public void setSequence(String sequence) {
      // Example: "250:7" sets sequence to 7 and adds 250 to time. A value without exactly one ':'
      // changes nothing. Because of the addition, TIME must be assigned first, as TIME_AND_SALE's
      // column order ensures.
      String[] tokens = sequence.split(":");
      if (tokens.length != 2) 
        return;
      // value has the form "<millis>:<sequence>"
      this.sequence = Integer.parseInt(tokens[1]);
      this.time += Integer.parseInt(tokens[0]);
    }

    public void setExchangeCode(String exchangeCode) {
      // Only a one-character value is kept; empty or longer text leaves '\0'.
      if (exchangeCode.length() == 1) {
        this.exchangeCode = exchangeCode.charAt(0);
      }
    }
    
    public void setPrice(String price) {
      // Unlike the size fields, "NaN" parses here as Double.NaN, and the backslash markers throw
      // NumberFormatException.
      this.price = Double.parseDouble(price);
    }
    
    public void setSize(String size) throws NumberFormatException {
      // On failure the size is forced to 0 and the exception is rethrown for setBuilderValue to
      // log.
      try {
        this.size = parseLongSafely(size);
      } catch (NumberFormatException e) {
        this.size = 0;
        throw e;
      }
    }
    
    public void setBidPrice(String bidPrice) {
      this.bidPrice = Double.parseDouble(bidPrice);
    }
    
    public void setBidTime(String bidTime) throws ParseException {
      this.bidTime = parseDateShort(bidTime).getTime();
    }
    
    public void setBidExchangeCode(String bidExchangeCode) {
      // Only the first character is kept; an empty value leaves the code at '\0'.
      if (!bidExchangeCode.isEmpty()) {
        this.bidExchangeCode = bidExchangeCode.charAt(0);
      }
    }
    
    public void setBidSize(String bidSize) throws NumberFormatException {
      try {
        this.bidSize = parseLongSafely(bidSize);
      } catch (NumberFormatException e) {
        this.bidSize = 0;
        throw e;
      }
    }
    
    public void setAskPrice(String askPrice) {
      this.askPrice = Double.parseDouble(askPrice);
    }
    
    public void setAskTime(String askTime) throws ParseException {
      this.askTime = parseDateShort(askTime).getTime();
    }
    
    public void setAskExchangeCode(String askExchangeCode) {
      // First character kept and empty text leaves '\0', as for the bid code.
      if (!askExchangeCode.isEmpty()) {
        this.askExchangeCode = askExchangeCode.charAt(0);
      }
    }
    
    public void setAskSize(String askSize) throws NumberFormatException {
      try {
        this.askSize = parseLongSafely(askSize);
      } catch (NumberFormatException e) {
        this.askSize = 0;
        throw e;
      }
    }
    
    public void setSaleConditions(String saleConditions) {
      this.saleConditions = saleConditions;
    }
    
    public void setFlags(String flags) throws NumberFormatException {
      // Markers give 0; TSData decodes the resulting bits.
      try {
        this.flags = parseIntegerSafely(flags);
      } catch (NumberFormatException e) {
        this.flags = 0;
        throw e;
      }
    }
    
    /**
     * The getters are read once by the QuoteData or TSData constructor.
     */
    public String getEventSymbol() {
      return eventSymbol;
    }
    
    public long getEventTime() {
      return eventTime;
    }
    
    public long getTime() {
      return time;
    }

    public int getSequence() {
      return sequence;
    }

    public char getExchangeCode() {
      return exchangeCode;
    }
    
    public double getPrice() {
      return price;
    }

    public long getSize() {
      return size;
    }

    public double getBidPrice() {
      return bidPrice;
    }

    public long getBidTime() {
      return bidTime;
    }

    public char getBidExchangeCode() {
      return bidExchangeCode;
    }

    public long getBidSize() {
      return bidSize;
    }

    public double getAskPrice() {
      return askPrice;
    }

    public long getAskTime() {
      return askTime;
    }

    public char getAskExchangeCode() {
      return askExchangeCode;
    }

    public long getAskSize() {
      return askSize;
    }

    public String getSaleConditions() {
      return saleConditions;
    }

    public int getFlags() {
      return flags;
    }
  }
}
