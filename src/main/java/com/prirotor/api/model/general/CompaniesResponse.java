/*
 * Carries a list of Company entries alongside the fields inherited from JsonBaseMessage.
 */
package com.prirotor.api.model.general;

import com.prirotor.api.model.JsonBaseMessage;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("UnusedDeclaration") public class CompaniesResponse extends JsonBaseMessage
{
    public List<Company> companies = new ArrayList<Company>();
}
