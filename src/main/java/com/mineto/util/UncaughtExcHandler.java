/*
 * getInstance installs the handler once per process. The constructor saves the current default
 * handler and replaces it, so reporting starts only once getInstance has been called.
 */
package com.mineto.util;

import android.content.Context;

import com.mineto.database.Controller;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Reports a crash's stack trace through Controller.uploadRuntimeError, then hands the crash on to
 * the default handler it replaced.
 */
public class UncaughtExcHandler implements Thread.UncaughtExceptionHandler {

	private static UncaughtExcHandler instance;
	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private UncaughtExcHandler(Context context) {
		mContext = context;
		// Saved before the replacement, so the crash can still be passed back to the handler that
		// was set before.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	public static synchronized UncaughtExcHandler getInstance(Context context) {
		if (instance == null) {
			instance = new UncaughtExcHandler(context);
		}
		return instance;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter trace = new StringWriter();
		ex.printStackTrace(new PrintWriter(trace));
		// The finally block makes sure the crash still reaches the previous handler even if the
		// upload throws.
		try {
			Controller.getinstance(mContext).uploadRuntimeError(trace.toString());
		} finally {
			// Null when no default handler was set before, in which case the crash goes no further
			// than the upload.
			if (mDefaultHandler != null) {
				mDefaultHandler.uncaughtException(thread, ex);
			}
		}
	}
}
