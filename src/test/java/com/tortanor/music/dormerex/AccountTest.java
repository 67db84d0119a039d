/*
 * Exercises the account flow against StubServer: sign-up, sign-in, sign-in with the stored default
 * account, the recovery-mail request, and a playlist backup and restore through
 * UserServiceProvider. Every asynchronous listener writes into a one-element array. The array is
 * used because the anonymous classes and lambdas can only capture effectively final variables, and
 * null means no answer yet, which host.until() waits past. TaplerCredentialManager is a singleton
 * shared by all the tests, so setUp clears its current user and installs the sign-in listener
 * again. Emails built from System.nanoTime() keep each test's sign-up from meeting an account an
 * earlier test left on the server.
 */
package com.tortanor.music.dormerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tortanor.music.dormerex.database.TaplerDataManager;
import com.tortanor.music.dormerex.managers.LoadItemListener;
import com.tortanor.music.dormerex.managers.RequestRecoveryMailManager;
import com.tortanor.music.dormerex.managers.TaplerCredentialManager;
import com.tortanor.music.dormerex.model.TaplerOwner;

import com.tortanor.music.database.TableManager;
import com.tortanor.music.model.BackupResult;
import com.tortanor.music.model.PlayList;
import com.tortanor.music.model.Song;
import com.tortanor.music.service.manager.TaskListener;
import com.tortanor.music.service.manager.UserServiceProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import great.app.luck.Host;
import great.app.luck.stubs.StubServer;

