/*
 * Converts offset groups, a list of string sets, to and from text where each group ends with ';'
 * and its members are joined by ','.
 */
package com.fenvetro.tos.util;

import com.fenvetro.tos.data.UmdrOffsetParameters;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class UmdrOffsetGroupCodec {
    private static final String GROUP_SEPARATOR = ";";
    private static final String DELIMITER = ",";
    private static final String EMPTY_STRING = "";

    private UmdrOffsetGroupCodec() {

    }

    public static UmdrOffsetParameters decodeUmdrOffsetParameters(String encoded) {
        if (StringUtils.isEmpty(encoded)) {
            return new UmdrOffsetParameters(Collections.emptyList());
        }

        List<Set<String>> result = new ArrayList<>();
        // StringUtils.split merges adjacent separators and drops empty tokens, so "a,b;;c;" yields
        // two groups, and collecting to a set turns "a,a" into {a}.
        String[] entities = StringUtils.split(encoded, GROUP_SEPARATOR);
        for (String entity : entities) {
            result.add(Arrays.stream(StringUtils.split(entity, DELIMITER))
                .collect(Collectors.toSet()));
        }
        return new UmdrOffsetParameters(result);
    }

    public static String encodeUmdrOffsetParameters(UmdrOffsetParameters parameters) {
        if (CollectionUtils.isEmpty(parameters.getOffsetGroups())) {
            return EMPTY_STRING;
        }
        StringBuilder sb = new StringBuilder();
        for (Set<String> entity : parameters.getOffsetGroups()) {
            // Every group, including the last, is followed by ';', so [{a,b},{c}] encodes as
            // "a,b;c;" with member order following set iteration; decoding ignores that trailing
            // separator.
            sb.append(String.join(DELIMITER, entity)).append(GROUP_SEPARATOR);
        }
        return sb.toString();
    }
}
