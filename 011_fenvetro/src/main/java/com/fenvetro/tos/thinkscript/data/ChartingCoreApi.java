/*
 * Joins the common core API with data info and script data access.
 */
package com.fenvetro.tos.thinkscript.data;

public abstract class ChartingCoreApi extends CommonCoreApi implements DataInfo, ScriptDataAccessApi {
}
