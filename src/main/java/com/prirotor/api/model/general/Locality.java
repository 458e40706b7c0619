/*
 * Holds a numeric id and a nume string in public fields.
 */
package com.prirotor.api.model.general;

@SuppressWarnings("UnusedDeclaration") public class Locality
{
    public int id;
    public String nume;
}
