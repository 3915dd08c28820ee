package com.vungle.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.ViewFlipper;

import java.util.ArrayList;

/**
 * Shows an advert as a series of stages in a two-slot ViewFlipper: stage 1 builds an x, stage 2 a
 * y, stage 3 a w, and stage 4 ends the session.
 */
public class VungleAdvert extends Activity {
    // set once the session has been reported
    private boolean c = false;
    // current stage
    int g;
    // holds the views of the current and previous stage
    private ViewFlipper d = null;
    // flipper slot the next stage view goes into
    private int e_3 = 0;
    // whether each flipper slot already holds a view
    private Boolean[] f_3 = new Boolean[] {false, false};
    // elapsed realtime at which the advert started
    private long h = Long.MIN_VALUE;
    // activity is resumed
    boolean i = false;
    // window has focus
    boolean j = false;
    // current stage
    v a = null;
    // previous stage
    v b = null;

    // Copies the values held by ay.d() into a new j and resets them.
    static j access$700() {
        // Reads before resetting, so the returned copy holds the values from before ay.a stores a
        // new j.
        j snapshot = new j();
        snapshot.a = ay.d().a;
        snapshot.b = ay.d().b;
        snapshot.c = ay.d().c;
        ay.a(new j());
        return snapshot;
    }

    static void access$900(VungleAdvert advert, String target) {
        a_2 config = ay.a().e_3;
        // An empty target falls back to config.d, then config.c; when config.d is used, config.c
        // is still handed to f.a.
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
        advert.runOnUiThread(new q(advert).a(target));
    }

    final void b() {
        if (!this.c()) {
            ++this.g;
        }

    }

    private static String a(String path) {
        // Turns a local path into a file URI and passes null through.
        return path == null?null:"file://" + path;
    }

    private boolean c() {
        // Stage 4 or higher counts as finished; b never moves g past 4.
        return this.g >= 4;
    }

    /**
     * Returns null for stages 0 and 4, for any unknown stage, or when building the stage throws
     * v.a; d then moves on to the next stage.
     */
    private v a(int stage) {
        Object result = null;
        aj current;
        switch(stage) {
            case 0:
            default:
                break;
            case 1:
                current = aj.e();
                if(current == null) {
                    break;
                }

                try {
                    result = new x(this, a(current.a.c()), new r(this));
                } catch (v.a ignored) {
                    ;
                }
                break;
            case 2:
                // Unlike case 1, this does not check aj.e() for null, so a missing value throws
                // here and onCreate's catch ends the advert.
                String path = aj.e().a.b();
                int kk = ay.a().e_3.l;
                int vk = ay.a().e_3.k;

                try {
                    result = new y(this, path, kk, vk, new s(this));
                } catch (v.a ignored) {
                    break;
                }
                ((y)result).a(ak.F);
                break;
            case 3:
                String k = a(aj.e().a.d());

                try {
                    result = new w(this, k, new t(this));
                } catch (v.a ignored) {
                    ;
                }
                break;
            case 4:
                result = null;
        }

        return (v)result;
    }

    final void d() {
        // Skips every stage that yields no view until one does or the end is reached, which
        // reports the session and closes.
        while(true) {
            String message = "Showing stage for: " + this.g;
            v last = this.a;
            this.a = this.a(this.g);
            if (this.a != null) {
                this.b = last;
                // The slot being filled holds the view from two stages back; it is removed, and
                // the previous stage stays in the other slot for the transition.
                if (this.f_3[this.e_3].booleanValue()) {
                    this.d.removeViewAt(this.e_3);
                }

                this.f_3[this.e_3] = true;
                this.d.addView(this.a.a(), this.e_3);
                this.d.setDisplayedChild(this.e_3);
                // Alternates between slots 0 and 1.
                this.e_3 = 1 - this.e_3;
                return;
            }

            if (this.c()) {
                break;
            }

            this.b();
        }

        this.e();
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // 128 is the keep-screen-on window flag.
            this.getWindow().addFlags(128);
            if (savedInstanceState != null) {
                // After recreation, the saved stage and start time are kept so the duration still
                // counts from the first start.
                this.g = savedInstanceState.getInt("stage");
                this.h = savedInstanceState.getLong("start");
            } else {
                this.g = 0;
                this.h = SystemClock.elapsedRealtime();
                // A fresh start moves from stage 0 to stage 1.
                this.b();
            }

            ak.a(true);
            this.d = new m(this);
            this.d.setInAnimation(this, android.R.anim.slide_in_left);
            this.d.setOutAnimation(this, 17432577);
            this.d.setAnimateFirstView(true);
            this.d.getInAnimation().setAnimationListener(new u(this));
            // requestWindowFeature must come before setContentView.
            this.requestWindowFeature(1);
            this.setContentView(this.d);
            if (ba.f(ak.e()) != null) {
                // When ba.f returns non-null, g is set to 4, so d goes straight to the report and
                // finish.
                this.g = 4;
            }

            this.d();
        } catch (Throwable error) {
            // Any failure during setup is passed to ay.a and the advert closes with its session
            // reported.
            ay.a(error);
            this.g = 4;
            this.e();
            this.finish();
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("stage", this.g);
        outState.putLong("start", this.h);
    }

    @Override
    public void onBackPressed() {
        this.e();
        super.onBackPressed();
    }

    // Reports the end of the advert session, only once.
    private void e() {
        // The c flag keeps back, errors and the end of the stages from reporting more than once.
        if (!this.c) {
            long durationMillis = SystemClock.elapsedRealtime() - this.h;
            this.c = true;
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

                for (j entry : entries) {
                    // duration keeps the last entry's b, while watch keeps the largest c; both are
                    // converted from milliseconds to seconds.
                    duration = entry.b;
                    watch = entry.c > watch ? entry.c : watch;
                }

                if (entries.size() > 0) {
                    e.a(watch / 1000.0D, duration / 1000.0D);
                }

                ay.a(new i());
                if (ba.e(reporter.b)) {
                    reporter.a();
                } else {
                    // When ba.e rejects reporter.b, the reporter gets c = 5 and c() is called in
                    // place of a().
                    reporter.c = 5;
                    reporter.c();
                }
            }

            new al(ak.e()).b();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The stage resumes only when the activity and the window focus are both regained;
        // onWindowFocusChanged covers the other order.
        if (this.a != null && !this.i && this.j) {
            this.a.b();
        }

        this.i = true;
        VunglePub.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        String message = "onWindowFocusChanged(" + hasFocus + ")";
        if (this.a != null && this.i && !this.j && hasFocus) {
            this.a.b();
        }

        this.j = hasFocus;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (this.a != null) {
            this.a.c();
        }

        this.i = false;
        VunglePub.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean blockEventToFlipper;
        // Only during the video stage (2) are keys held back: volume keys still go through, and
        // every other key is consumed.
        if (this.g != 2) {
            blockEventToFlipper = super.onKeyDown(keyCode, event);
        } else {
            boolean IS_INCENTIVIZED = ak.t && !ak.D || ak.u && ak.D;
            if (keyCode == 25 || keyCode == 24 || keyCode == 91) {
                blockEventToFlipper = super.onKeyDown(keyCode, event);
            } else {
                // Back (4) stops the video only for incentivized ads, after recording "back";
                // otherwise back is ignored.
                if (IS_INCENTIVIZED && keyCode == 4) {
                    y videoStage = (y)this.a;
                    ay.c().a("back");
                    videoStage.d();
                }

                blockEventToFlipper = true;
            }
        }

        return blockEventToFlipper;
    }
}
