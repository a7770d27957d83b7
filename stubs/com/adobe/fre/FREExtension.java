// Stand-in for the AIR runtime's Java API (not served by any registry): only the members that
// this project and its example call. The AIR runtime constructs the extension and calls these.
package com.adobe.fre;

public interface FREExtension
{
    void initialize();

    FREContext createContext(String contextType);

    void dispose();
}
