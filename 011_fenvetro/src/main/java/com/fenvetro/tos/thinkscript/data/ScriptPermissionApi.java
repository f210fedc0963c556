/*
 * Answers whether a named permission is granted; NOTHING_GRANTED returns false for every name.
 */
package com.fenvetro.tos.thinkscript.data;

public interface ScriptPermissionApi {

    @SuppressWarnings("unused")
    public static final ScriptPermissionApi NOTHING_GRANTED = new ScriptPermissionApi() {
        @Override
        public boolean hasPermission(String permission) {
            return false;
        }
    };

    boolean hasPermission(String permission);
}
