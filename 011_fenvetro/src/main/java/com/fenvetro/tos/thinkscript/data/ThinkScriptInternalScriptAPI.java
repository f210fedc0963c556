package com.fenvetro.tos.thinkscript.data;

/**
 * Umbrella API interface.
 */
public interface ThinkScriptInternalScriptAPI extends DataAccessInternalScriptAPI, ThinkScriptInternalFunctions {}
