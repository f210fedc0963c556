/*
 * Parses a comma-separated restrictions file into one TradeRestrictionDataContainer per account
 * code, then drops restrictions that collide on type, symbol or cusip and action. parseFile drives
 * it: parseAll reads each line, normalizes tabs, a leading byte order mark and empty fields,
 * splits it into seven columns (action, account code, symbol, cusip, restriction type,
 * applicability, note) and builds an AccountTradeRestriction. Rows that fail go to the errors list
 * with their row number and parsing continues. validate then keeps only restrictions whose key
 * occurs once per account and counts the rest in skippedCounter. The token list, error list and
 * counter are instance state reset by each parseFile, so getErrors and getSkippedCounter describe
 * the latest parse.
 */
package com.fenvetro.tos.accounts;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.data.restriction.AccountTradeRestriction;
import com.fenvetro.tos.enums.AccountTradeRestrictionApplicability;
import com.fenvetro.tos.enums.AccountTradeRestrictionType;
import com.fenvetro.tos.util.CodeUtil;
import com.fenvetro.util.Pair;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.commons.lang3.StringUtils;

public class TradeRestrictionsDataParser {
    private static final Logging LOG = Logging.getLogging(TradeRestrictionsDataParser.class);
    private static final String DELIMETER = ",";
    private static final String QUOTE = "\"";
    public static final int BYTE_ORDER_MARK = 65279;
    public static final String TAB_SYMBOL_REPLACEMENT = "    ";
    /**
     * Index of the note column; a quoted note containing commas is split into several tokens
     * starting here and rejoined by aggregateNoteTokens.
     */
    public static final int NOTE_START_POS = 6;
    /**
     * Reused for every line: processString clears it, and aggregateNoteTokens hands back the same
     * list after rewriting it.
     */
    private List<String> tokens = new ArrayList<>(7);

    /**
     * Keys are upper case because parseAccountRestrictionString upper-cases the input before the
     * lookup.
     */
    private static final Map<String, AccountTradeRestrictionType> accountRestrictionMap = new HashMap<>();
    private static final int FIELDS_COUNT = 7;
    /**
     * Counts only restrictions dropped as duplicates in validate; rows rejected while parsing are
     * reported through errors instead.
     */
    private int skippedCounter;
    /**
     * Stays null until the first parseFile, which installs a fresh list.
     */
    private List<String> errors;

    /**
     * Failures to open or read the file propagate; problems in single rows do not, they end up in
     * getErrors.
     */
    public Map<String, TradeRestrictionDataContainer> parseFile(File file) throws Exception {
        skippedCounter = 0;
        Map<String, TradeRestrictionDataContainer> result = parseAll(file);
        result = validate(result);

        return result;

    }

    /**
     * Builds a new map with the same account keys, each holding its container after duplicate
     * filtering.
     */
    private Map<String, TradeRestrictionDataContainer> validate(Map<String, TradeRestrictionDataContainer> restrictionMap) {

        Map<String, TradeRestrictionDataContainer> validatedMap = new HashMap<>();

        for (Map.Entry<String, TradeRestrictionDataContainer> accountRestrictions : restrictionMap.entrySet()) {
            TradeRestrictionDataContainer validated = filterRestrictionsListForAccount(accountRestrictions.getValue(), accountRestrictions.getKey());
            validatedMap.put(accountRestrictions.getKey(), validated);
        }

        return validatedMap;

    }

    /**
     * Drops every restriction whose key repeats within the account, not just the later copies.
     * With three rows sharing one key, the first is stored in allowed, the second removes it and
     * both go to inappropriate with the key marked excepted, and the third is rejected by the
     * excepted check, so all three are logged and skippedCounter grows by 3.
     */
    private TradeRestrictionDataContainer filterRestrictionsListForAccount(TradeRestrictionDataContainer accountRestrictions, String accountCode) {
        List<Pair<AccountTradeRestriction, Boolean>> restrictions = accountRestrictions.getRestrictions();
        Map<String, Pair<AccountTradeRestriction, Boolean>> allowed = new HashMap<>();
        Set<String> exceptedKeys = new HashSet<>();
        List<Pair<AccountTradeRestriction, Boolean>> inappropriate = new ArrayList<>();

        for (Pair<AccountTradeRestriction, Boolean> restriction : restrictions) {
            // The cusip stands in for the symbol when the symbol is empty; parsing guarantees at
            // least one of them is non-empty.
            String symbol = (restriction.getFirst().getSymbol() == null || restriction.getFirst().getSymbol().isEmpty()) ? restriction.getFirst().getCusip() : restriction.getFirst().getSymbol();

            // The action flag is part of the key, so an add and a remove for the same type and
            // symbol do not collide.
            String key = restriction.getFirst().getType().getId() + symbol + restriction.getSecond();
            if (allowed.containsKey(key)) {
                Pair<AccountTradeRestriction, Boolean> dublicate = allowed.remove(key);
                inappropriate.add(dublicate);
                inappropriate.add(restriction);
                exceptedKeys.add(key);
                continue;
            }
            if (exceptedKeys.contains(key)) {
                inappropriate.add(restriction);
                continue;
            }
            allowed.put(key, restriction);
        }

        // Survivors come out in HashMap iteration order, not file order.
        TradeRestrictionDataContainer filteredRestrictions = new TradeRestrictionDataContainer();

        for (Map.Entry<String, Pair<AccountTradeRestriction, Boolean>> entry : allowed.entrySet()) {
            AccountTradeRestriction restriction = entry.getValue().getFirst();
            boolean isToAdd = entry.getValue().getSecond();
            filteredRestrictions.addRestriction(isToAdd, restriction);
        }

        for (Pair<AccountTradeRestriction, Boolean> entry : inappropriate) {
            AccountTradeRestriction restriction = entry.getFirst();
            String actionType = entry.getSecond() ? " Add " : "False";
            LOG.warn("Identity vaidator skip restriction [" + actionType + " :: " + restriction + "] For account code [" + accountCode + "]");
            skippedCounter++;
        }

        return filteredRestrictions;
    }

