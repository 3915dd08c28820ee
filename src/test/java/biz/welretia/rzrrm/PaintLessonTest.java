/*
 * Robolectric tests with native graphics for the painting lesson screen. Setup runs the launcher
 * until it has both started its next activity and unpacked app01's lesson list, then opens lesson
 * 1 of app 1. Tests press buttons through click, which idles the main looper afterwards, compare
 * whole-view renders from snapshot, and feed synthetic one-finger touches through touch and swipe.
 * Drawing, undo and erasing are judged by bitmap equality with earlier snapshots, so each snapshot
 * must be taken after the looper has settled.
 */
package biz.welretia.rzrrm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import biz.pelveno.app.painter.ColorPickerView;
import biz.pelveno.app.painter.PaintView;

import com.quavetix.dfdasd.BannerAdActivity;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaintLessonTest {
	private final Context ctx = RuntimeEnvironment.getApplication();
	private PaintLessonActivity activity;
	private PaintView paintView;

	/** Unpacks the bundled content the way the launcher does, then opens lesson 1 of app 1. */
	@Before
	public void unpackAndOpenLesson() throws Exception {
		// External storage is marked mounted before anything writes to it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		BannerAdActivity banner = Robolectric.buildActivity(BannerAdActivity.class).setup().get();
		File list = new File(ctx.getExternalCacheDir(), "assets/app01/listdata.xml");
		Intent next = null;
		// Polls in 10 ms steps, up to 1000 rounds (about 10 s), until an intent has been started
		// and the list file exists. The intent is kept once seen because getNextStartedActivity
		// removes it from the queue.
		for (int i = 0; i < 1000 && (next == null || !list.exists()); i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
			if (next == null) next = shadowOf(banner).getNextStartedActivity();
		}
		assertTrue(list.exists());
		assertNotNull(next);

		Intent intent = new Intent(ctx, PaintLessonActivity.class).putExtra("title", "Title")
				.putExtra("appid", 1).putExtra("lessonid", 1).putExtra("counter", 4);
		activity = Robolectric.buildActivity(PaintLessonActivity.class, intent).setup().get();
		ShadowLooper.idleMainLooper();
		paintView = activity.findViewById(R.id.imgMain);
	}

	@Test
	public void nextAndPrevWalkThroughTheSteps() {
		View next = activity.findViewById(R.id.btnNext);
		View prev = activity.findViewById(R.id.btnPrev);
		// Positions are zero-based and the title shows position over the last index: with 3
		// images, position 1 reads "1 / 2".
		assertEquals(0, activity.position);
		assertEquals(3, activity.imgCount);
		assertNotNull(paintView.getDrawable());

		next.performClick();
		assertEquals("Title 1 / 2", activity.getTitle().toString());
		next.performClick();
		assertEquals(2, activity.position);
		assertEquals(View.INVISIBLE, next.getVisibility());

		prev.performClick();
		assertEquals("Title 1 / 2", activity.getTitle().toString());
		assertEquals(View.VISIBLE, next.getVisibility());
		// Prev at position 1 goes back to 0; prev at position 0 closes the lesson.
		prev.performClick();
		assertFalse(activity.isFinishing());
		prev.performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void strokesDrawUndoRedoEraseAndClear() {
		Bitmap picture = snapshot();
		// The first btnDrag click makes swipes draw strokes instead of panning (undo becomes
		// visible, see the drag test).
		click(R.id.btnDrag);
		swipe(paintView);
		Bitmap drawn = snapshot();
		assertFalse(drawn.sameAs(picture));

		click(R.id.btnUndo);
		assertTrue(snapshot().sameAs(picture));
		click(R.id.btnRedo);
		assertTrue(snapshot().sameAs(drawn));

		// A wider eraser over the same line takes the whole stroke away, the picture stays
		click(R.id.btnEraser);
		((SeekBar) activity.findViewById(R.id.widthBar)).setProgress(60);
		swipe(paintView);
		assertTrue(snapshot().sameAs(picture));

		click(R.id.btnUndo);
		assertTrue(snapshot().sameAs(drawn));
		click(R.id.btnClear);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// After a confirmed clear, redo brings no stroke back.
		click(R.id.btnRedo);
		assertTrue(snapshot().sameAs(picture));
	}

	@Test
	public void colorWidthAndOpacityBars() {
		click(R.id.btnColor);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		ColorPickerView picker = dialog.findViewById(R.id.picker);
		// The picker must be laid out with a nonzero size before touches at its edge and centre
		// mean anything.
		int w = picker.getWidth();
		int h = picker.getHeight();
		assertTrue(w > 0 && h > 0);
		// The ring's 9 o'clock is hue 180, then the centre hands the color over
		touch(picker, MotionEvent.ACTION_DOWN, 2, h / 2f);
		touch(picker, MotionEvent.ACTION_UP, 2, h / 2f);
		touch(picker, MotionEvent.ACTION_DOWN, w / 2f, h / 2f);
		touch(picker, MotionEvent.ACTION_UP, w / 2f, h / 2f);
		ShadowLooper.idleMainLooper();
		assertEquals(Color.CYAN, paintView.mPaint.getColor());
		assertFalse(dialog.isShowing());

		((SeekBar) activity.findViewById(R.id.widthBar)).setProgress(50);
		// Width bar progress 50 gives a stroke width of 40.
		assertEquals(40f, paintView.mPaint.getStrokeWidth(), 0f);
		((SeekBar) activity.findViewById(R.id.seekBar)).setProgress(100);
		// Opacity bar at 100 gives the picture an alpha of 0.
		assertEquals(0, paintView.getImageAlpha());

		// The picture fades out, the strokes keep full opacity
		swipe(paintView);
		// The centre pixel lies on the swipe line (30% to 70% of the width, at half height), so it
		// shows the stroke colour.
		assertEquals(Color.CYAN, snapshot().getPixel(paintView.getWidth() / 2, paintView.getHeight() / 2));
	}

	@Test
	public void dragModePansAndMagnifierResets() {
		View undo = activity.findViewById(R.id.btnUndo);
		// In the default pan mode the undo, redo and save buttons stay hidden.
		assertEquals(View.INVISIBLE, undo.getVisibility());
		click(R.id.btnDrag);
		assertEquals(View.VISIBLE, undo.getVisibility());
		click(R.id.btnDrag);
		assertEquals(View.INVISIBLE, undo.getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.btnRedo).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.btnSave).getVisibility());

		// A separate copy keeps the start state for comparison after the pan.
		Matrix start = new Matrix(paintView.getImageMatrix());
		swipe(paintView);
		assertFalse(start.equals(paintView.getImageMatrix()));
		click(R.id.btnMagnifier);
		assertEquals(start, paintView.getImageMatrix());
	}

	@Test
	public void saveAndShareWritePictures() {
		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		click(R.id.btnDrag);
		click(R.id.btnSave);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText name = (EditText) shadowOf(dialog).getView();
		assertEquals("Title", name.getText().toString());
		// Space and slash in the name become underscores: "My cat/1" is saved as My_cat_1.png.
		name.setText("My cat/1");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertNotNull(BitmapFactory.decodeFile(new File(pictures, "My_cat_1.png").getPath()));

		// a picture that cannot be written reports no success
		assertTrue(new File(pictures, "Dir.png/x").mkdirs());
		click(R.id.btnSave);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("Dir");
		ShadowToast.reset();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(0, ShadowToast.shownToastCount());

		// Share right after Next, while the old step still fades out in "back"
		activity.findViewById(R.id.btnNext).performClick();
		activity.findViewById(R.id.btnShare).performClick();
		View back = activity.findViewById(R.id.imgMain_back);
		assertEquals(View.VISIBLE, back.getVisibility());
		// Drawing the fading back view moves its animation along before the share goes out.
		back.draw(new Canvas(Bitmap.createBitmap(back.getWidth(), back.getHeight(), Bitmap.Config.ARGB_8888)));
		ShadowLooper.idleMainLooper();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/png", send.getType());
		// The shared text is the store link with a referrer parameter.
		assertEquals("https://play.google.com/store/apps/details?id=com.quavetix.dfdasd&referrer=123",
				send.getStringExtra(Intent.EXTRA_TEXT));
		// The share file must exist, and it is removed so the directory trick below can take its
		// place.
		assertTrue(new File(pictures, "how2draw.png").delete());

		// a share file that cannot be written shares nothing
		assertTrue(new File(pictures, "how2draw.png/x").mkdirs());
		click(R.id.btnShare);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void aLessonWithoutStepsOrAdHostOpensAndCloses() {
		// With no ad host and lesson 9, which has no steps and no counter extra, the screen must
		// still open and close on the back key.
		BaseActivity.activity = null;
		Intent intent = new Intent(ctx, PaintLessonActivity.class).putExtra("title", "Title")
				.putExtra("appid", 1).putExtra("lessonid", 9);
		PaintLessonActivity empty = Robolectric.buildActivity(PaintLessonActivity.class, intent).setup().get();
		assertEquals(0, empty.imgCount);
		empty.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(empty.isFinishing());
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Renders the whole view, picture and strokes, into a fresh ARGB bitmap for sameAs
	 * comparisons.
	 */
	private Bitmap snapshot() {
		Bitmap bmp = Bitmap.createBitmap(paintView.getWidth(), paintView.getHeight(), Bitmap.Config.ARGB_8888);
		paintView.draw(new Canvas(bmp));
		return bmp;
	}

	/** One finger across the middle of the view. */
	private static void swipe(View v) {
		// Starts at 30% of the width, moves through 50% to 70% and lifts there, all at half
		// height, then idles the looper.
		float y = v.getHeight() / 2f;
		touch(v, MotionEvent.ACTION_DOWN, v.getWidth() * 0.3f, y);
		touch(v, MotionEvent.ACTION_MOVE, v.getWidth() * 0.5f, y);
		touch(v, MotionEvent.ACTION_MOVE, v.getWidth() * 0.7f, y);
		touch(v, MotionEvent.ACTION_UP, v.getWidth() * 0.7f, y);
		ShadowLooper.idleMainLooper();
	}

	private static void touch(View v, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now, with meta state 0; the event is recycled once
		// dispatched.
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}
}
