// Stand-in for the chart engine (com.fenvetro.toschart): the messages the chart engine shows.
package com.fenvetro.toschart.model;

import com.fenvetro.toschart.facade.message.DefaultExplanationMessage;

/**
 * A message the chart engine shows of its own, of a type the user may disable.
 */
public class BuiltinExplanationMessage extends DefaultExplanationMessage {
    private final MessageType type;

    public BuiltinExplanationMessage(MessageType type, String message) {
        super(message);
        this.type = type;
    }

    public MessageType getType() {
        return type;
    }

    /**
     * The types of the messages, stored by their code.
     */
    public enum MessageType {
        /**
         * The symbol has no bars in the time frame.
         */
        NO_DATA(1),
        /**
         * A warning about the chart, such as a study that failed.
         */
        WARNING(2);

        private final int value;

        MessageType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * The type of the code, or null for a code no type has.
         */
        public static MessageType findByCode(int code) {
            for (MessageType type : values()) {
                if (type.value == code) {
                    return type;
                }
            }
            return null;
        }
    }
}
