package great.app.luck;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.graphics.drawable.Drawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

import great.app.luck.stubs.StubServer;

/**
 * The start command: boots the application from the manifest under Robolectric with the stub
 * server running, opens the launcher activity and prints its screen. -Dclicks takes a comma list:
 * a view id name clicks that view, name=text types into it, back presses the back key and
 * relaunch opens the launcher again in the same installation, menu:ID picks an options menu item,
 * row:N taps row N of the list on the screen (or in the dialog), end scrolls the list on the screen
 * to its last row, link:URL taps a link of that URL in the web view and wait:S lets S seconds pass.
 * -Dstorage=DIR copies the files of DIR into the device's storage first. Host stands in for the
 * device and the system (services, storage, media decoder).
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	/** Open activities, the newest first, with the intent each was started by. */
	private final Deque<Activity> mStack = new ArrayDeque<Activity>();

	private Host mHost;

	@Test
	public void start() throws Exception {
		StubServer.start();
		mHost = new Host();
		String storage = System.getProperty("storage", "");
		File[] files = storage.isEmpty() ? null : new File(storage).listFiles();
		for (File file : files == null ? new File[0] : files) {
			Files.copy(file.toPath(), new File(Host.storage(), file.getName()).toPath());
		}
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
				for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
					front(top).dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
				}
			} else if (step.equals("end")) {
				AbsListView list = findView(top.getWindow().getDecorView(), AbsListView.class);
				list.smoothScrollToPosition(list.getCount() - 1);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			} else if (step.startsWith("link:")) {
				WebView web = findView(front(top), WebView.class);
				if (web == null) {
					System.out.println("no web view on this screen");
					continue;
				}
				shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, step.substring(5));
			} else if (step.startsWith("menu:")) {
				shadowOf(top).clickMenuItem(top.getResources().getIdentifier(step.substring(5), "id",
						top.getPackageName()));
			} else if (step.startsWith("row:")) {
				int row = Integer.parseInt(step.substring(4));
				AdapterView<?> list = findView(front(top), AdapterView.class);
				list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row,
						list.getItemIdAtPosition(row));
			} else if (step.startsWith("wait:")) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.parseLong(step.substring(5))));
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

	/** The dialog on the screen, or null. */
	private static Dialog openDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	/** The window in front: the open dialog's, else the activity's. */
	private static View front(Activity activity) {
		Dialog dialog = openDialog();
		return (dialog != null ? dialog.getWindow() : activity.getWindow()).getDecorView();
	}

	/** The first visible view of that type in the tree. */
	private static <T extends View> T findView(View view, Class<T> type) {
		if (type.isInstance(view) && view.getVisibility() == View.VISIBLE) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = findView(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * The view of the app's id of that name on the screen in front, else of the platform's id
	 * there, else of the app's id in the activity.
	 */
	private static View find(Activity activity, String idName) {
		View front = front(activity);
		int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
		View view = id != 0 ? front.findViewById(id) : null;
		int platformId = activity.getResources().getIdentifier(idName, "id", "android");
		view = view == null && platformId != 0 ? front.findViewById(platformId) : view;
		return view != null || id == 0 ? view : activity.findViewById(id);
	}

	/**
	 * Runs the main looper while background work finishes, opening each started activity and
	 * handing results back to the activity beneath a finished one.
	 */
	private void settle() throws Exception {
		for (int i = 0; i < 40; i++) {
			mHost.settle();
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
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		System.out.println("== " + top.getClass().getSimpleName());
		print(top.getWindow().getDecorView());
		Dialog dialog = openDialog();
		if (dialog != null) {
			System.out.println("-- dialog");
			print(dialog.getWindow().getDecorView());
		}
		if (ShadowToast.getLatestToast() != null) {
			System.out.println("-- toast: " + ShadowToast.getTextOfLatestToast());
			ShadowToast.reset();
		}
	}

	/** The text with its styled parts (such as the current lyric line) between > and <. */
	private static CharSequence marked(CharSequence text) {
		if (!(text instanceof android.text.Spanned)) {
			return text;
		}
		android.text.Spanned spanned = (android.text.Spanned) text;
		StringBuilder marked = new StringBuilder(text);
		android.text.style.CharacterStyle[] spans = spanned.getSpans(0, text.length(),
				android.text.style.CharacterStyle.class);
		for (int i = spans.length - 1; i >= 0; i--) {
			marked.insert(spanned.getSpanEnd(spans[i]), '<').insert(spanned.getSpanStart(spans[i]), '>');
		}
		return marked;
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof WebView) {
			System.out.println("(web page " + shadowOf((WebView) view).getLastLoadedUrl() + ")");
		} else if (view instanceof TextView) {
			TextView text = (TextView) view;
			String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
			if (view instanceof EditText) {
				System.out.println(id + ": [" + text.getText() + "] " + text.getHint());
			} else if (view instanceof Button) {
				System.out.println("[" + text.getText() + "] " + id);
			} else if (text.getText().length() > 0) {
				System.out.println(marked(text.getText()));
			}
		} else if (view instanceof ImageView && view.getId() > 0) {
			Drawable image = ((ImageView) view).getDrawable();
			Drawable background = view.getBackground();
			int res = image != null ? shadowOf(image).getCreatedFromResId() : -1;
			res = res <= 0 && background != null ? shadowOf(background).getCreatedFromResId() : res;
			System.out.println("(" + view.getResources().getResourceEntryName(view.getId())
					+ (res > 0 ? " " + view.getResources().getResourceEntryName(res) : "") + ")");
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i));
			}
		}
	}
}
