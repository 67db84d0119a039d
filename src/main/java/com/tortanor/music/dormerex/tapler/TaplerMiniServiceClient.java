/*
 * Singleton client for a user and reward service, built on the signing base client under the path
 * from SERVICE_NAME and SERVICE_VERSION. Each operation builds a URL from path segments and
 * queries, posts or gets it, decodes the JSON body and parses it into an award, owner or user.
 * Sign-up and sign-in use an https builder and bracket the post with rememberResponse and
 * forgetResponse. This lets the auth token be read from a response header and stored on the
 * owner's credential. Calls made on behalf of an owner add that token as a query.
 */
package com.tortanor.music.dormerex.tapler;

import com.tortanor.music.dormerex.model.TaplerAward;
import com.tortanor.music.dormerex.model.TaplerCredential;
import com.tortanor.music.dormerex.model.TaplerOwner;
import com.tortanor.music.dormerex.model.TaplerType;
import com.tortanor.music.dormerex.model.TaplerUser;
import com.tortanor.music.dormerex.service.MoboTapWebServiceClient;
import com.tortanor.music.service.WebServiceUrlBuilder;
import com.tortanor.music.util.StringUtil;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.json.JSONObject;

public class TaplerMiniServiceClient extends MoboTapWebServiceClient
        implements TaplerApplicationService, TaplerUserService {
    private static final String PATH_API_TAPLERS_SOCIALS = "socials";

    private static final String PROP_CREDITS = "credits";
    private static final String PROP_EMAIL = "email";
    private static final String PROP_NICK_NAME = "nickName";
    private static final String PROP_TAPLER = "tapler";
    private static final String PROP_USER_ID = "userId";

    private static final String QUERY_APP_NAME = "appName";
    private static final String QUERY_CREATE_NEW = "createNew";
    private static final String QUERY_EMAIL = "email";
    private static final String QUERY_GUID = "guid";
    private static final String QUERY_KIND = "kind";
    private static final String QUERY_PASSWORD = "password";
    private static final String QUERY_TAPLER_ID = "taplerId";
    private static final String QUERY_TOKEN = "token";
    private static final String QUERY_USERNAME = "username";

    private static final String SERVICE_NAME = "tapler";
    private static final String SERVICE_VERSION_1 = "v1";
    private static final String SERVICE_VERSION = SERVICE_VERSION_1;

    /**
     * Shared instance created by initMini and returned by getMiniInstace.
     */
    private static TaplerMiniServiceClient sIntance;

    /**
     * Only the first call creates the client; later calls return it and ignore their key and
     * secret.
     */
    public static final synchronized TaplerMiniServiceClient initMini(String apiKey, String apiSecret) {
        if (sIntance == null) {
            sIntance = new TaplerMiniServiceClient(apiKey, apiSecret);
        }
        return sIntance;
    }

    /**
     * Throws until initMini has run.
     */
    public static final synchronized TaplerMiniServiceClient getMiniInstace() {
        if (sIntance == null) {
            throw new IllegalArgumentException("Call TaplerMiniServiceClient.init(String, String) first.");
        }
        return sIntance;
    }

    // Adds the owner's auth token when an owner is given.
    private static final void appendAuthToken(WebServiceUrlBuilder builder, TaplerOwner owner) {
        // A non-null owner must have a credential, since its token is read directly.
        if (owner != null) {
            builder.addQuery(QUERY_TOKEN, owner.getCredential().getAuthToken());
        }
    }

    /**
     * Returns null for a null body; a missing credits field reads as 0 through optInt.
     */
    private static TaplerAward parseTaplerAward(JSONObject jsonObject) {
        TaplerAward taplerAward;
        if (jsonObject == null) {
            taplerAward = null;
        } else {
            taplerAward = new TaplerAward();
            taplerAward.setUserId(StringUtil.optString(jsonObject, PROP_USER_ID));
            taplerAward.setCredits(jsonObject.optInt(PROP_CREDITS));
        }
        return taplerAward;
    }

    /**
     * The credential is filled from the parsed email and user id only; callers add the device id,
     * password and auth token afterwards.
     */
    private static TaplerOwner parseTaplerOwner(JSONObject jsonObject) {
        TaplerOwner taplerOwner;
        if (jsonObject == null) {
            taplerOwner = null;
        } else {
            taplerOwner = new TaplerOwner();
            parseTaplerUser(taplerOwner, jsonObject);

            TaplerCredential credential = new TaplerCredential();
            credential.setEmail(taplerOwner.getEmail());
            credential.setUserId(taplerOwner.getUserId());
            taplerOwner.setCredential(credential);
        }
        return taplerOwner;
    }

    private static TaplerUser parseTaplerUser(JSONObject jsonObject) {
        TaplerUser taplerUser;
        if (jsonObject == null) {
            taplerUser = null;
        } else {
            taplerUser = new TaplerUser();
            parseTaplerUser(taplerUser, jsonObject);
        }
        return taplerUser;
    }

    /**
     * Example: {"tapler":{"userId":"u1","nickName":"n","type":"x"},"credits":5,"email":"e"} gives
     * user u1, nickname n, credit 5 and email e; a flat object with the same keys gives the same
     * result. The passed user is filled and returned, and left untouched for a null object.
     */
    private static TaplerUser parseTaplerUser(TaplerUser taplerUser, JSONObject jsonObject) {
        if (jsonObject != null) {
            JSONObject jsonTapler = jsonObject.optJSONObject(PROP_TAPLER);
            if (jsonTapler == null) { // Without a nested "tapler" object the user data is the object itself.
                jsonTapler = jsonObject;
            }

            String id = StringUtil.optString(jsonTapler, PROP_USER_ID);
            String nickName = StringUtil.optString(jsonTapler, PROP_NICK_NAME);

            // Credits and email are read from the outer object.
            taplerUser.setUserId(id);
            taplerUser.setCredit(jsonObject.optInt(PROP_CREDITS));
            taplerUser.setEmail(jsonObject.optString(PROP_EMAIL));
            taplerUser.setNickName(nickName);
            taplerUser.setTaplerType(TaplerType.parse(StringUtil.optString(jsonTapler, PROP_TYPE)));
        }
        return taplerUser;
    }

    /**
     * Keeps the existing token when the response is null or lacks the header; owner and its
     * credential must be non-null.
     */
    protected static void extractAuthToken(TaplerOwner owner, HttpResponse httpResponse) {
        if (httpResponse != null) {
            TaplerCredential credential = owner.getCredential();
            Header header = httpResponse.getFirstHeader("X-Tapler-Token");
            if (header != null) {
                credential.setAuthToken(header.getValue());
            }
        }
    }

    /**
     * Protected, so instances come through initMini or a subclass.
     */
    protected TaplerMiniServiceClient(String apiKey, String apiSecret) {
        super(apiKey, apiSecret, SERVICE_NAME, SERVICE_VERSION);
    }

    /**
     * The three overloads differ only in the body sent (none, an entity or text); each returns
     * null when decoding yields no JSON object.
     */
    protected TaplerAward postContentForAward(String urlAsString) {
        HttpEntity entity = postContentForEntity(urlAsString);
        JSONObject jsonObject = decodeEntityAsJSONObject(entity);
        TaplerAward taplerAward = parseTaplerAward(jsonObject);
        return taplerAward;
    }

    protected TaplerAward postContentForAward(String urlAsString, HttpEntity entityToPost) {
        HttpEntity entity = postContentForEntity(urlAsString, entityToPost);
        JSONObject jsonObject = decodeEntityAsJSONObject(entity);
        TaplerAward taplerAward = parseTaplerAward(jsonObject);
        return taplerAward;
    }

    protected TaplerAward postContentForAward(String urlAsString, String textToPost) {
        HttpEntity entity = postContentForEntity(urlAsString, textToPost);
        JSONObject jsonObject = decodeEntityAsJSONObject(entity);
        TaplerAward taplerAward = parseTaplerAward(jsonObject);
        return taplerAward;
    }

    /**
     * Requests taplers/socials with the target's id and the owner's token if any. It merges the
     * server's data into the given user and returns that same object.
     */
    public TaplerUser getUserDetail(TaplerOwner owner, TaplerUser taplerUser) {
        WebServiceUrlBuilder urlBuilder = newUrlBuilder();
        urlBuilder.appendPath(TaplerUserService.PATH_API_TAPLERS);
        urlBuilder.appendPath(PATH_API_TAPLERS_SOCIALS);
        urlBuilder.addQuery(QUERY_TAPLER_ID, taplerUser.getUserId());
        appendAuthToken(urlBuilder, owner);

        String urlAsString = urlBuilder.build();
        JSONObject jsonObject = getUrlAsJSONObject(urlAsString);
        TaplerUser serverData = parseTaplerUser(jsonObject);
        taplerUser.mergeOnlineData(serverData);

        return taplerUser;
    }

    /**
     * Registers with full credentials over https and updates and returns the given owner, not a
     * new one.
     */
    @Override
    public TaplerOwner signUp(TaplerOwner owner, TaplerCredential taplerCredential) {
        WebServiceUrlBuilder urlBuilder = newUrlBuilder(true);
        urlBuilder.appendPath(PATH_API_TAPLERS_SIGN_UP);
        urlBuilder.addQuery(QUERY_KIND, TAPLER_KIND_REGISTER);
        urlBuilder.addQuery(QUERY_TAPLER_ID, taplerCredential.getUserId());
        urlBuilder.addQuery(QUERY_USERNAME, owner.getNickName());
        urlBuilder.addQuery(QUERY_PASSWORD, taplerCredential.getPassword());
        urlBuilder.addQuery(QUERY_EMAIL, taplerCredential.getEmail());
        urlBuilder.addQuery(QUERY_GUID, taplerCredential.getDeviceId());

        String urlAsString = urlBuilder.build();
        // The URL is registered before posting, so forgetResponse with the same string afterwards
        // returns the HttpResponse whose header extractAuthToken reads.
        rememberResponse(urlAsString);

        HttpEntity httpEntity = postContentForEntity(urlAsString);

        JSONObject jsonObject = decodeEntityAsJSONObject(httpEntity);
        TaplerOwner serverData = parseTaplerOwner(jsonObject);
        owner.mergeFrom(serverData);
        // The credential is fetched after mergeFrom, so the device id lands on whichever
        // credential the owner holds once merged.
        TaplerCredential credential = owner.getCredential();
        credential.setDeviceId(taplerCredential.getDeviceId());

        HttpResponse httpResponse = forgetResponse(urlAsString);
        extractAuthToken(owner, httpResponse);

        return owner;
    }

    /**
     * Signs up with kind unregister and only the device id; createNew carries noData as true or
     * false. Returns null when no owner is parsed.
     */
    @Override
    public TaplerOwner signUp(String deviceId, boolean noData) {
        WebServiceUrlBuilder urlBuilder = newUrlBuilder(true);
        urlBuilder.appendPath(PATH_API_TAPLERS_SIGN_UP);
        urlBuilder.addQuery(QUERY_KIND, TAPLER_KIND_UNREGISTER);
        urlBuilder.addQuery(QUERY_GUID, deviceId);
        urlBuilder.addQuery(QUERY_CREATE_NEW, noData);

        String urlAsString = urlBuilder.build();
        rememberResponse(urlAsString);

        HttpEntity httpEntity = postContentForEntity(urlAsString);

        JSONObject jsonObject = decodeEntityAsJSONObject(httpEntity);
        TaplerOwner taplerOwner = parseTaplerOwner(jsonObject);
        // The remembered response is forgotten whether or not an owner was parsed.
        HttpResponse httpResponse = forgetResponse(urlAsString);
        if (taplerOwner != null) {
            TaplerCredential credential = taplerOwner.getCredential();
            credential.setDeviceId(deviceId);

            extractAuthToken(taplerOwner, httpResponse);
        }

        return taplerOwner;
    }

    /**
     * Signs in by device id and user id without a password; on success the device id is copied
     * onto the new credential.
     */
    @Override
    public TaplerOwner signIn(String deviceId, String userId) {
        WebServiceUrlBuilder urlBuilder = newUrlBuilder(true);
        urlBuilder.appendPath(PATH_API_TAPLERS_SIGN_IN);
        urlBuilder.addQuery(QUERY_KIND, TAPLER_KIND_UNREGISTER);
        urlBuilder.addQuery(QUERY_GUID, deviceId);
        urlBuilder.addQuery(QUERY_TAPLER_ID, userId);

        String urlAsString = urlBuilder.build();
        rememberResponse(urlAsString);

        HttpEntity httpEntity = postContentForEntity(urlAsString);

        JSONObject jsonObject = decodeEntityAsJSONObject(httpEntity);
        TaplerOwner taplerOwner = parseTaplerOwner(jsonObject);
        // The remembered response is forgotten whether or not an owner was parsed.
        HttpResponse httpResponse = forgetResponse(urlAsString);
        if (taplerOwner != null) {
            TaplerCredential credential = taplerOwner.getCredential();
            credential.setDeviceId(deviceId);

            extractAuthToken(taplerOwner, httpResponse);
        }

        return taplerOwner;
    }

    /**
     * On success the credential also keeps the email and password given here, besides the device
     * id.
     */
    @Override
    public TaplerOwner signIn(String deviceId, String email, String password) {
        WebServiceUrlBuilder urlBuilder = newUrlBuilder(true);
        urlBuilder.appendPath(PATH_API_TAPLERS_SIGN_IN);
        urlBuilder.addQuery(QUERY_KIND, TAPLER_KIND_REGISTER);
        urlBuilder.addQuery(QUERY_GUID, deviceId);
        urlBuilder.addQuery(QUERY_EMAIL, email);
        urlBuilder.addQuery(QUERY_PASSWORD, password);

        String urlAsString = urlBuilder.build();
        rememberResponse(urlAsString);

        HttpEntity httpEntity = postContentForEntity(urlAsString);

        JSONObject jsonObject = decodeEntityAsJSONObject(httpEntity);
        TaplerOwner taplerOwner = parseTaplerOwner(jsonObject);
        // The remembered response is forgotten whether or not an owner was parsed.
        HttpResponse httpResponse = forgetResponse(urlAsString);
        if (taplerOwner != null) {
            TaplerCredential credential = taplerOwner.getCredential();
            credential.setDeviceId(deviceId);
            credential.setPassword(password);
            credential.setEmail(email);

            extractAuthToken(taplerOwner, httpResponse);
        }

        return taplerOwner;
    }

    /**
     * Uses the default builder with no https upgrade, and discards the result of postContent.
     */
    @Override
    public void signOut(TaplerOwner owner) {
        WebServiceUrlBuilder urlBuilder = newUrlBuilder();
        urlBuilder.appendPath(PATH_API_TAPLERS_SIGN_OUT);
        urlBuilder.addQuery(QUERY_TAPLER_ID, owner.getUserId());
        urlBuilder.addQuery(QUERY_GUID, owner.getCredential().getDeviceId());
        appendAuthToken(urlBuilder, owner);

        String urlAsString = urlBuilder.build();

        postContent(urlAsString);
    }

    /**
     * Posts to accountchecks with kind username and returns the server's answer as decoded to a
     * boolean.
     */
    @Override
    public boolean checkUserName(String userName) {
        WebServiceUrlBuilder urlBuilder = newUrlBuilder();
        urlBuilder.appendPath(PATH_API_TAPLERS_ACCOUNT_CHECKS);
        urlBuilder.addQuery(QUERY_KIND, TAPLER_CHECK_KIND_USER_NAME);
        urlBuilder.addQuery(QUERY_USERNAME, userName);

        String urlAsString = urlBuilder.build();

        HttpEntity httpEntity = postContentForEntity(urlAsString);
        return decodeEntityAsBoolean(httpEntity);
    }

    @Override
    public boolean checkEmail(String email) {
        WebServiceUrlBuilder urlBuilder = newUrlBuilder();
        urlBuilder.appendPath(PATH_API_TAPLERS_ACCOUNT_CHECKS);
        urlBuilder.addQuery(QUERY_KIND, TAPLER_CHECK_KIND_EMAIL);
        urlBuilder.addQuery(QUERY_EMAIL, email);

        String urlAsString = urlBuilder.build();

        HttpEntity httpEntity = postContentForEntity(urlAsString);
        return decodeEntityAsBoolean(httpEntity);
    }

    /**
     * Returns postContent's result directly.
     */
    @Override
    public boolean requestRecoveryMail(String email) {
        WebServiceUrlBuilder urlBuilder = newUrlBuilder();
        urlBuilder.appendPath(PATH_API_TAPLERS_PASSWORD_RECOVERY);
        urlBuilder.addQuery(QUERY_EMAIL, email);

        String urlAsString = urlBuilder.build();

        return postContent(urlAsString);
    }

    /**
     * Path is taplers/<userId>/checkins under the service path, so owner is required: its user id
     * forms a segment.
     */
    @Override
    public TaplerAward checkIn(TaplerOwner owner, String packageName, String appName) {
        WebServiceUrlBuilder urlBuilder = newUrlBuilder();
        urlBuilder.appendPath(TaplerUserService.PATH_API_TAPLERS);
        urlBuilder.appendPath(owner.getUserId());
        urlBuilder.appendPath(PATH_API_TAPLERS_CHECK_IN);
        urlBuilder.addQuery(QUERY_PACKAGE_NAME, packageName);
        urlBuilder.addQuery(QUERY_APP_NAME, appName);
        appendAuthToken(urlBuilder, owner);

        String urlAsString = urlBuilder.build();

        TaplerAward taplerAward = postContentForAward(urlAsString);
        return taplerAward;
    }
}
