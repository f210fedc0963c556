/*
 * Converts phase score data to and from text using a preferences tree. serialize fills a fresh
 * LayoutPreferences node and exports it as a string, and deserialize parses text back into a node
 * and rebuilds the objects. Each list level is stored as child nodes named by a prefix plus an
 * index, going from top-level groups down to second-level groups, datapoint records and their up
 * and down conditions. The two instances differ only in the sharing flag, which controls whether
 * the symbol and the link to a shared original are written.
 */
package com.fenvetro.tos.ui.user.centrals.phasescores;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.ui.user.config.LayoutConfigurationManager;
import com.fenvetro.tos.ui.user.config.LayoutPreferences;
import com.fenvetro.tos.ui.user.config.Node;
import com.fenvetro.tos.ui.user.config.Preferences;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NonNls;

@NonNls
public class PhaseScoresSerializer {

    /**
     * SAVE writes all groups with their links. SHARE writes the symbol and a single group.
     */
    public static final PhaseScoresSerializer SAVE = new PhaseScoresSerializer(false);
    public static final PhaseScoresSerializer SHARE = new PhaseScoresSerializer(true);

    private static final Node<String> CONDITION_TYPE = Node.ofString("TYPE", null);
    private static final Node<Double> CONDITION_FROM = Node.ofDouble("FROM", null);
    private static final Node<Double> CONDITION_TO = Node.ofDouble("TO", null);

    private static final Node<String> DATAPOINT = Node.ofString("DATAPOINT", null);
    private static final Node<Boolean> MARKED = Node.ofBoolean("MARKED");

    private static final Node<Boolean> ARROW_UP_ENABLED = Node.ofBoolean("ARROW_UP_ENABLED", false);
    private static final Node<Boolean> ARROW_DOWN_ENABLED = Node.ofBoolean("ARROW_DOWN_ENABLED", false);

    private static final Node<Boolean> SCORES_ENABLED = Node.ofBoolean("SCORES_ENABLED", true);

    /**
     * These keys repeat the second-level ones, "GROUP_NAME" and "BUILT_IN", but they never clash
     * because each group is written to its own child node.
     */
    private static final Node<String> TOP_LEVEL_GROUP_NAME = Node.ofString("GROUP_NAME", null);
    private static final Node<Boolean> TOP_LEVEL_GROUP_BUILT_IN = Node.ofBoolean("BUILT_IN", false);
    private static final Node<String> LINK_TO_SHARED_ORIGINAL = Node.ofString("LINK_TO_SHARED_ORIGINAL", null);

    private static final Node<String> SECOND_LEVEL_GROUP_NAME = Node.ofString("GROUP_NAME", null);
    private static final Node<Boolean> SECOND_LEVEL_GROUP_BUILT_IN = Node.ofBoolean("BUILT_IN", false);

    private static final Node<String> SYMBOL = Node.ofString("SYMBOL", null);

    /**
     * For example, the second top-level group is stored in child node "TOP_LEVEL_GROUP_1", and its
     * first record sits under "SECOND_LEVEL_GROUP_0" then "DATAPOINT_RECORD_0" below it.
     */
    private static final String TOP_LEVEL_GROUP = "TOP_LEVEL_GROUP_";
    private static final String SECOND_LEVEL_GROUP = "SECOND_LEVEL_GROUP_";
    private static final String DATAPOINT_RECORD = "DATAPOINT_RECORD_";
    private static final String ARROW_UP_CONDITION = "ARROW_UP_CONDITION_";
    private static final String ARROW_DOWN_CONDITION = "ARROW_DOWN_CONDITION_";

    @NonNls
    private final Logging log = Logging.getLogging(getClass());

    /**
     * Chooses between the two modes; it is fixed at construction.
     */
    private final boolean sharing;

    private PhaseScoresSerializer(boolean sharing) {
        this.sharing = sharing;
    }

    public String serialize(PhaseScoresSerializedData data) {
        Preferences node = new LayoutPreferences();
        serializeData(node, data);
        return LayoutConfigurationManager.exportAsString(node);
    }

