/*
 * Keeps the app's signed-in account as a process-wide singleton and runs sign-in, sign-up,
 * sign-out, check-in and email or name checks as AsyncTasks. Each task makes its network calls
 * through TaplerServiceManager in doInBackground. Then, on the main thread, it updates
 * mCurrentUser, writes accounts through TaplerDataManager and notifies the one listener registered
 * for that operation. init must run before getInstance. Successful sign-in and sign-up both mark
 * the new account as default in the local store and clear that flag on the other stored accounts.
 */
package com.tortanor.music.dormerex.managers;

import android.app.ActivityManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.tortanor.music.dormerex.database.TaplerDataManager;
import com.tortanor.music.dormerex.model.TaplerAward;
import com.tortanor.music.dormerex.model.TaplerCredential;
import com.tortanor.music.dormerex.model.TaplerOwner;
import com.tortanor.music.dormerex.model.TaplerUser;
import com.tortanor.music.service.SecurityUtil;
import com.tortanor.music.util.ArrayUtils;

import java.util.List;

public class TaplerCredentialManager extends ContextWrapper {

	/**
	 * The signed-in account, replaced or cleared on the main thread by task results and also read
	 * from background threads by CheckInTask and SignUpTask.
	 */
	private TaplerOwner mCurrentUser;

	/**
	 * True from SignInTask.onPreExecute until its onPostExecute; both run on the main thread.
	 */
	private boolean isSigning = false;
	private TaplerSignInListener mSigninListener;

	private TaplerSignoutListener mSignoutListener;
	private TaplerSignUpListener mSignUpListener;

	private TaplerCheckinListener mCheckInListener;

	private CheckEmailListener mCheckEmailListener;

	private CheckUserNameListener mCheckUserNameListener;

	/**
	 * Number of device-ID sign-up attempts before signUpWithDeviceId gives up and returns null.
	 */
	private static final int RETRY_TIME_SIGN_UP = 3;

	private static TaplerCredentialManager sInstance;

	private TaplerCredentialManager(Context base) {
		super(base);
	}

	/**
	 * Throws instead of creating the instance, because the instance needs a Context that only init
	 * supplies.
	 */
	public static synchronized TaplerCredentialManager getInstance() {
		if (sInstance == null) {
			throw new IllegalArgumentException(
					"You must call init() method before get instance");
		}
		return sInstance;
	}

	/**
	 * Later calls return the first instance and ignore their own context.
	 */
	public static TaplerCredentialManager init(Context context) {
		if (sInstance == null) {
			sInstance = new TaplerCredentialManager(context);
		}

		return sInstance;
	}

	public void setSignInListener(TaplerSignInListener verifyListener) {
		mSigninListener = verifyListener;
	}

	public void unregisterSignInListener() {
		mSigninListener = null;
	}

	public void setSignUpListener(TaplerSignUpListener signUpListener) {
		mSignUpListener = signUpListener;
	}

	public void setCheckInListener(TaplerCheckinListener checkinListener) {
		mCheckInListener = checkinListener;
	}

	public void setSignoutListener(TaplerSignoutListener signoutListener) {
		mSignoutListener = signoutListener;
	}

	/**
	 * Loads the stored default account and signs in with it; a null result goes down SignInTask's
	 * device-ID sign-up path.
	 */
	public void signInWithDefault() {
		TaplerDataManager dataManager = TaplerDataManager.getInstance();
		TaplerOwner taplerAccount = dataManager.queryDefaultTaplerAccount();
		signIn(taplerAccount);
	}

	/**
	 * The current user is handed to the task as the previous account, so it is signed out on the
	 * server whenever a fresh sign-in or sign-up is needed.
	 */
	public void signIn(TaplerOwner taplerAccount) {
		SignInTask signInTask = new SignInTask(taplerAccount, this.mCurrentUser, false);
		signInTask.execute(taplerAccount);
	}

	/**
	 * Counts as signed in only with a user, a non-empty user id and a non-empty auth token; a
	 * stored user without a token is not signed in.
	 */
	public boolean isSigninSuccess() {
		boolean isLogin = false;
		if (mCurrentUser != null && !TextUtils.isEmpty(mCurrentUser.getUserId())
				&& !TextUtils.isEmpty(mCurrentUser.getCredential().getAuthToken())) {
			isLogin = true;
		}
		return isLogin;
	}

