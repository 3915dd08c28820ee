/*
 * Runs a full-screen advert as a series of numbered stages inside one activity. showStage asks
 * createStage for the view of the current stage, skips any stage that yields none, and swaps the
 * view into a two-slot ViewFlipper. Once stage reaches 4, it reports the session once and
 * finishes. The stage and start time survive recreation through the saved instance state. Resume,
 * focus and pause are forwarded to the current stage view, and in stage 2 key handling is
 * restricted.
 */
package com.vungle.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ViewFlipper;

import java.util.ArrayList;

public class VungleAdvert extends Activity {
    // set once the session has been reported
    private boolean reported = false;
    // current stage
    int stage;
    // holds the views of the current and previous stage
    private ViewFlipper flipper = null;
    // flipper slot the next stage view goes into
    private int nextSlot = 0;
    // whether each flipper slot already holds a view
    private boolean[] slotFilled = new boolean[] {false, false};
    // elapsed realtime at which the advert started
    private long startTime = Long.MIN_VALUE;
    // activity is resumed
    boolean resumed = false;
    // window has focus
    boolean focused = false;
    // current stage
    v current = null;
    // previous stage
    v previous = null;

    // Copies the values held by ay.d() into a new j and resets them.
    static j takeViewRecord() {
        // The three values are copied out of ay.d() before ay.a swaps in a fresh j, so the
        // snapshot keeps them after the reset.
        j snapshot = new j();
        snapshot.a = ay.d().a;
        snapshot.b = ay.d().b;
        snapshot.c = ay.d().c;
        ay.a(new j());
        return snapshot;
    }

    static void openClickTarget(VungleAdvert advert, String target) {
        AdvertSettings config = ay.a().settings;
        // An empty target falls back to settings field d, then to c; when d is used, c is still
        // handed to f.a after f.a() runs.
        if (TextUtils.isEmpty(target)) {
            target = config.d;
            if (TextUtils.isEmpty(target)) {
                target = config.c;
            } else {
                String fallback = config.c;
                com.vungle.sdk.a.a.f.a();
                com.vungle.sdk.a.a.f.a(fallback);
            }
        }
        // The chosen target is passed to a q bound to this advert and run on the UI thread.
        advert.runOnUiThread(new q(advert).a(target));
    }

    final void nextStage() {
        if (!this.isFinished()) {
            ++this.stage;
        }

    }

    private static String fileUri(String path) {
        return path == null?null:"file://" + path;
    }

    private boolean isFinished() {
        // Stage 4 or higher counts as finished; nextStage never moves stage past 4.
        return this.stage >= 4;
    }

    /**
     * Returns null for stages 0 and 4, for any unknown stage, or when building the stage throws
     * v.a; showStage then moves on to the next stage.
     */
    private v createStage(int stage) {
        v result = null;
        aj current;
        switch(stage) {
            case 0:
            default:
                break;
            case 1:
                current = aj.e();
                // Stage 1 is skipped when aj.e() returns null, because createStage then returns
                // null.
                if(current == null) {
                    break;
                }

                try {
                    result = new x(this, fileUri(current.a.c()), new r(this));
                } catch (v.a ignored) {
                    ;
                }
                break;
            case 2:
                String path = aj.e().a.b();
                int kk = ay.a().settings.l;
                int vk = ay.a().settings.k;

                try {
                    result = new y(this, path, kk, vk, new s(this));
                } catch (v.a ignored) {
                    break;
                }
                ((y)result).a(ak.F);
                break;
            case 3:
                String k = fileUri(aj.e().a.d());

                try {
                    result = new w(this, k, new t(this));
                } catch (v.a ignored) {
                    ;
                }
                break;
            case 4:
                result = null;
        }

        return result;
    }

