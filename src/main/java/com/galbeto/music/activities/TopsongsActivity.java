/*
 * Shows the online playlists of one type named in the launching intent, and opens a playlist's
 * songs when a row is tapped. On creation it builds the views, registers a listener on the shared
 * OnlineServiceProvider and requests the playlists, but only when a network is available and the
 * intent carries the type. The listener's callbacks move the screen between three visibility
 * states: a spinner while loading, the filled list on success, and a result text on failure. The
 * options menu opens the playback screen.
 */
package com.galbeto.music.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tortanor.music.model.PlayList;
import com.tortanor.music.service.manager.OnlineServiceProvider;
import com.tortanor.music.service.manager.TaskListener;
import com.tortanor.music.util.NetworkUtil;
import com.galbeto.music.adapters.OnlinePlaylistAdapter;
import com.galbeto.music.playback.MediaPlaybackActivity;
import com.galbeto.music.util.Log;

import great.app.luck.R;

import java.util.List;

public class TopsongsActivity  extends Activity implements AdapterView.OnItemClickListener {
    private final static String TAG = TopsongsActivity.class.getSimpleName();

    /**
     * Intent extra key; its string value both becomes the header text and selects which playlist
     * type is requested.
     */
    public static final String EXTRA_TYPE = "com.tortanor.extra.type";

    private static final int REQUEST_COUNT = -1;

    /**
     * Load states understood by setLoadState; in each one exactly one of the list, the spinner and
     * the result text is visible.
     */
    private static final int STATE_LOAD_BEGIN = 0; 
    private static final int STATE_LOAD_SUCCESS = 1;
    private static final int STATE_LOAD_FAIL = 2;

    private TextView mTitle;
    private ListView mList;
    private View mLoading;
    private TextView mLoadResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setupViews must run first, because handleIntent writes mTitle and the listener callbacks
        // it triggers touch the list and status views.
        setupViews();
        handleIntent();
    }

    private void setupViews() {
        setContentView(R.layout.topsongs);
        mTitle = (TextView) findViewById(R.id.text_header);
        mList = (ListView) findViewById(R.id.list_main);
        mLoading = findViewById(R.id.progress_loading);
        mLoadResult = (TextView) findViewById(R.id.load_result);
    }

    private void handleIntent() {
        Intent intent = getIntent();
        OnlineServiceProvider provider = OnlineServiceProvider
                .getInstance(this);
        // The listener is set before the request below so that the request's callbacks reach this
        // activity.
        provider.setLoadPlaylistTaskListener(mTaskListener);
        // When offline, checkNetwork shows a dialog and no request is made, so setLoadState is
        // never called and the views keep the visibility the layout gives them.
        boolean isAvailable = checkNetwork(this);
        if (isAvailable && intent.hasExtra(EXTRA_TYPE)) {
            String type = intent.getStringExtra(EXTRA_TYPE);
            mTitle.setText(type);
            // Requests from offset 0, with REQUEST_COUNT as the count.
            provider.getPlaylistByType(type, 0, REQUEST_COUNT);
        }
    }


    private void fillData(List<PlayList> list) {
        // A new adapter replaces any earlier one on each successful load. The click listener is
        // attached only here, so rows react only once data has arrived.
        OnlinePlaylistAdapter adapter = new OnlinePlaylistAdapter(this, list);
        mList.setAdapter(adapter);
        mList.setOnItemClickListener(this);
    }

    /**
     * Any value other than the three STATE constants leaves every visibility unchanged.
     */
    private void setLoadState(int state) {
        if (state == STATE_LOAD_BEGIN) {
            mList.setVisibility(View.GONE);
            mLoading.setVisibility(View.VISIBLE);
            mLoadResult.setVisibility(View.GONE);
        } else if (state == STATE_LOAD_SUCCESS) {
            mList.setVisibility(View.VISIBLE);
            mLoading.setVisibility(View.GONE);
            mLoadResult.setVisibility(View.GONE);
        } else if (state == STATE_LOAD_FAIL) {
            mList.setVisibility(View.GONE);
            mLoading.setVisibility(View.GONE);
            mLoadResult.setVisibility(View.VISIBLE);
        }
    }

    private final TaskListener<List<PlayList>> mTaskListener = new TaskListener<List<PlayList>>() {
        public void onTaskBegin() {
            setLoadState(STATE_LOAD_BEGIN);
        }

        public void onTaskComplete(boolean result, List<PlayList> data) {
            if (result) {
                Log.d(TAG, "Loading playlist successfullly.");
                // The list is filled before it is made visible, so it never appears empty on
                // success.
                fillData(data);
                setLoadState(STATE_LOAD_SUCCESS);
            } else {
                setLoadState(STATE_LOAD_FAIL);
            }
        }
        public void onTaskCancel() {
        }
    };

    /**
     * Returns NetworkUtil's answer at once and does not wait for the dialog. When offline, the
     * dialog's positive button opens wireless settings and the negative button only dismisses it.
     */
    public boolean checkNetwork(final Activity activity) {
        boolean isAvailable = NetworkUtil.isNetworkAvailable(activity);
        if (!isAvailable) {
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.notice)
                    .setMessage(R.string.network_error_msg)
                    .setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                    NetworkUtil.startWirelessSettings(activity);
                                }
                            })
                    .setNegativeButton(R.string.cancel,
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();
        }
        return isAvailable;
    }

    /**
     * Rechecks connectivity with isNetworkAvailable rather than checkNetwork, so an offline tap
     * shows a toast instead of a dialog. The cast below assumes the adapter's items are PlayList
     * objects.
     */
    public void onItemClick(AdapterView<?> parent, View item, int position,
            long id) {
        boolean isNetworkAvailable = isNetworkAvailable(this);
        if (isNetworkAvailable) {
            ListAdapter listAdapter = mList.getAdapter();
            PlayList playlist = (PlayList) listAdapter.getItem(position);
            // The playlist's backup id, not another id, is sent as the id extra.
            long listId = playlist.getBackupId();
            String listName = playlist.getTitle();
            Intent intent = new Intent(this, OnlineSongsActivity.class);
            intent.putExtra(OnlineSongsActivity.EXTRA_ID, listId);
            intent.putExtra(OnlineSongsActivity.EXTRA_TITLE, listName);
            startActivity(intent);
        } else {
            Toast.makeText(this, R.string.dormerex_network_error_title,
                    Toast.LENGTH_LONG).show();
        }
    }

    /****
     * Returns whether any network is connected.
     */
    public boolean isNetworkAvailable(Context ctx) {
        // Returns true as soon as any reported network is connected. A missing manager, a null
        // array or an empty array all give false.
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }

        NetworkInfo[] netinfo = cm.getAllNetworkInfo();
        if (netinfo == null)
            return false;
        for (int i = 0; i < netinfo.length; i++) {
            if (netinfo[i].isConnected()) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OnlineServiceProvider.getInstance(this).setLoadPlaylistTaskListener(null);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_playback, menu);   
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) { 
        switch (item.getItemId()) {
            case R.id.playback: {
                startActivity(new Intent(this, MediaPlaybackActivity.class));
                break;
            }
        }
        // Returns true for every item, including ids not matched above, so every selection counts
        // as handled.
        return true;
    }
}
