/*
 * Reply to a sync chunk request, with the chunk itself held in data.
 */
package com.prirotor.mobile.commons.sync.mysmartroute;

public class SyncChunkResponse extends JsonBaseResponse {
	
	public SyncChunk data;
}
