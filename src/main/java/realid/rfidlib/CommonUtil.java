package realid.rfidlib;

import android.content.Context;
import android.content.Intent;

import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtil {
	public static final String TTYS0 = "/dev/ttyS0";
	public static final String TTYMT0 = "/dev/ttyMT0";
	public static final String TTYMT2 = "/dev/ttyMT2";
	public static final String TTYS1 = "/dev/ttyS1";
	public static final String IDATA_UHF = "/dev/idata_uhf";
	public static final String IDATA_UHF_NEW = "/dev/uhf_dev";
	public static final String SACNDEV = "/dev/scandev";

	public static final String CURRENT_UHF_MODULE = "uhfModule";
	public static String getSystemProp(String k) {
		Class<?> c;
		Object v = null;
		try {
			// SystemProperties is looked up by reflection, so any failure (class, method or
			// invoke) is printed and gives "" instead of an exception.
			c = Class.forName("android.os.SystemProperties");
			@SuppressWarnings("rawtypes")
			Class[] p = new Class[1];
			p[0] = String.class;
			Method get = c.getMethod("get", p);
			v = get.invoke(c, k);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Never returns null. A missing property or a failed lookup both give "".
		return v == null ? "" : (String) v;
	}

	private static final String ACTION_KEYBD_REMAP = "android.intent.extend.KEYBD_REMAP";
	private static final String INTENT_EXTRA_COMMAND = "cmd";
	private static final String INTENT_EXTRA_PARAM_1 = "arg1";
	private static final String INTENT_EXTRA_PARAM_2 = "arg2";

	/**
	 * @brief enable or disable keyboard hardkey
	 * @param [in] en enable value: 1 or 0 indicates enable or disable
	 */
	public static void kpd_enableKeybd(Context context, boolean en) {
		Intent intent = new Intent(ACTION_KEYBD_REMAP);
		intent.putExtra(INTENT_EXTRA_COMMAND, "enable");
		// The flag goes out as int 1 or 0, not as a boolean extra.
		intent.putExtra(INTENT_EXTRA_PARAM_1, en ? 1 : 0);
		context.sendBroadcast(intent);
	}

	/**
	 * @brief map new keycode for some hardkey
	 * @param [in] fromKey key code to remap
	 * @param [in] toKey new key code
	 */
	public static void kpd_rebindKeybd(Context context, int fromKey, int toKey) {
		Intent intent = new Intent();
		intent.setAction(ACTION_KEYBD_REMAP);
		intent.putExtra(INTENT_EXTRA_COMMAND, "remap");
		intent.putExtra(INTENT_EXTRA_PARAM_1, fromKey);
		intent.putExtra(INTENT_EXTRA_PARAM_2, toKey);
		context.sendBroadcast(intent);
	}

	/**
	 * This function changes key mapping. Please use with caution!
	 * 
	 * @param isTrig
	 *            : whether key remapping is enabled
	 */
	public static void changKeyCodeMapping(Context context, boolean isTrig) {
		CommonUtil.kpd_enableKeybd(context, isTrig);
		// The rebinding is sent only when enabling. Disabling just sends the enable command with
		// 0.
		if (isTrig) {
			CommonUtil.kpd_rebindKeybd(context, 260, 473);
			CommonUtil.kpd_rebindKeybd(context, 62, 66);
		}
	}
	
	/** 取消字符串里所有空格回车换行 */
	public static String replaceBlank(String str) {
		// Null input gives "", not null.
		if(null != str){
		     String dest = "";  
		     // \s* also matches empty runs, so replaceAll strips every whitespace run, e.g. "a
		     // b\r\n" becomes "ab". The tab, CR and LF alternatives are already covered by \s.
		     Pattern p = Pattern.compile("\\s*|\t|\r|\n");  
		     Matcher m = p.matcher(str);  
		     dest = m.replaceAll("");  
		     return dest;  
		}else{
		     return "";  
		}  
	}
	
	/**
	 * 开关Iscan
	 * boolean isOpen true为开 false为关
	 */
	
	public static void switchIScan(Context context,boolean isOpen){
        Intent intent = new Intent("android.intent.action.BARCODESCAN");
        // setPackage limits delivery of this broadcast to that one package.
        intent.setPackage("com.android.auto.iscan");
        intent.putExtra("android.intent.action.BARCODESCAN",isOpen);
        context.sendBroadcast(intent);
    }
}
