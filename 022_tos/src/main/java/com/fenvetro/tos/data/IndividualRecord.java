/*
 * Serializable record of one individual's personal and contact data, created only through the
 * nested builder. The builder gathers values and hands them to the private constructor in one
 * call. Name and address are each stored as a single '|'-separated string, which the static
 * decoders split into CompositeName and CompositeAddress parts through one shared tokenizer
 * helper. Only the id, name, email and ssn can change after building. toString shows just the id,
 * while toFullString prints most fields, with phones and email passed through MaskablePhone and
 * MaskableEmail.
 */
package com.fenvetro.tos.data;

import com.fenvetro.tos.data.individual.CompositeAddress;
import com.fenvetro.tos.data.individual.CompositeName;
import com.fenvetro.tos.math.TosMath;

import java.io.Serializable;
import java.util.StringTokenizer;

/**
 * A serializable object that represents an Individual.
 */
public class IndividualRecord implements Serializable {
  public static final String HIDEN_SSN = "***-**-****";
  private static final long serialVersionUID = 6993071304744931582L;

  /**
   * These four fields are non-final because they have setters. Every other field is final and
   * fixed when the builder calls the constructor.
   */
  private int individual_id;
  private String name;
  private final String address;
  private final String home_phone;
  private final String office_phone;
  private final String fax;
  private String email;
  private String ssn;
  private final String citizenship;
  private final String dob;
  private final String income;
  private final String status;
  private final String sender_location;
  /**
   * Separates the parts of the packed name and address strings. The tokenizers return it as its
   * own token, so an empty part between two delimiters can be detected.
   */
  private static final String DELIMITER = "|";

  /**
   * Private, so instances come only from IndividualRecordBuilder.build, which passes all thirteen
   * values in this exact order.
   */
  private IndividualRecord(int individual_id,
      String name,
      String address,
      String home_phone,
      String office_phone,
      String fax,
      String email,
      String ssn,
      String citizenship,
      String dob,
      String income,
      String status,
      String sender_location) {
    this.individual_id = individual_id;
    this.name = name;
    this.address = address;
    this.home_phone = home_phone;
    this.office_phone = office_phone;
    this.fax = fax;
    this.email = email;
    this.ssn = ssn;
    this.citizenship = citizenship;
    this.dob = dob;
    this.income = income;
    this.status = status;
    this.sender_location = sender_location;
  }

  public void setIndividualId(int individual_id) {
    this.individual_id = individual_id;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setEmail(String email) {
    this.email = email;
  }

  public void setSsn(String ssn) {
    this.ssn = ssn;
  }

  public int getIndividualId() {
    return individual_id;
  }

  public String getName() {
    return name;
  }

  public String getAddress() {
    return address;
  }

  public String getHomePhone() {
    return home_phone;
  }

  public String getOfficePhone() {
    return office_phone;
  }

  public String getFax() {
    return fax;
  }

  public String getEmail() {
    return email;
  }

  public String getSsn() {
    return ssn;
  }

  public String getCitizenship() {
    return citizenship;
  }

  public String getDob() {
    return dob;
  }

  public String getIncome() {
    return income;
  }

  public String getStatus() {
    return status;
  }

  public String getSenderLocation() {
    return sender_location;
  }

  @Override
  public String toString() {
    // Prints only the id, for example "(#42)", so no name, contact or ssn data appears.
    return "(#" + individual_id + ")";
  }

  /**
   * Omits ssn and income altogether and masks the phone, fax and email values. Name, address,
   * citizenship, dob, status and sender location are printed unchanged.
   */
  public String toFullString() {
    return "IndividualRecord{" +
        "individual_id=" + individual_id +
        ", name='" + name + '\'' +
        ", address='" + address + '\'' +
        ", home_phone='" + new MaskablePhone(home_phone).mask() + '\'' +
        ", office_phone='" + new MaskablePhone(office_phone).mask() + '\'' +
        ", fax='" + new MaskablePhone(fax).mask() + '\'' +
        ", email='" + new MaskableEmail(email).mask() + '\'' +
        ", citizenship='" + citizenship + '\'' +
        ", dob='" + dob + '\'' +
        ", status='" + status + '\'' +
        ", sender_location='" + sender_location + '\'' +
        '}';
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof IndividualRecord)) {
      return false;
    }

    IndividualRecord ir = (IndividualRecord) o;

    if (this == ir) {
      return true;
    }

