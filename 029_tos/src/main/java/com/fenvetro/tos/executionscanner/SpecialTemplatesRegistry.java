/*
 * Keeps notification templates keyed by sets of trade conditions, each with an excluded flag, and
 * converts them to and from a tab-separated text form. A HashMap holds the data, and a LinkedList
 * holds the same keys in display order. Every mutator keeps both with identical key sets, and
 * validate, iterate and toString walk the list, looking each key up in the map. Equality and
 * hashing use only the map.
 */
package com.fenvetro.tos.executionscanner;

import com.fenvetro.tos.data.ExecutionScannerRule;
import com.fenvetro.util.Pair;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.StringJoiner;
import java.util.function.Function;
import java.util.regex.Pattern;

public class SpecialTemplatesRegistry implements Serializable {
    private static final long serialVersionUID = 6539353246773109232L;

    /**
     * Shared instance with no entries, built through the private constructor.
     */
    public static final SpecialTemplatesRegistry EMPTY = new SpecialTemplatesRegistry();
    /**
     * Returns 0 for equal registries and 1 for any other pair, so it tells equal from unequal but
     * defines no ordering.
     */
    public static final Comparator<SpecialTemplatesRegistry> COMPARATOR = (o1, o2) -> o1.equals(o2) ? 0 : 1;

    private static final String TEMPLATES_DELIMITER = "\t";
    private static final Pattern TEMPLATES_DELIMITER_PATTERN = Pattern.compile(TEMPLATES_DELIMITER);
    private static final String KEY_VALUE_DELIMITER = "=";
    private static final String EXCLUDED_SIGN = "!";
    private static final String INCLUDED_SIGN = ":"; // no matter what it is, because it does not parse
    /**
     * The sign is read as the last SIGN_LENGTH characters of each key, so both signs must keep
     * this length; any last character other than "!" parses as included.
     */
    private static final int SIGN_LENGTH = EXCLUDED_SIGN.length();

    private static final String KEY_DUPLICATION_WARNING_TEXT =
        "Some template is already associated with specified conditions set";

    private final Map<Set<TradeCondition>, TemplateData> map;
    /**
     * Same keys as map, in display and serialization order: parsed entries are appended, and
     * entries from addNewTemplate go to the front.
     */
    private final List<Set<TradeCondition>> list;

    public SpecialTemplatesRegistry(SpecialTemplatesRegistry other) {
        this.map = new HashMap<>(other.map);
        this.list = new LinkedList<>(other.list);
    }

    public SpecialTemplatesRegistry(String string) {
        this();

        parseContentFromString(string);
    }

    private SpecialTemplatesRegistry() {
        this.map = new HashMap<>();
        this.list = new LinkedList<>();
    }

    /**
     * Each tab-separated token goes to RuleHelper.parseKeyValue with "=", and tokens for which it
     * returns null are skipped. For a key "A,B!", the last character gives excluded = true, and
     * "A,B" is split on commas into the condition set.
     */
    private void parseContentFromString(String string) {
        if (string.isEmpty()) {
            return;
        }

        for (String keyValueToken : string.split(TEMPLATES_DELIMITER)) {
            Pair<String, String> keyValue = RuleHelper.parseKeyValue(keyValueToken, KEY_VALUE_DELIMITER);
            if (keyValue != null) {

                String keyToken = keyValue.getFirst();

                boolean excluded = EXCLUDED_SIGN.equals(keyToken.substring(keyToken.length() - SIGN_LENGTH));
                String conditionsString = keyToken.substring(0, keyToken.length() - SIGN_LENGTH);

                String[] conditionsTokens = conditionsString.split(",");
                Set<TradeCondition> conditions = EnumSet.noneOf(TradeCondition.class);
                // "".split(",") yields one empty element, so this check turns a key that is only a
                // sign, such as ":", into the empty condition set instead of looking up an empty
                // name.
                if (conditionsTokens.length != 1 || !conditionsTokens[0].isEmpty()) {
                    for (String conditionToken : conditionsTokens) {
                        TradeCondition tradeCondition = TradeCondition.findByName(conditionToken);
                        // Names that findByName does not recognise are dropped silently, so
                        // "A,zzz" yields the same set as "A".
                        if (tradeCondition != null) {
                            conditions.add(tradeCondition);
                        }
                    }
                }

                // If a set repeats, the later token replaces the earlier data in `map`, and `list`
                // keeps the set once, at its first position.
                if (map.put(conditions, new TemplateData(keyValue.getSecond(), excluded)) == null) {
                    list.add(conditions);
                }
            }
        }
    }

    /**
     * For each requested condition, scans every entry and adds the template of each non-excluded
     * entry whose set contains that condition; the LinkedHashSet drops repeats. Example: with
     * {A,B}:=t1 and {B}!=t2, asking for {B} yields only t1. Entries with an empty set never match,
     * and result order follows map order, not list order.
     */
    public Set<String> resolveTemplates(Set<TradeCondition> conditionsToFind) {
        Set<String> templates = new LinkedHashSet<>();

        for (TradeCondition condition : conditionsToFind) {
            for (Map.Entry<Set<TradeCondition>, TemplateData> entry : map.entrySet()) {
                TemplateData data = entry.getValue();

                if (data.isExcluded() || !entry.getKey().contains(condition)) {
                    continue;
                }

                templates.add(data.getTemplate());
            }
        }

        return templates;
    }

