package com.fenvetro.tos.data;

import com.fenvetro.io.IOUtil;
import com.fenvetro.tos.api.UsedByNGA;
import com.fenvetro.tos.enums.OrderManagementSystem;
import com.fenvetro.tos.enums.PlatformDcType;
import com.fenvetro.tos.util.PlatformDcChecker;
import com.fenvetro.util.Indexer;
import com.fenvetro.util.NumberKeyIndexer;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamException;
import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

/**
 * The <code>AccountKey</code> is the object for identifying accounts.
 *
 * <p> The <code>AccountKey</code> combines two attributes and is
 * the account meaningful and unique key.
 */
@UsedByNGA
public class AccountKey implements Serializable {
  private static final transient long serialVersionUID = -8552731850435452999L;

  /** The value of <code> account_id </code> for unspecified account */
  public static final transient int ID_UNDEFINED = 0;

  public static final transient long NGOMS_ID_UNDEFINED = 0L;

  /**
   * Trivial account key having no identity. Any key based on this object
   * will be automatically undefined.
   */
  public static final transient AccountKey UNDEFINED = new AccountKey(ID_UNDEFINED, "", null, null, NGOMS_ID_UNDEFINED);

  /** Suffix used by FAT service to recognize FA-T accounts */
  private static final transient String FAT_CODE_SUFFIX = "FAT";
  /** Green account code */
  private static final transient String TDA_GREEN_CODE_SUFFIX = "TDA";
  public static final transient String SCHW_GREEN_CODE_SUFFIX = "SCHW";

  public static final transient String FX_PREFIX = "FX";
  public static final transient String CRYPTO_PREFIX = "CR";

  /**
   * Creates account key by ID and CODE.
   */
  public static AccountKey create(int account_id, String account_code) {
    return create(account_id, account_code, null, null);
  }

  /**
   * Creates account key by ID and CODE.
   */
  public static AccountKey create(int account_id, String account_code, String forex_account, String futures_account) {
    return new AccountKey(account_id, account_code, forex_account, futures_account, NGOMS_ID_UNDEFINED);
  }

  /**
   * Creates account key by ID and CODE.
   */
  public static AccountKey create(int account_id, String account_code, String forex_account, String futures_account, long ngOmsAccountId) {
    return new AccountKey(account_id, account_code, forex_account, futures_account, ngOmsAccountId);
  }

  /**
   * Creates by-key based account key.
   */
  public static AccountKey createByKey(AccountKey ak) {
    return new AccountKey(ak.account_id, ak.account_code, ak.forex_account, ak.futures_account, ak.ngOmsAccountId);
  }

  /**
   * Creates ID-based account key.
   */
  public static AccountKey createById(int account_id) {
    return new AccountKey(account_id, "", null, null, NGOMS_ID_UNDEFINED);
  }

  /**
   * Creates CODE-based account key.
   */
  public static AccountKey createByCode(String account_code) {
    
    return new AccountKey(ID_UNDEFINED, account_code, null, null, NGOMS_ID_UNDEFINED);
  }

  /**
   * Creates CODE-based Green account key.
   */
  public static AccountKey createByTDAGreenCode(String accountCodeTDA) {
    return new AccountKey(ID_UNDEFINED, accountCodeTDA + TDA_GREEN_CODE_SUFFIX, null, null, NGOMS_ID_UNDEFINED);
  }

  /**
   * Creates CODE-based Green account key.
   */
  public static AccountKey createBySCHWGreenCode(String accountCodeTDA) {
    return new AccountKey(ID_UNDEFINED, accountCodeTDA + SCHW_GREEN_CODE_SUFFIX, null, null, NGOMS_ID_UNDEFINED);
  }

  /**
   * Creates Account key by root code. If rootCode is not null it gets the proper suffix.
   * @param rootCode - account code without platform suffix
   * @return created account key.
   */
  public static AccountKey createByRootCode(String rootCode, PlatformDcType platformDcType) {
    return createByRootCode(rootCode, NGOMS_ID_UNDEFINED, platformDcType);
  }

