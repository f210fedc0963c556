/*
 * Placeholder for the BookMap view. It drives its status text and animation through
 * TosPlaceholderStatusKeyUtil, keyed by the context descriptor given to the constructor. After
 * bind, show maps each BookMapPlaceholderType to a text and an animation state.
 */
package com.fenvetro.tos.ui.user.bookmap.utils;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.controls.placeholder.tos.TosPlaceholderComponent;
import com.fenvetro.tos.ui.controls.placeholder.tos.TosPlaceholderStatusKeyUtil;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.util.sselector.SymbolSelector;

import org.jetbrains.annotations.NotNull;

/**
 * BookMap placeholder.
 */
public class BookMapPlaceholder extends TosPlaceholderComponent {

    public BookMapPlaceholder(@NotNull ContextDescriptor cd) {
        super(cd, true);
    }

    /**
     * Binds specific BookMap placeholder label to {@link TosPlaceholderStatusKeyUtil}.
     */
    public void bind() {
        TosPlaceholderStatusKeyUtil.bind(cd, true);
    }

    /**
     * Shows a placeholder.
     *
     * @param type the type
     */
    public void show(@NotNull BookMapPlaceholderType type) {
        // Only LOADING starts the animation and each other case stops it, so moving from loading
        // to failure, empty or waiting leaves nothing animating. A null type throws
        // NullPointerException at the switch.
        switch (type) {
        case EMPTY:
            TosPlaceholderStatusKeyUtil.clearText(cd);
            TosPlaceholderStatusKeyUtil.stopAnimation(cd);
            break;
        case LOADING:
            TosPlaceholderStatusKeyUtil.setText(cd, BOOK_MAP_IS_LOADING);
            TosPlaceholderStatusKeyUtil.startAnimation(cd);
            break;
        case FAILURE:
            TosPlaceholderStatusKeyUtil.setText(cd, UNABLE_TO_LOAD_BOOK_MAP);
            TosPlaceholderStatusKeyUtil.stopAnimation(cd);
            break;
        case WAIT_SYMBOL:
            // Reuses the symbol selector's wait text instead of a BookMap-specific string.
            TosPlaceholderStatusKeyUtil.setText(cd, SymbolSelector.WAIT_ACTION_TEXT);
            TosPlaceholderStatusKeyUtil.stopAnimation(cd);
            break;
        }
    }

    /**
     * Both messages are resolved once, when the class loads, from a localization key with the
     * English text passed alongside it.
     */
    private static final String BOOK_MAP_IS_LOADING =
        LocalizerHook.getString_u("userbase.bookmap.utils.BookMapPlaceholder.BookMapIsLoading", "Bookmap is loading...");
    private static final String UNABLE_TO_LOAD_BOOK_MAP =
        LocalizerHook.getString_u("userbase.bookmap.utils.BookMapPlaceholder.UnableToLoadBookMap", "Unable to load Bookmap");

}
