/*
 * Turns the text form of orders, conditions and instruments back into OrderData objects by moving
 * one shared ParsePosition token by token along a line. parseOrder reads an optional cancel or
 * replace prefix and then, unless the order is a cancel, the side and quantity. It next reads the
 * composite body: multipliers, spread, symbols, expirations, strikes, option types, prices, order
 * type and qualifiers. Last come rule keywords such as OCO, triggers and conditions. Each
 * sub-parser either moves the position past what it used or puts it back and yields a default, NaN
 * or null, so the next sub-parser can try the same text. Words are compared with names localized
 * and upper-cased through this instance's LocaleProvider.
 */
package com.fenvetro.tos.util;

import com.fenvetro.tos.data.ExpirationDate;
import com.fenvetro.tos.data.ExpirationStyle;
import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.OrderCondition;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.data.PairTradingCondition;
import com.fenvetro.tos.data.SettlementType;
import com.fenvetro.tos.enums.ConditionOperator;
import com.fenvetro.tos.enums.Exchange;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.enums.OptionType;
import com.fenvetro.tos.enums.OrderConditionMethod;
import com.fenvetro.tos.enums.OrderGroupType;
import com.fenvetro.tos.enums.OrderSpecialInstruction;
import com.fenvetro.tos.enums.OrderTTL;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.enums.PriceLink;
import com.fenvetro.tos.enums.QuantityLink;
import com.fenvetro.tos.enums.Spread;
import com.fenvetro.tos.enums.SpreadUtil;
import com.fenvetro.tos.enums.StopType;
import com.fenvetro.tos.enums.Tradeability;
import com.fenvetro.tos.localization.LocaleProvider;
import com.fenvetro.tos.localization.LocaleProviderSingleton;
import com.fenvetro.tos.localization.LocalizableString;
import com.fenvetro.tos.qdext.DoubleFormat;

import java.text.ParseException;
import java.text.ParsePosition;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.TemporalQueries;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NonNls;

/**
 * It handles parsing of text domain model representation like
 * {@link OrderData} to {@link OrderData} etc.
 */
public class DataParsers {

  /**
   * Parsers instance with English locale
   */
  public static final DataParsers DEFAULT = new DataParsers(null);

  /**
   * Parsers instance with English locale, with 4dp allowance for qty
   */
  public static final DataParsers DEFAULT_4DP = new DataParsers(null, true);

  /**
   * Parsers instance with Localized locale
   */
  public static final DataParsers LOCALIZED = new DataParsers(LocaleProviderSingleton.getLocaleProvider());

  /**
   * Prefix words that parsePrefix accepts at the start of an order; they are compared with the
   * upper-cased localized text.
   */
  private static final LocalizableString[] PREFIX_TOKENS = new LocalizableString[] {
      DataFormatters.PREFIX_CANCEL, DataFormatters.PREFIX_REPLACE
  };

  /**
   * Words that can open an order, used by the backward scan in parseOrder(text, startPos, endPos)
   * to find candidate start points: a prefix or one of the side words.
   */
  private static final LocalizableString[] PREFIX_BODY_TOKENS = new LocalizableString[] {
      DataFormatters.PREFIX_CANCEL, DataFormatters.PREFIX_REPLACE,
      DataFormatters.BODY_BUY, DataFormatters.BODY_SELL,
      DataFormatters.BODY_BOT, DataFormatters.BODY_SOLD
  };

  /**
   * Keywords that parseInstructions loops over after the order body; each keyword reads its own
   * argument in that loop.
   */
  private static final LocalizableString[] RULE_TOKENS = new LocalizableString[] {
      DataFormatters.RULE_CANCEL_TIME,
      DataFormatters.RULE_OCO,
      DataFormatters.RULE_PAIR,
      DataFormatters.RULE_OR,
      DataFormatters.RULE_TRIGGER_ORDER,
      DataFormatters.RULE_TRIGGER_TIME,
      DataFormatters.RULE_WHEN,
      DataFormatters.RULE_CANCEL_CONDITION,
  };

  /**
   * Format for plain numbers: multipliers, strikes, '#' ids, unlinked prices and condition values
   * whose method has no format.
   */
  private static final DoubleFormat PARSE_DOUBLE_FORMAT = DoubleFormat.PRICE;
  @NonNls
  private static final String DOUBLE_NA = "N/A";

  /**
   * Orders in a list are split on bare line feeds only.
   */
  private static final Pattern LINE_SEPARATED_PATTERN = Pattern.compile("\n");

  /**
   * May be null, as in DEFAULT and DEFAULT_4DP; toUpperCase then uses the JVM default locale, and
   * localize passes the null on to getLocalized.
   */
  private final LocaleProvider localeProvider;
  /**
   * Copied into each OrderData by parsePrefix, and from the order into every OrderLeg made by
   * buildLegs.
   */
  private final boolean allow4dpInQty;

  protected DataParsers(LocaleProvider localeProvider) {
    this.localeProvider = localeProvider;
    this.allow4dpInQty = false;
  }

  protected DataParsers(LocaleProvider localeProvider, boolean allow4dpInQty) {
    this.localeProvider = localeProvider;
    this.allow4dpInQty = allow4dpInQty;
  }

  private String localize(LocalizableString value) {
    return value.getLocalized(localeProvider);
  }

  /**
   * Parsed words and localized names both go through this, so they are upper-cased with the same
   * locale before they are compared.
   */
  private String toUpperCase(String text) {
    return localeProvider != null ? text.toUpperCase(localeProvider.getLocale()) : text.toUpperCase();
  }

  private ExpirationFormatters getExpirationFormatters() {
    return InstrumentFormatters.getExpirationFormatters(localeProvider);
  }

  /**
   * Parses list of OrderData from multi-line mayke string to list of order datas
   *
   * @param text string reperesentation of orders
   * @return not immutable list of order datas
   * @throws ParseException if text contains illegal data with format problems
   */
  public List<OrderData> parseOrderList(String text) throws ParseException {
    // Returns null, not an empty list, for no input, and also when no line gives an order; callers
    // must check for null.
    if (text == null || text.isEmpty()) {
      return null;
    }

    // Each line is parsed on its own. A line that gives no order is dropped, but a format problem
    // in any line makes the ParseException from parseOrder abort the whole list.
    String[] orders = LINE_SEPARATED_PATTERN.split(text);
    List<OrderData> result = new ArrayList<>(orders.length);
    for (String order : orders) {
      OrderData orderData = parseOrder(order);
      if (orderData != null) {
        result.add(orderData);
      }
    }
    return result.isEmpty() ? null : result;
  }

  /**
   * Parses OrderData from string
   *
   * @param text string representation of order
   * @return OrderData object
   * @throws ParseException if text contains data with format problems
   */
  public OrderData parseOrder(String text) throws ParseException {
    // The position-based overload reports failure through the error index, which is turned into a
    // ParseException here. The result can still be null for null or empty text.
    ParsePosition pos = new ParsePosition(0);
    OrderData order = parseOrder(text, pos);
    if (pos.getErrorIndex() > 0) {
      throw new ParseException("Unparseable order: " + text, pos.getErrorIndex());
    }
    return order;
  }

  /**
   * Parses OrderData from string
   *
   * @param text string representation of order
   * @param pos position in string to parse
   * @return parsed OrderData object or null if no order data found by position
   *     (e.g. some another string data before) input string stays not initiated
   *     if algo parse fails
   */
  public OrderData parseOrder(String text, ParsePosition pos) {
    if (text == null || text.isEmpty()) {
      return null;
    }
    try {
      // A cancel order carries no quantity or body, so only the prefix and the rule keywords are
      // read for it.
      OrderData order = parsePrefix(text, pos);
      if (!order.isCancel()) {
        // A null from one step is passed on to the later steps, which return null at once; the
        // step that failed has already set the error index.
        order = parseQuantity(order, text, pos);
        order = parseCompositeDescription(order, text, pos);
      }
      order = parseInstructions(order, text, pos);
      return order;
    } catch (IllegalArgumentException e) {
      pos.setErrorIndex(pos.getIndex());
      return null;
    }
  }

