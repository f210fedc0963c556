/*
 * Checks symbol strings for different input fields and returns null when a symbol is accepted, or
 * otherwise a localized message. The shared validators chain into one another from stricter to
 * looser. INSTRUMENT falls back to INSTRUMENT_AND_OPTIONS, which falls back to QUOTE, which
 * consults COMPOSITE. When a looser check accepts a symbol the stricter one refused, the stricter
 * one returns a specific "not allowed here" message instead of a format error. Validators can also
 * be chained in sequence with CompositionValidatror.
 */
package com.fenvetro.tos.ui.user.util.sselector;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.util.CompositeSymbol;
import com.fenvetro.tos.util.SymbolUtil;

abstract public class SymbolValidator {
  private static final String ENTERED_SYMBOL_NOT_ALLOWED = LocalizerHook.getString_u("userbase.util.sselector.SymbolValidator.EnteredSymbolNotAllowed", "It is not allowed to enter options symbol here");
  private static final String NON_FUTURE_NOT_SUPPORTED = LocalizerHook.getString_u("userbase.util.sselector.SymbolValidator.NonFutureNotSupported", "Non-futures instruments aren't supported by this functionality.");
  private static final String SPECIFY_EXCHANGE_NOT_ALLOWED = LocalizerHook.getString_u("userbase.util.sselector.SymbolValidator.SpecifyExchangeNotAllowed", "It is not allowed to specify exchange here");
  private static final String COMPOSITE_SYMBOL_NOT_ALLOWED = LocalizerHook.getString_u("userbase.util.sselector.SymbolValidator.CompositeSymbolNotAllowed", "It is not allowed to use composite symbols here");
  private static final String FORMAT_ERROR_MSG = LocalizerHook.getString_u("userbase.util.sselector.SymbolValidator.FormatErrorMsg", "Symbol format error: %s");

  /**
   * Accepts every symbol, so acceptOptions is always true for it.
   */
  public static final SymbolValidator ANY = new SymbolValidator() {
    @Override
    public String verifySymbol(String symbol) {
      return null;
    }
  };

  /**
   * Valid underlying symbols pass. If INSTRUMENT_AND_OPTIONS would accept the symbol, the result
   * is the options-not-allowed message. Otherwise that validator's own message is returned.
   */
  public static final SymbolValidator INSTRUMENT = new SymbolValidator() {
    @Override
    public String verifySymbol(String symbol) {
      if (SymbolUtil.isValidUnderlyingSymbol(symbol) == null) {
        // symbol is a valid underlying symbol
        return null;
      }
      String message = INSTRUMENT_AND_OPTIONS.verifySymbol(symbol);
      if (message == null) {
        return ENTERED_SYMBOL_NOT_ALLOWED;
      }
      return message;
    }
  };

  public static final SymbolValidator FUTURE_INSTRUMENT_AND_OPTIONS = new SymbolValidator() {

    @Override
    public String verifySymbol(String symbol) {
      // The futures check runs first, so a non-futures symbol gets this message even if it is
      // otherwise well formed.
      if (!SymbolUtil.isFuturesSymbol(symbol)) {
        return NON_FUTURE_NOT_SUPPORTED;
      }
      return INSTRUMENT_AND_OPTIONS.verifySymbol(symbol);
    }
  };

  public static final SymbolValidator INSTRUMENT_AND_OPTIONS = new SymbolValidator() {
    @Override
    public String verifySymbol(String symbol) {
      if (SymbolUtil.isValidTickerSymbol(symbol) == null) {
        // symbol is a valid ticker symbol
        return null;
      }
      // Reached only for symbols that are not valid tickers. If QUOTE accepts one, the only
      // problem is that it is not a plain ticker, and the exchange-not-allowed message is
      // reported.
      String message = QUOTE.verifySymbol(symbol);
      if (message == null) {
        return SPECIFY_EXCHANGE_NOT_ALLOWED;
      }
      return message;
    }
  };

  public static final SymbolValidator QUOTE = new SymbolValidator() {
    @Override
    public String verifySymbol(String symbol) {
      String message = SymbolUtil.isValidSymbol(symbol);
      if (message == null) {
        return null;
      }
      // A symbol that fails the plain symbol check but parses as a composite gets the composite
      // message. All other failures wrap SymbolUtil's message in the format error text.
      if (SymbolValidator.COMPOSITE.verifySymbol(symbol) == null) {
        return COMPOSITE_SYMBOL_NOT_ALLOWED;
      }
      return String.format(FORMAT_ERROR_MSG, message);
    }
  };

  public static final SymbolValidator COMPOSITE = new CompositeSymbolValidator();

  /**
   * Verifies exactly like COMPOSITE but reports false from acceptOptions without probing a sample
   * symbol.
   */
  public static final SymbolValidator COMPOSITE_WITHOUT_OPTIONS = new CompositeSymbolValidator() {
    @Override
    public boolean acceptOptions() {
      return false;
    }
  };

  /**
   * Returns null when the symbol is accepted, otherwise a message for the user.
   */
  abstract public String verifySymbol(String symbol);

  public boolean acceptOptions() {
    // Probes the validator with one fixed sample symbol; subclasses may override this instead.
    return verifySymbol(".C120121C4") == null;
  }

  /**
   * The first validator's message wins. The second validator runs only when the first returned
   * null, so the symbol must pass both to get null.
   */
  public static class CompositionValidatror extends SymbolValidator {
    private final SymbolValidator validator;
    private final SymbolValidator other;

    public CompositionValidatror(SymbolValidator validator, SymbolValidator other) {
      this.validator = validator;
      this.other = other;
    }

    @Override
    public String verifySymbol(String symbol) {
      String message = validator.verifySymbol(symbol);
      if (message == null) {
        message = other.verifySymbol(symbol);
      }
      return message;
    }
  }

  private static class CompositeSymbolValidator extends SymbolValidator {
    @Override
    public String verifySymbol(String symbol) {
      // Acceptance means CompositeSymbol.parseSymbol returns normally. Only
      // IllegalArgumentException is turned into a message; any other exception reaches the caller.
      try {
        CompositeSymbol.parseSymbol(symbol);
      } catch (IllegalArgumentException e) {
        return e.getMessage();
      }
      return null;
    }
  }
}
