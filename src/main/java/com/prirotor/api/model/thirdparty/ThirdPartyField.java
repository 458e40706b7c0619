package com.prirotor.api.model.thirdparty;

/**
 * One field of a third party's record.
 */
public class ThirdPartyField {
}