  /**
   * Creates Account key by root code. If rootCode is not null it gets the proper suffix.
   * @param rootCode - account code without platform suffix
   * @return created account key.
   */
  public static AccountKey createByRootCode(String rootCode, long ngOmsAccountId, PlatformDcType platformDcType) {
    // A null root code skips the platform check and the suffix, and the constructor then stores it
    // as an empty code.
    if (rootCode != null) {
      PlatformDcType platformDc = PlatformDcChecker.validatePlatformDc(platformDcType);
      rootCode = getAccountSuffix(rootCode, platformDc);
    }
    return new AccountKey(ID_UNDEFINED, rootCode, null, null, ngOmsAccountId);
  }

  /**
   * Received account code for NGOMS account isn't TDA secure account code, to get
   * TDA secure code should add `TDA` suffix
   */
  public static AccountKey createNgOmsAccountKey(long ngOmsAccountId, String securitiesAccountCode, String forexAccountCode, String futuresAccountCode) {
    if (securitiesAccountCode != null) {
      // Always adds the TDA suffix whatever the platform. A null code gets no suffix and becomes
      // empty.
      securitiesAccountCode = securitiesAccountCode + TDA_GREEN_CODE_SUFFIX;
    }
    return new AccountKey(ID_UNDEFINED, securitiesAccountCode, forexAccountCode, futuresAccountCode, ngOmsAccountId);
  }

  /**
   * Received account code for NGOMS account isn't SCHW secure account code, to get
   * SCHW secure code should add `SCHW` suffix
   */
  public static AccountKey createSCHWAccountKey(long ngOmsAccountId, String securitiesAccountCode, String forexAccountCode, String futuresAccountCode) {
    if (securitiesAccountCode != null) {
      securitiesAccountCode = securitiesAccountCode + SCHW_GREEN_CODE_SUFFIX;
    }
    return new AccountKey(ID_UNDEFINED, securitiesAccountCode, forexAccountCode, futuresAccountCode, ngOmsAccountId);
  }

  /**
   * Received account code of NGOMS account doesn't have TDA or SCHW secure suffix,
   * so, it will added automatically depending on PlatformDcType
   */
  public static AccountKey createNgOmsSCHWAccountKey(long ngOmsAccountId, String securitiesAccountCode, String forexAccountCode, String futuresAccountCode, PlatformDcType platformDcType) {
    if (securitiesAccountCode != null) {
      PlatformDcType platformDc = PlatformDcChecker.validatePlatformDc(platformDcType);
      securitiesAccountCode = getAccountSuffix(securitiesAccountCode, platformDc);
    }
    return new AccountKey(ID_UNDEFINED, securitiesAccountCode, forexAccountCode, futuresAccountCode, ngOmsAccountId);
  }

  @NotNull
  private static String getAccountSuffix(String securitiesAccountCode, PlatformDcType platformDc) {
    // Any platform that is not TDA gets the SCHW suffix.
    if (platformDc.isTda()) {
      securitiesAccountCode = securitiesAccountCode + TDA_GREEN_CODE_SUFFIX;
    } else {
      securitiesAccountCode = securitiesAccountCode + SCHW_GREEN_CODE_SUFFIX;
    }
    return securitiesAccountCode;
  }

  /**
   * Received account code for NGOMS account isn't TDA secure account code, to get
   * TDA secure code should add `TDA` suffix
   */
  public static AccountKey createNgOmsAccountKey(long ngOmsAccountId, String securitiesAccountCode) {
    return createNgOmsAccountKey(ngOmsAccountId, securitiesAccountCode, null, null);
  }

  /**
   * Received account code for NGOMS account isn't SCHW secure account code, to get
   * SCHW secure code should add `SCHW` suffix
   */
  public static AccountKey createSCHWAccountKey(long ngOmsAccountId, String securitiesAccountCode) {
    return createSCHWAccountKey(ngOmsAccountId, securitiesAccountCode, null, null);
  }

