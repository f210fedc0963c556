/*
 * Shared per-context icon service. resubscribeNow collapses the agents' symbols into a set of root
 * symbols and sends one remote request per newly needed root. requestCompleted decodes the
 * returned bytes into a cache and fans the image out to every agent. Option symbols are mapped to
 * their root both when subscribing and when reading the cache, so an option shares its
 * underlying's icon. The cache is keyed by the same roots as the subscription set and is trimmed
 * to that set on each resubscribe.
 */
package com.fenvetro.tos.ui.user.centrals.instruments.icon;

import com.fenvetro.logging.Logging;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.invoker.beans.ExternalServicesDescriptor;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.Request;
import com.fenvetro.tos.ui.net.RequestListener;
import com.fenvetro.tos.ui.user.centrals.BaseCentral;
import com.fenvetro.tos.util.SymbolUtil;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import org.jetbrains.annotations.NonNls;

public class InstrumentIconCentral extends BaseCentral<InstrumentIconAgent> implements RequestListener {
    public static final PropertyKey<InstrumentIconCentral> KEY =
            new PropertyKey<>(InstrumentIconCentral.class, false);

    @NonNls
    protected final Logging log = Logging.getLogging(getClass());

    /**
     * Root symbols currently wanted; replaced wholesale on each resubscribe and used to ignore
     * replies for roots no longer followed.
     */
    private Set<String> subscription = new HashSet<>();
    /**
     * Icons by root symbol. An entry may hold null when the reply was empty, which getIcon reports
     * the same as a missing icon.
     */
    private final Map<String, BufferedImage> cache = new HashMap<>();

    public InstrumentIconCentral(ContextDescriptor cd) {
        super(cd, KEY);
    }

    private void requestIcon(String symbol) {
        new Request(this, cd, ExternalServicesDescriptor.GET_INSTRUMENT_ICON_BY_SYMBOL, new Object[]{symbol})
                .setListener(this)
                .send();
    }

    /**
     * Option symbols resolve to their root, so an option and its underlying read the same cache
     * entry.
     */
    public BufferedImage getIcon(String symbol) {
        return cache.get(SymbolUtil.isOptionSymbol(symbol) ? SymbolUtil.getOptionRoot(symbol) : symbol);
    }

    @Override
    protected void resubscribeNow() {
        // Null symbols and roots that aren't regular symbols are skipped, and duplicates collapse
        // in the set.
        Set<String> newSubscription = new HashSet<>();
        for (InstrumentIconAgent agent : agents) {
            String symbol = agent.getSymbol();
            if (symbol == null) {
                continue;
            }
            if (SymbolUtil.isOptionSymbol(symbol)) {
                symbol = SymbolUtil.getOptionRoot(symbol);
            }
            if (!SymbolUtil.isRegularSymbol(symbol)) {
                continue;
            }
            newSubscription.add(symbol);
        }
        // Only roots absent from the previous subscription are requested. Example: old {A,B} and
        // new {B,C} requests just C, and the cache then drops A.
        Set<String> toRequest = new HashSet<>(newSubscription);
        toRequest.removeAll(subscription);
        subscription = newSubscription;
        // Pruning the cache to the new subscription keeps it from holding icons no agent follows.
        cache.keySet().retainAll(subscription);
        if (!toRequest.isEmpty()) {
            for (String symbol : toRequest) {
                requestIcon(symbol);
            }
        }
    }

    @Override
    public void requestCompleted(Request request) {
        // On a failed request nothing is cached, so the root stays unfetched until it leaves the
        // subscription and enters it again.
        if (request.checkError()) {
            log.error("Unable to retrieve instrument icon:", request.getError());
            return;
        }
        if (request.getMethod() == ExternalServicesDescriptor.GET_INSTRUMENT_ICON_BY_SYMBOL) {
            String symbol = (String) request.getParams()[0];
            byte[] iconBytes = (byte[]) request.getResult();
            // Replies for roots dropped from the subscription since the request was sent are
            // ignored.
            if (symbol != null && iconBytes != null && subscription.contains(symbol)) {
                // An empty payload is remembered as a null entry, and no agent is notified.
                if (iconBytes.length == 0) {
                    cache.put(symbol, null);
                } else {
                    try {
                        // ImageIO.read returns null for a format it can't read; null is then
                        // cached and passed to the agents. If decoding throws, nothing is cached
                        // and no agent hears of it.
                        BufferedImage img = ImageIO.read(new ByteArrayInputStream(iconBytes));
                        cache.put(symbol, img);
                        responseReceived(symbol, img);
                    } catch (IOException e) {
                        log.error("Unable to decode arrived instrument icon for symbol \"" + symbol + "\":", e);
                    }
                }
            }
        }
    }

    /**
     * Every agent gets a call. An agent holding an option whose root is this symbol receives it
     * under its own option symbol, so its equality check passes. Every other agent receives the
     * root symbol and drops it unless it holds exactly that symbol.
     */
    private void responseReceived(String symbol, BufferedImage icon) {
        for (InstrumentIconAgent agent : agents) {
            String agentSymbol = agent.getSymbol();
            if (agentSymbol != null && SymbolUtil.isOptionSymbol(agentSymbol)
                    && symbol.equals(SymbolUtil.getOptionRoot(agentSymbol))) {
                agent.resultReceived(agentSymbol, icon);
            } else {
                agent.resultReceived(symbol, icon);
            }
        }
    }
}
