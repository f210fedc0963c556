package com.fenvetro.tos.data;

import com.fenvetro.tos.data.forex.financing.FinancingTransferData;

import java.io.Serializable;

/**
 * Extra data attached to a transfer, processed through a {@link Visitor}.
 */
public interface TransferCustomData extends Serializable {
	/**
	 * Double dispatch: each implementation calls the visit overload for its own type.
	 */
	void accept(Visitor visitor);

	/**
	 * Adding a custom data type requires a new overload here, implemented by every visitor.
	 */
	interface Visitor {
		void visit(ConversionTransferData conversionTransferData);
		void visit(FinancingTransferData financingTransferData);
		void visit(TdaCashTransferData tdaCashTransferData);
		void visit(FeeTransferData feeTransferData);
	}
}
