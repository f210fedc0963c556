/*
 * Node kinds of a stats tree, each with a short string id. Ids can differ from constant names;
 * ENTITY_TYPE uses "type".
 */
package com.fenvetro.tos.analytics.stats.qd.data;

import java.text.ParseException;

import org.jetbrains.annotations.NonNls;

@NonNls
public enum StatsNodeType {
    ROOT("root"),
    TRAFFIC("traffic"),
    ENTITY_TYPE("type"),
    TOPIC("topic"),
    SYMBOL("symbol"),
    BEAN("bean"),
    METHOD("method");

    private final String id;

    StatsNodeType(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /**
     * Linear, case-sensitive scan of the ids. A null or unknown id throws ParseException with
     * offset 0.
     */
    public static StatsNodeType parseId(String id) throws ParseException {
        for (StatsNodeType value : values()) {
            if (value.getId().equals(id)) {
                return value;
            }
        }

        throw new ParseException("StatsNodeType not found: " + id, 0);
    }
}
