/*
 * Produces a unique default name for an imported shared item from the sender's filtered user name,
 * today's date and an optional numeric postfix. The name is first built without a postfix. While
 * the supplied conflict predicate reports the name as taken, the postfix counter rises by one and
 * the name is rebuilt. Each build is cut to the length limit by shortening the user name and
 * appending the limit string.
 */
package com.fenvetro.tos.ui.sharedconfiguration.actions;

import com.fenvetro.tos.config.SharedConfigData;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.ui.user.config.LayoutConfigurationManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.function.Predicate;

import org.jetbrains.annotations.NonNls;

/**
 * Generates default name for imported items base on an optional limit for human readable name.
 */
public class ItemDefaultNameBuilder {

    private static final String DEFAULT_NAME_TEMPLATE = LocalizerHook.getString_u("userbase.sharedconfiguration.actions.ItemDefaultNameBuilder.DefaultNameTemplate", "From %1$s on %2$s%3$s");
    private static final String SHORT_NAME_TEMPLATE = LocalizerHook.getString_u("userbase.sharedconfiguration.actions.ItemDefaultNameBuilder.ShortNameTemplate", "%1$s on %2$s%3$s");
    protected static final int NAME_LENGTH_THRESHOLD = 20;
    /**
     * Gives an English month and a two-digit day, for example "Jan 05", whatever the default
     * locale.
     */
    private static final SimpleDateFormat NAME_DATE_FORMATTER = new SimpleDateFormat("MMM dd", Locale.US);

    public static final String DEFAULT_LIMIT_STRING = "\u2026";
    @NonNls
    public static final String DEFAULT_POSTFIX_TEMPLATE = " (%d)";

    private final Predicate<String> overwriteConflict;
    protected final int lengthLimit;
    private final String limitString;
    private final String postfixTemplate;

    public ItemDefaultNameBuilder(Predicate<String> overwriteConflict, int lengthLimit, String postfixTemplate, String limitString) {
        this.overwriteConflict = overwriteConflict;
        this.lengthLimit = lengthLimit;
        this.postfixTemplate = postfixTemplate;
        this.limitString = limitString;
    }

    /**
     * Generates default name for the specified item still not introduced into list of existing items.
     */
    public String buildDefaultName(SharedConfigData data) {
        String itemName = data.getShareName();
        String userName = LayoutConfigurationManager.filterCongiName(data.getUserName());
        String dateReceived = NAME_DATE_FORMATTER.format(new Date());
        String postfix = "";

        String name = getLimitedLengthName(itemName, userName, dateReceived, postfix);
        int postfixNumber = 0;
        // With the default postfix template the names tried run "...", "... (1)", "... (2)" and so
        // on. The loop ends only when the predicate returns false.
        while (overwriteConflict.test(name)) {
            postfix = String.format(postfixTemplate, ++postfixNumber);
            name = getLimitedLengthName(itemName, userName, dateReceived, postfix);
        }
        return name;
    }

    protected String getNameTemplate() {
        // Limits of 20 or more use the template with the leading "From" word, and shorter limits
        // drop it.
        return lengthLimit >= NAME_LENGTH_THRESHOLD ? DEFAULT_NAME_TEMPLATE : SHORT_NAME_TEMPLATE;
    }

    protected String formatName(String itemName, String userName, String dateReceived, String postfix) {

        String nameTemplate = getNameTemplate();

        return String.format(nameTemplate, userName, dateReceived, postfix);
    }

    private String getLimitedLengthName(String itemName, String userName, String dateReceived, String postfix) {
        String name = formatName(itemName, userName, dateReceived, postfix);
        // Worked example with limit 19, the short template, user "abcdefghijklmno" and date "Jan
        // 05": the first name is 25 characters and extraLength is 6. The user name keeps 15-6-1=8
        // characters plus the one-character ellipsis, giving a 19-character name. Only the user
        // name is cut; the date and postfix stay whole.
        int extraLength = name.length() - lengthLimit;
        if (extraLength > 0) {
            userName = userName.substring(0, userName.length() - extraLength - limitString.length()) + limitString;
            name = formatName(itemName, userName, dateReceived, postfix);
        }
        return name;
    }
}
