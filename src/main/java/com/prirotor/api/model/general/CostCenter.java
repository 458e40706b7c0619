/*
 * Holds a numeric id and a name string in public fields.
 */
package com.prirotor.api.model.general;

@SuppressWarnings({"UnusedDeclaration"})
public class CostCenter
{
    public int id;
    public String name;
}
