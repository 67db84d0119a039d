/*
 * A themed dialog with a title and up to six text buttons, each tied to an optional
 * DialogInterface.OnClickListener. Text and listeners must be set before the first show. onCreate,
 * which runs once, hides buttons without text and turns each listener into a template Message on
 * ButtonHandler. A click copies that template and sends it, then queues a dismiss message on the
 * same handler, so the listener runs before the dialog closes.
 */
package com.galbeto.music.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import great.app.luck.R;

import java.lang.ref.WeakReference;

public class SongDialog extends Dialog {
	
	/**
	 * Created in onCreate, so it is null before the first show.
	 */
	private Handler mHandler;

	private Button mButton1;
	private CharSequence mButton1Text = null;
	private DialogInterface.OnClickListener mButton1ClickListener;
	private Message mButton1Message;
	private Button mButton2;
	private CharSequence mButton2Text = null;
	private DialogInterface.OnClickListener mButton2ClickListener;
	private Message mButton2Message;
	private Button mButton3;
	private CharSequence mButton3Text = null;
	private DialogInterface.OnClickListener mButton3ClickListener;
	private Message mButton3Message;
	private Button mButton4;
	private CharSequence mButton4Text = null;
	private DialogInterface.OnClickListener mButton4ClickListener;
	private Message mButton4Message;

	private Button mButton5;
	private CharSequence mButton5Text = null;
	private DialogInterface.OnClickListener mButton5ClickListener;
	private Message mButton5Message;

	private Button mButton6;
	private CharSequence mButton6Text = null;
	private DialogInterface.OnClickListener mButton6ClickListener;
	private Message mButton6Message;

	private TextView mTitleView;
	private CharSequence mTitleText;
	
	public SongDialog(Context context) {
		super(context, R.style.Mydialog);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.song_dialog);

		getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog);

		mButton1 = (Button) findViewById(R.id.button1);
		mButton2 = (Button) findViewById(R.id.button2);
		mButton3 = (Button) findViewById(R.id.button3);
		mButton4 = (Button) findViewById(R.id.button4);
		mButton5 = (Button) findViewById(R.id.button5);
		mButton6 = (Button) findViewById(R.id.button6);
		mTitleView = (TextView) findViewById(R.id.title);
		mTitleView.setText(mTitleText);
		
		mHandler = new ButtonHandler(this);
		
		setupButtons();
		
		// Touching outside cancels the dialog without calling any button listener.
		setCanceledOnTouchOutside(true);
	}
	
	/**
	 * Example: a button with text but no listener is visible and only dismisses. A listener with
	 * empty text still gets a message, but its button is hidden and never clicked.
	 */
	private void setupButtons() {
		
		if (TextUtils.isEmpty(mButton1Text)) {
			mButton1.setVisibility(View.GONE);
		} else {
			mButton1.setText(mButton1Text);
			mButton1.setOnClickListener(mButtonHandler);
		}
		if (null != mButton1ClickListener) {
			// Template messages are kept and copied on each click, since a sent message is
			// recycled after dispatch.
			mButton1Message = mHandler.obtainMessage(DialogInterface.BUTTON1, mButton1ClickListener);
		}
		
		if (TextUtils.isEmpty(mButton2Text)) {
			mButton2.setVisibility(View.GONE);
		} else {
			mButton2.setText(mButton2Text);
			mButton2.setOnClickListener(mButtonHandler);
		}
		if (null != mButton2ClickListener) {
			mButton2Message = mHandler.obtainMessage(DialogInterface.BUTTON2, mButton2ClickListener);
		}
		
		if (TextUtils.isEmpty(mButton3Text)) {
			mButton3.setVisibility(View.GONE);
		} else {
			mButton3.setText(mButton3Text);
			mButton3.setOnClickListener(mButtonHandler);
		}
		if (null != mButton3ClickListener) {
			mButton3Message = mHandler.obtainMessage(DialogInterface.BUTTON3, mButton3ClickListener);
		}

		if (TextUtils.isEmpty(mButton4Text)) {
			mButton4.setVisibility(View.GONE);
		} else {
			mButton4.setText(mButton4Text);
			mButton4.setOnClickListener(mButtonHandler);
		}
		if (null != mButton4ClickListener) {
			// handleMessage lists these same ids as cases, so a new button needs a matching case
			// there.
			mButton4Message = mHandler.obtainMessage(R.id.button4, mButton4ClickListener);
		}

		if (TextUtils.isEmpty(mButton5Text)) {
			mButton5.setVisibility(View.GONE);
		} else {
			mButton5.setText(mButton5Text);
			mButton5.setOnClickListener(mButtonHandler);
		}
		if (null != mButton5ClickListener) {
			mButton5Message = mHandler.obtainMessage(R.id.button5, mButton5ClickListener);
		}

		if (TextUtils.isEmpty(mButton6Text)) {
			mButton6.setVisibility(View.GONE);
		} else {
			mButton6.setText(mButton6Text);
			mButton6.setOnClickListener(mButtonHandler);
		}
		if (null != mButton6ClickListener) {
			mButton6Message = mHandler.obtainMessage(R.id.button6, mButton6ClickListener);
		}
	}
	
	/**
	 * Stores text and listener for onCreate. Once the views exist only the text is updated, so a
	 * listener set now is never wired; setButton2 to setButton6 work the same way.
	 */
	public void setButton1(CharSequence text, DialogInterface.OnClickListener listener) {
		mButton1Text = text;
		mButton1ClickListener = listener;
		if (null != mButton1) {
			mButton1.setText(text);
		}
	}
	
	public void setButton2(CharSequence text, DialogInterface.OnClickListener listener) {
		mButton2Text = text;
		mButton2ClickListener = listener;
		if (null != mButton2) {
			mButton2.setText(text);
		}
	}
	
	public void setButton3(CharSequence text, DialogInterface.OnClickListener listener) {
		mButton3Text = text;
		mButton3ClickListener = listener;
		if (null != mButton3) {
			mButton3.setText(text);
		}
	}

	public void setButton4(CharSequence text, DialogInterface.OnClickListener listener) {
		mButton4Text = text;
		mButton4ClickListener = listener;
		if (null != mButton4) {
			mButton4.setText(text);
		}
	}

	public void setButton5(CharSequence text, DialogInterface.OnClickListener listener) {
		mButton5Text = text;
		mButton5ClickListener = listener;
		if (null != mButton5) {
			mButton5.setText(text);
		}
	}

	public void setButton6(CharSequence text, DialogInterface.OnClickListener listener) {
		mButton6Text = text;
		mButton6ClickListener = listener;
		if (null != mButton6) {
			mButton6.setText(text);
		}
	}

	/**
	 * Kept for onCreate when called before the first show; Dialog's own setTitle is not called.
	 */
	@Override
	public void setTitle(CharSequence text) {
		mTitleText = text;
		if (null != mTitleView) {
			mTitleView.setText(text);
		}
	}
	
	/**
	 * Null until onCreate has run; the same holds for the other button getters.
	 */
	public Button getButton1() {
		return mButton1;
	}
	
	public Button getButton2() {
		return mButton2;
	}
	
	public Button getButton3() {
		return mButton3;
	}

	public Button getButton4() {
		return mButton4;
	}

	public Button getButton5() {
		return mButton5;
	}

	public Button getButton6() {
		return mButton6;
	}

	private static final class ButtonHandler extends Handler {
		// Button clicks have Message.what as the BUTTON{1,2,3} constant or the button's view id
		private static final int MSG_DISMISS_DIALOG = 1;

		/**
		 * Holds the dialog weakly, so a listener may receive null if the dialog has been
		 * collected.
		 */
		private WeakReference<DialogInterface> mDialog;

		public ButtonHandler(DialogInterface dialog) {
			mDialog = new WeakReference<DialogInterface>(dialog);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case DialogInterface.BUTTON1:
			case DialogInterface.BUTTON2:
			case DialogInterface.BUTTON3:
			case R.id.button4:
			case R.id.button5:
			case R.id.button6:
				((DialogInterface.OnClickListener) msg.obj).onClick(mDialog.get(), msg.what);
				break;

			case MSG_DISMISS_DIALOG:
				((DialogInterface) msg.obj).dismiss();
				break;
			}
		}
	}

	/**
	 * Created along with the dialog, so it already exists when setupButtons attaches it in
	 * onCreate.
	 */
	private View.OnClickListener mButtonHandler = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			Message m = null;
			// At most one branch matches, since v is a single button. A button whose listener is
			// null sends no click message but is still dismissed below.
			if ((v == mButton1) && (null != mButton1Message)) {
				// Message.obtain copies what, obj and target, leaving the template reusable for
				// later clicks.
				m = Message.obtain(mButton1Message);
			} else if ((v == mButton2) && (null != mButton2Message)) {
				m = Message.obtain(mButton2Message);
			} else if ((v == mButton3) && (null != mButton3Message)) {
				m = Message.obtain(mButton3Message);
			} 
			else if ((v == mButton4) && (null != mButton4Message)) {
				m = Message.obtain(mButton4Message);
			}
			else if ((v == mButton5) && (null != mButton5Message)) {
				m = Message.obtain(mButton5Message);
			}
			else if ((v == mButton6) && (null != mButton6Message)) {
				m = Message.obtain(mButton6Message);
			}
			if (null != m) {
				m.sendToTarget();
			}

			// Post a message so we dismiss after the above handlers are
			// executed
			mHandler.obtainMessage(ButtonHandler.MSG_DISMISS_DIALOG, SongDialog.this).sendToTarget();
		}
	};

}
