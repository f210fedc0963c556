/*
 * Produces a log-friendly masked form of a phone string while toString still returns the raw
 * value. mask strips every non-digit first. Seven or more digits keep the first three and last
 * two, as in "555-###-##67". Fewer digits are treated as a fake number and show only the last
 * digit. Null input and input without digits return fixed messages.
 */
package com.fenvetro.tos.data;

import com.fenvetro.util.MaskableParameter;

import java.util.regex.Pattern;

/**
 * Phone masker
 */
public class MaskablePhone implements MaskableParameter {

  private static final int MINIMUM_PHONE_ID_LENGTH = 7;
  private static final int FAKE_PHONE_ID_LENGTH = 9;
  private static final String PHONE_IS_EMPTY = "Phone is empty";
  private static final String PHONE_IS_NULL = "Phone is null";
  private static final char MASKER_CHAR = '#';
  private static final char DIVIDER_CHAR = '-';
  private static final Pattern PHONE_PATTERN = Pattern.compile("[^0-9]");

  private final String phone;

  public MaskablePhone(String phone) {
    this.phone = phone;
  }

  /**
   * Will return a masked phone
   *
   * @return masked phone in {@code "%%%-###-##%%"} form, where {@code '%'} - not masked region <br>
   *         {@code "Phone is empty"} if phone is empty <br>
   *         {@code "Phone is null"} if phone is null
   */
  public String mask() {
    if (phone == null) {
      return PHONE_IS_NULL;
    }
    // Removes every character that is not 0-9, so "(555) 123-4567" becomes "5551234567" before the
    // length checks.
    String phoneDigits = PHONE_PATTERN.matcher(phone).replaceAll("");
    if (phoneDigits.isEmpty()) {
      return PHONE_IS_EMPTY;
    }

    int firstCharAt = 0;
    int lastCharAt = phoneDigits.length() - 1;
    // With fewer than 7 digits, eight mask characters are followed by the last digit. For "12345",
    // maskedPatternCreator(8) gives "###-###-##", so the result is "###-###-##5".
    if (phoneDigits.length() < MINIMUM_PHONE_ID_LENGTH) { // fake number
      return maskedPatternCreator(8) + phoneDigits.substring(lastCharAt);
    }

    while (!Character.isDigit(phoneDigits.charAt(firstCharAt))) {
      firstCharAt++;
    }

    // Three leading digits, a divider, the five-character pattern "###-##", then the final two
    // digits. For "5551234567" this gives "555-###-##67".
    return phoneDigits.substring(firstCharAt, firstCharAt + 3) + DIVIDER_CHAR
        + maskedPatternCreator(5) + phoneDigits.substring(lastCharAt - 1);
  }

  /**
   * Builds n '#' characters with a '-' after every third one. When n is a multiple of 3, the
   * divider lands after the last '#'. So 5 gives "###-##", 8 gives "###-###-##", and 6 gives
   * "###-###-".
   */
  private static String maskedPatternCreator(int n) {
    StringBuilder maskedPattern = new StringBuilder();
    for (int i = 1; i <= n; i++) {
      maskedPattern.append(MASKER_CHAR);
      if (i % 3 == 0 && i != n) {
        maskedPattern.append(DIVIDER_CHAR);
      }
    }
    if (n % 3 == 0) {
      maskedPattern.append(DIVIDER_CHAR);
    }
    return maskedPattern.toString();
  }

  @Override
  public String toString() {
    return phone;
  }
}
