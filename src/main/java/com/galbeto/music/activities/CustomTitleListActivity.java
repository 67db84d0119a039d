package com.galbeto.music.activities;

import android.app.ListActivity;
import android.os.Bundle;
import android.widget.TextView;

import great.app.luck.R;

/** A list screen with the app's own title bar (layout custom_title_list). */
public class CustomTitleListActivity extends ListActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_title_list);
	}

	/** Puts the title into the layout's title view. */
	public void setTitle(String title) {
		((TextView) findViewById(R.id.title)).setText(title);
	}
}
