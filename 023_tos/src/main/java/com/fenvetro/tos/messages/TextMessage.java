/*
 * Holds a user text message with its content, font styling, email, SMS and push flags, its
 * targeting (user, account dictionary, domain segment or role) and its schedule and recurrence
 * times; every field is final except the isUpdate flag. Instances come only from the nested
 * Builder, because the constructor is private. The Builder keeps schedule and recurrence moments
 * as separate date and time parts, and build() merges each pair with combineDateTime into one
 * epoch-millisecond value. newBuilder(TextMessage) seeds a Builder from an existing message so a
 * caller can change a few fields and build a new one. The targeting fields drive isToAll,
 * isBroadcastMessage and addMessageTopics, where an account dictionary id of -1 and an undefined
 * domain segment both mean that target is not used.
 */
package com.fenvetro.tos.messages;

import com.fenvetro.tos.data.DomainSegmentHelper;
import com.fenvetro.tos.data.DomainSegmentPair;
import com.fenvetro.tos.data.SoundTag;
import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.data.dict.AccountDictionary;
import com.fenvetro.tos.enums.KeyId;
import com.fenvetro.tos.enums.UserLanguage;
import com.fenvetro.tos.util.TimeDef;

import java.awt.Color;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;

import org.apache.commons.lang3.time.DateUtils;
import org.jetbrains.annotations.Nullable;

/**
 * TextMessage represents user message
 */
public class TextMessage extends UserMessageBase implements RequirePermissionCheck {
	/**
	 * Message id the Builder starts with until setMessageId is called.
	 */
	public static final int ID_UNDEFINED = 0;
	/**
	 * Java serialization checks this value when reading a stream, so changing it makes previously
	 * serialized messages fail to deserialize.
	 */
	private static final long serialVersionUID = 3958340496782490782L;
	/**
	 * Max length of title
	 */
	private static final int MAX_TITLE_LENGTH = 40;
	protected final int messageId;
	protected final UserKey userKey;
	protected final Priority priority;
	protected final UserLanguage language;
	protected final String text;
	protected final String originalText;
	protected final int fontSize;
	protected final Color fontColor;
	protected final DomainSegmentPair domainSegment;
	/**
	 * -1 means no account dictionary target; this is the Builder default and the value tested by
	 * isToAll, isBroadcastMessage and addMessageTopics.
	 */
	protected final int accountDictionaryId;
	protected final boolean sendEmail;
	protected final boolean overrideUserSendEmail;
	protected final boolean sendSms;
	protected final boolean overrideUserSendSms;
	protected final boolean sendPush;
	protected final boolean overrideUserSendPush;
	protected final String accountDictionaryName;
	protected final String roleName;
	protected final SoundTag soundTag;
	protected final boolean alert;
	/**
	 * These three collections are transient, so they are null after Java deserialization; their
	 * getters return empty collections in that case.
	 */
	protected final transient List<Integer> domainSegmentUsers;
	protected final transient List<Integer> accountDictionaryUsers;
	protected final transient Set<Integer> userIdsByRole;
	/**
	 * Epoch milliseconds cut to the minute by Builder.combineDateTime, or 0 when neither the
	 * schedule date nor the schedule time was set.
	 */
	protected final long scheduleDateTime;
	protected final String title;
	protected final long recurrenceStartDateTime;
	/**
	 * 0 when no recurrence end date was set; otherwise the end date carrying the hour and minute
	 * of the recurrence time.
	 */
	protected final long recurrenceEndDateTime;
	protected final String recurrenceRule;
	protected final boolean isSent;
	protected final boolean hasNextInstance;
	protected final int messageRefId;
	/**
	 * The one mutable field: it can change after build through setUpdate, and the copying Builder
	 * always resets it to false.
	 */
	private boolean isUpdate;
	protected final int responsibleUser;
	protected final String userName;
	protected final boolean adminComposed;

	public boolean isUpdate() {
		return isUpdate;
	}

	public void setUpdate(boolean update) {
		isUpdate = update;
	}

