/*
 * Serializable request passed to AlertManagementService.createAlertReceivers. It bundles the
 * alerts and note text with an optional watch list and several ways of naming receivers: a user
 * id, a set of logins, a domain, a dictionary id, a role id or the everyone flag. It holds no
 * logic, and each field has a plain getter and setter pair.
 */
package com.fenvetro.tos.alerts;

import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.data.DomainInfo;
import com.fenvetro.tos.qdext.scanner.WatchList;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

public class CreateAlertReceiversRequest implements Serializable {
    private static final long serialVersionUID = 1076180995857293698L;

    /**
     * Has no default here, so getAlerts returns null until setAlerts is called, unlike
     * CreateAlertsRequest, which starts with an empty list.
     */
    private List<AlertData> alerts;
    private String noteText;
    private WatchList watchListToCreate;
    /**
     * Boxed Integer ids stay null when not set, so a caller can tell an absent id from zero.
     */
    private Integer userId;
    private Set<String> userLoginSet;
    private DomainInfo domain;
    private Integer dictionaryId;
    private Integer userRoleId;
    /**
     * Primitive flag that is false unless set.
     */
    private boolean everyone;

    public List<AlertData> getAlerts() {
        return alerts;
    }

    public void setAlerts(List<AlertData> alerts) {
        this.alerts = alerts;
    }

    public String getNoteText() {
        return noteText;
    }

    public void setNoteText(String noteText) {
        this.noteText = noteText;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public Set<String> getUserLoginSet() {
        return userLoginSet;
    }

    public void setUserLoginSet(Set<String> userLoginSet) {
        this.userLoginSet = userLoginSet;
    }

    public DomainInfo getDomain() {
        return domain;
    }

    public void setDomain(DomainInfo domain) {
        this.domain = domain;
    }

    public Integer getDictionaryId() {
        return dictionaryId;
    }

    public void setDictionaryId(Integer dictionaryId) {
        this.dictionaryId = dictionaryId;
    }

    public Integer getUserRoleId() {
        return userRoleId;
    }

    public void setUserRoleId(Integer userRoleId) {
        this.userRoleId = userRoleId;
    }

    public boolean isEveryone() {
        return everyone;
    }

    public void setEveryone(boolean everyone) {
        this.everyone = everyone;
    }

    public WatchList getWatchListToCreate() {
        return watchListToCreate;
    }

    public void setWatchListToCreate(WatchList watchListToCreate) {
        this.watchListToCreate = watchListToCreate;
    }
}
