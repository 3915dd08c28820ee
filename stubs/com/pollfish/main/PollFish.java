// Stand-in for the Pollfish survey SDK. init() with an activity that implements the listener
// interfaces has a survey ready and reports it received; show() opens the survey, which then
// reports itself completed and closed; the stand-in has no panel for hide() to hide. Each report
// comes on a later turn of the main looper, as the real SDK's do.
package com.pollfish.main;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.pollfish.constants.Position;
import com.pollfish.interfaces.PollfishClosedListener;
import com.pollfish.interfaces.PollfishOpenedListener;
import com.pollfish.interfaces.PollfishSurveyCompletedListener;
import com.pollfish.interfaces.PollfishSurveyReceivedListener;

public final class PollFish {
	static Activity activity;
	static boolean surveyReady;
	static final Handler handler = new Handler(Looper.getMainLooper());

	public static void init(Activity host, String apiKey, Position position, int padding) {
		activity = host;
		surveyReady = true;
		handler.post(new Runnable() {
			public void run() {
				if (activity instanceof PollfishSurveyReceivedListener)
					((PollfishSurveyReceivedListener) activity).onPollfishSurveyReceived(false);
			}
		});
	}

	public static void show() {
		if (!surveyReady) return;
		surveyReady = false;
		final Activity host = activity;
		handler.post(new Runnable() {
			public void run() {
				if (host instanceof PollfishOpenedListener)
					((PollfishOpenedListener) host).onPollfishOpened();
				if (host instanceof PollfishSurveyCompletedListener)
					((PollfishSurveyCompletedListener) host).onPollfishSurveyCompleted(false);
				if (host instanceof PollfishClosedListener)
					((PollfishClosedListener) host).onPollfishClosed();
			}
		});
	}

	public static void hide() {
	}
}
