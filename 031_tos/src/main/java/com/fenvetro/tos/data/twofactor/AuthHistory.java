/*
 * Holds one entry of an authentication change history read from a JSON object; loadForJSON is the
 * only code that fills its seven string fields, and the getters return them unchanged.
 */
package com.fenvetro.tos.data.twofactor;

import com.fenvetro.tos.util.JsonUtil;

import java.io.Serializable;

import org.json.simple.JSONObject;

public class AuthHistory implements Serializable {

    private static final long serialVersionUID = -4059844714952683512L;

    /**
     * Each field is read from the key of the same name, except authId, which comes from authID;
     * the key spellings must match the object's exactly.
     */
    public static AuthHistory loadForJSON(final JSONObject obj) {
        final AuthHistory authHistory = new AuthHistory();
        authHistory.change = JsonUtil.unpackAttribute(obj, "change");
        authHistory.changeDetails = JsonUtil.unpackAttribute(obj, "changeDetails");
        authHistory.changeBy = JsonUtil.unpackAttribute(obj, "changeBy");
        authHistory.authId = JsonUtil.unpackAttribute(obj, "authID");
        authHistory.source = JsonUtil.unpackAttribute(obj, "source");
        authHistory.sourceDetails = JsonUtil.unpackAttribute(obj, "sourceDetails");
        authHistory.changeDate = JsonUtil.unpackAttribute(obj, "changeDate");
        return authHistory;
    }

    private String change;
    private String changeDetails;
    private String changeBy;
    private String authId;
    private String source;
    private String sourceDetails;
    /**
     * changeDate stays a raw string; nothing here parses it.
     */
    private String changeDate;

    public String getChange() {
        return change;
    }

    public String getChangeDetails() {
        return changeDetails;
    }

    public String getChangeBy() {
        return changeBy;
    }

    public String getAuthId() {
        return authId;
    }

    public String getSource() {
        return source;
    }

    public String getSourceDetails() {
        return sourceDetails;
    }

    public String getChangeDate() {
        return changeDate;
    }
}
