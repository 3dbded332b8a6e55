/*
 * Shows the closing screen of an envio. Its icon and text come from the envio's state, the
 * application's reload flag is set, and the inherited url view is hidden. If the envio holds a
 * positive auto-display value, a Timer finishes the screen after that many seconds. onDestroy
 * cancels the timer, so its thread ends whether the timer or the OK button closed the screen.
 */
package com.draritra.hdrouter.activity.interactionActivities;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.draritra.hdrouter.HDRouter;
import com.draritra.hdrouter.R;
import com.draritra.hdrouter.activity.InteractionActivity;
import com.draritra.hdrouter.customViews.FinalInteractionView;
import com.draritra.hdrouter.model.Envio;

import java.util.Timer;
import java.util.TimerTask;

public class FinalInteractionActivity extends InteractionActivity {

	private Button okButton;
	private ImageView icon;
	private Timer displayDataTimer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
				
		super.onCreate(savedInstanceState);

		LinearLayout customLayout = (LinearLayout) findViewById(R.id.customView);
		FinalInteractionView finalInteractionView = new FinalInteractionView(this);
		customLayout.addView(finalInteractionView);

		okButton = (Button) finalInteractionView.findViewById(R.id.ok);
		icon = (ImageView) finalInteractionView.findViewById(R.id.icon);
		
		// The value is a string of whole seconds: "5" schedules finish 5000 ms later, and "0" or a
		// negative value schedules nothing.
		if(envio.getRouter_Autodisplay_Message() != null && Integer.valueOf(envio.getRouter_Autodisplay_Message()) > 0){
			int secondsToDisplay = Integer.valueOf(envio.getRouter_Autodisplay_Message());
			TimerTask task = new TimerTask() {
			       @Override
			       public void run() {
			           // Runs on the Timer's own background thread, not the UI thread.
			           finish();
			       }
			};
			displayDataTimer = new Timer();
			displayDataTimer.schedule(task, secondsToDisplay * 1000);
		}

		if(envio.getIsFinalState()){
			icon.setImageResource(R.drawable.ok);
			textoAux.setText(getResources().getString(R.string.success_form));
		}

		// This check runs after the final-state one, so for these two states the sorry icon and
		// error text replace the success ones. The router's commit message is preferred over the
		// generic problems text.
		if(envio.getCurrentState() == Envio.SendingState.SENTBUTNOTOK || envio.getCurrentState() == Envio.SendingState.NOTRECEIVED){
			icon.setImageResource(R.drawable.sorry);
			if(envio.getRouter_Commit_Message() != null){
				textoAux.setText(envio.getRouter_Commit_Message());
			}
			else{
				textoAux.setText(getResources().getString(R.string.problems));
			}
		}
		((HDRouter) getApplication()).setShouldReloadList(true);
		
		okButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				finish();
			}
		});

		url.setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {
		// Ends the automatic close's timer thread, whether the timer or the user closed the screen.
		if (displayDataTimer != null) displayDataTimer.cancel();
		super.onDestroy();
	}
}
