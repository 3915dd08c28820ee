package biz.pelveno.app.painter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * The step picture with the user's strokes over it. In drag mode one finger pans and two fingers
 * zoom; in edit mode a finger draws. Strokes are kept in picture coordinates, so they follow the
 * picture, and are drawn in their own layer, so the eraser clears strokes but not the picture.
 */
public class PaintView extends ImageView
{
	public Paint mPaint = new Paint( Paint.ANTI_ALIAS_FLAG );

	private final Paint strokePaint = new Paint();
	private final Xfermode clearMode = new PorterDuffXfermode( PorterDuff.Mode.CLEAR );
	private final ArrayList<Stroke> undoList = new ArrayList<Stroke>();
	private final ArrayList<Stroke> redoList = new ArrayList<Stroke>();
	private final Matrix matrix = new Matrix();
	private final Matrix savedMatrix = new Matrix();
	private final PointF start = new PointF();
	private final PointF mid = new PointF();
	private float startDist;
	private boolean drag = true;
	private boolean erase;
	// The path being drawn, null when no finger is down in edit mode
	private Path path;
	private boolean moved;

	public PaintView( Context context, AttributeSet attrs )
	{
		super( context, attrs );
		mPaint.setColor( Color.BLACK );
		mPaint.setStrokeWidth( 24 );
		mPaint.setStyle( Paint.Style.STROKE );
		mPaint.setStrokeCap( Paint.Cap.ROUND );
		mPaint.setStrokeJoin( Paint.Join.ROUND );
		setScaleType( ScaleType.MATRIX );
	}

	public void editMode()
	{
		drag = false;
	}

	public void dragMode()
	{
		drag = true;
	}

	public void paintMode()
	{
		erase = false;
	}

	public void eraserMode()
	{
		erase = true;
	}

	public void Undo()
	{
		if ( !undoList.isEmpty() )
		{
			redoList.add( undoList.remove( undoList.size() - 1 ) );
			invalidate();
		}
	}

	public void Redo()
	{
		if ( !redoList.isEmpty() )
		{
			undoList.add( redoList.remove( redoList.size() - 1 ) );
			invalidate();
		}
	}

	public void clear()
	{
		undoList.clear();
		redoList.clear();
		invalidate();
	}

	/**
	 * Fits the picture into the view, centred, as at start.
	 */
	public void resetMatrix()
	{
		Drawable d = getDrawable();
		matrix.reset();
		if ( d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && getWidth() > 0 && getHeight() > 0 )
		{
			matrix.setRectToRect( new RectF( 0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight() ),
					new RectF( 0, 0, getWidth(), getHeight() ), Matrix.ScaleToFit.CENTER );
		}
		setImageMatrix( matrix );
	}

	public void setWidht( int w )
	{
		mPaint.setStrokeWidth( w );
	}

	public void colorChanged( int color )
	{
		mPaint.setColor( color );
	}

	@Override
	public void setImageDrawable( Drawable drawable )
	{
		super.setImageDrawable( drawable );
		// matrix is still null while ImageView's constructor sets an android:src drawable
		if ( matrix != null )
			resetMatrix();
	}

	@Override
	protected void onSizeChanged( int w, int h, int oldw, int oldh )
	{
		super.onSizeChanged( w, h, oldw, oldh );
		// Fit on the first layout; later (a bar shown or hidden) keep the user's pan and zoom
		if ( oldw == 0 || oldh == 0 )
		{
			resetMatrix();
		}
		else
		{
			matrix.postTranslate( ( w - oldw ) / 2f, ( h - oldh ) / 2f );
			setImageMatrix( matrix );
		}
	}

	@Override
	protected void onDraw( Canvas canvas )
	{
		// The picture, faded by the image alpha
		super.onDraw( canvas );
		// The strokes, at full opacity in a layer of their own
		int layer = canvas.saveLayer( null, null );
		canvas.concat( matrix );
		strokePaint.set( mPaint );
		for ( Stroke s : undoList )
		{
			strokePaint.setColor( s.color );
			strokePaint.setStrokeWidth( s.width );
			strokePaint.setXfermode( s.erase ? clearMode : null );
			if ( s.isPath() )
				canvas.drawPath( s.path, strokePaint );
			else
				canvas.drawPoint( s.point.x, s.point.y, strokePaint );
		}
		canvas.restoreToCount( layer );
	}

	@Override
	public boolean onTouchEvent( MotionEvent event )
	{
		if ( drag )
			dragTouch( event );
		else
			drawTouch( event );
		return true;
	}

	private void dragTouch( MotionEvent event )
	{
		switch ( event.getActionMasked() )
		{
		case MotionEvent.ACTION_DOWN:
			savedMatrix.set( matrix );
			start.set( event.getX(), event.getY() );
			startDist = 0;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			savedMatrix.set( matrix );
			startDist = distance( event );
			mid.set( ( event.getX( 0 ) + event.getX( 1 ) ) / 2, ( event.getY( 0 ) + event.getY( 1 ) ) / 2 );
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Pan on with the finger that stays down
			int stay = event.getActionIndex() == 0 ? 1 : 0;
			savedMatrix.set( matrix );
			start.set( event.getX( stay ), event.getY( stay ) );
			startDist = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			matrix.set( savedMatrix );
			if ( startDist > 10 && event.getPointerCount() > 1 )
			{
				float scale = distance( event ) / startDist;
				matrix.postScale( scale, scale, mid.x, mid.y );
			}
			else if ( startDist == 0 )
			{
				matrix.postTranslate( event.getX() - start.x, event.getY() - start.y );
			}
			setImageMatrix( matrix );
			break;
		}
	}

	private void drawTouch( MotionEvent event )
	{
		float[] p = { event.getX(), event.getY() };
		Matrix inverse = new Matrix();
		matrix.invert( inverse );
		inverse.mapPoints( p );
		// The width is kept in picture units, so the line looks as wide as chosen at this zoom
		float width = mPaint.getStrokeWidth() / matrix.mapRadius( 1 );

		switch ( event.getActionMasked() )
		{
		case MotionEvent.ACTION_DOWN:
			start.set( event.getX(), event.getY() );
			path = new Path();
			path.moveTo( p[0], p[1] );
			moved = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if ( path == null || ( !moved && event.getX() == start.x && event.getY() == start.y ) )
				break;
			if ( !moved )
				add( new Stroke( path, mPaint.getColor(), width, erase ) );
			moved = true;
			path.lineTo( p[0], p[1] );
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			if ( path != null && !moved )
				add( new Stroke( new Point( Math.round( p[0] ), Math.round( p[1] ) ), mPaint.getColor(), width, erase ) );
			path = null;
			break;
		}
	}

	private void add( Stroke s )
	{
		undoList.add( s );
		redoList.clear();
		invalidate();
	}

	private static float distance( MotionEvent event )
	{
		return (float) Math.hypot( event.getX( 0 ) - event.getX( 1 ), event.getY( 0 ) - event.getY( 1 ) );
	}
}