  /**
   * Received account code of NGOMS account doesn't have TDA or SCHW secure suffix,
   * so, it will added automatically depending on PlatformDcType
   */
  public static AccountKey createNgOmsSCHWAccountKey(long ngOmsAccountId, String securitiesAccountCode, PlatformDcType platformDcType) {
    // The platform is checked even when the code is null, unlike the five-argument overload.
    PlatformDcType platformDc = PlatformDcChecker.validatePlatformDc(platformDcType);
    return (platformDc.isTda())
           ? createNgOmsAccountKey(ngOmsAccountId, securitiesAccountCode)
           : createSCHWAccountKey(ngOmsAccountId, securitiesAccountCode);
  }


  /**
   * Converts another type of account key to {@link AccountKey}.
   * Does nothing if {@code ak} is {@code null} or it is instance of {@link AccountKey}.
   */
  public static AccountKey toAccountKey(AccountKey ak) {
    // The exact class is checked, so subclass instances are copied into a plain AccountKey and
    // lose their extra fields. The TDA code is derived again by the constructor.
    return ak == null || ak.getClass() == AccountKey.class ? ak : new AccountKey(ak.account_id, ak.account_code, ak.forex_account, ak.futures_account, ak.ngOmsAccountId);
  }

  /**
   * Accounts struct members. All concrete serialization is under the
   * {@link #writeObject(ObjectOutputStream)} and {@link #readObject(ObjectInputStream)}.
   */
  transient int account_id;
  protected transient String account_code;
  protected transient String forex_account;
  protected transient String futures_account;
  private transient String tda_account_code;
  protected transient long ngOmsAccountId;

  public static class AccountKeyDTO implements Externalizable {
    private static final long serialVersionUID = 6029926731107645261L;

    protected int accountId;
    protected String accountCode;
    protected String forexAccount;
    protected String futuresAccount;
    protected long ngOmsAccountId;

    protected Object readResolve() throws ObjectStreamException {
      // Going through create applies the null-to-empty step and derives the TDA code again, which
      // the DTO itself does not carry.
      return create(accountId, accountCode, forexAccount, futuresAccount, ngOmsAccountId);
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
      // The order must stay the same as in readExternal.
      IOUtil.writeCompactInt(out, accountId);
      IOUtil.writeUTFString(out, accountCode);
      IOUtil.writeUTFString(out, forexAccount);
      IOUtil.writeUTFString(out, futuresAccount);
      IOUtil.writeCompactLong(out, ngOmsAccountId);
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
      accountId = IOUtil.readCompactInt(in);
      accountCode = IOUtil.readUTFString(in);
      forexAccount = IOUtil.readUTFString(in);
      futuresAccount = IOUtil.readUTFString(in);
      ngOmsAccountId = IOUtil.readCompactLong(in);
    }
  }

  public AccountKey() {
  }

  protected AccountKey(int account_id, String account_code, String forex_account, String futures_account, long ngOmsAccountId) {
    this.account_id = account_id;
    // Null codes are stored as empty strings, so every key built here has non-null codes for
    // equals, hashCode, isEmpty and the suffix checks.
    this.account_code = account_code == null ? "" : account_code;
    this.forex_account = forex_account == null ? "" : forex_account;
    this.futures_account = futures_account == null ? "" : futures_account;
    // This runs after the null-to-empty step, so getTdaAccountCode never receives null.
    tda_account_code = getTdaAccountCode(this.account_code);
    this.ngOmsAccountId = ngOmsAccountId;
  }

  /**
   * Returns the <code> account_id </code> of specified account.
   */
  public final int getAccountId() {
    return account_id;
  }

  /**
   * Returns the <code> account_code </code> of specified account.
   */
  public final String getAccountCode() {
    return account_code;
  }

  /**
   * Returns the Forex account code, empty if none is assigned.
   */
  public final String getForexAccount() {
    return forex_account;
  }

  /**
   * Returns the Futures account code, empty if none is assigned.
   */
  public final String getFuturesAccount() {
    return futures_account;
  }

