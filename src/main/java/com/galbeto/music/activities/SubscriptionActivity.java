/*
 * Collects an email address and subscribes it to a newsletter through SubscriptionManager, logging
 * button taps to Google Analytics. onCreate first reads the product and analytics keys from this
 * activity's manifest meta-data into static fields. It then starts the shared tracker with the
 * analytics key and prefills the email that was last subscribed. Done validates the address and
 * starts the subscription; the listener shows a progress dialog while it runs, then shows a toast
 * with the result and closes on success. TrackerHelper holds one static tracker, and its tracking
 * calls do nothing until that tracker has been started.
 */
package com.galbeto.music.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.dormerex.sdk.subscription.SubscriptionManager;
import com.dormerex.sdk.subscription.util.StringUtil;

import great.app.luck.R;

public class SubscriptionActivity extends Activity implements View.OnClickListener {


   private static final String TAG                    = SubscriptionActivity.class.getSimpleName();

   /**
    * Id of the managed progress dialog built in onCreateDialog.
    */
   private static final int    DIALOG_SUBSCRIBING     = 0;

   private EditText            mEmailEditText;

   /**
    * Static and read by TrackerHelper; they keep "Unknown" only when readMetadata finds no
    * meta-data bundle.
    */
   private static String       sProductKey            = "Unknown";
   private static String       sGoogleAnalyticsKey    = "Unknown";

   private static String       METADATA_NAME_PRODUCT_KEY   = "subscription.product_key";
   private static String       METADATA_NAME_ANALYTICS_KEY = "subscription.google_analytics_key";

   @Override
   public void onCreate(Bundle savedInstanceState) {

      super.onCreate(savedInstanceState);

      // Reads the product and analytics keys from the activity's manifest meta-data.
      readMetadata();
      setContentView(R.layout.subscription_mobo);
      setupViews();
      // Must come after readMetadata, because starting the tracker uses sGoogleAnalyticsKey. Once
      // a tracker exists, later instances of the activity reuse it with its first key.
      TrackerHelper.getInstance(this);
      SubscriptionManager manager = SubscriptionManager.getInstance(this);
      // Prefills the field with the address the manager reports as last subscribed.
      mEmailEditText.setText(manager.getSubscribedEmail());
   }

