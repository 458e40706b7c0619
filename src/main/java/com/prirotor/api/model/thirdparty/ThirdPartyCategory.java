/*
 * One category entry with its numeric id and two text fields.
 */
package com.prirotor.api.model.thirdparty;

public class ThirdPartyCategory {

    public int id;
    public String nume;
    public String alias;

}
