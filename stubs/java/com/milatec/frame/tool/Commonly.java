// Stand-in for the maker's framework (com.milatec.frame): small view helpers.
package com.milatec.frame.tool;

import android.widget.TextView;

public class Commonly {

    /** The view's text, trimmed. */
    public static String getViewText(TextView view) {
        return view.getText().toString().trim();
    }
}
