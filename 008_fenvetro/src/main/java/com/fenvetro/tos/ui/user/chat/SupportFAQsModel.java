/*
 * Tracks the support FAQs home URL taken from global parameters and decides whether the FAQs
 * option is visible to the user. Context listeners recompute the URL when global parameters
 * change. Passport changes only notify, because visibility reads the permission afresh each time.
 * The single Runnable listener runs when the trimmed URL actually changes or when the passport
 * changes.
 */
package com.fenvetro.tos.ui.user.chat;

import com.fenvetro.tos.permissions.FeaturePermission;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.pcontext.GlobalParametersProperty;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class SupportFAQsModel {

    private final ContextDescriptor cd;
    private @Nullable Runnable changeListener;
    private String homeUrl;

    public SupportFAQsModel(@NotNull ContextDescriptor cd) {
        this.cd = cd;
        cd.addListener(UserPassportProperty.KEY, key -> fireModelChanged());
        cd.addListener(GlobalParametersProperty.KEY, key -> updateHomeUrl());
        // The initial computation makes homeUrl non-null before isVisible can call isEmpty on it.
        // No change listener exists yet, so nothing is notified.
        updateHomeUrl(); // init
    }

    private void updateHomeUrl() {
        String url = getSupportFaqsUrl(cd);
        setHomeUrl(url);
    }

    public String getHomeUrl() {
        return homeUrl;
    }

    private void setHomeUrl(String homeUrl) {
        // The URL is normalized before comparison, so a value that differs only in surrounding
        // whitespace, or null versus empty, causes no notification.
        homeUrl = normalizeUrl(homeUrl);
        if (Objects.equals(this.homeUrl, homeUrl)) {
            return;
        }
        this.homeUrl = homeUrl;
        fireModelChanged();
    }

    public boolean isVisible() {
        boolean isAllowed = UserPassportProperty.lookup(cd).isAllowed(FeaturePermission.SUPPORT_CHAT_FAQS_OPTION);
        // The option is visible only when the permission is granted and the trimmed URL is
        // non-empty.
        return isAllowed && !homeUrl.isEmpty();
    }

    public static @NotNull String getSupportFaqsUrl(@NotNull ContextDescriptor cd) {
        String url = GlobalParametersProperty.getGlobalParameters(cd).getSupportFaqsUrl();
        return normalizeUrl(url);
    }

    public static @NotNull String normalizeUrl(@Nullable String url) {
        return url != null ? url.trim() : "";
    }

    public void setChangeListener(@Nullable Runnable changeListener) {
        this.changeListener = changeListener;
    }

    protected void fireModelChanged() {
        if (changeListener != null) {
            changeListener.run();
        }
    }
}