    // income is the one field left out of both equals and hashCode, so two records that differ
    // only in income are equal.
    return individual_id == ir.individual_id &&
        TosMath.compare(name, ir.name) == 0 &&
        TosMath.compare(address, ir.address) == 0 &&
        TosMath.compare(home_phone, ir.home_phone) == 0 &&
        TosMath.compare(office_phone, ir.office_phone) == 0 &&
        TosMath.compare(fax, ir.fax) == 0 &&
        TosMath.compare(email, ir.email) == 0 &&
        TosMath.compare(ssn, ir.ssn) == 0 &&
        TosMath.compare(citizenship, ir.citizenship) == 0 &&
        TosMath.compare(dob, ir.dob) == 0 &&
        TosMath.compare(status, ir.status) == 0 &&
        TosMath.compare(sender_location, ir.sender_location) == 0;
  }

  @Override
  public int hashCode() {
    // Uses the same fields as equals in the same order, folding each in with multiplier 31; a null
    // field contributes 0.
    int result = individual_id;
    result = 31 * result + (name != null ? name.hashCode() : 0);
    result = 31 * result + (address != null ? address.hashCode() : 0);
    result = 31 * result + (home_phone != null ? home_phone.hashCode() : 0);
    result = 31 * result + (office_phone != null ? office_phone.hashCode() : 0);
    result = 31 * result + (fax != null ? fax.hashCode() : 0);
    result = 31 * result + (email != null ? email.hashCode() : 0);
    result = 31 * result + (ssn != null ? ssn.hashCode() : 0);
    result = 31 * result + (citizenship != null ? citizenship.hashCode() : 0);
    result = 31 * result + (dob != null ? dob.hashCode() : 0);
    result = 31 * result + (status != null ? status.hashCode() : 0);
    result = 31 * result + (sender_location != null ? sender_location.hashCode() : 0);
    return result;
  }

  public CompositeName getCompositeName() {
    return decodeCompositeName(name);
  }

  public CompositeAddress getCompositeAddress() {
    return decodeCompositeAddress(address);
  }

  private static String nullToStr(String str) {
    return str == null ? "" : str;
  }

  /**
   * Returns the trimmed next part and then consumes tokens up to and including the following
   * delimiter, so each call starts at the next part. If the next token is itself a delimiter, the
   * part is empty and "" is returned. When the tokens run out, "" is returned too, so missing
   * trailing parts decode as empty strings. For example, "Smith | John" gives "Smith" and then
   * "John". Any parts beyond those requested are ignored.
   */
  private static String nextToken(StringTokenizer st) {
    if (!st.hasMoreTokens()) {
      return "";
    }
    String s = st.nextToken();
    if (s.equals(DELIMITER)) {
      return "";
    }
    String res = s.trim();
    while (st.hasMoreTokens() && !s.equals(DELIMITER)) {
      s = st.nextToken();
    }
    return res;
  }

  public static CompositeName decodeCompositeName(String name) {
    // Keeping delimiters as tokens stops consecutive separators from merging. "Doe||Ann" decodes
    // to last "Doe", first "" and middle "Ann". A null name becomes "", so all three parts are "".
    StringTokenizer st = new StringTokenizer(nullToStr(name), DELIMITER, true);
    CompositeName result = new CompositeName();
    result.setLastName(nextToken(st));
    result.setFirstName(nextToken(st));
    result.setMiddleName(nextToken(st));
    return result;
  }

  /**
   * Reads seven parts in a fixed order: three street lines, city, state, zip and country.
   * Reordering these calls would shift every later field.
   */
  public static CompositeAddress decodeCompositeAddress(String address) {
    StringTokenizer st = new StringTokenizer(nullToStr(address), DELIMITER, true);
    CompositeAddress result = new CompositeAddress();
    result.setStreet1(nextToken(st));
    result.setStreet2(nextToken(st));
    result.setStreet3(nextToken(st));
    result.setCity(nextToken(st));
    result.setState(nextToken(st));
    result.setZip(nextToken(st));
    result.setCountry(nextToken(st));
    return result;
  }

  /**
   * Each call returns a fresh builder whose fields start at 0 or null.
   */
  public static IndividualRecordBuilder builder() {
    return new IndividualRecordBuilder();
  }

  /**
   * Mutable holder with no validation. Any value left unset reaches the record as 0 or null.
   */
  public static final class IndividualRecordBuilder {
    private int individual_id;
    private String name;
    private String address;
    private String home_phone;
    private String office_phone;
    private String fax;
    private String email;
    private String ssn;
    private String citizenship;
    private String dob;
    private String income;
    private String status;
    private String sender_location;

    private IndividualRecordBuilder() {
    }

    public IndividualRecordBuilder individualId(int individual_id) {
      this.individual_id = individual_id;
      return this;
    }

    public IndividualRecordBuilder name(String name) {
      this.name = name;
      return this;
    }

    public IndividualRecordBuilder address(String address) {
      this.address = address;
      return this;
    }

    public IndividualRecordBuilder homePhone(String home_phone) {
      this.home_phone = home_phone;
      return this;
    }

    public IndividualRecordBuilder officePhone(String office_phone) {
      this.office_phone = office_phone;
      return this;
    }

    public IndividualRecordBuilder fax(String fax) {
      this.fax = fax;
      return this;
    }

    public IndividualRecordBuilder email(String email) {
      this.email = email;
      return this;
    }

    public IndividualRecordBuilder ssn(String ssn) {
      this.ssn = ssn;
      return this;
    }

    public IndividualRecordBuilder citizenship(String citizenship) {
      this.citizenship = citizenship;
      return this;
    }

    public IndividualRecordBuilder dob(String dob) {
      this.dob = dob;
      return this;
    }

    public IndividualRecordBuilder income(String income) {
      this.income = income;
      return this;
    }

    public IndividualRecordBuilder status(String status) {
      this.status = status;
      return this;
    }

    public IndividualRecordBuilder senderLocation(String sender_location) {
      this.sender_location = sender_location;
      return this;
    }

    /**
     * Each call creates a new record from the current values, so one builder can produce several
     * records.
     */
    public IndividualRecord build() {
      return new IndividualRecord(individual_id,
          name,
          address,
          home_phone,
          office_phone,
          fax,
          email,
          ssn,
          citizenship,
          dob,
          income,
          status,
          sender_location);
    }
  }
}
