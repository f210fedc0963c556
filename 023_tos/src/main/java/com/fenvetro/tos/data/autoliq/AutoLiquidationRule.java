/*
 * Holds one auto-liquidation rule: its threshold, the accounts it covers, an optional daily time
 * window, the action to take and the message texts to send when it fires. Window bounds are stored
 * as compact HHMM numbers, so 14:35 is 1435. The static helpers convert between those numbers and
 * epoch milliseconds using the JVM default time zone. isActive(long) checks the time of day of a
 * timestamp against the window, and getNextFireTime finds the next moment a given HHMM time
 * occurs.
 */
package com.fenvetro.tos.data.autoliq;

import com.fenvetro.tos.audit.serialization.impl.AutoLiquidationRuleSerializer;
import com.fenvetro.tos.audit.serialization.impl.SerializerFactory;
import com.fenvetro.tos.data.AccountList;
import com.fenvetro.tos.util.TradingTime;

import java.io.Serializable;
import java.util.Calendar;

public class AutoLiquidationRule implements Serializable {

	static {
		SerializerFactory.registerClass(AutoLiquidationRule.class);
		SerializerFactory.register(AutoLiquidationRule.class, new AutoLiquidationRuleSerializer());
	}

	private static final long serialVersionUID = 7780597392736928618L;

	public static final int ID_UNDEFINED = 0;

	/**
	 * Matches the -1 default of activeFrom and activeTo, which hasSchedule treats as no window.
	 */
	public static final int SCHEDULE_UNDEFINED = -1;

	public static final int MAX_NAME_LENGTH = 100;

	private int id;

	private String name;

	private boolean isActive;

	private AccountList accountList;

	private long activeFrom = -1;

	private long activeTo = -1;

	private int threshold; // in %, numeric value like 463

	private AutoLiquidationRuleAction action = AutoLiquidationRuleAction.NOTIFY;

	private String emailText;
	
	private String emailSubject;
	
	private String shortMessage;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isActive() {
		return isActive;
	}

	public void setActive(boolean isActive) {
		this.isActive = isActive;
	}

	/**
	 * A null account list marks a rule that covers every account; setForAllAccounts sets it back
	 * to null.
	 */
	public boolean isForAllAccounts() {
		return accountList == null;
	}

	public AccountList getAccountList() {
		return accountList;
	}

	public void setAccountList(AccountList accountList) {
		this.accountList = accountList;
	}

	public void setForAllAccounts() {
		this.accountList = null;
	}

	/**
	 * Both bounds must be set; if either is still -1 the rule has no window.
	 */
	public boolean hasSchedule() {
		return !(activeFrom == -1 || activeTo == -1);
	}

	public long getActiveFrom() {
		return activeFrom;
	}

	public void setActiveFrom(long activeFrom) {
		this.activeFrom = activeFrom;
	}

	public long getActiveTo() {
		return activeTo;
	}

	public void setActiveTo(long activeTo) {
		this.activeTo = activeTo;
	}

	public int getThreshold() {
		return threshold;
	}

	/**
	 * Divides the stored whole number by 100, so 463 becomes 4.63.
	 */
	public double getFractionalThreshold() {
		return threshold / 100d;
	}

	public void setThreshold(int threshold) {
		this.threshold = threshold;
	}

	public AutoLiquidationRuleAction getAction() {
		return action;
	}

	public void setAction(AutoLiquidationRuleAction action) {
		this.action = action;
	}

	public String getEmailText() {
		return emailText;
	}

	public void setEmailText(String emailText) {
		this.emailText = emailText;
	}

	/**
	 * Looks only at the schedule, not at the isActive flag, and with no window every time passes.
	 * Both bounds are inclusive: with a window of 930 to 1600, 16:00 gives true and 16:01 (1601)
	 * gives false.
	 */
	public boolean isActive(long time) {
		if (hasSchedule()) {
			long currentCompactTime = toCompactTime(time);
			if (currentCompactTime < getActiveFrom() || getActiveTo() < currentCompactTime) {
				return false;
			}
		}
		return true;
	}

	@Override
	public String toString() {
		return "AutoLiquidationRule{" + "id=" + id + ", name='" + name + '\'' + ", isActive=" + isActive
				+ ", accountList=" + accountList + ", activeFrom=" + activeFrom + ", activeTo=" + activeTo
				+ ", threshold=" + threshold + ", action=" + action + ", emailSubject=" + emailSubject + ", emailText=" + emailText + ", shortMessage=" + shortMessage + '}';
	}

	/**
	 * Drops the date and the seconds: 14:35:59 becomes 14*100+35 = 1435.
	 */
	public static long toCompactTime(long time) {
		final Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		return c.get(Calendar.HOUR_OF_DAY) * 100 +
				c.get(Calendar.MINUTE);
	}

	/**
	 * Takes its date from TradingTime.getMillis() and sets the given hour and minute with zero
	 * seconds, so 1435 yields 14:35:00.000 on that day.
	 */
	public static long fromCompactTime(long compcatTime) {
		final Calendar c = Calendar.getInstance();
		c.setTimeInMillis(TradingTime.getMillis());
		c.set(Calendar.HOUR_OF_DAY, (int) compcatTime / 100);
		c.set(Calendar.MINUTE, (int) compcatTime % 100);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/**
	 * Builds HH:MM:00.000 on the day of currentTime and moves it one day forward if that moment is
	 * already past. With 930 and a current time of 10:00, the result is 09:30 on the next day. A
	 * current time of exactly 09:30:00.000 returns that same instant.
	 */
	public static long getNextFireTime(long compactTime, long currentTime) {
		final Calendar c = Calendar.getInstance();
		c.setTimeInMillis(currentTime);

		c.set(Calendar.HOUR_OF_DAY, (int) compactTime / 100);
		c.set(Calendar.MINUTE, (int) compactTime % 100);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		if (c.getTimeInMillis() < currentTime) {
			c.add(Calendar.DATE, 1);
		}
		return c.getTimeInMillis();
	}

	public String getEmailSubject() {
		return emailSubject;
	}

	public void setEmailSubject(String emailSubject) {
		this.emailSubject = emailSubject;
	}

	public String getShortMessage() {
		return shortMessage;
	}

	public void setShortMessage(String shortMessage) {
		this.shortMessage = shortMessage;
	}

}
