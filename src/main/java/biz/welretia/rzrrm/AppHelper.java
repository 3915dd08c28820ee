/*
 * Static helpers open a URL with ten-second timeouts, parse XML so ids resolve through
 * getElementById, download to a temporary .part file that is renamed once complete, unzip, and
 * save documents. The instance helpers need a Context and read UI strings through the
 * ResourceReader built in the constructor. isLoaded combines them: it parses a pack's cached
 * listdata.xml and checks that a lessonNN folder exists for each lesson id.
 * getYesNoWithExecutionStop holds its caller on the current looper's thread until a dialog button
 * is pressed, and the store helpers turn the app_store string resource into a store address.
 */
package biz.welretia.rzrrm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Helpers shared by the screens and loaders: XML lists, downloads, zips, pack state, dialogs and
 * the store links.
 */
public class AppHelper {
	static final String LOG_TAG = "myLogs";
	/**
	 * In milliseconds, used for both the connect and the read timeout in openURL, so a stalled
	 * server ends in an IOException rather than a wait without end.
	 */
	static final int TIMEOUT = 10000;
	/**
	 * Used only by the instance methods; the static helpers work without a Context.
	 */
	Context context;
	ResourceReader resources;

	public AppHelper(Context context) {
		this.context = context;
		resources = new ResourceReader(context);
	}

	/**
	 * The caller owns the returned stream and must close it; file: addresses for cached lists go
	 * through the same URLConnection path as http: downloads.
	 */
	static InputStream openURL(String url) throws IOException {
		URLConnection connection = new URL(url).openConnection();
		connection.setConnectTimeout(TIMEOUT);
		connection.setReadTimeout(TIMEOUT);
		return connection.getInputStream();
	}

	/** A file: or http: address parsed, or null when it can't be read or parsed. */
	public static Document getXMLDocument(String url) {
		// The try-with-resources closes the stream whether or not parsing succeeds; an unreachable
		// server or missing file lands in the catch, while parse errors become null inside the
		// overload.
		try (InputStream in = openURL(url)) {
			return getXMLDocument(in);
		} catch (IOException e) {
			Log.v(LOG_TAG, "XML not read: " + url);
			return null;
		}
	}

	/** Every element's id attribute is marked as its ID, so getElementById finds it. */
	public static Document getXMLDocument(InputStream in) {
		try {
			// The factory is not validating, so no attribute is typed as an ID by itself and
			// getElementById would find nothing without the marking loop below.
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
			// The "*" name matches every element in document order, the root included.
			NodeList nodes = doc.getElementsByTagName("*");
			for (int i = 0; i < nodes.getLength(); i++) {
				Element element = (Element) nodes.item(i);
				if (element.hasAttribute("id")) element.setIdAttribute("id", true);
			}
			return doc;
		} catch (Exception e) {
			Log.v(LOG_TAG, "XML not parsed: " + e);
			return null;
		}
	}

	/** The number in the document's version element, or -1 when it can't be read. */
	public static int getXMLVersion(String url) {
		Document doc = getXMLDocument(url);
		if (doc == null) return -1;
		try {
			// item(0) is null when there is no version element, so getTextContent throws
			// NullPointerException, and non-digits throw NumberFormatException; both are
			// RuntimeExceptions and give -1. Only the first version element counts; for example, "
			// 2 " trims to 2.
			return Integer.parseInt(doc.getElementsByTagName("version").item(0).getTextContent().trim());
		} catch (RuntimeException e) {
			return -1;
		}
	}

	/** Fetches url into dir/fname; a failed download leaves no file behind. */
	public static void DownloadFromURL(String url, String dir, String fname) {
		// If this fails, the FileOutputStream below throws FileNotFoundException, an IOException,
		// which goes to the catch.
		new File(dir).mkdirs();
		// Writing under fname.part first means a reader looking for fname never sees a
		// half-written file.
		File part = new File(dir, fname + ".part");
		try (InputStream in = openURL(url); OutputStream out = new FileOutputStream(part)) {
			copy(in, out);
		} catch (IOException e) {
			Log.v(LOG_TAG, "Download failed: " + url);
			// Both streams are already closed when the catch runs, so the partial file can be
			// deleted; an HTTP error status also reaches here as an IOException from
			// getInputStream.
			part.delete();
			return;
		}
		// Reached only after the copy finished and both streams closed.
		part.renameTo(new File(dir, fname));
	}

