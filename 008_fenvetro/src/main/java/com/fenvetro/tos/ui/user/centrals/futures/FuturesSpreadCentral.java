package com.fenvetro.tos.ui.user.centrals.futures;

import com.fenvetro.logging.Logging;
import com.fenvetro.pcontext.PropertyKey;
import com.fenvetro.tos.data.Account;
import com.fenvetro.tos.data.FuturesSpreadData;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.invoker.BeanMethod;
import com.fenvetro.tos.invoker.beans.FuturesInstrumentsDescriptor;
import com.fenvetro.tos.messages.CacheMessage;
import com.fenvetro.tos.ui.net.ContextDescriptor;
import com.fenvetro.tos.ui.net.Request;
import com.fenvetro.tos.ui.net.RequestListener;
import com.fenvetro.tos.ui.user.centrals.BaseCentral;
import com.fenvetro.tos.ui.user.centrals.MessageAgent;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountAgent;
import com.fenvetro.tos.ui.user.centrals.accounts.AccountListener;
import com.fenvetro.tos.util.SymbolUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NonNls;

/**
 * The central agent to make a request, cache data, and track updates for
 * the list of all possible product symbols and its futures
 */
public class FuturesSpreadCentral extends BaseCentral<FuturesSpreadAgent> implements RequestListener, AccountListener {
    @NonNls
    private static final Logging LOG = Logging.getLogging(FuturesSpreadCentral.class);
    public static final PropertyKey<FuturesSpreadCentral> KEY = new PropertyKey<>(FuturesSpreadCentral.class, false);
    /**
     * Product root symbol to its spread data; stays null until the first product is stored, and a
     * key may map to null.
     */
    private Map<String, List<FuturesSpreadData>> spreads;

    public FuturesSpreadCentral(ContextDescriptor cd) {
        super(cd, KEY);
        MessageAgent messageAgent = new MessageAgent(cd);
        // Cache messages either clear everything or refresh one product.
        messageAgent.setCacheSubscription("FuturesSpreads", this::futuresSpreadChanged);
        new AccountAgent(cd).setListener(this);
    }

    /**
     * refresh cache for spreads after futures changed
     *
     * @param message {@link CacheMessage} input message
     */
    private void futuresSpreadChanged(CacheMessage message) {
        // Opcode 1 discards all cached products; later lookups request them again.
        if (message.getOpcode() == 1 && spreads != null) {
            spreads.clear();
        } else if (message.getOpcode() == 2) {
            // Opcode 2 carries the product symbol to refetch.
            String product = (String) message.getData();
            requestFuturesSpreadsForProduct(product);
        }
    }

    @Override
    public void requestCompleted(Request request) {
        // On error the cache is left unchanged and no agents are notified.
        if (request.checkError()) {
            LOG.error("Error " + request.getErrorCategory(), request.getError());
            return;
        }
        BeanMethod method = request.getMethod();
        if (FuturesInstrumentsDescriptor.GET_FUTURES_SPREADS_FOR_PRODUCT.equals(method)) {
            @SuppressWarnings({"unchecked", "rawtypes"}) List<FuturesSpreadData> spreads = (List) request.getResult();
            // The first request parameter is the product passed to
            // requestFuturesSpreadsForProduct.
            updateSpreadsForProduct((String) request.getParams()[0], spreads);
        }
    }

    private void requestFuturesSpreadsForProduct(String product){
        new Request(this, cd, FuturesInstrumentsDescriptor.GET_FUTURES_SPREADS_FOR_PRODUCT, new Object[]{product}).setListener(this).send();
    }

    /**
     * if true - we were able to receive Future Spreads
     */
    public boolean isSpreadsAlreadyReceived(String product) {
        // A product whose value is null still counts as received here.
        return spreads != null && spreads.containsKey(product);
    }

    /**
     * Checks whether the spread exists in the list of known futures spreads for the given symbol.
     *
     * @param spread   symbol, for which spreads are checked.
     * @param composite list of composite symbols
     * @return true if exists, false otherwise
     */
    public boolean isSpreadExist(String spread, List<String> composite) {
        if (composite == null || composite.isEmpty()) {
            return false;
        }
        // Only the first composite leg decides the product.
        String product = SymbolUtil.getFuturesRootSymbol(composite.get(0));
        // Requests are asynchronous: a missing product returns false now, and agents are notified
        // when the reply arrives.
        if (spreads != null && !spreads.isEmpty()) {
            List<FuturesSpreadData> sList = spreads.get(product);
            if (sList == null) {
                requestFuturesSpreadsForProduct(product);
                return false;
            }
            for (FuturesSpreadData entity : sList) {
                if (entity.getSpreadSymbol().equals(spread)) {
                    return true;
                }
            }
            return false;
        } else {
            requestFuturesSpreadsForProduct(product);
            return false;
        }
    }

