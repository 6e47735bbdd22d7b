/*
 * Callback pair through which FM1041PrizeRecordSyncHandler returns parsed records or a failure
 * code.
 */
package com.drarazo.fm1041.protocol.Gift;

import java.util.List;

public interface IFM1041PrizeRecordSyncView {

	public void syncPrizeRecordSuccess(List<FM1041PrizeRecord> records);

	public void syncPrizeRecordFailed(int code);
}