    /**
     * Message priority; the id is 10 for REGULAR, 100 for HIGH and 1000 for URGENT.
     */
	@SuppressWarnings("FieldCanBeLocal")
    public enum Priority implements KeyId<Integer> {
		REGULAR("Regular", 10),
		HIGH("High", 100),
		URGENT("Urgent", 1000);

        private final String name;
        private final int value;

        Priority(String value, int id) {
            this.name = value;
            this.value = id;
        }

        @Override
        public String toString() {
            return name;
        }

        @Override
        public Integer getId() {
            return this.value;
        }

        /**
         * Linear search over the three constants; an id with no match, such as 50, throws
         * IllegalArgumentException with no message.
         */
        public static Priority getPriorityById(int value) {
            for (Priority p : values()) {
                if (p.getId() == value) {
                    return p;
                }
            }
            throw new IllegalArgumentException();
        }
    }

	private TextMessage(int messageId, UserKey userKey, Priority priority, UserLanguage language, String text, String originalText,
                        int fontSize, Color color, boolean sendEmail, boolean overrideUserSendEmail, boolean sendSms,
                        boolean overrideUserSendSms, boolean sendPush, boolean overrideUserSendPush, int accountDictionaryId,
                        String accountDictionaryName, List<Integer> accountDictionaryUsers, DomainSegmentPair domainSegment,
                        List<Integer> domainSegmentUsers, Long time, boolean adminComposed, String roleName,
                        Set<Integer> userIdsByRole, boolean alert, SoundTag soundTag, String title, long scheduleDateTime,
                        long recurrenceStartDateTime, long recurrenceEndDateTime, String recurrenceRule, boolean isSent,
                        boolean hasNextInstance, int messageRefId, boolean isUpdate, int responsibleUser, String userName) {

        // A null time becomes 0. userKey must be non-null because getUserId is called on it first;
        // the Builder supplies UserKey.UNDEFINED when no key is set.
        super(userKey.getUserId(), time != null ? time : 0);
        this.messageId = messageId;
        this.userKey = userKey;
		this.priority = priority;
		this.language = language;
		this.text = text;
		this.originalText = originalText;
		this.fontSize = fontSize;
		this.fontColor = color;
		this.domainSegment = domainSegment;
		this.domainSegmentUsers = domainSegmentUsers;

        this.sendEmail = sendEmail;
        this.overrideUserSendEmail = overrideUserSendEmail;
        this.sendSms = sendSms;
        this.overrideUserSendSms = overrideUserSendSms;
        this.sendPush = sendPush;
        this.overrideUserSendPush = overrideUserSendPush;
        this.accountDictionaryId = accountDictionaryId;
        this.accountDictionaryName = accountDictionaryName;
        this.accountDictionaryUsers = accountDictionaryUsers;
        this.adminComposed = adminComposed;
        this.roleName = roleName;
        this.userIdsByRole = userIdsByRole;
        this.alert = alert;
        this.soundTag = soundTag;
        this.title = title;
        this.scheduleDateTime = scheduleDateTime;
        this.recurrenceStartDateTime = recurrenceStartDateTime;
        this.recurrenceEndDateTime = recurrenceEndDateTime;
        this.recurrenceRule = recurrenceRule;
		this.isSent = isSent;
		this.hasNextInstance = hasNextInstance;
		this.messageRefId = messageRefId;
        this.isUpdate = isUpdate;
        this.responsibleUser = responsibleUser;
        this.userName = userName;
    }

	public int getMessageId() {
		return messageId;
	}

    public UserKey getUserKey() {
        return userKey;
    }

    public Priority getPriority() {
		return priority;
	}

	public UserLanguage getLanguage() {
		return language;
	}

	public String getText() {
		return text;
	}

	/**
	 * The Builder has no default for originalText, so it stays null unless setOriginalText was
	 * called.
	 */
	@Nullable
	public String getOriginalText() {
		return originalText;
	}

	public int getFontSize() {
		return fontSize;
	}

