package t3;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Stand-in for a move gesture detector library: follows the focus (the mean point of the fingers
 * down) and reports how far it moved since the last move the listener took.
 */
public class MoveGestureDetector {

    public abstract static class MoveGestureListener {
        public abstract boolean onMove(MoveGestureDetector detector);

        public abstract boolean onMoveBegin(MoveGestureDetector detector);

        public abstract void onMoveEnd(MoveGestureDetector detector);
    }

    private final MoveGestureListener listener;
    private boolean inProgress;
    private float lastX, lastY, deltaX, deltaY;

    public MoveGestureDetector(Context context, MoveGestureListener listener) {
        this.listener = listener;
    }

    public float getFocusDeltaX() {
        return deltaX;
    }

    public float getFocusDeltaY() {
        return deltaY;
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        int lifted = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        float x = 0, y = 0;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != lifted) {
                x += event.getX(i);
                y += event.getY(i);
                count++;
            }
        }
        x /= Math.max(count, 1);
        y /= Math.max(count, 1);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                deltaX = deltaY = 0;
                inProgress = listener.onMoveBegin(this);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!inProgress) {
                    return false;
                }
                deltaX = x - lastX;
                deltaY = y - lastY;
                if (!listener.onMove(this)) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (inProgress) {
                    listener.onMoveEnd(this);
                }
                inProgress = false;
                break;
            default:
                // A finger joining or leaving moves the focus without a move of the fingers.
                break;
        }
        lastX = x;
        lastY = y;
        return true;
    }
}
