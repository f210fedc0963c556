/*
 * Serializable snapshot of one action record: its action and key, four payload objects, and five
 * token references. The token references are stored as indices into the serializer's token list,
 * with -1 meaning none. valueOf encodes Token[] payloads as SeveralTokens, and the serializer sets
 * the token indices afterwards. create reverses this. It registers the ids of stored keys, swaps
 * each key for its recreated instance and decodes the payloads.
 */
package com.fenvetro.tos.thinkscript.serialization;

import com.fenvetro.tos.thinkscript.script.ActionKey;
import com.fenvetro.tos.thinkscript.script.ActionKeyImpl;
import com.fenvetro.tos.thinkscript.script.ActionRecord;
import com.fenvetro.tos.thinkscript.script.IContext;
import com.fenvetro.tos.thinkscript.script.javacc.Token;

import java.io.Serializable;

public class SerializableActionRecord implements Serializable {

    private static final long serialVersionUID = -4507022045432242467L;

    private IContext.Action action;
    private ActionKey key = null;
    /**
     * -1 matches the marker findLink writes for a null token.
     */
    private int tokenLink = -1;
    private int tokenLink2 = -1;
    private int tokenLink3 = -1;
    private int tokenLink4 = -1;
    private int tokenLink5 = -1;
    /**
     * Payloads are written as they are, except Token[] arrays. They must be Serializable, or
     * ObjectOutputStream fails with NotSerializableException.
     */
    private Object o;
    private Object o2;
    private Object o3;
    private Object o4;

    private SerializableActionRecord() {}

    public static SerializableActionRecord valueOf(ActionRecord rec, ActionRecordSerializer serializer) {
        SerializableActionRecord retVal = new SerializableActionRecord();
        retVal.action = rec.getAction();
        retVal.key = rec.getKey();
        retVal.o = encodeObject(rec.getO(), serializer);
        retVal.o2 = encodeObject(rec.getO2(), serializer);
        retVal.o3 = encodeObject(rec.getO3(), serializer);
        retVal.o4 = encodeObject(rec.getO4(), serializer);
        return retVal;
    }

    /**
     * The class must be exactly Token[]. An array typed to a subclass has a different class, so it
     * is kept as it is rather than converted to indices.
     */
    private static Object encodeObject(Object o, ActionRecordSerializer serializer) {
        if (o == null)
            return null;
        else if (o.getClass() != Token[].class)
            return o;
        else
            return new SeveralTokens((Token[]) o, serializer);
    }

    /**
     * ActionKey payloads go through the same key map as the record's key, so they share recreated
     * instances. A SeveralTokens becomes a Token[] again.
     */
    private static Object decodeObject(Object o, ActionRecordSerializer serializer) {
        if (o == null)
            return null;
        else if (o instanceof ActionKey)
            return serializer.findOrCreateRealKey((ActionKey) o);
        else if (o.getClass() != SeveralTokens.class)
            return o;
        else
            return ((SeveralTokens) o).getTokens(serializer);
    }

    /**
     * Ids of the key and of any key-valued payload are registered with ActionKeyImpl before
     * findOrCreateRealKey creates any new key. Parents reached only through those keys are not
     * registered here.
     */
    ActionRecord create(Token token, Token token2, Token token3, Token token4, Token token5,
        ActionRecordSerializer serializer)
    {
        avoidKeyIdConflict(key);
        avoidKeyIdConflict(o);
        avoidKeyIdConflict(o2);
        avoidKeyIdConflict(o3);
        avoidKeyIdConflict(o4);
        ActionKey correctedKey = serializer.findOrCreateRealKey(key);
        return new ActionRecord(action, correctedKey, token, token2, token3, token4, token5,
            decodeObject(o, serializer), decodeObject(o2, serializer), decodeObject(o3, serializer),
            decodeObject(o4, serializer));
    }

    private static void avoidKeyIdConflict(Object key) {
        // Anything that is not a key, null included, is ignored.
        if (!(key instanceof ActionKey)) {
            return;
        }
        ActionKey deserializedKey = (ActionKey) key;
        // correction of ID:
        ActionKeyImpl.registerKeyId(deserializedKey.getId());
    }

    @Override
    public String toString() {
        return action +" k="+ key +" t="+ tokenLink
            +" t2="+ tokenLink2 +" t3="+ tokenLink3 +" t4="+ tokenLink4
            +" o="+ o +" o2="+ o2 +" o3="+ o3 +" o4="+ o4;
    }

    /**
     * Package-private accessors for the serializer; -1 means no token.
     */
    int getTokenLink() {
        return tokenLink;
    }

    void setTokenLink(int tokenLink) {
        this.tokenLink = tokenLink;
    }

    int getTokenLink2() {
        return tokenLink2;
    }

    void setTokenLink2(int tokenLink2) {
        this.tokenLink2 = tokenLink2;
    }

    int getTokenLink3() {
        return tokenLink3;
    }

    void setTokenLink3(int tokenLink3) {
        this.tokenLink3 = tokenLink3;
    }

    int getTokenLink4() {
        return tokenLink4;
    }

    void setTokenLink4(int tokenLink4) {
        this.tokenLink4 = tokenLink4;
    }

    int getTokenLink5() {
        return tokenLink5;
    }

    void setTokenLink5(int tokenLink5) {
        this.tokenLink5 = tokenLink5;
    }
}
