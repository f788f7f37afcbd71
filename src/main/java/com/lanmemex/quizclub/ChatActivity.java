/*
 * Screen for sending a chat message to one player. onCreate reads the receiver from the
 * application's _msgPlayer field and shows it in the header. onSendChat sends non-empty text
 * through GameData with this activity as the callback. GameDataFinished then shows a confirmation
 * dialog whose OK button closes the screen.
 */
package com.lanmemex.quizclub;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanmemex.utils.GameData;
import com.lanmemex.utils.GameDataCallback;

public class ChatActivity  extends Activity implements GameDataCallback {
	 
	private EditText message;
	private TextView player;
	/**
	 * Set once in onCreate from the application object, and every send from this screen goes to
	 * this value.
	 */
	private String receiver;
	 
	@Override
		 protected void onCreate(Bundle savedInstanceState) 
		 {
		  super.onCreate(savedInstanceState);
		  this.setContentView(R.layout.activity_chat);
		  
		  message = (EditText)findViewById(R.id.message);
		  player = (TextView)findViewById(R.id.player);
		  
		  receiver = ((QuizApp) ChatActivity.this.getApplication())._msgPlayer;
		  player.setText(String.format(getString(R.string.ovs_player_send), receiver));
		 }
		 
		 /**
		  * An empty message shows a notice dialog and sends nothing.
		  */
		 public void onSendChat(View view) 
		 {
			if (message.getText().toString().length()>0)
			{
				GameData gData = new GameData(ChatActivity.this, ChatActivity.class);
				gData.SetCallback(this);
				gData.SendMsg(message.getText().toString(),receiver);
			}
			else
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
			    builder.setMessage(getString(R.string.ovs_msg_leer))
			    		.setTitle(getString(R.string.ovs_msg_leer_titel))
			            .setCancelable(false)
			            .setPositiveButton(getString(R.string.btn_ok), null);
			    AlertDialog alert = builder.create();
			    alert.show();
			}
		}
		
		/**
		 * Only the exact result string "-$OK$-" brings up the success dialog; any other result
		 * leaves the screen open with no message. Returns true in every case.
		 */
		public boolean GameDataFinished(String result)
		{	
			if (result.equals("-$OK$-"))
			{
				// Because the dialog cannot be cancelled, it closes only through OK, which also
				// finishes the activity.
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
			    
			    builder.setMessage(getString(R.string.ovs_msg_erfolg))
			    		.setTitle(getString(R.string.ovs_msg_erfolg_titel))
			            .setCancelable(false)
			            .setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
			                public void onClick(DialogInterface dialog, int id) {
					   			  ChatActivity.this.finish();
					           }
			            });
			    AlertDialog alert = builder.create();
			    alert.show();
			}
			
			return true;
		}
}
