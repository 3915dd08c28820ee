package com.quavetix.dfdasd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import biz.welretia.rzrrm.MainListActivity;
import biz.welretia.rzrrm.R;

/**
 * The host's part of a start under Robolectric: stores the content server's address
 * (-Dcontent.url) in the app's settings, creates the launcher, lets it unpack the bundle, follows
 * the intent it starts to the main list and prints what that screen shows; a picture of the
 * screen goes to target/main-list.png.
 * Run: mvn test -Dtest=AppStart -Dcontent.url=http://127.0.0.1:8765
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		String url = System.getProperty("content.url");
		if (url != null) {
			RuntimeEnvironment.getApplication().getSharedPreferences("H2D_PREFS", 0).edit()
					.putString("UpdateURL", url).commit();
		}
		Activity launcher = Robolectric.buildActivity(BannerAdActivity.class).setup().get();
		Intent next = null;
		for (int i = 0; i < 1000 && next == null; i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
			next = shadowOf(launcher).getNextStartedActivity();
		}
		Activity main = Robolectric.buildActivity(MainListActivity.class, next).setup().get();
		ShadowLooper.idleMainLooper();

		System.out.println(main.getTitle());
		ExpandableListView list = (ExpandableListView) main.findViewById(R.id.list);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		for (int g = 0; g < adapter.getGroupCount() - 1; g++) {
			View group = adapter.getGroupView(g, list.isGroupExpanded(g), null, list);
			System.out.println(((TextView) group.findViewById(R.id.txtTitle)).getText());
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				Map<?, ?> pack = (Map<?, ?>) adapter.getChild(g, c);
				System.out.println("  " + pack.get("text") + " (" + pack.get("text2") + ")"
						+ ("".equals(pack.get("loaded")) ? "" : " not loaded"));
			}
		}
		View root = main.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/main-list.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
