/*
 * An immutable, Serializable holder for nine URL strings. There are three base URLs, a default one
 * plus HK and SG variants, and three edu URLs for the same regions, each kept with a separate
 * parameter string. Every field is final and is set only by the constructor. No field is checked
 * for null, so any getter can return null.
 */
package com.fenvetro.tos.data;

import java.io.Serializable;

public class InvestoolsUrlData implements Serializable {
    /**
     * The fixed serialVersionUID keeps serialized instances readable across builds while the
     * fields stay compatible.
     */
    private static final long serialVersionUID = -4260003321181245145L;
    private final String investToolsUrl;
    private final String investToolsHKUrl;
    private final String investToolsSGUrl;
    private final String schEduUrl;
    private final String schEduUrlParams;
    private final String schEduHKUrl;
    private final String schEduHKUrlParams;
    private final String schEduSGUrl;
    private final String schEduSGUrlParams;

    /**
     * All nine arguments are Strings, so swapping two of them still compiles; callers must keep
     * this exact order.
     */
    public InvestoolsUrlData(String investToolsUrl, String investToolsHKUrl, String investToolsSGUrl, String schEduUrl, String schEduUrlParams, String schEduHKUrl, String schEduHKUrlParams, String schEduSGUrl, String schEduSGUrlParams) {
        this.investToolsUrl = investToolsUrl;
        this.investToolsHKUrl = investToolsHKUrl;
        this.investToolsSGUrl = investToolsSGUrl;
        this.schEduUrl = schEduUrl;
        this.schEduUrlParams = schEduUrlParams;
        this.schEduHKUrl = schEduHKUrl;
        this.schEduHKUrlParams = schEduHKUrlParams;
        this.schEduSGUrl = schEduSGUrl;
        this.schEduSGUrlParams = schEduSGUrlParams;
    }

    public String getInvestToolsUrl() {
        return investToolsUrl;
    }

    public String getInvestToolsHKUrl() {
        return investToolsHKUrl;
    }

    public String getInvestToolsSGUrl() {
        return investToolsSGUrl;
    }

    public String getSchEduUrl() {
        return schEduUrl;
    }

    public String getSchEduUrlParams() {
        return schEduUrlParams;
    }

    public String getSchEduHKUrl() {
        return schEduHKUrl;
    }

    public String getSchEduHKUrlParams() {
        return schEduHKUrlParams;
    }

    public String getSchEduSGUrl() {
        return schEduSGUrl;
    }

    public String getSchEduSGUrlParams() {
        return schEduSGUrlParams;
    }
}
