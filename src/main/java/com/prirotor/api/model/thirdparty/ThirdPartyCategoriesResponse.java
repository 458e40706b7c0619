/*
 * Response body holding one page of third-party categories, with the pagination data and the
 * category items for that page.
 */
package com.prirotor.api.model.thirdparty;

import com.prirotor.api.model.JsonBaseMessage;
import com.prirotor.api.model.general.Pagination;

import java.util.ArrayList;

public class ThirdPartyCategoriesResponse extends JsonBaseMessage {

    public Pagination pagination;
    public ArrayList<ThirdPartyCategory> items;

}