  /**
   * Parses OrderData from string
   *
   * @param text string representation of order
   * @param startPos start position in string to parse
   * @param endPos last parse position
   * @return parsed OrderData object or null if no order data found by position
   *     (e.g. some another string data before) input string stays not initiated
   *     if algo parse fails
   */
  public OrderData parseOrder(String text, ParsePosition startPos,
      ParsePosition endPos) {
    if (text == null || text.isEmpty()) {
      return null;
    }

    // Cuts the text at the end of the line that holds startPos, so the scan and the parse never
    // run into the next line's order.
    int end = Math.min(startPos.getIndex(), text.length() - 1);
    while (end < text.length() && text.charAt(end) != '\n') {
      end++;
    }
    text = text.substring(0, end);
    if (text.isEmpty()) {
      return null;
    }

    // Moves forward to the end of the word under startPos, so the first prevToken call returns
    // that whole word and not part of it.
    int start = Math.min(startPos.getIndex(), text.length() - 1);
    while (start < text.length() && text.charAt(start) != ' ') {
      start++;
    }
    startPos.setIndex(start);

    OrderData order = null;
    // Recognizes a word that can open an order: any prefix or side word, or the replace prefix
    // written with its opening parenthesis attached.
    Function<String, LocalizableString> prefixBodyParseFunction = string -> {
      if (string.equals("(" + toUpperCase(localize(DataFormatters.PREFIX_REPLACE)))) {
        return DataFormatters.PREFIX_REPLACE;
      } else {
        return find(PREFIX_BODY_TOKENS, prefix -> string.equals(toUpperCase(localize(prefix))));
      }
    };
    // Walks backward word by word toward the line start until an order is parsed; each side or
    // prefix word met is a candidate start.
    do {
      String token = toUpperCase(prevToken(text, startPos));
      if (prefixBodyParseFunction.apply(token) != null) {
        int index = startPos.getIndex();
        // Looks up to five more words back for a replace prefix, so that a replace order is parsed
        // from its prefix rather than from its side word.
        for (int i = 0; i < 5 && order == null; i++) {
          String prevToken = toUpperCase(prevToken(text, startPos));
          if (DataFormatters.PREFIX_REPLACE.equals(prefixBodyParseFunction.apply(prevToken))) {
            order = subparseOrder(text, startPos, endPos);
          }
        }
        if (order == null) { // subparse without Replace prefix
          // Returns to the candidate word found by the outer scan.
          startPos.setIndex(index);
          order = subparseOrder(text, startPos, endPos);
        }
      }
    } while (startPos.getIndex() > 0 && text.charAt(startPos.getIndex() - 1) != '\n'
        && order == null);

    return order;
  }

  /**
   * Parses from startPos and leaves endPos just after whatever parseOrder used, so the caller
   * learns both ends of the order text.
   */
  private OrderData subparseOrder(String text, ParsePosition startPos,
      ParsePosition endPos) {
    endPos.setIndex(startPos.getIndex());
    return parseOrder(text, endPos);
  }

  /**
   * Reads an optional '(' and then a cancel or replace prefix with its '#' order id. With no
   * prefix, or with an opening parenthesis whose ')' is not the next token, the position goes back
   * to where it was and the id is 0. The result is a cancel OrderData for the cancel prefix,
   * otherwise a single market order with no legs that the later steps fill in.
   */
  private OrderData parsePrefix(String text, ParsePosition pos) {
    int index = pos.getIndex();
    skipSpaces(text, pos);
    boolean parenthesis = pos.getIndex() < text.length() && text.charAt(pos.getIndex()) == '(';
    if (parenthesis) {
      pos.setIndex(pos.getIndex() + 1);
    }

    Function<String, LocalizableString> prefixTokensParseFunction = string -> find(PREFIX_TOKENS, prefix -> string.equals(toUpperCase(localize(prefix))));
    long ref_order_id = 0L;

    LocalizableString prefix = parseMultiToken(text, pos, prefixTokensParseFunction, null);
    boolean isCancel = prefix == DataFormatters.PREFIX_CANCEL;
    Spread spread = isCancel ? Spread.CANCEL : Spread.SINGLE;
    OrderType order_type = isCancel ? OrderType.CANCEL : OrderType.MARKET;
    if (prefix != null) {
      // e.g. "#1234" or "# 1234" gives 1234; the id is parsed as a double and cast to long.
      ref_order_id = (long) parseMarkedDouble(text, '#', pos);
    }

    if (prefix == null || (parenthesis && !nextToken(text, pos).equals(")"))) {
      ref_order_id = 0L;
      pos.setIndex(index);
    }
    OrderData order = spread == Spread.CANCEL
        ? new OrderData(ref_order_id)
        : new OrderData(spread, order_type, Collections.emptyList());
    order.setRefOrderId(ref_order_id);
    order.setAllow4dpInQty(allow4dpInQty);
    return order;
  }

  /**
   * Needs a buy or sell word, or the BOT or SOLD word. Anything else sets the error index, puts
   * the position back and returns null, which stops the rest of the body.
   */
  private OrderData parseQuantity(OrderData order, String text, ParsePosition pos) {
    if (order == null)
      return null;
    int index = pos.getIndex();
    String token = nextToken(text, pos);
    boolean buy = localize(DataFormatters.BODY_BUY).equalsIgnoreCase(token) || localize(DataFormatters.BODY_BOT).equalsIgnoreCase(token);
    boolean sell = localize(DataFormatters.BODY_SELL).equalsIgnoreCase(token) || localize(DataFormatters.BODY_SOLD).equalsIgnoreCase(token);
    if (!buy && !sell) {
      pos.setErrorIndex(pos.getIndex());
      pos.setIndex(index);
      return null;
    }

    // '+' is the marker that may come before the number, either attached to it or as a token of
    // its own.
    DataFormatters.LinkedQtyFormattedValue qfv = parseLinkedQuantity(text, '+', buy, pos);
    order.setQuantity(qfv.getQuantity());
    order.setLinkedQuantity(qfv.getQuantityLink(), qfv.getQuantityOffset());
    return order;
  }

  /**
   * Reads a quantity in one of four shapes: a plain count (QuantityLink.MAN), a '$' amount, a
   * percent of position ending in '%', or '~'. When no number is found the position is put back
   * and the quantity is NaN.
   */
  private DataFormatters.LinkedQtyFormattedValue parseLinkedQuantity(String text, char marker, boolean buy, ParsePosition pos) {
    skipSpaces(text, pos);
    int index = pos.getIndex();
    QuantityLink quantityLink = QuantityLink.MAN;

    String token = nextToken(text, pos);
    if (token.isEmpty()) {
      pos.setIndex(index);
      return new DataFormatters.LinkedQtyFormattedValue(Double.NaN);
    }
    // '~' gives a quantity of 1 for buy or -1 for sell with the value's boolean flag set, and
    // reads nothing more.
    if (token.equals("~")) {
      return new DataFormatters.LinkedQtyFormattedValue(buy ? 1.0 : -1.0, true);
    }
    if (token.length() == 1 && token.charAt(0) == marker) {
      token = nextToken(text, pos);
    } else if (token.charAt(0) == '$') {
      quantityLink = QuantityLink.AMOUNT;
    }
    // Scans back over trailing non-digits. A '%' among them marks a percent-of-position quantity
    // and stays in the token. e.g. "100)" becomes "100" and the position moves back one character
    // so ')' is read later, while "25%" stays whole.
    int i = token.length();
    while (--i >= 0 && !Character.isDigit(token.charAt(i))) {
      if (token.charAt(i) == '%') {
        quantityLink = QuantityLink.POSITION_PERCENT;
        break;
      }
    }
    i++;
    pos.setIndex(pos.getIndex() - (token.length() - i));
    token = token.substring(0, i);
    // Removes an attached marker, e.g. "+100" becomes "100"; a marker standing alone was already
    // read as its own token above.
    if (token.length() > 1 && token.charAt(0) == marker) {
      token = token.substring(1);
    }

    try {
      // The format comes from the link type, so the same digits are read differently for a plain
      // count, an amount or a percent.
      double qtyOffset = quantityLink.getDoubleFormat().parse(token);
      if (quantityLink == QuantityLink.POSITION_PERCENT) {
        // Everything up to and including the next ')' after a percent quantity is skipped.
        skipTo(text, ')', pos);
      }
      // qty field equals anyway 1 or -1
      if (quantityLink == QuantityLink.AMOUNT) {
        // An optional OF word may follow an amount; it is read only if it matches, otherwise the
        // position goes back.
        int amountIndex = pos.getIndex();
        String ofToken = nextToken(text, pos);
        if (!ofToken.equals(localize(DataFormatters.OF_QTY))) {
          pos.setIndex(amountIndex);
        }
        // An amount carries the side in its sign: selling $500 gives an offset of -500.
        qtyOffset = buy ? qtyOffset : -qtyOffset;
      }

      // Only a plain count becomes the order quantity; a linked quantity uses 1 or -1 and keeps
      // the number as the offset. e.g. buy 10 gives quantity 10, while buy $500 gives quantity 1
      // and offset 500.
      double qty = quantityLink == QuantityLink.MAN ? qtyOffset : buy ? 1 : -1;
      return new DataFormatters.LinkedQtyFormattedValue(qty, quantityLink, qtyOffset, false);
    } catch (NumberFormatException e) {
      pos.setIndex(index);
      return new DataFormatters.LinkedQtyFormattedValue(Double.NaN);
    }
  }

