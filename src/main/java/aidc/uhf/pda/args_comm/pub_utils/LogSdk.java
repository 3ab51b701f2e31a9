/*
 * Forwards warnings and errors to the Android log only while bLogEnable is true. The debug,
 * verbose and info overloads drop their arguments.
 */
package aidc.uhf.pda.args_comm.pub_utils;

import android.util.Log;

/**
 * 日志封装.
 *
 */
public class LogSdk {

	/**
	 * Starts false, so nothing is logged until a caller sets it.
	 */
	public static boolean bLogEnable = false;
	
	public static void d(String str, String strMsg) {
	}

	public static void d(String str, String strMsg, Throwable throwable) {
	}

	public static void v(String str, String strMsg) {
	}

	public static void i(String str, String strMsg) {
	}

	public static void w(String str, String strMsg) {
		if (bLogEnable) {
			Log.w(str, strMsg);
		}
	}

	public static void e(String str, String strMsg) {
		if (bLogEnable) {
			Log.e(str, strMsg);
		}
	}

	public static void e(String str, String strMsg, Throwable throwable) {
		if (bLogEnable) {
			Log.e(str, strMsg, throwable);
		}
	}
}
