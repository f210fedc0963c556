/*
 * Shows a score as right-aligned text with an arrow icon on its right; the arrow is coloured per
 * theme. setValue stores the value and updates both child labels. getToolTipText hit-tests the
 * mouse against each child and returns the score label's own tooltip or, over the arrow, the text
 * from the value's tooltip factory.
 */
package com.fenvetro.tos.ui.user.phasescores;

import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomLabel;
import com.fenvetro.tos.ui.seahorselaf.controls.custom.CustomPanel;
import com.fenvetro.tos.ui.seahorselaf.controls.icon.SeahorseColoredCharacterIcon;
import com.fenvetro.tos.ui.seahorselaf.lafaware.border.SeahorseEmptyBorder;
import com.fenvetro.tos.ui.seahorselaf.lafaware.layout.SeahorseBorderLayout;
import com.fenvetro.tos.ui.seahorselaf.scheme.color.palette.ColorKey;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.color.ComponentColorScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.control.size.LayoutSizeScheme;
import com.fenvetro.tos.ui.seahorselaf.scheme.font.IconFontCharacter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.ResourceGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleColorGetter;
import com.fenvetro.tos.ui.seahorselaf.scheme.resourcegetter.SimpleLayoutSizeSchemeGetter;
import com.fenvetro.tos.ui.user.centrals.phasescores.PhaseScoresArrow;
import com.fenvetro.tos.ui.user.centrals.phasescores.PhaseScoresValue;
import com.fenvetro.tos.ui.user.plaf.EmptyIcon;
import com.fenvetro.tos.ui.user.util.TruncatedValueTooltip;
import com.fenvetro.tos.ui.user.util.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Value component to show score with an arrow.
 */
class ScorePanel extends CustomPanel {

    private static final ResourceGetter<LayoutSizeScheme> LAYOUT_SIZE_SCHEME_GETTER =
        new SimpleLayoutSizeSchemeGetter(10, null);
    private static final ResourceGetter<Color> ARROW_UP_COLOR_GETTER =
        new SimpleColorGetter(ColorKey.D_119, ColorKey.B_219);
    private static final ResourceGetter<Color> ARROW_DOWN_COLOR_GETTER =
        new SimpleColorGetter(ColorKey.D_137, ColorKey.B_229);


    private final CustomLabel scoreLabel;
    private final JLabel arrowLabel;
    /**
     * Starts as EMPTY, so getValue and the arrow tooltip have a value before setValue is ever
     * called.
     */
    private PhaseScoresValue value = PhaseScoresValue.EMPTY;
    private final Icon arrowUpIcon = new SeahorseColoredCharacterIcon(IconFontCharacter.ARROW_UP,
        ARROW_UP_COLOR_GETTER);
    private final Icon arrowDownIcon = new SeahorseColoredCharacterIcon(IconFontCharacter.ARROW_DOWN,
        ARROW_DOWN_COLOR_GETTER);
    /**
     * The NONE case uses this icon, built from the up icon, so the arrow label is still given an
     * icon instead of none.
     */
    private final Icon arrowNoneIcon = new EmptyIcon(arrowUpIcon);

    public ScorePanel(ResourceGetter<ComponentColorScheme> labelColorSchemeGetter) {
        setLayout(new SeahorseBorderLayout(0.5f, 0));
        setBorder(new SeahorseEmptyBorder(0, 0, 0, 0.5f));
        setLayoutSizeSchemeGetter(LAYOUT_SIZE_SCHEME_GETTER);

        // add the arrow
        arrowLabel = new JLabel();
        // The arrow takes the east edge and the score label fills the centre. Right alignment
        // keeps the score text next to the arrow.
        add(arrowLabel, BorderLayout.EAST);

        // add the label
        scoreLabel = new CustomLabel();
        scoreLabel.setColorSchemeGetter(labelColorSchemeGetter);
        scoreLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        // Whatever tooltip this installs on the label is what getToolTipText returns while the
        // mouse is over the score.
        new TruncatedValueTooltip(scoreLabel);
        add(scoreLabel, BorderLayout.CENTER);
    }

    /**
     * Sets the value.
     *
     * @param value the value to set
     */
    public void setValue(PhaseScoresValue value) {
        // The value must not be null, since its score and arrow are read at once.
        this.value = value;
        scoreLabel.setText(value.getScore());
        arrowLabel.setIcon(chooseIcon(value.getArrow()));
    }

    private Icon chooseIcon(PhaseScoresArrow arrow) {
        // A null arrow makes the switch throw NullPointerException. The throw after the switch
        // also satisfies the compiler, which requires every path to return.
        switch (arrow) {
            case UP:
                return arrowUpIcon;
            case DOWN:
                return arrowDownIcon;
            case NONE:
                return arrowNoneIcon;
        }
        throw new IllegalStateException("Unknown arrow");
    }

    public PhaseScoresValue getValue() {
        return value;
    }

    @Override
    public String getToolTipText(MouseEvent me) {
        Component mouseComponent = me.getComponent();
        Point mousePoint = me.getPoint();

        // The event point is converted into each child's own coordinates before contains is
        // called; the score label is tested first.
        Point point = Util.convertPointFromAncestor(mouseComponent, mousePoint, scoreLabel);
        if (scoreLabel.contains(point)) {
            return scoreLabel.getToolTipText();
        }

        point = Util.convertPointFromAncestor(mouseComponent, mousePoint, arrowLabel);
        if (arrowLabel.contains(point)) {
            // The arrow tooltip is built only when asked for, through the value's factory;
            // anywhere outside both labels, null means no tooltip.
            return value.getTooltipFactory().get();
        }

        return null;
    }
}
