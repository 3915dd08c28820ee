/*
 * These Robolectric tests drive pack 1's lesson list through its ad, survey and video locks, using
 * the row positions and click helpers from LessonListActivityTest. Each test launches the app
 * against the test server, opens a list and queues the answer to the question a lock asks. It then
 * idles the main looper so that posted ad and survey callbacks run. After an unlock,
 * stillUnlockedAfterRestart stops the list and checks a newly built one, so each test shows that
 * the unlock survives being saved.
 */
package biz.welretia.rzrrm;

import static biz.welretia.rzrrm.LessonListActivityTest.clickAsks;
import static biz.welretia.rzrrm.LessonListActivityTest.lessonStarted;
import static biz.welretia.rzrrm.LessonListActivityTest.list;
import static biz.welretia.rzrrm.LessonListActivityTest.lockOf;
import static biz.welretia.rzrrm.LessonListActivityTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;
import com.vungle.sdk.VungleAdvert;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The ad, survey and video stand-ins as the app uses them. */
@RunWith(RobolectricTestRunner.class)
public class AdLocksTest {
	/**
	 * SLEEPING is the video-locked row and TIGER the poll-locked one, as the tests below show.
	 */
	static final int SLEEPING = LessonListActivityTest.SLEEPING, TIGER = LessonListActivityTest.TIGER;

	/**
	 * Searches only the direct children and returns the first AdView, or null.
	 */
	static AdView adIn(LinearLayout layout) {
		for (int i = 0; i < layout.getChildCount(); i++) {
			if (layout.getChildAt(i) instanceof AdView) return (AdView) layout.getChildAt(i);
		}
		return null;
	}

	/** Stops the list and checks that a fresh one still has the lesson at pos open. */
	static void stillUnlockedAfterRestart(ActivityController<LessonListActivity> controller, int pos, int id) {
		// Pausing and stopping saves the lock map, so the fresh list must read the unlock back
		// rather than share the old activity's state.
		controller.pause().stop();
		LessonListActivity fresh = open().get();
		ShadowLooper.idleMainLooper();
		assertEquals(View.GONE, lockOf(list(fresh), pos));
		// clickAsks answers no to any question, so a lesson started afterwards proves that the row
		// opened without asking.
		assertFalse(clickAsks(list(fresh), pos));
		assertEquals(id, lessonStarted(fresh).getIntExtra("lessonid", 0));
	}

	@Test
	public void theBannerShowsOnceItsAdHasLoaded() throws Exception {
		// mainList builds the main list against the test server; its bglist layout already holds a
		// banner that has turned visible.
		MainListActivity main = TestApp.mainList(TestApp.server());
		AdView banner = adIn((LinearLayout) main.findViewById(R.id.bglist));
		assertNotNull(banner);
		assertEquals(View.VISIBLE, banner.getVisibility());

		LinearLayout layout = new LinearLayout(main);
		// The banner added to a new layout starts hidden and shows only after the main looper runs
		// the work that follows its load.
		BaseActivity.activity.setAdView(layout);
		assertEquals(View.GONE, adIn(layout).getVisibility());
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, adIn(layout).getVisibility());
	}

	@Test
	public void aSurveyUnlocksAPollLockedLesson() throws Exception {
		TestApp.launch(TestApp.server());
		ActivityController<LessonListActivity> controller = open();
		LessonListActivity lessons = controller.get();
		ShadowLooper.idleMainLooper();

		// The poll lock asks a question first; a yes is queued for it.
		TestApp.answerNextQuestion(true);
		list(lessons).performItemClick(null, TIGER, 0);
		// A yes starts no lesson straight away, and the row stays locked until the survey
		// completes on the looper.
		assertNull(shadowOf(lessons).getNextStartedActivity());
		assertEquals(View.VISIBLE, lockOf(list(lessons), TIGER));
		ShadowLooper.idleMainLooper(); // the survey is shown and reports completed
		assertEquals(View.GONE, lockOf(list(lessons), TIGER));
		assertFalse(clickAsks(list(lessons), TIGER));
		// Tiger is lesson 4.
		assertEquals(4, lessonStarted(lessons).getIntExtra("lessonid", 0));

		stillUnlockedAfterRestart(controller, TIGER, 4);
	}

	@Test
	public void aSurveyUnlockHoldsOnlyInItsOwnPack() throws Exception {
		TestApp.launch(TestApp.server());
		// Houses gets a poll-locked lesson with the id of the Cats' Tiger
		Path houses = TestApp.cache("assets/app02/listdata.xml").toPath();
		// Lock 3 is the poll lock, as pack 1's lesson 4 carries lock 3 in the saved map.
		Files.writeString(houses, Files.readString(houses).replace("</lessons>", "<lesson id=\"4\"><name>Tower</name>"
				+ "<steps>2</steps><rate>1</rate><lock>3</lock><order>2</order></lesson></lessons>"));
		ActivityController<LessonListActivity> cats = open();
		TestApp.answerNextQuestion(true);
		list(cats.get()).performItemClick(null, TIGER, 0);
		ShadowLooper.idleMainLooper();
		assertEquals(View.GONE, lockOf(list(cats.get()), TIGER));
		cats.pause().stop();

		ActivityController<LessonListActivity> other = open(2);
		ShadowLooper.idleMainLooper();
		// Tower, at position 1 of pack 2, stays locked though it shares id 4 with the unlocked
		// Tiger, so unlocks are kept per pack.
		assertEquals(View.VISIBLE, lockOf(list(other.get()), 1));
		// The restart helper reopens pack 1, where Tiger is still open after pack 2 was visited.
		stillUnlockedAfterRestart(other, TIGER, 4);
	}

	@Test
	public void aWatchedVideoUnlocksAVideoLockedLesson() throws Exception {
		TestApp.launch(TestApp.server());
		ActivityController<LessonListActivity> controller = open();
		LessonListActivity lessons = controller.get();
		ShadowLooper.idleMainLooper();

		TestApp.answerNextQuestion(true);
		list(lessons).performItemClick(null, SLEEPING, 0);
		// A yes to the video lock starts the advert activity in place of a lesson, and nothing
		// else.
		Intent video = shadowOf(lessons).getNextStartedActivity();
		assertEquals(VungleAdvert.class.getName(), video.getComponent().getClassName());
		assertNull(shadowOf(lessons).getNextStartedActivity());
		assertEquals(View.VISIBLE, lockOf(list(lessons), SLEEPING));

		VungleAdvert advert = Robolectric.buildActivity(VungleAdvert.class, video).setup().get();
		assertFalse(advert.isFinishing());
		ShadowLooper.idleMainLooper(16, TimeUnit.SECONDS); // the stand-in video lasts 15 s
		// Once the advert finishes, the existing list shows the row open without being rebuilt.
		assertTrue(advert.isFinishing());
		assertEquals(View.GONE, lockOf(list(lessons), SLEEPING));
		assertFalse(clickAsks(list(lessons), SLEEPING));
		// Sleeping cat is lesson 5.
		assertEquals(5, lessonStarted(lessons).getIntExtra("lessonid", 0));

		stillUnlockedAfterRestart(controller, SLEEPING, 5);
	}
}
