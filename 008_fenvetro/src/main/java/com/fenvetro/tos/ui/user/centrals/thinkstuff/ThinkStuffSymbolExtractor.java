package com.fenvetro.tos.ui.user.centrals.thinkstuff;

import com.fenvetro.tos.messages.ThinkStuffMessage;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ThinkStuffSymbolExtractor {
    private static final Pattern SYMBOL_GROUP_PATTERN = Pattern.compile("\\.?/?[A-Z0-9.:]+?\\((\\+|\\-|)\\)");

    public Set<String> getSymbols(ThinkStuffMessage message) {
        Set<String> symbols = new HashSet<>();
        String eventSymbol = message.getEventSymbol();
        if (eventSymbol != null && !eventSymbol.isEmpty())
            symbols.add(eventSymbol);
        String body = message.getBody();
        if (body != null) {
            Matcher matcher = symbolGroupPattern().matcher(body);
            while (matcher.find()) {
                symbols.add(getSymbol(matcher.group()));
            }
        }
        return symbols;
    }

    public Pattern symbolGroupPattern() {
        return SYMBOL_GROUP_PATTERN;
    }

    public String getSymbol(String symbolGroup) {
        int startOfBraces = symbolGroup.lastIndexOf('(');
        return symbolGroup.substring(0, startOfBraces);
    }

    public int getSentiment(String symbolGroup) {
        int startOfBraces = symbolGroup.lastIndexOf('(');
        char sentimentChar = symbolGroup.charAt(startOfBraces + 1);
        if (sentimentChar == '+')
            return 1;
        if (sentimentChar == '-')
            return -1;
        return 0;
    }
}