	public TaplerOwner getCurrenUser() {
		return mCurrentUser;
	}

	public void clearCurrentUser() {
		mCurrentUser = null;

	}

	public void setCurrentUser(TaplerOwner currentUser) {
		mCurrentUser = currentUser;
	}

	/**
	 * Tries up to three times and stops at the first non-null owner: null, null, owner returns on
	 * the third try, and three nulls return null. The device id is read again on each attempt.
	 */
	private TaplerOwner signUpWithDeviceId(boolean createNew) {
		TaplerOwner signUpedUser = null;

		int retryTime = 0;
		while (signUpedUser == null && retryTime < RETRY_TIME_SIGN_UP) {
			TaplerServiceManager serviceManager = TaplerServiceManager.getInstance();
			String newDeviceId = SecurityUtil.getSystemDeviceID(this.getBaseContext());
			signUpedUser = serviceManager.signUp(newDeviceId, createNew);
			retryTime++;
		}
		return signUpedUser;
	}

	/**
	 * The credential carries no auth token, so SignInTask signs out the current user and then uses
	 * the email/password sign-in when both are non-empty.
	 */
	public void signIn(String email, String password) {
		TaplerOwner newUser = new TaplerOwner();

		TaplerCredential credential = new TaplerCredential();
		credential.setDeviceId(SecurityUtil.getSystemDeviceID(this.getBaseContext()));
		credential.setEmail(email);
		credential.setPassword(password);

		newUser.setCredential(credential);

		newUser.setEmail(email);

		signIn(newUser);
	}

	/**
	 * A null account with createNew true makes SignInTask sign out the current user and sign up a
	 * new device-ID account.
	 */
	public void generateNewAccount() {
		TaplerOwner emptyAccount = null;
		SignInTask signInTask = new SignInTask(emptyAccount, this.mCurrentUser, true);
		signInTask.execute(emptyAccount);
	}

	/**
	 * Blocking; the tasks call it from doInBackground. A null account does nothing.
	 */
	public void signOutSync(TaplerOwner account) {
		if (account != null) {
			TaplerServiceManager serviceManager = TaplerServiceManager.getInstance();
			serviceManager.signOut(account);
		}
	}

	public void signout(TaplerOwner account) {
		SignoutTask signoutTask = new SignoutTask();
		signoutTask.execute(account);
	}

	public void signOut() {
		signout(this.mCurrentUser);
	}

	/**
	 * Joins with commas through ArrayUtils.join; parseProcessIds splits on the same separator.
	 */
	public static String joinProcessIds(ActivityManager.RunningAppProcessInfo[] processes) {
		String joinedIds = ArrayUtils.join(processes, ",");

		return joinedIds;
	}

	/**
	 * Splits on commas, so "12,34" gives {"12","34"}; null or empty input gives an empty array
	 * rather than one empty element.
	 */
	public static String[] parseProcessIds(String pids) {
		String[] processes;
		if (TextUtils.isEmpty(pids)) {
			processes = new String[0];
		} else {
			processes = pids.split(",");
		}

		return processes;
	}

	private class SignInTask extends AsyncTask<TaplerOwner, Void, TaplerOwner> {

		private final boolean mCreateNew;
		private final TaplerOwner mPreAccount;
		private final TaplerOwner mCurrentAccount;

		/**
		 * currentAccount is the account to sign in with and may be null; preAccount is the user
		 * who was current when the task was built, to be signed out first when needed.
		 */
		public SignInTask(TaplerOwner currentAccount, TaplerOwner preAccount, boolean createNewForDeviceId) {
			mCreateNew = createNewForDeviceId;
			mCurrentAccount = currentAccount;
			mPreAccount = preAccount;
		}

