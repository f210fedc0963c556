/*
 * Routes each record passed to process back through the record's accept, so it reaches the
 * matching visit method on this same object.
 */
package com.fenvetro.tos.qdext.records;

import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.qdext.AbstractRecordConsumer;
import com.fenvetro.tos.qdext.IRecordVisitor;
import com.fenvetro.tos.qdext.ThinkorswimDataRecord;

public class RecordVisitor extends AbstractRecordConsumer implements IRecordVisitor {


	@Override
	protected final void process(ThinkorswimDataRecord record ,RecordCursor cur) {
		record.accept(this ,cur);
	}

}
