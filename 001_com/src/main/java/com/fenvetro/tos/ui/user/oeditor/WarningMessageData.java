package com.fenvetro.tos.ui.user.oeditor;

import java.awt.GridBagConstraints;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Describes a warning dialog: the message, optional input components, button texts, the audience,
 * and whether confirmation is needed.
 */
public class WarningMessageData {
    /**
     * Interface used to process the input and provide a {@link WarningMessageDialogInput},
     * given the text of each component keyed by the component's index
     */
    public interface InputProcessor {
        /**
         * Keys are the indices returned by addComponent.
         */
        WarningMessageDialogInput processInput(Map<Integer, String> componentIndexToText);
    }
    
    public enum UserType {
        END_USER,
        BROKER,
        ALL
    }
    
    public enum ComponentType {
        CHECKBOX,
        NO_YES_RADIO_BUTTONS,
        PROP_CHECKBOX
    }

    // The message text of the dialog
    private final String messageText;

    // The component data shown along with the messageText
    private final List<ComponentData> components;

    // The text for the Confirm and Send button
    private final String confirmAndSendButtonText;

    // The text for the Return to Order button
    private final String returnToOrderButtonText;

    // Who will see this dialog
    private final UserType userType;

    // Whether this message needs confirmation from the user to continue an action
    private final boolean isConfirmationNeeded;
    
    private final InputProcessor inputProcessor;

    public WarningMessageData(String messageText, @Nullable String confirmAndSendButtonText,
        @Nullable String returnToOrderButtonText, UserType userType, boolean isConfirmationNeeded,
        @Nullable InputProcessor inputProcessor)
    {
        this.messageText = messageText;
        this.confirmAndSendButtonText = confirmAndSendButtonText;
        this.returnToOrderButtonText = returnToOrderButtonText;
        this.userType = userType;
        this.isConfirmationNeeded = isConfirmationNeeded;
        this.inputProcessor = inputProcessor;

        // The list starts empty, so the message counts as plain until a component is added.
        components = new ArrayList<>();
    }
    
    /**
     * Constructor for plain messages without extra components
     */
    public WarningMessageData(String messageText, UserType userType) {
        // The shorter constructors always require confirmation and leave both button texts null.
        this(messageText, null, null, userType, true, null);
    }

    public WarningMessageData(String messageText, UserType userType, InputProcessor inputProcessor) {
        this(messageText, null, null, userType, true, inputProcessor);
    }

    public WarningMessageData(String messageText) {
        // With no user type given, the dialog targets UserType.ALL.
        this(messageText, null, null, UserType.ALL, true, null);
    }

    public String getMessageText() {
        return messageText;
    }
    
    public InputProcessor getInputProcessor() {
        return inputProcessor;
    }

    /**
     * Adds a new component to the Warning Message Dialog and returns the Index at which
     * the component was added.
     * Any Input must be inserted using the Index given by this method.
     * @param componentData ComponentData
     * @return index at which the component was added or -1
     */
    public int addComponent(ComponentData componentData) {
        // ArrayList.add returns true, so this yields the new component's index: the third
        // component added gets index 2.
        boolean success = components.add(componentData);
        return success ? components.size() -1 : -1;
    }

    public int addComponent(ComponentType componentType, String message, GridBagConstraints gbc, String defaultValue, String clauseToContinue) {
        return addComponent(new ComponentData(componentType, message, gbc, defaultValue, clauseToContinue));
    }

    public int addComponent(ComponentType componentType, String message, GridBagConstraints gbc, String value) {
        // This form uses the value as the default and an empty clauseToContinue.
        return addComponent(new ComponentData(componentType, message, gbc, value, ""));
    }

    public List<ComponentData> getComponentData() {
        // A read-only view of the list, so components added later still appear through it.
        return Collections.unmodifiableList(components);
    }
    
    public String getConfirmAndSendButtonText() {
        return confirmAndSendButtonText;
    }

    public String getReturnToOrderButtonText() {
        return returnToOrderButtonText;
    }

    public UserType getUserType() {
        return userType;
    }

    public boolean isConfirmationNeeded() {
        return isConfirmationNeeded;
    }
    
    /**
     * @return True if the message is plain text (without any components)
     */
    public boolean isPlainTextMessage() {
        return components.isEmpty();
    }

    /**
     * One input component of the dialog: its type, label text, grid placement, default value and
     * clauseToContinue text.
     */
    public static class ComponentData {
        private final ComponentType componentType;
        private final String message;
        private final GridBagConstraints gbc;
        private final String defaultValue;
        private final String clauseToContinue;

        public ComponentData(ComponentType componentType, String message, GridBagConstraints gbc,
            String defaultValue, String clauseToContinue)
        {
            this.componentType = componentType;
            this.message = message;
            this.gbc = gbc;
            this.defaultValue = defaultValue;
            this.clauseToContinue = clauseToContinue;
        }

        public ComponentType getComponentType() {
            return componentType;
        }

        public String getMessage() {
            return message;
        }

        public GridBagConstraints getGbc() {
            return gbc;
        }

        public String getDefaultValue() {
            return defaultValue;
        }

        public String getClauseToContinue() {
            return clauseToContinue;
        }
    }
}
