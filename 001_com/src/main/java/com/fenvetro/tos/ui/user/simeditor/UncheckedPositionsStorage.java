/*
 * Keeps per-symbol lists of position ids to ignore in two maps, and getMap picks the map from
 * whether the current account id is -1. The configuration string has the form
 * "SYM:id1|id2||SYM2:id3". Loading it fills both maps with the same arrays, while saving rebuilds
 * the string from the analysis model's unchecked positions.
 */
package com.fenvetro.tos.ui.user.simeditor;

import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pcontext.CurrentAccountProperty;
import com.fenvetro.tos.ui.user.pstate.BalanceEntity;
import com.fenvetro.tos.ui.user.simeditor.analysismodel.AnalysisModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class UncheckedPositionsStorage {

    private static final char COLON = ':';
    private static final char PIPE_DELIMITER_CHAR = '|';
    /**
     * The pipe is escaped because a bare "|" is alternation in a regex.
     */
    private static final String PIPE_DELIMITER = "\\|";
    private static final String DOUBLE_PIPE_DELIMITER = PIPE_DELIMITER + PIPE_DELIMITER;
    private static final Pattern PIPE_DELIMITER_PATTERN = Pattern.compile(PIPE_DELIMITER);
    private static final Pattern DOUBLE_DELIMITER_PATTERN = Pattern.compile(DOUBLE_PIPE_DELIMITER);

    
    private final Map<String, String[]> configuredUncheckedPositions;
    private final Map<String, String[]> configuredUncheckedTotalPositions;

    private final AnalysisModel analysisModel;
    private final ContextDescriptor cd;

    public UncheckedPositionsStorage(ContextDescriptor cd, AnalysisModel analysisModel) {
        configuredUncheckedPositions = new HashMap<String, String[]>();
        configuredUncheckedTotalPositions = new HashMap<String, String[]>();
        this.cd = cd;
        this.analysisModel = analysisModel;
    }

    public void loadPositionConfiguration(String configuration) {
        // For example, "A:1|2||B:3" splits into "A:1|2" and "B:3", which give symbol "A" with ids
        // ["1","2"] and symbol "B" with ["3"].
        String[] unchcheckedSymbols = DOUBLE_DELIMITER_PATTERN.split(configuration);
        for (String symbolList : unchcheckedSymbols) {
            int colonPos = symbolList.indexOf(COLON);
            // Skips an entry with nothing after its colon. It also skips the empty entry that
            // splitting an empty configuration yields, since there indexOf gives -1 and length - 1
            // is also -1.
            if (colonPos == symbolList.length() - 1) continue;
            
            String symbol = symbolList.substring(0, colonPos);
            String uncheckedBalances = symbolList.substring(colonPos + 1);
            String[] values = PIPE_DELIMITER_PATTERN.split(uncheckedBalances);
            configuredUncheckedPositions.put(symbol, values);
            // Both maps get the same array object until putIgnorePositions replaces the entry in
            // one of them.
            configuredUncheckedTotalPositions.put(symbol, values);
        }
    }

    public String getPositionConfiguration() {
        StringBuilder buff = new StringBuilder("");  
        // Reads from the analysis model, not from the maps, so ids loaded or put here are not
        // written back unless the model reports them.
        for (String symbol : analysisModel.getSymbols()) {
            Set<BalanceEntity> uncheckedBalances = analysisModel.getUncheckedPositions(symbol);
            // Если информация о непроверенных позициях есть, сохраняем
            if (!uncheckedBalances.isEmpty()) {
                buff.append(symbol).append(COLON);
                for (BalanceEntity entity : uncheckedBalances) {
                    buff.append(entity.getBalanceId()).append(PIPE_DELIMITER_CHAR);
                }
                // The second pipe ends the entry, so entries are separated by "||". For example, A
                // with ids 1 and 2 and B with id 3 give "A:1|2||B:3||" before trimming.
                buff.append(PIPE_DELIMITER_CHAR);
            }
        }
        // Удаляем лишние разделители
        while (buff.length() > 0 && buff.charAt(buff.length() - 1) == PIPE_DELIMITER_CHAR)
            buff.deleteCharAt(buff.length() - 1);
        
        return buff.toString();
    }
    
    public List<String> getIgnorePositions(String symbol) {
        // Returns a new mutable list, so changes made by the caller do not touch the stored array.
        String[] ignorePositionsArray = getMap().get(symbol);
        if (ignorePositionsArray == null || ignorePositionsArray.length == 0)
            return new ArrayList<String>();
        else 
            return new ArrayList<String>(Arrays.asList(ignorePositionsArray));
    }
    
    public void putIgnorePositions(String symbol, List<String> ignorePositions) {
        // Replaces the entry only in the map chosen for the current account.
        getMap().put(symbol, ignorePositions.toArray(new String[ignorePositions.size()]));
    }
    
    private Map<String, String[]> getMap() {
        // An account id of -1 selects the total map; any other id selects the per-account map.
        return CurrentAccountProperty.KEY.getAccountId(cd) == -1 ? configuredUncheckedTotalPositions : configuredUncheckedPositions; 
    }
}