/** The account stand-in of the stub server (sign-up, sign-in over TLS, recovery mail). */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	private Host host;
	private TaplerCredentialManager credentials;
	/**
	 * A final field so the listener installed in setUp can write to it. It holds null while a
	 * sign-in is still pending.
	 */
	private final Boolean[] result = new Boolean[1];

	@Before
	public void setUp() {
		host = new Host();
		credentials = TaplerCredentialManager.getInstance();
		// Clears the user that an earlier test may have left signed in on the shared singleton.
		credentials.clearCurrentUser();
		credentials.setSignInListener(new TaplerCredentialManager.TaplerSignInListener() {
			public void onSigninBegin() {
			}

			public void onSigninCancel() {
			}

			public void onSigninComplete(TaplerOwner user, boolean success) {
				result[0] = success;
			}
		});
	}

	/**
	 * Resets the slot before running start, so an answer from an earlier sign-in is never mistaken
	 * for this one. Unboxing is only done after the wait has seen a value.
	 */
	private boolean signIn(Runnable start) {
		result[0] = null;
		start.run();
		host.until(() -> result[0] != null);
		return result[0];
	}

	/**
	 * Installs a new sign-up listener with its own result slot on each call. It uses the fixed
	 * password "secret", which the sign-in steps below rely on.
	 */
	private boolean signUp(String email, String nickName) {
		Boolean[] signedUp = new Boolean[1];
		credentials.setSignUpListener(new TaplerCredentialManager.TaplerSignUpListener() {
			public void onSignupBegin() {
			}

			public void onSignupCancel() {
			}

			public void onEmailExist(String email) {
			}

			public void onNickNameExist(String nickName) {
			}

			public void onSignupComplete(TaplerOwner user, boolean success) {
				signedUp[0] = success;
			}
		});
		credentials.signUp(email, "secret", nickName);
		host.until(() -> signedUp[0] != null);
		return signedUp[0];
	}

	@Test
	public void aSignedInAccountIsStoredAndReadBackAtTheNextStartAndAWrongPasswordFails() {
		// A timestamp makes the email and nickname new for every run.
		String email = "signin-" + System.nanoTime() + "@example.com";
		assertTrue(signUp(email, "Reader" + System.nanoTime()));

		// A failed sign-in has signed the account before it out, so none is current.
		assertFalse(signIn(() -> credentials.signIn(email, "wrong")));
		assertFalse(credentials.isSigninSuccess());
		assertNull(credentials.getCurrenUser());

		assertTrue(signIn(() -> credentials.signIn(email, "secret")));
		// A successful sign-in saves the account as the default in the local database, together
		// with an auth token.
		TaplerOwner stored = TaplerDataManager.getInstance().queryDefaultTaplerAccount();
		assertEquals(email, stored.getCredential().getEmail());
		String token = stored.getCredential().getAuthToken();
		assertNotNull(token);

		credentials.clearCurrentUser();
		// With no current user, signInWithDefault() restores one from storage. Getting back the
		// same email and token shows it used the saved record.
		assertTrue(signIn(() -> credentials.signInWithDefault()));
		assertTrue(credentials.isSigninSuccess());
		assertEquals(email, credentials.getCurrenUser().getEmail());
		assertEquals(token, credentials.getCurrenUser().getCredential().getAuthToken());
	}

	@Test
	public void aRecoveryMailRequestReachesTheStandIn() {
		String email = "recover-" + System.nanoTime() + "@example.com";
		// A null nickname is accepted at sign-up.
		assertTrue(signUp(email, null));

		Boolean[] sent = new Boolean[1];
		RequestRecoveryMailManager recovery = new RequestRecoveryMailManager(email);
		recovery.setLoadListener(new LoadItemListener<String>() {
			public void onLoadBegin() {
			}

			public void onLoadCancel() {
			}

			public void onLoadComplete(String item, boolean success) {
				sent[0] = success;
			}

			public void onItemNotFound() {
			}
		});
		recovery.startLoadingValide();
		host.until(() -> sent[0] != null);
		assertTrue(sent[0]);
		// The stub server records every address it received a recovery request for.
		assertTrue(StubServer.RECOVERY_MAILS.contains(email));
	}

	@Test
	public void aSignedInUsersPlaylistIsBackedUpAndRestoredThroughTheProvider() {
		assertTrue(signUp("backup-" + System.nanoTime() + "@example.com", null));
		// Sign-up leaves the new user current, and the user id comes from that.
		String userId = credentials.getCurrenUser().getUserId();
		PlayList favourites = TableManager.getInstance().queryTablePlaylist(PlayList.ID_FAVORITES);
		List<Song> songs = List.of(new Song("Harbour Lights", "Marina Vale", "Coastlines", "http://127.0.0.1:18080/songs/1.mp3"),
				new Song("Paper Kites", "Marina Vale", "Coastlines", "http://127.0.0.1:18080/songs/2.mp3"));

		UserServiceProvider provider = UserServiceProvider.getInstance(RuntimeEnvironment.getApplication());
		Object[] backup = new Object[1];
		provider.setBackupPlaylistListener(new TaskListener<BackupResult>() {
			public void onTaskBegin() {
			}

			public void onTaskCancel() {
			}

			public void onTaskComplete(boolean success, BackupResult result) {
				// The result is kept whether or not the backup succeeded. Success is asserted on
				// its own below.
				backup[0] = result;
			}
		});
		provider.backupPlayList(favourites, songs);
		host.until(() -> backup[0] != null);
		long backupId = ((BackupResult) backup[0]).getBackupId();
		assertTrue(((BackupResult) backup[0]).isSuccess());
		// A successful backup writes its id onto the local favourites playlist.
		assertEquals(backupId, TableManager.getInstance().queryTablePlaylist(PlayList.ID_FAVORITES).getBackupId());

		// The Sync variants run on the test thread and return directly, so no listener or wait is
		// needed.
		List<PlayList> restored = provider.restorePlayListSync(userId);
		assertEquals(favourites.getTitle(), restored.get(0).getTitle());
		List<String> titles = new ArrayList<>();
		for (Song song : provider.restoreSongsFromPlayListByIdSync(userId, backupId)) {
			titles.add(song.getTitle() + "/" + song.getLink());
		}
		assertEquals(List.of("Harbour Lights/http://127.0.0.1:18080/songs/1.mp3",
				"Paper Kites/http://127.0.0.1:18080/songs/2.mp3"), titles);
		// After the restore, favourites holds the two backed-up songs. The count is taken again
		// after the refused restore to compare.
		assertEquals(2, TableManager.getInstance().queryTableSongsByPlayListId(PlayList.ID_FAVORITES).size());
		// A restore the server refuses leaves the playlist as it was.
		assertNull(provider.restoreSongsFromPlayListByIdSync("nobody", backupId));
		assertEquals(2, TableManager.getInstance().queryTableSongsByPlayListId(PlayList.ID_FAVORITES).size());
	}
}
