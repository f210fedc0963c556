/*
 * Keeps a registry of known server addresses, each tagged with a set of Tag values, and classifies
 * a host as production, demo or SUIT production. Every constructor call appends to a static list.
 * That list also takes entries built from a system property in the static block and any addresses
 * created later. Queries stream the list through predicates from with and without, all of which
 * must hold, and match a host by substring of the stored host:port.
 */
package com.fenvetro.suit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Stream;

import static com.fenvetro.suit.ServerAddress.Tag.*;

@SuppressWarnings("unused")
public class ServerAddress {

    public enum Tag {
        USERGUI, ADMIN, SUIT, DEMO, SCHWAB, THINKORSWIM, TDAMERITRADE
    }

    /**
     * Must be declared before the constants and the static block, which add to it while the class
     * initialises.
     */
    private static final List<ServerAddress> ALL_ADDRESSES = new ArrayList<>();

    public static final ServerAddress SCHWAB_1 = new ServerAddress("desktop1.broker.example:443", USERGUI, SCHWAB);
    public static final ServerAddress SCHWAB_2 = new ServerAddress("desktop2.broker.example:443", USERGUI, SCHWAB);
    public static final ServerAddress SCHWAB_3 = new ServerAddress("desktop3.broker.example:443", USERGUI, SCHWAB);

    public static final ServerAddress SCHWAB_DEMO = new ServerAddress("paper-desktop.broker.example:443", USERGUI, DEMO, SCHWAB);
    public static final ServerAddress SCHWAB_ADMIN = new ServerAddress("admin.secured.broker.example:7002", ADMIN, SCHWAB);
    public static final ServerAddress DEMO_SCHWAB_ADMIN = new ServerAddress("admin-pm.secured.broker.example:7002", ADMIN, DEMO, SCHWAB);

    public static final ServerAddress TOS_1_DEMO = new ServerAddress("demo.platform.example:7002", USERGUI, DEMO, THINKORSWIM);
    public static final ServerAddress TOS_2_DEMO = new ServerAddress("demo.platform.example:443", USERGUI, DEMO, THINKORSWIM);

    public static final ServerAddress TDA_1 = new ServerAddress("main.platform.example:443", USERGUI, TDAMERITRADE);

    public static final ServerAddress TOS_ADMIN = new ServerAddress("admin.platform-internal.example:7002", THINKORSWIM, ADMIN);
    public static final ServerAddress TOS_DEMO_ADMIN = new ServerAddress("admin.dr.platform-internal.example:7002", THINKORSWIM, ADMIN, DEMO);

    public static final ServerAddress SUIT_USERGUI_1 = new ServerAddress("desktop1.broker.example:443", SUIT, USERGUI);
    public static final ServerAddress SUIT_USERGUI_2 = new ServerAddress("desktop2.broker.example:443", SUIT, USERGUI);

    public static final ServerAddress SUIT_ADMIN = new ServerAddress("admin.secured.broker.example:10443", SUIT, ADMIN);
    public static final ServerAddress SUIT_ADMIN_DEMO = new ServerAddress("admin-pm.secured.broker.example:10443", SUIT, ADMIN, DEMO);

    /**
     * The servers the system property {@value #PAPER_SERVER_PROPERTY} names (host:port, several
     * separated by commas) are paper-trading servers too, so that a session with a server on this
     * machine can be a paper-trading session. The property is unset by default.
     */
    public static final String PAPER_SERVER_PROPERTY = "application.paper_server_url";

    static {
        // Example: a value of "a:1, b:2," yields a:1 and b:2, each tagged USERGUI and DEMO, and
        // the empty last piece is skipped; these instances live only in ALL_ADDRESSES.
        for (String paper : System.getProperty(PAPER_SERVER_PROPERTY, "").split(","))
            if (!paper.trim().isEmpty())
                new ServerAddress(paper.trim(), USERGUI, DEMO);
    }

    private final String address;
    /**
     * An EnumSet, so repeated tags collapse and an empty varargs call leaves no tags.
     */
    private final Set<Tag> tags = EnumSet.noneOf(Tag.class);

    public ServerAddress(String address, Tag... tags) {
        this.address = address;
        this.tags.addAll(Arrays.asList(tags));
        ALL_ADDRESSES.add(this);
    }

    public String getAddress() {
        return address;
    }

    public Set<Tag> getTags() {
        // Returns a copy, so callers cannot change an address's tags.
        return EnumSet.copyOf(tags);
    }

    public static List<ServerAddress> getAllAddresses() {
        return new ArrayList<>(ALL_ADDRESSES);
    }

    public static boolean isProductionServer(String host) {
        // A host counts if any USERGUI or ADMIN address without DEMO contains it. Example:
        // paper-desktop.broker.example matches only SCHWAB_DEMO, so this returns false and
        // isDemoServer returns true.
        return getAddresses(with(USERGUI).or(with(ADMIN)), without(DEMO))
            .anyMatch(address -> address.getAddress().contains(host));
    }

    public static boolean isDemoServer(String host) {
        return getAddresses(with(USERGUI).or(with(ADMIN)), with(DEMO))
            .anyMatch(address -> address.getAddress().contains(host));
    }

    public static boolean isSuitProdServer(String host) {
        // SUIT addresses tagged DEMO, such as SUIT_ADMIN_DEMO, are excluded.
        return getAddresses(with(SUIT), without(DEMO)).anyMatch(address -> address.getAddress().contains(host));
    }

    @SafeVarargs
    public static Stream<ServerAddress> getAddresses(Predicate<ServerAddress>... filters) {
        // No filters yields the whole list; otherwise each filter narrows the stream.
        Stream<ServerAddress> addresses = ALL_ADDRESSES.stream();
        for (Predicate<ServerAddress> filter : filters)
            addresses = addresses.filter(filter);
        return addresses;
    }

    public static Predicate<ServerAddress> with(Tag tag) {
        // Reads the private tag set directly, without copying.
        return address -> address.tags.contains(tag);
    }

    public static Predicate<ServerAddress> without(Tag tag) {
        return address -> !address.tags.contains(tag);
    }
}
