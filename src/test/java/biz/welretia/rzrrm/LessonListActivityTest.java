/*
 * Shared helpers build a pack's list through an Intent carrying its appid. They render rows
 * straight from the adapter to read the lock icons, click rows while answering no to any question,
 * and assert that the next started activity is a lesson; AdLocksTest reuses them. Each test first
 * runs the launcher against the test server so the packs are cached. It then checks how the list
 * orders and locks lessons, what the rate lock and the saved lock map do, when fullscreen ads are
 * requested and which app is promoted.
 */
package biz.welretia.rzrrm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavetix.dfdasd.BannerAdActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LessonListActivityTest {
	// positions in the list, sorted by <order>
	static final int KITTEN = 0, SITTING = 1, SLEEPING = 2, FACE = 3, TIGER = 4, LION = 5;
	/**
	 * The store page expected for app_store 1 and this app's package.
	 */
	static final String STORE = "https://play.google.com/store/apps/details?id=com.quavetix.dfdasd";

	/** Opens the lesson list of pack 1 as the main list does (the launcher must have run). */
	static ActivityController<LessonListActivity> open() {
		return open(1);
	}

	static ActivityController<LessonListActivity> open(int pack) {
		// setup runs the activity through create, start, resume and visible, but posted work still
		// waits until the looper is idled.
		return Robolectric.buildActivity(LessonListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), LessonListActivity.class).putExtra("appid", pack)).setup();
	}

	static ListView list(Activity lessons) {
		return (ListView) lessons.findViewById(R.id.list);
	}

	static View row(ListView list, int pos) {
		// With no recycled view the adapter builds a new row, so it reflects current data even for
		// rows off screen.
		return list.getAdapter().getView(pos, null, list);
	}

	static int lockOf(ListView list, int pos) {
		return row(list, pos).findViewById(R.id.imgLock).getVisibility();
	}

	/** Clicks a row, answering no to a question if one is asked; returns whether one was. */
	static boolean clickAsks(ListView list, int pos) {
		final boolean[] asked = { false };
		// The guard is posted before the click and removed after it. It can only run during the
		// click if something pumps the main queue, as the blocking question does, and there it
		// answers no to end the pump. A click that asks nothing returns first, and the guard is
		// removed without running.
		Runnable guard = new Runnable() {
			public void run() {
				asked[0] = true;
				ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			}
		};
		Handler main = new Handler(Looper.getMainLooper());
		main.post(guard);
		list.performItemClick(null, pos, 0);
		main.removeCallbacks(guard);
		return asked[0];
	}

	/** The next activity the list started, which must be a lesson. */
	static Intent lessonStarted(Activity lessons) {
		Intent next = shadowOf(lessons).getNextStartedActivity();
		// Comparing class names with a null fallback makes a missing activity fail as an assertion
		// rather than as a NullPointerException.
		assertEquals(PaintLessonActivity.class.getName(), next == null ? null : next.getComponent().getClassName());
		return next;
	}

	@Test
	public void theListShowsLessonsByOrderWithRatesAndLocks() throws Exception {
		TestApp.launch(TestApp.server());
		LessonListActivity lessons = open().get();
		ListView list = list(lessons);
		// Lets work posted while the list opened finish before the rows are read.
		ShadowLooper.idleMainLooper();

		assertEquals("Draw Lessons: Cats", lessons.getTitle().toString());
		List<String> titles = new ArrayList<>(), rates = new ArrayList<>(), rateImages = new ArrayList<>();
		List<Integer> locks = new ArrayList<>(), alphas = new ArrayList<>();
		for (int pos = 0; pos < list.getAdapter().getCount(); pos++) {
			View row = row(list, pos);
			titles.add(((TextView) row.findViewById(R.id.txtTitle)).getText().toString());
			rates.add(((TextView) row.findViewById(R.id.txtRate)).getText().toString());
			// Adapter items are maps; rate holds the image name, which the lists below pair from
			// rate1 for Very easy to rate5 for Very hard.
			rateImages.add((String) ((Map<?, ?>) list.getAdapter().getItem(pos)).get("rate"));
			locks.add(row.findViewById(R.id.imgLock).getVisibility());
			alphas.add(((ImageView) row.findViewById(R.id.imgIco)).getImageAlpha());
		}
		assertEquals(List.of("Kitten", "Sitting cat", "Sleeping cat", "Cat face", "Tiger", "Lion"), titles);
		assertEquals(List.of("Easy", "Very easy", "Medium", "Easy", "Hard", "Very hard"), rates);
		assertEquals(List.of("rate2", "rate1", "rate3", "rate2", "rate4", "rate5"), rateImages);
		// rate lock hidden for store 1; video, poll and buy locked; none and promote open
		assertEquals(List.of(View.GONE, View.GONE, View.VISIBLE, View.GONE, View.VISIBLE, View.VISIBLE), locks);
		// Locked rows show their icon at alpha 100 of 255, open rows at 255.
		assertEquals(List.of(255, 255, 100, 255, 100, 100), alphas);
	}

	@Test
	public void aRateLockAsksToRateFirst() throws Exception {
		TestApp.launch(TestApp.server());
		LessonListActivity lessons = open().get();

		TestApp.answerNextQuestion(false);
		// A no to the rate question still starts the lesson.
		list(lessons).performItemClick(null, KITTEN, 0);
		assertEquals(3 + 1, lessonStarted(lessons).getIntExtra("counter", 0));

		TestApp.answerNextQuestion(true);
		// A yes clears the ItemsLock preference and opens the store page in place of the lesson,
		// with nothing else started.
		list(lessons).performItemClick(null, KITTEN, 0);
		assertFalse(lessons.getPreferences(Activity.MODE_PRIVATE).getBoolean("ItemsLock", true));
		Intent store = shadowOf(lessons).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(STORE, store.getDataString());
		assertNull(shadowOf(lessons).getNextStartedActivity());

		// another store (2): a no keeps the lesson closed
		File strings = TestApp.cache("res/values/strings.xml");
		String text = new String(Files.readAllBytes(strings.toPath()), "UTF-8");
		// With app_store changed to 2 and ItemsLock set again, a newly opened list shows the rate
		// lock, and a no there starts nothing.
		Files.write(strings.toPath(), text.replace("name=\"app_store\">1<", "name=\"app_store\">2<").getBytes("UTF-8"));
		lessons.getPreferences(Activity.MODE_PRIVATE).edit().putBoolean("ItemsLock", true).commit();
		LessonListActivity other = open().get();
		assertEquals(View.VISIBLE, lockOf(list(other), KITTEN));
		TestApp.answerNextQuestion(false);
		list(other).performItemClick(null, KITTEN, 0);
		assertNull(shadowOf(other).getNextStartedActivity());
	}

	/** An ad host that counts its fullscreen ads. */
	public static class CountingHost extends BannerAdActivity {
		int fullscreen;

		@Override
		public void showAdFullscreen() {
			// Counts requests in place of showing an ad, so the test can see when one is asked
			// for.
			fullscreen++;
		}
	}

	@Test
	public void lessonsOpenAndEveryThirdShowsAFullscreenAd() throws Exception {
		TestApp.launch(TestApp.server());
		LessonListActivity lessons = open().get();
		ShadowLooper.idleMainLooper();
		CountingHost host = Robolectric.buildActivity(CountingHost.class).get();
		// The list asks this static activity for fullscreen ads, so pointing it at the counting
		// host captures those requests.
		BaseActivity.activity = host;

		list(lessons).performItemClick(null, LION, 0);
		list(lessons).performItemClick(null, SITTING, 0);
		assertEquals(0, host.fullscreen);
		// The third click brings the first fullscreen request; the first two bring none.
		list(lessons).performItemClick(null, FACE, 0);
		assertEquals(1, host.fullscreen);

		int[] ids = { 6, 1, 3 };
		String[] titles = { "Cat face", "Sitting cat", "Lion" };
		for (int i = 0; i < 3; i++) {
			// Started intents come back most recent first: Cat face, then Sitting cat, then Lion.
			Intent lesson = lessonStarted(lessons);
			assertEquals(titles[i], lesson.getStringExtra("title"));
			assertEquals(1, lesson.getIntExtra("appid", 0));
			assertEquals(ids[i], lesson.getIntExtra("lessonid", 0));
			assertEquals(4, lesson.getIntExtra("counter", 0));
		}

		// without an ad host (the process started again on this screen) the third lesson opens too
		BaseActivity.activity = null;
		LessonListActivity noHost = open().get();
		for (int i = 0; i < 3; i++) {
			// Three clicks with no host still start three lessons.
			list(noHost).performItemClick(null, LION, 0);
			lessonStarted(noHost);
		}
	}

	@Test
	public void theLockMapIsSavedOnStopAndReadBack() throws Exception {
		TestApp.launch(TestApp.server());
		ActivityController<LessonListActivity> controller = open();
		controller.pause().stop();
		SharedPreferences prefs = controller.get().getPreferences(Activity.MODE_PRIVATE);
		for (int id = 1; id <= 6; id++) {
			// Stopping writes one map_<pack>_<lesson id> string per lesson, holding its lock.
			assertEquals(String.valueOf(id - 1), prefs.getString("map_1_" + id, null)); // lesson n has lock n - 1
		}

		// Setting lesson 4's saved lock to 0 opens Tiger in the next list, so the saved map is
		// read back.
		prefs.edit().putString("map_1_4", "0").commit();
		LessonListActivity fresh = open().get();
		ShadowLooper.idleMainLooper();
		assertEquals(View.GONE, lockOf(list(fresh), TIGER));
		assertFalse(clickAsks(list(fresh), TIGER));
		assertEquals(4, lessonStarted(fresh).getIntExtra("lessonid", 0));
	}

	@Test
	public void thePromoteListPicksTheFirstAppNotInstalled() throws Exception {
		TestApp.launch(TestApp.server());
		AppSettings.UpdateURL = TestApp.server(); // the main list loads it from the launcher's prefs
		LessonListActivity lessons = open().get();
		// The promote choice is worked out in background work, so nothing is ready right after the
		// list opens.
		assertFalse(lessons.promoteReady);

		// Running the background work picks the first listed app that is not installed.
		TestApp.runBackground();
		assertEquals("com.example.colorbook", lessons.promotePackage);
		assertTrue(lessons.promoteReady);
	}
}
