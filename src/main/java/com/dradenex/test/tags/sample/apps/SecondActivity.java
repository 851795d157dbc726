/*
 * Shows a screen whose message view displays the text passed in the launching intent's
 * PUSH_RECEIVE_EVENT extra.
 */
package com.dradenex.test.tags.sample.apps;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.bravedex.birdsbeep.R;

/*
 Create Second Activity
 */
public class SecondActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.abc_select_dialog_material);
        // Must follow setContentView, since before it there is no layout for this lookup to
        // search.
        TextView bdy=(TextView)findViewById(R.id.msgText);
        bdy.setText(getIntent().getStringExtra("PUSH_RECEIVE_EVENT"));
    }
}
