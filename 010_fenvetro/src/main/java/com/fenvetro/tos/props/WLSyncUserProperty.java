/*
 * Declares two typed user properties, each built from a key, a GUI name and a default: -1 for the
 * account id, true for streaming.
 */
package com.fenvetro.tos.props;

/**
 * User-level properties synchronized with the server.
 */
public class WLSyncUserProperty {

    public static final AbstractProperty.Int TDA_ASSOCIATED_ACCOUNT_ID = AbstractProperty.Int.create("TDA_ASSOCIATED_ACCOUNT_ID", UserPropertyGuiName.ASSOCIATED_ACCOUNT, -1);

    public static final AbstractProperty.Bool TDA_STREAMING = AbstractProperty.Bool.create("TDA_STREAMING", UserPropertyGuiName.STREAMING_AVAILABLE, true);
}
