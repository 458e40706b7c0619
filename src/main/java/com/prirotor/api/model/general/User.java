/*
 * Holds a numeric id and a title string in public fields.
 */
package com.prirotor.api.model.general;

@SuppressWarnings({"UnusedDeclaration"})
public final class User
{
    public int id;
    public String title;
}
