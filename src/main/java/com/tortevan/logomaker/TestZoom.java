/*
 * Scales an image with a pinch gesture and turns a text view 20 degrees further on each tap.
 */
package com.tortevan.logomaker;

import android.app.Activity;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class TestZoom extends Activity implements View.OnClickListener {

	private ImageView iv;
	private TextView tv1;
	private float scale = 1f;
	private final Matrix matrix = new Matrix();
	private ScaleGestureDetector SGD;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_zoom);
		iv = (ImageView) findViewById(R.id.imageView1);
		tv1 = (TextView) findViewById(R.id.textView1);
		SGD = new ScaleGestureDetector(this, new ScaleListener());

	
		tv1.setOnClickListener(this);
		
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Every touch is passed to the scale detector and reported as handled.
		SGD.onTouchEvent(ev);
		return true;
	}

	@Override
	public void onClick(View arg0) {
		// Rotation accumulates, so 18 taps reach 360 degrees.
		tv1.setRotation(tv1.getRotation()+ 20f);
		
	}

	private class ScaleListener extends
			ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {

			Toast.makeText(getApplicationContext(), "ddd", Toast.LENGTH_SHORT).show();

			// Keep the accumulated scale between 0.1 and 5
			scale *= detector.getScaleFactor();
			// Example: scale 4 with a factor of 1.5 gives 6, which is clamped to 5. The clamped
			// value is stored, so spreading further stays at 5.
			scale = Math.max(0.1f, Math.min(scale, 5.0f));
			// setScale replaces the whole matrix rather than adding to it, so the stored scale
			// alone sets the zoom.
			matrix.setScale(scale, scale);
			if (iv != null) {
				iv.setImageMatrix(matrix);
			}
			return true;
		}
	}
}
