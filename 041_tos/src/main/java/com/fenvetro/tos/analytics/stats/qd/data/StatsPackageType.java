package com.fenvetro.tos.analytics.stats.qd.data;

import org.jetbrains.annotations.NonNls;

@NonNls
public enum StatsPackageType {
    /**
     * childType names the node type declared for nodes directly under Root in packages of this
     * type.
     */
    RECORD("record", StatsNodeType.ENTITY_TYPE),
    RMI("rmi", StatsNodeType.BEAN);

    private final String id;
    private final StatsNodeType childType;

    /**
     * @param childType node type enum element for {@link #getChildType()} of Root node
     */
    StatsPackageType(String id, StatsNodeType childType) {
        this.id = id;
        this.childType = childType;
    }

    public String getId() {
        return id;
    }

    public StatsNodeType getChildType() {
        return childType;
    }
}
