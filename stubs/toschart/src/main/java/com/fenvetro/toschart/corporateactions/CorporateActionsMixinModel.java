// Stand-in for the chart engine (com.fenvetro.toschart): which corporate actions a chart marks.
package com.fenvetro.toschart.corporateactions;

/**
 * Every kind is marked unless the settings say otherwise.
 */
public interface CorporateActionsMixinModel {
    default boolean isShowSplits() {
        return true;
    }

    default boolean isShowDividends() {
        return true;
    }

    default boolean isShowEarnings() {
        return true;
    }

    default boolean isShowConferenceCalls() {
        return true;
    }

    default boolean isShowVideos() {
        return true;
    }
}