    /**
     * update spreads cache for product and notify agents
     *
     * @param product product symbol
     * @param spreads list of {@link FuturesSpreadData}
     */
    private void updateSpreadsForProduct(String product, List<FuturesSpreadData> spreads) {
        // The cache is updated before agents are notified, so listeners querying the central see
        // the new list.
        setSpreadsForProduct(product, spreads);
        fireSpreadsChanged(product, extractSpreadsSymbols(spreads));
    }

    private void setSpreadsForProduct(String product, List<FuturesSpreadData> spreads) {
        if (this.spreads == null) {
            this.spreads = new HashMap<>();
        }
        this.spreads.put(product, spreads);
    }

    /**
     * extract spreads info for future symbols from spread data list
     *
     * @param spreads list of {@link FuturesSpreadData}
     * @return list fo symbols
     */
    private static List<String> extractSpreadsSymbols(List<FuturesSpreadData> spreads) {
        List<String> spreadsSymbols = new ArrayList<>();
        for (FuturesSpreadData spread : spreads) {
            spreadsSymbols.add(spread.getSpreadSymbol());
        }
        return spreadsSymbols;
    }

    private void fireSpreadsChanged(String product, List<String> spreads) {
        // Every agent on this context gets the update, whether or not it asked for this product.
        for (FuturesSpreadAgent agent : agents) {
            agent.processFuturesUpdated(product, spreads);
        }
    }

    /**
     * get all spreads for future
     *
     * @param futureSymbol future symbol
     * @return list of spread symbols. empty - if spreads were not received yet
     */
    public List<String> getSpreadsForFutures(String futureSymbol) {
        if (futureSymbol == null) {
            return Collections.emptyList();
        }
        // Non-futures symbols return empty without sending a request.
        if (!SymbolUtil.isFuturesSymbol(futureSymbol)) {
            return Collections.emptyList();
        }
        String product = SymbolUtil.getFuturesRootSymbol(futureSymbol);
        if (spreads != null && !spreads.isEmpty()) {
            List<FuturesSpreadData> lSpread = spreads.get(product);
            if (lSpread == null) {
                requestFuturesSpreadsForProduct(product);
                return Collections.emptyList();
            }
            List<String> result = new ArrayList<>();
            for (FuturesSpreadData fsp : lSpread) {
                // Only spreads whose data starts with this futures symbol are returned, not every
                // spread of the product.
                if (fsp.startsWithFuture(futureSymbol)) {
                    result.add(fsp.getSpreadSymbol());
                }
            }
            return result;
        } else {
            requestFuturesSpreadsForProduct(product);
            return Collections.emptyList();
        }
    }

    /**
     * get all spread data for future
     *
     * @param futures future symbol
     * @return all data for spread symbol
     */
    public List<FuturesSpreadData> getSpreadDataForFutures(String futures) {
        if (futures == null) {
            return Collections.emptyList();
        }
        String product = SymbolUtil.getFuturesRootSymbol(futures);
        // Empty list means not received yet; a request is sent and the listener fires when the
        // reply arrives.
        List<FuturesSpreadData> futuresSpreadDataList = (spreads != null) ? spreads.get(product) : null;
        if (futuresSpreadDataList == null) {
            requestFuturesSpreadsForProduct(product);
            return Collections.emptyList();
        } else {
            return futuresSpreadDataList;
        }
    }

    @Override
    public void accountChanged(boolean hardReset, Account account, Set<String> affectedSymbols) {
        // All positions are scanned on every change; hardReset and affectedSymbols are not used.
        Map<String, Position> symbolsToPositions = account.getPositions();
        for(Map.Entry<String, Position> entry : symbolsToPositions.entrySet()) {
            String positionSymbol = entry.getKey();
            if(!SymbolUtil.isFuturesSymbol(positionSymbol)) continue;
            String productSymbol = SymbolUtil.getFuturesRootSymbol(positionSymbol);
            // The null entry marks the product as known, so later account changes do not request
            // it again.
            if(spreads == null || !spreads.containsKey(productSymbol)) {
                setSpreadsForProduct(productSymbol, null);
                requestFuturesSpreadsForProduct(productSymbol);
            }
        }
    }
}
