/*
 * Turns one subscription addition or cancellation into a single tape line whose fields are joined
 * by a separator, ';' by default. The user id is XORed with a fixed constant, occurrences of the
 * plain id inside the symbol are replaced by that masked value, and only the symbol is escaped for
 * the separator. Times are printed as yyyyMMdd-HHmmss.SSS in the default time zone.
 */
package com.fenvetro.tos.stats.subscriptions;

import com.fenvetro.qd.QDContract;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.regex.Pattern;

public class SubscriptionTapeFormatter {
  /**
   * Can be overridden via system property.
   */
  private static final String TAPE_SEPARATOR = System.getProperty("subscription.charting.tape.separator", ";");
  /**
   * The Java literal holds two backslashes: as a regex it matches one backslash, and as a
   * replacement prefix it writes one.
   */
  private static final String ESCAPE_CHARACTER = "\\\\";
  private static final Pattern ESCAPE_CHARACTER_PATTERN = Pattern.compile(ESCAPE_CHARACTER);
  private static final Pattern TAPE_SEPARATOR_PATTERN = Pattern.compile(TAPE_SEPARATOR, Pattern.LITERAL);
  private static final String ESCAPE_CHARACTER_ESCAPED = "\\\\\\\\";
  private static final String TAPE_SEPARATOR_ESCAPED = ESCAPE_CHARACTER + TAPE_SEPARATOR;
  /**
   * SimpleDateFormat is not thread-safe, so each thread gets its own instance.
   */
  private static final ThreadLocal<SimpleDateFormat> DATE_FORMATTER = ThreadLocal.withInitial(
      () -> new SimpleDateFormat("yyyyMMdd-HHmmss.SSS")
  );
  private static final MessageFormat MESSAGE_ADD_FORMAT = new MessageFormat(String.join(TAPE_SEPARATOR,
      "{0}", // cmd
      "{1}", // userId
      "{2}", // contract
      "{3}", // record
      "{4}", // symbol
      "{5}", // sinceTime
      "{6}" // subTime
  ));
  private static final MessageFormat MESSAGE_REMOVE_FORMAT = new MessageFormat(String.join(TAPE_SEPARATOR,
      "{0}", // cmd
      "{1}", // userId
      "{2}", // contract
      "{3}", // record
      "{4}", // symbol
      "{5}" // removalTime
  ));
  private static final int OBFUSCATION_SALT = 20181015;


  private SubscriptionTapeFormatter() {
  }

  public static String formatAddition(int userId, QDContract contract, String record, String symbol, long sinceTime, long subTime) {
    SimpleDateFormat dateFormatter = DATE_FORMATTER.get();
    String sinceTimeStr = dateFormatter.format(sinceTime);
    String subTimeStr = dateFormatter.format(subTime);
    String obfuscatedUserId = obfuscate(userId);
    String obfuscatedSymbol = obfuscate(userId, obfuscatedUserId, symbol);
    String finalSymbol = escapeTapeSeparator(obfuscatedSymbol);
    return MESSAGE_ADD_FORMAT.format(new Object[] {
        "add", obfuscatedUserId, contract, record, finalSymbol, sinceTimeStr, subTimeStr
    });
  }

  public static String formatCancellation(int userId, QDContract contract, String record, String symbol, long removalTime) {
    String removalTimeStr = DATE_FORMATTER.get().format(removalTime);
    String obfuscatedUserId = obfuscate(userId);
    String obfuscatedSymbol = obfuscate(userId, obfuscatedUserId, symbol);
    String finalSymbol = escapeTapeSeparator(obfuscatedSymbol);
    return MESSAGE_REMOVE_FORMAT.format(new Object[] {
        "rem", obfuscatedUserId, contract, record, finalSymbol, removalTimeStr
    });
  }

  private static String obfuscate(int userId) {
    return String.valueOf(userId ^ OBFUSCATION_SALT);
  }

  /**
   * Replaces each occurrence of the user id's decimal digits in the symbol, e.g. for user 42 the
   * symbol X42Y becomes X, the masked id, then Y; the digits act as a regex, which for a number,
   * even with a minus sign, matches literally.
   */
  private static String obfuscate(int userId, String obfuscatedUserId, String symbol) {
    return symbol.replaceAll(String.valueOf(userId), obfuscatedUserId);
  }

  /**
   * With ';' as separator the text A\B;C becomes A\\B\;C, so an escaped separator stays
   * distinguishable from a real backslash.
   */
  static String escapeTapeSeparator(String value) {
    //escapes escape characters, then tape separators
    value = ESCAPE_CHARACTER_PATTERN.matcher(value).replaceAll(ESCAPE_CHARACTER_ESCAPED);
    return TAPE_SEPARATOR_PATTERN.matcher(value).replaceAll(TAPE_SEPARATOR_ESCAPED);
  }
}
