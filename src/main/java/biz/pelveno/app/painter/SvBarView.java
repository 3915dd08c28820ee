package biz.pelveno.app.painter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class SvBarView extends View
{
	public SvBarView( Context context, AttributeSet attrs )
	{
		super( context, attrs );
	}
}
