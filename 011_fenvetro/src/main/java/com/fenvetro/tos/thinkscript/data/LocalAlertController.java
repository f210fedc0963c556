/*
 * Binds a LocalAlert to the ArrayCreator that created it and runs it once per bar call. alert
 * reads the condition, lets LocalAlert.cond decide whether to fire, and sends a message and plays
 * a sound through the caller's GUI. The type, message and sound given to the constructor take
 * precedence over the per-call arguments. The per-call arguments are used only where the
 * constructor left a value undefined or null.
 */
package com.fenvetro.tos.thinkscript.data;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.Any;
import com.fenvetro.tos.thinkscript.ExpressionState;
import com.fenvetro.tos.thinkscript.constants.AlertType;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;
import com.fenvetro.tos.thinkscript.functions.InternalFunctions;
import com.fenvetro.tos.thinkscript.functions.annotations.DefaultThinkScriptConstantValue;
import com.fenvetro.tos.thinkscript.functions.annotations.FunctionParameterName;

public class LocalAlertController {
    /**
     * Localized error text with an English fallback, used when the alert type id does not resolve.
     */
    private static final String WRONG_ALERT_VALUE =
        LocalizerHook.getString_u("toschart.thinkscript.data.LocalAlertController.WrongAlertValue", 
        "Wrong alert value.");

    private final ArrayCreator parent;
    private final LocalAlert alert;

    /**
     * Creates a new local alert and remembers it in the caller's alerts configuration.
     */
    public LocalAlertController(final ArrayCreator caller,
                                final ExpressionState state,
                                final Any message,
                                final int alert_type,
                                final String sound)
    {
        this.parent = caller;

        this.alert = new LocalAlert();
        // A null message leaves the alert message null, so each call falls back to its text
        // argument.
        if (message != null)
            this.alert.setMessage(message.getString());
        // Passing LocalAlert.UNDEFINED_TYPE (-1) lets each call's type argument decide instead.
        this.alert.setType(alert_type);
        this.alert.setSound(sound);

        // The alert is registered with the caller's alerts configuration as soon as the controller
        // is built.
        caller.getAlertsConfiguration().rememberAlert(this.alert);
    }

    public void alert(final int current_bar,
                      final int def,
                      @FunctionParameterName("condition") final IDataHolder condition,
                      @FunctionParameterName("text") Any text,
                      @DefaultThinkScriptConstantValue(family="Alert", name="ONCE")
                      @FunctionParameterName("alert type") int type,
                      @DefaultThinkScriptConstantValue(family="Sound", name="NoSound")
                      @FunctionParameterName("sound") String sound
                      )
        throws ThinkScriptArgumentException
    {
        // A type stored at construction overrides the type argument.
        if (alert.getType() != LocalAlert.UNDEFINED_TYPE)
            type = alert.getType();

        // An unknown id throws before the condition is read, so the alert state is left unchanged.
        AlertType newType = AlertType.RESOLVER.findById(type);
        if (newType == null)
            throw new ThinkScriptArgumentException(WRONG_ALERT_VALUE);

        // The condition is read at current_bar with def passed through, then converted from double
        // to boolean.
        final boolean c = InternalFunctions.double2boolean(condition.takeValue2(current_bar, def));

        // cond returns false unless current_bar is the last real index, so only the live bar can
        // trigger output.
        boolean needAlert = alert.cond(current_bar, c, newType, parent.getScriptDataAccessApi());
        if (needAlert) {
            if (alert.isSendMessage()) {
                String msg = alert.getMessage();
                // The per-call text is used only when no message was fixed at construction.
                if (msg == null)
                    msg = text.getString();

                parent.takeGui().sendMessage(msg,
                                             parent.getNameAndInputs());
            }

            if (alert.isPlaySound()) {
                String sound_name = alert.getSound();
                // The sound argument is used only when no sound was fixed at construction.
                if (sound_name == null)
                    sound_name = sound;

                parent.takeGui().playSound(sound_name);
            }
        }
    }
}
