/*
 * Bridges the JNA wrapper of the Windows DDEML library to this package's listeners. start creates
 * one standalone DDE instance, routes its connect, request, advise and disconnect callbacks to the
 * private handlers, and only then registers the queued service names. Connection listeners can
 * veto conversations, and data listeners are asked in list order. Answers go back as
 * zero-terminated CF_TEXT data handles. The conversation-to-topic map carries state from confirm
 * to disconnect, and postAdvise does nothing until start has run.
 */
package com.fenvetro.ddelink;

import com.sun.jna.Memory;
import com.sun.jna.Pointer;
import com.sun.jna.platform.win32.Ddeml;
import com.sun.jna.platform.win32.DdemlUtil;

import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A Dynamic Data Exchange server on Windows (through the system's DDEML library): it registers its
 * service names, lets the connection listeners decide on conversations, answers requests and
 * links through the data listeners as text, and tells linked clients when an item changed. The
 * system topic lists the announced topics.
 */
public class DDEServer {
    /**
     * Clipboard format number of plain text in Windows; requests and links in any other format are
     * refused.
     */
    private static final int CF_TEXT = 1;

    private final List<String> serviceNames = new CopyOnWriteArrayList<String>();
    private final List<DDEConnectionProcessor> connectionListeners = new CopyOnWriteArrayList<DDEConnectionProcessor>();
    private final List<AbstractDDERequestProcessor> dataListeners = new CopyOnWriteArrayList<AbstractDDERequestProcessor>();
    private final MetaInfoManager metaInfoManager = new MetaInfoManager();
    /**
     * Keyed by the native address of the conversation handle, because the disconnect callback gets
     * only the handle and not the topic.
     */
    private final Map<Long, String> conversationTopics = new ConcurrentHashMap<Long, String>();
    /**
     * Null until start has initialized the client; addServiceName and postAdvise read it without
     * the lock, hence volatile.
     */
    private volatile DdemlUtil.StandaloneDdeClient dde;

    /**
     * Starts the server; the names added before are registered now.
     */
    public synchronized void start() {
        // A second start call returns without creating another instance.
        if (dde != null) {
            return;
        }
        DdemlUtil.StandaloneDdeClient client = new DdemlUtil.StandaloneDdeClient();
        client.registerConnectHandler(this::onConnect);
        client.registerConnectConfirmHandler(this::onConnectConfirm);
        client.registerDisconnectHandler(this::onDisconnect);
        client.registerRequestHandler((transactionType, format, conversation, topic, item) ->
            onRequest(format, topic, item));
        // Advise-data requests for a linked item go to the same handler as plain requests; the
        // count argument is ignored.
        client.registerAdvReqHandler((transactionType, format, conversation, topic, item, count) ->
            onRequest(format, topic, item));
        client.registerAdvstartHandler(this::onAdviseStart);
        client.registerAdvstopHandler(this::onAdviseStop);
        // The library itself fails pokes and executes, so clients can only read and link.
        client.initialize(Ddeml.APPCLASS_STANDARD | Ddeml.CBF_FAIL_POKES | Ddeml.CBF_FAIL_EXECUTES);
        // Names are registered only after the instance is initialized; names added later go
        // through addServiceName's own registration.
        dde = client;
        for (String name : serviceNames) {
            client.nameService(name, Ddeml.DNS_REGISTER);
        }
    }

    /**
     * Registers a service name that clients address the server by.
     */
    public void addServiceName(String name) {
        serviceNames.add(name);
        DdemlUtil.StandaloneDdeClient client = dde;
        if (client != null) {
            client.nameService(name, Ddeml.DNS_REGISTER);
        }
    }

    public void addConnectionListener(DDEConnectionProcessor listener) {
        connectionListeners.add(listener);
    }

    public void addDataListener(AbstractDDERequestProcessor listener) {
        dataListeners.add(listener);
    }

    public MetaInfoManager getMetaInfoManager() {
        return metaInfoManager;
    }

    /**
     * Tells the clients linked to the item of the topic that its data changed.
     */
    public void postAdvise(String topic, String item) {
        DdemlUtil.StandaloneDdeClient client = dde;
        if (client != null) {
            client.postAdvise(topic, item);
        }
    }

    private boolean onConnect(int transactionType, Ddeml.HSZ topic, Ddeml.HSZ service, Ddeml.CONVCONTEXT context, boolean sameInstance) {
        // Only registered service names are accepted. The system topic is always allowed; any
        // other topic needs every connection listener to agree, and the first refusal ends the
        // loop.
        if (!serviceNames.contains(dde.queryString(service))) {
            return false;
        }
        String topicName = dde.queryString(topic);
        if (Ddeml.SZDDESYS_TOPIC.equalsIgnoreCase(topicName)) {
            return true;
        }
        ConnectionEvent event = new ConnectionEvent(topicName);
        for (DDEConnectionProcessor listener : connectionListeners) {
            if (!listener.onConnect(event)) {
                return false;
            }
        }
        return true;
    }

    private void onConnectConfirm(int transactionType, Ddeml.HCONV conversation, Ddeml.HSZ topic, Ddeml.HSZ service, boolean sameInstance) {
        String topicName = dde.queryString(topic);
        conversationTopics.put(Pointer.nativeValue(conversation.getPointer()), topicName);
        ConnectionEvent event = new ConnectionEvent(topicName);
        for (DDEConnectionProcessor listener : connectionListeners) {
            listener.onConnectConfirm(event);
        }
    }

    private void onDisconnect(int transactionType, Ddeml.HCONV conversation, boolean sameInstance) {
        // Removes the entry; a conversation that was never confirmed yields a null topic in the
        // event.
        String topicName = conversationTopics.remove(Pointer.nativeValue(conversation.getPointer()));
        ConnectionEvent event = new ConnectionEvent(topicName);
        for (DDEConnectionProcessor listener : connectionListeners) {
            listener.onDisconnect(event);
        }
    }

    private Ddeml.HDDEDATA onRequest(int format, Ddeml.HSZ topic, Ddeml.HSZ item) {
        if (format != CF_TEXT) {
            return null;
        }
        String topicName = dde.queryString(topic);
        String itemName = dde.queryString(item);
        // On the system topic only the Topics item is answered, as the system topic name followed
        // by each announced topic, tab-separated.
        if (Ddeml.SZDDESYS_TOPIC.equalsIgnoreCase(topicName)) {
            return Ddeml.SZDDESYS_ITEM_TOPICS.equalsIgnoreCase(itemName)
                ? createText(metaInfoManager.getTopicsList(Ddeml.SZDDESYS_TOPIC), item) : null;
        }
        DataEvent event = new DataEvent(topicName, itemName, false);
        // The first listener that accepts the event answers it, and later ones are not asked; if
        // it sets no data, the client gets no data handle.
        for (AbstractDDERequestProcessor listener : dataListeners) {
            if (listener.onRequest(event)) {
                return event.getData() == null ? null : createText(event.getData(), item);
            }
        }
        return null;
    }

    private boolean onAdviseStart(int transactionType, int format, Ddeml.HCONV conversation, Ddeml.HSZ topic, Ddeml.HSZ item) {
        if (format != CF_TEXT) {
            return false;
        }
        DataEvent event = new DataEvent(dde.queryString(topic), dde.queryString(item), false);
        for (AbstractDDERequestProcessor listener : dataListeners) {
            // A link starts as soon as one listener accepts it; if none does, the link is refused.
            if (listener.onAdviseStart(event)) {
                return true;
            }
        }
        return false;
    }

    private void onAdviseStop(int transactionType, int format, Ddeml.HCONV conversation, Ddeml.HSZ topic, Ddeml.HSZ item) {
        // Unlike advise start, the format is not checked and every data listener sees the stop;
        // each one's acceptEvent decides whether it acts.
        DataEvent event = new DataEvent(dde.queryString(topic), dde.queryString(item), false);
        for (AbstractDDERequestProcessor listener : dataListeners) {
            listener.onAdviseStop(event);
        }
    }

    /**
     * The text as a zero-terminated CF_TEXT data handle for the item.
     */
    private Ddeml.HDDEDATA createText(String text, Ddeml.HSZ item) {
        // Bytes use the platform default charset, and the length counts the terminator: "IBM"
        // becomes 3 bytes plus a zero, a 4-byte handle.
        byte[] bytes = text.getBytes(Charset.defaultCharset());
        Memory memory = new Memory(bytes.length + 1);
        memory.write(0, bytes, 0, bytes.length);
        memory.setByte(bytes.length, (byte) 0);
        return dde.createDataHandle(memory, bytes.length + 1, 0, item, CF_TEXT, 0);
    }
}
