/*
 * Extends the restriction base with a free-text description, an optional AccountRestriction, an
 * external key and optional NG OMS details. The static validators return an empty string when the
 * text passes and an error message otherwise, so callers test the result with isEmpty rather than
 * catching exceptions. hasSpecificOpenRestrictions checks a whole collection of notes for one open
 * restriction.
 */
package com.fenvetro.tos.data;

import com.fenvetro.tos.data.restriction.AccountRestrictionBase;
import com.fenvetro.tos.enums.AccountRestriction;

import java.util.Collection;

public class AccountNote extends AccountRestrictionBase {
  private static final long serialVersionUID = 7135143782973893361L;

  /**
   * Compared against the trimmed length, so surrounding whitespace never counts toward the limit.
   */
  private static final int MAX_DESCRIPTION_LENGTH = 280;
  private AccountRestriction restriction;

  private String description;
  private String externalKey;
  /**
   * Contains additional NG OMS Account note details.
   */
  private NGOMSAccountNoteDetails ngOmsDetails;

  /**
   * A whitespace-only text counts as empty; a text of 281 characters after trimming gives the
   * too-long message. A null description throws NullPointerException.
   */
  public static String validateDescription(String description) {
    String msg = "";
    int length = description.trim().length();
    if (length == 0) {
      msg = "description is empty";
    } else if (length > MAX_DESCRIPTION_LENGTH) {
      msg = String.format("description is too long (> %d characters)", MAX_DESCRIPTION_LENGTH);
    }
    return msg;
  }

  /**
   * Same length rule as validateDescription, but an empty or blank description passes here.
   */
  public static String validateMaxDescriptionLength(String description) {
    String msg = "";
    int length = description.trim().length();
    if (length > MAX_DESCRIPTION_LENGTH) {
      msg = String.format("description is too long (> %d characters)", MAX_DESCRIPTION_LENGTH);
    }
    return msg;
  }

  /**
   * Leaves description and externalKey null, whereas the AccountKey constructor sets both to an
   * empty string.
   */
  public AccountNote() {}

  public AccountNote(AccountKey accountKey) {
    super(accountKey);
    description = "";
    externalKey = "";
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public AccountRestriction getRestriction() {
    return restriction;
  }

  public void setRestriction(AccountRestriction restriction) {
    this.restriction = restriction;
  }

  public boolean hasRestriction() {
    return restriction != null;
  }

  public String getExternalKey() {
    return externalKey;
  }

  public void setExternalKey(String externalKey) {
    this.externalKey = externalKey;
  }

  public NGOMSAccountNoteDetails getNgOmsDetails() {
    return ngOmsDetails;
  }

  public void setNgOmsDetails(NGOMSAccountNoteDetails ngOmsDetails) {
    this.ngOmsDetails = ngOmsDetails;
  }

  /**
   * Both conditions must hold; an NG OMS account with no details attached returns false.
   * accountKey comes from the base class.
   */
  public boolean isNgOms() {
    return accountKey.isNgOmsAccount() && ngOmsDetails != null;
  }

  @Override
  public String toString() {
    return "AN#" + id + "(" + accountKey + ") description:" + description;
  }

  /**
   * ORs the test over every note without stopping early; an empty collection gives false. The enum
   * is compared by identity, and a null restriction argument matches open notes that have none.
   */
  public static boolean hasSpecificOpenRestrictions(Collection<AccountNote> notes, AccountRestriction restriction) {
    boolean restricted = false;
    for (AccountNote accountNote: notes) {
      restricted |= accountNote.isOpen() && accountNote.getRestriction() == restriction;
    }
    return restricted;
  }
}
