package listeners;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Drags the given view by the finger's movement over the touched view. Screen coordinates are
 * used, so the touched view may move along with the dragged one.
 */
public class TouchMoveListener implements View.OnTouchListener {
    public View target;
    public float lastX;
    public float lastY;

    public TouchMoveListener(View target) {
        this.target = target;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            target.setX(target.getX() + event.getRawX() - lastX);
            target.setY(target.getY() + event.getRawY() - lastY);
        }
        // Stored on every event, DOWN included, so the first MOVE measures from the touch-down
        // point rather than from the end of an earlier gesture.
        lastX = event.getRawX();
        lastY = event.getRawY();
        // Returning true claims the gesture; without it the MOVE events after DOWN would not
        // arrive here.
        return true;
    }
}
