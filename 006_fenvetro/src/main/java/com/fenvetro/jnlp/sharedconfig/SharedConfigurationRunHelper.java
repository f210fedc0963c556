package com.fenvetro.jnlp.sharedconfig;

import com.fenvetro.jnlp.activeinstance.ActiveInstance;
import com.fenvetro.jnlp.utils.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Handles a start of the application that opens a shared configuration link: the arguments begin
 * with {@value #SHARED_CONFIGURATION_ARGUMENT} and the link, e.g. "tossc:AbCd12". When another
 * instance is running, the link goes to it and this start ends; {@value #FORCE_THIS_INSTANCE_ARGUMENT}
 * keeps the link in this instance. A plain start passes through unchanged.
 */
public class SharedConfigurationRunHelper {
    public static final String SHARED_CONFIGURATION_ARGUMENT = "-sharedconfig";
    public static final String FORCE_THIS_INSTANCE_ARGUMENT = "-thisinstance";

    private final String[] args;

    public SharedConfigurationRunHelper(String[] args) {
        this.args = args != null ? args : new String[0];
    }

    public boolean isSharedConfigurationRun() {
        return args.length >= 2 && SHARED_CONFIGURATION_ARGUMENT.equals(args[0]);
    }

    public boolean isApplicationAlreadyStarted() {
        return ActiveInstance.getInstance().isOtherInstanceActive();
    }

    public boolean isForceUseThisInstance() {
        return Arrays.asList(args).contains(FORCE_THIS_INSTANCE_ARGUMENT);
    }

    /**
     * Sends the link to the running instance when this start should not open it itself.
     *
     * @return true when the link was handed over and this start has nothing more to do
     */
    public boolean checkSecondaryRun() {
        if (!isSharedConfigurationRun() || !isApplicationAlreadyStarted() || isForceUseThisInstance()) {
            return false;
        }
        try {
            SharedConfigurationManager.getInstance().sendToActiveInstance(getLink());
            return true;
        } catch (IOException e) {
            Logger.getInstance().out("SharedConfigurationRunHelper: cannot hand the link over, opening it here", e);
            return false;
        }
    }

    /**
     * Queues this start's link, if any, and returns the arguments without the shared configuration
     * ones.
     *
     * @param becomeActive whether this instance takes the active mark and from now on receives the
     *                     links of later starts
     */
    public String[] finalizeInitialization(boolean becomeActive) {
        List<String> rest = new ArrayList<>(Arrays.asList(args));
        if (isSharedConfigurationRun()) {
            SharedConfigurationManager.getInstance().addLink(getLink());
            rest.subList(0, 2).clear();
        }
        rest.remove(FORCE_THIS_INSTANCE_ARGUMENT);
        if (becomeActive) {
            ActiveInstance.getInstance().markActive();
            SharedConfigurationManager.getInstance().startReceivingLinks();
        }
        return rest.toArray(new String[0]);
    }

    /**
     * The link without a scheme: "tossc://AbCd12" and "tossc:AbCd12" give "AbCd12".
     */
    private String getLink() {
        String link = args[1].trim();
        int colon = link.indexOf(':');
        if (colon > 0 && link.substring(0, colon).chars().allMatch(Character::isLetter)) {
            link = link.substring(colon + 1);
        }
        while (link.startsWith("/")) {
            link = link.substring(1);
        }
        return link;
    }
}