  /**
   * Reads the order body in a fixed order, each part starting where the previous one stopped:
   * multipliers, spread name, symbols, spc/dv, expirations, extra info, futures option roots,
   * strikes, option types, '@' price, order type, stop price and qualifiers. Most parts read
   * nothing when absent, so the order of these calls must match the written form.
   */
  private OrderData parseCompositeDescription(OrderData order, String text, ParsePosition pos) {
    if (order == null)
      return null;
    int index = pos.getIndex();

    double[] multipliers = parseSlashedDoubles(text, pos);
    Spread spread = parseMultiToken(text, pos, this::parseSpread, null);
    // A rejected symbol sets the error index, and the whole body fails with it.
    String[] underlying_symbols = parseUnderlyingSymbols(text, pos, spread);
    if (underlying_symbols == null) {
      pos.setErrorIndex(pos.getIndex());
      return null;
    }
    double[] spc_dv = parseSpcDv(text, pos);

    ExpirationDate[] expirations = parseExpirations(text, pos);
    AdditionalInfo additionalInfo = parseAdditionalInfo(text, pos);
    // Parenthesized extra info may stand before or after the expirations, so expirations are tried
    // again when none were found before it.
    if (expirations[0].getTime() == 0) {
      expirations = parseExpirations(text, pos);
    }
    String[] futuresOptionRoots = parseFuturesOptionRoots(text, pos);
    double[] strikes = parseSlashedDoubles(text, pos);

    OptionType[] option_types = new OptionType[] { OptionType.UNDEFINED };

    // Option types are read only when both an expiration and a strike were given; otherwise every
    // leg gets UNDEFINED and is built as a non-option instrument.
    if (expirations[0].getTime() > 0 && !Double.isNaN(strikes[0])) {
      option_types = parseOptionTypes(underlying_symbols[0], text, pos);
    }
    LinkedPrice price = parseMarkedLinkedPrice(text, '@', pos);

    OrderType order_type = parseMultiToken(text, pos, this::parseOrderType, null);
    // The order type is required; without it the body fails at the current position.
    if (order_type == null) {
      pos.setErrorIndex(pos.getIndex());
      return null;
    }

    skipSpaces(text, pos);
    LinkedPrice stop_price = parseLinkedPrice(text, pos);
    // For a trailing stop a bare number is the trail amount, so it moves from price to offset.
    if (order_type == OrderType.TRAILSTOP && Double.isNaN(stop_price.priceOffset) && !Double.isNaN(stop_price.price)) {
      stop_price.priceOffset = stop_price.price;
      stop_price.price = Double.NaN;
    }

    // Each qualifier below is optional and falls back to its default: standard stop type, DAY, no
    // special instruction, BEST exchange.
    StopType stop_type = parseMultiToken(text, pos, this::parseStopType, StopType.STD);

    OrderTTL ttl = parseMultiToken(text, pos, this::parseOrderTTL, OrderTTL.DAY);
    OrderSpecialInstruction specialInstruction = parseMultiToken(text, pos, this::parseOrderSpecialInstruction, OrderSpecialInstruction.NONE);
    Exchange exchange = parseMultiToken(text, pos, this::parseExchange, Exchange.BEST);

    List<OrderLeg> legs = buildLegs(spread, option_types, expirations,
        strikes, order, multipliers, underlying_symbols, spc_dv,
        additionalInfo, futuresOptionRoots);

    // With no spread name in the text the spread is inferred from the built legs; if that fails
    // too, the body is rejected at its start.
    spread = spread == null ? SpreadUtil.getSpread(legs) : spread;
    if (spread == null) {
      pos.setIndex(index);
      pos.setErrorIndex(index);
      return null;
    }

    order.setLegs(legs);
    order.setSpread(spread);
    order.setType(order_type);
    order.setPrice(price.price);

    order.setPriceLink(price.priceLink);
    order.setPriceOffset(price.priceOffset);

    order.setStopPrice(stop_price.price);
    order.setStopPriceLink(stop_price.priceLink);
    order.setStopPriceOffset(stop_price.priceOffset);

    order.setStopType(stop_type);
    order.setTTL(ttl);
    order.setSpecialInstruction(specialInstruction);
    order.setExchange(exchange);

    // fixQuantity reads the spread set above, so it must run after setSpread and before
    // fillQuantity.
    fixQuantity(order);
    order.fillQuantity();

    return order;
  }

  /**
   * These lookups compare with GUI names localized by this instance's provider; parseMultiToken
   * hands them upper-cased phrases of one to three words.
   */
  private Spread parseSpread(String string) {
    return find(Arrays.asList(Spread.values()), spread -> localize(spread.getGuiName()).equals(string));
  }

  private StopType parseStopType(String string) {
    return find(StopType.VALUES, stopType -> localize(stopType.getGuiName()).equals(string));
  }

  private OrderSpecialInstruction parseOrderSpecialInstruction(String string) {
    return find(OrderSpecialInstruction.values(), instruction -> localize(instruction.getGuiName()).equals(string));
  }

  private Exchange parseExchange(String string) {
    // Exchanges are matched by their id, not by a localized name.
    return find(Arrays.asList(Exchange.values()), exchange -> exchange.getId().equals(string));
  }

  private OrderTTL parseOrderTTL(String string) {
    return find(OrderTTL.values(), ttl -> localize(ttl.getGuiName()).equals(string));
  }

  /**
   * Order types whose localized abbreviation is empty are never matched, so an empty phrase cannot
   * pick one of them.
   */
  private OrderType parseOrderType(String string) {
    return find(OrderType.values(), orderType -> {
      String localizedAbbreviation = localize(orderType.getGuiAbbreviation());
      return !localizedAbbreviation.isEmpty() && localizedAbbreviation.equals(string);
    });
  }

  /**
   * Reads every parenthesized token in a row: MINI sets the flag, a known expiration style sets
   * the style, and any other text is kept as the additional underlyings, a later token replacing
   * an earlier one.
   */
  private AdditionalInfo parseAdditionalInfo(String text, ParsePosition pos) {
    AdditionalInfo info = new AdditionalInfo();
    String additionalInfoToken;
    while ((additionalInfoToken = parseAdditionalInfoToken(text, pos)) != null) {
      ExpirationStyle parsedStyle = parseExpirationStyle(additionalInfoToken);
      if (parsedStyle == ExpirationStyle.MINI) {
        info.setMini(true);
      } else if (parsedStyle != null) {
        info.setExpirationStyle(parsedStyle);
      } else {
        info.setAdditionalUnderlyings(additionalInfoToken);
      }
    }
    return info;
  }

  private ExpirationStyle parseExpirationStyle(String additionalInfoToken) {
    if (additionalInfoToken == null) {
      return null;
    }

    ExpirationStyle expirationStyle = find(ExpirationStyle.values(), style -> {
      return localize(ExpirationStyleGuiName.of(style)).equals(additionalInfoToken);
    });

    if (expirationStyle != null) {
      return expirationStyle;
    }

    // Support of custom week
    String wk = localize(InstrumentFormatters.WEEK);

    // A week word followed by exactly one character, such as the "(week n)" text that
    // parseExpiration leaves in place, is taken as the weekly style.
    if (additionalInfoToken.startsWith(wk)
        && additionalInfoToken.length() == wk.length() + 1) {
      return ExpirationStyle.WEEKLYS;
    }

    return null;
  }