    /**
     * Applies the validator to templates in list order and returns the first non-null message, or
     * null when all pass or the registry is empty.
     */
    public String validate(Function<String, String> templateValidator) {
        for (Set<TradeCondition> conditions : list) {
            TemplateData templateData = map.get(conditions);
            String message = templateValidator.apply(templateData.getTemplate());
            if (message != null) {
                return message;
            }
        }

        return null;
    }

    public void iterate(IterationVisitor visitor) {
        for (Set<TradeCondition> conditions : list) {
            TemplateData templateData = map.get(conditions);
            visitor.accept(conditions, templateData.getTemplate(), templateData.isExcluded());
        }
    }

    public String getTemplate(Set<TradeCondition> associatedConditions) {
        TemplateData templateData = map.get(associatedConditions);
        return templateData == null ? null : templateData.getTemplate();
    }

    public boolean isEmpty() {
        return map.isEmpty();
    }

    public int size() {
        return map.size();
    }

    /**
     * Rekeys an entry in place: its data moves to newConditions, and the list keeps the old
     * position. If newConditions is already a key, including when it equals currentConditions,
     * nothing changes and the warning text is returned; otherwise the result is null.
     */
    public String updateTradeConditions(Set<TradeCondition> currentConditions, Set<TradeCondition> newConditions) {
        String message = null;

        if (map.containsKey(newConditions)) {
            message = KEY_DUPLICATION_WARNING_TEXT;
        } else {
            TemplateData templateData = map.remove(currentConditions);
            map.put(newConditions, templateData);

            int index = list.indexOf(currentConditions);
            if (index != -1) {
                list.remove(index);
                list.add(index, newConditions);
            }
        }

        return message;
    }

    public String addNewTemplate() {
        // Set equality ignores the implementation, so an empty EnumSet key matches
        // Collections.emptySet(). At most one empty-condition entry exists, and a repeated call
        // returns null without change.
        if (map.containsKey(Collections.emptySet())) {
            return null;
        }

        String emptyTemplate = ExecutionScannerRule.DEFAULT_SPECIAL_NOTIFICATION_TEMPLATE;
        Set<TradeCondition> emptyConditions = EnumSet.noneOf(TradeCondition.class);
        // The new entry starts excluded, and with an empty set it matches nothing in
        // resolveTemplates until its conditions are changed.
        map.put(emptyConditions, new TemplateData(emptyTemplate, true));

        list.add(0, emptyConditions);

        return emptyTemplate;
    }

    public void removeTemplate(Set<TradeCondition> associatedConditions) {
        map.remove(associatedConditions);
        list.remove(associatedConditions);
    }

    public void updateTemplate(Set<TradeCondition> associatedConditions, String newTemplate) {
        // Remove-then-put swaps in a new immutable TemplateData; the key is unchanged, so the list
        // needs no update, and a missing key is a no-op.
        TemplateData templateData = map.remove(associatedConditions);
        if (templateData == null) {
            return;
        }

        map.put(associatedConditions, new TemplateData(newTemplate, templateData.isExcluded()));
    }

    public void setExcluded(Set<TradeCondition> associatedConditions, boolean excluded) {
        TemplateData templateData = map.remove(associatedConditions);
        if (templateData == null) {
            return;
        }

        map.put(associatedConditions, new TemplateData(templateData.getTemplate(), excluded));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        SpecialTemplatesRegistry that = (SpecialTemplatesRegistry) o;
        // Compares the maps only, so registries with the same entries in a different order are
        // equal even though their toString output differs.
        return Objects.equals(map, that.map);
    }

    @Override
    public int hashCode() {
        return Objects.hash(map);
    }

    @Override
    public String toString() {
        // Writes each entry as stringified conditions, sign, "=" and template, joined by tabs in
        // list order, which is the form parseContentFromString reads back.
        StringJoiner joiner = new StringJoiner(TEMPLATES_DELIMITER);
        for (Set<TradeCondition> conditions : list) {
            TemplateData templateData = map.get(conditions);
            String excluded = templateData.isExcluded() ? EXCLUDED_SIGN : INCLUDED_SIGN;
            String template = transformTemplate(templateData.getTemplate());

            joiner.add(RuleHelper.stringify(conditions) + excluded + KEY_VALUE_DELIMITER + template);
        }
        return joiner.toString();
    }

    /**
     * For example "a\tb" becomes "ab"; the contains check avoids running the regex when there is
     * no tab.
     */
    private static String transformTemplate(String template) {
        // a delimiter inside a template would break the serialized form, so it is stripped

        return template.contains(TEMPLATES_DELIMITER) ? TEMPLATES_DELIMITER_PATTERN.matcher(template).replaceAll("") : template;
    }

    public interface IterationVisitor {
        void accept(Set<TradeCondition> conditions, String template, boolean excluded);
    }

    /**
     * Immutable, so changing a template or flag means building a new instance; its equals makes
     * registry equality depend on both fields.
     */
    private static final class TemplateData implements Serializable {
        private static final long serialVersionUID = 6849999387934991357L;

        private final String template;
        private final boolean excluded;

        public TemplateData(String template, boolean excluded) {
            this.template = template;
            this.excluded = excluded;
        }

        public TemplateData(TemplateData other) {
            this(other.template, other.excluded);
        }

        public String getTemplate() {
            return template;
        }

        public boolean isExcluded() {
            return excluded;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            TemplateData that = (TemplateData) o;
            return excluded == that.excluded && Objects.equals(template, that.template);
        }

        @Override
        public int hashCode() {
            return Objects.hash(template, excluded);
        }

        @Override
        public String toString() {
            return "TemplateData{" +
                "template='" + template + '\'' +
                ", excluded=" + excluded +
                '}';
        }
    }
}
