/*
 * Counts downloads in a private preferences file and, at chosen totals, launches itself as an
 * activity with the total so the user is invited to share the app. Each call to
 * handleDownloadCount adds one and persists it before checking the threshold. onCreate either
 * finishes at once or shows a dialog whose buttons and cancel all finish the activity.
 */
package my.providers.downloads;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.galbeto.music.core.MP3MusicAppliction;

import great.app.luck.R;

public class ShareDialog extends Activity {

	/**
	 * The same key names both the stored counter and the intent extra carrying it.
	 */
	public static final String KEY_DOWNLOAD_COUNT = "download_count";
	
	private static final String PRE_FILE = "download_pre";
	
	/**
	 * The single %s receives the long count, so a total of 150 reads "after having downloaded 150
	 * songs".
	 */
	private static final String DESCRIPTION = "Dear users, \nThanks for your support. We\u2019d like to extend great thanks if you help share our app with others after having downloaded %s songs. We are dedicated to offering you millions of free-downloaded songs that are high qualified and popular.As our app is likely to be removed from Google Market, it would be of great help if you could do us this favor. Your sustained efforts are the source of our improvement.";
	
	private void doShare() {
		MP3MusicAppliction.share(this, "A great Music download tool", getText(R.string.share_msg1).toString());
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		long count = getIntent().getLongExtra(KEY_DOWNLOAD_COUNT, 0);
		// A zero count means the extra was missing, so the activity closes without showing
		// anything.
		if(count == 0){
			finish();
		}else{
			new AlertDialog.Builder(this).setTitle("")
			.setMessage(String.format(DESCRIPTION, count))
			.setPositiveButton("Share",  new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					doShare();
					finish();
				}
			})
			.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			})
			// Back or a tap outside cancels the dialog, which finishes the activity too.
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					finish();
				}
			})
			.show();
		}
		
		
	}

	public static void handleDownloadCount(Context context){
		SharedPreferences pre = context.getSharedPreferences(PRE_FILE, MODE_PRIVATE);
		
		long count = pre.getLong(KEY_DOWNLOAD_COUNT, 0);
		count++;
		// commit writes synchronously, so the new total is on disk before any dialog starts.
		pre.edit().putLong(KEY_DOWNLOAD_COUNT, count).commit();
		if(isNotification(count)){
			notification(context, count);
		}
	}
	
	//当下载总数100以上时每50首提示一次，100以下，10,30,50,80
	private static boolean isNotification(long count){
		// For 150, 150 % 50 is 0 and the dialog fires, while 120 leaves 20 and does not; below 100
		// only the four listed totals fire.
		if(count >= 100){
			if(count%50 == 0){
				return true;
			}
		}else{
			if( (count == 10) 
					|| (count == 30) 
					|| (count == 50)
					|| (count == 80)){
				return true;
			}
		}
		return false;
	}
	private static void notification(Context context, long count){
		Intent intent = new Intent(context, ShareDialog.class);
		// FLAG_ACTIVITY_NEW_TASK lets a non-Activity context such as a service start this
		// activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(KEY_DOWNLOAD_COUNT, count);
		context.startActivity(intent);
	}
	
}