   @Override
   public void onClick(View v) {

      switch (v.getId()) {
         case R.id.text_subscription_dormerex: {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("http://newsletter.example/developer/features/newsletter"));
            startActivity(intent);
            break;
         }
         case R.id.button_subscription_cancel: {
            // Events are logged before the action; they are dropped without error if the tracker
            // was never started.
            TrackerHelper.trackEvent("MP3_Music_Downloader", "Subscription", "Cancel", 1);
            finish();
            break;
         }
         case R.id.button_subscription_done: {
            TrackerHelper.trackEvent("MP3_Music_Downloader", "Subscription", "Done", 1);
            String email = mEmailEditText.getText().toString();
            // Validation happens in subscribe, so an invalid address only produces a toast.
            subscribe(email);
            break;
         }
      }
   }

   @Override
   protected Dialog onCreateDialog(int id) {

      Dialog dialog;
      switch (id) {
         case DIALOG_SUBSCRIBING: {
            // ProgressDialog.show both builds and displays the dialog; the managed-dialog
            // mechanism then keeps it so dismissDialog can find it.
            dialog = ProgressDialog.show(this, null, getString(R.string.dialog_subscription_loading));
            break;
         }
         default:
            dialog = super.onCreateDialog(id);
            break;
      }
      return dialog;
   }

   @Override
   protected void onDestroy() {

      // Sends queued analytics events before the activity is destroyed.
      TrackerHelper.disPatch();
      super.onDestroy();
   }

   /**
    * Attached to the manager in subscribe just before each request.
    */
   private final SubscriptionManager.SubscriptionListener mLoadSubscriptionListener = new SubscriptionManager.SubscriptionListener() {

                                                                   @Override
                                                                   public void onSubscribeBegin() {

                                                                      showDialog(DIALOG_SUBSCRIBING);
                                                                   }

                                                                   @Override
                                                                   public void onSubscribeComplete(boolean result) {

                                                                      try {
                                                                         // dismissDialog throws when the dialog was never
                                                                         // shown through showDialog, for example if
                                                                         // completion arrives without a begin callback. The
                                                                         // exception is swallowed so the result is still
                                                                         // reported.
                                                                         dismissDialog(DIALOG_SUBSCRIBING);
                                                                      } catch (Exception e) {

                                                                      }
                                                                      if (result) {
                                                                         showToast(R.string.toast_subscription_successful);
                                                                         finish();
                                                                      } else {
                                                                         // On failure the screen stays open so the address
                                                                         // can be corrected and sent again.
                                                                         showToast(R.string.toast_subscription_failed);
                                                                      }
                                                                   }

                                                                   @Override
                                                                   public void onSubscribeCancel() {

                                                                   }
                                                                };

   private void readMetadata() {

      ComponentName comp = new ComponentName(this, SubscriptionActivity.class);
      try {
         ActivityInfo activityInfo = getPackageManager().getActivityInfo(comp,
               PackageManager.GET_META_DATA);
         Bundle metaData = activityInfo.metaData;
         if (metaData != null) {
            // When the bundle exists, getString returns null for a missing key, and that null
            // replaces the default.
            sProductKey = metaData.getString(METADATA_NAME_PRODUCT_KEY);
            sGoogleAnalyticsKey = metaData.getString(METADATA_NAME_ANALYTICS_KEY);
         }
      } catch (PackageManager.NameNotFoundException e) {
         // If the activity entry is not found, the defaults stay and the stack trace is only
         // printed.
         e.printStackTrace();
      }
   }

   private void setupViews() {

      mEmailEditText = (EditText) findViewById(R.id.newsletter_email);
      TextView text = (TextView) findViewById(R.id.text_subscription_privacy_policy);
      // Makes links inside the privacy-policy text tappable.
      text.setMovementMethod(LinkMovementMethod.getInstance());
   }

   private void showToast(int aResID) {

      Toast.makeText(this, aResID, Toast.LENGTH_SHORT).show();
   }

   private void subscribe(String aEmail) {

      // Addresses that fail validation never reach the manager.
      if (StringUtil.isEmailValid(aEmail)) {
         SubscriptionManager manager = SubscriptionManager.getInstance(this);
         manager.setSubscribeListener(mLoadSubscriptionListener);
         manager.startSubscribe(aEmail, sProductKey, null);
      } else {
         showToast(R.string.toast_subscription_illegal_email);
      }
   }

   /*
    * (non-Javadoc)
    * @see android.app.Activity#finish()
    */
   @Override
   public void finish() {

      // Every exit, whether cancel, success or the back key, reports RESULT_OK with an empty
      // intent, so a caller cannot tell these apart by result code.
      setResult(Activity.RESULT_OK, new Intent());
      super.finish();
   }

   /**
    * Static wrapper around one GoogleAnalyticsTracker that every caller in the process shares.
    */
   public static class TrackerHelper {

      /**
       * Enum names become the event strings through toString, so Action.Done logs "Done"; only the
       * deprecated overload uses them.
       */
      public enum Category {
         DormeRex
      }

      public enum Action {
         Done, Cancel
      }

      public enum Label {
         Newsletter
      }

      private static GoogleAnalyticsTracker tracker;

      /**
       * Creates and starts the tracker on the first call only and marks it started; later calls
       * return the same tracker whatever context is passed.
       */
      public static GoogleAnalyticsTracker getInstance(Context context) {

         if (tracker == null) {
            tracker = GoogleAnalyticsTracker.getInstance();

            tracker.start(sGoogleAnalyticsKey, context);

            isStart = true;
         }
         return tracker;
      }

      /**
       * Same lazy creation, also marking it started, but it passes a dispatch interval to start.
       */
      public static GoogleAnalyticsTracker getInstance(Context context, int interval) {

         if (tracker == null) {
            tracker = GoogleAnalyticsTracker.getInstance();

            tracker.start(sGoogleAnalyticsKey, interval, context);

            isStart = true;
         }
         return tracker;
      }

      @Deprecated
      public static void trackEvent(Category category, Action action, Label label, int value) {

         // Each tracking method returns without effect until a tracker exists and has been marked
         // started.
         if (!isStart || TrackerHelper.tracker == null)
            return;
         tracker.trackEvent(category.toString(), action.toString(), label.toString(), value);
      }

      public static void trackEvent(String category, String action, String label, int value) {

         if (!isStart || TrackerHelper.tracker == null)
            return;

         tracker.trackEvent(category, action, label, value);
      }

      public static void trackPageView(String className) {

         if (!isStart || TrackerHelper.tracker == null)
            return;
         tracker.trackPageView(className);
      }

      /**
       * Sends queued events; onDestroy of the activity calls it.
       */
      public static void disPatch() {

         if (!isStart || TrackerHelper.tracker == null)
            return;
         tracker.dispatch();
      }

      public static void stop() {

         if (!isStart || TrackerHelper.tracker == null)
            return;
         tracker.stop();
      }

      /**
       * Set only by getInstance(Context) when it starts the tracker; the guards in every tracking
       * method read it.
       */
      private static boolean isStart = false;

   }
}
