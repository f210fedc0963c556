/*
 * Holds account dictionary items keyed by account. At construction it collects the clearing firms
 * of the items that carry one, so accounts can later be checked against those firms. A separate
 * static helper adds one user topic for each user that a text message names.
 */
package com.fenvetro.tos.data.dict;

import com.fenvetro.tos.data.AccountIdentity;
import com.fenvetro.tos.data.AccountKey;
import com.fenvetro.tos.enums.ClearingFirm;
import com.fenvetro.tos.messages.TextMessage;
import com.fenvetro.tos.messages.UserMessageBase;

import java.util.Collection;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Account related dictionary storage format
 */
public class AccountDictionary extends Dictionary<AccountKey, AccountDictionaryItem> {
    private static final long serialVersionUID = -6786329282243722407L;
    public static final int ID_UNDEFINED = -1;

    private final Set<ClearingFirm> clearingFirms;

    public AccountDictionary(DictionaryKey key, Set<AccountDictionaryItem> items) {
        super(key, items);
        // Built once from the constructor's items; only clearing-firm items contribute, and
        // duplicate firms collapse into one set entry.
        clearingFirms = items.stream()
            .filter(AccountDictionaryItem::isClearingFirmItem)
            .map(AccountDictionaryItem::getClearingFirm)
            .collect(Collectors.toSet());
    }

    public static void addAccountDictionaryTopics(Collection<String> topics, TextMessage message) {
        for (int user : message.getAccountDictionaryUsers()) {
            topics.add(UserMessageBase.getUserTopic(user));
        }
    }

    /**
     * False for a null account; otherwise true only when the account's firm matches one of the
     * clearing-firm items.
     */
    public boolean isClearingFirmSuitable(AccountIdentity account) {
        return account != null && clearingFirms.contains(account.getClearingFirm());
    }
}