	public Color getColor() {
		return fontColor;
	}

	public boolean isSendEmail() {
		return sendEmail;
	}

	public boolean isOverrideUserSendEmail() {
		return overrideUserSendEmail;
	}

    public boolean isSendSms() {
        return sendSms;
    }

	public boolean isOverrideUserSendSms() {
		return overrideUserSendSms;
	}

    public boolean isSendPush() {
        return sendPush;
    }

    public boolean isOverrideUserSendPush() {
        return overrideUserSendPush;
    }


	/**
	 * True when at least one delivery channel is requested; the override flags play no part here.
	 */
	public boolean isAnySendFlagSet() {
		return sendEmail || sendSms || sendPush;
	}

	public int getAccountDictionaryId() {
		return accountDictionaryId;
	}

	/**
	 * The view wraps the list the Builder stored by reference, so changes the caller makes to its
	 * own list still show through the unmodifiable wrapper.
	 */
	public List<Integer> getAccountDictionaryUsers() {
		return accountDictionaryUsers == null ?
				Collections.emptyList() : Collections.unmodifiableList(accountDictionaryUsers);
	}

	public String getAccountDictionaryName() {
		return accountDictionaryName;
	}

	public boolean isAdminComposed() {
		return adminComposed;
	}

	public boolean isAlert() {
		return alert;
	}

	public SoundTag getSoundTag() {
		return soundTag;
	}

	public DomainSegmentPair getDomainSegment() {
		return domainSegment;
	}

	public List<Integer> getDomainSegmentUsers() {
		return domainSegmentUsers == null ?
				Collections.emptyList() : Collections.unmodifiableList(domainSegmentUsers);
	}

	/**
	 * All three conditions must hold; for example, a message with userId 0 and accountDictionaryId
	 * 5 is not to all. Unlike isBroadcastMessage, this does not consult the base class.
	 */
	public boolean isToAll() {
		return getUserId() == 0 && !domainSegment.isDefined() && getAccountDictionaryId() == -1;
	}

	public long getScheduleDateTime() {
		return scheduleDateTime;
	}

	public String getTitle() {
		return title;
	}

	public long getRecurrenceStartDateTime() {
		return recurrenceStartDateTime;
	}

	public long getRecurrenceEndDateTime() {
		return recurrenceEndDateTime;
	}

	public String getRecurrenceRule() {
		return recurrenceRule;
	}

	public boolean hasNextInstance() {
		return hasNextInstance;
	}
	
	public boolean isSent() {
		return isSent;
	}

	public int getMessageRefId() {
		return messageRefId;
	}

	public int getResponsibleUser() {
		return responsibleUser;
	}

	public String getUserName() {
		return userName;
	}

	@Override
	public String toString() {
		// An undefined userKey or domainSegment prints as an empty string, which leaves two
		// separators in a row in the output.
		return "TextMSG{" +
				"messageId=" + messageId +
				", " + (userKey.isDefined() ? userKey : "") +
				", priority=" + priority +
				", language=" + language +
				", text='" + text + '\'' +
				", originalText='" + originalText + '\'' +
				", fontSize=" + fontSize +
				", fontColor=" + fontColor +
				", " + (domainSegment.isDefined() ? domainSegment : "") +
				", accountDictionaryId=" + accountDictionaryId +
				", sendEmail=" + sendEmail +
				", overrideUserSendEmail=" + overrideUserSendEmail +
				", sendSms=" + sendSms +
				", overrideUserSendSms=" + overrideUserSendSms +
				", sendPush=" + sendPush +
				", overrideUserSendPush=" + overrideUserSendPush +
				", accountDictionaryName='" + accountDictionaryName + '\'' +
				", roleName='" + roleName + '\'' +
				", soundTag=" + soundTag +
				", alert=" + alert +
				", domainSegmentUsers=" + domainSegmentUsers +
				", accountDictionaryUsers=" + accountDictionaryUsers +
				", userIdsByRole=" + userIdsByRole +
				", scheduleDateTime=" + scheduleDateTime +
				", title='" + title + '\'' +
				", recurrenceStartDateTime=" + recurrenceStartDateTime +
				", recurrenceEndDateTime=" + recurrenceEndDateTime +
				", recurrenceRule='" + recurrenceRule + '\'' +
				", isSent=" + isSent +
				", hasNextInstance=" + hasNextInstance +
				", messageRefId=" + messageRefId +
				", isUpdate=" + isUpdate +
				", adminComposed=" + adminComposed +
				", responsibleUser=" + responsibleUser +
				", userName=" + userName +
                '}';
	}

