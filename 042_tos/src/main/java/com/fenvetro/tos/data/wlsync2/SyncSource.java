package com.fenvetro.tos.data.wlsync2;

/**
 * Records which actor made the latest change; each constant is explained inline.
 */
public enum SyncSource {
    WLSYNC, // last changes were caused by WlSync synchronization
    USER, // last changes were caused by main user activity: add/edit symbol or watchlist manually or by other external apps using QD
    TOOL, // indicates changes caused by wlsync tool
}
