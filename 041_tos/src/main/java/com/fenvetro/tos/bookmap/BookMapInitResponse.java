/*
 * Immutable, serializable result of an initialize call, carrying the feature package, vendor and
 * user ids, a signature time, a message authentication code, and the dxFeed address and token. The
 * constructor null-checks every reference field, so the getters can return them as @NotNull. The
 * byte array is copied on the way in and on the way out, so no caller can alter the stored code.
 */
package com.fenvetro.tos.bookmap;

import java.io.Serializable;
import java.util.Objects;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Service response object for any 'initialize' call
 */
@NonNls
public class BookMapInitResponse implements Serializable {
    private static final long serialVersionUID = 7799738378473044315L;

    private final BookMapFeaturePackage featurePackage;
    private final String vendorId;
    private final String userId;
    /**
     * Stored and returned as given; no unit is fixed here.
     */
    private final long signatureTime;
    private final byte messageAuthenticationCode[];
    private final String dxFeedAddress;
    private final BookMapDxFeedToken dxFeedToken;

    private BookMapInitResponse(@NotNull BookMapFeaturePackage featurePackage,
                                @NotNull String vendorId,
                                @NotNull String userId,
                                long signatureTime,
                                @NotNull byte[] messageAuthenticationCode,
                                @NotNull String dxFeedAddress,
                                @NotNull BookMapDxFeedToken dxFeedToken) {
        this.featurePackage = Objects.requireNonNull(featurePackage, "featurePackage");
        this.vendorId = Objects.requireNonNull(vendorId, "vendorId");
        this.userId = Objects.requireNonNull(userId, "userId");
        this.signatureTime = signatureTime;
        // Cloning also rejects null, since calling clone on a null array throws
        // NullPointerException, though without the field name that requireNonNull supplies.
        this.messageAuthenticationCode = messageAuthenticationCode.clone();
        this.dxFeedAddress = Objects.requireNonNull(dxFeedAddress, "dxFeedAddress");
        this.dxFeedToken = Objects.requireNonNull(dxFeedToken, "dxFeedToken");
    }

    @NotNull
    public BookMapFeaturePackage getFeaturePackage() {
        return featurePackage;
    }

    @NotNull
    public String getVendorId() {
        return vendorId;
    }

    @NotNull
    public String getUserId() {
        return userId;
    }

    public long getSignatureTime() {
        return signatureTime;
    }

    @NotNull
    public byte[] getMessageAuthenticationCode() {
        // Each call returns a fresh copy, so changing it leaves this response unchanged.
        return messageAuthenticationCode.clone();
    }

    @NotNull
    public String getDxFeedAddress() {
        return dxFeedAddress;
    }

    @NotNull
    public BookMapDxFeedToken getDxFeedToken() {
        return dxFeedToken;
    }
}
