package biz.pelveno.app.painter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Sets saturation and value of the picker's color: the left half runs from white to the pure hue
 * (saturation 0 to 1), the right half from the pure hue to black (value 1 to 0).
 */
public class SvBarView extends View
{
	ColorPickerView picker;

	private final Paint barPaint = new Paint( Paint.ANTI_ALIAS_FLAG );
	private final Paint pointerPaint = new Paint( Paint.ANTI_ALIAS_FLAG );
	private float hue;
	// Pointer position from 0 (white) over 0.5 (pure hue) to 1 (black)
	private float pos = 0.5f;

	public SvBarView( Context context, AttributeSet attrs )
	{
		super( context, attrs );
		pointerPaint.setStrokeWidth( 3 );
	}

	void setColor( int color )
	{
		float[] hsv = new float[3];
		Color.colorToHSV( color, hsv );
		hue = hsv[0];
		// A grey has no hue: start at the pure hue, so a hue picked on the ring shows
		if ( hsv[1] == 0 || hsv[2] == 0 )
			pos = 0.5f;
		else
			pos = hsv[1] < hsv[2] ? hsv[1] / 2 : 1 - hsv[2] / 2;
		shade();
	}

	void setHue( float hue )
	{
		this.hue = hue;
		shade();
	}

	int color()
	{
		return Color.HSVToColor( new float[] { hue, Math.min( 2 * pos, 1 ), Math.min( 2 - 2 * pos, 1 ) } );
	}

	private float pointerRadius()
	{
		return getHeight() / 2f - 2;
	}

	private void shade()
	{
		float r = pointerRadius();
		int pure = Color.HSVToColor( new float[] { hue, 1, 1 } );
		barPaint.setShader( new LinearGradient( r, 0, getWidth() - r, 0,
				new int[] { Color.WHITE, pure, Color.BLACK }, null, Shader.TileMode.CLAMP ) );
		invalidate();
	}

	@Override
	protected void onSizeChanged( int w, int h, int oldw, int oldh )
	{
		super.onSizeChanged( w, h, oldw, oldh );
		shade();
	}

	@Override
	protected void onDraw( Canvas canvas )
	{
		float r = pointerRadius();
		float x = r + pos * ( getWidth() - 2 * r );
		float cy = getHeight() / 2f;
		canvas.drawRect( 0, getHeight() / 4f, getWidth(), getHeight() * 3 / 4f, barPaint );
		pointerPaint.setStyle( Paint.Style.FILL );
		pointerPaint.setColor( color() );
		canvas.drawCircle( x, cy, r, pointerPaint );
		pointerPaint.setStyle( Paint.Style.STROKE );
		pointerPaint.setColor( Color.GRAY );
		canvas.drawCircle( x, cy, r, pointerPaint );
	}

	@Override
	public boolean onTouchEvent( MotionEvent event )
	{
		float r = pointerRadius();
		pos = Math.max( 0, Math.min( 1, ( event.getX() - r ) / ( getWidth() - 2 * r ) ) );
		invalidate();
		if ( picker != null )
			picker.svChanged();
		return true;
	}
}
