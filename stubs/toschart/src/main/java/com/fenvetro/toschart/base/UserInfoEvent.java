// Stand-in for the chart engine (com.fenvetro.toschart): what changed about the chart's user.
package com.fenvetro.toschart.base;

public enum UserInfoEvent {
    SELECTED_ACCOUNT_CHANGED
}
