package com.fenvetro.tos.media.provider;

import com.fenvetro.rmi.RMIServiceInterface;

import java.net.URL;
import java.rmi.RemoteException;

/**
 * Remote service interface: each call may fail in transport as well as in URL creation, so callers
 * must handle RemoteException.
 */
@RMIServiceInterface
public interface MediaProviderService {

    /**
     * Gets a URL suitable for playing TDATV channel.
     *
     * @return The URL suitable to player requests.
     * @throws RemoteException if URL was not created.
     */
    URL getTdaTvUrl() throws RemoteException;

    /**
     * Creates an HLS media stream url.
     *
     * @param channelNumber            TDATV channel
     * @param concealPortInNonStdHttps flag passed to the provider when building the url
     * @return media stream url to play
     * @throws RemoteException if URL was not created
     */
    URL getHlsStreamingUrl(int channelNumber, boolean concealPortInNonStdHttps) throws RemoteException;
}
