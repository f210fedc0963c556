/*
 * Packs per-underlying RBM groups and class names into an RBMParameters object. Each call builds a
 * fresh Pack that first records every class and group name already present in the input. It then
 * walks allUnderlyings to give duplicate-named groups fresh names and to drop groups equal to the
 * default. A second walk gives each underlying a class, generating a class name when none is given
 * or when the given one is already bound to a different group. The caller's underlyingToGroupMap
 * is rewritten in place during the first walk.
 */
package com.fenvetro.rbm;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Default rbm packing strategy
 */
public class DefaultPackRBMParametersStrategy
    implements PackRBMParametersStrategy
{

    /**
     * Generated names are this many letters long, counted upward from AAAAA.
     */
    private static final int MAX_CLASS_NAME_LENGTH = 5;
    private static final char GEN_NAME_CHAR_BEG = 'A';
    private static final char GEN_NAME_CHAR_END = 'Z';

    /**
     * An underlying whose group equals this one is stored with a null group, so it gets no class
     * entry and RBMParameters falls back to its own default group.
     */
    private final RBMGroup defaultGroup = RBMParameters.DEFAULT_GROUP;

    private class Pack {
        private Map<String, RBMGroup> underlyingToGroupMap;
        private Map<String, Double> underlyingToMinimumMap;
        private String[] allUnderlyings;

        /**
         * Holds the last candidate name and is shared by group and class generation, so the
         * sequence continues across both kinds while each kind checks uniqueness only against its
         * own set.
         */
        private char[] generateNameBuffer = new char[MAX_CLASS_NAME_LENGTH];
        /**
         * Names taken so far, seeded from the input by fillExistNames and extended by
         * generateName, so a generated name never repeats an input name of the same kind.
         */
        private Set<String> existClassNames = new HashSet<>();
        private Set<String> existGroupNames = new HashSet<>();

        private Pack(Map<String, RBMGroup> underlyingToGroupMap, Map<String, Double> underlyingToMinimumMap, String[] allUnderlyings) {
            this.underlyingToGroupMap = underlyingToGroupMap;
            this.underlyingToMinimumMap = underlyingToMinimumMap;
            this.allUnderlyings = allUnderlyings;

            Arrays.fill(generateNameBuffer, GEN_NAME_CHAR_BEG);
        }

        public RBMParameters packRBMParameters( Set<String> ignoreImports, Map<String, String> underlyingToClassMap) {
            // Must run first so that every name generated later avoids the names supplied in the
            // input maps.
            fillExistNames(underlyingToGroupMap, underlyingToClassMap);
            // Runs before class assignment because fillClassNames compares the resolved groups,
            // and renamed or nulled entries change which underlyings can share a class.
            resolveConflictsInGroupNames(underlyingToGroupMap, allUnderlyings);
            // iterate all underlying in sorted order
            Map<String, String> resultUnderlyingToClassMap = new HashMap<>();
            Map<String, RBMGroup> classToGroupMap = new HashMap<>();
            fillClassNames(underlyingToClassMap, resultUnderlyingToClassMap, classToGroupMap);

            // The name-to-group map is built only from groups bound to classes, so groups no
            // underlying ends up using are left out.
            return new RBMParameters(
                    getNameToGroupMap(classToGroupMap),
                    resultUnderlyingToClassMap,
                    classToGroupMap,
                    underlyingToMinimumMap,
                    ignoreImports);
        }

        private void fillClassNames(Map<String, String> underlyingToClassMap,
            Map<String, String> resultUnderlyingToClassMap, Map<String, RBMGroup> classToGroupMap)
        {
            // The order of allUnderlyings decides which underlying keeps a contested class name
            // and which one is given a generated name.
            for (String underlying : allUnderlyings) {
                RBMGroup group = underlyingToGroupMap.get(underlying);
                // Also skips underlyings whose group was set to null because it equals the default
                // group.
                if (group == null)
                    continue; // no such underlying -> skip
                String className = underlyingToClassMap.get(underlying);
                if (className == null) {
                    className = generateClassName();
                }
                // Example: U1 and U2 both name class X. U1 with group G1 binds X first; U2 with a
                // different group G2 then gets a generated name such as AAAAA, while a U2 whose
                // group equals G1 would share X.
                if (!classToGroupMap.containsKey(className)) {
                    // new rbm class detected
                    // simply accept it
                } else {
                    // class is already defined
                    // check if it's the same rbm group
                    // if yes, then simply accept it
                    RBMGroup prevDefinedGroup = classToGroupMap.get(className);
                    if (!areGroupsEqual(group, prevDefinedGroup)) {
                        // other group detected
                        // have to create new class for underlying
                        className = generateClassName();
                    } else {
                        // rbm groups are equal
                        // simply accept it
                    }
                }
                resultUnderlyingToClassMap.put(underlying, className);
                // When the class was already present, this only stores a group equal to the one
                // already there.
                classToGroupMap.put(className, group);
            }
        }

        private boolean areGroupsEqual(RBMGroup group, RBMGroup prevDefinedGroup) {
            if (group != null) {
                return group.equals(prevDefinedGroup);
            } else {
                return prevDefinedGroup == null;
            }
        }

        private void resolveConflictsInGroupNames(Map<String, RBMGroup> underlyingToGroupMap, String[] allUnderlyings)
        {
            HashMap<GroupKey, RBMGroup> resolvedGroups = new HashMap<> ();
            HashSet<String> processedGroups = new HashSet<> ();

            for (String underlying : allUnderlyings) {
                RBMGroup group = underlyingToGroupMap.get(underlying);
                if (group == null)
                    continue; // no group for underlying detected -> skip
                String name = group.getName();
                // Default-named groups skip the GroupKey path. One exactly equal to DEFAULT_GROUP
                // is cleared, while one differing in offset or scenarios gets a generated name so
                // it cannot be taken for the default.
                if (name.equals(RBMGroup.DEFAULT_RBM_GROUP_NAME)) {
                    // it's default group
                    // keep only one copy of it for optimization
                    // the map doesn't have to contain the default group
                    RBMGroup resolvedGroup = group.equals(defaultGroup) ? null : new RBMGroup(generateGroupName(), group.getOffset(), group.getScenarios());
                    underlyingToGroupMap.put(underlying, resolvedGroup);
                } else {
                    // Keys on name, offset and scenarios, so an identical group seen under another
                    // underlying reuses the same resolved instance.
                    GroupKey groupKey = new GroupKey(group);
                    RBMGroup resolvedGroup = resolvedGroups.get(groupKey);
                    if (resolvedGroup != null) {
                        // resolved group found for underlying
                        // change old group
                        underlyingToGroupMap.put(underlying, resolvedGroup);
                    } else {
                        // check whether name is valid
                        if (processedGroups.add(name)) {
                            // name not used yet -> accept it
                            resolvedGroup = group;
                        } else {
                            // name already used -> generate new name
                            resolvedGroup = new RBMGroup(generateGroupName(), group.getOffset(), group.getScenarios());
                        }
                        resolvedGroups.put(groupKey, resolvedGroup);
                        underlyingToGroupMap.put(underlying, resolvedGroup);
                    }
                }
            }
        }

        private void fillExistNames(Map<String, RBMGroup> underlyingToGroupMap,
            Map<String, String> underlyingToClassMap
        ) {
            existClassNames.addAll(underlyingToClassMap.values());
            for (RBMGroup group : underlyingToGroupMap.values()) {
                existGroupNames.add(group.getName());
            }
        }

        private String generateGroupName() {
            return generateName(generateNameBuffer, existGroupNames);
        }

        private String generateClassName() {
            return generateName(generateNameBuffer, existClassNames);
        }

        /**
         * Returns the buffer as a string if that name is unused and reserves it. Otherwise it
         * advances the buffer like a counter over 'A' to 'Z' and retries; for example, AAAAZ wraps
         * its last letter to 'A' and carries, giving AAABA.
         */
        private String generateName(char[] buffer, Set<String> existNames) {
            int n = buffer.length;
            while (true) {
                String nameCand = String.valueOf(buffer);
                if (!existNames.contains(nameCand)) {
                    existNames.add(nameCand);
                    return nameCand;
                }

                // increase buffer value
                int i = n - 1;
                // The loop stops at index 0, so the first letter is only ever incremented and is
                // never wrapped back to 'A'.
                while (i > 0) { // first char is never reset
                    if (buffer[i] != GEN_NAME_CHAR_END) {
                        break;
                    }
                    buffer[i] = GEN_NAME_CHAR_BEG;
                    i--;
                }
                buffer[i]++;
            }
        }

        /**
         * Keyed by group name. A group shared by several classes appears once, and null groups are
         * skipped.
         */
        private Map<String, RBMGroup> getNameToGroupMap(Map<String, RBMGroup> classToGroupMap) {
            Map<String, RBMGroup> result = new HashMap<>();
            for (RBMGroup group : classToGroupMap.values()) {
                if (group != null) {
                    result.put(group.getName(), group);
                }
            }
            return result;
        }
    }

    @Override
    public RBMParameters packRBMParameters(Map<String, RBMGroup> underlyingToGroupMap,
        Map<String, Double> underlyingToMinimumMap, Set<String> ignoreImports, String[] allUnderlyings,
        Map<String, String> underlyingToClassMap)
    {
        // A new Pack per call keeps the generated-name state and the name sets from carrying over
        // between calls.
        Pack pack = new Pack(underlyingToGroupMap, underlyingToMinimumMap, allUnderlyings);
        return pack.packRBMParameters(ignoreImports, underlyingToClassMap);
    }

    /**
     * Identifies groups by content during conflict resolution. hashCode leaves out the offset,
     * which only affects bucketing because equals still compares it.
     */
    private static class GroupKey {

        private final RBMGroup group;

        private GroupKey(RBMGroup group) {
            this.group = group;
        }

        @Override
        public int hashCode() {
            return group.getName().hashCode()
                   + Arrays.hashCode(group.getScenarios());
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof GroupKey))
                return false;
            GroupKey o = (GroupKey)obj;
            return group.getName().equals(o.group.getName())
                    && group.getOffset() == o.group.getOffset()
                   && Arrays.equals(group.getScenarios(), o.group.getScenarios());
        }
    }

}