    final void showStage() {
        // Each pass tries one stage and advances by one when it yields no view, stopping at the
        // first view or at stage 4.
        while(true) {
            v last = this.current;
            this.current = this.createStage(this.stage);
            if (this.current != null) {
                this.previous = last;
                // Slots alternate: the first view goes to slot 0, the second to slot 1, and the
                // third replaces slot 0. The flipper therefore holds at most the current and
                // previous views.
                if (this.slotFilled[this.nextSlot]) {
                    this.flipper.removeViewAt(this.nextSlot);
                }

                this.slotFilled[this.nextSlot] = true;
                this.flipper.addView(this.current.a(), this.nextSlot);
                this.flipper.setDisplayedChild(this.nextSlot);
                this.nextSlot = 1 - this.nextSlot;
                return;
            }

            if (this.isFinished()) {
                break;
            }

            this.nextStage();
        }

        // Reached only when no stage from the current one up to 4 produced a view.
        this.reportEnd();
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // A recreated activity resumes at its saved stage with the original start time, so the
            // reported duration spans the whole session. A fresh start goes from stage 0 to 1.
            if (savedInstanceState != null) {
                this.stage = savedInstanceState.getInt("stage");
                this.startTime = savedInstanceState.getLong("start");
            } else {
                this.stage = 0;
                this.startTime = SystemClock.elapsedRealtime();
                this.nextStage();
            }

            ak.a(true);
            this.flipper = new m(this);
            this.flipper.setInAnimation(this, android.R.anim.slide_in_left);
            this.flipper.setOutAnimation(this, android.R.anim.fade_out);
            this.flipper.setAnimateFirstView(true);
            // The listener u is attached to the in animation; with setAnimateFirstView, the first
            // view also slides in.
            this.flipper.getInAnimation().setAnimationListener(new u(this));
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.setContentView(this.flipper);
            if (ba.f(ak.e()) != null) {
                // When ba.f returns non-null, stage is set to 4, so showStage goes straight to the
                // report and finish.
                this.stage = 4;
            }

            this.showStage();
        } catch (Throwable error) {
            ay.a(error);
            this.stage = 4;
            this.reportEnd();
            this.finish();
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onCreate.
        outState.putInt("stage", this.stage);
        outState.putLong("start", this.startTime);
    }

    @Override
    public void onBackPressed() {
        // Reported before super.onBackPressed finishes the activity; any later call to reportEnd
        // does nothing.
        this.reportEnd();
        super.onBackPressed();
    }

    // Reports the end of the advert session, only once.
    private void reportEnd() {
        // The reported flag keeps back, errors and the end of the stages from reporting more than
        // once.
        if (!this.reported) {
            // Example: a start at 10000 ms and an end at 25000 ms gives 15000, which is stored in
            // ay.c().b.
            long durationMillis = SystemClock.elapsedRealtime() - this.startTime;
            this.reported = true;
            ay.c().b = durationMillis;
            ak.a(false);
            ak.k = true;
            al reporter = new al(ak.e());
            if (ak.i) {
                String label = e.t;
                ay.a(ay.c().a());
                ArrayList<j> entries = ay.c().d;
                double duration = 0.0D;
                double watch = 0.0D;

                // After the loop, duration holds b of the last entry, while watch holds the
                // largest c across all entries.
                for (j entry : entries) {
                    duration = entry.b;
                    watch = entry.c > watch ? entry.c : watch;
                }

                if (entries.size() > 0) {
                    // Both values are divided by 1000, so a watch of 12500 becomes 12.5. The call
                    // is skipped when there are no entries.
                    e.a(watch / 1000.0D, duration / 1000.0D);
                }

                ay.a(new i());
                if (ba.e(reporter.b)) {
                    reporter.a();
                } else {
                    reporter.c = 5;
                    reporter.c();
                }
            }

            // A second al is built and its b() runs on every first report, whether or not ak.i is
            // set.
            new al(ak.e()).b();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // current.b() runs only when this call makes the activity both resumed and focused, so the
        // later focus event does not repeat it.
        if (this.current != null && !this.resumed && this.focused) {
            this.current.b();
        }

        this.resumed = true;
        VunglePub.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // This mirrors onResume: b() fires when focus arrives after the resume, and not again for
        // a second focus gain.
        if (this.current != null && this.resumed && !this.focused && hasFocus) {
            this.current.b();
        }

        this.focused = hasFocus;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (this.current != null) {
            // c() runs on every pause, while b() waits until the activity is both resumed and
            // focused again.
            this.current.c();
        }

        this.resumed = false;
        VunglePub.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean blockEventToFlipper;
        // Outside stage 2, keys get the default Activity handling.
        if (this.stage != 2) {
            blockEventToFlipper = super.onKeyDown(keyCode, event);
        } else {
            // ak.D decides which flag applies: ak.t when it is false, ak.u when it is true.
            boolean isIncentivized = ak.t && !ak.D || ak.u && ak.D;
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_MUTE) {
                blockEventToFlipper = super.onKeyDown(keyCode, event);
            } else {
                // Back stops the video only for incentivized ads, after recording "back";
                // otherwise back is ignored.
                if (isIncentivized && keyCode == KeyEvent.KEYCODE_BACK) {
                    // The cast holds because in stage 2 current is the y built by createStage; a
                    // failed stage 2 would already have moved stage on.
                    y videoStage = (y)this.current;
                    ay.c().a("back");
                    videoStage.d();
                }

                // In stage 2, every key other than volume and mute is consumed here.
                blockEventToFlipper = true;
            }
        }

        return blockEventToFlipper;
    }
}