	/**
	 * Same value as getDomainSegment; the broadcast and topic logic below read targeting through
	 * these two coordinate getters.
	 */
	public DomainSegmentPair getDomainSegmentCoordinate() {
		return domainSegment;
	}

	public int getAccountDictionaryCoordinate() {
		return accountDictionaryId;
	}

	/**
	 * Overrides {@link UserMessageBase#isBroadcastMessage()}
	 */
	@Override
	public boolean isBroadcastMessage() {
		// Narrows the base rule: a message aimed at an account dictionary or a domain segment is
		// never a broadcast, even when the base class would say it is.
		return !getDomainSegmentCoordinate().isDefined() && getAccountDictionaryCoordinate() == -1
				&& super.isBroadcastMessage();
	}

	/**
	 * Overrides {@link UserMessageBase#addMessageTopics(List)}
     * Adds account dictionary and domain segment topics when those coordinates are set.
	 */
	@Override
	public void addMessageTopics(List<String> topics) {
		// Base topics are added first, then the dictionary and segment topics are appended to the
		// same list in that order.
		super.addMessageTopics(topics);
		if (getAccountDictionaryCoordinate() != -1) {
			AccountDictionary.addAccountDictionaryTopics(topics, this);
		}
        if (getDomainSegmentCoordinate().isDefined()) {
            topics.add(DomainSegmentHelper.getDomainSegmentTopic(getDomainSegmentCoordinate()));
        }
	}

	public String getRoleName() {
		return roleName;
	}

