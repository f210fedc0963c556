/*
 * Remote contract for storing screen-show frames and service messages in batches, given as lists
 * of lists, and for reading a read time keyed by chat and subject.
 */
package com.fenvetro.tos.chat;

import com.fenvetro.tos.data.ScreenShowFrame;
import com.fenvetro.tos.messages.ScreenShowServiceMessage;

import java.rmi.RemoteException;
import java.util.List;

public interface ChatScreenShow {
    void insertScreenShowFrames(List<List<ScreenShowFrame>> frames) throws RemoteException;

    void insertScreenShowMessages(List<List<ScreenShowServiceMessage>> messages) throws RemoteException;

    Long getChatReadTime(int chat, int subject) throws RemoteException;
}
