/*
 * Server-side declare properties type that adds nothing to DeclarePropertiesImpl and inherits all
 * of its behaviour.
 */
package com.fenvetro.tos.thinkscript;

import com.fenvetro.tos.thinkscript.functions.DeclarePropertiesImpl;

public class ServerStudyDeclareProperties extends DeclarePropertiesImpl {

}