		@Override
		protected TaplerOwner doInBackground(TaplerOwner... params) {
			TaplerServiceManager serviceManager = TaplerServiceManager.getInstance();

			TaplerOwner taplerAccount = mCurrentAccount;
			TaplerOwner preAccount = mPreAccount;
			TaplerOwner taplerOwner = null;
			// With no account, the previous one is signed out and device-ID sign-up is used
			// instead.
			if (taplerAccount == null) {
				// sign out the previous account before signing in again
				signOutSync(preAccount);
				taplerOwner = signUpWithDeviceId(mCreateNew);
			} else {

				String userId = taplerAccount.getUserId();
				String email = taplerAccount.getCredential().getEmail();
				String authToken = taplerAccount.getCredential().getAuthToken();
				String password = taplerAccount.getCredential().getPassword();
				String deviceId = taplerAccount.getCredential().getDeviceId();
				// Without a token the account must be authenticated again: by email and password
				// first, else by user id, else by a device-ID sign-up.
				if (TextUtils.isEmpty(authToken)) {
					// sign out the previous account before signing in again
					signOutSync(preAccount);
					if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(password)) {
						taplerOwner = serviceManager.signIn(deviceId, email, password);
					} else if (!TextUtils.isEmpty(userId)) {
						taplerOwner = serviceManager.signIn(deviceId, userId);
					} else {
						taplerOwner = signUpWithDeviceId(mCreateNew);
					}
				} else {
					// An account that already has a token is reused as is, with no server sign-in
					// and no sign-out of the previous account.
					taplerOwner = taplerAccount;
				}

			}
			// Any non-null result is merged with the account it came from, refreshed with the
			// server's user details and marked default before it is returned.
			if (taplerOwner != null) {
				taplerOwner.mergeLocalData(taplerAccount);
				TaplerUser detailUser = serviceManager.getUserDetail(taplerOwner, taplerOwner);
				taplerOwner.mergeOnlineData(detailUser);
				taplerOwner.setIsDefaultUser(true);
			}

			return taplerOwner;
		}

