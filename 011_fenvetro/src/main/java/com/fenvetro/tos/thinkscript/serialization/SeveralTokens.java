/*
 * Stores an array of tokens as indices into the serializer's token list, so a Token[] payload can
 * be written and rebuilt. Length and element order are kept.
 */
package com.fenvetro.tos.thinkscript.serialization;

import com.fenvetro.tos.thinkscript.script.javacc.Token;

import java.io.Serializable;
import java.util.Arrays;

class SeveralTokens implements Serializable {
        private static final long serialVersionUID = -2849908381770230944L;
        private final int[] serializableTokens;

        /**
         * Each element must be among the collected tokens or findLink throws NullPointerException.
         * Null elements become -1.
         */
        SeveralTokens(Token[] tokens, ActionRecordSerializer serializer) {
            int length = tokens.length;
            this.serializableTokens = new int[length];
            for (int i = 0; i < length; i++) {
                serializableTokens[i] = serializer.findLink(tokens[i]);
            }
        }

        /**
         * Works only while deserializing, once tokens are rebuilt. An index of -1 comes back as
         * null, so [3,-1] yields token 3 and null.
         */
        public Token[] getTokens(ActionRecordSerializer serializer) {
            int length = serializableTokens.length;
            Token[] result = new Token[length];
            for (int i = 0; i < length; i++) {
                result[i] = serializer.findReconstructedToken(serializableTokens[i]);
            }
            return result;
        }

        @Override
        public String toString() {
            return "SeveralTokens{" +
                    "serializableTokens=" + Arrays.toString(serializableTokens) +
                    '}';
        }
    }
