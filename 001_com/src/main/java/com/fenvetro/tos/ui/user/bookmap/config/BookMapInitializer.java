/*
 * Decides whether BookMap may run for a context and, on the first allowed lookup, builds its model
 * and companion objects. lookup reads the model stored under MODEL_KEY and creates one only when
 * none exists and all checks pass. The checks are the current UI module, the platform, and the
 * user's passport permission. For a desktop context, the objects bind to its detached-context
 * anchor instead of to the context itself.
 */
package com.fenvetro.tos.ui.user.bookmap.config;

import com.fenvetro.jnlp.CurrentModuleUtils;
import com.fenvetro.jnlp.settings.UIModule;
import com.fenvetro.logging.Logging;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.permissions.FeaturePermission;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.DesktopUtils;
import com.fenvetro.tos.ui.user.bookmap.analytics.BookMapAnalyticsReporter;
import com.fenvetro.tos.ui.user.bookmap.controller.BookMapDisclosureController;
import com.fenvetro.tos.ui.user.bookmap.model.BookMapModel;
import com.fenvetro.tos.ui.user.bookmap.platform.BookMapPlatform;
import com.fenvetro.tos.ui.user.centrals.bookmap.BookMapCentral;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.util.DetachedFrame;

import java.util.Optional;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

@NonNls
public final class BookMapInitializer {

    /**
     * Holder of the initialized {@code BookMapModel} of a context.
     * If the {@code BookMapModel} is not set, then BookMap has not been initialized for that context.
     */
    public static final PropertyKey<BookMapModel> MODEL_KEY = new PropertyKey<>(BookMapModel.class, false);

    private static final Logging log = Logging.getLogging(BookMapInitializer.class);

    private BookMapInitializer() {}

    @NotNull
    public static Optional<BookMapModel> lookup(@NotNull ContextDescriptor cd) {
        return lookup(cd, BookMapPlatform.getInstance());
    }

    /**
     * This method is used to define if BookMap is allowed and has to be initialized.
     * Also, it initializes the {@link BookMapModel} if it is allowed and returns the actual object.
     */
    @NotNull
    public static Optional<BookMapModel> lookup(@NotNull ContextDescriptor cd, BookMapPlatform bookMapPlatform) {
        // The stored model is read before any check, so a model already present is returned even
        // when BookMap is no longer allowed. In that case the platform message below is still
        // logged.
        var model = MODEL_KEY.getValue(cd);
        var allowed = isBookMapAllowed(cd, bookMapPlatform);
        if (model == null && allowed) {
            initBookMapModel(cd);
            // Read again from cd after creation, because initBookMapModel stores the model on its
            // bind-point context rather than returning it.
            model = MODEL_KEY.getValue(cd);
        } else if (!isBookMapPlatformAllowed(bookMapPlatform)) {
            log.info("BookMap is not allowed on this platform: " + bookMapPlatform.getInfo());
        }
        return Optional.ofNullable(model);
    }

    public static boolean isBookMapAllowed(@NotNull ContextDescriptor cd) {
        return isBookMapAllowed(cd, BookMapPlatform.getInstance());
    }

    private static boolean isBookMapAllowed(@NotNull ContextDescriptor cd, BookMapPlatform bookMapPlatform) {
        // The checks short-circuit left to right, so the platform and permission are consulted
        // only inside the USERGUI module.
        return CurrentModuleUtils.checkCurrentModule(UIModule.USERGUI) &&
                isBookMapPlatformAllowed(bookMapPlatform) &&
                isBookMapPermission(cd);
    }

    /**
     * Viewing all symbols needs both the general BookMap checks and the separate
     * BOOK_MAP_VIEW_ALL_SYMBOLS permission.
     */
    public static boolean isAllSymbolsAllowed(@NotNull ContextDescriptor cd) {
        return isBookMapAllowed(cd) && isAllSymbolsPermission(cd);
    }

    private static boolean isBookMapPlatformAllowed(BookMapPlatform bookMapPlatform) {
        return bookMapPlatform.isAllowed();
    }

    private static boolean isBookMapPermission(@NotNull ContextDescriptor cd) {
        return UserPassportProperty.isAllowed(cd, FeaturePermission.BOOK_MAP_ACCESS_INTERFACE);
    }

    private static boolean isAllSymbolsPermission(@NotNull ContextDescriptor cd) {
        return UserPassportProperty.isAllowed(cd, FeaturePermission.BOOK_MAP_VIEW_ALL_SYMBOLS);
    }

    private static void initBookMapModel(ContextDescriptor cd) {
        var bindPointCD = DesktopUtils.isDesktop(cd) ? DetachedFrame.DETACHED_CONTEXT_ANCHOR.getValue(cd) : cd;
        // The central, analytics reporter and disclosure controller are built before the model is
        // stored, and their references are not kept here.
        new BookMapCentral(bindPointCD);
        new BookMapAnalyticsReporter(bindPointCD);
        new BookMapDisclosureController(bindPointCD);
        MODEL_KEY.setValue(bindPointCD, new BookMapModel(bindPointCD));
        log.info("BookMap created");
    }
}