  /**
   * For COVERED, the second leg's quantity becomes the first leg's quantity times the first leg's
   * SPC, e.g. 2 with SPC 100 gives 200, and the first leg is negated unless it is a put. For
   * COLLAR, the third leg is scaled the same way by the first leg's SPC.
   */
  private void fixQuantity(OrderData order) {
    if (order.getSpread() == Spread.COVERED) {
      OrderLeg first_leg = order.getLeg(0);
      order.getLeg(1).setQuantity(first_leg.getQuantity() * first_leg.getInstrument().getSPC());
      first_leg.setQuantity(first_leg.getInstrument().getOptionType() == OptionType.PUT ? first_leg.getQuantity() : -first_leg.getQuantity());
    } else if (order.getSpread() == Spread.COLLAR) {
      order.getLeg(2).setQuantity(order.getLeg(0).getInstrument().getSPC() * order.getLeg(2).getQuantity());
    }
  }

  /**
   * A futures calendar needs one token of exactly two symbols joined by '-'; other spreads take
   * one symbol. A non-null result from SymbolUtil.isValidSymbol for any symbol rejects the token
   * and puts the position back.
   */
  private String[] parseUnderlyingSymbols(String text, ParsePosition pos, Spread spread) {
    int index = pos.getIndex();
    String symbol = nextToken(text, pos);
    String[] symbols = null;
    if (spread == Spread.FUTURES_CALENDAR) {
      if (symbol != null) {
        symbols = StringUtils.split(symbol, '-');
      }
      if (symbols != null && symbols.length == 2) {
        // ok
      } else {
        pos.setIndex(index);
        return null;
      }
    } else {
      symbols = new String[] { symbol };
    }

    for (String s : symbols) {
      if (SymbolUtil.isValidSymbol(s) != null) {
        pos.setIndex(index);
        return null;
      }
    }

    return symbols;
  }

  /**
   * Returns a pair: "100/50" gives {100, 50}, "100" gives {100, 100}, and no number gives {1, 1}.
   */
  private double[] parseSpcDv(String text, ParsePosition pos) {
    double[] spc_dv = parseSlashedDoubles(text, pos);
    double[] result = new double[2];
    result[0] = Double.isNaN(spc_dv[0]) ? 1 : spc_dv[0];
    result[1] = Double.isNaN(spc_dv[0]) ? 1 : spc_dv[Math.min(1, spc_dv.length - 1)];
    return result;
  }

  /**
   * Reads one "( ... )" token and returns its trimmed inner text. With no '(' at the position, or
   * no closing ')', it returns null and leaves the position unchanged.
   */
  private String parseAdditionalInfoToken(String text, ParsePosition pos) {
    int index = pos.getIndex();
    skipSpaces(text, pos);
    if (pos.getIndex() < text.length() && text.charAt(pos.getIndex()) != '(') {
      pos.setIndex(index);
      return null;
    }
    int start = pos.getIndex() + 1, end = start;
    while (end < text.length() && text.charAt(end) != ')') {
      end++;
    }
    pos.setIndex(end < text.length() ? end + 1 : index);
    return end < text.length() ? text.substring(start, end).trim() : null;
  }

  /**
   * Expirations are separated by '/'; the first needs no slash. When none is found, a single
   * ExpirationDate with time 0 is returned, which callers test as absent.
   */
  private ExpirationDate[] parseExpirations(String text, ParsePosition pos) {
    List<ExpirationDate> expirations = new ArrayList<>();
    ExpirationDate date = null;
    while ((date = parseExpiration(text, pos, date != null)) != null) {
      expirations.add(date);
    }
    ExpirationDate[] result = expirations.toArray(new ExpirationDate[0]);
    return result.length == 0 ? new ExpirationDate[] { new ExpirationDate(0L) } : result;
  }

  /**
   * Tries a two-word date and then a three-word day, month and year form. Any failure puts the
   * position back to where it started and returns null.
   */
  private ExpirationDate parseExpiration(String text, ParsePosition pos, boolean checkSlash) {
    int startIndex = pos.getIndex();
    if (!skipSpacesAndCheck(text, pos, checkSlash)) {
      return null;
    }

    String first = parseExpirationToken(text, pos, false);
    // A '/' right after the first word, or the end of the text, means this is not an expiration.
    if (pos.getIndex() < text.length() && text.charAt(pos.getIndex()) != '/') {
      skipSpaces(text, pos);
      String second = parseExpirationToken(text, pos, true);

      SettlementType settlementType = readSettlementType(text, pos);

      int currIndex = pos.getIndex();
      // Looks past the next space for "(" plus the localized week word and a digit from 1 to 4.
      // The digit is added to the first word for the formatter, while the bracketed text itself is
      // left for parseAdditionalInfo.
      String wk = "(" + localize(InstrumentFormatters.WEEK);
      int startWkIndex = currIndex + 1;
      int endWkIndex = currIndex + wk.length() + 2;

      boolean isFutureOptionWeekly = endWkIndex <= text.length()
          && text.substring(startWkIndex, endWkIndex - 1).equals(wk)
          && isWeekNumber(text.charAt(endWkIndex - 1));

      if (isFutureOptionWeekly) {
        char weekNumChar = text.charAt(endWkIndex - 1);
        first += weekNumChar;
      }

      // The two-word form is tried first; if it gives no date and more text follows, a third word
      // is read and the three are tried as day, month and year.
      long expiration = getExpirationFormatters().parseExpiration(first + " " + second);
      Date date = expiration == 0 ? null : new Date(expiration);
      if (date == null) {
        if (pos.getIndex() >= text.length() || text.charAt(pos.getIndex()) == '/') {
          pos.setIndex(startIndex);
          return null;
        }

        skipSpaces(text, pos);
        String third = parseExpirationToken(text, pos, false);

        expiration = getExpirationFormatters().getExpirationByDayMonthYear(first, second, third);
        date = expiration == 0 ? null : new Date(expiration);
        // The settlement type after the third word replaces the one read after the second.
        settlementType = readSettlementType(text, pos);
      }
      if (date == null) {
        pos.setIndex(startIndex);
        return null;
      }
      return new ExpirationDate(date.getTime(), settlementType);
    } else {
      pos.setIndex(startIndex);
      return null;
    }
  }

  private boolean isWeekNumber(char c) {
    return c == '1' || c == '2' || c == '3' || c == '4';
  }

  /**
   * Reads up to the next space or '/', which may give an empty word; only the second date word is
   * upper-cased.
   */
  private String parseExpirationToken(String text, ParsePosition pos, boolean toUpperCase) {
    int start = pos.getIndex();
    int end = start;
    while (end < text.length() && text.charAt(end) != ' ' && text.charAt(end) != '/') {
      end++;
    }
    pos.setIndex(end);
    return toUpperCase ? toUpperCase(text.substring(start, end)) : text.substring(start, end);
  }

  /**
   * Each root goes through FutureUtil.toTwoDigitNotation. With none found the result is {""}, so
   * index 0 always exists.
   */
  private String[] parseFuturesOptionRoots(String text, ParsePosition pos) {
    ArrayList<String> optionRoots = new ArrayList<>();
    String optionRoot = null;
    while ((optionRoot = parseFuturesOptionRoot(text, pos, optionRoot != null)) != null) {
      optionRoot = FutureUtil.toTwoDigitNotation(optionRoot);
      optionRoots.add(optionRoot);
    }
    return optionRoots.isEmpty() ? new String[] { "" } : optionRoots.toArray(new String[optionRoots.size()]);
  }

  /**
   * Matches the literal " [AM]", leading space included, right at the position; anything else
   * means PM and reads nothing.
   */
  private SettlementType readSettlementType(String text, ParsePosition pos) {
    boolean amIndicatorFound = text.startsWith(" [AM]", pos.getIndex());
    if (amIndicatorFound) {
      pos.setIndex(pos.getIndex() + " [AM]".length());
    }
    return amIndicatorFound ? SettlementType.AM : SettlementType.PM;
  }

