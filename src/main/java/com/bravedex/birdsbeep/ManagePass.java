/*
 * Lets the user set a chat password and switch chat-password protection on or off. Both values are
 * stored through Common's getSetting/setSetting under "chatPassword" and "chatpass_enable".
 * onCreate fills both fields with the stored password and wires three click handlers, and onResume
 * then reads "chatpass_enable" to set the toggle and show or hide the layout that holds the
 * password fields. Saving validates the two entries in order and writes only when they match.
 * Switching the toggle off hands control to EnterChatPass instead of clearing the flag here.
 */
package com.bravedex.birdsbeep;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.bravedex.birdsbeep.util.Common;

public class ManagePass extends Common{

	EditText et_pass,et_cnf_pass;
	String pass,cnf_pass;
	TextView done;
	LinearLayout secondLayout;
	Button btn_cancel,btn_save;
	ToggleButton btn_chatpass;
	String toggleFlage;
	
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.manage_pass);
	        overrideFonts(this, ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0));
	        TextView tv_header = (TextView) findViewById(R.id.textView1);
	        tv_header.setText(getResources().getString(R.string.ChatPassword));
	        
	        secondLayout=(LinearLayout)findViewById(R.id.second_layout);
	        et_pass=(EditText)findViewById(R.id.edt_password);
	        et_cnf_pass=(EditText)findViewById(R.id.edt_confpass);
	        // Both fields start with the stored password, so saving without edits confirms it
	        // again; with nothing stored, the "" default leaves them blank.
	        et_pass.setText(getSetting(getApplicationContext(),"chatPassword", ""));
	        et_cnf_pass.setText(getSetting(getApplicationContext(),"chatPassword", ""));
	        done= (TextView)findViewById(R.id.DoneProfile);
	        btn_save= (Button)findViewById(R.id.btn_save);
	        btn_cancel=(Button)findViewById(R.id.btn_cancel);
	        btn_chatpass=(ToggleButton)findViewById(R.id.btn_chatpass);
	        // toggle() flips the initial checked state, but onResume runs after onCreate and sets
	        // the state explicitly from the stored flag, so the state the user sees comes from
	        // there.
	        btn_chatpass.toggle();
	        done.setVisibility(View.VISIBLE);
	        
	        
	        btn_cancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
	        // Checks run in a fixed order and stop at the first failure: empty password, password
	        // under 4 characters, empty confirmation, confirmation under 4 characters, then
	        // equality. Example: "abcd" and "abcd" reach the save branch, while "abcd" and "abce"
	        // pass every length check and fall to the final else.
	        done.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					pass=et_pass.getText().toString();
					cnf_pass=et_cnf_pass.getText().toString();
					   if(pass.equals("")){
					    	Toast.makeText(getApplicationContext(), R.string.Please_Enter_Password, Toast.LENGTH_LONG).show();
					    } 
					   else if(pass.length()<4){
					    	Toast.makeText(getApplicationContext(),R.string.Password_should_be_eight_characters_long, Toast.LENGTH_LONG).show();
					    }
					   else if(cnf_pass.equals("")){
					    	Toast.makeText(getApplicationContext(), R.string.Please_enter_confirm_password, Toast.LENGTH_LONG).show();
					    }
					   else if(cnf_pass.length()<4){
					    	Toast.makeText(getApplicationContext(), R.string.Password_does_not_matched, Toast.LENGTH_LONG).show();
					    }
					   else if(pass.equals(cnf_pass)){
						    // The enable flag is written from the toggle's current state before
						    // the password itself, and only then does the activity close.
						    if(btn_chatpass.isChecked()){
								setSetting(getApplicationContext(), "chatpass_enable", "1");
							}
							else{
								setSetting(getApplicationContext(), "chatpass_enable", "0");
							}
					    	setSetting(getApplicationContext(), "chatPassword", pass);
					    	Toast.makeText(getApplicationContext(), R.string.Your_chat_password_have_been_saved_successfully, Toast.LENGTH_LONG).show();
					    	finish();
					    } 
					   else{
					    	Toast.makeText(getApplicationContext(), R.string.Password_does_not_matched, Toast.LENGTH_LONG).show();
					    }
				}
			});
	        
	        
	        btn_chatpass.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Checking the toggle stores the flag at once and reveals the password fields;
					// saving a password is still a separate step through done.
					if(btn_chatpass.isChecked()){
						
						Common.setSetting(getApplicationContext(), "chatpass_enable", "1");
						secondLayout.setVisibility(View.VISIBLE);
						
					}
					else{
						// turning the password off requires entering the current one first
						Intent i = new Intent(getApplicationContext(),EnterChatPass.class);
						// An empty jid and type "2" go to EnterChatPass. The flag is left
						// unchanged here, so onResume re-reads whatever value is stored when this
						// screen comes back.
						i.putExtra("jid", "");
						i.putExtra("type", "2");
						startActivity(i);	
					}
					
				}
			});
	 }
	 @Override
	 protected void onResume() {
		super.onResume();
		
		// The "a" default tells a never-written flag apart from any stored value, and an unset
		// flag hides the fields. Only a stored "1" shows them; any other value, such as "0",
		// reaches the final else.
		if(getSetting(getApplicationContext(), "chatpass_enable", "a").equals("a")){
			btn_chatpass.setChecked(false);
			secondLayout.setVisibility(View.GONE);
		}else if(getSetting(getApplicationContext(), "chatpass_enable", "").equals("1")){
			btn_chatpass.setChecked(true);
			secondLayout.setVisibility(View.VISIBLE);
		}else if(getSetting(getApplicationContext(), "chatpass_enable", "").equals("1")){
			btn_chatpass.setChecked(true);
			secondLayout.setVisibility(View.VISIBLE);
		}else{
			btn_chatpass.setChecked(false);
			secondLayout.setVisibility(View.GONE);
		}
	}

}
