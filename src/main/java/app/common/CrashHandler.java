/*
 * Installs itself as the process-wide default uncaught exception handler. On a crash it shows a
 * toast, records the app version and Build fields, writes them with the stack trace chain to a
 * file and kills the process. init must run first because it sets context and saves the previous
 * handler, which the later steps rely on. uncaughtException calls handleException. That method
 * starts a looper thread for the toast, fills the shared deviceInfo map through collectDeviceInfo,
 * then has saveCrashInfo serialise that map. Since any non-null throwable counts as handled, the
 * saved handler is reached only for a null throwable.
 */
package app.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;

import app.ui.ToastUtil;

import com.beingyi.encrypt.BYDecoder;
import com.beingyi.encrypt.StringPool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 抛出全局异常处理类
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	public static final String TAG = "CrashHandler";

	/**
	 * Every getter below decodes its text again on each call with the same second argument;
	 * nothing is cached.
	 */
	public static String getPackageNotFoundMessage() {
		return BYDecoder.decode(StringPool.QfKCnﹶˎˏˉʿˏˆʽˊˎــˆʼיᵎـʿﹶʽˏˋᐧⁱـᴵᴵـﹳEZDFL,
				"75c97898a63b61dc");
	}

	public static String getSaveFailedMessage() {
		return BYDecoder.decode(StringPool.FMKSjˑʾʼʾʿˏʾᐧʼˈʿʽᵎˎʼˋʾʼʻˑـˊʽᵔיᵢﾞʼˋˊIQIUl,
				"75c97898a63b61dc");
	}

	public static String getFileNameSeparator() {
		return BYDecoder.decode(StringPool.WQNDlـᵢـٴʽˋיˊˆⁱיـᴵʿʼʻˋᐧʼʻᐧٴـᵔˋˈˎـﹶˉeABuA,
				"75c97898a63b61dc");
	}

	public static String getInterruptLogTag() {
		return BYDecoder.decode(StringPool.QRFnyʿـⁱᴵʽʿˊʽʿﾞﾞﹶⁱיˊﹶʿﾞᵔʿᴵʼﹳˆיˉˉٴﾞﾞXsAvo,
				"75c97898a63b61dc");
	}

	public static String getSaveErrorLogTag() {
		return BYDecoder.decode(StringPool.ZayshﹳᴵٴـᵔᐧᴵˈˎʿˆᵎʾˉﾞﹶﹶˋᴵʼˑᵎⁱﹶʻᵢˉˑˆˉAizbZ,
				"75c97898a63b61dc");
	}

	public static String getEntrySeparator() {
		return BYDecoder.decode(StringPool.CbzyGᴵـˏʽﹳʽˊʽᵔיﹳʻˏˏᐧˋﹶᴵـˈﹶـʼᵎᵎᵢᵢʾˈᵢOpzDB,
				"75c97898a63b61dc");
	}

	public static String getDatePattern() {
		return BYDecoder.decode(StringPool.FCpVfˋʿٴᵢיʻʿˋᵔـˉˈʻיˆʻᴵʾᐧᴵˋˋˈʻˑᐧˊـᴵtlpOo,
				"75c97898a63b61dc");
	}

	public static String getFileNameSuffix() {
		return BYDecoder.decode(StringPool.daiIgʾᵎᵢﾞʾⁱᐧˎˆᵢᵔᐧˈˏʼˑʻٴᵎﹳᵢʾʾˈˋʽᵢـˑsCSbS,
				"75c97898a63b61dc");
	}

	public static String getUnknownVersionName() {
		return BYDecoder.decode(StringPool.puyQiˈʾʾˉˏʽٴⁱʼיᵔᴵʾʿˏﾞˉⁱﹳˈﹶᵎـʻᵢʻⁱᵔⁱˑiZQNT,
				"75c97898a63b61dc");
	}

	public static String getExpectedStorageState() {
		return BYDecoder.decode(StringPool.CvqOeᵎˋᵔˋᴵᴵˉᵢⁱʼⁱʼˑˏˋⁱʼˆˎיˊᵔﾞˏﾞˊᴵⁱיDdyHU,
				"75c97898a63b61dc");
	}

	public static String getVersionNameKey() {
		return BYDecoder.decode(StringPool.uuROdٴʼʼʿˋˈˉⁱᴵʾʼᵎʽᵢﾞـˋˋᴵˈﹳـˏᵔⁱٴˊˉⁱˎbBqRh,
				"75c97898a63b61dc");
	}

	public static String getDeviceInfoLogTag() {
		return BYDecoder.decode(StringPool.zajDpٴʿ_ʿˏˈˊⁱˊᵎˎᵢᵎˎᐧˎˉـᵎʾᐧᴵˉᵔٴᵢˈᐧʿיSNUad,
				"75c97898a63b61dc");
	}

	public static String getCrashDirectory() {
		return BYDecoder.decode(StringPool.DfHIkʿʾʻﹶˉˈⁱᵢיﾞʻʻˊʼﹳˊˉיﹶˎـˋˆʽʾᐧٴﹳʼיWWNRX,
				"75c97898a63b61dc");
	}

	public static String getFileNamePrefix() {
		return BYDecoder.decode(StringPool.XZOdiˆˈʽˆˈˑˉﹶˋʻⁱﹶﹳˈﾞﾞﹳᵢᵢﹳᵔˈـʿʼٴˑʽˏٴOogdw,
				"75c97898a63b61dc");
	}

	public static String getEntryTerminator() {
		return BYDecoder.decode(StringPool.utnYNﹳˎٴⁱʿʽⁱˋᴵʿˆᵎـᵎᐧˏᵔʽˉـٴˑˋᐧᴵˋﾞˆﹳˈrFeGg,
				"75c97898a63b61dc");
	}

	public static String getFieldReadErrorMessage() {
		return BYDecoder.decode(StringPool.twHxtﹶⁱˎٴⁱʾייˉʾᴵʽʽᴵᵎˈʼــﹳיʿﾞˆˉʻᵢˈﹶʼBVZYe,
				"75c97898a63b61dc");
	}

	public static String getVersionCodeKey() {
		return BYDecoder.decode(StringPool.lAjJzᵔˏˑˑٴˆˆˑˏˑᐧʼٴʻٴⁱⁱٴᵢʼⁱٴﹶˈـˈᵎᐧʻʾqhSQM,
				"75c97898a63b61dc");
	}

	public static String getFieldValueSeparator() {
		return BYDecoder.decode(StringPool.FxURkᵔˋʾʽﹶﹶʻˋⁱٴˉﾞיʻʽˑⁱﾞˎᴵˊˈᵔˆⁱﹶˉˎʿXZmAJ,
				"75c97898a63b61dc");
	}

	public static String getInterruptLogMessage() {
		return BYDecoder.decode(StringPool.GtRpKʾˏᵔﾞʻʾᵢˉˋᐧᴵʼʻᐧˏʼˊᵎʻᵔʼיˊـʾᴵˆﾞʽˋZKZAh,
				"75c97898a63b61dc");
	}

	// 程序的Context对象
	public Context context;
	// 系统默认的UncaughtException处理类
	public Thread.UncaughtExceptionHandler defaultHandler;
	// 用来存储设备信息
	public Map<String, String> deviceInfo = new HashMap<String, String>();

	// 用于格式化日期,作为日志文件名的一部分
	public DateFormat dateFormat = new SimpleDateFormat(getDatePattern());

	/**
	 * 初始化
	 * 
	 * @param context
	 */
	public void init(Context context) {
		this.context = context;
		// Captured before replacement so uncaughtException can still fall back to the handler that
		// was installed earlier.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	/**
	 * 当UncaughtException发生时会转入该重写的方法来处理
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// handleException returns false only for a null throwable, so every real crash takes the
		// else branch and ends the process.
		if (!handleException(ex) && defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		} else {
			try {
				// Gives the toast thread about one second to show its message before the process
				// is killed.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				Log.e(getInterruptLogTag(), getInterruptLogMessage(), e);
			}

			android.os.Process.killProcess(android.os.Process.myPid());
			// Follows killProcess as a second way to end the process if that call returns.
			System.exit(1);
		}
	}

	/**
	 * 自定义错误处理,收集错误信息 发送错误报告等操作均在此完成.
	 * 
	 * @param ex
	 * @return true:如果处理了该异常信息;否则返回false.
	 */
	private boolean handleException(final Throwable ex) {
		if (ex == null) {
			// No toast, no file; the false result lets the caller delegate to the saved handler.
			return false;
		}
		// 使用Toast来显示异常信息
		new Thread() {
			public static String getCrashMessage() {
				return BYDecoder.decode(StringPool.GPckZʿˊʾʾיᵎᵢˉʼʻᵔᵎʼˉٴᐧˎʿʼᵢˈٴᵔᵎˋʽʽʽMfOFJ,
						"8a2638bea8b8e5f0");
			}

			@Override
			public void run() {
				// A Toast needs a Looper on the thread that shows it, so this worker prepares one;
				// the loop never quits and the thread ends with the process.
				Looper.prepare();

				ToastUtil.showToast(CrashHandler.this.context,getCrashMessage());
				Looper.loop();
			}
		}.start();

		// 收集设备参数信息
		collectDeviceInfo(context);
		// 保存日志文件
		saveCrashInfo(ex);

		// True even when saving failed, because the file name returned by saveCrashInfo is ignored
		// here.
		return true;
	}

	/**
	 * 保存错误信息到文件中
	 * 
	 * @param ex
	 * @return 返回文件名称
	 */
	private String saveCrashInfo(Throwable ex) {
		StringBuffer sb = new StringBuffer();
		// HashMap iteration has no fixed order, so the key, separator, value and terminator lines
		// appear in arbitrary order.
		for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();

			sb.append(key + getEntrySeparator() + value + getEntryTerminator());
		}

		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		ex.printStackTrace(printWriter);
		Throwable cause = ex.getCause();

		// Walks getCause until null, appending each cause's own trace after the top-level one.
		while (cause != null) {
			cause.printStackTrace(printWriter);
			cause = cause.getCause();
		}

		// Closing flushes the PrintWriter so writer.toString holds the complete trace text.
		printWriter.close();
		sb.append(writer.toString());

		try {
			long timestamp = System.currentTimeMillis();
			String time = dateFormat.format(new Date());
			// Combines the formatted date with raw milliseconds, so two crashes inside the same
			// formatted time unit still get different names.
			String fileName = getFileNamePrefix() + time+getFileNameSeparator() + timestamp+ getFileNameSuffix();

			// When the state does not match, nothing is written but fileName is still returned as
			// if saved.
			if (Environment.getExternalStorageState().equals( getExpectedStorageState())) {

				String path = getCrashDirectory();
				File dir = new File(path);
				if (!dir.exists()) {
					dir.mkdirs();
				}

				// No separator is inserted here, so the directory string itself must end with one
				// for the file to land inside it.
				try (FileOutputStream fos = new FileOutputStream(path + fileName)) {
					fos.write(sb.toString().getBytes());
				}
			}
			
			return fileName;
		} catch (Exception e) {
			Log.e(getSaveErrorLogTag(), getSaveFailedMessage(), e);
		}

		// Null means building the name, creating the directory or writing the file threw.
		return null;
	}

	/**
	 * 收集设备参数信息
	 * @param ctx
	 */
	public void collectDeviceInfo(Context ctx) {
		final String tag = getDeviceInfoLogTag();
		try {
			PackageManager pm = ctx.getPackageManager();
			// If the package lookup fails, it is only logged; the Build loop below still runs and
			// fills deviceInfo.
			PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(),
					PackageManager.GET_ACTIVITIES);

			if (pi != null) {
				// A null versionName is replaced by a fixed fallback; the int versionCode is
				// stored as its decimal text, e.g. 12 becomes "12".
				String versionName = pi.versionName == null ? getUnknownVersionName(): pi.versionName;
				String versionCode = pi.versionCode + "";

				deviceInfo.put(getVersionNameKey(), versionName);
				deviceInfo.put(getVersionCodeKey(), versionCode);
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(tag, getPackageNotFoundMessage(), e);
		}

		// 使用反射来收集设备信息.在Build类中包含各种设备信息,
		// 例如: 系统版本号,设备生产商 等帮助调试程序的有用信息
		Field[] fields = Build.class.getDeclaredFields();

		// get(null) reads static fields only. An instance field, or a static one holding null,
		// throws at get or toString; that field is logged and skipped while the loop goes on.
		for (Field field : fields) {
			try {
				field.setAccessible(true);
				Object value = field.get(null);

				deviceInfo.put(field.getName(), value.toString());
				Log.d(tag, field.getName()+ getFieldValueSeparator() + value);
			} catch (Exception e) {
				Log.e(tag, getFieldReadErrorMessage(), e);
			}
		}
	}
}
