/*
 * Displays a bitmap that one finger pans and two fingers pinch-zoom, keeping the transform in the
 * class's own matrix field and pushing it to the ImageView through setImageMatrix. Each gesture
 * copies that matrix into savedMatrix at its start and rebuilds it from the copy on every move, so
 * changes do not accumulate. setImageMatrix pulls the image back over empty margins it could cover
 * and tells the delegate after each change. The bitmap is applied on the first size change,
 * restoring a given matrix or fitting and centring the image; a double tap refits it.
 */
package com.oblavan.base.components.imagezoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class TouchImageView extends ImageView {

    public TouchImageViewDelegate delegate;
    
	private static final String TAG = "TouchImageView";
	private Matrix matrix = new Matrix(); //Save position & zoom of the canvas
	Matrix savedMatrix = new Matrix(); //Save position & zoom of the canvas @ turn beginning
    /**
     * Set from the constructor and used once, when the pending bitmap is first shown.
     */
    Matrix restoreMatrix = null; //Matrix to restore, if any
    Bitmap bmWaitLayout; //Keep bitmap waiting to be sized
    
	// Swipe or scale mode
 	static final int NONE = 0;  //Default mode
	static final int DRAG = 1;  //Dragging
	static final int ZOOM = 2;  //Pinching
	int mode = NONE;
	
	// Variables to Save the touch points
	PointF start = new PointF();	//User's first touch
	PointF mid = new PointF();		//Middle point between the two fingers
	float oldDist = 1f;				//Distance between the two fingers when the pinch started
	public PointF lastClickPos = new PointF();	//End point of the swipe = last click position
	
	/**
	 * Reused buffer for reading the matrix's nine values without allocating on every move.
	 */
	float[] tmpMatrixValues = new float[9];
	/**
	 * Lower bound for the pinch scale, set by resize to three quarters of the fit-to-view scale.
	 */
	float minScale = 1f;
	
	Context context;

    public TouchImageView(final Context context, Matrix matrix) {
        super(context);
        this.context = context;
        restoreMatrix = matrix;
        
        // Before layout the width is zero, so this first setImageMatrix call skips the clamping
        // that reads the drawable.
        getMatrix().setTranslate(1f, 1f);
        setImageMatrix(getMatrix());
        setScaleType(ScaleType.MATRIX);

        setOnTouchListener (new OnTouchListener() {			

			@Override
			public boolean onTouch (View v, MotionEvent rawEvent) {
				WrapMotionEvent event = WrapMotionEvent.wrap(rawEvent);
				
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					savedMatrix.set(getMatrix());
					start.set(event.getX(), event.getY());
					mode = DRAG;
					break;
					
				case MotionEvent.ACTION_UP:
					lastClickPos.x = event.getX();
					lastClickPos.y = event.getY();
					// Movement under 8 pixels on both axes from the touch-down point counts as a
					// tap.
					int moveX = (int)Math.abs(event.getX()-start.x);
					int moveY = (int)Math.abs(event.getY()-start.y);
				    if (moveX<8 && moveY<8) { //Treat a short enough move as a click
				    	performClick(event.getX(), event.getY());
				    }
				    //Falls through to reset the mode
				case MotionEvent.ACTION_POINTER_UP:
					mode = NONE;
					break;
					
				case MotionEvent.ACTION_POINTER_DOWN:
					oldDist = spacing(event);
					// Fingers closer than 10 pixels are ignored so the later newDist / oldDist
					// ratio never uses a tiny divisor.
					if (oldDist > 10f) {
						savedMatrix.set(getMatrix());
						midPoint(mid, event);
						mode = ZOOM;
					}
					break;
					
				case MotionEvent.ACTION_MOVE:
					if (mode == DRAG) { //Drag: translate from the saved matrix
					    getMatrix().set(savedMatrix);
					    getMatrix().postTranslate(event.getX() - start.x, event.getY() - start.y);
					} else if (mode == ZOOM) {
						float newDist = spacing(event);
						if (newDist > 10f) {
							 // Pinch: Set new size as from original
						    getMatrix().set(savedMatrix);
							getMatrix().getValues(tmpMatrixValues);
							float currentScale = tmpMatrixValues[Matrix.MSCALE_X];
							float scale = newDist / oldDist;
							// currentScale comes from the saved matrix, the scale at pinch start;
							// with currentScale 0.5, minScale 0.6 and a ratio of 0.8, 0.4 is too
							// small and scale becomes 1.2, giving exactly 0.6.
							if (scale*currentScale<minScale) {
								scale = minScale / currentScale;
							}
							getMatrix().postScale(scale, scale, mid.x, mid.y);
						}
					}
					break;
				}
				
				//After action, zoom, Save and display the new matrix
				setImageMatrix(getMatrix()); //Perform touch & scale on image
				return true;
			}
		});
    }

	/**
	 * Two taps within DOUBLETAP_DELAY refit the image; every tap, the second included, still
	 * reaches View.performClick and so any click listener.
	 */
	protected void performClick(float newX, float newY) {
		if (previousClick!=null) {
			long newTime = System.currentTimeMillis();
			long delay = newTime - previousClickTime;
			if (delay<=DOUBLETAP_DELAY) {
				resize(getWidth(), getHeight());
			}
		}
		previousClick = new PointF(newX, newY);
		previousClickTime = System.currentTimeMillis();
		performClick();
	}
	
    PointF previousClick = null;
    public static final long DOUBLETAP_DELAY = 500; // 500 ms
    long previousClickTime;

	/**
	 * Maps the image's corners to view space and, on each axis, when one edge leaves a gap that
	 * the overflow on the other side could fill, shifts by the smaller of gap and overflow. In a
	 * 1000 px wide view an image spanning 100 to 1300 moves by -100 to span 0 to 1200.
	 */
	public void setImageMatrix(Matrix matrix) {
		float displayWidth = getWidth();
		float displayHeight = getHeight();
		if (displayWidth>0 && displayHeight>0) {
			float[] maxCorner = { ((BitmapDrawable)getDrawable()).getIntrinsicWidth(), ((BitmapDrawable)getDrawable()).getIntrinsicHeight() };
			matrix.mapPoints(maxCorner);
			float[] minCorner = { 0, 0};
			matrix.mapPoints(minCorner);
			if (maxCorner[0]>displayWidth && minCorner[0]>0) {
				if (maxCorner[0]-displayWidth<minCorner[0]) {
					matrix.postTranslate(-(maxCorner[0]-displayWidth), 0);
				} else {
					matrix.postTranslate(-minCorner[0], 0);
				}
			} else if (maxCorner[0]<displayWidth && minCorner[0]<0) {
				if (-(maxCorner[0]-displayWidth)<-minCorner[0]) {
					matrix.postTranslate(-(maxCorner[0]-displayWidth), 0);
				} else {
					matrix.postTranslate(-minCorner[0], 0);
				}
			}
			if (maxCorner[1]>displayHeight && minCorner[1]>0) {
				if (maxCorner[1]-displayHeight<minCorner[1]) {
					matrix.postTranslate(0, -(maxCorner[1]-displayHeight));
				} else {
					matrix.postTranslate(0, -minCorner[1]);
				}
			} else if (maxCorner[1]<displayHeight && minCorner[1]<0) {
				if (-(maxCorner[1]-displayHeight)<-minCorner[1]) {
					matrix.postTranslate(0, -(maxCorner[1]-displayHeight));
				} else {
					matrix.postTranslate(0, -minCorner[1]);
				}
			}
		}
		super.setImageMatrix(matrix);
		if (delegate!=null) {
			delegate.touchImageViewUpdated();
		}
	}

	
	public void setBitmapWaitingLayout(Bitmap b) {
		bmWaitLayout = b;
	}
	
	public void setImage(Bitmap bm, int displayWidth, int displayHeight) {
		super.setImageBitmap(bm);

		if (restoreMatrix!=null) {
			savedMatrix.set(restoreMatrix);
			getMatrix().set(restoreMatrix);
			setImageMatrix(getMatrix());
		} else {
		    resize(displayWidth, displayHeight);
		}

	}

	/**
	 * The scale is the smaller of the width and height ratios, so the whole bitmap fits, and
	 * leftover space is split evenly: a 2000×1000 bitmap in a 1000×800 view gets scale 0.5 and
	 * moves down 150 pixels. Replacing the matrix field drops any earlier pan and zoom.
	 */
	public void resize(int displayWidth, int displayHeight) {
		setMatrix(new Matrix());
		Bitmap bmp = ((BitmapDrawable)getDrawable()).getBitmap();
        float scale;
        if ((float)displayHeight/bmp.getHeight()>=(float)displayWidth/bmp.getWidth()) {
        	scale = (float)displayWidth/bmp.getWidth();
        } else {
        	scale = (float)displayHeight/bmp.getHeight();
        }
        minScale = scale*0.75f;

	    savedMatrix.set(getMatrix());
	    getMatrix().set(savedMatrix);
	    getMatrix().postScale(scale, scale, 0, 0);
	    setImageMatrix(getMatrix());
	    
	    
	    float redundantYSpace = displayHeight - scale * bmp.getHeight();
	    float redundantXSpace = displayWidth - scale * bmp.getWidth();

	    redundantYSpace /= 2;
	    redundantXSpace /= 2;

	    savedMatrix.set(getMatrix());
	    getMatrix().set(savedMatrix);
	    getMatrix().postTranslate(redundantXSpace, redundantYSpace);
	    
	    setImageMatrix(getMatrix());
	}

	//For test
	private void dumpEvent(WrapMotionEvent event) {
		String[] names = { "DOWN", "UP", "MOVE", "CANCEL", "OUTSIDE",
			"POINTER_DOWN", "POINTER_UP", "7?", "8?", "9?" };
		StringBuilder sb = new StringBuilder();
		int action = event.getAction();
		int actionCode = action & MotionEvent.ACTION_MASK;
		sb.append("event ACTION_" ).append(names[actionCode]);
		if (actionCode == MotionEvent.ACTION_POINTER_DOWN
			|| actionCode == MotionEvent.ACTION_POINTER_UP) {
			sb.append("(pid " ).append(action >> MotionEvent.ACTION_POINTER_ID_SHIFT);
			sb.append(")" );
		}
		sb.append("[" );
		for (int i = 0; i < event.getPointerCount(); i++) {
			sb.append("#" ).append(i);
			sb.append("(pid " ).append(event.getPointerId(i));
			sb.append(")=" ).append((int) event.getX(i));
			sb.append("," ).append((int) event.getY(i));
			if (i + 1 < event.getPointerCount())
				sb.append(";" );
		}
		sb.append("]" );
		Log.d(TAG, sb.toString());
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    	super.onSizeChanged(w, h, oldw, oldh);
    	// The first size change shows the pending bitmap; each later one refits it, which resets
    	// any zoom.
    	if (bmWaitLayout!=null) {
    		setImage(bmWaitLayout, getWidth(), getHeight());
    		bmWaitLayout=null;
    	} else {
    		resize(getWidth(), getHeight());
    	}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	/**
	 * Needs at least two pointers down, which holds on ACTION_POINTER_DOWN and while in ZOOM mode.
	 */
	private float spacing(WrapMotionEvent event) { //Compute 2 fingers spacing
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float)Math.sqrt(x * x + y * y);
	}
	
	private void midPoint(PointF point, WrapMotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/**
	 * Replaces View.getMatrix, so getMatrix here and in OfflineMapView returns this pan and zoom
	 * matrix, not the view's own transform.
	 */
	public Matrix getMatrix() {
		return matrix;
	}

	public void setMatrix(Matrix matrix) {
		this.matrix = matrix;
	}
}
