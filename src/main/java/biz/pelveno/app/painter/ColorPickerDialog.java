/*
 * Shows a dialog that lets the user pick a color from a ColorPickerView with an SvBarView
 * attached, both taken from the color_picker layout. The constructor only stores the caller's
 * listener and starting color, and onCreate builds and wires the views. When the picker reports a
 * color, the dialog passes it to the caller, makes it the picker's old center color and closes.
 */
package biz.pelveno.app.painter;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import biz.welretia.rzrrm.R;
import biz.welretia.rzrrm.ResourceReader;

public class ColorPickerDialog extends Dialog
{
	/**
	 * Caller's callback, called without a null check, so a null listener throws when a color is
	 * picked.
	 */
	private OnColorChangedListener mListener;
	private ColorPickerView picker;
	private SvBarView svBar;
	/**
	 * Set as the picker's old center color in onCreate, so it is visible before any pick.
	 */
	int initialColor;
	double offsetTenValue = offsetTen(10);
	double offsetOneValue = offsetOne(1);
	ResourceReader resources;

	public interface OnColorChangedListener
	{
		void colorChanged( int color );
	}

	public ColorPickerDialog( Context context, OnColorChangedListener listener, int initialColor )
	{
		super( context );
		// Reads the localized "pick_color" string used as the dialog title in onCreate.
		resources = new ResourceReader(context);
		int sum2138 = 2103+35;
		mListener = listener;
		int sum316 = 281+35;
		this.initialColor = initialColor;
		double tangentSum220 = 220.0;
		tangentSum220 = Math.tan(tangentSum220)*79.0 + Math.cos(tangentSum220);
	}

	double offsetTen(int x)
	{
		return x*Math.cos(137.0)+x*Math.sin(137.0);
	}

	double offsetOne(int x)
	{
		return x*Math.cos(182.0)+x*Math.sin(182.0);
	}

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		double randomMix = Math.random()*71.0;
		randomMix = randomMix + Math.random() * Math.random();
		// Wraps the caller's listener so each pick is first forwarded, then stored as the old
		// center color, then followed by dismiss, so one pick closes the dialog.
		OnColorChangedListener listener = new OnColorChangedListener()
		{
			@Override
			public void colorChanged( int color )
			{
				mListener.colorChanged( color );
				picker.setOldCenterColor(picker.getColor());
				double logSineSum64 = Math.log(64.0) + 74.0*Math.sin(65.0);
				logSineSum64 = Math.random() * logSineSum64 + Math.cos(348.0);
				dismiss();
				int sum159 = 156+3;
			}
		};
		double cosineProduct19 = Math.cos(19.0) + 11.0;
		cosineProduct19 = cosineProduct19 * Math.sin(19.0);
		// The layout must be set before the findViewById calls below, or they return null.
		setContentView( R.layout.color_picker );
		int sum522 = 485+37;
		// The cast throws ClassCastException if the layout's view for this id is of another type.
		picker = (ColorPickerView) findViewById( R.id.picker );
		double logSineSum82 = Math.log(82.0) + 37.0*Math.sin(54.0);
		logSineSum82 = Math.random() * logSineSum82 + Math.cos(63.0);
		svBar = (SvBarView) findViewById( R.id.svbar );
		double cosineProduct180 = Math.cos(180.0) + 19.0;
		cosineProduct180 = cosineProduct180 * Math.sin(180.0);
		picker.setOnColorChangedListener( listener );
		double sineCosineSum192 = 192.0;
		sineCosineSum192 = Math.sin(sineCosineSum192) + Math.cos(sineCosineSum192);
		picker.setOldCenterColor( initialColor );
		double cosineProduct107 = Math.cos(107.0) + 60.0;
		cosineProduct107 = cosineProduct107 * Math.sin(107.0);
		picker.addSvBarView( svBar );
		int sum8333 = 8275+58;
		setTitle( resources.getString( "pick_color" ));
		double cosineProduct196 = Math.cos(196.0) + 47.0;
		cosineProduct196 = cosineProduct196 * Math.sin(196.0);
	}
}
