/*
 * Drives the gesture classes HocGestureListener and RotationGestureDetector with synthetic
 * multi-pointer MotionEvents, and checks what they report. After each move, each detector exposes
 * flags for rotation, scaling and one-finger move, together with an angle and a scale factor. Each
 * test counts its detector's callbacks in calls. touch builds an event from coordinate pairs, and
 * turn makes a quarter turn that keeps the finger spacing. The last test taps and pinches inside
 * the TestZoom activity.
 */
package com.tortevan.logomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Matrix;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.function.Predicate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import utils.HocGestureListener;
import utils.RotationGestureDetector;

@RunWith(RobolectricTestRunner.class)
public class GestureTest {
	/**
	 * Combines the pointer down and up actions with pointer index 1 in the index bits, so they
	 * mean a second finger landing or lifting.
	 */
	static final int SECOND_DOWN = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
	static final int SECOND_UP = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);

	TestZoom zoom;
	View view;
	/**
	 * Incremented by a detector's callback, so it counts how many moves the detector reported.
	 */
	int calls;

	@Before
	public void openZoom() {
		zoom = Robolectric.buildActivity(TestZoom.class).setup().get();
		view = zoom.findViewById(R.id.textView1);
	}

	/** A touch with one pointer per (x, y) pair, pointer ids 0, 1, ... */
	static MotionEvent touch(int action, float... xy) {
		// Coordinates come in (x, y) pairs, and each pointer's id equals its index, so id 0 is
		// always the first finger.
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		long time = android.os.SystemClock.uptimeMillis();
		// The arguments after the coordinates are meta state and button state 0, x and y precision
		// 1, and device id, edge flags, source and flags all 0.
		return MotionEvent.obtain(time, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** First finger at (0, 0), the second lands 100 px right of it, then moves to (0, 100). */
	static void turn(Predicate<MotionEvent> detector) {
		// The first down must be handled, or a real dispatch would send no further events. The
		// second finger then moves from (100, 0) to (0, 100): a quarter turn at the same 100 px
		// spacing.
		assertTrue(detector.test(touch(MotionEvent.ACTION_DOWN, 0, 0)));
		detector.test(touch(SECOND_DOWN, 0, 0, 100, 0));
		detector.test(touch(MotionEvent.ACTION_MOVE, 0, 0, 0, 100));
	}

	@Test
	public void hocListenerTellsRotationFromZoomAndDragsWithOneFinger() {
		// The listener reports that quarter turn as -90 degrees. When the spacing then grows from
		// 100 to 200, it reports -100, which matches 100 − 200.
		HocGestureListener hoc = new HocGestureListener(h -> calls++, view);
		// the second finger turns a quarter at the spacing it landed with
		turn(hoc::onTouchEvent);
		assertTrue(hoc.isRotationGesture());
		assertEquals(-90f, hoc.getAngle(), 0.01f);
		hoc.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 0, 0, 200));
		assertTrue(hoc.isScalingGesture());
		assertEquals(-100f, hoc.getScaleFactor(), 0.01f);
		// both fingers move 50 px right: the spacing stays
		hoc.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 50, 0, 50, 200));
		assertTrue(hoc.isRotationGesture());
		assertFalse(hoc.isScalingGesture());
		// One callback is made for each of the three two-finger moves.
		assertEquals(3, calls);

		hoc.onTouchEvent(touch(SECOND_UP, 50, 0, 50, 200));
		// After the second finger lifts, a one-finger move returns false, sets the move flag,
		// clears the rotation flag and makes no callback.
		assertFalse(hoc.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 5, 5)));
		assertTrue(hoc.isMoveGesture());
		assertFalse(hoc.isRotationGesture());
		assertEquals(3, calls);
	}

	@Test
	public void rotationDetectorClampsTheSpacingRatioAndFoldsTheAngle() {
		RotationGestureDetector detector = new RotationGestureDetector(d -> calls++, view);
		turn(detector::onTouchEvent);
		assertTrue(detector.isRotationGesture());
		detector.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 0, 0, 200));
		assertTrue(detector.isScalingGesture());
		// Spacing going from 100 to 200 gives 0.5. A ratio far above 1.2 is held at 1.2, and one
		// this small comes out as 0.1.
		assertEquals(0.5f, detector.getScaleFactor(), 0.001f);
		detector.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 0, 0, 10));
		assertEquals(1.2f, detector.getScaleFactor(), 0.001f);
		detector.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 0, 0, 1000));
		assertEquals(0.1f, detector.getScaleFactor(), 0.001f);
		detector.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 0, -60, -80));
		// Measured from the starting line along +x, the vector (-60, -80) is 126.87 degrees away.
		assertEquals(126.87f, detector.getAngle(), 0.01f);
		// One callback is made for each of the five two-finger moves so far.
		assertEquals(5, calls);

		// from 170 degrees to -170: 340 folds to -20
		detector.onTouchEvent(touch(SECOND_UP, 0, 0, -60, -80));
		detector.onTouchEvent(touch(SECOND_DOWN, 0, 0, -98.48f, 17.36f));
		detector.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 0, -98.48f, -17.36f));
		assertEquals(-20f, detector.getAngle(), 0.05f);
		assertTrue(detector.isRotationGesture());
		// Both ends move 10 px right, so the vector between the fingers stays the same, and this
		// still counts as a rotation gesture.
		detector.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 10, 0, -88.48f, -17.36f));
		assertTrue(detector.isRotationGesture());

		detector.onTouchEvent(touch(SECOND_UP, 0, 0, -98.48f, -17.36f));
		// With one finger left, a move returns false and sets the move flag.
		assertFalse(detector.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 5, 5)));
		assertTrue(detector.isMoveGesture());
	}

	@Test
	public void zoomTapsTurnTheTextAndPinchesReachTheScaleDetector() {
		TextView text = (TextView) view;
		text.performClick();
		text.performClick();
		// After two taps the text stands at 40 degrees.
		assertEquals(40f, text.getRotation(), 0f);

		// Two fingers 400 px apart each move out by 40 px per step, to 800 px apart after five
		// steps. Advancing the looper 20 ms between moves lets time pass for the scale detector.
		// The pinch shows the "ddd" toast and leaves the image matrix scaled above 1.
		zoom.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 300));
		zoom.dispatchTouchEvent(touch(SECOND_DOWN, 100, 300, 500, 300));
		for (int step = 1; step <= 5; step++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
			zoom.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100 - 40 * step, 300, 500 + 40 * step, 300));
		}
		assertEquals("ddd", ShadowToast.getTextOfLatestToast());
		float[] matrix = new float[9];
		((ImageView) zoom.findViewById(R.id.imageView1)).getImageMatrix().getValues(matrix);
		assertTrue(matrix[Matrix.MSCALE_X] > 1);
	}
}
