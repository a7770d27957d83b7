// Stand-in for the AIR runtime's Java API (not served by any registry): only the members that
// this project and its example call. Here an FREObject holds a plain Java value instead of an
// ActionScript one.
package com.adobe.fre;

public class FREObject
{
    private final Object value;

    private FREObject(Object value)
    {
        this.value = value;
    }

    public static FREObject newObject(String value)
    {
        return new FREObject(value);
    }

    public static FREObject newObject(int value)
    {
        return new FREObject(value);
    }

    public String getAsString()
    {
        return (String) value;
    }

    public int getAsInt()
    {
        return (Integer) value;
    }
}
