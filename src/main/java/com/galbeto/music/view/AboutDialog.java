/*
 * Shows the about layout as a dialog with up to two buttons, whose captions and DialogInterface
 * listeners are handed in through setButton1 and setButton2 before the dialog is created. onCreate
 * finds the buttons, and then setupButtons hides any button without a caption and wraps each
 * listener in a Message template. A click sends a copy of the matching template and then a dismiss
 * message to the same ButtonHandler, so the listener runs before the dialog closes.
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

import great.app.luck.R;

import java.lang.ref.WeakReference;

public class AboutDialog extends Dialog {
	private Button mButton1;
	private Button mButton2;

	private OnClickListener mButton1ClickListener;
	private OnClickListener mButton2ClickListener;

	private CharSequence mButton1Text = null;
	private CharSequence mButton2Text = null;

	private Message mButton1Message;
	private Message mButton2Message;

	private Handler mHandler;

	public AboutDialog(Context context) {
		super(context, R.style.Mydialog);
	}

	/**
	 * Both buttons share this handler, and any click ends with the dialog being dismissed, even
	 * when the button has no listener.
	 */
	private View.OnClickListener mButtonHandler = new View.OnClickListener() {
		public void onClick(View v) {
			// Message to be sent/posted
			Message m = null;

			if ((v == mButton1) && (mButton1Message != null)) {
				// Message.obtain copies the template, because a sent message is recycled after
				// dispatch and the template must still be there for later clicks.
				m = Message.obtain(mButton1Message);
			} else if ((v == mButton2) && (mButton2Message != null)) {
				m = Message.obtain(mButton2Message);
			}

			if (m != null) {
				m.sendToTarget();
			}

			// Post a message so we dismiss the dialog after the above
			// callback
			mHandler.obtainMessage(ButtonHandler.MSG_DISMISS_DIALOG, AboutDialog.this).sendToTarget();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.dialog_about);

		getWindow().setBackgroundDrawableResource(R.drawable.dlg_exit_bg);
		
		mButton1 = (Button) findViewById(R.id.button1);
		mButton2 = (Button) findViewById(R.id.button2);
		
		// The handler is created before setupButtons, which needs it to build the message
		// templates.
		mHandler = new ButtonHandler(this);
		
		setupButtons();
		
		setCanceledOnTouchOutside(true);
	}
	
	private void setupButtons() {
		// An empty or null caption hides the button, so the button never gets the click handler.
		if (TextUtils.isEmpty(mButton1Text)) {
			mButton1.setVisibility(View.GONE);
		} else {
			mButton1.setText(mButton1Text);
			mButton1.setOnClickListener(mButtonHandler);
		}
		
		if (mButton1ClickListener != null) {
			// The listener is carried as the message object; ButtonHandler casts it back and calls
			// it with BUTTON1 as the which value.
			mButton1Message = mHandler.obtainMessage(DialogInterface.BUTTON1, mButton1ClickListener);
		}
		
		if (TextUtils.isEmpty(mButton2Text)) {
			mButton2.setVisibility(View.GONE);
		} else {
			mButton2.setText(mButton2Text);
			mButton2.setOnClickListener(mButtonHandler);
		}
		
		if (mButton2ClickListener != null) {
			mButton2Message = mHandler.obtainMessage(DialogInterface.BUTTON2, mButton2ClickListener);
		}
	}
	
	/**
	 * After onCreate, only the caption changes here; the template and the visibility chosen in
	 * setupButtons are not rebuilt.
	 */
	public void setButton1(CharSequence text, OnClickListener listener) {
		mButton1Text = text;
        mButton1ClickListener = listener;

        if (mButton1 != null) {
            mButton1.setText(text);
        }
	}
	
	public void setButton2(CharSequence text, OnClickListener listener) {
		mButton2Text = text;
        mButton2ClickListener = listener;

        if (mButton2 != null) {
            mButton2.setText(text);
        }
	}
	
	private static final class ButtonHandler extends Handler {
        // Button clicks have Message.what as the BUTTON{1,2} constant
        private static final int MSG_DISMISS_DIALOG = 1;

        private WeakReference<DialogInterface> mDialog;

        public ButtonHandler(DialogInterface dialog) {
            mDialog = new WeakReference<DialogInterface>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DialogInterface.BUTTON1:
                case DialogInterface.BUTTON2:
                    ((OnClickListener) msg.obj).onClick(mDialog.get(), msg.what);
                    break;

                case MSG_DISMISS_DIALOG:
                    ((DialogInterface) msg.obj).dismiss();
            }
        }
    }
}