    /**
     * FileReader decodes with the platform default charset.
     */
    private static BufferedReader getStream(File file) throws FileNotFoundException {
        return new BufferedReader(new FileReader(file.getAbsoluteFile()));
    }

    /**
     * Each non-blank line is normalized, checked by CodeUtil.isValidString and then parsed; any
     * failure adds one error entry and moves on to the next line. The reader is closed in the
     * finally block even when reading throws.
     */
    private Map<String, TradeRestrictionDataContainer> parseAll(File file) throws IOException {
        BufferedReader stream = getStream(file);
        Map<String, TradeRestrictionDataContainer> restrictionDataSet = new HashMap<>();
        errors = new ArrayList<>();
        int fileRow = 1;
        try {
            String stringToParse;
            while ((stringToParse = stream.readLine()) != null) {
                // Blank lines are skipped before the byte order mark check, so charAt(0) there
                // never runs on an empty string.
                if (stringToParse.trim().isEmpty()) {
                    continue;
                }
                if (isContainBomSymbol(stringToParse)) {
                    stringToParse = stringToParse.substring(1, stringToParse.length());
                }

                // Tabs become spaces before the empty-field fix and the validity check, so they
                // never reach either one.
                stringToParse = replaceTabs(stringToParse);
                stringToParse = includeSpaces(stringToParse);
                String errorMessage;
                // A non-null result is used as the error message and the line is skipped without
                // being parsed.
                if ((errorMessage = CodeUtil.isValidString(stringToParse, 0, Integer.MAX_VALUE, true)) != null) {
                    errors.add("Error during parsing string [" + fileRow + "] : " + StringUtils.capitalize(errorMessage));
                    continue;
                }
                // Exceptions from tokenizing, field parsing or field validation all land here, so
                // a bad row never adds a restriction.
                try {
                    restrictionDataSet = processString(stringToParse, restrictionDataSet);
                } catch (Exception e) {
                    errors.add("Error during parsing string [" + fileRow + "] : " + StringUtils.capitalize(e.getMessage()));
                }
                fileRow++;
            }
        } finally {
            if (stream != null) {
                stream.close();
            }
        }

        return restrictionDataSet;
    }

    /**
     * Each tab becomes four spaces.
     */
    private static String replaceTabs(String stringToParse) {
        return stringToParse.replace("\t", TAB_SYMBOL_REPLACEMENT);
    }

    /**
     * Inserts a space between adjacent commas until none remain, because StringTokenizer drops
     * empty tokens and would shift later columns. One replace pass handles only non-overlapping
     * pairs: ",,," becomes ", ,," on the first pass and ", , ," on the second, after which nothing
     * changes and the loop stops.
     */
    private static String includeSpaces(String stringToParse) {
        String result = stringToParse.replace(",,", ", ,");
        String processedString = stringToParse;
        while (!result.equals(processedString)) {
            processedString = result;
            result = result.replace(",,", ", ,");
        }
        return result;
    }

    /**
     * Compares only the first character; the caller has already ruled out empty lines.
     */
    private static boolean isContainBomSymbol(String stringToParse) {
        return stringToParse.charAt(0) == BYTE_ORDER_MARK;
    }

    private Map<String, TradeRestrictionDataContainer> processString(String s, Map<String, TradeRestrictionDataContainer> restrictionDataSet) throws Exception {
        tokens.clear();
        // Splitting on commas alone makes commas inside a quoted note produce extra tokens, which
        // aggregateNoteTokens merges back.
        StringTokenizer st = new StringTokenizer(s, DELIMETER);
        while (st.hasMoreTokens()) {
            tokens.add(st.nextToken());
        }
        tokens = aggregateNoteTokens(tokens);
        addInfoToStructure(tokens, restrictionDataSet);
        return restrictionDataSet;
    }

