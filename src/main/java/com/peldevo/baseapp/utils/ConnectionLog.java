/*
 * Appends timestamped lines to a log file in the log folder under the app's files directory. The
 * constructor creates the folder if needed, names the file from the creation time, and writes an
 * opening line. println then adds lines until close is called. println and close lock on the
 * instance, and every line is flushed at once, so the file stays current between calls.
 */
package com.peldevo.baseapp.utils;

import com.peldevo.baseapp.HealthAPP;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * MQTT服务的连接日志，写在应用files目录下的log文件夹中
 */
public class ConnectionLog {

	private String mPath;
	private BufferedWriter mWriter;

	private static final SimpleDateFormat TIMESTAMP_FMT = new SimpleDateFormat(
			"[HH:mm:ss] ", Locale.getDefault());

	public ConnectionLog() throws IOException {
		File logDir = new File(HealthAPP.getApplication().getFilesDir(), "log");
		// If mkdirs fails and the folder still does not exist, construction aborts. A
		// ConnectionLog therefore never exists without an open writer.
		if (!logDir.exists() && !logDir.mkdirs()) {
			throw new IOException("cannot create " + logDir);
		}
		SimpleDateFormat fileFmt = new SimpleDateFormat("yyyyMMdd_HHmmss",
				Locale.getDefault());
		File logFile = new File(logDir, "mqtt_" + fileFmt.format(new Date())
				+ ".log");
		mPath = logFile.getAbsolutePath();
		// FileWriter opens without append mode, so an existing file with the same
		// second-resolution name is overwritten.
		mWriter = new BufferedWriter(new FileWriter(logFile), 2048);
		println("MQTT log opened: " + mPath);
	}

	public String getPath() {
		return mPath;
	}

	public void println(String message) throws IOException {
		synchronized (this) {
			// The line prefix carries only the time of day; the date is part of the file name.
			mWriter.write(TIMESTAMP_FMT.format(new Date()));
			mWriter.write(message);
			mWriter.newLine();
			mWriter.flush();
		}
	}

	public void close() throws IOException {
		synchronized (this) {
			mWriter.close();
		}
	}
}
