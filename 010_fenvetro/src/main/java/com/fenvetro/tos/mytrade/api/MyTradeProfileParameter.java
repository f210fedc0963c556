/*
 * Enumerates five profile fields, each tied to the string getParameterName returns; NICKNAME maps
 * to "slashname", not to a name derived from the constant.
 */
package com.fenvetro.tos.mytrade.api;

public enum MyTradeProfileParameter {

    NAME("name"),
    NICKNAME("slashname"),
    COMPANY("company"),
    LOCATION("location"),
    ABOUT_ME("about_me");

    private final String parameterName;

    MyTradeProfileParameter(String parameterName) {
        this.parameterName = parameterName;
    }

    public String getParameterName() {
        return parameterName;
    }
}
