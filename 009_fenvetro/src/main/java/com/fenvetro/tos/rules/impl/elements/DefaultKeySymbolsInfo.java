/*
 * Maps token text to key symbols and prepares source by padding each key symbol with spaces, so
 * each one becomes its own space-delimited piece. Two shared instances are built once at class
 * load: one for the six bracket symbols used in expressions, and one for the structure words, the
 * line separator and if. prepareCode applies the replace map, while isKeySymbol and getSymbol look
 * tokens up in the symbol map; both maps come from the same symbol codes.
 */
package com.fenvetro.tos.rules.impl.elements;

import com.fenvetro.tos.rules.impl.symbols.CloseCallSymbol;
import com.fenvetro.tos.rules.impl.symbols.CloseExpressionBracket;
import com.fenvetro.tos.rules.impl.symbols.CloseListBracket;
import com.fenvetro.tos.rules.impl.symbols.IfStructureWord;
import com.fenvetro.tos.rules.impl.symbols.KeySymbolsInfo;
import com.fenvetro.tos.rules.impl.symbols.KeyWordSymbol;
import com.fenvetro.tos.rules.impl.symbols.OpenCallSymbol;
import com.fenvetro.tos.rules.impl.symbols.OpenExpressionBracket;
import com.fenvetro.tos.rules.impl.symbols.OpenListBracket;
import com.fenvetro.tos.rules.impl.symbols.ScriptSymbol;
import com.fenvetro.tos.rules.impl.symbols.StructureWord;
import com.fenvetro.tos.rules.impl.symbols.StructureWordImpl;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class DefaultKeySymbolsInfo<ST extends ScriptSymbol> implements KeySymbolsInfo<ST> {

    public static final KeySymbolsInfo<KeyWordSymbol> EXPRESSION_SYMBOL_INFO;
    public static final KeySymbolsInfo<StructureWord> STRUCTURE_WORDS_INFO;

    /**
     * These fields are initialised before the static block because static initialisers run in
     * textual order. Moving the block above them would pass nulls to createFromKeySymbols.
     */
    public static final KeyWordSymbol OPEN_EXPRESSION_BRACKET = new OpenExpressionBracket();
    public static final KeyWordSymbol CLOSE_EXPRESSION_BRACKET = new CloseExpressionBracket();
    public static final KeyWordSymbol OPEN_CALL_ARGS_SYMBOL = new OpenCallSymbol();
    public static final KeyWordSymbol CLOSE_CALL_ARGS_SYMBOL = new CloseCallSymbol();
    public static final KeyWordSymbol OPEN_LIST_BRACKET = new OpenListBracket();
    public static final KeyWordSymbol CLOSE_LIST_BRACKET = new CloseListBracket();

    public static final StructureWord IF_SYMBOL = new IfStructureWord();
    /**
     * The separator's code is a newline, so prepareCode turns each line break into space, newline,
     * space.
     */
    public static final StructureWord LINE_SEPARATOR = new StructureWordImpl("LINE_SEPARATOR", "\n");

    static {
        DefaultKeySymbolsInfo<KeyWordSymbol> defaultExprInfo =
              createFromKeySymbols(OPEN_EXPRESSION_BRACKET, CLOSE_EXPRESSION_BRACKET, OPEN_CALL_ARGS_SYMBOL,
                    CLOSE_CALL_ARGS_SYMBOL, OPEN_LIST_BRACKET, CLOSE_LIST_BRACKET);

        EXPRESSION_SYMBOL_INFO = defaultExprInfo;

        DefaultKeySymbolsInfo<StructureWord> defaultStructWordInfo = createFromKeySymbols(LINE_SEPARATOR, IF_SYMBOL);
        // Removing the if code from the replace map means prepareCode pads only the newline for
        // structure words. isKeySymbol still recognises if, but text touching it is not split
        // apart. This works because getReplacesOnPrepareMap returns the map itself, not a copy.
        defaultStructWordInfo.getReplacesOnPrepareMap().remove(IF_SYMBOL.getCode());
        STRUCTURE_WORDS_INFO = defaultStructWordInfo;
    }

    private final Map<String, ? extends ST> symbolsMap;

    /**
     * Defaults to an empty map, so an instance built with the constructor alone leaves code
     * unchanged in prepareCode.
     */
    private Map<String, String> replacesOnPrepareMap = Collections.emptyMap();

    public DefaultKeySymbolsInfo(Map<String, ? extends ST> symbolsMap) {
        this.symbolsMap = symbolsMap;
    }

    /**
     * Builds the symbol map keyed by each symbol's code, then a replace map from that map's keys,
     * giving one replace entry per distinct code.
     */
    public static <ST extends KeyWordSymbol> DefaultKeySymbolsInfo<ST> createFromKeySymbols(ST... symbols) {
        Map<String, ST> symbolsMap = createSymbolsMap(symbols);
        DefaultKeySymbolsInfo<ST> result = new DefaultKeySymbolsInfo<>(symbolsMap);

        result.setReplacesOnPrepareMap(createReplaceMap(symbolsMap));
        return result;
    }

    @Override
    public String prepareCode(String code) {
        // Each replacement runs on the text already rewritten by the previous ones. With maps
        // built here, the order follows the HashMap key order of the codes, not the order the
        // symbols were declared.
        for (Map.Entry<String, String> replaceItem : replacesOnPrepareMap.entrySet()) {
            code = code.replace(replaceItem.getKey(), replaceItem.getValue());
        }
        return code;
    }

    @Override
    public boolean isKeySymbol(String token) {
        // Matches the whole token exactly, with no trimming.
        return symbolsMap.containsKey(token);
    }

    @Override
    public ST getSymbol(String token) {
        // Returns null for text that is not a key symbol.
        return symbolsMap.get(token);
    }

    public void setReplacesOnPrepareMap(Map<String, String> replacesOnPrepareMap) {
        this.replacesOnPrepareMap = replacesOnPrepareMap;
    }

    public Map<String, String> getReplacesOnPrepareMap() {
        return replacesOnPrepareMap;
    }

    public Map<String, ? extends ST> getSymbolsMap() {
        return symbolsMap;
    }

    public static Map<String, String> createReplaceMap(Map<String, ? extends KeyWordSymbol> map) {
        Map<String, String> result = new LinkedHashMap<>();
        for (String code : map.keySet()) {
            // A code X maps to " X ", so in "aXb" it becomes "a X b", and two adjacent symbols end
            // up separated by two spaces.
            result.put(code, " " + code + " ");
        }

        return result;
    }

    public static <T extends KeyWordSymbol> Map<String, T> createSymbolsMap(T... symbols) {
        Map<String, T> symbolsMap = new HashMap<>();
        // If two symbols share a code, the later one replaces the earlier.
        for (T sym : symbols)
            symbolsMap.put(sym.getCode(), sym);
        return symbolsMap;
    }

}
