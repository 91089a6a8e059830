/*
 * Text page opened from the registration links. The title comes from shared storage under "Title".
 * "Content" holds a second key, such as "terms" or "privacy", whose stored value is rendered as
 * HTML.
 */
package com.evvania.sign.Activities;

import android.os.Bundle;
import android.text.Html;

import com.evvania.sign.R;

public class Information extends MainActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information);

        tv(R.id.title).setText(getShared("Title"));
        // Two lookups: if "Content" is "privacy", the text shown is whatever is stored under
        // "privacy".
        tv(R.id.content).setText(Html.fromHtml(getShared(getShared("Content"))));
    }

    @Override
    public void onBackPressed() {
        // Back calls Finish instead of the default handling.
        Finish();
    }
}
