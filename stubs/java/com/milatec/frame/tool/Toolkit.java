// Stand-in for the maker's framework (com.milatec.frame): resource look-up by name.
package com.milatec.frame.tool;

import android.content.Context;

public class Toolkit {

    /** The id resource called idName in the app's package, 0 if there is none. */
    public static int getViewRes(Context context, String idName) {
        return context.getResources().getIdentifier(idName, "id", context.getPackageName());
    }
}
