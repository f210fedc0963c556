package com.fenvetro.jnlp.autologin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Recognises an autologin start: the arguments hold {@value #AUTOLOGIN_ARGUMENT} followed by the
 * sign-in token alone. Followed by a login and a password, it is the start options' own autologin
 * and is left to them.
 */
public class AutologinRunHelper {
    public static final String AUTOLOGIN_ARGUMENT = "-autologin";

    private final String[] args;

    public AutologinRunHelper(String[] args) {
        this.args = args != null ? args : new String[0];
    }

    public boolean isAutologinRun() {
        int index = Arrays.asList(args).indexOf(AUTOLOGIN_ARGUMENT);
        return index >= 0 && isTokenAt(index);
    }

    /**
     * Whether the argument at the index is followed by one value only: the end or another option
     * comes next.
     */
    private boolean isTokenAt(int index) {
        return index + 1 < args.length && (index + 2 == args.length || args[index + 2].startsWith("-"));
    }

    /**
     * Hands the token to {@link AutologinManager} and returns the arguments without the autologin
     * pair; other arguments are returned unchanged.
     */
    public String[] finalizeInitialization() {
        List<String> rest = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            if (AUTOLOGIN_ARGUMENT.equals(args[i]) && isTokenAt(i)) {
                AutologinManager.getInstance().setAutologinToken(args[++i]);
            } else {
                rest.add(args[i]);
            }
        }
        return rest.toArray(new String[0]);
    }
}
