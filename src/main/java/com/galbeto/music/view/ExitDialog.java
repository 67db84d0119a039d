/*
 * Dialog with a title and up to three buttons, driven by parallel arrays indexed by slot 0 to 2.
 * Each slot pairs a view id in resId with a button, a caption, a listener and a Message template.
 * setButton and setTitle store their values and apply them at once if the views already exist;
 * onCreate finds the views, and setupButtons hides captionless slots and builds the templates. A
 * click sends a copy of the matching template and then a dismiss message to ButtonHandler, which
 * runs the listener before closing the dialog.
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

public class ExitDialog extends Dialog {
	private Handler mHandler;
	private TextView mTitleView;
	
	private static final int[] resId = { R.id.button1, R.id.button2, R.id.button3 };

	private View.OnClickListener mButtonHandler = new View.OnClickListener() {
		public void onClick(View v) {
			// Message to be sent/posted
			Message m = null;

			// Stops at the first slot whose button is the clicked view and has a listener; a slot
			// without a listener sends only the dismiss message.
			for (int i = 0; i < resId.length; i++) {
				if ((v == mButton[i]) && (mButtonClickListener[i] != null)) {
					m = Message.obtain(mButtonMessage[i]);
					break;
				}
			}

			if (m != null) {
				m.sendToTarget();
			}

			// Post a message so we dismiss the dialog after the above
			// callback
			mHandler.obtainMessage(ButtonHandler.MSG_DISMISS_DIALOG, ExitDialog.this).sendToTarget();
		}
	};

	/**
	 * Sized from resId, so every array has one entry per button id.
	 */
	private Button[] mButton = new Button[resId.length];
	private CharSequence[] mButtonText = new CharSequence[resId.length];

	private DialogInterface.OnClickListener[] mButtonClickListener = new DialogInterface.OnClickListener[resId.length];

	private Message[] mButtonMessage = new Message[resId.length];

	private CharSequence mTitleText;

	public ExitDialog(Context context) {
		super(context, R.style.Mydialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_exit);

		getWindow().setBackgroundDrawableResource(R.drawable.dlg_exit_bg);

		for (int i = 0; i < resId.length; i++) {
			mButton[i] = (Button) findViewById(resId[i]);
		}

		mTitleView = (TextView) findViewById(R.id.title);
		mTitleView.setText(mTitleText);

		mHandler = new ButtonHandler(this);

		setupButtons();

		setCanceledOnTouchOutside(true);
	}

	private void setupButtons() {
		for (int i = 0; i < resId.length; i++) {
			if (TextUtils.isEmpty(mButtonText[i])) {
				mButton[i].setVisibility(View.GONE);
			} else {
				mButton[i].setText(mButtonText[i]);
				mButton[i].setOnClickListener(mButtonHandler);
			}

			if (mButtonClickListener[i] != null) {
				// The what value is the button's view id, which the listener later receives as its
				// which argument.
				mButtonMessage[i] = mHandler.obtainMessage(resId[i], mButtonClickListener[i]);
			}

		}
	}

	/**
	 * The text and listener arrays must each be no longer than three, and listener must be at
	 * least as long as text, or the indexing throws. After onCreate the messages are built here.
	 */
	public void setButton(CharSequence[] text, DialogInterface.OnClickListener[] listener) {
		for (int i = 0; i < text.length; i++) {
			mButtonText[i] = text[i];
			mButtonClickListener[i] = listener[i];
			if (mButton[i] != null)
				mButton[i].setText(text[i]);
			if (mHandler != null && listener[i] != null)
				mButtonMessage[i] = mHandler.obtainMessage(resId[i], listener[i]);
		}
	}

	@Override
	public void setTitle(CharSequence title) {
		// The title is stored so that onCreate can apply a title set before the view exists.
		mTitleText = title;

		if (mTitleView != null) {
			mTitleView.setText(title);
		}
	}

	private static final class ButtonHandler extends Handler {
		private static final int MSG_DISMISS_DIALOG = 0;

		private WeakReference<DialogInterface> mDialog;

		public ButtonHandler(DialogInterface dialog) {
			mDialog = new WeakReference<DialogInterface>(dialog);
		}

		@Override
		public void handleMessage(Message msg) {
			// The dismiss message carries the dialog as its object, while click messages carry the
			// listener and use the weakly held dialog.
			switch (msg.what) {
			case MSG_DISMISS_DIALOG:
				((DialogInterface) msg.obj).dismiss();
				break;
			default:
				((DialogInterface.OnClickListener) msg.obj).onClick(mDialog.get(), msg.what);
			}
		}
	}
	
}
