/*
 * Shows a screen where the user turns auto-reply on or off and edits its message, both kept in the
 * app's default SharedPreferences under key_auto_reply and key_autoreply_value. onCreate loads the
 * stored values into the check box and text field and wires the OK button to write both back and
 * close the screen. Leaving any other way writes nothing, because that click handler is the only
 * place that saves. initUI then adjusts the shared title bar for this screen.
 */
package com.tallano.clinic;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

public class BanCall extends Activity
{

    

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bancall);

        final SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(this);
        
        final CheckBox autoReplyCB = (CheckBox) findViewById(R.id.switchCB);
        // A missing key counts as enabled, so auto-reply stays on until the user saves with the
        // box unchecked.
        autoReplyCB.setChecked(prefs.getBoolean("key_auto_reply",
                true));

        final EditText autoReplyET = (EditText) findViewById(R.id.bancall);
        // An unset message shows the driving_now string, which is also the save handler's
        // fallback.
        autoReplyET.setText(prefs.getString("key_autoreply_value",
                getString(R.string.driving_now)));

        final Button saveExit = (Button) findViewById(R.id.okBtn);

        saveExit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The two values go through separate editors, and each commit() writes
                // synchronously before finish() closes the screen.
                prefs.edit()
                        .putBoolean("key_auto_reply",
                                autoReplyCB.isChecked()).commit();
                // An empty field is stored as an empty string; driving_now is used only when
                // getText() returns null.
                prefs.edit()
                        .putString(
                                "key_autoreply_value",
                                autoReplyET.getText() == null ? getString(R.string.driving_now)
                                        : autoReplyET.getText().toString()).commit();
                finish();
            }
        });
       // initUI must run after setContentView, since it looks up title bar views in the inflated
       // bancall layout.
       initUI();
    }
    
    /**
     * Hides the left button and separator and the right separator and buttons, and gives the logo
     * the ban-call drawable and the title the auto-bancall text.
     */
    private void initUI(){
        ImageButton btn_titlebar_left_btn1 = (ImageButton) findViewById(R.id.titlebar_left_btn1);
        btn_titlebar_left_btn1.setVisibility(View.GONE);
        
        ImageView titlebar_left_sep = (ImageView) findViewById(R.id.titlebar_left_sep);
        titlebar_left_sep.setVisibility(View.GONE);

        ImageButton titlebar_logo = (ImageButton) findViewById(R.id.titlebar_logo);
        titlebar_logo.setBackgroundResource(R.drawable.btn_ban_call);

        TextView titlebar_text = (TextView) findViewById(R.id.titlebar_text);
        titlebar_text.setText(R.string.activityadapter_auto_bancall);
        
        ImageView titlebar_right_sep2 = (ImageView) findViewById(R.id.titlebar_right_sep2);
        titlebar_right_sep2.setVisibility(View.GONE);
        
        ImageButton titlebar_right_btn2 = (ImageButton) findViewById(R.id.titlebar_right_btn2);
        titlebar_right_btn2.setVisibility(View.GONE);
        
        ImageButton titlebar_right_btn1 = (ImageButton) findViewById(R.id.titlebar_right_btn1);
        // The preferences icon set here is never seen, because the next line hides the button.
        titlebar_right_btn1
                .setBackgroundResource(android.R.drawable.ic_menu_preferences);
        titlebar_right_btn1.setVisibility(View.GONE);
    }
}
