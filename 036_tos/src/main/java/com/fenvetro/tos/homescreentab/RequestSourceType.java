/*
 * Two request-source constants, where lookup matches an exact constant name and returns null for
 * any other string.
 */
package com.fenvetro.tos.homescreentab;

public enum RequestSourceType {

    SOURCE_ADMINGUI, SOURCE_USERGUI;

    public static RequestSourceType lookup(String name) {
        if (SOURCE_ADMINGUI.name().equals(name)) {
            return SOURCE_ADMINGUI;
        }
        if (SOURCE_USERGUI.name().equals(name)) {
            return SOURCE_USERGUI;
        }
        return null;
    }

}
