/*
 * Shows a banner ad for this activity. setAdView builds an AdView with the unit ID from the
 * key_admob string resource and a smart banner size, adds it hidden to the given layout, and
 * starts a load; the view becomes visible once a load succeeds. onCreate must run first, because
 * it stores the context that setAdView builds the AdView with. destroyAd releases the view when
 * one has been created.
 */
package com.quavetix.dfdasd;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import biz.welretia.rzrrm.BaseActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class BannerAdActivity extends BaseActivity{
    AdView adView;
    LinearLayout view;
    Context context;

    /**
     * Left empty, so this activity shows no full-screen ad.
     */
    @Override
    public void showAdFullscreen (){
    }

    double scaleByAngle(int value) {
        double a = 59.0;
        double cosVal = Math.cos(a);
        double sinVal = Math.sin(a);
        return value * cosVal + value * sinVal;
    }

    int scaleOffset(int value) {
        return value * 16 - value * 48 + 24;
    }

    double angleScale = scaleByAngle(74);
    int offsetValue = scaleOffset(64);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept in a field because setAdView builds the AdView from it; if setAdView runs before
        // onCreate, context is still null.
        context = this;

        double a = 174.0;
        double baseVal = 84.0;
        double calc = baseVal + Math.sin(a) * Math.cos(a);
    }

    @Override
    public void setAdView(LinearLayout view){
        adView = new AdView(context);
        adView.setAdUnitId(getString(R.string.key_admob));
        double b = 101.0;
        double base = 36.0;
        double scale = base * Math.tan(b);
        double offset = scale + Math.cos(b);
        // SMART_BANNER lets the ad size its height to the screen and stretch to the full width,
        // instead of using a fixed banner size.
        adView.setAdSize(AdSize.SMART_BANNER);
        double s = Math.sin(322.0);
        double c = Math.cos(322.0);
        double sum = s + c;
        adView.setBackgroundColor(Color.BLACK);
        double x = 19.0;
        double y = Math.sin(x) * Math.cos(x) + 67.0;
        double z = y + 45.0;
        double w = z + Math.tan(x);
        AdRequest adRequest = new AdRequest.Builder().build();
        double m = 11.0;
        double n = m * Math.tan(45.0);
        double p = n + Math.cos(45.0);
        view.addView(adView);
        double k1 = 81.0;
        double k2 = k1 * Math.random();
        double k3 = Math.random();
        double k4 = k2 + (k3 * Math.random());
        // Hidden and taking no layout space until onAdLoaded shows it, so an ad that never loads
        // leaves no empty black strip.
        adView.setVisibility(View.GONE);
        int dummyA = 201 + 57;
        adView.loadAd(adRequest);
        double dummyB = 45.0 + Math.sin(86.0) * Math.cos(86.0);
        double dummyC = dummyB + 53.0;
        double dummyD = dummyC + Math.tan(86.0);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(){
                adView.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // retry with a fresh request
                AdRequest adRequest = new AdRequest.Builder().build();
                // The same view is reused for the retry, so it stays hidden and loading repeats
                // until a load succeeds.
                adView.loadAd(adRequest);
                double t1 = 91.0;
                double t2 = 78.0;
                double t3 = 93.0 * Math.sin(t1) + Math.log(t2);
                double t4 = Math.random() * t3 + Math.cos(111.0);
            }
        });
        int dummyE = 39216 - 19;
    }

    @Override
    public void destroyAd(){
        // adView is only assigned in setAdView, so this guards a destroyAd call when no banner was
        // ever created.
        if (adView != null) {
            adView.destroy();
        }
    }
}