		@Override
		protected void onPreExecute() {
			// Set before the background work starts; execute calls onPreExecute on the calling
			// thread, so isSigning is already true when execute returns.
			isSigning = true;

			if (mSigninListener != null) {
				// A throwing listener is logged rather than thrown out of execute.
				try {
					mSigninListener.onSigninBegin();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		protected void onCancelled() {
			if (mSigninListener != null) {
				try {
					mSigninListener.onSigninCancel();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		protected void onPostExecute(TaplerOwner signInedUser) {
			boolean isSuccess = false;
			if (signInedUser != null) {
				isSuccess = true;

				// The signed-in user becomes current before it is saved. Its row is updated when
				// the user id is already stored and inserted otherwise.
				setCurrentUser(signInedUser);
				TaplerDataManager dataManager = TaplerDataManager.getInstance();
				boolean isTaplerUserExist = dataManager.isTaplerUserIdExist(signInedUser.getUserId());
				if (isTaplerUserExist) {
					dataManager.updateTaplerAccount(signInedUser);
				} else {
					dataManager.insertTaplerAccount(signInedUser);
				}

				setDefaultUser(signInedUser);
			} else if (mPreAccount != null && mPreAccount == mCurrentUser) {
				// A failed sign-in has signed the previous account out on the server already.
				clearCurrentUser();
			}
			// Reset before the listener runs, so the listener already sees isSigning() as false.
			isSigning = false;

			if (mSigninListener != null) {
				try {
					mSigninListener.onSigninComplete(signInedUser, isSuccess);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Takes exactly one account as its parameter; signout passes the account it was given, which
	 * may be null.
	 */
	private class SignoutTask extends AsyncTask<TaplerOwner, Void, TaplerOwner> {

		@Override
		protected TaplerOwner doInBackground(TaplerOwner... parames) {
			TaplerOwner currentUser = parames[0];
			signOutSync(currentUser);
			return currentUser;
		}

		@Override
		protected void onPostExecute(TaplerOwner result) {
			// Clears mCurrentUser whichever account was passed, so signing out another stored
			// account also drops the current user.
			clearCurrentUser();
			if (mSignoutListener != null) {
				mSignoutListener.onSignoutComplete(result);
			}
		}

		@Override
		protected void onCancelled() {
			if (mSignoutListener != null) {
				mSignoutListener.onSignoutCancel();
			}
		}

		@Override
		protected void onPreExecute() {
			if (mSignoutListener != null) {
				mSignoutListener.onSignoutBegin();
			}
		}

	}

	/**
	 * For each stored account with a user id, the default flag is true only when that id matches
	 * currentUser's. For example, stored ids A and B with current user B give A false and B true.
	 * Accounts with a null id keep their flag, but every stored account is written back.
	 */
	private void setDefaultUser(TaplerOwner currentUser) {
		TaplerDataManager dataManager = TaplerDataManager.getInstance();
		List<TaplerOwner> allTaplerAccount = dataManager.queryAllTaplerAccount();
		if (allTaplerAccount != null) {
			for (int i = 0; i < allTaplerAccount.size(); i++) {
				TaplerOwner current = allTaplerAccount.get(i);
				if (current.getUserId() != null) {
					if (!current.getUserId().equals(currentUser.getUserId())) {
						current.setIsDefaultUser(false);
					} else {
						current.setIsDefaultUser(true);
					}
				}
				dataManager.updateTaplerAccount(current);
			}
		}
	}

	public boolean isSigning() {
		return isSigning;
	}

	public void sendUpdateUserDataBroadcast() {
	}

	/**
	 * Progress message for SignUpTask, naming which check failed and the value that failed it.
	 */
	private class UpdateItem {
		public static final int TYPE_EMAIL_EXIST = 0;
		public static final int TYPE_NICK_NAME_EXIST = 1;

		public int mUpdateType;
		public String data;

	}

	/**
	 * Inputs are email, password and nickname, in the order signUp passes them.
	 */
	private class SignUpTask extends AsyncTask<String, UpdateItem, TaplerOwner> {

		@Override
		protected void onPreExecute() {
			if (mSignUpListener != null) {
				try {
					mSignUpListener.onSignupBegin();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		protected void onCancelled() {
			if (mSignUpListener != null) {
				try {
					mSignUpListener.onSignupCancel();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		protected void onProgressUpdate(UpdateItem... values) {
			UpdateItem updateItem = values[0];
			if (updateItem != null && mSignUpListener != null) {
				try {
					if (updateItem.mUpdateType == UpdateItem.TYPE_EMAIL_EXIST) {
						mSignUpListener.onEmailExist(updateItem.data);
					} else if (updateItem.mUpdateType == UpdateItem.TYPE_NICK_NAME_EXIST) {
						mSignUpListener.onNickNameExist(updateItem.data);
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		protected TaplerOwner doInBackground(String... input) {

			TaplerServiceManager taplerServiceManager = TaplerServiceManager
					.getInstance();
			String email = input[0];
			String password = input[1];
			String nickName = input[2];

			TaplerOwner currentUser = null;
			// An existing email is reported and ends the task with a null result; the nickname is
			// then never checked.
			boolean isEmailExist = taplerServiceManager.checkEmail(email);
			if (isEmailExist) {
				UpdateItem updateItem = new UpdateItem();
				updateItem.data = email;
				updateItem.mUpdateType = UpdateItem.TYPE_EMAIL_EXIST;
				publishProgress(updateItem);
			} else {
				boolean isNickNameExist = false;
				// An empty nickname skips the name check and leaves the account's nickname
				// unchanged.
				if (!TextUtils.isEmpty(nickName)) {
					isNickNameExist = taplerServiceManager.checkUserName(nickName);
					if (isNickNameExist) {
						UpdateItem updateItem = new UpdateItem();
						updateItem.data = nickName;
						updateItem.mUpdateType = UpdateItem.TYPE_NICK_NAME_EXIST;
						publishProgress(updateItem);
						return null;
					}
				}

				// Reuses the signed-in account, attaching email and password to it, or creates a
				// fresh device-ID account when no one is signed in.
				currentUser = mCurrentUser;
				if (currentUser == null) {
					currentUser = signUpWithDeviceId(true);
				}
				if (currentUser != null) {
					TaplerCredential credential = currentUser.getCredential();
					// An account without a credential gets one holding the device id, its user id
					// and an empty token before the email and password are attached.
					if (credential == null) {
						credential = new TaplerCredential();
						credential.setDeviceId(SecurityUtil
								.getSystemDeviceID(getBaseContext()));
						credential.setUserId(currentUser.getUserId());
						credential.setAuthToken("");
					}
					credential.setEmail(email);
					credential.setPassword(password);
					if (!TextUtils.isEmpty(nickName)) {
						currentUser.setNickName(nickName);
					}
					// The server's result replaces currentUser, so a failed sign-up returns null.
					currentUser = taplerServiceManager.signUp(currentUser, credential);
				}
			}
			return currentUser;
		}

		@Override
		protected void onPostExecute(TaplerOwner signupedUser) {

			boolean isSigupSuccess = false;
			if (signupedUser != null) {
				isSigupSuccess = true;
				TaplerDataManager dataManager = TaplerDataManager.getInstance();
				// A stored account with the same user id is merged into the result, which is then
				// updated; otherwise the result is inserted.
				TaplerOwner existUser = dataManager.queryTaplerAccountByUserId(signupedUser.getUserId());
				if (existUser != null) {
					signupedUser.mergeLocalData(existUser);
					dataManager.updateTaplerAccount(signupedUser);
				} else {

					dataManager.insertTaplerAccount(signupedUser);
				}
				setDefaultUser(signupedUser);
				setCurrentUser(signupedUser);
			}

			if (mSignUpListener != null) {
				try {
					mSignUpListener.onSignupComplete(signupedUser, isSigupSuccess);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}

	}

	public void signUp(String email, String password, String nickName) {
		SignUpTask signUpTask = new SignUpTask();
		signUpTask.execute(email, password, nickName);
	}

	/**
	 * Inputs are the package name, then the app name.
	 */
	private class CheckInTask extends AsyncTask<String, Void, TaplerAward> {

		@Override
		protected void onPreExecute() {
			if (mCheckInListener != null) {
				try {
					mCheckInListener.onCheckInBegin();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		protected TaplerAward doInBackground(String... packageNames) {
			String packageName = packageNames[0];
			String appName = packageNames[1];

			TaplerAward checkInfo = null;
			TaplerServiceManager taplerServiceManager = TaplerServiceManager.getInstance();
			// No signed-in user means no request and a failed result; the user is read once, as a
			// sign-out on the main thread may clear it meanwhile.
			TaplerOwner currentUser = mCurrentUser;
			if (currentUser != null) {
				checkInfo = taplerServiceManager.checkIn(currentUser, packageName, appName);
			}

			return checkInfo;
		}

		@Override
		protected void onPostExecute(TaplerAward checkInAward) {
			TaplerOwner currentUser = getCurrenUser();
			boolean isCheckInSuccess = false;
			// Any non-null award counts as success, even when its credits are not applied below.
			if (checkInAward != null) {
				isCheckInSuccess = true;
				// Credits are added only when the award belongs to the user who is current now. An
				// award of 5 credits for user A raises A's credit by 5, but changes nothing if B
				// signed in meanwhile.
				if (currentUser != null && checkInAward.getUserId().equals(currentUser.getUserId())) {
					currentUser.increaseCredit(checkInAward.getCredits());
				}
			}

			if (mCheckInListener != null) {
				try {
					mCheckInListener.onCheckInComplete(checkInAward, isCheckInSuccess);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}

	}

	public void checkIn(String packageName, String appName) {
		CheckInTask checkInTask = new CheckInTask();
		checkInTask.execute(packageName, appName);
	}

	/**
	 * Runs the email check on a worker thread and hands the service's answer to
	 * mCheckEmailListener on the main thread.
	 */
	private class CheckEmailTask extends AsyncTask<Void, Void, Boolean> {

		private final String mEmail;

		public CheckEmailTask(String email) {
			mEmail = email;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return checkEmail(mEmail);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (mCheckEmailListener != null) {
				mCheckEmailListener.onCheckComplete(result);
			}
		}

		@Override
		protected void onCancelled() {
			if (mCheckEmailListener != null) {
				mCheckEmailListener.onCheckCancel();
			}
		}

		@Override
		protected void onPreExecute() {
			if (mCheckEmailListener != null) {
				mCheckEmailListener.onCheckBegin();
			}
		}

	}

	public void checkEmailAsync(String email) {
		CheckEmailTask checkEmailTask = new CheckEmailTask(email);
		checkEmailTask.execute();
	}

	public void checkUserNameAsync(String userName) {
		CheckUserNameTask checkUserNameTask = new CheckUserNameTask(userName);
		checkUserNameTask.execute();
	}

	public interface CheckEmailListener {
		void onCheckBegin();

		void onCheckComplete(boolean exists);

		void onCheckCancel();
	}

	/**
	 * Blocking call used by CheckEmailTask; returns the service's answer to whether the email
	 * exists.
	 */
	protected boolean checkEmail(String email) {
		TaplerServiceManager taplerServiceManager = TaplerServiceManager.getInstance();
		return taplerServiceManager.checkEmail(email);
	}

	public void setCheckEmailListener(CheckEmailListener checkEmailListener) {
		mCheckEmailListener = checkEmailListener;
	}

	public void setCheckUserNameListener(CheckUserNameListener checkUserNameListener) {
		mCheckUserNameListener = checkUserNameListener;
	}

	public interface CheckUserNameListener {
		void onCheckBegin();

		void onCheckComplete(boolean exists);

		void onCheckCancel();
	}

	/**
	 * Same flow as CheckEmailTask, for a user name and mCheckUserNameListener.
	 */
	private class CheckUserNameTask extends AsyncTask<Void, Void, Boolean> {

		private final String mUserName;

		public CheckUserNameTask(String userName) {
			mUserName = userName;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return checkUserName(mUserName);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (mCheckUserNameListener != null) {
				mCheckUserNameListener.onCheckComplete(result);
			}
		}

		@Override
		protected void onCancelled() {
			if (mCheckUserNameListener != null) {
				mCheckUserNameListener.onCheckCancel();
			}
		}

		@Override
		protected void onPreExecute() {
			if (mCheckUserNameListener != null) {
				mCheckUserNameListener.onCheckBegin();
			}
		}

	}

	/**
	 * Blocking call used by CheckUserNameTask and also callable directly.
	 */
	public boolean checkUserName(String userName) {
		TaplerServiceManager taplerServiceManager = TaplerServiceManager.getInstance();
		return taplerServiceManager.checkUserName(userName);
	}

	/**
	 * Sign-in callbacks, delivered on the main thread; on failure onSigninComplete receives null
	 * and false.
	 */
	public interface TaplerSignInListener {
		void onSigninBegin();

		void onSigninCancel();

		void onSigninComplete(TaplerOwner taplerAccount, boolean isSuccess);
	}

	/**
	 * onEmailExist or onNickNameExist comes before onSignupComplete, which then receives null and
	 * false.
	 */
	public interface TaplerSignUpListener {
		void onSignupBegin();

		void onSignupCancel();

		void onSignupComplete(TaplerOwner taplerAccount, boolean isSuccess);

		void onEmailExist(String email);

		void onNickNameExist(String nickName);
	}

	/**
	 * onSignoutComplete receives the account passed to signout, after the current user has been
	 * cleared.
	 */
	public interface TaplerSignoutListener {
		void onSignoutCancel();

		void onSignoutBegin();

		void onSignoutComplete(TaplerOwner taplerAccount);
	}

	/**
	 * onCheckInComplete receives null and false when no user is signed in or the server returns no
	 * award.
	 */
	public interface TaplerCheckinListener {
		void onCheckInCancel();

		void onCheckInBegin();

		void onCheckInComplete(TaplerAward awards, boolean success);
	}

	public interface TaplerGetSubscriptionListener {
		void onGetSubscriptionBegin();

		void onGetSubscriptionCanceled();

		void onGetSubscriptionComplete(boolean hasSubscribed);
	}

	public interface TaplerUpdateSubscriptionListener {
		void onEnableSubscriptionBegin();

		void onEnableSubscriptionCancel();

		void onEnableSubscriptionComplete(boolean enableSuccess);
	}

}
