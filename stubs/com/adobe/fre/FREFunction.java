// Stand-in for the AIR runtime's Java API (not served by any registry): only the members that
// this project and its example call. The runtime calls a function when ActionScript calls it by
// the name that the context's function map gives it.
package com.adobe.fre;

public interface FREFunction
{
    FREObject call(FREContext context, FREObject[] args);
}
