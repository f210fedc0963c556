// Stand-in for the chart engine (com.fenvetro.toschart): collects what a balloon shows and where;
// the host program's component factory supplies the subclass that builds it.
package com.fenvetro.toschart.widgets.balloon;

import java.awt.Font;
import java.awt.Point;

import javax.swing.JComponent;

/**
 * Each setter stores its value in the field of the same name and returns this builder.
 */
public abstract class BalloonPopupBuilder {
    /**
     * The kinds of balloon.
     */
    public enum Type {
        INFO,
        ERROR,
        HELP,
        PLAIN
    }

    protected JComponent owner;
    protected Type type = Type.INFO;
    protected String header;
    protected String message;
    /** Shown in the balloon; left out when a link is set. */
    protected JComponent content;
    /** A web page whose text fills the balloon, in this font. */
    protected String link;
    protected Font font;
    /** A screen point to show the balloon at instead of next to the owner; may be null. */
    protected Point pointToShow;
    /** A static balloon stays put when the owner moves. */
    protected boolean statical;
    protected boolean withoutTail;
    /** A passive balloon does not take the focus. */
    protected boolean passive;

    public BalloonPopupBuilder withOwner(JComponent owner) {
        this.owner = owner;
        return this;
    }

    public BalloonPopupBuilder withType(Type type) {
        this.type = type;
        return this;
    }

    public BalloonPopupBuilder withHeader(String header) {
        this.header = header;
        return this;
    }

    public BalloonPopupBuilder withMessage(String message) {
        this.message = message;
        return this;
    }

    public BalloonPopupBuilder withContent(JComponent content) {
        this.content = content;
        return this;
    }

    public BalloonPopupBuilder withLink(String link, Font font) {
        this.link = link;
        this.font = font;
        return this;
    }

    public BalloonPopupBuilder withPointToShow(Point pointToShow) {
        this.pointToShow = pointToShow;
        return this;
    }

    public BalloonPopupBuilder withStatical(boolean statical) {
        this.statical = statical;
        return this;
    }

    public BalloonPopupBuilder withoutTail(boolean withoutTail) {
        this.withoutTail = withoutTail;
        return this;
    }

    public BalloonPopupBuilder withPassive(boolean passive) {
        this.passive = passive;
        return this;
    }

    public abstract BalloonPopup build();
}
