/*
 * Reply to a sync-state query, with its counters in the nested SyncState.
 */
package com.prirotor.mobile.commons.sync.mysmartroute;

public class SyncStateResponse extends JsonBaseResponse {
	
	public SyncState data;
	
	public static class SyncState {
		public int updateCount;
		public long fullSyncBefore;
	}
}
