/*
 * Extends the account key with a display name, a permission and a status, and orders accounts by
 * numeric account id. Two label builders join the plain or masked code with the name. The nested
 * DTO streams the base key fields followed by the name, the permission name and the status id,
 * then resolves back into a full AccountWithPermission on read.
 */
package com.fenvetro.tos.data;

import com.fenvetro.io.IOUtil;
import com.fenvetro.tos.enums.AccountPermission;
import com.fenvetro.tos.enums.AccountStatus;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.ObjectStreamException;

public class AccountWithPermission extends AccountKey implements Comparable<AccountWithPermission> {
  private static final long serialVersionUID = 0;
  private String name;
  private AccountPermission permission;
  private AccountStatus status;


  public AccountWithPermission() {
    super();
  }

  public AccountWithPermission(int accountId, String accountCode, String name, AccountPermission permission) {
    // The base constructor turns the null forex and futures codes into empty strings; the status
    // stays null, so isFunded returns false.
    this(accountId, accountCode, null, null, name, null, permission, NGOMS_ID_UNDEFINED);
  }

  public AccountWithPermission(int accountId, String accountCode, String forexAccount, String futuresAccount,
                               String name, AccountStatus status , AccountPermission permission, long ngOmsAccountId) {
    super(accountId, accountCode, forexAccount, futuresAccount, ngOmsAccountId);
    this.name = name;
    this.status = status;
    this.permission = permission;
  }

  /**
   * A null status counts as unfunded, as does NEW.
   */
  public boolean isFunded() {
    return status != null && status != AccountStatus.NEW;
  }

  public String getName() {
    return name;
  }

  public AccountPermission getPermission() {
    return permission;
  }

  public String getGUIName() {
    return getAccountCode() + " (" + name + ')';
  }

  /**
   * The masking applies only to resolved keys (id above zero); for example, code "AB1234CD" with
   * id 5 gives "AB****CD (name)".
   */
  public String getSecureGUIName() {
    return getSecureAccountCode() + " (" + name + ')';
  }


  /**
   * Ordering uses only the account id, so entries with equal ids compare as 0 even when their
   * codes differ; a null argument sorts before this one.
   */
  @Override
  public int compareTo(AccountWithPermission another) {
    if (another == null) {
      return 1;
    } else if (this.getAccountId() > another.getAccountId()) {
      return 1;
    } else if (this.getAccountId() < another.getAccountId()) {
      return -1;
    } else {
      return 0;
    }
  }

  @Override
  public String toString() {
    return permission + " " + super.toString();
  }

  public static class AccountWithPermissionDTO extends AccountKey.AccountKeyDTO {
    private static final long serialVersionUID = -4786727808119408578L;
    protected String name;
    protected AccountPermission permission;
    protected AccountStatus status;

    @Override
    protected Object readResolve() throws ObjectStreamException {
      // Replaces the deserialized DTO with the real account object, so readers never see the DTO
      // type.
      return new AccountWithPermission(accountId, accountCode, forexAccount, futuresAccount, name, status, permission, ngOmsAccountId);
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
      super.writeExternal(out);
      IOUtil.writeUTFString(out, name);
      // A null permission or status is written as a null string, which keeps the field order fixed
      // for readExternal.
      if (permission != null) {
        IOUtil.writeUTFString(out, permission.name());
      } else {
        IOUtil.writeUTFString(out, null);
      }
      if (status != null) {
        IOUtil.writeUTFString(out, status.getId());
      } else {
        IOUtil.writeUTFString(out, null);
      }
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
      super.readExternal(in);
      name = IOUtil.readUTFString(in);
      String permissionName = IOUtil.readUTFString(in);
      // When a null was written, the field is left unset (null).
      if (permissionName != null) {
        permission = AccountPermission.find(permissionName);
      }
      String statusId = IOUtil.readUTFString(in);
      if (statusId != null) {
        status = AccountStatus.find(statusId);
      }
    }
  }

}
