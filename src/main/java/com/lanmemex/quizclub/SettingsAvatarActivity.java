/*
 * Lets the user compose an avatar from three image galleries and submit it through GameData. Each
 * gallery lists drawable ids through GalleryImageAdapter. All three share one selection listener
 * that calls DrawAvatar, which rebuilds the position string from the current selections and shows
 * it as a preview. onCreate restores the stored string from QuizApp by selecting those positions.
 * ClickSetAvatar submits the string only for premium users, and the outcome arrives in
 * GameDataFinished.
 */
package com.lanmemex.quizclub;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.lanmemex.utils.GameData;
import com.lanmemex.utils.GameDataCallback;
import com.lanmemex.utils.Utils;

public class SettingsAvatarActivity extends Activity implements GameDataCallback {
	private ImageView avatar;
	/**
	 * Holds the avatar as gallery positions joined by colons: face 3, mouth 7 and wappen 12 give
	 * "3:7:12". DrawAvatar overwrites it on every selection change.
	 */
	private String sAvatar = "";
	
	private Gallery glFace;
	private Gallery glMouth;
	private Gallery glWappen;
	
	private Integer[] mFaceIds = {R.drawable.avatar_face00, R.drawable.avatar_face01, 
	        R.drawable.avatar_face02, R.drawable.avatar_face03,
	        R.drawable.avatar_face04, R.drawable.avatar_face05, 
	        R.drawable.avatar_face06, R.drawable.avatar_face07,
	        R.drawable.avatar_face08, R.drawable.avatar_face09
	};

	private Integer[] mMouthIds = {R.drawable.avatar_mouth00, R.drawable.avatar_mouth01, 
	        R.drawable.avatar_mouth02, R.drawable.avatar_mouth03,
	        R.drawable.avatar_mouth04, R.drawable.avatar_mouth05, 
	        R.drawable.avatar_mouth06, R.drawable.avatar_mouth07,
	        R.drawable.avatar_mouth08, R.drawable.avatar_mouth09,
	        R.drawable.avatar_mouth10, R.drawable.avatar_mouth11, 
	        R.drawable.avatar_mouth12, R.drawable.avatar_mouth13,	        
	        R.drawable.avatar_mouth14, R.drawable.avatar_mouth15, 
	        R.drawable.avatar_mouth16, R.drawable.avatar_mouth17
	};

	private Integer[] mWappenIds = {
			R.drawable.avatar_wappen_00, R.drawable.avatar_wappen_01, 
	        R.drawable.avatar_wappen_02, R.drawable.avatar_wappen_03,
	        R.drawable.avatar_wappen_04, R.drawable.avatar_wappen_05, 
	        R.drawable.avatar_wappen_06, R.drawable.avatar_wappen_07,
	        R.drawable.avatar_wappen_08, R.drawable.avatar_wappen_09,
	        R.drawable.avatar_wappen_10, R.drawable.avatar_wappen_11, 
	        R.drawable.avatar_wappen_12, R.drawable.avatar_wappen_13,	        
	        R.drawable.avatar_wappen_14, R.drawable.avatar_wappen_15, 
	        R.drawable.avatar_wappen_16, R.drawable.avatar_wappen_17, 
	        R.drawable.avatar_wappen_18, R.drawable.avatar_wappen_19,
	        R.drawable.avatar_wappen_20, R.drawable.avatar_wappen_21, 
	        R.drawable.avatar_wappen_22
	};

