package com.fenvetro.tos.ui.user.watchlist;

import com.fenvetro.tos.ui.user.util.Util;
import com.fenvetro.tos.util.SymbolUtil;
import com.fenvetro.tos.util.composite.CompositeSymbolUtils;

import java.io.IOException;
import java.io.Reader;
import java.text.ParsePosition;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Utility class for importing symbols from file. It collect all symbols from file.
 *
 */
public class SymbolsImportReader {
    /**
     * Reading and parsing stop once this many distinct symbols are collected.
     */
    private static final int MAX_SYMBOLS = 100000;

    private SymbolsImportReader() {
    }

    /**
     * Reads symbols from reader.
     */
    public static Set<String> readSymbols(Reader r) throws IOException {
        // LinkedHashSet keeps file order and drops duplicates, so reparsing the same text adds
        // nothing twice.
        Set<String> set = new LinkedHashSet<>();
        char[] buffer = new char[1024];
        StringBuilder sb = new StringBuilder();
        for (int len = r.read(buffer); len > 0; len = r.read(buffer)) {
            sb.append(buffer, 0, len);
            // Only the text before the last character that ends a token is parsed after each
            // read. Everything before that character is then dropped, and that character is
            // kept. A symbol cut off at the end of a chunk is then parsed whole after the next
            // read; the composite signs that nextToken keeps in a token do not end it here.
            for (int i = sb.length() - 1; i > 0; i--)
                if (!SymbolUtil.isValidTickerSymbolChar(sb.charAt(i)) && "+-*()&".indexOf(sb.charAt(i)) < 0) {
                    parseLine(sb.substring(0, i), set);
                    // remove processed data from the buffer, keep not yet processed data in order
                    // not to ignore somehow smashed quotes in first symbols on next load
                    sb.delete(0, i);
                    break;
                }
            if (set.size() >= MAX_SYMBOLS)
                return set;
        }
        parseLine(sb.toString(), set);
        return set;
    }

    private static void parseLine(String line, Collection<String> set) {
        ParsePosition pos = new ParsePosition(0);
        while (pos.getIndex() < line.length()) {
            // Tokens are trimmed, so surrounding whitespace does not make a symbol invalid.
            String word = nextToken(line, pos).trim();
            String symbol = checkSymbol(word);
            if (symbol != null)
                set.add(symbol);
            if (set.size() >= MAX_SYMBOLS)
                break;
        }
    }

    private static String checkSymbol(String word) {
        // A composite word is rejected if any of its parts fails a check. The parts are checked
        // but never added separately.
        List<String> symbols = CompositeSymbolUtils.parseCompositeToSymbols(word);
        if (symbols.isEmpty())
            return null;

        for (String symbol : symbols) {
            if (symbol.isEmpty())
                return null;
            if (symbol.length() > 30)
                return null;
            // A part with no uppercase character equals its lowercase form, so "abc" is rejected
            // and "Abc" passes this check.
            if ("N/A".equalsIgnoreCase(symbol) || symbol.equals(symbol.toLowerCase()))
                return null;
            if (SymbolUtil.isValidSymbol(symbol) != null)
                return null;
            // Requires at least one ASCII letter, so purely numeric or punctuation parts are
            // rejected.
            boolean hasLetter = false;
            for (int j = 0; j < symbol.length(); j++) {
                char c = symbol.charAt(j);
                if (c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z') {
                    hasLetter = true;
                    break;
                }
            }
            if (!hasLetter)
                return null;

        }
        // The whole word is canonized, not its parts.
        return Util.canonizeSymbol(word);
    }

    /**
     * Extracts token from a given string starting at pos and moves parse position.
     * Tokens may be quoted by double quotes "COM,PA". Inside token '""' means single '"'.
     * Token ends by comma or space symbol.
     * Note, that it somehow works with smashed quotes, returning some strange symbols instead of
     * the entire line. The reason it ignores errors and works mostly fine with other notations.
     */
    private static String nextToken(String line, ParsePosition pos) {
        int index = pos.getIndex();
        StringBuilder token = new StringBuilder();
        scan:
        while (index < line.length()) {
            char ch = line.charAt(index++);
            if (ch == '"') {
                int marks_count = 0;
                // An even run of quotes is escaped pairs, so scanning continues; an odd run closes
                // the quoted section. "A""B" scans as A""B before unescaping.
                while (marks_count % 2 == 0 && index < line.length()) {
                    marks_count = 0;
                    while (index < line.length() && line.charAt(index) != '"')
                        token.append(line.charAt(index++));
                    while (index < line.length() && line.charAt(index) == '"') {
                        token.append(line.charAt(index++));
                        marks_count++;
                    }
                    // Only the closing quote of an odd run is removed; the escaped pairs stay for
                    // removeExtraQuotes.
                    if (marks_count % 2 != 0 && token.length() > 0) // remove closing '"'
                        token.delete(token.length() - 1, token.length());
                }
                if (marks_count % 2 == 0) {
                }
            } else if (SymbolUtil.isValidTickerSymbolChar(ch) || ch == '+' || ch == '-' || ch == '*' || ch == '(' || ch == ')' || ch == '&')
                token.append(ch);
            else
                break scan; // unrecognized char ends scan
        }
        // The position moves past the character that ended the token. Each call consumes at least
        // one character, so the caller's loop always advances.
        pos.setIndex(index);
        return removeExtraQuotes(token.toString());
    }

    private static String removeExtraQuotes(String s) {
        // Imported string may contain pairs of double quotes and they should be
        // truncated to single double quotes.
        StringBuilder r = new StringBuilder();
        boolean add_quotation = false;
        for (int i = 0; i < s.length(); i++) {
            // Each pair of quotes becomes one quote and a lone quote is dropped: A""B becomes A"B,
            // and A"B becomes AB.
            if (s.charAt(i) == '"') {
                if (add_quotation)
                    r.append('"');
                add_quotation = !add_quotation;
            } else {
                add_quotation = false;
                r.append(s.charAt(i));
            }
        }
        return r.toString();
    }
}
