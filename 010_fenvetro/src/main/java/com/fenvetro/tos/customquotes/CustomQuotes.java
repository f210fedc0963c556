package com.fenvetro.tos.customquotes;

import com.fenvetro.rmi.RMIServiceInterface;
import com.fenvetro.tos.api.UserNotFoundException;
import com.fenvetro.tos.data.CustomQuote;
import com.fenvetro.tos.data.UserKey;
import com.dxfeed.event.candle.CandlePrice;
import com.dxfeed.event.candle.CandleSession;

import java.rmi.RemoteException;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * CustomQuotes service interface  
 */
@RMIServiceInterface
public interface CustomQuotes {
    /**
     * Saves new or updates current custom quote for the given user.
     * The operation may fail if version number does not match with the server's version.
     * @param user The user key
     * @param index Custom quote index number
     * @param name Custom quote name
     * @param code Custom quote code
     * @param version Custom quote version number on client side
     */
    @NotNull
    OperationResult saveCustomQuote(UserKey user, int index, String name, String description, String code, 
                                    CandlePrice aggregatedPrice, CandleSession session, int version) throws UserNotFoundException, RemoteException;
    /**
     * Returns a custom quote for the given user and index number.
     * If version number on the server is not greater than specified version number, null is returned.
     * If there's no custom quote with such index on the server, null is returned. 
     * @param user The user key
     * @param index Custom quote index number
     * @param ifVersionGreaterThan Custom quote on the server will be returned
     *                             only if its version number is greater than specified.
     *                             If you need to obtain custom quote regardless of its version number,
     *                             specify -1, otherwise -- its version on the client-side.
     * @return Custom quote or null
     */
    @Nullable
    CustomQuote getCustomQuote(UserKey user, int index, int ifVersionGreaterThan) throws UserNotFoundException, RemoteException;
    
    /**
     * Returns list custom quotes for the given user and indexes.
     * @param user The user key
     * @param indexes indexes or empty list for all available
     * @return Collection of custom quotes
     */
    @NotNull
    Collection<CustomQuote> getCustomQuotes(UserKey user, Collection<Integer> indexes) throws UserNotFoundException, RemoteException;

    /**
     * Returns index and version of custom quote for the given user and index number.
     * 
     * @param user The user key
     * @param index Custom quote index number
     * @param ifVersionGreaterThan Custom quote on the server will be returned
     *                             only if its version number is greater than specified.
     *                             If you need to obtain custom quote regardless of its version number,
     *                             specify -1, otherwise -- its version on the client-side.
     * @return Custom quote index and version or null
     */
    @Nullable
    CustomQuote.Descriptor getCustomQuoteDescriptor(UserKey user, int index, int ifVersionGreaterThan) throws UserNotFoundException, RemoteException;

    /**
     * Returns all custom quotes available for the specified user.
     * The object is always returned (i.e. empty collection, if user has no custom quotes). 
     * 
     * Method will throw UserNotFoundException if user is not found.  
     * @param user The user key
     * @return Collection of custom quotes
     */
    @NotNull
    Collection<CustomQuote> listCustomQuotes(UserKey user) throws UserNotFoundException, RemoteException;
    
    /**
     * Returns descriptors of all custom quotes available for the specified user.
     * The object is always returned (i.e. empty collection, if user has no custom quotes).
     * <p>
     * Method will throw UserNotFoundException if user is not found.  
     * @param user The user key
     * @return Collection of custom quote descriptors
     */
    @NotNull	
    Collection<CustomQuote.Descriptor> listCustomQuotesDescriptors(UserKey user) throws UserNotFoundException, RemoteException;
}
