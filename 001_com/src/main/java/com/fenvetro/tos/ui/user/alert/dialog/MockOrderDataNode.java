/*
 * An order node that keeps the alert settings edited in the alert panel, either on its own or
 * mirrored into a delegate node. Its base is a market stock order with no legs. Getters read the
 * delegate when one is set and this node's own state otherwise. Setters always store locally first
 * and then push the values on to the delegate. getSymbol is null and the leg list is empty until a
 * delegate is attached.
 */
package com.fenvetro.tos.ui.user.alert.dialog;

import com.fenvetro.tos.data.AlertData;
import com.fenvetro.tos.data.OrderData;
import com.fenvetro.tos.data.OrderLeg;
import com.fenvetro.tos.data.SoundTag;
import com.fenvetro.tos.enums.AlertStatus;
import com.fenvetro.tos.enums.OrderType;
import com.fenvetro.tos.enums.Spread;
import com.fenvetro.tos.ui.user.util.OrderDataNode;

import java.util.Collections;
import java.util.List;

/**
 * Fake order node that stores alert panel state without editing any order.
 *
 * <p> Without a delegate node it has an empty leg list, but it may have some alert properties that can be
 * edited using alert panel.
 *
 * <p> A delegate node may be set by calling changeNode method; its alert properties are then kept in sync.
 */
public class MockOrderDataNode extends OrderDataNode {
    private static final long serialVersionUID = -541997962731372894L;
    /**
     * The delegate. While it is null, every getter falls back to this node's own stored values.
     */
    private OrderDataNode node = null;

    public MockOrderDataNode() {
        super(new OrderData(Spread.STOCK, OrderType.MARKET, Collections.<OrderLeg>emptyList()));
    }

    @Override
    public List<OrderLeg> getLegs() {
        return node != null ? node.getLegs() : Collections.<OrderLeg>emptyList();
    }

    /**
     * Uses the super getters on purpose, because the overridden getters would read the delegate's
     * own values back. Only silent, repeat, trigger time and sound tag are copied. A candle
     * symbol, price increment, last bar time or description set before attaching is not copied, so
     * afterwards the getter returns the delegate's value. Passing null detaches the delegate.
     */
    public void changeNode(OrderDataNode node) {
        this.node = node;
        if (this.node != null) {
            this.node.setAlertSilent(super.isAlertSilent());
            this.node.setAlertRepeat(super.isAlertRepeat());
            this.node.setTriggerTime(super.getTriggerTime());
            this.node.setSoundTag(super.getSoundTag());
        }
    }

    /**
     * Re-pushes the four synced properties to the current delegate; with no delegate this does
     * nothing.
     */
    public void update() {
        changeNode(node);
    }

    @Override
    public String getSymbol() {
        return node != null ? node.getSymbol() : null;
    }

    @Override
    public AlertData convertAsAlert() {
        // Without a delegate, the alert is built by the base class from this node's own data.
        return node == null ? super.convertAsAlert() : node.convertAsAlert();
    }

    @Override
    public boolean isAlertSilent() {
        return node == null ? super.isAlertSilent() : node.isAlertSilent();
    }

    @Override
    public boolean isAlertRepeat() {
        return node == null ? super.isAlertRepeat() : node.isAlertRepeat();
    }

    @Override
    public long getTriggerTime() {
        return node == null ? super.getTriggerTime() : node.getTriggerTime();
    }

    @Override
    public SoundTag getSoundTag() {
        return node == null ? super.getSoundTag() : node.getSoundTag();
    }

    @Override
    public AlertStatus getAlertStatus() {
        // There is no setter override for status, so with a delegate the status is read only from
        // the delegate.
        return node == null ? super.getAlertStatus() : node.getAlertStatus();
    }

    @Override
    public void setAlertSilent(boolean alert_silent) {
        super.setAlertSilent(alert_silent);
        update();
    }

    @Override
    public void setAlertRepeat(boolean alert_repeat) {
        super.setAlertRepeat(alert_repeat);
        update();
    }

    @Override
    public void setAlertCandleSymbol(String alert_candle_symbol) {
        // The candle symbol is not among the properties changeNode copies, so it is written to the
        // delegate directly; update then re-pushes the other four.
        super.setAlertCandleSymbol(alert_candle_symbol);
        if (node != null) {
            node.setAlertCandleSymbol(alert_candle_symbol);
        }
        update();
    }

    @Override
    public String getAlertCandleSymbol() {
        return node == null ? super.getAlertCandleSymbol() : node.getAlertCandleSymbol();
    }

    @Override
    public void setAlertPriceIncrementPerBar(double alert_price_increment_per_bar) {
        super.setAlertPriceIncrementPerBar(alert_price_increment_per_bar);
        if (node != null) {
            node.setAlertPriceIncrementPerBar(alert_price_increment_per_bar);
        }
        update();
    }

    @Override
    public double getAlertPriceIncrementPerBar() {
        return node == null ? super.getAlertPriceIncrementPerBar() : node.getAlertPriceIncrementPerBar();
    }

    @Override
    public void setAlertLastBarTime(long alert_last_bar_time) {
        super.setAlertLastBarTime(alert_last_bar_time);
        if (node != null) {
            node.setAlertLastBarTime(alert_last_bar_time);
        }
        update();
    }

    @Override
    public long getAlertLastBarTime() {
        return node == null ? super.getAlertLastBarTime() : node.getAlertLastBarTime();
    }

    @Override
    public void setAlertDescription(String alert_description) {
        super.setAlertDescription(alert_description);
        if (node != null) {
            node.setAlertDescription(alert_description);
        }
        update();
    }

    @Override
    public String getAlertDescription() {
        return node == null ? super.getAlertDescription() : node.getAlertDescription();
    }

    @Override
    public void setTriggerTime(long trigger_time) {
        super.setTriggerTime(trigger_time);
        update();
    }

    @Override
    public void setSoundTag(SoundTag alert_sound_tag) {
        super.setSoundTag(alert_sound_tag);
        update();
    }
}
