/*
 * Checks a nickname entry against the user's login name and a length-and-character rule, returning
 * a localized message for the first rule broken, or null when both hold. The login comparison runs
 * first, so a nickname equal to the login name gets AS_LOGIN_ERROR_MESSAGE even when it also meets
 * the pattern.
 */
package com.fenvetro.tos.ui.user.prefs.impl;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.seahorselaf.util.validator.TextValidator;
import com.fenvetro.tos.ui.user.pcontext.UserPassportProperty;
import com.fenvetro.tos.ui.user.util.Util;

import java.util.Objects;
import java.util.regex.Pattern;

/**
 * Validator for text fields related with nickname.
 */
public class NicknameTextValidator extends TextValidator {
    /**
     * Whole-string match of 3 to 30 characters, each a letter, digit, underscore or hyphen; with
     * Java's default \w only ASCII letters count. Example: "ab" fails, "trader_01" passes.
     */
    private static final Pattern NICKNAME_PATTERN = Pattern.compile("[\\w\\-]{3,30}");
    private static final String SPEC_ERROR_MESSAGE =
        LocalizerHook.getString_u("userbase.prefs.impl.NicknameTextValidator.SpecErrorMessage",
        "<html>Nickname should be from 3 to 30 characters long. Only latin letters, numbers and '-', '_' signs are " +
        "allowed.</html>");
    private static final String AS_LOGIN_ERROR_MESSAGE =
        LocalizerHook.getString_u("userbase.prefs.impl.NicknameTextValidator.AsLoginErrorMsg",
        "Login name can't be used as nickname.");
    private final ContextDescriptor cd;
    /**
     * Mutable, so a caller can change the empty-input rule after construction through
     * allowEmptyNickname(boolean).
     */
    private boolean allowEmptyNickname;

    /**
     * Creates a validator that allows an empty nickname.
     */
    public NicknameTextValidator(ContextDescriptor cd) {
        this(cd, true);
    }

    public NicknameTextValidator(ContextDescriptor cd, boolean allowEmptyNickname) {
        this.cd = cd;
        this.allowEmptyNickname = allowEmptyNickname;
    }

    public void allowEmptyNickname(boolean allow) {
        allowEmptyNickname = allow;
    }

    @Override
    protected String getErrorMessage(String nickname) {
        if (Objects.equals(nickname, UserPassportProperty.lookup(cd).getLoginName()))
            return AS_LOGIN_ERROR_MESSAGE;

        // && binds tighter than ||, so an empty nickname passes only when empty input is allowed;
        // otherwise it must match the pattern.
        boolean matchesSpec = allowEmptyNickname && Util.isEmpty(nickname) ||
            NICKNAME_PATTERN.matcher(nickname).matches();
        if (!matchesSpec)
            return SPEC_ERROR_MESSAGE;

        return null;
    }
}