  /**
   * @return <code>true</code> if account has Forex dedicated account code, <code>false</code> otherwise.
   */
  public boolean hasAssignedForexAccount() {
    return !forex_account.isEmpty();
  }

  /**
   * @return <code>true</code> if account has Futures dedicated account code, <code>false</code> otherwise.
   */
  public boolean hasAssignedFuturesAccount() {
    return !futures_account.isEmpty();
  }

  /**
   * Returns the account_code of associated TDA account.
   * Parses suffix off and returns result.
   */
  public final String getTDAAccountCode() {
    return tda_account_code;
  }

  public long getNgOmsAccountId() {
    return ngOmsAccountId;
  }

  public boolean isNgOmsAccount() {
    // Any non-zero id, negative ones included, puts the key in NG OMS.
    return ngOmsAccountId != NGOMS_ID_UNDEFINED;
  }

  /**
   * Returns the secure <code>account_code</code> of specified account: for resolved keys
   * it is masked by {@link #buildSecureAccountCode(String)}, otherwise the plain
   * <code>account_code</code> is returned.
   */
  public final String getSecureAccountCode() {
    // Unresolved keys (id zero or negative) return the plain code without masking.
    if (getAccountId() <= 0)
      return account_code;

    return buildSecureAccountCode(account_code);
  }
  /**
   * Returns the secure <code>forex_account</code> of specified account: for resolved keys
   * it is masked by {@link #buildSecureAccountCode(String)}, otherwise the plain
   * <code>forex_account</code> is returned.
   */
  public final String getSecureForexAccount() {
    // Masking follows the same rule as getSecureAccountCode, with the forex code as input.
    if (getAccountId() <= 0)
      return forex_account;

    return buildSecureAccountCode(forex_account);
  }

  /**
   * Account can be processed either in the TOS OMS or in the NG OMS.
   *
   * Never return null as in any case it can be defined as TOS or NG account.
   */
  public final OrderManagementSystem getOms() {
    return isNgOmsAccount() ? OrderManagementSystem.NGOMS : OrderManagementSystem.TOS;
  }

  /**
   * For resolved key, <code>account_id</code> value is unambiguous identification
   * keeper. A defined value of account_id for resolved keys
   * is greater than zero.
   * @return <code>true</code> If resolved, otherwise <code>false</code>.
   */
  public final boolean isResolved() {
    // Only positive ids count as resolved. Zero and negative ids do not.
    return account_id > 0;
  }
  public static boolean isResolved(AccountKey key) {
    // A null key counts as not resolved, with no exception.
    return key != null && key.account_id > 0;
  }

  /**
   * For key defined by code, <code>account_code</code> value is unambiguous
   * identification keeper.
   *
   * @return <code>true</code> If key is defined, otherwise <code>false</code>.
   */
  public final boolean isDefined() {
    // A key is defined by a positive id or a non-empty code. Either one is enough.
    return account_id > 0 || account_code != null && !account_code.isEmpty();
  }

  /**
   * Two defined keys mean the same thing if this key is resolved and both have equal
   * <code>account_id</code>, or this key is not resolved and both have equal
   * <code>account_code</code>.
   *
   * @return true if keys have the same meaning; false otherwise, or if either
   *         key is not defined.
   */
  public final boolean isReferTo(AccountKey ak) {
    // A null or undefined key on either side never refers to anything, even to another undefined
    // key.
    if (!isDefined() || ak == null || !ak.isDefined())
      return false;
    // The branch depends on this key only: a resolved key compares ids, so it never matches a
    // code-only key whose id is 0.
    return isResolved() ? account_id == ak.account_id : account_code.equals(ak.account_code);
  }

  /**
   * Returns true for FILL-ANY-TIME account code
   */
  public boolean isFillAnyTimeAccount() {
    return account_code.endsWith(FAT_CODE_SUFFIX);
  }

