/*
 * Classifies touch on one view as a one-finger drag or a two-finger rotation or zoom. onTouchEvent
 * records pointer ids on their down events; each move with both fingers recomputes spacing and
 * angle, sets exactly one of the rotation or scaling flags, then calls the listener, which reads
 * results through the getters. A move with only the first finger starts a system drag of the view
 * instead. Spacing is carried from move to move, while the angle reference stays where the second
 * finger landed.
 */
package utils;

import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class HocGestureListener {
    private static final int INVALID_POINTER_ID = -1;
    private float fX, fY, sX, sY;
    private int ptrID1, ptrID2;
    private float mAngle;
    private float XY;
    View mView;
    public boolean isRotation;
    public boolean isScaling;
    public boolean isMove;
    float mSpacing = 0;
    float diff;
    float nsX, nsY, nfX, nfY;
    /**
     * May be null; the two-finger path then updates its state without notifying anyone.
     */
    private final OnRotationGestureListener mRotationListener;

    public boolean isRotationGesture() {
        return isRotation;
    }

    public float getAngle() {
        return mAngle;
    }

    public boolean isScalingGesture() {
        return isScaling;
    }

    /**
     * Returns the raw change in finger spacing in pixels since the previous move (or since the
     * second finger landed), not a ratio. A positive value means the spacing shrank.
     */
    public float getScaleFactor() {

        return diff;
    }

    public boolean isMoveGesture() {
        return isMove;
    }

    public float getXY() {
        return XY;
    }

    public interface OnRotationGestureListener {
        void OnRotation(HocGestureListener hocGestureListener);
    }

    public HocGestureListener(OnRotationGestureListener listener, View v) {
        Log.d("RotationGestureDetector", "CONSTRUCTOR");
        mRotationListener = listener;
        ptrID1 = INVALID_POINTER_ID;
        ptrID2 = INVALID_POINTER_ID;
        mView = v;

    }

    public boolean onTouchEvent(MotionEvent event) {
        Log.d("RotationGestureDetector", "onTouchEvent");
        switch (event.getActionMasked()) {

            // Pointer ids, not indexes, are stored because indexes can shift as fingers come and
            // go; each use maps them back with findPointerIndex.
            case MotionEvent.ACTION_DOWN:
                ptrID1 = event.getPointerId(event.getActionIndex());
                Log.i("pointerID", "first: " + ptrID1);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                ptrID2 = event.getPointerId(event.getActionIndex());
                Log.i("pointerID", "second: " + ptrID2);
                sX = event.getX(event.findPointerIndex(ptrID1));
                sY = event.getY(event.findPointerIndex(ptrID1));
                fX = event.getX(event.findPointerIndex(ptrID2));
                fY = event.getY(event.findPointerIndex(ptrID2));
                // The spacing at landing is the first move's reference.
                mSpacing = spacing(sX, sY, fX, fY);

                break;
            case MotionEvent.ACTION_MOVE:

                try {

                    // Cleared first so only the branch taken below sets a flag; if a lookup
                    // throws, all three stay false.
                    isRotation = false;
                    isMove = false;
                    isScaling = false;

                    if (ptrID1 != INVALID_POINTER_ID
                            && ptrID2 != INVALID_POINTER_ID) {
                        nfX = event.getX(event.findPointerIndex(ptrID2));
                        nfY = event.getY(event.findPointerIndex(ptrID2));
                        nsX = event.getX(event.findPointerIndex(ptrID1));
                        nsY = event.getY(event.findPointerIndex(ptrID1));

                        // a nearly unchanged finger distance counts as rotation, otherwise as zoom
                        diff = mSpacing - spacing(nsX, nsY, nfX, nfY);
                        Log.i("STATE_diff", " " + diff);
                        // Example: spacing 100 then 99 gives diff 1, below 1.5, so rotation; 100
                        // then 98 gives diff 2, so zoom with the fingers closing.
                        if (Math.abs(diff) < 1.5f) {
                            Log.i("STATE", "Rotate");
                            isRotation = true;
                        } else {
                            Log.i("STATE", "ZOOM");
                            isScaling = true;
                        }

                        mSpacing = spacing(nsX, nsY, nfX, nfY);
                        // fX, fY, sX, sY change only when the second finger lands, so the angle is
                        // the total turn since then, not the turn since the last move.
                        mAngle = angleBetweenLines(fX, fY, sX, sY, nfX, nfY,
                                nsX, nsY);
                        if (mRotationListener != null) {
                            mRotationListener.OnRotation(this);
                        }

                    } else {

                        isMove = true;
                        Log.i("STATE", "MOVE");

                        View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(
                                mView);
                        mView.startDrag(null, shadowBuilder, mView, 0);
                        return false;

                    }
                } catch (IllegalArgumentException iae) {
                    // A lookup that fails drops the second pointer, so later moves take the
                    // one-finger drag branch.
                    ptrID2 = INVALID_POINTER_ID;
                    iae.printStackTrace();
                }
                break;
            case MotionEvent.ACTION_UP:

                ptrID1 = INVALID_POINTER_ID;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                ptrID2 = INVALID_POINTER_ID;

                break;
            case MotionEvent.ACTION_OUTSIDE:

                break;
            default:
                break;
        }
        return true;
    }

    private float angleBetweenLines(float fX, float fY, float sX, float sY,
                                    float nfX, float nfY, float nsX, float nsY) {
        // Screen y grows downward, so a clockwise turn raises angle2: a start line pointing right
        // (0°) and a new one pointing down (90°) give -90.
        float angle1 = (float) Math.atan2((fY - sY), (fX - sX));
        float angle2 = (float) Math.atan2((nfY - nsY), (nfX - nsX));

        float angle = ((float) Math.toDegrees(angle1 - angle2)) % 360;
        // Java's remainder keeps the sign, so these steps fold into -180..180; 170° minus -170°
        // gives 340, which becomes -20.
        if (angle < -180.f)
            angle += 360.0f;
        if (angle > 180.f)
            angle -= 360.0f;
        return angle;
    }

    private float spacing(float xp, float yp, float xm, float ym) {
        float x = xp - xm;
        float y = yp - ym;
        // Euclidean distance; points 3 and 4 pixels apart on each axis give 5.
        return FloatMath.sqrt((x * x) + (y * y));

    }

}
