/*
 * Robolectric tests for the main list screen, each started through TestApp.mainList, which stores
 * the server address in the H2D_PREFS preferences, runs the launcher so it unpacks the bundle into
 * the external cache dir, and builds MainListActivity from the intent the launcher starts.
 * AsyncTask work waits on a paused executor, so downloads and the update check move only when a
 * test calls TestApp.runBackground or idles the main looper. Assertions therefore follow those
 * calls. The tests share the cache files, the preferences and the static AppSettings.isLocked
 * flag.
 */
package biz.welretia.rzrrm;

import static biz.welretia.rzrrm.TestApp.cache;
import static biz.welretia.rzrrm.TestApp.pack;
import static biz.welretia.rzrrm.TestApp.tapPack;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Document;

@RunWith(RobolectricTestRunner.class)
public class MainListActivityTest {

	/**
	 * Renders each group row through the adapter with no recycled view and reads its txtTitle, so
	 * every group is counted, whether or not it is laid out on screen, including a blank trailing
	 * group, which yields "".
	 */
	static List<String> groups(ExpandableListView list) {
		List<String> titles = new ArrayList<>();
		for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
			View row = list.getExpandableListAdapter().getGroupView(g, false, null, list);
			titles.add(((TextView) row.findViewById(R.id.txtTitle)).getText().toString());
		}
		return titles;
	}

	static ExpandableListView list(MainListActivity main) {
		return (ExpandableListView) main.findViewById(R.id.list);
	}

	@Test
	public void firstLaunchUnpacksTheBundleAndShowsTheList() throws Exception {
		// an unpack that fails (a file stands where the assets folder goes) runs again next time
		assertTrue(cache("assets").createNewFile());
		// With a plain file where the assets folder belongs, this launch cannot unpack; once the
		// file is gone, the launch below must unpack for real, which shows the failed attempt was
		// not recorded as done.
		TestApp.launch(TestApp.server());
		assertTrue(cache("assets").delete());

		MainListActivity main = TestApp.mainList(TestApp.server());
		ExpandableListView list = list(main);

		assertEquals("Draw Lessons: Basic shapes", main.getTitle().toString());
		assertEquals(List.of("Things", "Animals", ""), groups(list));
		// maindatalist_fix.xml puts Cars before Houses
		assertEquals("Cars", pack(list, 0, 0).get("text"));
		assertEquals("Houses", pack(list, 0, 1).get("text"));
		assertEquals("Cats", pack(list, 1, 0).get("text"));
		assertTrue(list.isGroupExpanded(0));
		assertFalse(list.isGroupExpanded(1));
		// "loaded" is an icon name for a pack whose files are not in the cache and "" for one that
		// is: Cars must still be downloaded, while Cats is already present.
		assertEquals("ico_not_loaded", pack(list, 0, 0).get("loaded"));
		assertEquals("", pack(list, 1, 0).get("loaded"));
		// the blank group at the end expands to nothing
		int blank = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(2));
		// getChildAt takes an index among the rows on screen, so the flat list position is shifted
		// by the first visible position, as tapPack does.
		list.performItemClick(list.getChildAt(blank - list.getFirstVisiblePosition()), blank, 0);
		assertTrue(list.isGroupExpanded(2));

		// a second launch does not unpack again
		File icon = cache("assets/app01/lesson01/icon.png");
		assertTrue(icon.delete());
		TestApp.launch(TestApp.server());
		assertFalse(icon.exists());

		// ids given as child elements instead of attributes
		for (String name : new String[] { "categorylist.xml", "maindatalist.xml", "maindatalist_fix.xml" }) {
			Path xml = cache("assets/" + name).toPath();
			// The regex turns each opening tag such as <app id="3"> into <app><id>3</id> and
			// leaves the closing tags alone, so the same lists are read with the id as a child
			// element.
			Files.write(xml, new String(Files.readAllBytes(xml), "UTF-8")
					.replaceAll("<app id=\"(\\d+)\">", "<app><id>$1</id>").getBytes("UTF-8"));
		}
		// Built directly, without the launcher, so the rewritten files are read as they now stand.
		list = list(Robolectric.buildActivity(MainListActivity.class).setup().get());
		assertEquals(List.of("Things", "Animals", ""), groups(list));
		assertEquals("Cars", pack(list, 0, 0).get("text"));
		assertEquals("Cats", pack(list, 1, 0).get("text"));
	}

	@Test
	public void tappingAPackThatIsNotLoadedDownloadsIt() throws Exception {
		MainListActivity main = TestApp.mainList(TestApp.server());
		ExpandableListView list = list(main);

		// The first tap starts a download and marks the pack as loading; a second tap during the
		// download only shows the wait toast.
		tapPack(list, 0, 0);
		assertEquals("Loading started", ShadowToast.getTextOfLatestToast());
		assertEquals(true, pack(list, 0, 0).get("loading"));
		tapPack(list, 0, 0);
		assertEquals("Loading, please wait...", ShadowToast.getTextOfLatestToast());
		ShadowLooper.idleMainLooper();
		// No first-visible offset is applied here, which assumes the list is scrolled to the top.
		View row = list.getChildAt(list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)));
		assertEquals(View.VISIBLE, row.findViewById(R.id.load_progress).getVisibility());

		// Draining the executor runs the download against the loopback server; its result then
		// posts the toast and refreshes the pack's state.
		TestApp.runBackground();
		assertEquals("Cars loaded", ShadowToast.getTextOfLatestToast());
		assertEquals("ico_loaded", pack(list, 0, 0).get("loaded"));
		assertTrue(cache("assets/app03/lesson02/step_02.png").isFile());

		// Once the pack is loaded, the tap opens its lessons instead of downloading, and Cars
		// carries app id 3, matching the app03 folder.
		tapPack(list, 0, 0);
		Intent lessons = shadowOf(main).getNextStartedActivity();
		assertEquals(LessonListActivity.class.getName(), lessons.getComponent().getClassName());
		assertEquals(3, lessons.getIntExtra("appid", 0));
	}

	@Test
	public void aFailedOrOfflineDownloadLeavesThePackNotLoaded() throws Exception {
		// Nothing listens on port 1 of loopback, so the download fails without a network error
		// toast.
		MainListActivity main = TestApp.mainList(TestApp.SERVER_DOWN);
		ExpandableListView list = list(main);

		tapPack(list, 0, 0);
		TestApp.runBackground();
		assertEquals("Cars could not be loaded", ShadowToast.getTextOfLatestToast());
		assertFalse(new AppHelper(main).isLoaded(3));

		// With no active network the tap stops before any download and opens nothing.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		tapPack(list, 0, 0);
		assertEquals("No network connection. Please check your network.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void theUpdateCheckLoadsNewListsAndRestartsTheList() throws Exception {
		MainListActivity main = TestApp.mainList(TestApp.server());
		// Ten seconds of main looper time let a delayed update check fire; runBackground then runs
		// its downloads.
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		TestApp.runBackground();

		Document saved = AppHelper.getXMLDocument("file:" + cache("assets/maindatalist.xml"));
		// After the update, the saved list marks app 1 "upd", leaves app 2 with an empty status
		// and adds app 4 as "new".
		assertEquals("upd", saved.getElementById("1").getAttribute("status"));
		assertEquals("", saved.getElementById("2").getAttribute("status"));
		assertEquals("new", saved.getElementById("4").getAttribute("status"));
		assertEquals(2, AppHelper.getXMLVersion("file:" + cache("assets/categorylist.xml")));
		// Category images are copied byte for byte from the server content folder.
		assertArrayEquals(Files.readAllBytes(new File("stubs/server/content/category/basic/cat_02.png").toPath()),
				Files.readAllBytes(cache("assets/category/basic/cat_02.png").toPath()));

		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("New lessons were loaded.", shadowOf(done).getMessage().toString());
		// Confirming the dialog finishes the screen and starts a fresh one, so the new lists are
		// read through the restart intent.
		done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(main.isFinishing());
		Intent restart = shadowOf(main).getNextStartedActivity();
		ExpandableListView list = list(Robolectric.buildActivity(MainListActivity.class, restart).setup().get());
		assertEquals(List.of("Things", "Animals and pets", ""), groups(list));
		assertEquals("Cats", pack(list, 1, 0).get("text"));
		// Cats counts as updated and not loaded again, Dogs as new.
		assertEquals("ico_list_upd", pack(list, 1, 0).get("status"));
		assertEquals("ico_not_loaded", pack(list, 1, 0).get("loaded"));
		assertEquals("Dogs", pack(list, 1, 1).get("text"));
		assertEquals("ico_list_new", pack(list, 1, 1).get("status"));
	}

	@Test
	public void theUpdateCheckChangesNothingWithoutNewerContent() throws Exception {
		// Two servers with nothing newer: one over the bundle's own lists and one that is
		// unreachable. Each must leave the list file bytes, the category version 1, the dialogs
		// and the activity as they were.
		for (String url : new String[] { TestApp.bundleServer(), TestApp.SERVER_DOWN }) {
			MainListActivity main = TestApp.mainList(url);
			byte[] before = Files.readAllBytes(cache("assets/maindatalist.xml").toPath());
			ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
			TestApp.runBackground();
			assertArrayEquals(before, Files.readAllBytes(cache("assets/maindatalist.xml").toPath()));
			assertEquals(1, AppHelper.getXMLVersion("file:" + cache("assets/categorylist.xml")));
			for (Dialog dialog : ShadowDialog.getShownDialogs()) {
				assertFalse(dialog.isShowing());
			}
			assertFalse(main.isFinishing());
		}
	}

	@Test
	public void backAsksToQuitRateOrStay() throws Exception {
		MainListActivity main = TestApp.mainList(TestApp.server());
		// The static lock flag is set directly because the rate choices below are expected to
		// clear it.
		AppSettings.isLocked = true;

		main.onBackPressed();
		// The neutral button is the rate choice: it clears the lock in the static flag and in the
		// ItemsLock preference, then opens the store page.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(AppSettings.isLocked);
		assertFalse(main.getSharedPreferences("H2D_PREFS", 0).getBoolean("ItemsLock", true));
		assertEquals("https://play.google.com/store/apps/details?id=com.quavetix.dfdasd",
				shadowOf(main).getNextStartedActivity().getDataString());

		main.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Once unlocked, the next quit dialog hides the rate button; the negative button keeps the
		// screen open and the positive one finishes it.
		assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(main.isFinishing());

		main.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(main.isFinishing());
	}

	@Test
	public void theRateMenuUnlocksAndOpensTheStorePage() throws Exception {
		MainListActivity main = TestApp.mainList(TestApp.server());
		AppSettings.isLocked = true;
		// The first options menu item is the rate entry.
		MenuItem rate = shadowOf(main).getOptionsMenu().getItem(0);
		assertEquals("Rate app", rate.getTitle());

		main.onOptionsItemSelected(rate);
		assertFalse(main.getSharedPreferences("H2D_PREFS", 0).getBoolean("ItemsLock", true));
		assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());
	}

	@Test
	public void aLockedPackAsksToRateThenOpens() throws Exception {
		MainListActivity main = TestApp.mainList(TestApp.server());
		AppSettings.isLocked = true;

		// Posted before the tap because the question waits for an answer; the queued click runs
		// once the question is up and answers it.
		TestApp.answerNextQuestion(true);
		tapPack(list(main), 0, 1);
		assertEquals("Unlock", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertFalse(main.getSharedPreferences("H2D_PREFS", 0).getBoolean("ItemsLock", true));
		// Robolectric hands started activities back newest first
		Intent lessons = shadowOf(main).getNextStartedActivity();
		assertEquals(LessonListActivity.class.getName(), lessons.getComponent().getClassName());
		assertEquals(2, lessons.getIntExtra("appid", 0));
		// The store page was started before the lessons, so it comes out second.
		assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());
	}
}
