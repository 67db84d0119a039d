/*
 * Handles broadcasts for download list, open, hide and wakeup actions and for connectivity
 * changes. Open and list both hide a finished, visible entry by rewriting its row through the
 * content resolver, cancel its notification and start DownloadPage with the entry URI. Wakeup
 * always starts DownloadService, while a connectivity change starts it only when Helpers reports a
 * network.
 */
package my.providers.downloads;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.galbeto.music.util.Log;

/**
 * Receives download notification actions and network connectivity changes
 */
public class DownloadReceiver extends BroadcastReceiver {

    private static final String TAG = DownloadReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
    	String action = intent.getAction();
    	Uri uri = intent.getData();
    	
		// List and open take the same path, so the intent data must be a single download's URI in
		// both cases.
		if("android.intent.action.DOWNLOAD_LIST".equals(action)){
			Log.v(TAG, "onReceive::Constants.ACTION_LIST");
			openDownloadPage(context, uri);
		}
		else if("android.intent.action.DOWNLOAD_OPEN".equals(action)){
			Log.v(TAG, "onReceive::Constants.ACTION_OPEN");
			openDownloadPage(context, uri);
		}else if("android.intent.action.DOWNLOAD_HIDE".equals(action)){
			Log.v(TAG, "Receiver hide for "+intent.getData());
			hideCompleted(context, uri);

	    }else if(ConnectivityManager.CONNECTIVITY_ACTION.equals(action)){
            Log.v(TAG, "Receiver onConnectivity");

	    	if (Helpers.isNetworkAvailable(context)) {
                Log.i(TAG, "Broadcast: Network Up");
                // The service intent carries no extras, so it says nothing about which downloads
                // to resume.
                context.startService(new Intent(context, DownloadService.class));
            } else {
                Log.i(TAG, "Broadcast: Network Down");
            }
	    	
	    }else if("android.intent.action.DOWNLOAD_WAKEUP".equals(action)){
	    	Log.v(TAG, "Receiver retry");
	    	context.startService(new Intent(context, DownloadService.class));
	    }
    }
 
    private void openDownloadPage(Context context, Uri uri){
    	// The row is updated before the page opens, so a completed entry is already out of the
    	// visible set when the page reads it.
    	hideCompleted(context, uri);
    	
    	NotificationManager notMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    	if(notMgr != null){
			// The notification id comes from the URI's trailing numeric id cast to int, so
			// notifications must be posted under that same id for this cancel to match.
			notMgr.cancel((int)ContentUris.parseId(uri));
    	}
    	
        Intent intent = new Intent(context, DownloadPage.class);
        // FLAG_ACTIVITY_NEW_TASK is required because the receiver's context is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(uri);
        context.startActivity(intent);
    }
    
    private void hideCompleted(Context context, Uri uri){
		// A null projection returns every column, and getColumnIndexOrThrow below throws
		// IllegalArgumentException if status or visibility is absent.
		Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
		if(cursor != null){
			if(cursor.moveToFirst()){
				int index = cursor.getColumnIndexOrThrow("status");
				int status = cursor.getInt(index);
				
				index = cursor.getColumnIndexOrThrow("visibility");
				int visibility = cursor.getInt(index);
				//同时满足下载完成状态且设置为显示时，把它隐藏 
				if(Downloads.isStatusCompleted(status)
						&& visibility == 1){
					ContentValues values = new ContentValues();
					values.put("visibility", 0);
					// Only the visibility column changes, from 1 to 0, and no update runs for an
					// empty cursor.
					context.getContentResolver().update(uri, values, null, null);
				}
			}
			cursor.close();
		}
    }
    
}
