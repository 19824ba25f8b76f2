/*
 * Splits touch on one view into a one-finger drag, a two-finger rotation and a two-finger zoom,
 * and reports each two-finger move to a listener. Pointer ids are caught on the down events; each
 * two-finger move measures the new finger spacing against the previous one, sets one of the
 * rotation or scaling flags, stores a spacing ratio and the angle turned since the second finger
 * landed, then calls the listener. A move with only the first finger starts a system drag of the
 * view and returns false.
 */
package utils;

import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class RotationGestureDetector {
    private static final int INVALID_POINTER_ID = -1;
    private float fX, fY, sX, sY;
    private int ptrID1, ptrID2;
    private float mAngle,scaleF;
    private float XY;
    View mView;
    public boolean isRotation;
    public boolean isScaling;
    public boolean isMove;
    float mSpacing = 0;
    float diff,nsX,nsY,nfX,nfY;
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
     * Clamps the ratio to 0.1..1.2: fingers going from 100 to 80 pixels apart give 1.25, returned
     * as 1.2; from 100 to 125 give 0.8, returned unchanged.
     */
    public float getScaleFactor() {

        return Math.min(Math.max(scaleF, 0.1f), 1.2f) ;
    }
    public boolean isMoveGesture() {
        return isMove;
    }
    public float getXY() {
        return XY;
    }

    public interface OnRotationGestureListener {
        void OnRotation(RotationGestureDetector rotationDetector);
    }



    public RotationGestureDetector(OnRotationGestureListener listener,View v) {
        Log.d("RotationGestureDetector", "CONSTRUCTOR");
        mRotationListener = listener;
        ptrID1 = INVALID_POINTER_ID;
        ptrID2 = INVALID_POINTER_ID;
        mView = v;
    }

    public boolean onTouchEvent(MotionEvent event) {
        Log.d("RotationGestureDetector", "onTouchEvent");
        switch (event.getActionMasked()) {

            case MotionEvent.ACTION_DOWN:
                ptrID1 = event.getPointerId(event.getActionIndex());
                Log.i("pointerID","first: "+ptrID1);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                ptrID2 = event.getPointerId(event.getActionIndex());
                Log.i("pointerID","second: "+ptrID2);
                // These landing positions stay fixed until the next second-finger landing and are
                // the reference for every angle reported.
                sX = event.getX(event.findPointerIndex(ptrID1));
                sY = event.getY(event.findPointerIndex(ptrID1));
                fX = event.getX(event.findPointerIndex(ptrID2));
                fY = event.getY(event.findPointerIndex(ptrID2));
                // The spacing at landing is the first move's reference.
                mSpacing = spacing(sX,sY,fX,fY);


                break;
            case MotionEvent.ACTION_MOVE:

                try {

                if (ptrID1 != INVALID_POINTER_ID && ptrID2 != INVALID_POINTER_ID) {
                    nfX = event.getX(event.findPointerIndex(ptrID2));
                    nfY = event.getY(event.findPointerIndex(ptrID2));
                    nsX = event.getX(event.findPointerIndex(ptrID1));
                    nsY = event.getY(event.findPointerIndex(ptrID1));

                        // a nearly unchanged finger distance counts as rotation, otherwise as zoom
                        diff = mSpacing - spacing(nsX,nsY,nfX,nfY);
                        // Old spacing over new, so it rises above 1 as the fingers close; fingers
                        // meeting at one point make it infinite, which getScaleFactor turns into
                        // 1.2.
                        scaleF = mSpacing / spacing(nsX,nsY,nfX,nfY);

                        Log.i("STATE_diff"," " +diff);
                        // Under 1.5 pixels of spacing change per move counts as a turn, anything
                        // larger as a pinch.
                        if (Math.abs(diff) < 1.5f ){
                            Log.i("STATE", "Rotate");
                                isRotation = false;
                                isMove = false;
                                isScaling = false;
                            isRotation = true;
                        } else {
                            Log.i("STATE", "ZOOM");
                            isRotation = false;
                            isMove=false;
                            isScaling = false;
                            isScaling = true;
                        }

                    // Saved after the comparison so the next move measures only its own change in
                    // spacing.
                    mSpacing = spacing(nsX,nsY,nfX,nfY);
                    mAngle = angleBetweenLines(fX, fY, sX, sY, nfX, nfY, nsX, nsY);
                    if (mRotationListener != null) {
                        // Called after all fields are set, so the listener's getter calls see this
                        // move's values.
                        mRotationListener.OnRotation(this);
                    }

                }else {

                        isRotation=false;
                        isMove =false;
                        isScaling = false;
                    isMove=true;
                    Log.i("STATE","MOVE");

                    View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(mView);
                    mView.startDrag(null,shadowBuilder,mView,0);
                    return false;

                }
            } catch (IllegalArgumentException iae) {
                    // If a pointer can no longer be found, the second pointer is forgotten and
                    // later moves drag instead.
                    ptrID2 = INVALID_POINTER_ID;
                    iae.printStackTrace();
                }
                break;
            case MotionEvent.ACTION_UP:

                // Only the first id is cleared here; the second is cleared on ACTION_POINTER_UP.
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

    private float angleBetweenLines(float fX, float fY, float sX, float sY, float nfX, float nfY, float nsX, float nsY) {
        float angle1 = (float) Math.atan2( (fY - sY), (fX - sX) );
        float angle2 = (float) Math.atan2( (nfY - nsY), (nfX - nsX) );

        // The remainder keeps the sign of the difference, so the two checks below fold results
        // into -180..180.
        float angle = ((float)Math.toDegrees(angle1 - angle2)) % 360;
        if (angle < -180.f) angle += 360.0f;
        if (angle > 180.f) angle -= 360.0f;
        return angle;
    }

    private float spacing(float xp,float yp,float xm,float ym)  {
        float x = xp - xm;
        float y = yp - ym;
        return FloatMath.sqrt(x * x + y * y);
    }

}
