/*
 * Names the map flavors as fixed instances, each holding the short string that both toString and
 * getName return; the predefined flavors are shared static fields that other code can compare
 * against.
 */
package com.solviren.android.maps;

/**
 * Identifies a map flavor by its name.
 */
class MapType
{
    public static MapType MAP = new MapType("map");
    public static MapType SATELLITE = new MapType("sat");
    public static MapType HYBRID = new MapType("hyb");
    public static MapType SAT_HYBRID = new MapType("sathyb");
    public static MapType MOBILE_MAP = new MapType("mobmap");
    public static MapType TRAFFIC = new MapType("traffic");

    final String name;
    public MapType(String name)
    {
       this.name = name;
    }
    @Override
    public String toString()
    {
       return name;
    }
    public String getName()
    {
       return name;
    }

}
