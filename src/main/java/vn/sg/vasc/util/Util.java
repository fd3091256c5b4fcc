/*
 * Gathers the app's HTTP, dialog and file helpers. httpGet and httpPost share request, which reads
 * the whole response through open and copy into a UTF-8 string and turns any failure into a logged
 * empty string; downloadDialog reuses open and copy to stream into a file. The rest are small
 * helpers for alerts, connectivity, HTML line breaks and the server's Table shape.
 */
package vn.sg.vasc.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.sg.vasc.qlvbdh.R;

public class Util {
	private static final String TAG = "Util";

	/**
	 * GET request.
	 * @return the body, or "" when the request fails
	 */
	public static String httpGet(String link) {
		return request(link, null);
	}

	/**
	 * POST request of a form body, which stays out of the URL and its logs.
	 * @return the body, or "" when the request fails
	 */
	public static String httpPost(String link, String form) {
		return request(link, form);
	}

	private static String request(String link, String form) {
		try {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			copy(open(link, form), body);
			return body.toString("UTF-8");
		} catch (Exception e) {
			Log.e(TAG, link + ": " + e.toString());
			// Callers cannot tell a failure from an empty body; JSON callers meet it as a parse
			// error.
			return "";
		}
	}

	/** The response of a GET, or of a POST when form is not null. */
	private static InputStream open(String link, String form) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(link).openConnection();
		// Connecting gives up after 15 seconds and each read waits at most 30, so a stalled server
		// ends in the empty-string path instead of holding the background thread.
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(30000);
		if (form != null) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// The body must be written before getInputStream, which sends the request; copy also
			// closes the connection's output stream.
			copy(new ByteArrayInputStream(form.getBytes("UTF-8")), connection.getOutputStream());
		}
		// For an HTTP error status getInputStream throws, so request returns an empty string.
		return connection.getInputStream();
	}

	private static void copy(InputStream in, OutputStream out) throws Exception {
		try {
			byte[] buffer = new byte[8192];
			// read returns -1 at end of stream, which ends the loop; each write is at most 8192
			// bytes.
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
		} finally {
			// Both streams are closed here, so callers hand over each and must not reuse them.
			in.close();
			out.close();
		}
	}

	public static void showMessage(Context context, String message) {
		new AlertDialog.Builder(context).setMessage(message)
				.setPositiveButton(android.R.string.ok, null).show();
	}

	public static void showMessage(Context context, int message) {
		showMessage(context, context.getString(message));
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// getActiveNetworkInfo is null with no active network, which counts as unavailable.
		return info != null && info.isConnected();
	}

	/** The text as HTML, its line breaks kept. */
	public static String replateToHtml(String text) {
		// \r\n is replaced first; otherwise its \n would become <br/> and leave a stray \r. For
		// example a\r\nb gives a<br/>b.
		return text.replace("\r\n", "<br/>").replace("\n", "<br/>");
	}

	/**
	 * The rows of a tag's "Table", which the server sends as one object or as an array.
	 */
	public static JSONArray getTable(JSONObject sections, String tag) {
		JSONObject data = sections.optJSONObject(tag);
		// A missing tag leaves table null, which falls through to an empty array; a Table that is
		// one object becomes an array of one row, and a Table array is returned as is.
		Object table = data == null ? null : data.opt("Table");
		if (table instanceof JSONArray) {
			return (JSONArray) table;
		}
		JSONArray rows = new JSONArray();
		if (table instanceof JSONObject) {
			rows.put(table);
		}
		return rows;
	}

	/**
	 * Downloads a file into the Download folder behind a progress dialog, then opens it.
	 */
	public static void downloadDialog(final Activity activity, final String link, final String name) {
		new AsyncTask<Void, Void, File>() {
			Progress progress;

			@Override
			protected void onPreExecute() {
				progress = Progress.show(activity);
			}

			@Override
			protected File doInBackground(Void... params) {
				File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
				File file = new File(folder, name);
				try {
					// mkdirs does nothing when the folder exists; FileOutputStream overwrites a
					// file of the same name.
					folder.mkdirs();
					copy(open(link, null), new FileOutputStream(file));
					return file;
				} catch (Exception e) {
					Log.e(TAG, link + ": " + e.toString());
					return null;
				}
			}

			@Override
			protected void onPostExecute(File file) {
				progress.dismiss();
				if (file == null) {
					showMessage(activity, R.string.download_error);
					return;
				}
				String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
				String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
				try {
					activity.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// No installed app handles the file's type.
					showMessage(activity, R.string.no_viewer);
				}
			}
		}.execute();
	}
}
