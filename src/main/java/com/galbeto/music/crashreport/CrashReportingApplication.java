package com.galbeto.music.crashreport;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * An application that, when an uncaught exception ends it, offers to send the stack trace by
 * e-mail to getReportEmail(), with the subject and text from getCrashResources(), and then lets
 * the default handler end the process.
 */
public abstract class CrashReportingApplication extends Application implements Thread.UncaughtExceptionHandler {

	private Thread.UncaughtExceptionHandler mDefaultHandler;

	/** The texts of the report: RES_EMAIL_SUBJECT and RES_EMAIL_TEXT among them. */
	public abstract Bundle getCrashResources();

	public abstract String getReportEmail();

	@Override
	public void onCreate() {
		super.onCreate();
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable error) {
		try {
			Bundle res = getCrashResources();
			StringWriter trace = new StringWriter();
			error.printStackTrace(new PrintWriter(trace));
			Intent send = new Intent(Intent.ACTION_SEND);
			send.setType("message/rfc822");
			send.putExtra(Intent.EXTRA_EMAIL, new String[] { getReportEmail() });
			send.putExtra(Intent.EXTRA_SUBJECT, res.getString("RES_EMAIL_SUBJECT"));
			send.putExtra(Intent.EXTRA_TEXT, res.getString("RES_EMAIL_TEXT") + "\n\n" + trace);
			Intent chooser = Intent.createChooser(send, res.getString("RES_DIALOG_TITLE"));
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(chooser);
		} catch (RuntimeException e) {
			// The report is offered at best; the crash goes on to the default handler.
		}
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, error);
		}
	}
}