  /**
   * A root must begin with '/' and runs to the next space or '/'. Roots after the first must also
   * follow a '/' separator, which skipSpacesAndCheck reads.
   */
  private String parseFuturesOptionRoot(String text, ParsePosition pos, boolean checkSlash) {
    if (!skipSpacesAndCheck(text, pos, checkSlash)) {
      return null;
    }
    int start = pos.getIndex();
    if (text.charAt(start) != '/') {
      return null;
    }
    int end = start + 1;
    while (end < text.length() && text.charAt(end) != ' ' && text.charAt(end) != '/') {
      end++;
    }
    pos.setIndex(end);
    return toUpperCase(text.substring(start, end));
  }

  /**
   * Option types are separated by '/'; with none found the result is {UNDEFINED}.
   */
  private OptionType[] parseOptionTypes(String symbol, String text,
      ParsePosition pos) {
    ArrayList<OptionType> option_types = new ArrayList<>();
    OptionType option_type = null;
    while ((option_type = parseOptionType(symbol, text, pos, option_type != null)) != null) {
      option_types.add(option_type);
    }
    return option_types.isEmpty() ? new OptionType[] { OptionType.UNDEFINED }
        : option_types.toArray(new OptionType[option_types.size()]);
  }

  private OptionType parseOptionType(String symbol, String text, ParsePosition pos, boolean checkSlash) {
    int index = pos.getIndex();
    if (!skipSpacesAndCheck(text, pos, checkSlash)) {
      return null;
    }
    // A slot holding exactly the underlying symbol gives UNDEFINED, so buildInstrument makes a
    // non-option instrument for that leg.
    if (pos.getIndex() < text.length() && text.substring(pos.getIndex()).startsWith(symbol)) {
      int se = pos.getIndex() + symbol.length();
      if (se >= text.length() || text.charAt(se) == '/' || text.charAt(se) == ' ') {
        pos.setIndex(se);
        return OptionType.UNDEFINED;
      }
    }
    int start = pos.getIndex();
    int end = start;
    while (end < text.length() && text.charAt(end) != ' ' && text.charAt(end) != '/') {
      end++;
    }
    // Other slots must match an option type's localized GUI name; otherwise the position is put
    // back and the loop in parseOptionTypes ends.
    String optionTypeText = start < text.length() ? toUpperCase(text.substring(start, end)) : "";
    OptionType option_type = find(Arrays.asList(OptionType.values()), optionType -> localize(optionType.getGuiName()).equals(optionTypeText));
    pos.setIndex(option_type == null ? index : end);
    return option_type;
  }

  /**
   * Loops over rule keywords until none matches; each keyword reads its argument right after it.
   * Condition lists are always set on the order, left empty when no keyword supplies them.
   */
  private OrderData parseInstructions(OrderData order, String text, ParsePosition pos) {
    if (order == null)
      return null;
    List<OrderCondition> conditions = new ArrayList<>(), cancelConditions = new ArrayList<>();

    Function<String, LocalizableString> ruleTokensParseFunction = string -> find(RULE_TOKENS, value -> string.equals(localize(value)));

    for (LocalizableString token = parseMultiToken(text, pos, ruleTokensParseFunction, null); token != null; token = parseMultiToken(text, pos, ruleTokensParseFunction, null)) {
      if (token.equals(DataFormatters.RULE_CANCEL_TIME)) {
        order.setCancelTime(parseTime(text, pos));
      }
      if (token.equals(DataFormatters.RULE_OCO)) {
        order.setOrderGroupId((long) parseMarkedDouble(text, '#', pos));
      }
      if (token.equals(DataFormatters.RULE_PAIR)) {
        order.setOrderGroupType(OrderGroupType.PAIR);
        order.setPairTradingCondition(parsePTC(text, pos));
      }
      if (token.equals(DataFormatters.RULE_TRIGGER_ORDER)) {
        order.setTriggerOrderId((long) parseMarkedDouble(text, '#', pos));
      }
      if (token.equals(DataFormatters.RULE_TRIGGER_TIME)) {
        order.setTriggerTime(parseTime(text, pos));
      }
      if (token.equals(DataFormatters.RULE_WHEN)) {
        // A later WHEN replaces the conditions from an earlier one instead of adding to them; the
        // same holds for cancel conditions.
        conditions = parseConditions(text, pos);
      }
      if (token.equals(DataFormatters.RULE_CANCEL_CONDITION)) {
        cancelConditions = parseConditions(text, pos);
      }
    }

    order.setConditions(conditions);
    order.setCancelConditions(cancelConditions);
    return order;
  }

  /**
   * Reads "(symbol)" followed by " " plus the AOA or AOB word, '@' and a threshold. AOA gives
   * GREATER_OR_EQUAL and AOB gives LESS_OR_EQUAL. The symbol must parse as a CompositeSymbol with
   * exactly two parts. Malformed input returns null, and the position moves only once a form has
   * matched.
   */
  private PairTradingCondition parsePTC(String text, ParsePosition pos) {
    int index = pos.getIndex();
    while (text.length() > index && text.charAt(index) == ' ') {
      index++;
    }
    if (text.length() > index && text.charAt(index) == '(') {
      index++;
      int symbolEnd = text.indexOf(')', index);
      if (symbolEnd == -1) {
        return null;
      }
      String symbol;
      symbol = text.substring(index, symbolEnd);
      index = symbolEnd + 1;
      CompositeSymbol compositeSymbol = CompositeSymbol.parseSymbol(symbol);
      if (compositeSymbol == null || compositeSymbol.getComponentCount() != 2) {
        return null;
      }

      double threshold;
      ConditionOperator operator;
      if (text.substring(index).startsWith(" " + localize(DataFormatters.AOA) + "@")) {
        // The +2 covers the leading space and the '@' around the localized word.
        index += localize(DataFormatters.AOA).length() + 2;
        pos.setIndex(index);
        threshold = parseDouble(text, pos);
        operator = ConditionOperator.GREATER_OR_EQUAL;
      } else if (text.substring(index).startsWith(" " + localize(DataFormatters.AOB) + "@")) {
        index += localize(DataFormatters.AOB).length() + 2;
        pos.setIndex(index);
        threshold = parseDouble(text, pos);
        operator = ConditionOperator.LESS_OR_EQUAL;
      } else {
        return null;
      }

      // Each component symbol is parsed as its own instrument string from index 0, and the weights
      // come from the CompositeSymbol.
      return new PairTradingCondition(parseInstrument(compositeSymbol.getSymbol(0), new ParsePosition(0)),
          parseInstrument(compositeSymbol.getSymbol(1), new ParsePosition(0)),
          compositeSymbol.getWeight(0), compositeSymbol.getWeight(1), 0L, 0L, threshold, operator);
    } else {
      return null;
    }
  }

  /**
   * Parses list of Conditions from string
   *
   * @param text string representation of orders
   * @param pos position in string to parse
   * @return not immutable list of conditions
   */
  public List<OrderCondition> parseConditions(String text, ParsePosition pos) {
    List<OrderCondition> result = new ArrayList<>();
    // index marks the end of the last accepted condition, so an OR with no condition after it, or
    // any other token, is left unread.
    int index = pos.getIndex();
    for (OrderCondition oc = parseCondition(text, pos); oc != null; oc = parseCondition(text, pos)) {
      index = pos.getIndex();
      result.add(oc);
      if (!localize(DataFormatters.RULE_OR).equals(nextToken(text, pos))) {
        break;
      }
    }
    pos.setIndex(index);
    return result;
  }

