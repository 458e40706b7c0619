package com.prirotor.api.model.general;

/**
 * Company of a checkin, filled from a JSON payload.
 */
public final class Company
{
}
