/*
 * Records one audit entry for an order: when it happened, the user key, an address, a description
 * and a routing scheme id. Only the user key and routing scheme id can change after construction.
 */
package com.fenvetro.tos.data;

import java.io.Serializable;

/**
 * <p>Audit record of an order.
 */
public class OrderAudit implements Serializable {
    private static final long serialVersionUID = -90823756937634589L;

    private long audit_time;
    private UserKey user_key;
    private String address;
    private String description;
    private int routingSchemeId;
    
    public OrderAudit(long audit_time, UserKey user_key, String address, String description) {
    	// Passes -1 as routingSchemeId when the caller gives none.
    	this(audit_time, user_key, address, description, -1);
    }
    
    public OrderAudit(long audit_time, UserKey user_key, String address, String description, int routingSchemeId) {
        this.audit_time = audit_time;
        this.user_key = user_key;
        this.address = address;
        this.description = description;
        this.routingSchemeId = routingSchemeId;
    }

    /**
     * Returns the time exactly as passed to the constructor, with no unit conversion.
     */
    public long getAuditTime() {
        return audit_time;
    }
    
    public void setUserKey(UserKey user_key) {
        this.user_key = user_key;
    }

    public UserKey getUserKey() {
        return user_key;
    }

    public String getAddress() {
        return address;
    }
    
    public String getDescription() {
        return description;
    }

    public int getRoutingSchemeId() {
        return routingSchemeId;
    }

    /**
     * Replaces the value set at construction, including the -1 from the four-argument constructor.
     */
    public void setRoutingSchemeId(int routingSchemeId) {
        this.routingSchemeId = routingSchemeId;
    }
}