	public Set<Integer> getUserIdsByRole() {
		// Null only after deserialization, because the Builder default is an empty set and its
		// setter rejects null.
		return userIdsByRole == null ? Collections.emptySet() : Collections.unmodifiableSet(userIdsByRole);
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	/**
	 * Starts from a copy of the given message's fields; see the private copying constructor for
	 * what is copied.
	 */
	public static Builder newBuilder(TextMessage original) {
		return new Builder(original);
	}

	public static final class Builder {
		/**
		 * Builder defaults: no message id, an undefined user, no account dictionary, and font size
		 * 20 unless set.
		 */
		private int messageId = TextMessage.ID_UNDEFINED;
		private UserKey userKey = UserKey.UNDEFINED;
		private int accountDictionaryId = -1;
		private Priority priority;
		private UserLanguage language;
		private String text;
		private String originalText;
		private int fontSize = 20;
		private Color fontColor;
		private boolean sendEmail;
		private boolean overrideUserSendEmail;
		private boolean sendSms;
		private boolean overrideUserSendSms;
		private boolean sendPush;
	    private boolean overrideUserSendPush;
		private String accountDictionaryName;
		/**
		 * Empty immutable defaults mean build never passes null collections or a null segment;
		 * each matching setter rejects null.
		 */
		private List<Integer> accountDictionaryUsers = Collections.emptyList();
		private DomainSegmentPair domainSegment = DomainSegmentPair.UNDEFINED;
		private List<Integer> domainSegmentUsers = Collections.emptyList();
		/**
		 * Left null when not set, and the TextMessage constructor turns null into 0.
		 */
		private Long time;
		private boolean adminComposed;
		private String roleName;
		private Set<Integer> userIdsByRole = Collections.emptySet();
		private boolean alert;
		private SoundTag soundTag;
		private String title;
		/**
		 * Schedule and recurrence moments are kept as separate date and time parts; build combines
		 * each date with a time part and keeps minute precision.
		 */
		private long scheduleDate;
		private long scheduleTime;
		private long recurrenceStartDate;
		private long recurrenceEndDate;
		private long recurrenceTime;
		private String recurrenceRule;
		private boolean hasNextInstance;
		private boolean isSent;
		private int messageRefId;
		private int responsibleUser;
		private String userName;

		private boolean isUpdate;


		public boolean isUpdate() {
			return isUpdate;
		}

		public void setUpdate(boolean update) {
			isUpdate = update;
		}

		private Builder() {
			// empty
		}

		/**
		 * scheduleDate and scheduleTime both receive the full scheduleDateTime, so combineDateTime
		 * takes the day from one and the hour and minute from the other, giving the same minute
		 * back. recurrenceTime is taken from the start moment, so both start and end are rebuilt
		 * with that hour and minute. time, accountDictionaryUsers and userIdsByRole are not set
		 * here and keep the Builder defaults: a null time (0 after build) and empty collections.
		 */
		private Builder(TextMessage m) {
			this();
			setUserKey(UserKey.toUserKey(m.getUserKey()))
					.setPriority(m.getPriority())
					.setLanguage(m.getLanguage())
					.setText(m.getText())
					.setOriginalText(m.getOriginalText())
					.setFontSize(m.getFontSize())
					.setFontColor(m.getColor())
					.setSendEmail(m.isSendEmail())
					.setOverrideUserSendEmail(m.isOverrideUserSendEmail())
					.setSendSms(m.isSendSms())
					.setOverrideUserSendSms(m.isOverrideUserSendSms())
					.setSendPush(m.isSendPush())
					.setOverrideUserSendPush(m.isOverrideUserSendPush())
					.setAccountDictionaryId(m.getAccountDictionaryId())
					.setAccountDictionaryName(m.getAccountDictionaryName())
					.setAdminComposed(m.isAdminComposed())
					.setRoleName(m.getRoleName())
					.setAlert(m.isAlert())
					.setSoundTag(m.getSoundTag())
					.setDomainSegment(m.getDomainSegment())
					.setDomainSegmentUsers(m.getDomainSegmentUsers())
					.setScheduleDate(m.getScheduleDateTime())
					.setScheduleTime(m.getScheduleDateTime())
					.setTitle(m.getTitle())
					.setRecurrenceStartDate(m.getRecurrenceStartDateTime())
					.setRecurrenceEndDate(m.getRecurrenceEndDateTime())
					.setRecurrenceTime(m.getRecurrenceStartDateTime())
					.setRecurrenceRule(m.getRecurrenceRule())
					.setHasNextInstance(m.hasNextInstance())
					.setSent(m.isSent())
					.setMessageId(m.getMessageId())
					.setMessageRefId(m.getMessageRefId())
					.setResponsibleUser(m.getResponsibleUser())
					.setUserName(m.getUserName())
					.setUpdate(false);
		}

		/**
		 * A recurrence end date of 0 is kept as 0, so no end date survives even when
		 * recurrenceTime is non-zero. The start has no such guard, so a start date of 0 with a
		 * non-zero recurrenceTime gives a non-zero start.
		 */
		public TextMessage build() {
			return new TextMessage(
					messageId, userKey, priority, language, text, originalText, fontSize, fontColor,
					sendEmail, overrideUserSendEmail, sendSms, overrideUserSendSms,
					sendPush, overrideUserSendPush,
					accountDictionaryId, accountDictionaryName,
					accountDictionaryUsers, domainSegment, domainSegmentUsers, time, adminComposed,
					roleName, userIdsByRole, alert, soundTag, title,
					combineDateTime(scheduleDate, scheduleTime),
					combineDateTime(recurrenceStartDate, recurrenceTime),
					recurrenceEndDate == 0 ? recurrenceEndDate : combineDateTime(recurrenceEndDate, recurrenceTime),
					recurrenceRule,
					isSent, hasNextInstance, messageRefId, isUpdate, responsibleUser, userName
			);
		}

		public Builder setMessageId(int messageId) {
			this.messageId = messageId;
			return this;
		}

		public Builder setMessageRefId(int messageRefId) {
			this.messageRefId = messageRefId;
			return this;
		}

		public Builder setResponsibleUser(int responsibleUser) {
			this.responsibleUser = responsibleUser;
			return this;
		}

		public Builder setUserName(String userName) {
			this.userName = userName;
			return this;
		}

		/**
		 * Replaces the whole key with one built from the id alone.
		 */
		public Builder setUserId(int userId) {
			this.userKey = UserKey.createById(userId);
			return this;
		}

		public Builder setUserKey(UserKey userKey) {
			this.userKey = userKey;
			return this;
		}
		public Builder setPriority(Priority priority) {
			this.priority = priority;
			return this;
		}

		public Builder setLanguage(UserLanguage language) {
			this.language = language;
			return this;
		}

		public Builder setText(String text) {
			this.text = text;
			return this;
		}

		public Builder setOriginalText(String originalText) {
			this.originalText = originalText;
			return this;
		}

		public Builder setFontSize(int fontSize) {
			this.fontSize = fontSize;
			return this;
		}

		public Builder setFontColor(Color fontColor) {
			this.fontColor = fontColor;
			return this;
		}

		/**
		 * new Color(int) reads the low 24 bits as RGB with full opacity, so 0xFF0000 gives opaque
		 * red; null clears the colour.
		 */
		public Builder setFontColor(Integer rgb) {
			Color newColor = null;
			if (rgb != null) {
				newColor = new Color(rgb);
			}
			return setFontColor(newColor);
		}

		public Builder setSendEmail(boolean sendEmail) {
			this.sendEmail = sendEmail;
			return this;
		}

		public Builder setOverrideUserSendEmail(boolean overrideUserSendEmail) {
			this.overrideUserSendEmail = overrideUserSendEmail;
			return this;
		}

		public Builder setSendSms(boolean sendSms) {
			this.sendSms = sendSms;
			return this;
		}

		public Builder setOverrideUserSendSms(boolean overrideUserSendSms) {
			this.overrideUserSendSms = overrideUserSendSms;
			return this;
		}

		public Builder setSendPush(boolean sendPush) {
			this.sendPush = sendPush;
			return this;
		}

		public Builder setOverrideUserSendPush(boolean overrideUserSendPush) {
			this.overrideUserSendPush = overrideUserSendPush;
			return this;
		}

		public Builder setAccountDictionaryId(int accountDictionaryId) {
			this.accountDictionaryId = accountDictionaryId;
			return this;
		}

		public Builder setAccountDictionaryName(String accountDictionaryName) {
			this.accountDictionaryName = accountDictionaryName;
			return this;
		}

		/**
		 * Stored by reference rather than copied, unlike setDomainSegmentUsers.
		 */
		public Builder setAccountDictionaryUsers(List<Integer> accountDictionaryUsers) {
			Objects.requireNonNull(accountDictionaryUsers, "accountDictionaryUsers must be not null");
			this.accountDictionaryUsers = accountDictionaryUsers;
			return this;
		}

		public Builder setTime(Long time) {
			this.time = time;
			return this;
		}

		public Builder setAdminComposed(boolean adminComposed) {
			this.adminComposed = adminComposed;
			return this;
		}

		public Builder setRoleName(String roleName) {
			this.roleName = roleName;
			return this;
		}

		/**
		 * Stored by reference, so later changes to the caller's set are visible through the built
		 * message.
		 */
		public Builder setUserIdsByRole(Set<Integer> userIdsByRole) {
			Objects.requireNonNull(userIdsByRole, "userIdsByRole must be not null");
			this.userIdsByRole = userIdsByRole;
			return this;
		}

		public Builder setSoundTag(SoundTag soundTag) {
			this.soundTag = soundTag;
			return this;
		}

		public Builder setAlert(boolean alert) {
			this.alert = alert;
			return this;
		}

		public Builder setDomainSegment(DomainSegmentPair domainSegment) {
			Objects.requireNonNull(domainSegment, "domainSegment must be not null");
			this.domainSegment = domainSegment;
			return this;
		}

		public Builder setDomainSegmentUsers(Collection<Integer> domainSegmentUsers) {
			Objects.requireNonNull(domainSegmentUsers, "domainSegmentUsers must be not null");
			// Copied, so later changes to the argument do not reach the builder or the built
			// message.
			this.domainSegmentUsers = new ArrayList<>(domainSegmentUsers);

			return this;
		}

		public Builder setTitle(String title) {
			// A 55-character title keeps only its first 40 characters; null is stored as is.
			if (title != null && title.length() > MAX_TITLE_LENGTH) {
				title = title.substring(0, MAX_TITLE_LENGTH);
			}

			this.title = title;
			return this;
		}

		public Builder setScheduleDate(long scheduleDate) {
			this.scheduleDate = scheduleDate;
			return this;
		}

		public Builder setScheduleTime(long scheduleTime) {
			this.scheduleTime = scheduleTime;
			return this;
		}

		public boolean hasNextInstance() {
			return hasNextInstance;
		}

		public Builder setHasNextInstance(boolean hasNextInstance) {
			this.hasNextInstance = hasNextInstance;
			return this;
		}

		public boolean isSent() {
			return isSent;
		}

		public Builder setSent(boolean sent) {
			isSent = sent;
			return this;
		}

		public long getRecurrenceStartDate() {
			return recurrenceStartDate;
		}

		public Builder setRecurrenceStartDate(long recurrenceStartDate) {
			this.recurrenceStartDate = recurrenceStartDate;
			return this;
		}

		public long getRecurrenceEndDate() {
			return recurrenceEndDate;
		}

		public Builder setRecurrenceEndDate(long recurrenceEndDate) {
			this.recurrenceEndDate = recurrenceEndDate;
			return this;
		}

		public long getRecurrenceTime() {
			return recurrenceTime;
		}

		public Builder setRecurrenceTime(long recurrenceTime) {
			this.recurrenceTime = recurrenceTime;
			return this;
		}

		public String getRecurrenceRule() {
			return recurrenceRule;
		}

		/**
		 * Reads the id from whichever key was set last, by setUserId or by setUserKey.
		 */
		public int getUserId() {
			return userKey.getUserId();
		}

		public Builder setRecurrenceRule(String recurrenceRule) {
			this.recurrenceRule = recurrenceRule;
			return this;
		}

		public long combineDateTime(long date, long time) {
			// 0 is returned only when both parts are 0; if only one part is 0, the parts are still
			// combined, so the result is not 0.
			if (date == 0 && time == 0) {
				return 0;
			}
			// Hour and minute are read in the server time zone defined by TimeDef, whatever the
			// JVM default zone is.
			TimeZone timeZone = TimeDef.SERVER.getTimeZone();
			Calendar dateTime = Calendar.getInstance();
			dateTime.setTimeInMillis(date);

			Calendar timeCal = Calendar.getInstance();
			// The time argument supplies only its hour and minute, read in the server zone; its
			// date part is ignored.
			timeCal.setTimeInMillis(time);
			timeCal.setTimeZone(timeZone);
			dateTime.set(Calendar.HOUR_OF_DAY, timeCal.get(Calendar.HOUR_OF_DAY));
			dateTime.set(Calendar.MINUTE, timeCal.get(Calendar.MINUTE));
			// The zone is switched after the set calls, so when the time is computed, the fields
			// just set are read in the server zone.
			dateTime.setTimeZone(timeZone);

			// Clears the seconds and milliseconds left over from the date argument; for example, a
			// date at 10:15:42.500 comes out at 10:15:00.000.
			dateTime = DateUtils.truncate(dateTime, Calendar.MINUTE);
			return dateTime.getTimeInMillis();
		}
	}
}