  /**
   * Parses one OrderCondtion from string text
   *
   * @param text string representation of orders
   * @param pos position in string to parse
   * @return OrderCondition
   */
  public OrderCondition parseCondition(String text, ParsePosition pos) {
    // Needs an instrument, a condition method, an operator and, unless the operator is boolean, a
    // number. If any is missing the position is put back and null is returned.
    int index = pos.getIndex();
    Instrument instrument = parseInstrument(text, pos);
    OrderConditionMethod method = parseMultiToken(text, pos, this::parseConditionMethod, null);

    String expression = null;
    if (method == OrderConditionMethod.THINKSCRIPT) {
      expression = parseThinkScriptExpression(text, pos);
    }

    ConditionOperator operator = parseMultiToken(text, pos, this::parseConditionOperator, null);
    // Boolean operators take no value and use 0; other values use the method's format when it has
    // one, else the plain price format.
    double price = (operator != null && operator.isBoolean()) ? 0d
        : parseDoubleFormat(text, pos, method == null ? null : method.getFormat());

    if (method == null || operator == null || instrument == null || Double.isNaN(price)) {
      pos.setIndex(index);
      return null;
    }

    index = pos.getIndex();
    String token = nextToken(text, pos);
    // An optional part that begins with "(" and the STP word is skipped together with the token
    // after it.
    if (token.startsWith("(" + localize(DataFormatters.STP))) {
      nextToken(text, pos); // stop type. Unused
    } else {
      pos.setIndex(index);
    }

    return new OrderCondition(instrument, method, operator, price, expression);
  }

  private ConditionOperator parseConditionOperator(String string) {
    // Messages are upper-cased before comparing because parseMultiToken upper-cases its phrases.
    return find(ConditionOperator.ALERT_EXT, conditionOperator -> toUpperCase(localize(conditionOperator.getMessage())).equals(string));
  }

  private OrderConditionMethod parseConditionMethod(String string) {
    return find(OrderConditionMethod.VALUES, conditionMethod -> toUpperCase(localize(conditionMethod.getMessage())).equals(string));
  }

  /**
   * Reads the instrument parts of the order body for a single instrument and uses only the first
   * item of each list. Returns null when the symbol is rejected. Unlike parseCompositeDescription,
   * option types are read here even without an expiration.
   */
  private Instrument parseInstrument(String text, ParsePosition pos) {
    String underlying_symbol = nextToken(text, pos);
    if (SymbolUtil.isValidSymbol(underlying_symbol) != null) {
      return null;
    }

    double[] spc_dv = parseSpcDv(text, pos);
    ExpirationDate[] expirations = parseExpirations(text, pos);
    AdditionalInfo additionalInfo = parseAdditionalInfo(text, pos);
    if (expirations[0].getTime() == 0) {
      expirations = parseExpirations(text, pos);
    }
    String[] futuresOptionRoots = parseFuturesOptionRoots(text, pos);
    double[] strikes = parseSlashedDoubles(text, pos);

    OptionType[] option_types = parseOptionTypes(underlying_symbol, text, pos);
    OptionType option_type = option_types[0];
    return buildInstrument(option_type, strikes[0],
        additionalInfo.getAdditionalUnderlyings(), expirations[0],
        underlying_symbol, spc_dv, futuresOptionRoots[0],
        additionalInfo.getExpirationStyle(), additionalInfo.isMini());
  }

  /**
   * Reads a date and then a time with the shared CommonFormatters, and joins them in the system
   * default time zone into epoch milliseconds.
   */
  private long parseTime(String text, ParsePosition pos) {
    skipSpaces(text, pos);
    LocalDate date = CommonFormatters.DATE_FORMATTER.parse(text, pos).query(TemporalQueries.localDate());
    skipSpaces(text, pos);
    LocalTime time = CommonFormatters.TIME_FORMATTER.parse(text, pos).query(TemporalQueries.localTime());
    return ZonedDateTime.of(date, time, ZoneId.systemDefault()).toInstant().toEpochMilli();
  }

  /**
   * Tries the next three words as one phrase, then two, then one, so the longest match wins; e.g.
   * for words A B C, "A B" leaves C unread. A leading VALUE_IS word may come before a phrase of
   * one or two words. With no match the position is put back and defValue is returned.
   */
  private <K> K parseMultiToken(String text, ParsePosition pos, Function<String, K> function, K defValue) {
    int startIndex = pos.getIndex();
    String first = toUpperCase(nextToken(text, pos));

    int secondIndex = pos.getIndex();
    String second = toUpperCase(nextToken(text, pos));

    int thirdIndex = pos.getIndex();
    String third = toUpperCase(nextToken(text, pos));

    K result = function.apply(first + " " + second + " " + third);
    if (result == null) {
      pos.setIndex(thirdIndex);
      result = function.apply(first + " " + second);
    }
    if (result == null) {
      pos.setIndex(secondIndex);
      result = function.apply(first);
    }
    // When the first word is the VALUE_IS word, the phrase is looked up again from the second word
    // on, two words first and then one.
    if (localize(DataFormatters.VALUE_IS).equals(first)) {
      result = function.apply(second + " " + third);
      if (result == null) {
        pos.setIndex(thirdIndex);
        result = function.apply(second);
      }
    }
    if (result == null) {
      pos.setIndex(startIndex);
      result = defValue;
    }
    return result;
  }

  /**
   * e.g. "1/-2/1" gives {1, -2, 1}. With no number the result is {NaN}, so index 0 always exists.
   */
  private double[] parseSlashedDoubles(String text, ParsePosition pos) {
    ArrayList<Double> doubles = new ArrayList<>();
    double d = Double.NaN;
    while (true) {
      skipSpaces(text, pos);
      if (Double.isNaN(d = parseSlashedDouble(text, pos, !Double.isNaN(d)))) {
        break;
      }
      doubles.add(d);
    }
    double[] result = new double[doubles.size()];
    for (int i = 0; i < result.length; i++) {
      result[i] = doubles.get(i);
    }
    return result.length == 0 ? new double[] { Double.NaN } : result;
  }

  /**
   * Reads one number up to the next space or '/'. For any number after the first, a '/' must come
   * first. On failure it returns NaN and puts the position back.
   */
  private double parseSlashedDouble(String text, ParsePosition pos,
      boolean checkSlash) {
    int index = pos.getIndex();

    if (!skipSpacesAndCheck(text, pos, checkSlash)) {
      return Double.NaN;
    }

    int start = pos.getIndex();
    int end = start;
    while (end < text.length() && text.charAt(end) != ' ' && text.charAt(end) != '/') {
      end++;
    }
    double d = Double.NaN;
    try {
      d = PARSE_DOUBLE_FORMAT.parse(start < text.length() ? text.substring(start, end) : "");
    } catch (NumberFormatException e) {
      // Avoid exception
    }
    pos.setIndex(Double.isNaN(d) ? index : end);
    return d;
  }

  private double parseMarkedDouble(String text, char marker, ParsePosition pos) {
    return parseMarkedDouble(text, marker, pos, PARSE_DOUBLE_FORMAT);
  }

  /**
   * Reads a number with an optional marker, attached or standing alone. e.g. "#12" and "# 12" both
   * give 12.
   */
  private double parseMarkedDouble(String text, char marker, ParsePosition pos, DoubleFormat format) {
    int index = pos.getIndex();
    String token = nextToken(text, pos);
    if (token.length() == 1 && token.charAt(0) == marker) {
      token = nextToken(text, pos);
    }
    // N/A, bare or after the marker, gives NaN, and the token stays read.
    if (token.equals(DOUBLE_NA) || token.equals(marker + DOUBLE_NA)) {
      return Double.NaN;
    }
    // Trailing non-digits are handed back to the text: "#12)" gives 12 and leaves ')' to be read
    // next.
    int i = token.length();
    while (--i >= 0 && !Character.isDigit(token.charAt(i))) {
      // Empty
    }
    i++;
    pos.setIndex(pos.getIndex() - (token.length() - i));
    token = token.substring(0, i);
    if (token.length() > 1 && token.charAt(0) == marker) {
      token = token.substring(1);
    }
    try {
      return format.parse(token);
    } catch (NumberFormatException e) {
      pos.setIndex(index);
      return Double.NaN;
    }
  }

  /**
   * Without the marker character at the position, the price stays unset, NaN with a MAN link, and
   * nothing is read.
   */
  private LinkedPrice parseMarkedLinkedPrice(String text, char marker, ParsePosition pos) {
    skipSpaces(text, pos);
    if (pos.getIndex() < text.length() && text.charAt(pos.getIndex()) == marker) {
      pos.setIndex(pos.getIndex() + 1);
      skipSpaces(text, pos);
      return parseLinkedPrice(text, pos);
    } else {
      return new LinkedPrice();
    }
  }

