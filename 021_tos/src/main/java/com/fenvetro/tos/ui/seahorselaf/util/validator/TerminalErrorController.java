/*
 * Ends a validator chain by showing the accumulated errors on a component. It sets the component's
 * error state and shows the first message in an error balloon, or clears the state and hides the
 * balloon when there are no errors.
 */
package com.fenvetro.tos.ui.seahorselaf.util.validator;

import com.fenvetro.tos.ui.seahorselaf.controls.balloons.BalloonTipController;
import com.fenvetro.tos.ui.seahorselaf.controls.balloons.ErrorBalloonTip;

import java.util.Collection;

import javax.swing.JComponent;

class TerminalErrorController<T extends JComponent & ErrorProne> implements ErrorController {
    private final T component;

    private final ErrorBalloonTip balloonTip;
    private final BalloonTipController balloonTipController;

    public TerminalErrorController(T component) {
        this.component = component;

        balloonTip = new ErrorBalloonTip();
        balloonTipController = new BalloonTipController(balloonTip, component, false);
    }

    @Override
    public boolean textChanged(String validTextForLaterStages, Collection<String> errors) {
        if (errors.isEmpty()) {
            component.setErrorState(false);
            balloonTipController.hide();
        } else {
            component.setErrorState(true);
            // Only the first error is shown; in a chain that is the message of the earliest stage
            // that failed.
            balloonTip.setMessage(errors.iterator().next());
            balloonTipController.show(4);
        }

        return errors.isEmpty();
    }

    @Override
    public void dispose() {
        // Disposes only the balloon controller; the component keeps its current error state.
        balloonTipController.dispose();
    }
}
