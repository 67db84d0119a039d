/*
 * Lists songs from the app's song table and lets the user act on each one. LoadSongsTask queries
 * the table off the main thread and moves the screen between its loading, empty and list states;
 * fillData then stores the result in the shared list field and binds it to the ListView. Tapping a
 * row opens an action dialog that can delete the song, play it, toggle its favorites entry, make
 * it the default ringtone, alarm or notification through MediaStore and RingtoneManager, rewrite
 * its tags in both the file and the table, or share it. Most actions end with refresh, which needs
 * the adapter that fillData installs. The options menu can also run a media scan, whose listener
 * shows progress and reloads the table once songs are found.
 */
package com.galbeto.music.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tortanor.music.database.TableManager;
import com.tortanor.music.model.PlayList;
import com.tortanor.music.model.Song;
import com.tortanor.music.util.Mp3TagEditor;
import com.galbeto.music.adapters.LocalSongAdapter;
import com.galbeto.music.core.MP3MusicAppliction;
import com.galbeto.music.playback.MediaPlaybackActivity;
import com.galbeto.music.playback.MusicUtils;
import com.galbeto.music.scanner.MediaScanner;
import com.galbeto.music.util.FileUtils;
import com.galbeto.music.util.Log;
import com.galbeto.music.view.EditTagsDialog;
import com.galbeto.music.view.SongDialog;

