/*
 * Management view of the data model: symbol count, per-symbol corporate actions and size reports.
 */
package com.fenvetro.tos.thinkscript.runtime;

/**
 * MBean for Thinkscript data model
 */
public interface ThinkScriptDataModelMBean {
    int getSize();

    CorpActionsHolder getCorpActions(String symbol);

    String printFullReferencedSizeTemp();

    int getTotalDataSize();
}
