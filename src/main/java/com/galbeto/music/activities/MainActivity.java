/*
 * The home screen that LicenseActivity starts: the local library, the online part, sharing the
 * app and rating it in the market; the menu opens the newsletter screen, sharing and About, and
 * the back key asks whether to exit.
 */
package com.galbeto.music.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.galbeto.music.core.MP3MusicAppliction;
import com.galbeto.music.view.AboutDialog;
import com.galbeto.music.view.ExitDialog;

import com.telnotra.more.app.TopAppUI;

import great.app.luck.R;

public class MainActivity extends Activity implements View.OnClickListener {

	/**
	 * Each id must exist in the home layout; onCreate makes this activity their listener, and
	 * onClick tells them apart by id.
	 */
	private static final int[] BUTTONS = { R.id.btn_home_local, R.id.btn_home_search, R.id.btn_home_share,
			R.id.btn_home_rating };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		for (int id : BUTTONS) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_home_local:
			startActivity(new Intent(this, LocalActivity.class));
			break;
		case R.id.btn_home_search:
			startActivity(new Intent(this, OnlineActivity.class));
			break;
		case R.id.btn_home_share:
			share();
			break;
		case R.id.btn_home_rating:
			rate();
			break;
		}
	}

	/**
	 * Opens this package's page through a market: link; with no app to handle it, startActivity
	 * throws and a toast says so instead. The About dialog uses it too.
	 */
	private void rate() {
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, R.string.market_not_installed, Toast.LENGTH_SHORT).show();
		}
	}

	private void share() {
		MP3MusicAppliction.share(this, getString(R.string.app_name), getString(R.string.share_msg1));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_home, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.subscription:
			startActivity(new Intent(this, SubscriptionActivity.class));
			break;
		case R.id.share:
			share();
			break;
		case R.id.about:
			// A new dialog is built on each selection, with its two buttons wired to more apps and
			// to rate.
			AboutDialog about = new AboutDialog(this);
			about.setButton1(getString(R.string.about_more_apps), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					TopAppUI.showMoreApp(MainActivity.this);
				}
			});
			about.setButton2(getString(R.string.about_rate_app), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					rate();
				}
			});
			about.show();
			break;
		}
		// Returns true for every item, unlisted ones too, so none reaches the superclass.
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is taken over; every other key keeps its normal handling.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		ExitDialog exit = new ExitDialog(this);
		exit.setTitle(getString(R.string.exit_msg));
		// The labels and the listeners are given in the same order: Exit finishes this activity,
		// minimize moves the whole task behind other apps without finishing it, and Cancel gets no
		// listener.
		exit.setButton(new CharSequence[] { getString(R.string.exit_btn_exit), getString(R.string.exit_btn_minimzie),
				getString(R.string.exit_btn_cancel) }, new DialogInterface.OnClickListener[] {
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// true lets the task move back even when this activity is not its root.
						moveTaskToBack(true);
					}
				}, null });
		exit.show();
		// Consuming the key stops the default back handling from finishing the activity before the
		// dialog is answered.
		return true;
	}
}