import great.app.luck.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class LocalSongsActivity extends Activity implements AdapterView.OnItemClickListener {

    private static final String  TAG                  = LocalSongsActivity.class.getSimpleName();

    /**
     * String key names for list mode, title, album, artist and playlist ids, which the artist
     * screens pass on.
     */
    public static final String KEY_LIST_MODE = "mode", KEY_TITLE = "Title", KEY_ALBUM_ID = "AlbumId", KEY_ARTIST_ID = "ArtistId", KEY_PLAYLIST_ID = "PlaylistId";

    /**
     * Values understood by setState; each one selects which of the three views is visible.
     */
    protected static final int STATE_BEGIN = 0, STATE_SUCCESS = 1, STATE_NO_RESULT = 2;

    private ListView mSongListView;
    private TextView mNoResult;
    private ProgressBar mLoadingBar;

    /**
     * Set by fillData and read by onPlayAtPosition and onDeleteMusic; it stays null until the
     * first load returns a non-empty result.
     */
    protected List<Song>         list;

    /**
     * Query selectors for LoadSongsTask; this class only starts MODE_LIST_ALL_SONGS, while the
     * other modes rely on the id passed to the two-argument task constructor.
     */
    protected static final int MODE_LIST_ALL_SONGS = 0, MODE_LIST_BY_ARTIST = 1, MODE_LIST_BY_ALBUM = 2, MODE_LIST_BY_CUSTOM = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initContentView, because findViewById returns null
        // until then.
        setContentView(R.layout.local_songs_list);
        initContentView();
        setTitle();
        // Loading starts only after the views are looked up, since the task's onPreExecute calls
        // setState on them right away.
        startLoadSongs();
    }

    private void initContentView(){
        mSongListView = (ListView) findViewById(R.id.song_list);
        mNoResult = (TextView) findViewById(R.id.result);
        mLoadingBar = (ProgressBar) findViewById(R.id.loading_bar);

    }

    /**
     * Takes the song from the adapter rather than from the list field, so the row that was tapped
     * is the one acted on; a null item opens no dialog.
     */
    public void onItemClick(AdapterView<?> parent, View v, final int position, long id){
        Song song = (Song) mSongListView.getAdapter().getItem(position);
        if (song != null){
            SongDialog dialog = onCreateSongDialog(song, position);
            dialog.show();
            // The share button's background is set after show(), once the dialog has been built
            // and displayed.
            dialog.getButton6().setBackgroundResource(R.drawable.share_btn_dialog_button);
        }
    }

    /**
     * Loads the default heading; subclasses can override this method to supply their own, because
     * onCreate calls it.
     */
    protected void setTitle(){
        setTitle(getString(R.string.title_songs));
    }

    /**
     * Because the parameter is a String, calls with a String pick this overload over
     * Activity.setTitle(CharSequence), so the text goes into the layout's own title TextView.
     */
    protected void setTitle(String title){
        TextView titleView = (TextView) findViewById(R.id.title);
        titleView.setText(title);
    }

    protected void startLoadSongs(){
        LoadSongsTask loadSongsTask = new LoadSongsTask(MODE_LIST_ALL_SONGS);
        loadSongsTask.execute();
    }

    /**
     * Any value other than the three STATE_ constants leaves every view as it is.
     */
    protected void setState(int state){
        if (state == STATE_BEGIN){
            mNoResult.setVisibility(View.GONE);
            mLoadingBar.setVisibility(View.VISIBLE);
            mSongListView.setVisibility(View.GONE);
        } else if (state == STATE_NO_RESULT){
            mNoResult.setVisibility(View.VISIBLE);
            mLoadingBar.setVisibility(View.GONE);
            mSongListView.setVisibility(View.GONE);
        } else if (state == STATE_SUCCESS){
            mNoResult.setVisibility(View.GONE);
            mLoadingBar.setVisibility(View.GONE);
            mSongListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The list is kept in the field as well, so that playback and delete work on the same songs
     * that the adapter shows.
     */
    protected void fillData(List<Song> allSongs){
        list = allSongs;
        LocalSongAdapter adapter = new LocalSongAdapter(this, allSongs, false);
        mSongListView.setAdapter(adapter);
        mSongListView.setOnItemClickListener(this);
    }

    /**
     * Delete is always offered. If the song is not saved, a toast is shown and delete is the only
     * button added. Otherwise play, a favorites toggle whose label depends on the song's current
     * favorite flag, set-as, edit tags and share are added too.
     */
    public SongDialog onCreateSongDialog(final Song song, final int position){
        final SongDialog dialog = new SongDialog(this);
        dialog.setTitle(song.getTitle());
        dialog.setButton3(getString(R.string.delete), new android.content.DialogInterface.OnClickListener() {
            public void onClick(android.content.DialogInterface dialog, int which){
                onDeleteMusic(song);
            }
        });
        if (!song.isSaved()){
            Toast.makeText(this, getString(R.string.music_file_not_exist), Toast.LENGTH_SHORT).show();
        } else {
            dialog.setButton1(getString(R.string.play_now), new android.content.DialogInterface.OnClickListener() {
                public void onClick(android.content.DialogInterface dialog, int which){
                    onPlayAtPosition(position);
                }
            });
            if (song.isFavorites()){
                dialog.setButton2(getString(R.string.dlg_btn_remove_from_favorites), new android.content.DialogInterface.OnClickListener() {
                    public void onClick(android.content.DialogInterface dialog, int which){
                        onUpdateFavorite(song, false);
                    }
                });
            } else {
                dialog.setButton2(getString(R.string.dlg_btn_add_to_favorites), new android.content.DialogInterface.OnClickListener() {
                    public void onClick(android.content.DialogInterface dialog, int which){
                        onUpdateFavorite(song, true);
                    }
                });
            }
            dialog.setButton4(getString(R.string.dlg_btn_set_as), new android.content.DialogInterface.OnClickListener() {
                public void onClick(android.content.DialogInterface dialog, int which){
                    showSetDialog(song);
                }
            });

            dialog.setButton5(getString(R.string.dlg_btn_edit_tags), new android.content.DialogInterface.OnClickListener() {
                public void onClick(android.content.DialogInterface dialog, int which){
                    editTages(song);
                }
            });

            dialog.setButton6(getString(R.string.menu_share), new android.content.DialogInterface.OnClickListener() {
                public void onClick(android.content.DialogInterface dialog, int which){
                    doShare(song);
                }
            });
        }

        return dialog;
    }

    /**
     * With no link the message is share_msg2 with the title twice. With a non-empty link it
     * becomes share_msg3, with the link as a third argument.
     */
    protected void doShare(Song song){
        String link = song.getLink();
        String title = song.getTitle();
        String msg = String.format(getString(R.string.share_msg2), title, title);
        if (!TextUtils.isEmpty(link)){
            msg = String.format(getString(R.string.share_msg3), title, title, link);
        }
        MP3MusicAppliction.share(this, "A wonderful Song from your friend", msg);
    }

    protected void onPlayAtPosition(final int position){
        // A negative position is clamped, so -3 starts playback at index 0; a position past the
        // end is passed on unchanged.
        int index1 = position;
        if (index1 < 0){
            index1 = 0;
        }
        // Nothing is played when no songs have been loaded yet, or when the loaded list is empty.
        if (list == null || list.size() == 0){
            return;
        }
        // The index is copied into a final local so that the anonymous task can capture it.
        final int index = index1;
        new AsyncTask<Void, Void, Void>() {
            // playAll runs on a background thread; starting the playback screen and refreshing the
            // rows wait until it has returned, in onPostExecute on the main thread.
            protected Void doInBackground(Void... params){
                MusicUtils.playAll(LocalSongsActivity.this, list, index);
                return null;
            };

            protected void onPostExecute(Void result){
                startActivity(new Intent(LocalSongsActivity.this, MediaPlaybackActivity.class));
                updatePlaylistIntent();
                refresh();
            };
        }.execute();

    }

    /**
     * The song is removed from the list field only when the table delete reports success. The rows
     * are refreshed and a toast is shown in either case.
     */
    protected void onDeleteMusic(Song song){
        TableManager tableManager = TableManager.getInstance();
        boolean result = tableManager.deleteTableSongs(song);
        if (result){
            list.remove(song);
            Toast.makeText(this, R.string.delete_success, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, R.string.delete_fail, Toast.LENGTH_LONG).show();
        }
        refresh();
    }

    /**
     * Assumes the list already has a LocalSongAdapter; that holds for every dialog action, because
     * a row can only be tapped after fillData set one.
     */
    protected void refresh(){
        LocalSongAdapter adapter = (LocalSongAdapter) mSongListView.getAdapter();
        adapter.notifyDataSetChanged();
    }

    protected void onUpdateFavorite(Song song, boolean bAdd){
        TableManager tableManager = TableManager.getInstance();
        // The table row is found by file path, and its id, not the id of the displayed Song, is
        // used for the playlist link. If no row matches, the favorite flag is left unchanged.
        Song tableSong = tableManager.queryTableSongsByPath(song.getFilePath());
        if (tableSong != null){
            // playlist id 100 is the favorites list
            if (bAdd){
                tableManager.addSongToPlaylist(tableSong.getId(), PlayList.ID_FAVORITES);
                song.setIsFavorites(true);
            } else {
                tableManager.removeSongFromPlaylist(tableSong.getId(), PlayList.ID_FAVORITES);
                song.setIsFavorites(false);
            }
        }
        refresh();
    }

    private void showSetDialog(final Song song){
        SongDialog dialog = onCreateSetDialog(song);
        dialog.show();
    }

    /**
     * Button numbers do not follow the label order: 1 is ringtone, 2 is notification and 3 is
     * alarm. Each one passes the matching RingtoneManager type and a display name for the toast.
     */
    public SongDialog onCreateSetDialog(final Song song){
        final SongDialog dialog = new SongDialog(this);
        dialog.setTitle(getString(R.string.dlg_btn_set_as));
        dialog.setButton1(getString(R.string.dlg_btn_ringtone), new android.content.DialogInterface.OnClickListener() {
            public void onClick(android.content.DialogInterface dialog, int which){
                setAsRingtone(LocalSongsActivity.this, song, RingtoneManager.TYPE_RINGTONE, getString(R.string.ringtone));
            }
        });
        dialog.setButton3(getString(R.string.dlg_btn_alarm), new android.content.DialogInterface.OnClickListener() {
            public void onClick(android.content.DialogInterface dialog, int which){
                setAsRingtone(LocalSongsActivity.this, song, RingtoneManager.TYPE_ALARM, getString(R.string.alarm));
            }
        });
        dialog.setButton2(getString(R.string.dlg_btn_notification), new android.content.DialogInterface.OnClickListener() {
            public void onClick(android.content.DialogInterface dialog, int which){
                setAsRingtone(LocalSongsActivity.this, song, RingtoneManager.TYPE_NOTIFICATION, getString(R.string.notification));
            }
        });
        return dialog;
    }

    /**
     * Gets a MediaStore URI for the file, either by finding an existing row whose DATA equals the
     * absolute path or by inserting a new row that holds a copy of the file, and then makes that
     * URI the default sound for setType.
     */
    private static void setAsRingtone(Context context, Song song, int setType, String setTypeString){
        File srcFile = new File(song.getFilePath());
        Uri contentUri = MediaStore.Audio.Media.getContentUriForPath(srcFile.getAbsolutePath());
        Cursor cursor = context.getContentResolver().query(contentUri, new String[] { MediaStore.MediaColumns._ID }, MediaStore.MediaColumns.DATA
                + "=?", new String[] { srcFile.getAbsolutePath() }, null);
        // When a row is found, its _ID is appended to the collection URI, giving the item URI that
        // RingtoneManager stores.
        if (cursor.moveToFirst()){
            // exist
            int id = cursor.getInt(0);
            cursor.close();
            Log.d(TAG, "ringtone exist, ringtone id=" + id);
            contentUri = Uri.withAppendedPath(contentUri, String.valueOf(id));
        } else {
            cursor.close();
            Log.d(TAG, "ringtone not exist, do insert");
            ContentValues values = new ContentValues();
            // The media store takes no file path; the song's audio is copied into the new item.
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, srcFile.getName());
            values.put(MediaStore.MediaColumns.TITLE, song.getTitle());
            values.put(MediaStore.MediaColumns.SIZE, srcFile.length());
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
            values.put(MediaStore.Audio.AudioColumns.ARTIST, song.getArtist());
            // Only the flag that matches setType is true, so TYPE_ALARM gives IS_ALARM true and
            // the other three false. IS_MUSIC is true only for TYPE_ALL, which none of this
            // class's callers pass.
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, setType == RingtoneManager.TYPE_RINGTONE);
            values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, setType == RingtoneManager.TYPE_NOTIFICATION);
            values.put(MediaStore.Audio.AudioColumns.IS_ALARM, setType == RingtoneManager.TYPE_ALARM);
            values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, setType == RingtoneManager.TYPE_ALL);
            try{
                Uri uri = context.getContentResolver().insert(contentUri, values);
                try (InputStream in = new FileInputStream(srcFile);
                        OutputStream out = context.getContentResolver().openOutputStream(uri)) {
                    FileUtils.copy(in, out);
                }
                contentUri = uri;
            } catch (Exception e){
                return;
            }
        }
        Log.d(TAG, "Ringtone uri:" + contentUri);
        RingtoneManager.setActualDefaultRingtoneUri(context, setType, contentUri);

        String message = context.getText(R.string.set_as_succes).toString();
        // The set_as_succes string is used as a format pattern with the type name, for example the
        // alarm string, as its argument.
        message = String.format(message, setTypeString);
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    private void editTages(final Song song){
        EditTagsDialog dialog = onCreateEditTagesDialog(song);
        dialog.show();
    }

    /**
     * The fields are filled with the song's current tags. On OK the edited values are written into
     * the Song first, then into the file and the table.
     */
    public EditTagsDialog onCreateEditTagesDialog(final Song song){
        final EditTagsDialog editTagsDialog = new EditTagsDialog(this);
        editTagsDialog.setTitle(song.getTitle());
        editTagsDialog.setArtist(song.getArtist());
        editTagsDialog.setAlbum(song.getAlbum());
        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton){
                String title = editTagsDialog.getTitle().toString();
                String artist = editTagsDialog.getArtist().toString();
                String album = editTagsDialog.getAlbum().toString();
                // An empty title keeps the old title, while an empty artist or album is replaced
                // with a fixed placeholder.
                if (!TextUtils.isEmpty(title)){
                    song.setTitle(title);
                }
                if (TextUtils.isEmpty(artist)){
                    artist = "Unknown Artist";
                }
                song.setArtist(artist);

                if (TextUtils.isEmpty(album)){
                    album = "Unknown Album";
                }
                song.setAlbum(album);

                // The file is written before the table is updated, which happens only if the
                // write succeeded; the toast reports both.
                boolean written = writeTagsToFile(song);
                TableManager tableManager = TableManager.getInstance();
                boolean result = written && tableManager.updateTableSongs(song);
                if (result){
                    Toast.makeText(LocalSongsActivity.this, R.string.edit_tags_success, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(LocalSongsActivity.this, R.string.edit_tags_fail, Toast.LENGTH_LONG).show();
                }
                refresh();
            }

        };
        editTagsDialog.setOkButtonListener(okListener);
        // Passing null gives Cancel no action of its own.
        editTagsDialog.setCancelButtonListener(null);
        return editTagsDialog;
    }

    /**
     * A null song is skipped. Any exception from opening, editing or committing the tags is
     * printed and not rethrown; false tells the caller that the file was not written.
     */
    private static boolean writeTagsToFile(Song song){
        if (song != null){
            try{
                Mp3TagEditor editor = new Mp3TagEditor(song.getFilePath());
                editor.setAlbum(song.getAlbum());
                editor.setArtist(song.getArtist());
                editor.setTitle(song.getTitle());
                editor.commitChange();
                return true;
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        return false;
    }

    public boolean onCreateOptionsMenu(Menu menu){
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_songs, menu);
        return true;
    }

    /**
     * Returns true for every item, including ids that no case handles.
     */
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()) {
            case R.id.library:
                startActivity(new Intent(this, LocalActivity.class));
                break;
            case R.id.playback:
                startActivity(new Intent(this, MediaPlaybackActivity.class));
                break;
            case R.id.shuffle_all:
                MusicUtils.shuffleAll(this);
                break;
            case R.id.scan:
                scanSongs();
                break;
            case R.id.play_all:
                onPlayAll();
                break;

        }
        return true;
    }

    /**
     * The listener is registered before scanning starts so that the first callback, onScanBegin,
     * can create the progress dialog.
     */
    private void scanSongs(){
        MediaScanner scanner = MediaScanner.getInstance();
        scanner.setMediaScanListener(mScannerListener);
        scanner.scanSdcard();
    }

    /**
     * Plays the loaded list from its first song, with the same empty-list check as a row tap.
     */
    private void onPlayAll(){
        onPlayAtPosition(0);
    }

    /**
     * The progress dialog field is shared by the callbacks. onScanBegin creates it, and the other
     * callbacks check it for null and for being shown before they touch it.
     */
    private final MediaScanner.MediaScanListener mScannerListener = new MediaScanner.MediaScanListener() {

                                                         private ProgressDialog mProgressDialog;

                                                         private final DialogInterface.OnDismissListener mDismissListener = new DialogInterface.OnDismissListener() {

                                                                                                              // Dismissing the dialog while the scanner still
                                                                                                              // reports scanning, for example with the back key,
                                                                                                              // cancels the scan and tells the user.
                                                                                                              public void onDismiss(DialogInterface dialog){
                                                                                                                  MediaScanner scanner = MediaScanner.getInstance();
                                                                                                                  if (scanner.isScanning()){
                                                                                                                      scanner.cancelScan();
                                                                                                                      Toast.makeText(
                                                                                                                              LocalSongsActivity.this,
                                                                                                                              R.string.scan_cancel,
                                                                                                                              Toast.LENGTH_LONG)
                                                                                                                              .show();
                                                                                                                  }
                                                                                                              }

                                                                                                          };

                                                         public void onScanBegin(File folder){

                                                             mProgressDialog = new ProgressDialog(LocalSongsActivity.this);
                                                             mProgressDialog.setMessage(getText(R.string.scanning));
                                                             mProgressDialog.setOnDismissListener(mDismissListener);
                                                             mProgressDialog.show();
                                                         }

                                                         public void onScanCancel(){

                                                             if ((mProgressDialog != null) && mProgressDialog.isShowing()){
                                                                 mProgressDialog.dismiss();
                                                             }
                                                         }

                                                         public void onScanning(File scanningFile, Song song){

                                                             if ((mProgressDialog != null) && mProgressDialog.isShowing()){
                                                                 // The message is replaced for each song found, so
                                                                 // only the latest title is shown.
                                                                 mProgressDialog.setMessage("Found:" + song.getTitle());
                                                             }
                                                         }

                                                         // The parameter hides the list field. Its contents
                                                         // are used only to decide whether to reload; the
                                                         // rows shown come from a fresh table query through
                                                         // startLoadSongs.
                                                         public void onScanComplete(List<Song> list){
                                                             if (mProgressDialog != null && mProgressDialog.isShowing()){
                                                                 mProgressDialog.dismiss();
                                                             }
                                                             if (list != null && list.size() > 0){
                                                                 LocalSongAdapter adapter = (LocalSongAdapter) mSongListView.getAdapter();
                                                                 if (adapter != null){
                                                                     // The current adapter is cleared before reloading,
                                                                     // and the check covers the case where no load has
                                                                     // succeeded yet.
                                                                     adapter.clear();
                                                                 }
                                                                 startLoadSongs();
                                                             } else {
                                                                 setState(STATE_NO_RESULT);
                                                             }
                                                         }
                                                     };

    /**
     * Hands the intent that started this activity to MusicUtils after playback begins.
     */
    public void updatePlaylistIntent(){
        MusicUtils.setPlaylistIntent(getIntent());
    }

    @Override
    protected void onResume(){
        super.onResume();
        // The null checks cover onResume running before the first load has set an adapter; after
        // that, rows are redrawn to show changes made on other screens.
        if (mSongListView != null && mSongListView.getAdapter()!=null){
            ((LocalSongAdapter)mSongListView.getAdapter()).notifyDataSetChanged();
        }
    }


    /**
     * The one-argument constructor leaves the id at -1, which only the all-songs mode accepts; the
     * album, artist and playlist modes need the id passed to the second constructor.
     */
    public class LoadSongsTask extends AsyncTask<Void, Void, List<Song>> {

        private int mCurrentMode;
        private long id = -1;

        public LoadSongsTask(int currentMode){
            mCurrentMode = currentMode;
        }

        public LoadSongsTask(int currentMode, long listId){
            mCurrentMode = currentMode;
            id = listId;
        }

        protected List<Song> doInBackground(Void... params){

            // An unknown mode returns this empty list, which onPostExecute shows as no result.
            List<Song> allSongs = new ArrayList<Song>();
            TableManager tableManager = TableManager.getInstance();
            if (mCurrentMode == MODE_LIST_ALL_SONGS){
                allSongs = tableManager.queryAllSongs();
            } else if (mCurrentMode == MODE_LIST_BY_ALBUM){
                allSongs = tableManager.queryTableSongsByAlbumId(id);
            } else if (mCurrentMode == MODE_LIST_BY_ARTIST){
                allSongs = tableManager.queryTableSongsByArtistId(id);
            } else if (mCurrentMode == MODE_LIST_BY_CUSTOM){
                allSongs = tableManager.queryTableSongsByPlayListId(id);
            }
            return allSongs;
        }

        protected void onPostExecute(List<Song> result){
            // A null or empty result shows the no-result text, and the adapter and list field are
            // left as they were.
            if (result == null || result.size() == 0){
                setState(STATE_NO_RESULT);
            } else {
                fillData(result);
                setState(STATE_SUCCESS);
            }
        }

        protected void onPreExecute(){
            setState(STATE_BEGIN);
        }
    }

}
