/*
 * Collects a new quiz question with four answers and a category and submits it through GameData.
 * onCreate fills the category spinner with a placeholder entry followed by the categories held in
 * QuizApp. ClickFrageSenden refuses to submit while any field is empty or the placeholder is
 * selected. The result returns in GameDataFinished, which on success shows a dialog whose OK
 * button closes the screen.
 */
package com.lanmemex.quizclub;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.lanmemex.utils.GameData;
import com.lanmemex.utils.GameDataCallback;

import java.util.ArrayList;
import java.util.List;

public class SettingsFragenActivity extends Activity implements GameDataCallback {
	
	private Spinner spinner;
    /**
     * Serves both as the spinner's first entry and as the value that blocks submission when it is
     * still selected.
     */
    private String spinnerdefault;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_fragen);
		
        this.spinnerdefault = getString(R.string.sac_fragen_kategorie);
		spinner = (Spinner) findViewById(R.id.set_frage_kategorie);
		addItemsOnSpinner();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.settings_fragen, menu);
		return true;
	}
	
   public void ClickFrageSenden(View view)
    {    	
    	EditText vAnswer1 = (EditText)findViewById(R.id.set_frage_Answer1);
    	EditText vAnswer2 = (EditText)findViewById(R.id.set_frage_Answer2);
    	EditText vAnswer3 = (EditText)findViewById(R.id.set_frage_Answer3);
    	EditText vAnswer4 = (EditText)findViewById(R.id.set_frage_Answer4);
    	EditText vQuestion = (EditText)findViewById(R.id.set_frage_Question);
    	
    	String Answer1     = vAnswer1.getText().toString();
    	String Answer2     = vAnswer2.getText().toString();
    	String Answer3     = vAnswer3.getText().toString();
    	String Answer4     = vAnswer4.getText().toString();
    	String Question    = vQuestion.getText().toString();
    	// The placeholder keeps the adapter from ever being empty, so a selected item exists.
    	String Category    = spinner.getSelectedItem().toString();
    	
    	// isEmpty rejects only zero-length text, so whitespace-only answers pass; a category whose
    	// name equals the placeholder text is also rejected.
    	if (Answer1.isEmpty()  ||
    		Answer2.isEmpty()  ||
    		Answer3.isEmpty()  ||
    		Answer4.isEmpty()  ||
    		Question.isEmpty() ||
    		Category.equals(spinnerdefault)
    	   )
		{

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.sac_fragen_felder))
			       .setTitle(getString(R.string.sac_fragen_einreichen))
			       .setCancelable(false)
				   .setPositiveButton(getString(R.string.btn_ok), null);
			AlertDialog alert = builder.create();
			alert.show();
    		return;
    	}
    	GameData gData = new GameData(this, SettingsFragenActivity.class);
    	gData.SetCallback(this);
    	gData.SubmitQuestion(Question, Answer1, Answer2, Answer3, Answer4, Category);
    }

	@Override
	public boolean GameDataFinished(String result) {
		
    	
    	// Any result other than "-$OK$-" shows nothing and leaves the form filled in, ready to
    	// send again.
    	if (result.equals("-$OK$-"))
    	{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.sac_fragen_erfolg))
			       .setTitle(getString(R.string.sac_fragen_einreichen))
			       .setCancelable(false)
				   .setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				               SettingsFragenActivity.this.finish();
				           }
				       });
			AlertDialog alert = builder.create();
			alert.show();
    	}
		
		return true;
	}
	
	// add items into spinner dynamically
	public void addItemsOnSpinner() {
	  
		List<String> list = new ArrayList<String>();
		list.add(this.spinnerdefault);
		
		// Splits the list on "~", trims each part and drops blank parts: "A~ ~B " gives the
		// placeholder, then "A" and "B".
		String Categories[] = ((QuizApp)getApplication())._categorylist.split("~");
		for (int i = 0; i < Categories.length; i++) {
			if (!Categories[i].trim().isEmpty()) list.add(Categories[i].trim());
		}
		
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(dataAdapter);
	}

}
