package com.fenvetro.suit;

import com.fenvetro.jnlp.CurrentModuleUtils;
import com.fenvetro.jnlp.settings.UIModule;
import com.fenvetro.suit.parser.AddressFamily;
import com.fenvetro.suit.parser.AddressParser;
import com.fenvetro.suit.parser.CompoundAddress;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Matches servers and login suffixes to the predefined login domains.
 */
public final class DomainTypeUtil {

    private DomainTypeUtil() {
    }

    /**
     * The admin domains in the admin module, the client domains otherwise.
     */
    public static List<DomainType> getAvailableDomainTypes() {
        return CurrentModuleUtils.checkCurrentModule(UIModule.ADMINGUI)
                ? DomainTypes.getAdminDomainTypes() : DomainTypes.getClientDomainTypes();
    }

    /**
     * The domains offered in the login window's server settings.
     */
    public static List<DomainType> getAvailableDomainTypesForIUControl(LoginStyle.OAuthType oAuthType) {
        return CurrentModuleUtils.checkCurrentModule(UIModule.ADMINGUI)
                ? DomainTypes.getAdminDomainTypes() : DomainTypes.getLoginSettingsDomainTypes(oAuthType);
    }

    /**
     * The first of the domains that lists the server and has the login suffix (a null suffix
     * matches any); null when none does, or the server cannot be parsed.
     */
    @Nullable
    public static DomainType selectDomainIfPossible(@Nullable String serverUrl, @Nullable String loginSuffix,
                                                    List<DomainType> domainTypes) {
        AddressFamily server = new AddressParser().parse(serverUrl, null);
        if (server == null || server.size() == 0) {
            return null;
        }
        for (DomainType domainType : domainTypes) {
            if (loginSuffix != null && !loginSuffix.equalsIgnoreCase(domainType.getLoginSuffix())) {
                continue;
            }
            for (int i = 0; i < domainType.getAddressFamily().size(); i++) {
                if (belongsToDomain(server, domainType, i)) {
                    return domainType;
                }
            }
        }
        return null;
    }

    /**
     * The predefined domain with exactly this connection string, or a custom domain made from it.
     */
    public static DomainType createCustomIfNeeded(String connectionString) {
        for (DomainType domainType : DomainTypes.getAllowedDomainTypes()) {
            if (domainType.getConnectionDef().equals(connectionString)) {
                return domainType;
            }
        }
        return DomainType.createCustom(connectionString);
    }

    /**
     * Whether any address of the family is among the domain's address group with the given index
     * (0 live trading, 1 paper trading). A missing group or domain gives false.
     */
    public static boolean belongsToDomain(@Nullable AddressFamily address, @Nullable DomainType domainType, int index) {
        if (address == null || domainType == null || index < 0 || index >= domainType.getAddressFamily().size()) {
            return false;
        }
        List<String> domainAddresses = domainType.getAddressFamily().getAddress(index).getAddresses();
        for (CompoundAddress compound : address.getAddresses()) {
            for (String server : compound.getAddresses()) {
                if (domainAddresses.contains(server)) {
                    return true;
                }
            }
        }
        return false;
    }
}