    /**
     * A parse IOException is rethrown wrapped in an unchecked RuntimeException, so callers see no
     * checked exception.
     */
    public PhaseScoresSerializedData deserialize(String text) {
        try {
            Preferences node = LayoutPreferences.buildNode(text);
            return deserializeData(node);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private void serializeData(Preferences node, PhaseScoresSerializedData data) {
        // The symbol is written only when sharing, while deserializeData reads SYMBOL in both
        // modes.
        if (sharing) {
            node.put(SYMBOL, data.getSymbol());
        }

        // In sharing mode only getGroup is written, so the data is expected to hold exactly one
        // group. With any other count getGroup returns null, and that null is passed to
        // serializeTopLevelGroup.
        List<PhaseScoresTopLevelGroup> topLevelGroups = sharing
                ? Collections.singletonList(data.getGroup())
                : data.getGroups();
        serializeList(node, TOP_LEVEL_GROUP, topLevelGroups, this::serializeTopLevelGroup);
    }

    /**
     * Reading does not depend on the mode: it rebuilds whatever top-level groups the text
     * contains.
     */
    private PhaseScoresSerializedData deserializeData(Preferences node) {
        String symbol = node.get(SYMBOL);
        List<PhaseScoresTopLevelGroup> groups = deserializeList(node, TOP_LEVEL_GROUP, this::deserializeTopLevelGroup);
        return new PhaseScoresSerializedData(symbol, groups);
    }

    private void serializeTopLevelGroup(Preferences node, PhaseScoresTopLevelGroup group) {
        node.put(TOP_LEVEL_GROUP_NAME, group.getName());
        node.put(TOP_LEVEL_GROUP_BUILT_IN, group.isBuiltIn());
        // The link is written only when saving. On reading, setLinkToSharedOriginal is always
        // called with whatever the node returns for that key.
        if (!sharing) {
            node.put(LINK_TO_SHARED_ORIGINAL, group.getLinkToSharedOriginal());
        }
        serializeList(node, SECOND_LEVEL_GROUP, group.getSecondLevelGroups(), this::serializeSecondLevelGroup);
    }

    private PhaseScoresTopLevelGroup deserializeTopLevelGroup(Preferences node) {
        String name = node.get(TOP_LEVEL_GROUP_NAME);
        boolean builtIn = node.get(TOP_LEVEL_GROUP_BUILT_IN);
        PhaseScoresTopLevelGroup topLevelGroup = new PhaseScoresTopLevelGroup(name, builtIn);
        topLevelGroup.setLinkToSharedOriginal(node.get(LINK_TO_SHARED_ORIGINAL));
        topLevelGroup.setSecondLevelGroups(
                deserializeList(node, SECOND_LEVEL_GROUP, this::deserializeSecondLevelGroup));
        return topLevelGroup;
    }

    private void serializeSecondLevelGroup(Preferences node, PhaseScoresSecondLevelGroup group) {
        node.put(SECOND_LEVEL_GROUP_NAME, group.getName());
        node.put(SECOND_LEVEL_GROUP_BUILT_IN, group.isBuiltIn());
        node.put(SCORES_ENABLED, group.isScoresEnabled());
        serializeList(node, DATAPOINT_RECORD, group.getDatapointRecords(), this::serializeDatapointRecord);
    }

    private PhaseScoresSecondLevelGroup deserializeSecondLevelGroup(Preferences node) {
        String name = node.get(SECOND_LEVEL_GROUP_NAME);
        boolean builtIn = node.get(SECOND_LEVEL_GROUP_BUILT_IN);
        PhaseScoresSecondLevelGroup secondLevelGroup = new PhaseScoresSecondLevelGroup(name, builtIn);
        secondLevelGroup.setScoresEnabled(node.get(SCORES_ENABLED));
        secondLevelGroup.setDatapointRecords(
                deserializeList(node, DATAPOINT_RECORD, this::deserializeDatapointRecord));
        return secondLevelGroup;
    }

    private void serializeDatapointRecord(Preferences node, PhaseScoresDatapointRecord record) {
        // The datapoint is stored by its code, and on reading fromCode maps the code back to a
        // datapoint.
        node.put(DATAPOINT, record.getDatapoint().getCode());
        node.put(MARKED, record.isMarked());
        node.put(ARROW_UP_ENABLED, record.isArrowUpEnabled());
        node.put(ARROW_DOWN_ENABLED, record.isArrowDownEnabled());
        serializeList(node, ARROW_UP_CONDITION, record.getArrowUpConditions(), this::serializePhaseScoresCondition);
        serializeList(node, ARROW_DOWN_CONDITION, record.getArrowDownConditions(), this::serializePhaseScoresCondition);
    }

    /**
     * An unknown code logs a warning and returns null. deserializeList then drops that null, so
     * only this one record is lost and the rest of its group still loads.
     */
    private PhaseScoresDatapointRecord deserializeDatapointRecord(Preferences node) {
        String datapointCode = node.get(DATAPOINT);
        PhaseScoresDatapoint datapoint = PhaseScoresDatapoint.fromCode(datapointCode);
        if (datapoint == null) {
            log.warn("Could not parse datapoint from code '" + datapointCode + "' - skipped");
            return null;
        }
        PhaseScoresDatapointRecord record = new PhaseScoresDatapointRecord(datapoint);
        record.setMarked(node.get(MARKED));
        record.setArrowUpEnabled(node.get(ARROW_UP_ENABLED));
        record.setArrowDownEnabled(node.get(ARROW_DOWN_ENABLED));
        record.setArrowUpConditions(deserializeList(node, ARROW_UP_CONDITION, this::deserializePhaseScoresCondition));
        record.setArrowDownConditions(deserializeList(node, ARROW_DOWN_CONDITION, this::deserializePhaseScoresCondition));
        return record;
    }

    private void serializePhaseScoresCondition(Preferences node, PhaseScoresCondition condition) {
        node.put(CONDITION_TYPE, condition.getType().getCode());
        node.put(CONDITION_FROM, condition.getFrom());
        node.put(CONDITION_TO, condition.getTo());
    }

    private PhaseScoresCondition deserializePhaseScoresCondition(Preferences node) {
        // Unlike datapoint codes, the condition type from fromCode is passed straight to the
        // constructor without a null check.
        PhaseScoresConditionType type = PhaseScoresConditionType.fromCode(node.get(CONDITION_TYPE));
        PhaseScoresCondition condition = new PhaseScoresCondition(type);
        condition.setFrom(node.get(CONDITION_FROM));
        condition.setTo(node.get(CONDITION_TO));
        return condition;
    }

    /**
     * Each element gets its own child node named by the prefix plus its position. For example,
     * three records become DATAPOINT_RECORD_0, DATAPOINT_RECORD_1 and DATAPOINT_RECORD_2.
     */
    private <T> void serializeList(Preferences node,
                                   String elementPrefix,
                                   List<T> list,
                                   BiConsumer<Preferences, T> serializeStrategy) {
        for (int i = 0; i < list.size(); i++) {
            Preferences childNode = node.node(elementPrefix + Integer.toString(i));
            serializeStrategy.accept(childNode, list.get(i));
        }
    }

    private <T> List<T> deserializeList(Preferences node,
                                        String elementPrefix,
                                        Function<Preferences, T> deserializeStrategy) {
        // A TreeMap with integer keys restores numeric order, so index 10 comes after 2, whereas
        // string order would put "_10" first. Gaps in the indexes are tolerated. Children with
        // other prefixes are skipped, which lets a record's up and down condition lists share one
        // parent node.
        Map<Integer, Preferences> sortedByIndex = new TreeMap<>();
        for (String childName : node.childrenNames()) {
            int index = parsePrefixedIndex(childName, elementPrefix);
            if (index != -1) {
                sortedByIndex.put(index, node.node(childName));
            }
        }

        // elements that failed to deserialize come back as null and are dropped
        return sortedByIndex.values().stream()
                .map(deserializeStrategy)
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    /**
     * Returns -1 when the name lacks the prefix or the rest is not an integer. For example,
     * "ARROW_UP_CONDITION_3" gives 3 for prefix "ARROW_UP_CONDITION_", while
     * "ARROW_DOWN_CONDITION_3" gives -1 for that prefix.
     */
    private int parsePrefixedIndex(String string, String prefix) {
        if (!string.startsWith(prefix)) {
            return -1;
        }
        try {
            return Integer.parseInt(string.substring(prefix.length()));
        } catch (NumberFormatException nfe) {
            return -1;
        }
    }

}
