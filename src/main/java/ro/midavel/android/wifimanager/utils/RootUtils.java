package ro.midavel.android.wifimanager.utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * 
 * 
 * Utillity class for accesing the file system with root permissions
 * 
 */
public class RootUtils {

	// Constant keywords for using this grant-permission approach
	private static final String LOG_TAG = RootUtils.class.getSimpleName();
	private static final String EXIT_KEYWORD = "exit";
	private static final String SU_KEYWORD = "su";
	private static final String CAT_KEYWORD = "cat ";
	private static final String CAT_TRUNCATE_KEYWORD = "cat - > ";
	private static final String MKDIR_WITH_PARENTS_KEYWORD = "mkdir -p ";
	private static final String QUOTE_KEYWORD = "\"";
	private static final String NEWLINE_KEYWORD = "\n";

	/**
	 * Opens the file directly when possible. If that fails, it returns the stdout of a root shell
	 * that cats the file.
	 */
	public static InputStream getInputStream(File file) throws IOException {
		try {
			// Try to access it once, see if permissions are granted already
			return new FileInputStream(file);
		} catch (Exception e) {
			// direct access failed, fall back to a root shell
			Process p = Runtime.getRuntime().exec(SU_KEYWORD);
			DataOutputStream os = new DataOutputStream(p.getOutputStream());
			String catCommand = CAT_KEYWORD + QUOTE_KEYWORD + escapeForShell(file.getPath()) + QUOTE_KEYWORD
					+ NEWLINE_KEYWORD;
			// reads a file to the <stdout> of the process
			os.writeBytes(catCommand);
			// The shell must get "exit" before stdin is closed, or the process would never end and
			// the stream would never reach EOF.
			os.writeBytes(EXIT_KEYWORD + NEWLINE_KEYWORD);
			os.flush();
			os.close();
			return p.getInputStream();
		}
	}

	/**
	 * Opens the file for overwrite. If that fails, it returns the stdin of a root shell whose next
	 * bytes are piped into the file.
	 */
	public static OutputStream getOutputStream(File file) throws IOException {
		OutputStream os = null;
		try {
			os = new FileOutputStream(file, false);
		} catch (Exception e) {
			// Nothing written to this shell runs until the caller closes the stream, so the caller
			// owns closing it.
			Process p = Runtime.getRuntime().exec(SU_KEYWORD);
			DataOutputStream ds = new DataOutputStream(p.getOutputStream());
			os = ds;

			// we have to create the directory structure for this file
			String mkdir = MKDIR_WITH_PARENTS_KEYWORD + QUOTE_KEYWORD + escapeForShell(file.getParent())
					+ QUOTE_KEYWORD + NEWLINE_KEYWORD;
			ds.writeBytes(mkdir);
			// we have to create a file that is cleared with write permissions
			String fileCreate = CAT_TRUNCATE_KEYWORD + QUOTE_KEYWORD + escapeForShell(file.getPath())
					+ QUOTE_KEYWORD + NEWLINE_KEYWORD;
			// "cat - >" truncates the target and copies everything the caller writes afterwards
			// into it.
			ds.writeBytes(fileCreate);
		}
		return os;
	}

	/**
	 * Line breaks are dropped when the lines are joined. Any read error is logged, and whatever
	 * was read up to that point is returned.
	 */
	public static String readFromStream(InputStream is) {
		StringBuilder sb = new StringBuilder();
		if (is != null) {
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new InputStreamReader(is));
				String line = null;
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
				is.close();

			} catch (IOException e) {
				Log.d(LOG_TAG, "error reading stream  " + e.toString());

			} catch (Exception ex) {
				Log.d(LOG_TAG, "error reading stream  " + ex.toString());
			}
		}
		return sb.toString();
	}

	// Escapes the characters that keep their meaning inside a double-quoted
	// shell argument
	private static String escapeForShell(String value) {
		// Backslash is escaped first so that the backslashes added by the later replacements are
		// not doubled. A null path becomes the text "null".
		return String.valueOf(value).replace("\\", "\\\\").replace("\"", "\\\"").replace("$", "\\$")
				.replace("`", "\\`");
	}

}
