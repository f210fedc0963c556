/*
 * Management interface that adds only a console description to ScriptCalculatorInformationMBean
 * and declares no operations of its own.
 */
package com.fenvetro.tos.backend.scriptcalculator.scheduler.node;

import com.fenvetro.monitoring.MBeanDescription;
import com.fenvetro.tos.backend.scriptcalculator.jmx.ScriptCalculatorInformationMBean;

@MBeanDescription("Script calculator information console")
public interface NodeInformationMBean extends ScriptCalculatorInformationMBean {
}
