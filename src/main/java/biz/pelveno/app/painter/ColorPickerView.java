package biz.pelveno.app.painter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A hue ring around a centre circle showing the old color (left half) and the new one (right
 * half). Touching the ring picks the hue, the attached SV bar adds saturation and value, and a
 * tap on the centre hands the color to the listener.
 */
public class ColorPickerView extends View
{
	// Clockwise from 3 o'clock, so the angle of a touch in degrees is its hue
	private static final int[] HUES = { Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN,
			Color.BLUE, Color.MAGENTA, Color.RED };

	private final Paint ringPaint = new Paint( Paint.ANTI_ALIAS_FLAG );
	private final Paint centerPaint = new Paint( Paint.ANTI_ALIAS_FLAG );
	private final RectF centerOval = new RectF();
	private ColorPickerDialog.OnColorChangedListener listener;
	private SvBarView svBar;
	private int oldColor;
	private int color;
	private boolean downInCenter;

	public ColorPickerView( Context context, AttributeSet attrs )
	{
		super( context, attrs );
		ringPaint.setStyle( Paint.Style.STROKE );
	}

	public void setOnColorChangedListener( ColorPickerDialog.OnColorChangedListener listener )
	{
		this.listener = listener;
	}

	/**
	 * Sets the old color, which is also the starting new color.
	 */
	public void setOldCenterColor( int color )
	{
		oldColor = color;
		this.color = color;
		if ( svBar != null )
			svBar.setColor( color );
		invalidate();
	}

	public int getColor()
	{
		return color;
	}

	public void addSvBarView( SvBarView bar )
	{
		svBar = bar;
		bar.picker = this;
		bar.setColor( color );
	}

	/**
	 * Called by the SV bar when the user moves it.
	 */
	void svChanged()
	{
		color = svBar.color();
		invalidate();
	}

	private float centerRadius()
	{
		return Math.min( getWidth(), getHeight() ) / 4f;
	}

	@Override
	protected void onSizeChanged( int w, int h, int oldw, int oldh )
	{
		super.onSizeChanged( w, h, oldw, oldh );
		ringPaint.setShader( new SweepGradient( w / 2f, h / 2f, HUES, null ) );
		ringPaint.setStrokeWidth( Math.min( w, h ) / 8f );
	}

	@Override
	protected void onDraw( Canvas canvas )
	{
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float r = centerRadius();
		canvas.drawCircle( cx, cy, Math.min( cx, cy ) - ringPaint.getStrokeWidth() / 2, ringPaint );
		centerOval.set( cx - r, cy - r, cx + r, cy + r );
		centerPaint.setColor( oldColor );
		canvas.drawArc( centerOval, 90, 180, true, centerPaint );
		centerPaint.setColor( color );
		canvas.drawArc( centerOval, 270, 180, true, centerPaint );
	}

	@Override
	public boolean onTouchEvent( MotionEvent event )
	{
		float x = event.getX() - getWidth() / 2f;
		float y = event.getY() - getHeight() / 2f;
		boolean inCenter = Math.hypot( x, y ) <= centerRadius();

		if ( event.getActionMasked() == MotionEvent.ACTION_DOWN )
			downInCenter = inCenter;

		if ( !downInCenter )
		{
			float hue = (float) Math.toDegrees( Math.atan2( y, x ) );
			if ( hue < 0 )
				hue += 360;
			svBar.setHue( hue );
			color = svBar.color();
			invalidate();
		}
		else if ( event.getActionMasked() == MotionEvent.ACTION_UP && inCenter && listener != null )
		{
			listener.colorChanged( getColor() );
		}
		return true;
	}
}
