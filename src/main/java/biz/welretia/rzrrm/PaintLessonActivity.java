/*
 * Runs a drawing lesson. It lists one lesson's step images from files under resources.extStore,
 * shows them one at a time behind a PaintView the user draws on, and offers tools for color,
 * width, opacity, eraser, undo, redo, zoom reset, save and share. onCreate reads the app id,
 * lesson id and title from the intent, builds the mStrings path table and wires every toolbar
 * button. Next and Prev move the shared position index and call SetPicture, which fades the new
 * step in. The dragMode and eraseMode flags mirror the PaintView's mode and change only through
 * dragMode, editMode and changeEraserMode, so the button images stay in step; Save and Share write
 * the view's drawing cache to PNG files.
 */
package biz.welretia.rzrrm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources.NotFoundException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Toast;

import biz.pelveno.app.painter.ColorPickerDialog;
import biz.pelveno.app.painter.PaintView;

import com.flurry.android.FlurryAgent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Receives the picked color from ColorPickerDialog through colorChanged and passes it on to the
 * PaintView.
 */
public class PaintLessonActivity extends Activity implements
		ColorPickerDialog.OnColorChangedListener {

	/**
	 * App and Lesson come from the "appid" and "lessonid" extras and pick the lesson folder;
	 * imgCount is the number of step files found there and sizes mStrings.
	 */
	int App, Lesson;
	int imgCount;

	String Title;

	// AD Stuff
	BaseActivity adController;
	final String LOG_TAG = "myLogs";
	final String LOG_AD = "myAds";

	// Global view properties
	ImageView back;
	ImageView btnSave;
	ImageView btnRedo;
	ImageView btnUndo;
	ImageView btnEraser;
	ImageView btnDrag;

	/**
	 * Static so the static setWidht can reach it; it holds the view of the most recently created
	 * instance, so setWidht needs an onCreate to have run first.
	 */
	static PaintView imgMain;

	private AppHelper mtools;
	ResourceReader resources;
	Context context;

	// Array to save file names
	private String[] mStrings;

	/**
	 * Set by dragMode() and cleared by editMode(); the click handlers test it to decide whether to
	 * leave drag mode before a painting tool is used.
	 */
	private boolean dragMode = true;
	/**
	 * True while the eraser is on; only changeEraserMode flips it, together with the PaintView's
	 * mode and the eraser button image.
	 */
	private boolean eraseMode = false;

	// Counter on what picture of set is displayed
	int position = 0;
	/**
	 * Marks that onCreate already attached the ad view, so onResume does not attach it a second
	 * time.
	 */
	boolean hasAd = false;

	@Override
	protected void onStart() {
		super.onStart();

		// The session runs until onStop ends it, using the key stored in R.string.flurry.
		FlurryAgent.onStartSession(this, getString(R.string.flurry));
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	// Destroy ad when leaving with the back key
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retValue = false;

		// The back key is consumed on both press and release; on press the ad is destroyed and the
		// activity finishes, so the default back handling never runs. Other keys return false
		// without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			switch (event.getAction()) {
			case KeyEvent.ACTION_DOWN:
				if (adController != null)
					adController.destroyAd();
				finish();
				break;
			case KeyEvent.ACTION_UP:
				break;
			default:
				break;
			}
			retValue = true;
		} else {
			retValue = false;
		}

		return retValue;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Set ad view
		if (!hasAd && mtools.isOnline() && adController != null) {
			// Attaches the ad when onCreate could not, for example because the device was offline
			// when the activity was created.
			LinearLayout mainLayout = (LinearLayout) findViewById(R.id.canvas);
			adController.setAdView(mainLayout);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;

		resources = new ResourceReader(this);
		setContentView(R.layout.activity_canvas);
		imgMain = (PaintView) findViewById(R.id.imgMain);
		back = (ImageView) findViewById(R.id.imgMain_back);

		mtools = new AppHelper(this);
		// The ad controller is a static reference held by BaseActivity; when it is null, no ad
		// code runs in this activity.
		adController = BaseActivity.activity;
		LinearLayout mainLayout = (LinearLayout) findViewById(R.id.canvas);
		mainLayout.setBackgroundColor(Color.WHITE);

		// Set ad view
		if (mainLayout != null & adController != null) {
			if (mtools.isOnline()) {
				hasAd = true;
				adController.setAdView(mainLayout);
			}
		}

		// Get parameters from previous activity
		Bundle b = getIntent().getExtras();
		// The starting intent must carry extras; missing int keys read as 0 and a missing title as
		// null.
		App = b.getInt("appid");
		Lesson = b.getInt("lessonid");
		Title = b.getString("title");
		setTitle(Title);

		// Get current lesson structure
		String strAsset = String.format("app%02d/lesson%02d", App, Lesson);

		// Get the number of files in the current directory
		imgCount = mtools
				.getFileCount(resources.extStore.getAbsolutePath()
						+ "/assets/" + strAsset + "/", ".png", "step_");

		// Both counts use the same folder and the step_ prefix, so imgCount is PNG steps plus JPG
		// steps; for App 3 and Lesson 12 the folder is extStore/assets/app03/lesson12/.
		imgCount += mtools.getFileCount(resources.extStore.getAbsolutePath()
				+ "/assets/" + strAsset + "/", ".jpg", "step_");

		Log.d(LOG_TAG, "Title:" + Title + " Lesson: " + Lesson + " Steps: "
				+ imgCount);

		// One path per index; index i looks only for the file named after i, so the steps must be
		// numbered step_00, step_01 and so on without gaps.
		mStrings = new String[imgCount];

		// Fill file name structures
		for (int i = 0; i < imgCount; i++) {
			// A PNG wins when it exists; otherwise the JPG path is stored without a check, so a
			// missing file shows up only when SetPicture fails to open it. For i = 3 the names
			// tried are step_03.png, then step_03.jpg.
			String strAssetFile = String.format("step_%02d.png", i);

			if (new File(resources.extStore.getAbsolutePath() + "/assets/"
					+ strAsset + "/" + strAssetFile).exists()) {
				mStrings[i] = resources.extStore.getAbsolutePath() + "/assets/"
						+ strAsset + "/" + strAssetFile;
				continue;
			}

			strAssetFile = String.format("step_%02d.jpg", i);
			mStrings[i] = resources.extStore.getAbsolutePath() + "/assets/"
					+ strAsset + "/" + strAssetFile;
		}

		try {
			// Shows step 0 at startup. If the file cannot be opened, or the lesson has no steps,
			// the canvas simply stays without a base image.
			InputStream istr = new FileInputStream(mStrings[position]);
			// position is still 0 here, so this loads the first step's path.
			imgMain.setImageBitmap(BitmapFactory.decodeStream(istr));
			istr.close();

		} catch (IOException | ArrayIndexOutOfBoundsException e) {

		}

		// display next button
		final ImageView btnNext = (ImageView) findViewById(R.id.btnNext);
		btnNext.setScaleType(ScaleType.FIT_CENTER);
		btnNext.setImageBitmap(resources.getBitmap("tl_next"));
		// A lesson of one step starts on its last step, so Next starts hidden.
		if (position >= imgCount - 1)
			btnNext.setVisibility(View.INVISIBLE);
		// Each button's touch listener only swaps in the pressed image on down and the normal
		// image on up; returning false lets the view go on to its click listener, which does the
		// real work.
		btnNext.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btnNext.setImageBitmap(resources.getBitmap("tl_next_on"));
					break;
				case MotionEvent.ACTION_UP:
					btnNext.setImageBitmap(resources.getBitmap("tl_next"));
					break;
				}
				return false;
			}
		});

		// display previous button
		final ImageView btnPrev = (ImageView) findViewById(R.id.btnPrev);
		btnPrev.setScaleType(ScaleType.FIT_CENTER);
		btnPrev.setImageBitmap(resources.getBitmap("tl_back"));
		btnPrev.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btnPrev.setImageBitmap(resources.getBitmap("tl_back_on"));
					break;
				case MotionEvent.ACTION_UP:
					btnPrev.setImageBitmap(resources.getBitmap("tl_back"));
					break;
				}
				return false;
			}
		});

		// display Color picker button
		final ImageView btnColor = (ImageView) findViewById(R.id.btnColor);
		btnColor.setScaleType(ScaleType.FIT_CENTER);
		btnColor.setImageBitmap(resources.getBitmap("tl_colorpick"));
		btnColor.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btnColor.setImageBitmap(resources
							.getBitmap("tl_colorpick_on"));
					break;
				case MotionEvent.ACTION_UP:
					btnColor.setImageBitmap(resources
							.getBitmap("tl_colorpick"));
					break;
				}
				return false;
			}
		});

		// display Clear Canvas button
		final ImageView btnClear = (ImageView) findViewById(R.id.btnClear);
		btnClear.setScaleType(ScaleType.FIT_CENTER);
		btnClear.setImageBitmap(resources.getBitmap("tl_clear"));
		btnClear.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btnClear.setImageBitmap(resources.getBitmap("tl_clear_on"));
					break;
				case MotionEvent.ACTION_UP:
					btnClear.setImageBitmap(resources.getBitmap("tl_clear"));
					break;
				}
				return false;
			}
		});

		// display Opacity button
		final ImageView btnOpacity = (ImageView) findViewById(R.id.btnOpacity);
		btnOpacity.setScaleType(ScaleType.FIT_CENTER);
		btnOpacity.setImageBitmap(resources.getBitmap("tl_trans"));
		btnOpacity.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btnOpacity.setImageBitmap(resources
							.getBitmap("tl_trans_on"));
					break;
				case MotionEvent.ACTION_UP:
					btnOpacity.setImageBitmap(resources.getBitmap("tl_trans"));
					break;
				}
				return false;
			}
		});

		// display Width button
		final ImageView btnWidth = (ImageView) findViewById(R.id.btnWidth);
		btnWidth.setScaleType(ScaleType.FIT_CENTER);
		btnWidth.setImageBitmap(resources.getBitmap("tl_brush"));
		btnWidth.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btnWidth.setImageBitmap(resources
							.getBitmap("tl_brush_on"));
					break;
				case MotionEvent.ACTION_UP:
					btnWidth.setImageBitmap(resources.getBitmap("tl_brush"));
					break;
				}
				return false;
			}
		});
		btnEraser = (ImageView) findViewById(R.id.btnEraser);
		btnEraser.setScaleType(ScaleType.FIT_CENTER);
		btnEraser.setImageBitmap(resources.getBitmap("tl_erase"));
		// On release this resets the image to tl_erase, but the click handler runs after the touch
		// listener, and changeEraserMode then sets the final image, tl_editor while erasing.
		btnEraser.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btnEraser.setImageBitmap(resources
							.getBitmap("tl_erase_on"));
					break;
				case MotionEvent.ACTION_UP:
					btnEraser.setImageBitmap(resources.getBitmap("tl_erase"));
					break;
				}
				return false;
			}
		});

		// display Share button
		ImageView btnShare = (ImageView) findViewById(R.id.btnShare);
		btnShare.setScaleType(ScaleType.FIT_CENTER);
		btnShare.setImageBitmap(resources.getBitmap("tl_share"));
		btnShare.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btnShare.setImageBitmap(resources
							.getBitmap("tl_share_on"));
					break;
				case MotionEvent.ACTION_UP:
					btnShare.setImageBitmap(resources.getBitmap("tl_share"));
					break;
				}
				return false;
			}
		});

		// display Drag button
		btnDrag = (ImageView) findViewById(R.id.btnDrag);
		btnDrag.setScaleType(ScaleType.FIT_CENTER);
		btnDrag.setImageBitmap(resources.getBitmap("tl_edit"));
		// The click handler runs after this release step, so dragMode or editMode sets the final
		// image: tl_edit in drag mode, tl_drag in edit mode.
		btnDrag.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btnDrag.setImageBitmap(resources.getBitmap("tl_edit_on"));
					break;
				case MotionEvent.ACTION_UP:
					btnDrag.setImageBitmap(resources.getBitmap("tl_edit"));
					break;
				}
				return false;
			}
		});

		// display view for Opacity pop-up
		final SeekBar opacityBar = (SeekBar) findViewById(R.id.seekBar);
		final SeekBar widthBar = (SeekBar) findViewById(R.id.widthBar);
		// This is called before widthBar's listener is attached below, so it moves the thumb
		// without calling setWidht; the PaintView keeps its own width until the user moves the
		// bar.
		widthBar.setProgress(30);

		// display magnifier button
		ImageView magnifier = (ImageView) findViewById(R.id.btnMagnifier);
		magnifier.setScaleType(ScaleType.FIT_CENTER);
		magnifier.setImageBitmap(resources.getBitmap("tl_zoom"));
		magnifier.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					magnifier.setImageBitmap(resources.getBitmap("tl_zoom_on"));
					break;
				case MotionEvent.ACTION_UP:
					magnifier.setImageBitmap(resources.getBitmap("tl_zoom"));
					break;
				}
				return false;
			}
		});

		// display Undo button
		btnUndo = (ImageView) findViewById(R.id.btnUndo);
		btnUndo.setScaleType(ScaleType.FIT_CENTER);
		btnUndo.setImageBitmap(resources.getBitmap("tl_undo"));
		btnUndo.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btnUndo.setImageBitmap(resources.getBitmap("tl_undo_on"));
					break;
				case MotionEvent.ACTION_UP:
					btnUndo.setImageBitmap(resources.getBitmap("tl_undo"));
					break;
				}
				return false;
			}
		});

		// display Redu button
		btnRedo = (ImageView) findViewById(R.id.btnRedo);
		btnRedo.setScaleType(ScaleType.FIT_CENTER);
		btnRedo.setImageBitmap(resources.getBitmap("tl_redu"));
		btnRedo.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btnRedo.setImageBitmap(resources.getBitmap("tl_redu_on"));
					break;
				case MotionEvent.ACTION_UP:
					btnRedo.setImageBitmap(resources.getBitmap("tl_redu"));
					break;
				}
				return false;
			}
		});

		// display Save button
		btnSave = (ImageView) findViewById(R.id.btnSave);
		btnSave.setScaleType(ScaleType.FIT_CENTER);
		btnSave.setImageBitmap(resources.getBitmap("tl_save"));
		btnSave.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btnSave.setImageBitmap(resources.getBitmap("tl_save_on"));
					break;
				case MotionEvent.ACTION_UP:
					btnSave.setImageBitmap(resources.getBitmap("tl_save"));
					break;
				}
				return false;
			}
		});

		// setOn button Click
		magnifier.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Hides both bars and resets the PaintView's matrix; the painting mode is left as
				// it is.
				opacityBar.setVisibility(View.GONE);
				widthBar.setVisibility(View.GONE);

				Toast toast = Toast.makeText(context,
						resources.getString("toast_magnifier"),
						Toast.LENGTH_SHORT);
				toast.show();

				imgMain.resetMatrix();
			}
		});
		btnNext.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// position grows before SetPicture so the next step loads; with 5 steps, a click
				// at position 3 gives 4 = imgCount - 1 and hides Next. Prev is only made visible
				// here and never hidden, because Prev at position 0 leaves the lesson instead.
				position++;
				// Displays a next picture
				SetPicture(position);

				// Check positions to hide or make visible next/back buttons
				if (position == imgCount - 1) {
					btnNext.setVisibility(View.INVISIBLE);
				} else {
					btnPrev.setVisibility(View.VISIBLE);
				}
			}
		});
		// setOn button Click
		btnPrev.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// At the first step Prev finishes the activity instead of moving; otherwise it
				// steps back and shows Next again, since any earlier step has one after it.
				if (position > 0) {
					position--;
					SetPicture(position);
					if (position >= 0) {
						btnNext.setVisibility(View.VISIBLE);

					}
				} else {
					finish();
				}
			}
		});
		// setOn button Click
		btnColor.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				opacityBar.setVisibility(View.GONE);
				widthBar.setVisibility(View.GONE);

				// The dialog opens first, then the mode is set to plain painting, out of drag mode
				// and out of eraser mode, so the chosen color can be used at once. The dialog
				// answers later through colorChanged.
				showColorDialog();

				if (dragMode)
					editMode();

				// Enable Paint mode
				if (eraseMode)
					changeEraserMode();

			}
		});
		// setOn button Click
		btnDrag.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				opacityBar.setVisibility(View.GONE);
				widthBar.setVisibility(View.GONE);

				// Toggles between the two modes; dragMode() and editMode() each update the flag,
				// the PaintView, the button image and the Undo, Redo and Save buttons together.
				if (dragMode)
					editMode();
				else
					dragMode();

			}
		});
		// setOn button Click
		btnWidth.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Toast toast = Toast.makeText(context,
						resources.getString("toast_width"),
						Toast.LENGTH_SHORT);
				toast.show();

				// The width and opacity bars exclude each other: opening one hides the other.
				// Choosing a width also leaves drag mode.
				if (widthBar.getVisibility() == View.GONE) {
					widthBar.setVisibility(View.VISIBLE);
					opacityBar.setVisibility(View.GONE);
				} else {
					widthBar.setVisibility(View.GONE);
				}

				if (dragMode)
					editMode();

			}
		});
		// setOn button Click
		btnClear.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				opacityBar.setVisibility(View.GONE);
				widthBar.setVisibility(View.GONE);

				showClearDialog();
			}
		});
		// setOn button Click
		btnOpacity.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Unlike the width button, the opacity button does not switch out of drag mode.
				Toast toast = Toast.makeText(context,
						resources.getString("toast_opacity"),
						Toast.LENGTH_SHORT);
				toast.show();

				// A bar that is not currently shown is shown.
				if (opacityBar.getVisibility() != View.VISIBLE) {
					opacityBar.setVisibility(View.VISIBLE);
					widthBar.setVisibility(View.GONE);
				} else {
					opacityBar.setVisibility(View.GONE);
				}
			}
		});
		// setOn button Click
		btnEraser.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				opacityBar.setVisibility(View.GONE);
				widthBar.setVisibility(View.GONE);

				// The eraser toggles before the drag check, so pressing it in drag mode both turns
				// the eraser on and switches to edit mode; pressing it again while erasing turns
				// the eraser off.
				changeEraserMode();
				if (dragMode)
					editMode();
			}
		});

		btnShare.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				sharePaint();
			}
		});

		btnUndo.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Undo and Redo go straight to the PaintView; dragMode() hides these buttons and
				// editMode() shows them again.
				imgMain.Undo();

			}
		});

		btnRedo.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				imgMain.Redo();

			}
		});

		btnSave.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				savePaint();
			}
		});

		// seekbar tracking
		opacityBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Maps progress to a PaintView alpha that falls as the bar rises, for a bar of 0
				// to 100: progress 50 gives (100 - 50) * 2.55 = 127.5, truncated to 127, and
				// progress 100 gives 0.
				imgMain.setAlpha((int) ((100 - progress) * 2.55));
			}
		});

		widthBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Maps progress to a width of up to 80: progress 50 gives 0.5 * 80 = 40, and
				// progress 100 gives 80.
				imgMain.setWidht((int) ((progress / 100.0) * 80.0));
			}
		});
	}

	/**
	 * Toggles between eraser and paint. The flag, the toast, the button image and the PaintView
	 * mode change together, so callers test eraseMode before calling this to force paint mode.
	 */
	public void changeEraserMode() {

		if (eraseMode) {

			// Switch eraser mode
			Toast toast = Toast.makeText(context,
					resources.getString("toast_paint"), Toast.LENGTH_SHORT);
			toast.show();

			// Change bitmap on button
			btnEraser.setImageBitmap(resources.getBitmap("tl_erase"));

			// Reset mode
			eraseMode = false;

			// Enable Paint mode
			imgMain.paintMode();
		} else {
			// Switch paint mode
			Toast toast = Toast.makeText(context,
					resources.getString("toast_erase"), Toast.LENGTH_SHORT);
			toast.show();

			// Change bitmap on button
			btnEraser.setImageBitmap(resources.getBitmap("tl_editor"));

			// Set mode on
			eraseMode = true;

			// Enable erase mode
			imgMain.eraserMode();
		}
	}

	/**
	 * The dialog cannot be dismissed by back or by a touch outside it. Only Yes clears, and it
	 * also returns to paint mode if the eraser was on; No does nothing.
	 */
	protected void showClearDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle(resources.getString("dlg_clear_title"));
		alert.setMessage(resources.getString("dlg_clear_text"));
		alert.setCancelable(false);

		alert.setPositiveButton(resources.getString("dlg_btn_yes"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						imgMain.clear();

						// Reset erasemode
						if (eraseMode)
							changeEraserMode();
					}
				});

		alert.setNegativeButton(resources.getString("dlg_btn_no"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
		alert.show();
	}

	protected void showColorDialog() {
		// Opens with the current paint color selected; this activity is passed as the listener, so
		// the chosen color arrives in colorChanged.
		ColorPickerDialog colorCPD = new ColorPickerDialog(this, this,
				imgMain.mPaint.getColor());
		colorCPD.show();
	}

	protected void sharePaint() {

		// Destroying and rebuilding the cache makes getDrawingCache reflect the current drawing
		// rather than an older snapshot.
		imgMain.destroyDrawingCache();
		imgMain.buildDrawingCache(); // enabling cache
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("image/png");
		FileOutputStream fos = null;
		int imageQuality = 80;
		File path;

		// Writes to the shared Pictures folder when external storage is mounted, otherwise to the
		// app's private files directory; mkdir creates only the last folder level.
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			path = Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		} else {
			path = getFilesDir();
		}

		if (!path.exists()) {
			path.mkdir();
		}

		// The fixed name means each share overwrites the image written by the previous share.
		File theFile = new File(path + "/" + "how2draw.png");

		if (theFile.exists()) {
			theFile.delete();
		}

		try {
			// A failed createNewFile is only logged; the FileOutputStream below creates the file
			// itself, and only its failure stops the share.
			theFile.createNewFile();
		} catch (IOException e2) {
			e2.printStackTrace();
		}

		try {
			fos = new FileOutputStream(theFile);

		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			return;
		}

		BufferedOutputStream bos = new BufferedOutputStream(fos);
		// The quality value has no effect for PNG, which is lossless. Errors on close are ignored.
		imgMain.getDrawingCache().compress(Bitmap.CompressFormat.PNG,
				imageQuality, bos);
		try {
			bos.close();
		} catch (Exception e) {

		}

		Uri uri = Uri.parse("file://" + theFile.getAbsolutePath());

		share.putExtra(Intent.EXTRA_STREAM, uri);
		share.putExtra(Intent.EXTRA_TEXT, mtools.getMarketURI("123"));

		startActivity(Intent.createChooser(share, "Share Image"));
	}
	protected void savePaint() {

		// The bitmap is captured when Save is pressed, before the name dialog, so the file shows
		// the drawing as it was at that moment.
		imgMain.destroyDrawingCache();
		imgMain.buildDrawingCache(); // enabling cache
		Bitmap bm = imgMain.getDrawingCache();

		/**************************************************************/
		/*
		 * ALERT INITIALIZATION
		 */
		AlertDialog.Builder editalert = new AlertDialog.Builder(this);

		editalert.setTitle(resources.getString("dlg_save"));
		// Prefilled with the lesson title; after the replacements below, the text plus .png
		// becomes the file name.
		final EditText input = new EditText(this);

		input.setText(Title);
		LinearLayout.LayoutParams layParam = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		input.setLayoutParams(layParam);
		editalert.setView(input);
		editalert.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						String fileName = input.getText().toString();
						// Spaces, line breaks and slashes become underscores. For example,
						// "My cat" is saved as "My_cat.png". An existing file with the same name
						// is replaced.
						fileName = fileName.replace(" ", "_");
						fileName = fileName.replace("\n", "_");
						fileName = fileName.replace("/", "_");

						FileOutputStream fos = null;
						File path;

						// The same folder rule as in sharePaint: the public Pictures folder when
						// external storage is mounted, otherwise the app's files directory.
						if (Environment.MEDIA_MOUNTED.equals(Environment
								.getExternalStorageState())) {
							path = Environment
									.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
						} else {
							path = getFilesDir();
						}

						if (!path.exists()) {
							path.mkdir();
						}

						File theFile = new File(path + "/" + fileName + ".png");

						// Delete old copy of file if exists
						if (theFile.exists()) {
							theFile.delete();
						}

						try {
							theFile.createNewFile();
						} catch (IOException e2) {
							e2.printStackTrace();
						}

						try {
							fos = new FileOutputStream(theFile);
						} catch (FileNotFoundException e1) {
							e1.printStackTrace();
							// Returning here skips the toast, so a failed save gives no message
							// beyond the log.
							return;
						}

						BufferedOutputStream bos = new BufferedOutputStream(
								fos);

						int imageQuality = 80;
						bm.compress(Bitmap.CompressFormat.PNG, imageQuality,
								bos);

						try {
							bos.close();
						} catch (Exception e) {

						}
						// The toast shows the full path of the written file after the
						// saved-message text.
						Toast toast = Toast.makeText(getApplicationContext(),
								resources.getString("toast_save")
										+ theFile.toString(), Toast.LENGTH_LONG);
						toast.show();
					}
				});
		editalert.show();
	}

	/**
	 * Loads the step at the given index into the canvas with a fade; the parameter hides the field
	 * of the same name. An index outside mStrings is caught and nothing changes, not even the
	 * title; a file that cannot be opened is logged and replaced by the icon_default drawable.
	 */
	void SetPicture(int position) {
		try {
			imgMain.destroyDrawingCache();
			Log.d(LOG_TAG, "pos: " + position + " val: "
					+ mStrings[position]);

			// Try to open the file and set image
			try {
				// decodeStream reads the whole file before the stream is closed, so the animation
				// receives a fully decoded bitmap.
				InputStream istr = new FileInputStream(mStrings[position]);

				// Fade-in image
				ImageViewAnimatedChange(PaintLessonActivity.this, imgMain,
						BitmapFactory.decodeStream(istr));
				istr.close();
			} catch (IOException e) {
				e.printStackTrace();
				Log.d(LOG_TAG, "File not found: " + mStrings[position]);
				imgMain.setImageDrawable(resources.getDrawable("icon_default"));
			}

			// The header shows the zero-based step number over the last index. For example, with 5
			// steps at position 2 it reads "Title 2 / 4".
			// Show position in activity header
			setTitle(Title + " " + position + " / " + (imgCount - 1));

		} catch (NotFoundException e) {
			e.printStackTrace();
		} catch (ArrayIndexOutOfBoundsException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Enters drag mode: sets the flag, switches the PaintView, shows the tl_edit image and hides
	 * Undo, Redo and Save, which editMode shows again.
	 */
	public void dragMode() {
		dragMode = true;

		imgMain.dragMode();

		// Show that we are in drag mode
		btnDrag.setImageBitmap(resources.getBitmap("tl_edit"));

		// Hide all other buttons we don't need
		btnUndo.setVisibility(View.INVISIBLE);
		btnRedo.setVisibility(View.INVISIBLE);
		btnSave.setVisibility(View.INVISIBLE);

		Toast toast = Toast.makeText(this, resources.getString("toast_drag"),
				Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * Cross-fades an ImageView to a new bitmap using the back overlay. A copy of the view's
	 * current drawing cache goes into back, which fades out and hides itself at the end while v
	 * fades in with the new image. The copy keeps the old picture apart from the cache, which
	 * SetPicture destroys before each change.
	 */
	public void ImageViewAnimatedChange(Context c, final ImageView v,
			final Bitmap new_image) {
		v.setDrawingCacheEnabled(true);
		v.buildDrawingCache();
		back.setVisibility(View.VISIBLE);
		back.setImageBitmap(Bitmap.createBitmap(v.getDrawingCache()));

		Animation anim_in = AnimationUtils.loadAnimation(c, android.R.anim.fade_in);
		Animation anim_out = AnimationUtils.loadAnimation(c, android.R.anim.fade_out);
		// The new image is set before either animation starts, so the old picture stays visible
		// only through back.
		v.setImageBitmap(new_image);

		anim_out.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Make background invisible
				back.setVisibility(View.INVISIBLE);
			}
		});

		back.startAnimation(anim_out);
		v.startAnimation(anim_in);
	}

	@Override
	public void colorChanged(int color) {
		imgMain.colorChanged(color);
	}

	/**
	 * Static entry point that sets the brush width on the shared imgMain from outside an instance.
	 */
	public static void setWidht(int w) {
		imgMain.setWidht(w);
	}

	/**
	 * Enters edit mode: clears the flag, switches the PaintView, shows the tl_drag image on the
	 * toggle button and shows Undo, Redo and Save again. Eraser mode is left unchanged.
	 */
	public void editMode() {
		dragMode = false;

		imgMain.editMode();

		// Show that we are in paint mode
		btnDrag.setImageBitmap(resources.getBitmap("tl_drag"));

		// Show all other buttons we hidden in Drag mode
		btnUndo.setVisibility(View.VISIBLE);
		btnRedo.setVisibility(View.VISIBLE);
		btnSave.setVisibility(View.VISIBLE);

		Toast toast = Toast.makeText(this, resources.getString("toast_paint"),
				Toast.LENGTH_SHORT);
		toast.show();
	}
}