  public boolean isTDAGreenAccount() {
    // True for either green suffix, "TDA" or "SCHW".
    return account_code.endsWith(TDA_GREEN_CODE_SUFFIX) || account_code.endsWith(SCHW_GREEN_CODE_SUFFIX);
  }

  public boolean isTDWAccount() {
    // Only the length is checked: exactly 6 characters, whatever they are.
    return account_code != null && account_code.length() == 6;
  }
  /**
   * Returns string representation of account key.
   * @return String representation of account key
   */

  @Override
  public String toString() {
    return "A#" + account_id + " " + account_code + " " + forex_account + " " + futures_account + " " + ngOmsAccountId;
  }

  /**
   * The hash code for AccountKey object, to meet the general contract of Object.hashCode.
   *
   * @return Value of the hash code.
   */
  @Override
  public final int hashCode() {
    // Uses only id and code, matching equals. Forex, futures and NG OMS ids do not affect hashing.
    return account_id ^ account_code.hashCode();
  }

  /**
   * Compares two AccountKey objects for structural and semantic equality.
   *
   * @param obj Object to be tested for equality with current object.
   *
   * @return True if AccountKey objects are the same, and false otherwise.
   *
   * @see #hashCode()
   */
  @Override
  public final boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (!(obj instanceof AccountKey))
      return false;

