/*
 * Contract for account operations: availability checks for email and user name, a password
 * recovery mail, sign-in and sign-up in register or unregister form, and sign-out. The constants
 * hold values for the kind query and the paths under taplers that implementations append.
 */
package com.tortanor.music.dormerex.tapler;

import com.tortanor.music.dormerex.model.TaplerCredential;
import com.tortanor.music.dormerex.model.TaplerOwner;

public interface TaplerUserService {
    /**
     * Kind sent by sign-up and sign-in calls that carry an email or password. The unregister kind
     * goes with calls that pass a device id and at most a user id.
     */
    public static final String TAPLER_KIND_REGISTER = "register";

    public static final String TAPLER_KIND_UNREGISTER = "unregister";

    public static final String TAPLER_GENDER_FEMALE = "female";

    public static final String TAPLER_GENDER_MALE = "male";

    public static final String TAPLER_GENDER_REGISTER = "unknown";

    public static final String TAPLER_UPDATE_KIND_PASSWORD = "password";

    public static final String TAPLER_UPDATE_KIND_PROFILE = "profile";

    /**
     * Kind values for the account-check endpoint, each paired with the email or username query.
     */
    public static final String TAPLER_CHECK_KIND_EMAIL = "email";

    public static final String TAPLER_CHECK_KIND_USER_NAME = "username";

    public static final String PATH_API_TAPLERS = "taplers";
    /**
     * Each path is one string with a slash inside, so it is appended to a URL as a single element.
     */
    public static final String PATH_API_TAPLERS_ACCOUNT_CHECKS = PATH_API_TAPLERS + "/accountchecks";
    public static final String PATH_API_TAPLERS_PASSWORD_RECOVERY = PATH_API_TAPLERS + "/recovery-password";
    public static final String PATH_API_TAPLERS_SIGN_IN = PATH_API_TAPLERS + "/signin";
    public static final String PATH_API_TAPLERS_SIGN_OUT = PATH_API_TAPLERS + "/signout";
    public static final String PATH_API_TAPLERS_SIGN_UP = PATH_API_TAPLERS + "/signup";

    public boolean checkEmail(String email);

    public boolean checkUserName(String userName);

    public boolean requestRecoveryMail(String email);

    public TaplerOwner signIn(String deviceId, String userId);

    public TaplerOwner signIn(String deviceId, String email, String password);

    public void signOut(TaplerOwner owner);

    public TaplerOwner signUp(TaplerOwner owner, TaplerCredential credential);

    public TaplerOwner signUp(String deviceId, boolean noData);
}
