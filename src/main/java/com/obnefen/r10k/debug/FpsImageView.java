/*
 * ImageView that overlays a frame-rate counter: each draw counts one frame and paints the last
 * measured rate in red at (20, 20).
 */
package com.obnefen.r10k.debug;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

public class FpsImageView extends ImageView {
	private long mStartTime = -1;
	private int mFps;
	private int mCounter;
	
	private final Paint mPaint = new Paint();	
	
	public FpsImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mPaint.setColor(Color.RED);
		mPaint.setAntiAlias( true );
	}
	
	@Override
	public void draw( Canvas canvas ) {		
		// -1 marks the first draw, which opens the first counting window.
		if( mStartTime == -1 ) {
			mStartTime = SystemClock.elapsedRealtime();
			mCounter = 0;
		}
		
		long now = SystemClock.elapsedRealtime();
		long dt = now - mStartTime;
		
		super.draw( canvas );
		
		canvas.drawText( mFps + " fps", 20, 20, mPaint );
		
		// Once more than a second has passed, the frames counted become the shown rate, so the
		// first second displays 0 fps.
		if( dt > 1000 ) {
			mStartTime = now;
			mFps = mCounter;
			mCounter = 0;
		}	
		
		mCounter++;	
	}
}
