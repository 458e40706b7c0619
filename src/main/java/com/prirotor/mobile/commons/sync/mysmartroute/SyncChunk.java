/*
 * One page of sync changes. Both location lists start empty, so they stay non-null when the reply
 * omits them.
 */
package com.prirotor.mobile.commons.sync.mysmartroute;

import java.util.ArrayList;
import java.util.List;

public class SyncChunk {
	
	public long chunkHighUSN;
	public long currentTime;
	public long updateCount;
	
	public List<MsrLocation> locations = new ArrayList<MsrLocation>();
	public List<MsrLocation> deletedLocations = new ArrayList<MsrLocation>();
}
