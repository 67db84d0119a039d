/*
 * Dialog for editing a song's title, artist and album. The setters store the three values, and
 * onCreate copies them into the edit fields; the getters read the fields' live text back, so they
 * only work once the dialog has been created. The OK and Cancel listeners are wrapped as Message
 * templates whose what value is the button's view id. A click posts a copy of the template and
 * then a dismiss message to ButtonHandler, which calls the listener first and closes the dialog
 * after.
 */
package com.galbeto.music.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import great.app.luck.R;

import java.lang.ref.WeakReference;

public class EditTagsDialog extends Dialog {
	private Handler mHandler;
	private CharSequence title;
	private CharSequence artist;
	private CharSequence album;
	
	private EditText  mTitleEditText;
	private EditText  mArtistEditText;
	private EditText  mAlbumEditText;
	
	private Button btnOk;
	private Button btnCancel;
	
	private OnClickListener mOkButtonClickListener;
	private OnClickListener mCancelButtonClickListener;

	private Message mOkButtonMessage;
	private Message mCancelButtonMessage;
	
	/**
	 * Both buttons share this handler, and either button always dismisses the dialog, whether or
	 * not it has a listener.
	 */
	private View.OnClickListener mButtonHandler = new View.OnClickListener() {
		public void onClick(View v) {
			// Message to be sent/posted
			Message m = null;

			// The message is built in onCreate, or by the setter when the listener comes later.
			if ((v == btnOk) && (mOkButtonClickListener != null)) {
				m = Message.obtain(mOkButtonMessage);
			} else if ((v == btnCancel) && (mCancelButtonClickListener != null)) {
				m = Message.obtain(mCancelButtonMessage);
			}

			if (m != null) {
				m.sendToTarget();
			}

			// Post a message so we dismiss the dialog after the above
			// callback
			mHandler.obtainMessage(ButtonHandler.MSG_DISMISS_DIALOG, EditTagsDialog.this).sendToTarget();
		}
	};

	@Override
	public void setTitle(CharSequence title) {
		// Overrides Dialog.setTitle without calling it, so the window title is left as it is; the
		// value only seeds the title field when onCreate runs.
		this.title = title;
		
	}
	
	/**
	 * Returns the field's live Editable, so text typed later shows through the returned object.
	 */
	public Editable getTitle() {
		return mTitleEditText.getText();
	}

	public void setArtist(CharSequence artist) {
		this.artist = artist;
	}
	
	public Editable getArtist() {
		return mArtistEditText.getText();
	}
	
	public void setAlbum(CharSequence album) {
		this.album = album;
	}
	
	public Editable getAlbum() {
		return mAlbumEditText.getText();
	}

	public EditTagsDialog(Context context) {
		super(context, R.style.Mydialog);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.edit_tags_dialog);

		getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog);

		btnOk = (Button) findViewById(R.id.dlg_ok);
		btnOk.setOnClickListener(mButtonHandler);

		btnCancel = (Button) findViewById(R.id.dlg_cancel);
		btnCancel.setOnClickListener(mButtonHandler);

		mTitleEditText = (EditText) findViewById(R.id.dlg_title);
		mArtistEditText = (EditText) findViewById(R.id.dlg_artist);
		mAlbumEditText = (EditText) findViewById(R.id.dlg_album);
		mTitleEditText.setText(title);
		mArtistEditText.setText(artist);
		mAlbumEditText.setText(album);

		// The handler must exist before the templates below are built; listeners set before this
		// point were only stored.
		mHandler = new ButtonHandler(this);
		setCanceledOnTouchOutside(true);

		if (mOkButtonClickListener != null) {
			mOkButtonMessage = mHandler.obtainMessage(R.id.dlg_ok, mOkButtonClickListener);
		}

		if (mCancelButtonClickListener != null) {
			mCancelButtonMessage = mHandler.obtainMessage(R.id.dlg_cancel, mCancelButtonClickListener);
		}
	}
	
	/**
	 * Before onCreate, mHandler is null, so only the listener is kept here and onCreate builds the
	 * template.
	 */
	public void setOkButtonListener(OnClickListener listener) {
		mOkButtonClickListener = listener;
		if (mHandler != null) {
			mOkButtonMessage = mHandler.obtainMessage(R.id.dlg_ok, listener);
		}
	}

	public void setCancelButtonListener(OnClickListener listener) {
		mCancelButtonClickListener = listener;
		if (mHandler != null) {
			mCancelButtonMessage = mHandler.obtainMessage(R.id.dlg_cancel, listener);
		}
	}
	
	private static final class ButtonHandler extends Handler {
        // Button clicks have Message.what as the button's view id
        private static final int MSG_DISMISS_DIALOG = 0;

        private WeakReference<DialogInterface> mDialog;

        public ButtonHandler(DialogInterface dialog) {
            mDialog = new WeakReference<DialogInterface>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            // Any what value other than MSG_DISMISS_DIALOG is treated as a click whose object is
            // the listener. The which value passed on is the button's view id, not a
            // DialogInterface constant.
            switch (msg.what) {
                case MSG_DISMISS_DIALOG:
                    ((DialogInterface) msg.obj).dismiss();
                    break;
                default:
                	((OnClickListener) msg.obj).onClick(mDialog.get(), msg.what);
            }
        }
    }
}
