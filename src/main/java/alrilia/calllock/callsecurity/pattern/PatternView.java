/*
 * Turns a drag over a 3x3 grid into an ordered list of dot indexes, asks a listener whether it
 * matches, and colours the drawn path green or red by the answer. onTouchEvent builds the list,
 * onDraw paints it after every event, and isSetup decides whether the path stays on screen once
 * the finger lifts.
 */
package alrilia.calllock.callsecurity.pattern;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 grid of dots. A drag joins each dot that it passes over, once each; when the finger lifts,
 * the listener gets their indexes (0 to 8, row by row) and the same indexes as a string of digits.
 */
public class PatternView extends View {

    public interface OnFinishListener {
        /** Returns true when the pattern is accepted; false draws it as wrong. */
        boolean onFinish(PatternView pattern, List<Integer> hitIndexList, String passwordString);
    }

    private static final int COLOR_DOT = Color.WHITE;
    private static final int COLOR_ACCEPTED = Color.rgb(0x4C, 0xAF, 0x50);
    private static final int COLOR_WRONG = Color.rgb(0xF4, 0x43, 0x36);

    /**
     * Dots in the order they were hit; the contains check keeps each index at most once.
     */
    private final List<Integer> hitIndexList = new ArrayList<Integer>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnFinishListener onFinishListener;
    // While true the finished pattern stays drawn until the next touch.
    private boolean isSetup;
    /**
     * Set from the listener's answer on lift and cleared on the next press; it picks the colour of
     * the lines and of the hit dots.
     */
    private boolean isWrong;

    public PatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIsSetup(boolean isSetup) {
        this.isSetup = isSetup;
    }

    public void setOnFinishListener(OnFinishListener onFinishListener) {
        this.onFinishListener = onFinishListener;
    }

    /**
     * Centre of the index's column: for index 5 on a 300-pixel-wide view, column 2 gives (2 + 0.5)
     * * 100 = 250.
     */
    private float centerX(int index) {
        return (index % 3 + 0.5f) * getWidth() / 3f;
    }

    private float centerY(int index) {
        return (index / 3 + 0.5f) * getHeight() / 3f;
    }

    /** The dot under the point, or -1 when it lies between dots. */
    private int dotAt(float x, float y) {
        // On a square view a sixth of the side is half a cell, so neighbouring hit circles only
        // touch and the first match returned is the only one the point lies in.
        float radius = Math.min(getWidth(), getHeight()) / 6f;
        for (int i = 0; i < 9; i++) {
            float dx = x - centerX(i), dy = y - centerY(i);
            if (dx * dx + dy * dy <= radius * radius) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                hitIndexList.clear();
                isWrong = false;
                // falls through: the dot under the finger counts
            case MotionEvent.ACTION_MOVE:
                int index = dotAt(event.getX(), event.getY());
                // Only dots that a touch event lands in are added; a fast drag from 0 to 2 can
                // skip 1 if no move event falls inside it.
                if (index >= 0 && !hitIndexList.contains(index)) {
                    hitIndexList.add(index);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!hitIndexList.isEmpty() && onFinishListener != null) {
                    StringBuilder passwordString = new StringBuilder();
                    // Indexes are single digits, so the hits 0, 1, 2, 5 give "0125".
                    for (int i : hitIndexList) {
                        passwordString.append(i);
                    }
                    // The listener gets a copy, so clearing the list below leaves what it received
                    // intact.
                    isWrong = !onFinishListener.onFinish(this, new ArrayList<Integer>(hitIndexList),
                            passwordString.toString());
                }
                if (!isSetup) {
                    hitIndexList.clear();
                }
                break;
            default:
                break;
        }
        invalidate();
        // Returning true claims the gesture, so move and up events keep arriving.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawn dots use half the hit radius, a twelfth of the shorter side.
        float radius = Math.min(getWidth(), getHeight()) / 12f;
        paint.setStrokeWidth(radius / 2);
        paint.setColor(isWrong ? COLOR_WRONG : COLOR_ACCEPTED);
        for (int i = 1; i < hitIndexList.size(); i++) {
            int from = hitIndexList.get(i - 1), to = hitIndexList.get(i);
            canvas.drawLine(centerX(from), centerY(from), centerX(to), centerY(to), paint);
        }
        for (int i = 0; i < 9; i++) {
            if (hitIndexList.contains(i)) {
                paint.setColor(isWrong ? COLOR_WRONG : COLOR_ACCEPTED);
            } else {
                paint.setColor(COLOR_DOT);
            }
            canvas.drawCircle(centerX(i), centerY(i), radius, paint);
        }
    }
}
