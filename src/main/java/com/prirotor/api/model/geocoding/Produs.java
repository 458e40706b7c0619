/*
 * Holds id, title and num_faces, defaulting to -1, an empty string and 0.
 */
package com.prirotor.api.model.geocoding;

@SuppressWarnings({"UnusedDeclaration"})
public class Produs
{
    public int id = -1;
    public String title = "";
    public int num_faces = 0;
}
