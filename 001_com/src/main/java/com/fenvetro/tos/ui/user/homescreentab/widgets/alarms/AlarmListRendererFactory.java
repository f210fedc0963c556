package com.fenvetro.tos.ui.user.homescreentab.widgets.alarms;

import com.fenvetro.tos.ui.user.homescreentab.widgets.util.bignumber.BigNumberRenderer;
import com.fenvetro.tos.ui.user.homescreentab.widgets.util.bignumber.BigNumberRendererFactory;
import com.fenvetro.tos.ui.user.homescreentab.widgets.util.bignumber.DefaultMultiTitleRenderer;
import com.fenvetro.tos.ui.user.homescreentab.widgets.util.bignumber.DefaultMultiValueRenderer;
import com.fenvetro.tos.ui.user.homescreentab.widgets.util.bignumber.DefaultSingleTitleRenderer;
import com.fenvetro.tos.ui.user.homescreentab.widgets.util.bignumber.DefaultSingleValueRenderer;

import java.util.function.Function;

/**
 * Alarm renderer factory which transforms external {@link AlarmTitle} to text presentation.
 * If {@link AlarmTitle} has an icon setting, the title text will have an additional icon "\u27F2" inside.
 *
 * @see BigNumberPanel
 * @see AlarmTitle
 */
class AlarmListRendererFactory implements BigNumberRendererFactory<AlarmTitle, String> {
    @Override
    public BigNumberRenderer<AlarmTitle> createSingleTitleRenderer() {
        // Single and multi layouts share formatTitle, so a recurring alarm shows the icon in both.
        return new DefaultSingleTitleRenderer<>(AlarmListRendererFactory::formatTitle);
    }

    @Override
    public BigNumberRenderer<String> createSingleValueRenderer() {
        // Values reach the renderer already formatted by the model, so they are passed through
        // unchanged.
        return new DefaultSingleValueRenderer<>(Function.identity());
    }

    @Override
    public BigNumberRenderer<AlarmTitle> createMultiTitleRenderer() {
        return new DefaultMultiTitleRenderer<>(AlarmListRendererFactory::formatTitle);
    }

    @Override
    public BigNumberRenderer<String> createMultiValueRenderer() {
        return new DefaultMultiValueRenderer<>(Function.identity());
    }

    private static String formatTitle(AlarmTitle title) {
        if (title == null) {
            return null;
        }

        // if there is no icon for the title, just return the original text
        if (!title.hasIcon()) {
            return title.getText();
        }

        // add the icon to the original text of the title
        return title.getText() + " \u27F2";
    }
}
