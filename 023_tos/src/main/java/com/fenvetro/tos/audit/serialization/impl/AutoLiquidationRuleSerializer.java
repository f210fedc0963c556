/*
 * Turns an AutoLiquidationRule into audit key/value strings under the given context prefix. It
 * also exposes the formatter it uses to turn the rule's numeric active-window times into text.
 */
package com.fenvetro.tos.audit.serialization.impl;

import com.fenvetro.tos.data.autoliq.AutoLiquidationRule;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AutoLiquidationRuleSerializer implements Serializer<AutoLiquidationRule> {

    @Override
    public Map<String, String> serialize(String context, AutoLiquidationRule rule) {
        if (rule == null) {
            return Collections.emptyMap();
        }

        Map<String, String> values = new HashMap<>(4);
        values.put(context + ".name", rule.getName());
        values.put(context + ".active", String.valueOf(rule.isActive()));
        // A null account list means the rule is recorded as applying to ALL accounts.
        values.put(context + ".accountList", rule.getAccountList() == null ?
                "ALL" : rule.getAccountList().listAllAccounts());
        // -1 marks an open end of the active window and is written as a fixed marker in place of a
        // time. Any other value is formatted as a time.
        values.put(context + ".activeFrom", rule.getActiveFrom() == -1 ?
                "\u221e" : formatCompactTime(rule.getActiveFrom()));
        values.put(context + ".activeTo", rule.getActiveTo() == -1 ?
                "\u221e" : formatCompactTime(rule.getActiveTo()));
        // The condition is always written as less than; only the threshold varies from rule to
        // rule.
        values.put(context + ".condition", "less than");
        values.put(context + ".threshold", String.valueOf(rule.getThreshold()));
        values.put(context + ".action", rule.getAction().toString());
        values.put(context + ".emailText", rule.getEmailText());
        values.put(context + ".emailSubject", rule.getEmailSubject());
        values.put(context + ".shortMessage", rule.getShortMessage());

        return values;
    }

    // e.g. "08:30"
    public static String formatCompactTime(long time) {
        // Reads the time as an HHMM number. For example, 830 gives 830 / 100 = 8 and 830 % 100 =
        // 30, which is zero-padded to 08:30.
        return String.format("%02d:%02d", time / 100, time % 100);
    }
}
