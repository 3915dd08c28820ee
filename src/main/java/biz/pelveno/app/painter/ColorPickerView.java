package biz.pelveno.app.painter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class ColorPickerView extends View
{
	public ColorPickerView( Context context, AttributeSet attrs )
	{
		super( context, attrs );
	}

	public void setOnColorChangedListener( ColorPickerDialog.OnColorChangedListener listener ) {}
	public void setOldCenterColor( int color ) {}
	public int getColor() { return 0; }
	public void addSvBarView( SvBarView bar ) {}
}
