package com.tortanor.music.dormerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.tortanor.music.dormerex.database.TaplerDataManager;
import com.tortanor.music.dormerex.managers.LoadItemListener;
import com.tortanor.music.dormerex.managers.RequestRecoveryMailManager;
import com.tortanor.music.dormerex.managers.TaplerCredentialManager;
import com.tortanor.music.dormerex.model.TaplerOwner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import great.app.luck.Host;
import great.app.luck.stubs.StubServer;

/** The account stand-in of the stub server (sign-up, sign-in over TLS, recovery mail). */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	private Host host;
	private TaplerCredentialManager credentials;
	private final Boolean[] result = new Boolean[1];

	@Before
	public void setUp() {
		host = new Host();
		credentials = TaplerCredentialManager.getInstance();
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

	private boolean signIn(Runnable start) {
		result[0] = null;
		start.run();
		host.until(() -> result[0] != null);
		return result[0];
	}

	@Test
	public void aSignedInAccountIsStoredAndReadBackAtTheNextStartAndAWrongPasswordFails() {
		String email = "signin-" + System.nanoTime() + "@example.com";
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
		credentials.signUp(email, "secret", "Reader" + System.nanoTime());
		host.until(() -> signedUp[0] != null);
		assertTrue(signedUp[0]);
		credentials.clearCurrentUser();

		assertFalse(signIn(() -> credentials.signIn(email, "wrong")));
		assertFalse(credentials.isSigninSuccess());

		assertTrue(signIn(() -> credentials.signIn(email, "secret")));
		TaplerOwner stored = TaplerDataManager.getInstance().queryDefaultTaplerAccount();
		assertEquals(email, stored.getCredential().getEmail());
		String token = stored.getCredential().getAuthToken();
		assertNotNull(token);

		credentials.clearCurrentUser();
		assertTrue(signIn(() -> credentials.signInWithDefault()));
		assertTrue(credentials.isSigninSuccess());
		assertEquals(email, credentials.getCurrenUser().getEmail());
		assertEquals(token, credentials.getCurrenUser().getCredential().getAuthToken());
	}

	@Test
	public void aRecoveryMailRequestReachesTheStandIn() {
		String email = "recover-" + System.nanoTime() + "@example.com";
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
		credentials.signUp(email, "secret", null);
		host.until(() -> signedUp[0] != null);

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
		assertTrue(StubServer.RECOVERY_MAILS.contains(email));
	}
}