    AccountKey ak = (AccountKey) obj;
    // Because equals uses instanceof and is final, a subclass instance equals a plain AccountKey
    // with the same id and code.
    return account_id == ak.account_id && account_code.equals(ak.account_code);
  }

  /**
   * Compares two AccountKey objects for structural and semantic equality.
   * Identical means the same IDs values, the same account codes and the same
   * forex and futures account codes.
   *
   * @param ak Object to be tested for equality with current object.
   *
   * @return True if AccountKey objects are the same, and false otherwise.
   */
  public boolean isIdentical(AccountKey ak) {
    // Compares forex and futures codes as well, but not the NG OMS id.
    return ak != null
        && account_id == ak.account_id
        && account_code.equals(ak.account_code)
        && forex_account.equals(ak.forex_account)
        && futures_account.equals(ak.futures_account);
  }

  /**
   * Replaces symbols of the account code with asterisks.
   *
   * For codes ending with TDA or SCHW the last seven symbols are left, for codes
   * ending with TDAC the last eight; for other codes the first two and the last
   * two symbols are left.
   */
  public static String buildSecureAccountCode(String account_code) {
    // Null and empty codes come back as they are.
    if (account_code == null || account_code.isEmpty())
      return account_code;

    // "TDAC" does not end with "TDA", so it needs its own check to be treated as a TDA-style code.
    boolean isOrange  = account_code.endsWith("TDAC");
    boolean isTDA     = account_code.endsWith(TDA_GREEN_CODE_SUFFIX) || isOrange || account_code.endsWith(SCHW_GREEN_CODE_SUFFIX);
    int unmaskedPrefix = isTDA ? 0 : 2;
    // Example: "12345678TDA" has 11 chars, 0 kept in front and 7 at the end, giving "****5678TDA".
    // "12345678TDAC" keeps 8 at the end, giving "****5678TDAC". "ABCDEFG" keeps 2 and 2, giving
    // "AB***FG".
    int unmaskedSuffix = isTDA ? (isOrange ? 8 : 7) : 2;

    StringBuilder xxx = new StringBuilder(account_code);
    // When the code is no longer than prefix plus suffix, the loop never runs and the code is
    // returned unmasked, e.g. "123TDA".
    for (int i = unmaskedPrefix; i < xxx.length() - unmaskedSuffix; i++)
      xxx.setCharAt(i, '*');

    return xxx.toString();
  }

  public static String getTdaAccountCode(@NotNull String accountCode) {
    // Only one suffix is removed: "TDA" is tried first, then "SCHW". "TDAC" matches neither, so
    // e.g. "ABC123SCHW" gives "ABC123" but "ABC123TDAC" is unchanged.
    if (accountCode.endsWith(TDA_GREEN_CODE_SUFFIX))
      return accountCode.substring(0, accountCode.length() - TDA_GREEN_CODE_SUFFIX.length());

    if (accountCode.endsWith(SCHW_GREEN_CODE_SUFFIX))
      return accountCode.substring(0, accountCode.length() - SCHW_GREEN_CODE_SUFFIX.length());

    return accountCode;
  }

  public static String getTosAccountCodeForGreenAccount(@NotNull String accountCode) {
    return accountCode.endsWith(AccountKey.TDA_GREEN_CODE_SUFFIX)
            ? accountCode
            : accountCode + AccountKey.TDA_GREEN_CODE_SUFFIX;
  }

  public static String getTosAccountCodeForSCHWAccount(@NotNull String accountCode) {
    return accountCode.endsWith(AccountKey.SCHW_GREEN_CODE_SUFFIX)
            ? accountCode
            : accountCode + AccountKey.SCHW_GREEN_CODE_SUFFIX;
  }

  /**
   * Writes the key contents; used by serialization.
   */
  public static void writeContents(ObjectOutputStream out, AccountKey self) throws IOException {
    // The field order here is the wire format and must stay the same as in readContents.
    IOUtil.writeCompactInt(out, self.account_id);
    IOUtil.writeUTFString(out, self.account_code);
    IOUtil.writeUTFString(out, self.forex_account);
    IOUtil.writeUTFString(out, self.futures_account);
    // The derived TDA code is written too, so readContents restores it as stored rather than
    // deriving it again.
    IOUtil.writeUTFString(out, self.tda_account_code);
    IOUtil.writeCompactLong(out, self.ngOmsAccountId);
  }

  private void writeObject(ObjectOutputStream out) throws IOException {
    writeContents(out, this);
  }

  public static void writeInline(ObjectOutputStream out, AccountKey self, boolean checkClass) throws IOException {
    // Only AccountKey fields are written, so inlining a subclass with checkClass set is refused,
    // because its extra state would be lost.
    if (checkClass && (AccountKey.class != self.getClass()))
        throw new UnsupportedOperationException("EGEN: Error: attempt of subclass inlining.");
    writeContents(out, self);
  }

  public static void readContents(ObjectInputStream in, AccountKey self) throws IOException, ClassNotFoundException {
    // Reads in the same order as writeContents. Fields are assigned directly, so no null-to-empty
    // step runs here.
    self.account_id = IOUtil.readCompactInt(in);
    self.account_code = IOUtil.readUTFString(in);
    self.forex_account = IOUtil.readUTFString(in);
    self.futures_account = IOUtil.readUTFString(in);
    self.tda_account_code = IOUtil.readUTFString(in);
    self.ngOmsAccountId = IOUtil.readCompactLong(in);
  }

  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    readContents(in, this);
  }

  public static void readInline(ObjectInputStream in, AccountKey self) throws IOException, ClassNotFoundException {
    readContents(in, self);
  }

  private static long prepareFlags(AccountKey self) {
    long flags = 0;
    return flags;
  }


  private static final class IdIndexer extends NumberKeyIndexer<AccountKey> implements Serializable {
    private static final long serialVersionUID = 0;

    @Override
    public long getNumberKey(AccountKey value) {
      // The int id is widened to a long key.
      return value.getAccountId();
    }

    private Object readResolve() {
      // Resolves to the shared instance, so a deserialized indexer is the same object as
      // ID_INDEXER.
      return ID_INDEXER;
    }
  }

  private static final class CodeIndexer extends Indexer<String, AccountKey> implements Serializable {
    private static final long serialVersionUID = 0;

    @Override
    public String getObjectKey(AccountKey value) {
      return value.getAccountCode();
    }

    public Object readResolve() {
      // Resolves to the shared instance, so a deserialized indexer is the same object as
      // CODE_INDEXER.
      return CODE_INDEXER;
    }
  }

  public static final transient Indexer<Long, AccountKey> ID_INDEXER = new IdIndexer();
  public static final transient Indexer<String, AccountKey> CODE_INDEXER = new CodeIndexer();

}