    /**
     * Rejoins a quoted note that was split on commas. For the tokens add, A1, XYZ, " ", NO
     * TRADING, all, "a and " b" the last two are removed, joined as "a, b" with its quotes,
     * trimmed, and the outer quotes are stripped, leaving seven tokens whose last is a, b.
     */
    private static List<String> aggregateNoteTokens(List<String> tokens) throws Exception {
        // Fewer than six tokens cannot hold the six leading columns.
        if (tokens.size() <= 5) {
            throw new Exception("Wrong string format");
        }

        checkMissingNote(tokens);

        if (!tokens.get(NOTE_START_POS).trim().startsWith(QUOTE)) {
            return tokens;
        }

        // An opening quote without a closing quote on the last token rejects the row.
        if (!tokens.get(tokens.size() - 1).trim().endsWith(QUOTE)) {
            throw new Exception("Wrong string format. Please, check quotes in note");
        }

        StringBuilder sb = new StringBuilder(tokens.size() - NOTE_START_POS);
        int lastIndex = tokens.size() - 1;
        for (int index = NOTE_START_POS; index <= lastIndex; index++) {
            // Always removes at NOTE_START_POS because each removal shifts the following tokens
            // down into that slot.
            sb.append(tokens.remove(NOTE_START_POS));
            if (index < lastIndex) {
                sb.append(',');
            }
        }

        String note = sb.toString().trim();
        // Removes the first and last characters, which are the quotes, after trimming the joined
        // note.
        tokens.add(note.substring(1, note.length() - 1));

        return tokens;
    }

    /**
     * With exactly six tokens, the sixth sits in the applicability column; the row is rejected as
     * having an empty note unless that token is one of the applicability words.
     */
    private static void checkMissingNote(List<String> tokens) throws Exception {
        String note = tokens.get(NOTE_START_POS - 1);
        if ((tokens.size() == NOTE_START_POS) &&
                (!"STOCK".equalsIgnoreCase(note))
                &&
                (!"ALL".equalsIgnoreCase(note))
                &&
                (!"TRUE".equalsIgnoreCase(note))
                &&
                (!"FALSE".equalsIgnoreCase(note))
        ) {
            throw new Exception("Empty note");
        }
    }

    /**
     * Needs exactly seven tokens after note merging; each column is trimmed and converted, and any
     * converter may throw to reject the row.
     */
    private static void addInfoToStructure(List<String> tokens, Map<String, TradeRestrictionDataContainer> restrictionDataSet) throws Exception {
        int tokenCount = tokens.size();
        if (tokenCount != FIELDS_COUNT) {
            throw new Exception("Wrong string format");
        }

        boolean isToAdd = isAddRestrictionAction(tokens.get(0).trim());
        String accountCode = getAccountCode(tokens.get(1).trim());
        String symbol = tokens.get(2).trim();
        String cusip = tokens.get(3).trim();
        AccountTradeRestrictionType restriction = parseAccountRestrictionString(tokens.get(4).trim());
        AccountTradeRestrictionApplicability applicability = getApplicability(parseApplicability(tokens.get(5).trim()));
        String note = getNote(tokens.get(6).trim());

        // A new container is put into the map only after validation passes, so an account whose
        // rows all fail never appears in the result.
        TradeRestrictionDataContainer data = restrictionDataSet.get(accountCode);
        if (data == null) {
            data = new TradeRestrictionDataContainer();
        }
        AccountTradeRestriction accountTradeRestriction = new AccountTradeRestriction();
        accountTradeRestriction.setSymbol(symbol);
        accountTradeRestriction.setCusip(cusip);
        accountTradeRestriction.setApplicability(applicability);
        accountTradeRestriction.setType(restriction);
        accountTradeRestriction.setNote(note);
        accountTradeRestriction.setAccountKey(AccountKey.createByCode(accountCode));

        // Throws for an empty note or a missing symbol and cusip, which stops the restriction from
        // being added.
        validRestrictonFields(accountTradeRestriction, isToAdd, accountCode);

        data.addRestriction(isToAdd, accountTradeRestriction);
        restrictionDataSet.put(accountCode, data);
    }

    /**
     * Codes longer than 20 characters are rejected rather than truncated.
     */
    private static String getAccountCode(String code) throws Exception {
        if (code.length() > 20) {
            throw new Exception("Account code is too long");
        }
        return code;
    }

