/*
 * Stores report records per app as comma-joined text files in an aoecache directory on external
 * storage. writeRecord starts a file with the app id, the number and the first record, and
 * appendRecord adds further records. getTotalSize sums the file lengths behind the empty and size
 * checks. readLog joins all files into one newline-separated string, and delete removes them.
 */
package unnamed;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 业务上报缓存: one file per app id under rootPath, "appId,aoenumber,record" and then ",record" for
 * each further record. The whole cache goes up as one LOG.
 */
public final class FileCache {
	/**
	 * Computed once when the class loads, from the external storage path at that moment.
	 */
	public static final String rootPath = Environment.getExternalStorageDirectory().getPath() + "/aoecache";

	public static boolean exists(String path) {
		return new File(path).exists();
	}

	public static void createRoot() {
		// The mkdirs result is ignored; if the directory is missing, later writes fail with an
		// IOException.
		new File(rootPath).mkdirs();
	}

	public static String getAppPath(String appId) {
		return rootPath + "/" + appId;
	}

	public static void createFile(String path) throws IOException {
		new File(path).createNewFile();
	}

	public static void writeRecord(String appId, String aoenumber, String tm) throws IOException {
		write(appId, appId + "," + aoenumber + "," + tm, false);
	}

	public static void appendRecord(String appId, String aoenumber, String tm) throws IOException {
		// Only the record is written, because the file already begins with the app id and number;
		// aoenumber is not used here.
		write(appId, "," + tm, true);
	}

	private static void write(String appId, String data, boolean append) throws IOException {
		FileOutputStream out = new FileOutputStream(getAppPath(appId), append);
		out.write(data.getBytes());
		out.close();
	}

	public static long getTotalSize() {
		long total = 0;
		File[] files = new File(rootPath).listFiles();
		// listFiles returns null when the directory is missing, which counts as a size of 0.
		for (int i = 0; files != null && i < files.length; i++) {
			total += files[i].length();
		}
		return total;
	}

	public static boolean isEmpty() {
		return getTotalSize() == 0;
	}

	public static boolean isTooLarge() {
		// The limit is 2048 bytes across all the files together.
		return getTotalSize() > 2 * 1024;
	}

	/**
	 * The records of every app, a line each; "" when nothing is cached.
	 */
	public static String readLog() {
		StringBuilder sb = new StringBuilder();
		File[] files = new File(rootPath).listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			try {
				byte[] data = new byte[(int) files[i].length()];
				FileInputStream in = new FileInputStream(files[i]);
				int read = 0;
				while (read < data.length) {
					// Loops because read may return fewer bytes than were asked for.
					read += in.read(data, read, data.length - read);
				}
				in.close();
				if (data.length > 0) {
					// A newline goes only between non-empty files, so an empty file adds nothing.
					sb.append(sb.length() > 0 ? "\n" : "").append(new String(data));
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	public static void delete() {
		File[] files = new File(rootPath).listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			// Removes only the files directly in the root; the directory itself stays.
			files[i].delete();
		}
	}
}
