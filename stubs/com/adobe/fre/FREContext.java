// Stand-in for the AIR runtime's Java API (not served by any registry): only the members that
// this project and its example call. The host hands the context its activity; status events,
// which the runtime would hand to ActionScript, are printed one to a line as "code level".
package com.adobe.fre;

import android.app.Activity;

import java.util.Map;

public abstract class FREContext
{
    private Activity activity;

    public abstract Map<String, FREFunction> getFunctions();

    public abstract void dispose();

    public Activity getActivity()
    {
        return activity;
    }

    /** Called by the host (here the example and tests) in place of the runtime. */
    public void setActivity(Activity activity)
    {
        this.activity = activity;
    }

    public void dispatchStatusEventAsync(String code, String level)
    {
        System.out.println(code + " " + level);
    }
}
