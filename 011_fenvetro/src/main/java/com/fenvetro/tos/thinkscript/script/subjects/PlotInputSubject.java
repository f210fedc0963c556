/*
 * Script input with a FundamentalType default. It uses InputSubject's behaviour unchanged: the
 * field has the given value class, and creation records the default.
 */
package com.fenvetro.tos.thinkscript.script.subjects;

import com.fenvetro.tos.thinkscript.FundamentalType;
import com.fenvetro.tos.thinkscript.parameter.ScriptParameterValue;
import com.fenvetro.tos.thinkscript.script.ScriptMethods;
import com.fenvetro.tos.thinkscript.script.javacc.Token;

public class PlotInputSubject extends InputSubject {
    public PlotInputSubject(Token variable, Class<?> valueType, ScriptMethods scriptMethods, FundamentalType defaultValue) {
        super(variable, valueType, scriptMethods, ScriptParameterValue.of(defaultValue));
    }
}
