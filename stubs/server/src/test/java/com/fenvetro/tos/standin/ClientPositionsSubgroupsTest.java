package com.fenvetro.tos.standin;

import com.fenvetro.tos.enums.OrderManagementSystem;
import com.fenvetro.tos.positionssubgroups.PositionsSubgroup;
import com.fenvetro.tos.positionssubgroups.PositionsSubgroupContentDiff;
import com.fenvetro.tos.positionssubgroups.PositionsSubgroupKey;
import com.fenvetro.tos.positionssubgroups.PositionsSubgroupsDiff;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.user.centrals.positionsgroups.PositionsGroupsCentral;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import static com.fenvetro.tos.standin.ClientAccountsTest.await;
import static com.fenvetro.tos.standin.ClientAccountsTest.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The client's positions groups central, on a context logged in to a stand-in, saves the
 * subgroups the user edits.
 */
class ClientPositionsSubgroupsTest {
    private static final int INDIVIDUAL = 1;

    private TradingServerStandIn server;
    private ContextDescriptor cd;
    private PositionsSubgroups subgroups;

    @BeforeEach
    void logIn() throws Exception {
        server = ClientAccountsTest.start();
        cd = ClientAccountsTest.logIn(server, "trader", "trader1");
        // subgroups may be edited once the user's passport, which allows them, has come
        await(() -> PositionsGroupsCentral.isAccessToSubgroupsAllowed(cd));
        subgroups = server.getAccounts().getSubgroups();
    }

    @AfterEach
    void close() {
        server.close();
    }

    /**
     * A subgroup renamed in the same save that removes another one stays on the server, with its
     * display properties.
     */
    @Test
    void subgroupRenamedInTheSaveThatRemovesAnotherStays() throws Exception {
        subgroups.update(new PositionsSubgroupsDiff.Builder(OrderManagementSystem.TOS, INDIVIDUAL)
            .setAdded(List.of(subgroup(0, "Hedge"), subgroup(0, "Income"))).build());
        long hedge = subgroups.get(INDIVIDUAL).get(0).getSubgroupId();
        long income = subgroups.get(INDIVIDUAL).get(1).getSubgroupId();
        PositionsSubgroupKey incomeKey = new PositionsSubgroupKey(income, INDIVIDUAL);
        subgroups.updateProperties(Map.of(incomeKey, Map.of("COLOR", "red")));

        Map<Integer, Set<Long>> removed = new HashMap<>();
        removed.put(INDIVIDUAL, new HashSet<>(Set.of(hedge)));
        save(new PositionsSubgroupsDiff.Builder(OrderManagementSystem.TOS, INDIVIDUAL)
            .setRemoved(removed).setUpdated(List.of(subgroup(income, "Yield"))).build());

        await(() -> subgroups.get(INDIVIDUAL).size() < 2);
        assertEquals(List.of("Yield"),
            subgroups.get(INDIVIDUAL).stream().map(PositionsSubgroup::getName).collect(Collectors.toList()));
        assertEquals(Map.of("COLOR", "red"), subgroups.getProperties(List.of(INDIVIDUAL)).get(incomeKey));
    }

    /**
     * A trade moved from one subgroup to another, saved as the client's move does (added trades with
     * the previous subgroup and no removed ones), leaves the previous subgroup.
     */
    @Test
    void tradeMovedToAnotherSubgroupLeavesThePreviousOne() throws Exception {
        subgroups.update(new PositionsSubgroupsDiff.Builder(OrderManagementSystem.TOS, INDIVIDUAL)
            .setAdded(List.of(new PositionsSubgroup(0, INDIVIDUAL, "Core", OrderManagementSystem.TOS, List.of(), List.of(7L)),
                subgroup(0, "Hedges"))).build());
        long core = subgroups.get(INDIVIDUAL).get(0).getSubgroupId();
        long hedges = subgroups.get(INDIVIDUAL).get(1).getSubgroupId();

        save(new PositionsSubgroupsDiff.Builder(OrderManagementSystem.TOS, INDIVIDUAL)
            .setContentDiffs(List.of(new PositionsSubgroupContentDiff.Builder().setAddedTransfers(List.of(7L))
                .setPreviousSubgroupId(core).setSubgroupId(hedges).setAccountId(INDIVIDUAL).build())).build());

        await(() -> !subgroups.get(INDIVIDUAL).get(1).getTransfersIds().isEmpty());
        assertEquals(List.of(List.of(), List.of(7L)),
            subgroups.get(INDIVIDUAL).stream().map(PositionsSubgroup::getTransfersIds).collect(Collectors.toList()));
    }

    /** Saves the diff through the client's central, on the Swing thread, as the user's edits are. */
    private void save(PositionsSubgroupsDiff diff) throws Exception {
        onEdt(() -> {
            new PositionsGroupsCentral(cd, error -> { }).savePositionsSubgroups(diff);
            return null;
        });
    }

    private static PositionsSubgroup subgroup(long id, String name) {
        return new PositionsSubgroup(id, INDIVIDUAL, name, OrderManagementSystem.TOS, List.of(), List.of());
    }
}
