/*
 * Declares an activity that adds nothing to the platform Activity defaults.
 */
package com.galbeto.music.activities;

import android.app.Activity;

public class OpenExternalMusicFileActivity extends Activity {
}