    /**
     * Accepts four words, case-insensitively: stock and true yield true (stock only), while all
     * and false yield false.
     */
    private static boolean parseApplicability(String token) throws Exception {
        if (
                !"true".equalsIgnoreCase(token) &&
                        !"false".equalsIgnoreCase(token) &&
                        !"stock".equalsIgnoreCase(token) &&
                        !"all".equalsIgnoreCase(token)
        ) {
            throw new Exception("Unknown applicability found [" + token + "]");
        }
        return "stock".equalsIgnoreCase(token) || "true".equalsIgnoreCase(token);
    }

    /**
     * Logs a warning before throwing, so rejected rows appear both in the log and in the errors
     * list.
     */
    private static void validRestrictonFields(AccountTradeRestriction restriction, boolean isToAdd, String accountCode) throws Exception {
        if (restriction.getNote() == null || (restriction.getNote().trim().isEmpty())) {
            LOG.warn("Field validator skip restriction [" + (isToAdd ? " Add " : "Remove") + " :: " + restriction + "] For account code [" + accountCode + "]. Empty note");
            throw new Exception("Empty note");
        }

        if ((restriction.getSymbol() == null || restriction.getSymbol().isEmpty()) && (restriction.getCusip() == null || restriction.getCusip().isEmpty())) {
            LOG.warn("Field validator skip restriction [" + (isToAdd ? " Add " : "Remove") + " :: " + restriction + "] For account code [" + accountCode + "]");
            throw new Exception("Symbol and cusip is empty. At least one of them should be specified");
        }
    }

    /**
     * true maps to UNDERLYING_ONLY, false to UNDERLYING_AND_DERIVATIVES.
     */
    private static AccountTradeRestrictionApplicability getApplicability(boolean isOnlyStock) {
        return isOnlyStock ? AccountTradeRestrictionApplicability.UNDERLYING_ONLY : AccountTradeRestrictionApplicability.UNDERLYING_AND_DERIVATIVES;
    }

    /**
     * Notes longer than 250 characters are cut to their first 250.
     */
    private static String getNote(String note) {
        return note.length() > 250 ? note.substring(0, 250) : note;
    }

    /**
     * Case-insensitive; anything other than add or remove rejects the row.
     */
    private static boolean isAddRestrictionAction(String actionDescription) throws Exception {
        if ("add".equalsIgnoreCase(actionDescription)) {
            return true;
        }
        if ("remove".equalsIgnoreCase(actionDescription)) {
            return false;
        }
        throw new Exception("Unexpected action provided [" + actionDescription + "]");
    }

    /**
     * The lookup is case-insensitive, but the spacing must match exactly, for example "closing
     * only".
     */
    private static AccountTradeRestrictionType parseAccountRestrictionString(String s) throws Exception {
        AccountTradeRestrictionType result = accountRestrictionMap.get(s.toUpperCase());
        if (result != null) {
            return result;
        } else {
            throw new Exception("Unexpected account restriction [" + s + "]");
        }
    }

    static {
        // Five restriction names are recognized; any other type text rejects the row.
        accountRestrictionMap.put("NO TRADING", AccountTradeRestrictionType.NO_TRADING);
        accountRestrictionMap.put("CLOSING ONLY", AccountTradeRestrictionType.CLOSING_ONLY);
        accountRestrictionMap.put("OPENING ONLY", AccountTradeRestrictionType.OPENING_ONLY);
        accountRestrictionMap.put("SELL ONLY", AccountTradeRestrictionType.SELL_ONLY);
        accountRestrictionMap.put("BUY ONLY", AccountTradeRestrictionType.BUY_ONLY);
    }

    public int getSkippedCounter() {
        return skippedCounter;
    }

    /**
     * Parses file.csv from the working directory and logs every account's restrictions and the
     * skipped count; any exception is logged rather than rethrown.
     */
    public static void main(String... args) {

        String filePath = "file.csv";
        try {
            TradeRestrictionsDataParser parser = new TradeRestrictionsDataParser();
            Map<String, TradeRestrictionDataContainer> result = parser.parseFile(new File(filePath));


            for (Map.Entry<String, TradeRestrictionDataContainer> allForOneAccountCode : result.entrySet()) {
                LOG.warn("Account code [" + allForOneAccountCode.getKey() + "]");
                List<Pair<AccountTradeRestriction, Boolean>> restrictionList = allForOneAccountCode.getValue().getRestrictions();
                if (restrictionList == null || restrictionList.isEmpty()) {
                    continue;
                }

                for (Pair<AccountTradeRestriction, Boolean> pair : restrictionList) {
                    LOG.warn("[" + (pair.getSecond() ? "Add" : "Remove") + " :: " + pair.getFirst());
                }
            }
            LOG.warn("Skipped restriction count: " + parser.getSkippedCounter());
        } catch (Exception e) {
            LOG.warn("Exception thrown: " + e.getMessage());
        }
    }

    /**
     * Returns null before the first parseFile; afterwards it holds one message per rejected row of
     * the latest parse.
     */
    public List<String> getErrors() {
        return errors;
    }
}
