package com.fenvetro.tos.ui.user.centrals.accounts;

import com.fenvetro.io.IOUtil;
import com.fenvetro.tos.data.AccountKey;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.ObjectStreamException;

public class TotalAccountKey extends AccountKey {
    /**
     * Neither constructor sets this field, so it stays false until setTDA is called.
     */
    private boolean isTDA;

    public TotalAccountKey() {
    }

    public TotalAccountKey(int account_id, String account_code, String forex_account,
            String futures_account)
    {
        super(account_id, account_code, forex_account, futures_account, 0);
    }

    public void setTDA(boolean TDA) {
        isTDA = TDA;
    }

    @Override public boolean isTDAGreenAccount() {
        return isTDA;
    }

    /**
     * <code>TotalAccountKeyDTO</code> represents a composite stub
     * of an <code>TotalAccountKey</code>'s content
     * for serialization instead of a plain <code>TotalAccountKey</code> object.
     * <p>
     * Class <code>TotalAccountKeyDTO</code> extends <code>AccountKeyDTO</code> class and has all these functions.
     */
    public static class TotalAccountKeyDTO extends AccountKeyDTO {
        private static final long serialVersionUID = 4287154016511863686L;

        protected boolean isTDA;

        /**
          * <code>readResolve</code> is an object replacement in which this AccountKey's DTO is substituted for plain
          * <code>TotalAccountKey</code>.
          *
          * @return an object to substitute for this one in the stream (plain TotalAccountKey object)
          * @throws ObjectStreamException never be thrown
          */
        protected Object readResolve() throws ObjectStreamException {
            // Rebuilds a real TotalAccountKey from the DTO fields and carries the flag over.
            TotalAccountKey totalAccountKey = new TotalAccountKey(accountId, accountCode, forexAccount, futuresAccount);
            totalAccountKey.setTDA(isTDA);
            return totalAccountKey;
        }

        /**
         * <code>writeExternal</code> is the customized writing function.
         *
         * If you change this function, update the reading functionality - <code>readExternal</code> method.
         *
         * @param out is the output stream
         * @throws IOException if the stream raises it
         */
        @Override public void writeExternal(ObjectOutput out) throws IOException {
            super.writeExternal(out);
            // Written after the superclass fields as compact int 1 or 0. readExternal must read in
            // the same order.
            IOUtil.writeCompactInt(out, isTDA ? 1 : 0);
        }

        /**
         * <code>readExternal</code> is the customized reading function.
         *
         * If you change this function, update the writing functionality - <code>writeExternal</code> method.
         *
         * @param in is the input stream
         * @throws IOException if the stream raises it
         */
        @Override public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
            super.readExternal(in);
            // Any value other than 1 reads as false.
            isTDA = IOUtil.readCompactInt(in) == 1;
        }
    }
}
