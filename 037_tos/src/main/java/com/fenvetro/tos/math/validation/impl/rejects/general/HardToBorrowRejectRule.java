/*
 * Rejects short sales of instruments for which the account's clearing firm has no borrow
 * availability. getRejectCode returns OK at once for two clearing firms and for virtual accounts,
 * then walks the affected positions and skips futures and forex underlyings. For each remaining
 * underlying, isHardToBorrowInstrument looks up borrow info through the margining context, and a
 * short trade on a hard-to-borrow underlying rejects with HARD_TO_BORROW.
 */
package com.fenvetro.tos.math.validation.impl.rejects.general;

import com.fenvetro.tos.data.Instrument;
import com.fenvetro.tos.data.Position;
import com.fenvetro.tos.data.borrow.BorrowInfo;
import com.fenvetro.tos.enums.ClearingFirm;
import com.fenvetro.tos.enums.InstrumentType;
import com.fenvetro.tos.math.validation.RejectCode;
import com.fenvetro.tos.math.validation.impl.OrderValidationContext;
import com.fenvetro.tos.math.validation.impl.checks.IsShortTradeCheck;
import com.fenvetro.tos.math.validation.impl.rejects.RejectRule;

/**
 * Checks stock short sell possibility
 */
public final class HardToBorrowRejectRule implements RejectRule {

	@Override
	public RejectCode getRejectCode(OrderValidationContext context) {
		if (context.getAccount().getClearingFirm() == ClearingFirm.TDA) {
			// not checked for TDA accounts
			return RejectCode.OK;
		}

		if (context.getAccount().getClearingFirm() == ClearingFirm.TDW) {
			// not checked for TDW accounts
			return RejectCode.OK;
		}

		if (context.getAccount().isVirtual()) {
			// ignore hard2borrow for virtual accounts
			return RejectCode.OK;
		}

		for (Position position : context.getAffectedPositions().values()) {
			Instrument instrument = position.getUnderlying().getInstrument();

			InstrumentType instrumentType = instrument.getType();
            if ((instrumentType == InstrumentType.FUTURE) || instrument.isForex()) {
                continue; // short-hardToBorrow check isn't performed on futures and forex
            }

            if (!isHardToBorrowInstrument(context, instrument)) {
                continue;
            }
			// The short check is keyed by the position's underlying symbol, while the borrow
			// lookup uses the instrument's underlying symbol.
			if (IsShortTradeCheck.check(position.getUnderlyingSymbol(), context.getPositionMarginer())) {
				return RejectCode.HARD_TO_BORROW;
			}
		}
		return RejectCode.OK;
	}

	private static boolean isHardToBorrowInstrument(OrderValidationContext context, Instrument instrument) {
		BorrowInfo borrowInfo = getBorrowInfo(context, instrument);
		// Missing borrow info counts as hard to borrow, and so does a max borrow amount of 0 or
		// less; only a positive amount lets a short through.
		return borrowInfo == null || borrowInfo.getMaxBorrowAmount() <= 0;
	}

	private static BorrowInfo getBorrowInfo(OrderValidationContext context, Instrument instrument) {
		// The lookup is keyed by both the account's clearing firm and the symbol, so the same
		// symbol can differ between firms.
		return context.getMarginingContext().getBorrowInfo(context.getAccount().getClearingFirm(), instrument.getUnderlyingSymbol());
	}
}
