/*
 * Management interface for the slowest-script statistics. Its four operations, each marked with
 * impact 1, return the slowest script or the entry count for a key, build an HTML report, or clear
 * all data.
 */
package com.fenvetro.tos.thinkscript;

import com.fenvetro.monitoring.MBeanDescription;
import com.fenvetro.monitoring.MBeanOperation;

/**
 * Note, this is only a utility to get some statistics.
 */
@MBeanDescription("Top slowest scripts")
public interface SlowestScriptStatisticsMBean {
    @MBeanOperation(impact = 1)
    public String getSlowestByKey(String key);

    @MBeanOperation(impact = 1)
    public String reportInHtml();

    @MBeanOperation(impact = 1)
    public String getSizeForKey(String key);

    @MBeanOperation(impact = 1)
    public void clear();
}
