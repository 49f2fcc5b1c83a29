/*
 * Contract for a log formatter that supplies headers, formats one record into a line, and writes a
 * line.
 */
package com.torvolio.ecg.pdf.buildconfig;

import com.google.code.microlog4android.Level;

public interface LogRecordFormatter {

	String[] getHeaders();

	String format(String loggerName, String message, long timeInMilliseconds, Level aLevel, Object timeString, Throwable throwing);

	void log(String loggerName, String line);
}
