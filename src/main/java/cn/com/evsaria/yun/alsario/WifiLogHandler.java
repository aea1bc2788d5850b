/*
 * Keeps one process-wide log store built on a StringDao. save stamps each entry with the current
 * time before inserting it. getAllLog and deleteAllLog pass straight through to the DAO.
 * writeLogToFile dumps everything stored into a timestamp-named text file on external storage and
 * reports the outcome with a Toast.
 */
package cn.com.evsaria.yun.alsario;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import cn.com.evsaria.yun.sqlitedo.StringDao;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class WifiLogHandler {

	private static WifiLogHandler handler;
	private static final String FILE_LOG_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "evsaria" + File.separator + "log";
	private StringDao dao;
	private SimpleDateFormat sdf;
	private Context context;

	private WifiLogHandler(Context context) {
		dao = new StringDao(context, "EVSARIA_YUN");
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		this.context = context;
	}

	/**
	 * The Context from the first call is kept for the life of the singleton, and later contexts
	 * are ignored.
	 */
	public static WifiLogHandler getInstance(Context context) {
		if (handler == null) {
			synchronized (WifiLogHandler.class) {
				if (handler == null) {
					handler = new WifiLogHandler(context);
				}
			}
		}
		return handler;
	}

	public void save(String log) {
		dao.insertLog(formatLog(log));
	}

	/**
	 * Produces the timestamp, two spaces, the text and a newline, so concatenated entries read one
	 * per line.
	 */
	public String formatLog(String log) {
		return getTimeStr() + "  " + log + "\n";
	}

	public String getAllLog() {
		return dao.getAllLog();
	}

	public void deleteAllLog() {
		dao.deleteAllLog();
	}

	public String getTimeStr() {
		Date now = new Date();
		return sdf.format(now);

	}

	/**
	 * The file name is the timestamp pattern, which contains a space and colons. If a file with
	 * that name exists, it is opened and overwritten, not appended.
	 */
	public void writeLogToFile() {
		String fileName = getTimeStr();
		String log = dao.getAllLog();
		try {
			File file = new File(FILE_LOG_PATH);
			if (!file.exists()) {
				file.mkdirs();
			}
			File f = new File(file.getAbsolutePath() + File.separator + fileName + ".txt");
			if (!f.exists()) {
				f.createNewFile();
			}
			FileOutputStream fout = new FileOutputStream(f);
			byte[] bytes = log.getBytes();
			fout.write(bytes);
			fout.close();
			Toast.makeText(context, "写入成功，路径：" + f.getAbsolutePath(), Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, "写入失败，请到通过网络查看", Toast.LENGTH_SHORT).show();
		}

	}
}