	static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int count;
		// read blocks until at least one byte is available and returns -1 at the end of the
		// stream, which ends the loop; neither stream is closed here.
		while ((count = in.read(buffer)) > 0) {
			out.write(buffer, 0, count);
		}
	}

	public static void unzip(String zipFile, String targetDirectory) {
		try (ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile))) {
			ZipEntry ze;
			while ((ze = zis.getNextEntry()) != null) {
				// Slashes in entry names become subfolders of targetDirectory.
				File f = new File(targetDirectory, ze.getName());
				if (ze.isDirectory()) {
					f.mkdirs();
					continue;
				}
				// Parents are created for each file because a zip need not list a directory entry
				// before the files inside it.
				f.getParentFile().mkdirs();
				try (OutputStream out = new FileOutputStream(f)) {
					// ZipInputStream reports the end of stream at the end of the current entry, so
					// copy reads one entry only and getNextEntry then moves on.
					copy(zis, out);
				}
			}
		} catch (IOException e) {
			// An error stops the unzip; files already written stay in place.
			Log.v(LOG_TAG, "Unzip failed: " + zipFile);
		}
	}

	public static void SaveDocument(Document doc, String path) {
		try {
			// An identity transform writes the DOM to the file as it is.
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(new File(path)));
		} catch (Exception e) {
			Log.v(LOG_TAG, "XML not saved: " + path);
		}
	}

	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// There is no active network info when no default network exists, which counts as offline.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** The pack's list is here and a lesson folder stands beside it for every lesson it lists. */
	public boolean isLoaded(int appId) {
		// Packs sit under the external cache dir as assets/appNN; for example, appId 1 gives
		// .../assets/app01.
		String appPath = context.getExternalCacheDir().getAbsolutePath() + "/assets/" + String.format("app%02d", appId);
		Document doc = getXMLDocument("file:" + appPath + "/listdata.xml");
		if (doc == null) return false;
		NodeList lessons = doc.getElementsByTagName("lesson");
		for (int i = 0; i < lessons.getLength(); i++) {
			// An id attribute that is absent gives "", and like any non-number it throws
			// NumberFormatException out of this method; id 4 maps to folder lesson04.
			int id = Integer.parseInt(((Element) lessons.item(i)).getAttribute("id"));
			if (!new File(appPath, String.format("lesson%02d", id)).isDirectory()) return false;
		}
		// A list with no lesson elements counts as loaded.
		return true;
	}

	public void DeleteRecursive(File f) {
		// listFiles is null for a plain file, which ends the recursion; children go first because
		// File.delete fails on a folder that still has contents.
		File[] children = f.listFiles();
		if (children != null) {
			for (File child : children) {
				DeleteRecursive(child);
			}
		}
		f.delete();
	}

	public int getFileCount(String dir, String ext, String prefix) {
		// list() is null for a missing or unreadable folder, which gives 0; names are matched only
		// in dir itself, not in subfolders.
		String[] names = new File(dir).list();
		int count = 0;
		if (names == null) return 0;
		for (String name : names) {
			if (name.startsWith(prefix) && name.endsWith(ext)) count++;
		}
		return count;
	}

	/**
	 * Shows a yes/no dialog and holds the caller, pumping the main queue, until it is answered.
	 * The answer's message ends the pump by throwing out of its handler.
	 */
	public boolean getYesNoWithExecutionStop(String title, String msg) {
		// A one-element array, so the click listeners can write the answer from inside their
		// anonymous classes.
		final boolean[] answer = new boolean[1];
		// The handler is tied to the caller's looper, so the button's message is dispatched inside
		// the pump below, and throwing there breaks out of the while (true) loop.
		final Handler handler = new Handler(Looper.myLooper()) {
			@Override
			public void handleMessage(Message m) {
				throw new RuntimeException();
			}
		};
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle(title);
		alert.setMessage(msg);
		// Not cancelable, so back or an outside touch cannot close the dialog without an answer
		// and leave the pump running.
		alert.setCancelable(false);
		alert.setPositiveButton(resources.getString("dlg_btn_yes"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				answer[0] = true;
				// The answer is stored before the message is sent, so it is in place when the pump
				// ends; the no button leaves it false.
				handler.sendMessage(handler.obtainMessage());
			}
		});
		alert.setNegativeButton(resources.getString("dlg_btn_no"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				handler.sendMessage(handler.obtainMessage());
			}
		});
		alert.show();
		try {
			// next is hidden and reached by reflection; it blocks until a message is due, so
			// drawing, input and the dialog's clicks keep running while the caller waits.
			Method next = MessageQueue.class.getDeclaredMethod("next");
			next.setAccessible(true);
			MessageQueue queue = Looper.myQueue();
			while (true) {
				Message m = (Message) next.invoke(queue);
				// dispatchMessage is called directly rather than through reflection, so the
				// handler's RuntimeException arrives unwrapped and is caught as the signal that
				// the answer came.
				m.getTarget().dispatchMessage(m);
			}
		} catch (RuntimeException e) {
			// the answer was given
		} catch (ReflectiveOperationException e) {
			// Reached when next cannot be looked up or invoked; the method then returns false at
			// once and leaves the dialog showing.
			Log.e(LOG_TAG, "No message pump", e);
		}
		return answer[0];
	}

	/** 1 for Google Play, 2 for Amazon, anything else for no store. */
	public int getAppStoreID() {
		try {
			// A non-numeric app_store value gives 0, which getMarketURI treats as no store.
			return Integer.parseInt(resources.getString("app_store"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public String getMarketURI() {
		// The package name is appended as the store's app id; any id other than 1 or 2 gives an
		// empty string.
		switch (getAppStoreID()) {
		case 1:
			return "https://play.google.com/store/apps/details?id=" + context.getPackageName();
		case 2:
			return "https://www.amazon.com/gp/mas/dl/android?p=" + context.getPackageName();
		default:
			return "";
		}
	}

	public String getMarketURI(String referrer) {
		String uri = getMarketURI();
		// Both store addresses already carry a ? query, so the referrer is added with &; an empty
		// address comes back unchanged.
		return uri.length() > 0 ? uri + "&referrer=" + referrer : uri;
	}

	public void openRateApp() {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getMarketURI()));
		// NEW_TASK lets a Context that is not an Activity start the store view.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** Tells that new content was loaded and, on OK, starts the main list afresh. */
	public void showLoadCompleteDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle(resources.getString("dlg_load_title"));
		alert.setMessage(resources.getString("dlg_load_msg"));
		alert.setCancelable(false);
		alert.setPositiveButton(resources.getString("dlg_btn_ok"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// The main list is started before this screen finishes; finish is skipped when the
				// context is not an Activity.
				context.startActivity(new Intent(context, MainListActivity.class));
				if (context instanceof Activity) ((Activity) context).finish();
			}
		});
		alert.show();
	}
}
