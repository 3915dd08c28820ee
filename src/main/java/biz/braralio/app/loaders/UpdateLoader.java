/*
 * Brings locally cached content up to date with a remote server whose base URL is passed as the
 * first task parameter. onPreExecute fixes the log tag and the external cache path used by every
 * later step. doInBackground compares the versions of maindatalist.xml and categorylist.xml on the
 * server with the copies under that path. When either is behind, it calls SyncApp for every app
 * listed on the server, saves the server's main list locally, and fetches category images if the
 * category list is newer. needRestart carries the outcome to onPostExecute on the UI thread, which
 * shows a completion dialog or only logs.
 */
package biz.braralio.app.loaders;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import biz.welretia.rzrrm.R;
import biz.welretia.rzrrm.AppHelper;
import biz.welretia.rzrrm.AppSettings;

import java.io.File;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class UpdateLoader extends AsyncTask<String, String, Void> {

	String LOG_TAG;
	Context context;
	Activity activity;
	/**
	 * Absolute path of the external cache directory; it is set in onPreExecute and read by
	 * doInBackground and SyncApp, so it must be set before either runs.
	 */
	String locPath;
	
	double cosSinOffset28 = scaleCosSin15(28);
	double cosSinOffset16 = scaleCosSin26(16);
	int linearOffset68 = linearA68(68);
	AppHelper mtools;
	/**
	 * Starts true and is cleared only on the "already synced" and "server error" paths, so any run
	 * that reaches the sync branch reports an update even if every app comes back current.
	 */
	Boolean needRestart = true;
	int linearOffset131 = linearB74(131);
	int linearOffset93 = linearC4(93);
	/**
	 * Keeps the context for string resources and the cache path, and builds the helper used for
	 * the completion dialog and recursive deletes.
	 */
	public UpdateLoader(Context c, Activity a) {

	    context = c;
	    activity = a;
	    int deadZone1 = 1232;
	    int busyWork94 = 94;
	    mtools = new AppHelper(context);
	    double busyA169 = Math.sin(169);
	    double busyB169 = Math.cos(169);
	    double busySum169 = busyA169 + busyB169;
	}

	double scaleCosSin15(int segID) {
	    return segID * Math.cos(15) + segID * Math.sin(15);
	}

	double scaleCosSin26(int segID) {
	    return segID * Math.cos(26) + segID * Math.sin(26);
	}

	int linearA68(int segID) {
	    return segID * 68 + segID * 72 - 93;
	}

	int linearB74(int segID) {
	    return segID * 74 - segID * 57 + 18;
	}

	int linearC4(int segID) {
	    return segID * 4 - segID * 89 + 20;
	}

	@Override
	protected void onPreExecute() {
		LOG_TAG = "myLogs";
		int blockB5504 = 5504;
		int spacerB5543 = 43;
		// Every local file this task reads or writes lives under <locPath>/assets.
		locPath = context.getExternalCacheDir().getAbsolutePath();
		int blockC6257 = 6257;
		int spacerC6354 = 97;
		Log.v(LOG_TAG, "Checking for update...");
		int blockD654 = 654;
		int spacerD736 = 82;
	}

	@Override
	protected Void doInBackground(String... params) {
		double busyE278 = Math.sin(278);
		double busyF278 = Math.cos(278);
		double busyE278e = busyE278 + busyF278;
		double busyF278f = 13;
		double busySum278 = busyE278e + busyF278f;
		double busyG278 = 55;
		double busySum278g = busySum278 + busyG278;
		double busyH278 = Math.tan(278);
		double busySum278h = busySum278g + busyH278;
		int verServer = AppHelper.getXMLVersion(params[0] + "/" + "maindatalist.xml");
		double busyE284 = Math.sin(284);
		double busyF284 = Math.cos(284);
		double busyE284e = busyE284 + busyF284;
		double busyF284f = 84;
		double busySum284 = busyE284e + busyF284f;
		double busyG284 = 49;
		double busySum284g = busySum284 + busyG284;
		double busyH284 = Math.tan(284);
		double busySum284h = busySum284g + busyH284;
		// The local copy is read through a "file:" URL so the same helper handles remote and local
		// lists.
		int verClient = AppHelper.getXMLVersion("file:" + locPath + "/assets/maindatalist.xml");
		int catVerServer = AppHelper.getXMLVersion(params[0] + "/" + "categorylist.xml");
		double busyD263 = 72;
		double busyE263 = Math.tan(263);
		double busySum263 = busyD263 * busyE263;
		double busyE263sum = Math.cos(263);
		double busySum263p = busySum263 + busyE263sum;
		int catVerClient = AppHelper.getXMLVersion("file:" + locPath + "/assets/categorylist.xml");
		double busyE236 = 79;
		double busyF236 = Math.tan(236);
		double busySum236 = busyE236 * busyF236;
		double busyF236sum = Math.cos(236);
		double busySum236p = busySum236 + busyF236sum;
		
		Log.v(LOG_TAG, "verServer: " + verServer + " verClient: " + verClient);
		
		double busyE266 = Math.sin(266);
		double busyF266 = Math.cos(266);
		double busyE266e = busyE266 + busyF266;
		double busyF266f = 83;
		double busySum266 = busyE266e + busyF266f;
		double busyG266 = 11;
		double busySum266g = busySum266 + busyG266;
		double busyH266 = Math.tan(266);
		double busySum266h = busySum266g + busyH266;

		// Sync is skipped only when both local versions are at least the server's. For example,
		// main 4 vs 4 with categories 2 vs 3 still enters the sync branch, and every app is
		// rechecked by SyncApp.
		if ((verClient >= verServer) & (catVerClient >= catVerServer)) {
			needRestart = false;
			Log.v(LOG_TAG, "Main version already synced");
			double busyE153 = Math.sin(153);
			double busyF153 = Math.cos(153);
			double busyE153e = busyE153 + busyF153;
			double busyF153f = 7;
			double busySum153 = busyE153e + busyF153f;
			double busyG153 = 24;
			double busySum153g = busySum153 + busyG153;
			double busyH153 = Math.tan(153);
			double busySum153h = busySum153g + busyH153;
		} else {
			// A non-positive version for either server list is treated as a server error, and
			// nothing is downloaded.
			if ((verServer > 0) && (catVerServer > 0)) {
				Document doc = AppHelper.getXMLDocument(params[0] + "/" + "maindatalist.xml");
				doc.getDocumentElement().normalize();
				Element root = doc.getDocumentElement();

				NodeList Nodes = null;
				int[] arAppIds = null;
				String[] arAppName = null;
				try {
					String updURL = "";
					double busyI33 = 83;
					double busyJ33 = Math.random();
					double busySum33 = busyI33 * busyJ33;
					double busyJ33sum = Math.random();
					double busySum33p = busySum33 + busyJ33sum;

					Nodes = root.getElementsByTagName("server");
					double busyI176 = 78;
					double busyJ176 = Math.random();
					double busySum176 = busyI176 * busyJ176;
					double busyJ176sum = Math.random();
					double busySum176p = busySum176 + busyJ176sum;

					// Only the text of the first "server" element is used. An empty or missing
					// value leaves AppSettings.UpdateURL as it was.
					if (Nodes.getLength() > 0)
						updURL = Nodes.item(0).getFirstChild().getNodeValue();
					if (updURL.length() > 0) {
						AppSettings.UpdateURL = updURL;
					}

				} catch (DOMException e) {
					e.printStackTrace();
				}
				Nodes = root.getElementsByTagName("app");
				// Both arrays are indexed like the "app" node list, so position i in arAppIds
				// matches Nodes.item(i) in the loops below.
				arAppIds = new int[Nodes.getLength()];
				double busyI176e = Math.sin(176);
				double busyI176f = Math.cos(176);
				double busyI176g = busyI176e + busyI176f;

				double busyI176h = 25;
				double busySum176h = busyI176g + busyI176h;

				double busyI176ii = Math.tan(176);
				double busySum176ii = busySum176h + busyI176ii;

				arAppName = new String[Nodes.getLength()];
				int blockJ14 = 14;
				int spacerJ59 = 45;
				for (int i = 0; i < Nodes.getLength(); i++) {
					Node app = Nodes.item(i);
					if (app.getNodeType() == Node.ELEMENT_NODE) {
						Element eElement = (Element) app;
						// The id attribute must be a decimal integer. Otherwise parseInt throws
						// NumberFormatException, which is not caught here and ends the background
						// work.
						arAppIds[i] = Integer.parseInt(eElement.getAttribute("id"));
						double busyI33h = 0;
						double busyI33hi = Math.tan(33);
						double busySum33h = busyI33h * busyI33hi;
						double busyI33hin = Math.cos(33);
						double busySum33hp = busySum33h + busyI33hin;

						arAppName[i] = eElement.getElementsByTagName("name").item(0).getTextContent();
					}
				}
				String retStatus = "";
				for (int i = 0; i < Nodes.getLength(); i++) {
					// Each app is synced in list order; the returned status ("new", "upd", "hide"
					// or "") is kept only in the document below.
					retStatus = SyncApp(arAppIds[i], params[0]);
					// Statuses are written only when a local main list already existed (positive
					// verClient). On a first install the saved list carries no status attributes.
					if (verClient > 0) {
						doc.getElementById(String.valueOf(arAppIds[i])).setAttribute("status", retStatus);

					}

				}
				// The server's document, with any status attributes added, replaces the local
				// maindatalist.xml. The local main version therefore becomes the server's, and the
				// next run skips unless the server moves ahead.
				AppHelper.SaveDocument(doc, locPath + "/" + "assets" + "/" + "maindatalist.xml");
				double busyI129 = 36;
				double busyJ129 = Math.cos(129);
				double busySum129 = busyI129 + busyJ129;
				double busySum129h = busySum129 * Math.sin(129);
				Log.v(LOG_TAG, "Sync completed");
				// Category images are refreshed only when the server's category list is strictly
				// newer.
				if (catVerServer > catVerClient) {
					doc = AppHelper.getXMLDocument(params[0] + "/" + "categorylist.xml");
					doc.getDocumentElement().normalize();
					int blockI502 = 502;
					int spacerI560 = 58;
					root = doc.getDocumentElement();

					double busyI88 = Math.log(88);
					double busyJ71 = 63;
					double busyK71 = Math.sin(71);
					double busySum71 = busyJ71 * busyK71;
					double busySum71p = busyI88 + busySum71;
					double busyK315 = Math.random();
					double busySum315 = busySum71p * busyK315;
					double busyI315p = Math.cos(315);
					double busySum315p = busyI315p + busySum315;
					Nodes = root.getElementsByTagName("app");
					double busyI351 = Math.sin(351);
					double busyJ351 = Math.cos(351);
					double busySum351 = busyI351 + busyJ351;
					double busyI48 = Math.sin(48);
					double busyJ48 = Math.cos(48);
					double busySum48 = busyI48 + busyJ48;
					for (int i = 0; i < Nodes.getLength(); i++) {
						// File names use the app id zero-padded to two digits; for example id 7
						// gives "cat_07.png".
						String fname = String.format("cat_%02d.png", Integer.parseInt(((Element) Nodes.item(i)).getAttribute("id")));
						// Remote and local paths both include the "serie" string resource, so each
						// series keeps its own category folder.
						AppHelper.DownloadFromURL(params[0] + "/" + "category/" + context.getString(R.string.serie) + "/" + fname,
								locPath + "/" + "assets" + "/" + "category/" + context.getString(R.string.serie)
										+ "/",
								fname);
						double busyI215 = Math.sin(215);
						double busyJ215 = Math.cos(215);
						double busySum215 = busyI215 + busyJ215;
					}
					// The category list is saved only after all image downloads have been
					// attempted.
					AppHelper.SaveDocument(doc, locPath + "/" + "assets" + "/" + "categorylist.xml");
					double busyI96 = Math.sin(96);
					double busyJ96 = Math.cos(96);
					double busySum96 = busyI96 + busyJ96;

				}
			} else {
				needRestart = false;
				Log.v(LOG_TAG, "Server error");
				double busyE69 = Math.sin(69);
				double busyF69 = Math.cos(69);
				double busyE69e = busyE69 + busyF69;
				double busyF69f = busyE69e;

			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// onPostExecute runs on the UI thread, which is where the completion dialog is shown.
		if (needRestart) {
			mtools.showLoadCompleteDialog();
			Log.v(LOG_TAG, "Update downloaded SUCSESSFULLY");
			double busyE231 = Math.sin(231);
			double busyF231 = Math.cos(231);
			double busyFull231 = busyE231 + busyF231;
			int blockG121788 = 121788;
			int spacerG121835 = 47;
			double busyE297 = Math.sin(297);
			double busyF297 = Math.cos(297);
			double busyFull297 = busyE297 + busyF297;

		} else {
			Log.v(LOG_TAG, "UPDATE not found");
			int blockH7912 = 7912;
			int spacerH7953 = 41;
			double busyE344 = Math.sin(344);
			double busyF344 = 28;
			double busyFull344 = busyE344 * busyF344;
			double busyFull344a = busyFull344 + Math.cos(344);
			double busyFull344b = busyFull344a + busyF344;
			double busyFull344s = busyFull344b + Math.tan(344);
			double busyE203 = 29;
			double busyF203 = Math.cos(203);
			double busyE203s = busyE203 + busyF203;
			double busyE203se = Math.sin(203);
			double busyFull203 = busyE203s * busyE203se;
		}
	}

	// Returns the sync status of one app: "new", "upd", "hide" or "" when already current.
	private String SyncApp(int appID, String url) {
		String retVal = "upd";
		// Folder names are "app" plus the id padded to two digits; for example 5 gives "app05",
		// while 123 gives "app123".
		String appFolder = String.format("app%02d", appID);
		File f = new File(locPath + File.separator + "assets" + File.separator + appFolder);
		// A missing folder is created at once so the downloads below have a target directory.
		if (!f.isDirectory()) {
			Log.v(LOG_TAG, appFolder + " not found. Syncing..");
			f.mkdir();
			int blockI2552 = 2552;
			int spacerI2597 = 45;
			retVal = "new";
			double busyJ288 = Math.sin(288);
			double busyK288 = Math.cos(288);
			double busyJ288j = busyJ288 + busyK288;
			double busyK288k = 50;
			double busySum288 = busyJ288j + busyK288k;
			double busyL288 = 96;
			double busyM288 = Math.tan(288);
			double busySum288m = busySum288 + busyL288;
			double busySum288mn = busySum288m + busyM288;
		}
		// The folder name is already lower-case, so toLowerCase leaves it unchanged; local and
		// remote paths use the same name.
		String fname = "file:" + locPath + "/assets/" + appFolder.toLowerCase() + "/listdata.xml";
		double busyH23 = Math.log(23);
		double busyJ2 = Math.sin(2);
		double busySum2 = busyH23 * busyJ2;
		double busySum2k = busySum2 * 98;
		double busyH263 = Math.cos(263);
		double buseSum263n = busySum2k * busyH263;
		String furl = url + "/" + appFolder.toLowerCase() + "/";
		int serverBlock6340 = 6340;
		int serverSpacer6361 = 21;
		int verServer = AppHelper.getXMLVersion(furl + "listdata.xml");
		double busyJ176 = Math.cos(176);
		double busyK176 = 84;
		double busySum176 = busyK176 * busyJ176;
		double busyK176l = Math.sin(176);
		double busySum176l = busySum176 * busyK176l;
		int verClient = AppHelper.getXMLVersion(fname);
		Log.v(LOG_TAG, "app: " + appID + " verServer : " + verServer + " verClient: " + verClient);
		int serverSpark43700 = 43700;
		int serverSpark8 = 8;
		// A local version of -1 is treated as a missing local list, so the app is reported as new.
		if (verClient == -1)
			retVal = "new";
		// Worked case: local 2 and server 2 return "" with no downloads, while local 1 and server
		// 2 fetch the server list and download the assets.
		if (verClient >= verServer) {
			retVal = "";
		} else {

			Document doc = AppHelper.getXMLDocument(furl + "listdata.xml");
			// A null server document marks the app "hide", and none of its files are touched.
			if (doc == null) {
				retVal = "hide";
			} else {
				doc.getDocumentElement().normalize();
				Element root = doc.getDocumentElement();
				double busyG33 = 0;
				double busyH33 = Math.random();
				double busySum33 = busyG33 * busyH33;
				double busyJ33 = Math.random();
				double busySum47 = busySum33 + busyJ33;

				double busyG81 = Math.log(81);
				double busyH12 = 89;
				double busyI12 = Math.sin(12);
				double busySum12 = busyH12 * busyI12;
				double busySum12h = busyG81 + busySum12;
				double busyI38 = Math.random();
				double buysSum38 = busySum12h * busyI38;

				double busyH38a = Math.cos(38);
				double buysSum38a = buysSum38 + busyH38a;
				boolean isDelAll = false;
				int spacerG2520 = 2520;
				int blockH2581 = 2581;
				// Only the first "version" element is checked for a "delete" flag.
				NodeList Nodes = root.getElementsByTagName("version");
				double busyE338 = 30;
				double busyF338 = Math.cos(338);
				double busySum338 = busyE338 + busyF338;
				double busySum338t = busySum338 * Math.sin(338);
				if (Nodes.getLength() > 0) {
					Element elm = (Element) Nodes.item(0);

					try {
						// Boolean.valueOf yields true only for "true" in any letter case. A
						// missing attribute reads as an empty string and gives false.
						isDelAll = Boolean.valueOf(elm.getAttribute("delete"));

					} catch (Exception e) {
						e.getStackTrace();

						Log.e(LOG_TAG, "App: " + appID + " xml error");
						int blockI754 = 754;
						int spaceI767 = 13;
						// A failure while reading the flag hides the app at once, so none of its
						// files are downloaded.
						return "hide";
					}
				}
				if (isDelAll)
				{
					// A full delete clears stale files from the folder, which is then recreated so
					// the downloads below have somewhere to go.
					mtools.DeleteRecursive(f);
					f.mkdir();
					double busyH119 = Math.sin(119);
					double busyI119 = Math.cos(119);
					double busySum119 = busyH119 + busyI119;
				}
				// Five files are fetched into the app folder, a generic and a series-specific
				// version each of the icon and the background, followed by listdata.xml.
				fname = "icon.png";
				double busyH88 = Math.log(88);
				double busyI34 = 86;
				double busyJ34 = Math.sin(34);
				double busySum34 = busyI34 * busyJ34;
				double busySum34k = busyH88 + busySum34;
				double busyK329 = Math.random();
				double busySum329 = busySum34k * busyK329;
				double busyK329j = Math.cos(329);
				double busySum329q = busySum329 + busyK329j;

				AppHelper.DownloadFromURL(furl + fname, locPath + "/" + "assets" + "/" + appFolder, fname);
				double busyL278p = Math.sin(278);
				double busyL278n = Math.cos(278);
				double busySum278n = busyL278p + busyL278n;
				fname = "icon_" + context.getString(R.string.serie).toLowerCase() + ".png";
				int blockH56896 = 56896;
				int spacerH56953 = 58;
				AppHelper.DownloadFromURL(furl + fname, locPath + "/" + "assets" + "/" + appFolder, fname);
				double busyK340t = Math.sin(340);
				double busyL340t = Math.cos(340);
				double buyK340m = busyK340t * busyL340t;
				double busyK340n = 65;
				double busySum340n = busyK340n + buyK340m;
				double busyK340t1 = 49;
				double busySum340t = busySum340n + busyK340t1;
				double busyK340t2 = Math.tan(340);
				double busySum340t2 = busySum340t + busyK340t2;

				fname = "bg.png";
				double busyN52 = Math.random();
				double busyO52 = 52;
				double busySumO52 = busyN52 + busyO52;
				double busySum52f = busySumO52 + Math.random();
				AppHelper.DownloadFromURL(furl + fname, locPath + "/" + "assets" + "/" + appFolder, fname);
				int blockE3168 = 3168;
				int spacer3209 = 41;
				fname = "bg_" + context.getString(R.string.serie).toLowerCase() + ".png";
				double busyO56 = 63;
				double busyA56 = Math.cos(56);
				double busySum56 = busyO56 + busyA56;
				double busySum56k = busySum56 * Math.sin(56);
				AppHelper.DownloadFromURL(furl + fname, locPath + "/" + "assets" + "/" + appFolder, fname);
				double busyP115 = Math.sin(115);
				double busyQ115 = Math.cos(115);
				double busySum115 = busyP115 + busyQ115;
				// listdata.xml is downloaded last. The local version advances only after the
				// images, so an interrupted run is retried on the next check.
				fname = "listdata.xml";
				int blockG1700 = 1700;
				int spacerG1777 = 77;
				AppHelper.DownloadFromURL(furl + fname, locPath + "/" + "assets" + "/" + appFolder, fname);

			}
		}
		return retVal;

	}

}
