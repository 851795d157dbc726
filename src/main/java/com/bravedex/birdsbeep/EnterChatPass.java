/*
 * Asks for the app-wide chat password and, when it matches the stored "chatPassword" setting, acts
 * on the "type" extra. Type "1" clears the per-chat lock setting for the given jid, type "2" turns
 * the chat password off, and any other value, null included, opens ChatActivity for that jid. A
 * successful match closes this screen on every path, while an empty or wrong entry only shows a
 * toast.
 */
package com.bravedex.birdsbeep;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bravedex.birdsbeep.util.Common;
import com.bravedex.birdsbeep.util.ToastUtil;

public class EnterChatPass extends Common{

	EditText et_chat_pass;
	Button btn_chat_pass;
	String enteredPass;
	String jid;
	String type;
	Context ctx;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.enter_chat_pass);
		overrideFonts(this, ((ViewGroup)findViewById(android.R.id.content)).getChildAt(0));
		super.onCreate(savedInstanceState);

		Intent i = getIntent();
		jid = i.getStringExtra("jid");
		type = i.getStringExtra("type");

		et_chat_pass = (EditText) findViewById(R.id.chat_pass);
		btn_chat_pass = (Button) findViewById(R.id.btn_chat_pass);
		TextView tv_header = (TextView) findViewById(R.id.textView1);
		ctx = this;


		tv_header.setText(getResources().getString(R.string.EnterPassword));

		btn_chat_pass.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				enteredPass = et_chat_pass.getText().toString();	
				// An empty entry only prompts again and is never compared with the stored
				// password.
				if(enteredPass.equals("")){
					ToastUtil.ToastCenter(ctx, ctx.getResources()
							.getString(R.string.EnterPassword));
				}else if(enteredPass.equals(getSetting(getApplicationContext(), "chatPassword", ""))){
					if(type != null && type.equalsIgnoreCase("1")){
					// The per-chat key is the jid followed by "_pass"; setting it to empty unlocks
					// that chat.
					setSetting(ctx, jid+"_pass", "");
					Toast.makeText(ctx, getResources().getString(R.string.UNLOCK), Toast.LENGTH_LONG).show();
					finish();
					}else if(type != null && type.equalsIgnoreCase("2")){
						setSetting(getApplicationContext(), "chatpass_enable", "0");
						finish();
					}else{
						Intent i = new Intent(EnterChatPass.this, ChatActivity.class);
						// Starts the chat as a new task, passing the jid under the same "jid" key
						// this screen received.
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						i.putExtra("jid", jid);
						startActivity(i);
						finish();
					}

				}else{
					ToastUtil.ToastCenter(ctx, ctx.getResources()
							.getString(R.string.wrongpassword));
				}
			}
		});
	}
	/**
	 * View handler that closes the screen without checking anything.
	 */
	public void backfun(View v)
	{
		finish();
	}
}
