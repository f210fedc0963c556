/*
 * Turns a list of action records into a form Java serialization can write, and rebuilds it on
 * read. The records' tokens form a graph through next and specialToken. On write, every token
 * reachable from the records is gathered and numbered in token2Position, then stored once as a
 * SerializableToken. Token links and each record's token references become those numbers, with -1
 * for null. The stream holds the record list, then the token list. On read, all tokens are rebuilt
 * and relinked by index first, and then the records are recreated. Serialized action keys are
 * mapped through reconstructActionKeys, so records that shared a key share its recreated instance.
 */
package com.fenvetro.tos.thinkscript.serialization;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.thinkscript.script.ActionKey;
import com.fenvetro.tos.thinkscript.script.ActionKeyImpl;
import com.fenvetro.tos.thinkscript.script.ActionRecord;
import com.fenvetro.tos.thinkscript.script.data.ArrayListActionRecord;
import com.fenvetro.tos.thinkscript.script.data.ListActionRecord;
import com.fenvetro.tos.thinkscript.script.javacc.Token;
import com.fenvetro.util.CloseableUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ActionRecordSerializer {
    private static final Logging LOG = Logging.getLogging(ActionRecordSerializer.class);
    /**
     * Token to its index in sTokens; filled only on the write path.
     */
    private final Map<Token, Integer> token2Position = new HashMap<>();
    private final List<SerializableToken> sTokens;
    private final List<SerializableActionRecord> sRecords;
    /**
     * Set by deserialize; the index lookup used by records and SeveralTokens needs it to be set
     * first.
     */
    private List<Token> reconstructedTokens;
    /**
     * Serialized key to its recreated key, so each distinct key is built once per read.
     */
    private final Map<ActionKey,ActionKey> reconstructActionKeys = new HashMap<>();

    private static ActionRecordSerializer valueOf(ListActionRecord records) {
        ActionRecordSerializer instance = new ActionRecordSerializer(new ArrayList<SerializableToken>(),
                new ArrayList<SerializableActionRecord>());
        instance.convert2serializable(records);
        return instance;
    }

    @SuppressWarnings("unchecked")
    public static ActionRecordSerializer readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        List<SerializableActionRecord> sRecords = (List<SerializableActionRecord>) in.readObject();
        List<SerializableToken> sTokens = (ArrayList<SerializableToken>) in.readObject();
        return new ActionRecordSerializer(sTokens, sRecords);
    }

    private ActionRecordSerializer(List<SerializableToken> sTokens, List<SerializableActionRecord> sRecords) {
        this.sTokens = sTokens;
        this.sRecords = sRecords;
    }

    /**
     * Parents are recreated before children. For a chain root, a, b, asking for b creates root,
     * then a under root, then b under a. Memoization makes a later request for a, or another child
     * of root, reuse those instances.
     */
    public ActionKey findOrCreateRealKey(ActionKey serializedKey) {
        assert serializedKey != null;

        ActionKey newOne = reconstructActionKeys.get(serializedKey);
        if (newOne != null)
            return newOne;

        ActionKey parentKey = serializedKey.getParent();
        ActionKey parentActionKey = parentKey != null ? findOrCreateRealKey(parentKey) : null;
        newOne = ActionKeyImpl.create(parentActionKey, serializedKey.getType());
        reconstructActionKeys.put(serializedKey, newOne);
        return newOne;
    }

    /**
     * Runs once per instance, as the assert on the empty key map shows. Records keep their stored
     * order and resolve their tokens by index.
     */
    private ListActionRecord reconstructRecords(List<SerializableActionRecord> sRecords) {
        assert reconstructActionKeys.isEmpty();
        ListActionRecord retVal = new ArrayListActionRecord();
        for (SerializableActionRecord sRec : sRecords) {
            final Token token = findReconstructedToken(sRec.getTokenLink());
            final Token token2 = findReconstructedToken(sRec.getTokenLink2());
            final Token token3 = findReconstructedToken(sRec.getTokenLink3());
            final Token token4 = findReconstructedToken(sRec.getTokenLink4());
            final Token token5 = findReconstructedToken(sRec.getTokenLink5());

            ActionRecord actionRecord = sRec.create(token, token2, token3, token4, token5, this);
            retVal.add(actionRecord);
        }

        return retVal;
    }

    /**
     * Three passes. The first maps each token to its list position and asserts there are no
     * duplicates. The second converts every token. The third sets next and specialToken. Linking
     * must wait for all conversions because a link can point forward: a token whose nextTokenCode
     * is 2 gets element 2 as next, even when it sits at index 0.
     */
    private static List<Token> reconstructTokens(List<SerializableToken> sTokens) {
        List<Token> reconstructedTokens = new ArrayList<>();

        Map<SerializableToken, Integer> tokensPosition = new HashMap<>();
        for (int i = 0; i < sTokens.size(); i++) {
            SerializableToken token = sTokens.get(i);
            assert !tokensPosition.containsKey(token);
            tokensPosition.put(token, i);
        }
        assert tokensPosition.size() == sTokens.size();

        for (SerializableToken sToken : sTokens) {
            reconstructedTokens.add(sToken.convert());
        }

        for (SerializableToken sToken : sTokens) {
            int curTokenIndex = tokensPosition.get(sToken);
            Token curToken = findReconstructedToken(curTokenIndex, reconstructedTokens);
            int nextTokenIndex = sToken.nextTokenCode;
            curToken.next = findReconstructedToken(nextTokenIndex, reconstructedTokens);
            int specialTokenIndex = sToken.specialTokenCode;
            curToken.specialToken = findReconstructedToken(specialTokenIndex, reconstructedTokens);
        }
        return reconstructedTokens;
    }

    public Token findReconstructedToken(int index) {
        return findReconstructedToken(index, reconstructedTokens);
    }

    private static Token findReconstructedToken(int index, List<Token> reconstructedTokens) {
        // -1 is the null marker written by findLink.
        return index == -1 ? null : reconstructedTokens.get(index);
    }

    /**
     * The order matters. Collect all tokens, number them, resolve their links, then encode the
     * records. Both findLink and the SeveralTokens encoding inside
     * SerializableActionRecord.valueOf need token2Position to be complete. Tokens inside Token[]
     * payloads must also be reachable from a record's token fields, or findLink throws.
     */
    private void convert2serializable(ListActionRecord recs) {
        Set<Token> watchedTokens = new HashSet<>();
        for (ActionRecord curRec : recs) {
            addToAll(curRec.getToken(), watchedTokens);
            addToAll(curRec.getToken2(), watchedTokens);
            addToAll(curRec.getToken3(), watchedTokens);
            addToAll(curRec.getToken4(), watchedTokens);
            addToAll(curRec.getToken5(), watchedTokens);
        }

        createSerializableTokens(watchedTokens);

        resolveSTokenLinks(watchedTokens);

        for (ActionRecord curRec : recs) {
            SerializableActionRecord recClone = SerializableActionRecord.valueOf(curRec, this);
            recClone.setTokenLink(findLink(curRec.getToken()));
            recClone.setTokenLink2(findLink(curRec.getToken2()));
            recClone.setTokenLink3(findLink(curRec.getToken3()));
            recClone.setTokenLink4(findLink(curRec.getToken4()));
            recClone.setTokenLink5(findLink(curRec.getToken5()));
            sRecords.add(recClone);
        }
    }

    /**
     * Depth-first walk along next and specialToken. The contains checks stop at tokens already
     * seen, so a shared tail or a cycle is visited only once.
     */
    private static void addToAll(Token curToken, Set<Token> watchedTokens) {
        if (curToken == null)
            return;
        watchedTokens.add(curToken);
        if (curToken.next != null) {
            Token lookupNextToken = curToken.next;
            if (!watchedTokens.contains(lookupNextToken)) {
                addToAll(curToken.next, watchedTokens);
            }
        }
        if (curToken.specialToken != null) {
            Token lookupSpecialToken = curToken.specialToken;
            if (!watchedTokens.contains(lookupSpecialToken)) {
                addToAll(curToken.specialToken, watchedTokens);
            }
        }
    }

    /**
     * Indices run from 0 in HashSet iteration order. Because the list starts empty, add at each
     * position appends, which keeps token2Position and sTokens in step.
     */
    private void createSerializableTokens(Set<Token> watchedTokens) {
        int position = -1;
        for (Token curToken : watchedTokens) {
            position++;
            token2Position.put(curToken, position);
            sTokens.add(position, SerializableToken.valueOf(curToken));
        }
    }

    /**
     * Runs after every token has an index, so a link to any collected token resolves.
     */
    private void resolveSTokenLinks(Set<Token> watchedTokens) {
        for (Token curToken : watchedTokens) {
            SerializableToken cloneForCurrent = findSToken(curToken);

            cloneForCurrent.nextTokenCode = findLink(curToken.next);
            cloneForCurrent.specialTokenCode = findLink(curToken.specialToken);
        }
    }

    private SerializableToken findSToken(Token token) {
        Integer index = token2Position.get(token);
        return sTokens.get(index);
    }

    /**
     * Null gives -1. A token that was never collected throws NullPointerException naming it,
     * instead of writing a bad index.
     */
    public int findLink(Token token) {
        if (token == null) return -1;
        Integer position = token2Position.get(token);
        if (position == null) throw new NullPointerException("No position for " + token);
        return (int) position;
    }

    /**
     * Any existing file is deleted and recreated, so the output replaces the old content. The
     * stream is closed in the finally block even when writing fails.
     */
    public static void write(ListActionRecord list, String fileName) throws IOException {
        LOG.info("Writing to " + fileName);
        ObjectOutputStream oos = null;
        try {
            File file = new File(fileName);
            if (file.exists())
                file.delete();
            if (!file.exists())
                file.createNewFile();
            oos = new ObjectOutputStream(new FileOutputStream(fileName));
            write(list, oos);
            LOG.info(fileName + " done!");
        } finally {
            CloseableUtil.close(oos);
        }
    }

    public static void write(ListActionRecord records, ObjectOutputStream out) throws IOException {
        ActionRecordSerializer outSerializer = valueOf(records);
        outSerializer.serialize(out);
    }

    /**
     * This order, records then tokens, is the order readObject reads back.
     */
    private void serialize(ObjectOutputStream out) throws IOException {
        out.writeObject(sRecords);
        out.writeObject(sTokens);
    }

    public static ListActionRecord read(ObjectInputStream oin) throws IOException, ClassNotFoundException {
        ActionRecordSerializer actionRecordSerializer = readObject(oin);
        return actionRecordSerializer.deserialize();
    }

    /**
     * Tokens must be rebuilt before records, because record creation looks tokens up by index.
     */
    private ListActionRecord deserialize() {
        this.reconstructedTokens = reconstructTokens(sTokens);
        return reconstructRecords(sRecords);
    }
}