  /**
   * Reads up to two values: a plain price or a linked offset, then an optional second value
   * written "(...)" or "(STP ...)". Parsing stops at the first token that fits neither form, and
   * that token is left unread.
   */
  private LinkedPrice parseLinkedPrice(String text, ParsePosition pos) {
    LinkedPrice result = new LinkedPrice();
    for (int token_num = 0; token_num < 2; token_num++) {
      int index = pos.getIndex();
      String token = nextToken(text, pos);
      if (token_num == 1) {
        if (token.equals("(" + localize(DataFormatters.STP))) {
          token = nextToken(text, pos);
          if (!token.endsWith(")")) {
            pos.setIndex(index);
            break;
          } else {
            token = token.substring(0, token.length() - 1);
          }
        } else if (!token.startsWith("(") || !token.endsWith(")")) {
          pos.setIndex(index);
          break;
        } else {
          token = token.substring(1);
          token = token.substring(0, token.length() - 1);
        }
      }

      PriceLink priceLink;
      // Each token is also tried as a linked price from its start, so a link phrase of more than
      // one word is taken as one value.
      int posIndex = pos.getIndex();
      pos.setIndex(index);
      priceLink = parseMultiToken(text, pos, new PriceLinkParseFunction(), null);
      if (priceLink == null) {
        pos.setIndex(posIndex);
      } else {
        token = text.substring(index, pos.getIndex());
      }

      try {
        if (priceLink == null) {
          // A result holds at most one plain price and one linked offset; a second value of the
          // same kind ends the loop with the position put back.
          if (!Double.isNaN(result.price)) {
            throw new NumberFormatException();
          }
          if (!DOUBLE_NA.equals(token)) {
            result.price = PARSE_DOUBLE_FORMAT.parse(token);
          }
        } else {
          if (!Double.isNaN(result.priceOffset)) {
            throw new NumberFormatException();
          }
          result.priceLink = priceLink;
          // The offset is what follows the link's base name, without the trailing 'T' of a tick
          // offset.
          token = token.substring(localize(priceLink.getBaseGuiName()).length(),
              priceLink.isTickOffset() ? token.length() - 1 : token.length());
          result.priceOffset = priceLink.getFormat().parse(token);
        }
      } catch (NumberFormatException e) {
        pos.setIndex(index);
        break;
      }
    }
    return result;
  }

  /**
   * Uses the plain price format when the method has none; a token that cannot be parsed gives NaN
   * and the position goes back.
   */
  private double parseDoubleFormat(String text, ParsePosition pos, DoubleFormat format) {
    if (format == null) {
      return parseDouble(text, pos);
    } else {
      int index = pos.getIndex();
      try {
        return format.parse(nextToken(text, pos));
      } catch (NumberFormatException e) {
        // Avoid exception
        pos.setIndex(index);
        return Double.NaN;
      }
    }
  }

  private double parseDouble(String text, ParsePosition pos) {
    int index = pos.getIndex();
    try {
      return PARSE_DOUBLE_FORMAT.parse(nextToken(text, pos));
    } catch (NumberFormatException e) {
      // Avoid exception
      pos.setIndex(index);
      return Double.NaN;
    }
  }

  /**
   * Builds one leg per slot from the parsed lists, repeating or spreading shorter lists over the
   * legs. Each leg quantity is the order quantity times the leg multiplier, signed by the spread's
   * leg pattern unless the spread is CUSTOM or unknown.
   */
  private List<OrderLeg> buildLegs(Spread spread,
      OptionType[] optionTypes, ExpirationDate[] expirations,
      double[] strikes, OrderData order, double[] multipliers,
      String[] underlyingSymbols, double[] spcDv,
      AdditionalInfo additionalInfo, String[] futuresOptionRoots) {
    boolean isSchwabFromOrder = order.is4dpInQtyAllowed();
    // The leg count is the longest parsed list or the spread's leg count, and at least 1.
    int leg_num = Math.max(1, multipliers.length);
    leg_num = Math.max(leg_num, expirations.length);
    leg_num = Math.max(leg_num, strikes.length);
    leg_num = Math.max(leg_num, optionTypes.length);
    leg_num = Math.max(leg_num, spread == null ? 0 : spread.getLegsCount());
    leg_num = Math.max(leg_num, futuresOptionRoots.length);
    List<OrderLeg> legs = new ArrayList<>();
    for (int i = 0; i < leg_num; i++) {
      // With no spread every leg uses the first symbol. Otherwise leg i uses symbol i, capped at
      // the last symbol and at the spread's last leg.
      int symbolIdx = Math.max(0, spread == null ? 0 : Math.min(i, Math.min(underlyingSymbols.length - 1, spread.getLegsCount() - 1)));
      String underlying_symbol = underlyingSymbols[symbolIdx];
      String futuresOptionRoot = futuresOptionRoots[Math.min(i, futuresOptionRoots.length - 1)];
      // Option types and expirations are spread over the legs in proportion: with 2 expirations
      // and 4 legs, legs 0 and 1 use the first and legs 2 and 3 the second.
      OptionType option_type = optionTypes[optionTypes.length * i / leg_num];
      ExpirationDate expiration = expirations[expirations.length * i / leg_num];
      // Strikes, multipliers and roots repeat their last item for the remaining legs.
      double strike = strikes[Math.min(i, strikes.length - 1)];
      double multiplier = multipliers[Math.min(i, multipliers.length - 1)];
      multiplier = Double.isNaN(multiplier) ? 1 : multiplier;
      // An unbalanced spread only sets the sign from its leg multiplier; other spreads multiply by
      // it, with 0 read as 1. e.g. leg multiplier -1 and parsed 2 give -2, and an order quantity
      // of 3 then gives -6.
      if (spread != null && spread != Spread.CUSTOM) {
        int spread_multiplier = spread.getLegMultiplier(i);
        if (spread.isUnbalanced()) {
          multiplier = spread_multiplier > 0 ? multiplier : -multiplier;
        } else {
          multiplier *= spread_multiplier == 0 ? 1 : spread_multiplier;
        }
      }
      Instrument instrument = buildInstrument(option_type, strike,
          additionalInfo.getAdditionalUnderlyings(), expiration,
          underlying_symbol, spcDv, futuresOptionRoot,
          additionalInfo.getExpirationStyle(), additionalInfo.isMini());
      // Instrument ids are numbered from 1 in leg order.
      instrument.setInstrumentId(i + 1);
      double quantity = order.getQuantity() * multiplier;
      legs.add(new OrderLeg(isSchwabFromOrder, instrument, quantity));
    }
    return legs;
  }

  /**
   * Creates Instrument by parsed fields from string
   *
   * @param optionType
   * @param strike
   * @param additionalUnderlyings in format like (NDXP)
   * @param expiration
   * @param underlyingSymbol
   * @param spcDv
   * @param futuresOptionRoot
   * @param expirationStyle
   * @param mini whether the option is a mini option
   * @return Instrument
   */
  public Instrument buildInstrument(OptionType optionType, double strike,
      String additionalUnderlyings, ExpirationDate expiration,
      String underlyingSymbol, double[] spcDv,
      String futuresOptionRoot, ExpirationStyle expirationStyle, boolean mini
  ) {
    // Builds an option when the option type is defined. Otherwise it builds a future, forex or
    // stock root instrument, chosen by getInstrumentType.
    underlyingSymbol = FutureUtil.toTwoDigitNotation(underlyingSymbol);
    InstrumentType instrument_type = getInstrumentType(underlyingSymbol, optionType);

    if (instrument_type == InstrumentType.OPTION) {
      strike = Double.isNaN(strike) ? 0 : strike;
      // An option with no expiration gets the current trading time as its expiration, and a NaN
      // strike becomes 0.
      expiration = expiration.getTime() <= 0 ? new ExpirationDate(TradingTime.getMillis()) : expiration;
      // Day number since the epoch: the normalized milliseconds divided by 86400000, the
      // milliseconds in a day; e.g. 19000 days' worth of milliseconds gives 19000.
      int expirationDayId = (int) (Instrument.getNormalizedExpiration(expiration.getTime()) / 86400000L);
      boolean isFutureOption = SymbolUtil.isFuturesSymbol(underlyingSymbol);
      String symbol = Instrument.buildOptionSymbol(isFutureOption, underlyingSymbol, expirationDayId,
          optionType, strike);

      Instrument instrument = Instrument.createOptionInstrument(symbol, 0, underlyingSymbol,
          spcDv[0], spcDv[1], strike, optionType, additionalUnderlyings, null,
          expirationDayId, expirationDayId, null, expirationStyle,
          expiration.getSettlementType(), mini);

      if (isFutureOption) {
        // A futures option root that differs from the underlying replaces it in the option symbol.
        if (futuresOptionRoot != null && !futuresOptionRoot.isEmpty() && !futuresOptionRoot.equals(underlyingSymbol)) {
          symbol = Instrument.buildOptionSymbol(true, futuresOptionRoot, expirationDayId,
              optionType, strike);
          instrument.setSymbol(symbol);
        }
        instrument.getRootInstrument().setTradeability(Tradeability.OPTIONS);
      }
      return instrument;
    } else {
      Instrument instr = Instrument.createRootInstrument(instrument_type, 0, underlyingSymbol, "");
      // For a future, the parent instrument is marked as tradable for underlyings.
      if(instrument_type == InstrumentType.FUTURE) {
        instr.getParentInstrument().setTradeability(Tradeability.UNDERLYINGS);
      }
      return instr;
    }
  }

