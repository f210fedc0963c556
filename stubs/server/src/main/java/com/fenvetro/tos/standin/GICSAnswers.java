/*
 * Part of the trading server stand-in (stubs/server): GICSService.
 */
package com.fenvetro.tos.standin;

import com.fenvetro.tos.gics.GICSList;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers the industry classification: the tree of the data file, whatever version the client
 * holds.
 */
public class GICSAnswers {
    private final TradingServerStandIn server;

    public GICSAnswers(TradingServerStandIn server) {
        this.server = server;
    }

    public GICSList getAllIndustry(Long id) {
        return list(server.getData().industries);
    }

    private static GICSList list(StandInData.Industry industry) {
        List<GICSList> children = new ArrayList<>();
        for (StandInData.Industry child : industry.children)
            children.add(list(child));
        return new GICSList(industry.id, industry.min, industry.max, industry.name, children);
    }
}
