package biz.welretia.rzrrm;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.ExpandableListView;

import com.quavetix.dfdasd.BannerAdActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import server.ContentServer;

/** Starts the app as its host does, with the content server stand-in on loopback. */
class TestApp {
	static final String SERVER_DOWN = "http://127.0.0.1:1";
	static HttpServer server;
	static HttpServer bundleServer;
	static PausedExecutorService background;

	/** The stand-in over stubs/server/content, which is newer than the bundle. */
	static String server() throws IOException {
		if (server == null) server = ContentServer.start(new File("stubs/server/content"), 0);
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** A server over the bundle's own lists: the same versions as the app has. */
	static String bundleServer() throws IOException {
		if (bundleServer == null) bundleServer = ContentServer.start(new File("src/main/content/assets"), 0);
		return "http://127.0.0.1:" + bundleServer.getAddress().getPort();
	}

	static File cache(String path) {
		return new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), path);
	}

	/** Points the app at url, runs the launcher and returns the intent it starts. */
	static Intent launch(String url) {
		RuntimeEnvironment.getApplication().getSharedPreferences("H2D_PREFS", 0).edit()
				.putString("UpdateURL", url).commit();
		background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		Activity launcher = Robolectric.buildActivity(BannerAdActivity.class).setup().get();
		runBackground();
		Intent next = shadowOf(launcher).getNextStartedActivity();
		assertNotNull(next);
		return next;
	}

	static MainListActivity mainList(String url) {
		return Robolectric.buildActivity(MainListActivity.class, launch(url)).setup().get();
	}

	/** Runs the queued background work of the AsyncTasks, then their results on the main looper. */
	static void runBackground() {
		ShadowLooper.idleMainLooper();
		while (background.runAll() > 0) {
			ShadowLooper.idleMainLooper();
		}
	}

	/** Answers the next blocking question (AppHelper.getYesNoWithExecutionStop) once it shows. */
	static void answerNextQuestion(final boolean yes) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				ShadowAlertDialog.getLatestAlertDialog()
						.getButton(yes ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
			}
		});
	}

	static Map<?, ?> pack(ExpandableListView list, int group, int child) {
		return (Map<?, ?>) list.getExpandableListAdapter().getChild(group, child);
	}

	static void tapPack(ExpandableListView list, int group, int child) {
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		list.performItemClick(list.getChildAt(flat - list.getFirstVisiblePosition()), flat, 0);
	}
}
