package great.app.luck;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayDeque;
import java.util.Deque;

import great.app.luck.stubs.StubServer;

/**
 * The start command: boots the application from the manifest under Robolectric with the stub
 * server running, opens the launcher activity and prints its screen. -Dclicks takes a comma list:
 * a view id name clicks that view, name=text types into it, back presses the back key and
 * relaunch opens the launcher again in the same installation.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	/** Open activities, the newest first, with the intent each was started by. */
	private final Deque<Activity> mStack = new ArrayDeque<Activity>();

	@Test
	public void start() throws Exception {
		StubServer.start();
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, "device-1");
		launch();
		for (String step : System.getProperty("clicks", "").split(",")) {
			step = step.trim();
			if (step.isEmpty()) {
				continue;
			}
			System.out.println("> " + step);
			Activity top = mStack.peek();
			if (step.equals("relaunch")) {
				mStack.clear();
				launch();
				continue;
			} else if (step.equals("back")) {
				top.onBackPressed();
			} else if (step.contains("=")) {
				String[] pair = step.split("=", 2);
				((EditText) find(top, pair[0])).setText(pair[1]);
			} else {
				View view = find(top, step);
				if (view == null) {
					System.out.println("no view " + step + " on this screen");
					continue;
				}
				view.performClick();
			}
			settle();
			print();
		}
		System.out.println("stub server subscribers: " + StubServer.SUBSCRIBERS);
	}

	private void launch() throws Exception {
		Intent main = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		mStack.push(Robolectric.buildActivity(activityClass(main), main).setup().get());
		settle();
		print();
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
		ComponentName component = intent.getComponent();
		return (Class<? extends Activity>) Class.forName(component.getClassName());
	}

	private static View find(Activity activity, String idName) {
		int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
		Dialog dialog = ShadowDialog.getLatestDialog();
		View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
		return view != null ? view : activity.findViewById(id);
	}

	/**
	 * Runs the main looper while background work finishes, opening each started activity and
	 * handing results back to the activity beneath a finished one.
	 */
	private void settle() throws Exception {
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Activity top = mStack.peek();
			if (top == null) {
				return;
			}
			Intent next = shadowOf(top).getNextStartedActivity();
			if (next != null && next.getComponent() != null
					&& next.getComponent().getPackageName().equals(top.getPackageName())) {
				mStack.push(Robolectric.buildActivity(activityClass(next), next).setup().get());
				i = 0;
			} else if (next != null) {
				System.out.println("(starts " + next + ")");
			} else if (top.isFinishing()) {
				mStack.pop();
				Activity below = mStack.peek();
				if (below != null) {
					shadowOf(below).receiveResult(top.getIntent(), shadowOf(top).getResultCode(),
							shadowOf(top).getResultIntent());
				}
				i = 0;
			} else {
				Thread.sleep(50);
			}
		}
	}

	private void print() {
		Activity top = mStack.peek();
		if (top == null) {
			System.out.println("== (the application has closed)");
			return;
		}
		System.out.println("== " + top.getClass().getSimpleName());
		print(top.getWindow().getDecorView());
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("-- dialog");
			print(dialog.getWindow().getDecorView());
		}
		if (ShadowToast.getLatestToast() != null) {
			System.out.println("-- toast: " + ShadowToast.getTextOfLatestToast());
			ShadowToast.reset();
		}
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
			if (view instanceof EditText) {
				System.out.println(id + ": [" + text.getText() + "] " + text.getHint());
			} else if (view instanceof Button) {
				System.out.println("[" + text.getText() + "] " + id);
			} else if (text.getText().length() > 0) {
				System.out.println(text.getText());
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i));
			}
		}
	}
}
