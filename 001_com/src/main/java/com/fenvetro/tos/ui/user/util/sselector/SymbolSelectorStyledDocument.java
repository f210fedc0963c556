/*
 * Styles the text of a symbol input field so that namespace parts of the symbol get their own
 * color. The document keeps a StringBuilder copy of its text, updated on each insert and remove.
 * After every edit it restyles the whole text: it splits the text into symbol parts with a regular
 * expression and gives each part either the basic or the namespace style. Style colors and font
 * sizes come from the look and feel, and are re-read and reapplied when it changes.
 */
package com.fenvetro.tos.ui.user.util.sselector;

import com.fenvetro.tos.ui.seahorselaf.SeahorseLookAndFeel;
import com.fenvetro.tos.ui.seahorselaf.lafaware.LAFAware;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleColorGetter;
import com.fenvetro.tos.ui.seahorselaf.util.LAFUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

import org.jetbrains.annotations.NonNls;

/**
 * We need use multiple style for document for defined parts of symbol (namespace mostly).
 */
public class SymbolSelectorStyledDocument extends DefaultStyledDocument implements LAFAware {

  private static final long serialVersionUID = -5519042977400722075L;

  private static final SimpleColorGetter BASIC_COLOR_GETTER = new SimpleColorGetter(ColorKey.D_102, ColorKey.B_203);
  private static final SimpleColorGetter NAMESPACE_COLOR_GETTER = new SimpleColorGetter(ColorKey.D_126, ColorKey.B_206);

  @NonNls
  private static final String BASIC = "basic";
  @NonNls
  private static final String NAMESPACE = "namespace";

  @NonNls
  private static final String REGULAR = "regular";

  private final Style basicStyle;
  private final Style namespaceStyle;

  /**
   * Stays equal to the document text because insertString and remove apply the same edit here
   * before the superclass does; decorate reads this copy rather than the document.
   */
  private final StringBuilder stringBuilder = new StringBuilder(); // String builder containing currently displayed string

  /**
   * One optional leading '*', '+', ':' or '-', then a run of letters, digits, '/' or '.'. The run
   * may be empty, so find() also yields empty matches. For "AAPL:XNAS" the parts are "AAPL" (0-4),
   * ":XNAS" (4-9) and an empty match at 9.
   */
  private static final Pattern SYMBOL_PART_PATTERN = Pattern.compile("[*+:-]?[A-Za-z0-9/.]*");

  /**
   * When true, decorate gives all text the basic style and skips splitting it into parts.
   */
  private boolean plainMode; // used currently by underlying field symbol selector

  /**
   * Both styles derive from a shared "regular" style based on the default style and use the same
   * font family, so they differ only in the foreground color set later.
   */
  public SymbolSelectorStyledDocument(SeahorseLookAndFeel laf) {
    final Style defaultStyle = StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE);
    final Style regular = addStyle(REGULAR, defaultStyle);

    basicStyle = addStyle(BASIC, regular);
    StyleConstants.setFontFamily(basicStyle, "Open Sans CJK Emoji");

    namespaceStyle = addStyle(NAMESPACE, regular);
    StyleConstants.setFontFamily(namespaceStyle, "Open Sans CJK Emoji");

    setForeground(laf);
    setFontSize(laf);
  }

  @Override
  public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
    stringBuilder.insert(offs, str);
    // The caller's attributes are dropped (null), because decorate restyles every character right
    // after the insert.
    super.insertString(offs, str, null);
    decorate();
  }

  /**
   * The whole text is restyled on each call, not just the edited range. It must run after the
   * superclass edit so that the offsets it styles exist in the document.
   */
  private void decorate() {
    final String str = stringBuilder.toString();

    if (plainMode) {
      setCharacterAttributes(0, str.length(), getStyle(BASIC), false);
      return;
    }

    final Matcher matcher = SYMBOL_PART_PATTERN.matcher(str);

    int previousMatchEnd = 0;

    // A character that no part can contain, such as a space in "A B", gets an empty match at its
    // own position. The next match then starts after it, and the gap check gives that character
    // the basic style.
    while (matcher.find()) { // iterating through full symbol parts to set styles for each of them
      if (matcher.start() > previousMatchEnd) { // Characters between matched symbol parts get basic style.
        setCharacterAttributes(previousMatchEnd, matcher.start() - previousMatchEnd, getStyle(BASIC), false);
      }

      setCharacterAttributes(matcher.start(), matcher.group().length(), getStyle(isNamespacePart(matcher.group())), false);

      previousMatchEnd = matcher.end();
    }
  }

  @Override
  public void remove(int offs, int len) throws BadLocationException {
    stringBuilder.delete(offs, offs + len);
    super.remove(offs, len);
    decorate();
  }

  /**
   * setCharacterAttributes copies the style's values into the text, so changing the styles alone
   * would not recolor existing characters. decorate must run again afterwards.
   */
  @Override
  public void lookAndFeelUpdated(SeahorseLookAndFeel laf) {
    setForeground(laf);
    setFontSize(laf);
    decorate();
  }

  private Style getStyle(boolean isNamespace) {
    return getStyle(isNamespace ? NAMESPACE : BASIC);
  }

  private void setForeground(SeahorseLookAndFeel laf) {
    StyleConstants.setForeground(basicStyle, LAFUtil.resolve(laf, BASIC_COLOR_GETTER));
    StyleConstants.setForeground(namespaceStyle, LAFUtil.resolve(laf, NAMESPACE_COLOR_GETTER));
  }

  private void setFontSize(SeahorseLookAndFeel laf) {
    StyleConstants.setFontSize(basicStyle, laf.getFontSizeResolver().convertFontSizeToPixels(1));
    StyleConstants.setFontSize(namespaceStyle, laf.getFontSizeResolver().convertFontSizeToPixels(1));
  }

  /**
   * A part starting with ':' is namespace, and one starting with '+', '-' or '*' is basic. A part
   * containing ':' is namespace unless a '+', '-' or '*' comes after its last ':'. Anything else
   * is basic.
   */
  private static boolean isNamespacePart(String symbolPartTillOffset) {
    if (symbolPartTillOffset.startsWith(String.valueOf(':'))) {
      // 'Absolute' namespace query.
      return true;
    }

    if (symbolPartTillOffset.startsWith("-") || symbolPartTillOffset.startsWith("+") || symbolPartTillOffset.startsWith("*")) {
      /*
       *  If symbol part starts with +, - or * then it has basic style.
       */
      return false;
    }

    if (symbolPartTillOffset.contains(String.valueOf(':'))) {
      if ((!symbolPartTillOffset.contains("-")) && (!symbolPartTillOffset.contains("+")) && (!symbolPartTillOffset.contains("*"))) {
        return true;
      }

      // Now we have to check if +, - or * comes to symbol part before ':'. If so, then inner symbol part has basic style.
      int instrumentSeparatorIndex = Math.max(symbolPartTillOffset.lastIndexOf('-'), symbolPartTillOffset.lastIndexOf('+'));
      instrumentSeparatorIndex = Math.max(instrumentSeparatorIndex, symbolPartTillOffset.lastIndexOf('*'));

      // For "A-B:C" the last separator is at 1 and the last ':' at 3, so the result is true
      // (namespace). For "A:B-C" it is 3 against 1, so false.
      return instrumentSeparatorIndex < symbolPartTillOffset.lastIndexOf(String.valueOf(':'));
    }

    return false;
  }

  /**
   * Does not restyle by itself; the new mode takes effect on the next insert, remove or look and
   * feel update.
   */
  public void setPlainMode(boolean plainMode) {
    this.plainMode = plainMode;
  }
}
