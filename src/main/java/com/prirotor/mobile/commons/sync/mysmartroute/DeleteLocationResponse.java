/*
 * Reply to a location delete; it carries only the inherited success and message fields.
 */
package com.prirotor.mobile.commons.sync.mysmartroute;

public class DeleteLocationResponse extends JsonBaseResponse {
}
