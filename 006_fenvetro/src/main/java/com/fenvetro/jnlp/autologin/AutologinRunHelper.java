package com.fenvetro.jnlp.autologin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Recognises an autologin start: the arguments hold {@value #AUTOLOGIN_ARGUMENT} followed by the
 * sign-in token.
 */
public class AutologinRunHelper {
    public static final String AUTOLOGIN_ARGUMENT = "-autologin";

    private final String[] args;

    public AutologinRunHelper(String[] args) {
        this.args = args != null ? args : new String[0];
    }

    public boolean isAutologinRun() {
        int index = Arrays.asList(args).indexOf(AUTOLOGIN_ARGUMENT);
        return index >= 0 && index + 1 < args.length;
    }

    /**
     * Hands the token to {@link AutologinManager} and returns the arguments without the autologin
     * pair; other arguments are returned unchanged.
     */
    public String[] finalizeInitialization() {
        List<String> rest = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            if (AUTOLOGIN_ARGUMENT.equals(args[i]) && i + 1 < args.length) {
                AutologinManager.getInstance().setAutologinToken(args[++i]);
            } else {
                rest.add(args[i]);
            }
        }
        return rest.toArray(new String[0]);
    }
}