  private InstrumentType getInstrumentType(String underlyingSymbol, OptionType optionType) {
    // A defined option type always wins; otherwise SymbolUtil checks decide between future, forex
    // and stock, in that order.
    if (optionType != OptionType.UNDEFINED)
      return InstrumentType.OPTION;
    else if (SymbolUtil.isFuturesSymbol(underlyingSymbol))
      return InstrumentType.FUTURE;
    else if (SymbolUtil.isForexSymbol(underlyingSymbol))
      return InstrumentType.FOREX;
    else
      return InstrumentType.STOCK;
  }

  /**
   * Reads a single-quoted expression after optional spaces and returns the text inside the quotes,
   * leaving the position after the closing quote. Without an opening or closing quote it returns
   * null and moves nothing.
   */
  private String parseThinkScriptExpression(String text, ParsePosition pos) {
    int begin = pos.getIndex();

    while (begin < text.length() && text.charAt(begin) == ' ') {
      begin++;
    }

    if (begin >= text.length() || text.charAt(begin) != '\'') {
      return null;
    }

    // the first expression character is never taken as the closing quote
    int end = begin + 2;
    while (end < text.length() && text.charAt(end) != '\'') {
      end++;
    }
    if (end >= text.length()) {
      return null;
    }

    end++;
    pos.setIndex(end);
    return text.substring(begin + 1, end - 1);
  }

  /**
   * Skips spaces and reads to the next space; only ' ' separates words. At the end of the text it
   * returns "" with the position at the end.
   */
  private String nextToken(String text, ParsePosition pos) {
    int begin = pos.getIndex();
    while (begin < text.length() && text.charAt(begin) == ' ') {
      begin++;
    }
    int end = begin;
    while (end < text.length() && text.charAt(end) != ' ') {
      end++;
    }
    pos.setIndex(end);
    return end > begin ? text.substring(begin, end) : "";
  }

  /**
   * Mirror of nextToken: moves back over spaces and then over a word, never crossing a line feed,
   * and leaves the position at the word's start.
   */
  private String prevToken(String text, ParsePosition pos) {
    int end = pos.getIndex();
    while (end > 0 && end <= text.length() && text.charAt(end - 1) == ' '
        && text.charAt(end - 1) != '\n') {
      end--;
    }
    int begin = end;
    while (begin > 0 && begin <= text.length() && text.charAt(begin - 1) != ' '
        && text.charAt(begin - 1) != '\n') {
      begin--;
    }
    pos.setIndex(begin);
    return end > begin ? text.substring(begin, end) : "";
  }

  private void skipSpaces(String text, ParsePosition pos) {
    int i = pos.getIndex();
    while (i < text.length() && text.charAt(i) == ' ') {
      i++;
    }
    pos.setIndex(i);
  }

  /**
   * Moves just past the next occurrence of the character; if there is none the position stays put.
   */
  private void skipTo(String text, char to, ParsePosition pos) {
    int i = pos.getIndex();
    int index = text.indexOf(to, i);
    if (index != -1) {
      index++;
      pos.setIndex(index);
    }
  }

  /**
   * For the first list item only checks that text remains. For a later item it also needs a '/'
   * there, and it reads that slash and the spaces after it. On failure the position is put back.
   */
  private boolean skipSpacesAndCheck(String text, ParsePosition pos, boolean checkSlash) {
    int index = pos.getIndex();
    skipSpaces(text, pos);
    if (pos.getIndex() < text.length() && (!checkSlash || text.charAt(pos.getIndex()) == '/')) {
      if (checkSlash) {
        pos.setIndex(pos.getIndex() + 1);
        skipSpaces(text, pos);
      }
      return true;
    } else {
      pos.setIndex(index);
      return false;
    }
  }

  /**
   * NaN in price or priceOffset means that part was not given; parseLinkedPrice relies on this to
   * reject a second value of the same kind.
   */
  private static class LinkedPrice {
    PriceLink priceLink = PriceLink.MAN;
    double price = Double.NaN;
    double priceOffset = Double.NaN;
  }

  /**
   * Looks a phrase up by exact key; a missing key gives null, which parseMultiToken treats as no
   * match.
   */
  private static class MapParseFunction<T> implements Function<String, T> {
    private final Map<String, T> values;

    public MapParseFunction(Map<String, T> values) {
      this.values = values;
    }

    @Override
    public T apply(String value) {
      return values.get(value);
    }
  }

  /**
   * First match or null; every lookup above treats null as no match.
   */
  private static <T> T find(Collection<T> where, Predicate<T> what) {
    return where.stream().filter(what).findFirst().orElse(null);
  }

  private static <T> T find(T[] where, Predicate<T> what) {
    return Arrays.stream(where).filter(what).findFirst().orElse(null);
  }

  /**
   * Rejects phrases of three words or more and strings shorter than 2 characters. A digit followed
   * by '%' at the end means a percent link, and a digit followed by 'T' means a tick link. It
   * returns the first non-MAN link whose percent and tick flags fit and whose localized base name
   * begins the phrase with no space after it.
   */
  private class PriceLinkParseFunction implements Function<String, PriceLink> {
    @Override
    public PriceLink apply(String value) {
      if (value.length() < 2 || value.split(" ", 3).length == 3) {
        return null;
      }
      char c = value.charAt(value.length() - 2);
      boolean hasDigitBeforeLastChar = c >= '0' && c <= '9';
      c = value.charAt(value.length() - 1);
      boolean isPercentToken = hasDigitBeforeLastChar && c == '%';
      boolean isTickToken = hasDigitBeforeLastChar && c == 'T';
      for (PriceLink link : PriceLink.values()) {
        if (link != PriceLink.MAN && link.isPercent() == isPercentToken && link.isTickOffset() == isTickToken) {
          String linkName = localize(link.getBaseGuiName());
          if (value.startsWith(linkName) && value.substring(linkName.length()).indexOf(' ') == -1) {
            return link;
          }
        }
      }
      return null;
    }
  }

  /**
   * Holds what parseAdditionalInfo reads from parenthesized tokens; null and false mean nothing of
   * that kind was given.
   */
  private static class AdditionalInfo {
    // Local utils fields for parsing
    String additionalUnderlyings; // in (NDXP) format
    ExpirationStyle style;
    boolean mini;

    public AdditionalInfo() {
      // Empty
    }

    public ExpirationStyle getExpirationStyle() {
      return style;
    }

    public void setExpirationStyle(ExpirationStyle style) {
      this.style = style;
    }

    public String getAdditionalUnderlyings() {
      return additionalUnderlyings;
    }

    public void setAdditionalUnderlyings(String additionalUnderlyings) {
      this.additionalUnderlyings = additionalUnderlyings;
    }

    public boolean isMini() {
      return mini;
    }

    public void setMini(boolean mini) {
      this.mini = mini;
    }
  }
}
