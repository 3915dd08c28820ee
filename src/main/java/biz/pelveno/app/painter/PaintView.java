package biz.pelveno.app.painter;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PaintView extends ImageView
{
	public Paint mPaint = new Paint();

	public PaintView( Context context, AttributeSet attrs )
	{
		super( context, attrs );
	}

	public void editMode() {}
	public void dragMode() {}
	public void paintMode() {}
	public void eraserMode() {}
	public void Undo() {}
	public void Redo() {}
	public void clear() {}
	public void resetMatrix() {}
	public void setWidht( int w ) {}
	public void colorChanged( int color ) {}
}