	/**
	 * One listener serves all three galleries, because any change means redrawing from all three
	 * positions.
	 */
	private AdapterView.OnItemSelectedListener galleryListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_avatar);
		
		avatar  = (ImageView) findViewById(R.id.sa_avatar);
		
		galleryListener = new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				DrawAvatar();
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		};
		
		glFace = (Gallery)findViewById(R.id.sa_gallery_face);
		glFace.setSpacing(1);
		glFace.setAdapter(new GalleryImageAdapter(this, mFaceIds));		
		glFace.setOnItemSelectedListener(galleryListener);
		
		glMouth = (Gallery)findViewById(R.id.sa_gallery_mouth);
		glMouth.setSpacing(1);
		glMouth.setAdapter(new GalleryImageAdapter(this, mMouthIds));		
		glMouth.setOnItemSelectedListener(galleryListener);
		
		glWappen = (Gallery)findViewById(R.id.sa_gallery_wappen);
		glWappen.setSpacing(1);
		glWappen.setAdapter(new GalleryImageAdapter(this, mWappenIds));		
		glWappen.setOnItemSelectedListener(galleryListener);
		
		sAvatar = ((QuizApp) getApplication())._avatar;
				
		// Stored avatar format: "face:mouth:wappen"
		if (!sAvatar.isEmpty()  && (sAvatar.contains(":")))
		{
			// Each part must parse as an integer, or parseInt throws out of onCreate. Missing
			// trailing parts leave that gallery at its default: "3:7" sets only face and mouth.
			String ava[] = sAvatar.split(":");

			if (ava.length > 0)
				glFace.setSelection(Integer.parseInt(ava[0]));
			if (ava.length > 1)
				glMouth.setSelection(Integer.parseInt(ava[1]));
			if (ava.length > 2)
				glWappen.setSelection(Integer.parseInt(ava[2]));
		}
	}

	/**
	 * Reads the positions of all three galleries rather than only the one that changed, so the
	 * string stays consistent whichever gallery fired; Utils.getAvatar turns it into the preview
	 * bitmap.
	 */
	public void DrawAvatar()
	{		

		sAvatar = "";

		sAvatar += String.valueOf(glFace.getSelectedItemPosition());
		sAvatar += ":" + String.valueOf(glMouth.getSelectedItemPosition());
		sAvatar += ":" + String.valueOf(glWappen.getSelectedItemPosition());

		avatar.setImageBitmap(Utils.getAvatar(sAvatar, this));
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.settings_avatar, menu);
		return true;
	}

	public void ClickSetAvatar(View v)
	{
		// Refreshes sAvatar from the current selections, so the value sent matches what is shown.
		DrawAvatar();

		// Only the exact value "1" counts as premium; any other value shows the notice dialog and
		// sends nothing.
		if (((QuizApp) getApplication())._premium.equals("1"))
		{
			GameData gData = new GameData(this, SettingsAvatarActivity.class);
			gData.SetCallback(this);
			gData.SetAvatar(sAvatar);
		}
		else // als Premium-Feature deklarieren und Bezahlen
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.sac_avatar_premium_msg))
			       .setTitle(getString(R.string.sac_premium_title))
			       .setCancelable(false)
				   .setPositiveButton(getString(R.string.btn_ok), null);
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	
	/**
	 * Only the exact result "-$OK$-" shows the confirmation; any other result is ignored without a
	 * message. Returns true in every case.
	 */
	@Override
	public boolean GameDataFinished(String result) {
		
		if (result.equals("-$OK$-"))
		{

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.sac_change_avatar_msg))
			       .setTitle(getString(R.string.sac_change_avatar_title))
			       .setCancelable(false)
				   .setPositiveButton(getString(R.string.btn_ok), null);
			AlertDialog alert = builder.create();
			alert.show();
		}
		
		return true;
	}


	/**
	 * Serves one array of drawable ids to a gallery; getItem and getItemId return the position,
	 * which is also what DrawAvatar reads back into the avatar string.
	 */
	public class GalleryImageAdapter extends BaseAdapter {
	    /** The parent context */
		private Context mContext;
		private Integer[] mIds;

		/** Simple Constructor saving the 'parent' context. */
		public GalleryImageAdapter(Context context, Integer[] IDs) {
			this.mContext = context;
		    mIds = IDs;
		}

		// inherited abstract methods - must be implemented
		// Returns count of images, and individual IDs
		public int getCount() {
		  return this.mIds.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Converts dip to pixels with the display metrics: 60 dip at density 2.0 gives 120 px, and
		 * the int cast drops any fraction.
		 */
		private int getPixels(int dipValue) {
			 Resources r = getResources();
			 int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, r.getDisplayMetrics());
			 return px;
		}

		/**
		 * Builds a new square ImageView on each call. Its side length comes from the face
		 * gallery's tag even for the mouth and wappen galleries, so that tag must hold a numeric
		 * string or parseInt throws.
		 */
		public View getView(int index, View view, ViewGroup viewGroup) {
		  // Item size in dip is stored as the face gallery's tag
		  int height = Integer.parseInt((String) glFace.getTag());
		  ImageView i = new ImageView(mContext);
		  i.setImageResource(mIds[index]);
		  i.setLayoutParams(new Gallery.LayoutParams(getPixels(height), getPixels(height)));
		  i.setScaleType(ImageView.ScaleType.FIT_XY);		  		  
		  return i;
		}

	}

}
