/*
 * Shows a 3×3 pattern lock that either records a new pattern (setup mode, the default) or checks
 * one against the stored pattern. Touches select cells through selectAt, which also fills in any
 * skipped cell lying on the straight line between two picks. On release, handleSetup or
 * verifyGesture turns the selected cells into indices 0–8 and reports numeric result codes through
 * LockCallBack. Setup needs two matching entries of at least four cells before saving under
 * "sp_gesture_lock". Verification counts failures and calls onCancel at maxErrCount. Error
 * displays clear after one second if no new touch has begun.
 */
package com.cylerix.android.keepsafe.lock.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cylerix.android.keepsafe.R;
import com.cylerix.android.keepsafe.lock.data.model.PassWordModel;
import com.cylerix.android.keepsafe.lock.ui.LockCallBack;
import com.cylerix.android.keepsafe.lock.util.ApkUtil;
import com.skyunion.android.base.utils.DeviceUtils;
import com.skyunion.android.base.utils.L;
import com.skyunion.android.base.utils.SPHelper;
import com.skyunion.android.skin.SkinManager;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

public class GestureUnLockView extends View {

    private Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Drawable normalDrawable, pressDrawable, errDrawable;
    /**
     * One drawable per cell when the skin supplies all nine; otherwise null, and the single
     * normalDrawable is used.
     */
    private Drawable[] normalDrawables;
    private int touchPadding = DeviceUtils.dp2px(6.0F);
    private float lineWidth = DeviceUtils.dp2pxFloat(5.0F);
    float downX, downY, lastX, lastY;
    /**
     * cellOffsetX and cellOffsetY are half a cell pitch, which is the first cell's centre. The 48
     * dp default for cellSize is replaced by a drawable's width in initDrawables.
     */
    private float cellOffsetX, cellOffsetY, cellSize = DeviceUtils.dp2pxFloat(48.0F);

    private int lineColor, normalLineColor, errLineColor;

    /**
     * cellCenters and cellRects are indexed 0–8 row by row, so index = row × 3 + column.
     */
    List<Point> cellCenters = new ArrayList<>();
    List<Rect> hitRects = new ArrayList<>();
    List<Rect> cellRects = new ArrayList<>();
    /**
     * selectedRects holds the picks in selection order, and selectedIndexes holds the same cells
     * as indices for onDraw.
     */
    List<Rect> selectedRects = new ArrayList<>();
    List<Integer> selectedIndexes = new ArrayList<>();
    /**
     * The first setup entry, compared with the second entry by Rect coordinates.
     */
    List<Rect> savedRects = new ArrayList<>();

    boolean released, error = false, setupMode = true, settingMode = false, hidePath;

    /**
     * The number of failed verifications that triggers onCancel; loadSettings replaces it with the
     * stored value.
     */
    int maxErrCount = 3;
    int errCount = 0;
    PassWordModel passWordModel;

    Path path = new Path();

    LockCallBack callBack;

    public GestureUnLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Styleable attributes are read by position: 5 line colour, 3 normal line colour, 4 error
        // line colour, 2 settingMode. They must be read before initDrawables, because settingMode
        // chooses the drawable source.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.GestureUnLockView);
        lineColor = typedArray.getColor(5, Color.WHITE);
        normalLineColor = typedArray.getColor(3, Color.WHITE);
        errLineColor = typedArray.getColor(4, Color.RED);
        settingMode = typedArray.getBoolean(2, false);
        typedArray.recycle();

        initDrawables();
    }

    private void initDrawables() {
        // settingMode takes the drawables from the app's resources. Otherwise they come from the
        // skin, and the skin colours replace the XML line colours.
        if (settingMode) {
            normalDrawable = ApkUtil.prepareDrawable(getResources().getDrawable(com.ikeepapps.android.novasecurity.R.drawable.gesture_normal));
            pressDrawable = getResources().getDrawable(com.ikeepapps.android.novasecurity.R.drawable.gesture_press);
            errDrawable = getResources().getDrawable(com.ikeepapps.android.novasecurity.R.drawable.gesture_err);
            cellSize = normalDrawable.getIntrinsicWidth();
        } else {//皮肤
            cellSize = loadNormalDrawables();
            pressDrawable = ApkUtil.getSkinDrawable(getContext(), com.ikeepapps.android.novasecurity.R.drawable.gesture_press);
            errDrawable = ApkUtil.getSkinDrawable(getContext(), com.ikeepapps.android.novasecurity.R.drawable.gesture_err);
            normalLineColor = SkinManager.getInstance().getColor(com.skyunion.android.base.R.color.gesture_unlock_line);
            errLineColor = SkinManager.getInstance().getColor(com.skyunion.android.base.R.color.gesture_unlock_err_line);
        }
        ApkUtil.prepareDrawable(pressDrawable);
        ApkUtil.prepareDrawable(errDrawable);

        loadSettings();

        hidePath = SPHelper.getInstance().getBoolean("is_hide_gesture_path", false);
    }

    /**
     * Loads gesture_normal_1 to gesture_normal_9. Any missing one throws into the catch, which
     * falls back to a single normalDrawable, so normalDrawables is set only when all nine load.
     * Returns the width of the first drawable, which is used as cellSize.
     */
    private int loadNormalDrawables() {
        Drawable[] drawables = new Drawable[9];
        try {
            for (int i = 0; i < drawables.length; i++) {
                Drawable source = ApkUtil.getSkinDrawableByName(getContext(), "gesture_normal_" + (i + 1));
                if (source == null) {
                    throw new InvalidParameterException();
                }
                drawables[i] = ApkUtil.prepareDrawable(source);
            }
            normalDrawables = drawables;
            return normalDrawables[0].getIntrinsicWidth();
        } catch (Exception ignored) {
            normalDrawable = ApkUtil.prepareDrawable(ApkUtil.getSkinDrawable(getContext(), com.ikeepapps.android.novasecurity.R.drawable.gesture_normal));
            return normalDrawable.getIntrinsicWidth();
        }
    }

    /**
     * Re-reads the stored pattern and the error limit. An empty PassWordModel stands in when
     * nothing is stored.
     */
    public void loadSettings() {
        passWordModel = SPHelper.getInstance().getObject("sp_gesture_lock", PassWordModel.class);
        maxErrCount = SPHelper.getInstance().getInt("max_unlock_err_count", 3);
        if (passWordModel == null) {
            passWordModel = new PassWordModel();
        }
    }

    public void setCallBack(LockCallBack callback) {
        this.callBack = callback;
    }

    public LockCallBack getCallBack() {
        return this.callBack;
    }

    public void setSettingMode(boolean enabled) {
        this.settingMode = enabled;
    }

    /**
     * Forces a square of the smaller side; for example, 1080×1400 measures as 1080×1080.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int min = width < height ? width : height;
        setMeasuredDimension(min, min);
    }

    private void clearCells() {
        cellCenters.clear();
        cellRects.clear();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Selections are cleared because they hold rectangles from the old geometry.
        clearAll();
        clearCells();
        // Integer division: w = 900 gives 150, so the centres fall at 150, 450 and 750.
        cellOffsetX = w / 3 / 2;
        cellOffsetY = h / 3 / 2;

        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                Point point = new Point();
                point.set((int) (cellOffsetX + 2 * j * cellOffsetX), (int) (cellOffsetY + 2 * i * cellOffsetY));
                cellCenters.add(point);
                // The cell square of cellSize around each centre is used both for hit testing and
                // as the drawing origin.
                Rect rect = new Rect((int) (point.x - cellSize / 2),
                        (int) (point.y - cellSize / 2),
                        (int) (point.x + cellSize / 2),
                        (int) (point.y + cellSize / 2));
                cellRects.add(rect);
                Rect hitRect = new Rect(point.x - touchPadding,
                        point.y - touchPadding,
                        point.x + touchPadding,
                        point.y + touchPadding);
                hitRects.add(hitRect);
            }
        }
        linePaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With the path hidden, all nine normal drawables are drawn and no selection highlight
        // appears.
        if (hidePath) {
            int i = 0;
            for (Rect rect : cellRects) {
                canvas.save();
                canvas.translate(rect.left, rect.top);
                if (normalDrawables != null && i < normalDrawables.length) {
                    normalDrawables[i].draw(canvas);
                } else {
                    normalDrawable.draw(canvas);
                }
                canvas.restore();
                i++;
            }
        } else {
            int i = 0;
            for (Rect rect : cellRects) {
                // Selected cells skip their normal drawable because the press or error drawable is
                // drawn over them after the path.
                if (!selectedIndexes.contains(i)) {
                    canvas.save();
                    canvas.translate(rect.left, rect.top);
                    if (normalDrawables != null && i < normalDrawables.length) {
                        normalDrawables[i].draw(canvas);
                    } else {
                        if (normalDrawable != null) {
                            normalDrawable.draw(canvas);
                        }
                    }
                    canvas.restore();
                }
                i++;
            }
        }
        drawPath(canvas);
        if (!hidePath) {
            Drawable draw = error ? errDrawable : pressDrawable;
            for (Rect rect : selectedRects) {
                canvas.save();
                canvas.translate(rect.left, rect.top);
                draw.draw(canvas);
                canvas.restore();
            }
        }
    }

    private void drawPath(Canvas canvas) {
        // Reads as (fewer than four cells and released) or error. For example, releasing after
        // three cells colours the line with the error colour.
        if (selectedRects.size() < 4 && released || error) {
            linePaint.setColor(errLineColor);
        } else {
            linePaint.setColor(normalLineColor);
        }
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(lineWidth);
        if (selectedRects.size() > 0) {
            // While the finger is down, the line runs on from the last cell to the finger; after
            // release it ends at the last cell.
            if (!released) {
                path.lineTo(lastX, lastY);
            }
            if (!hidePath) {
                canvas.drawPath(path, linePaint);
            }
        }
    }

    /**
     * Rebuilds the path through the centres of the selected cells, in selection order.
     */
    private void updatePath() {
        path.reset();
        for (int i = 0; i < selectedRects.size(); i++) {
            float xPoint = selectedRects.get(i).left + cellSize / 2;
            float yPoint = selectedRects.get(i).top + cellSize / 2;
            if (i == 0) {
                path.moveTo(xPoint, yPoint);
            }
            path.lineTo(xPoint, yPoint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int actionMasked = event.getActionMasked();
        switch (actionMasked) {

            // Each new touch reports code 9, drops the previous selection and error, and starts
            // selecting at the touch point.
            case MotionEvent.ACTION_DOWN:
                if (null != callBack) {
                    callBack.onUnlockResult(9);
                }
                released = false;
                // In setup mode, a failed first entry of fewer than four cells is discarded.
                if (setupMode) {
                    clearPartialSaved();
                }
                error = false;

                clearSelected();
                downX = event.getX();
                downY = event.getY();
                lastX = downX;
                lastY = downY;
                selectAt((int) downX, (int) downY);
                break;
            case MotionEvent.ACTION_MOVE:
                lastX = event.getX();
                lastY = event.getY();
                selectAt(((int) lastX), ((int) lastY));
                break;
            case MotionEvent.ACTION_UP:
                released = true;
                selectAt(((int) event.getX()), ((int) event.getY()));
                if (setupMode) {
                    handleSetup();
                } else {
                    verifyGesture();
                }

                // A pattern of four or more cells with no error is cleared at once; failures stay
                // until the delayed reset.
                if (selectedRects.size() > 3 && released && !error) {
                    clearSelected();
                }
                invalidate();
                break;
        }

        // Returning true keeps this view receiving the move and up events of the gesture.
        return true;
    }


    /**
     * Each selected rectangle is one of cellRects, so the cell containing it gives its index.
     * Going across the top row and then to the centre gives [0, 1, 2, 4], and List.equals then
     * compares both values and order.
     */
    private void verifyGesture() {
        if (selectedRects.size() == 0) {
            return;
        }
        List<Integer> pattern = new ArrayList<>();
        for (Rect rect : selectedRects) {
            for (Rect cell : cellRects) {
                if (cell.contains(rect)) {
                    pattern.add(cellRects.indexOf(cell));
                }
            }
        }
        if (callBack == null) {
            return;
        }
        if (pattern.equals(passWordModel.getGesturePassWord())) {
            callBack.onUnlockResult(0);
        } else {
            errCount++;
            // With a limit of 3, the third wrong attempt calls onCancel and restarts the count,
            // and it still reports -1 afterwards.
            if (errCount == maxErrCount) {
                callBack.onCancel();
                errCount = 0;
            }
            error = true;
            callBack.onUnlockResult(-1);
            // The one-second reset only clears if the finger is still up; a touch in the meantime
            // has already reset the state.
            postDelayed(() -> clearErrorState(), 1000);
        }
    }

    private void clearErrorState() {
        if (released) {
            clearSelected();
            error = false;
            postInvalidate();
        }
    }


    private void clearPartialSaved() {
        if (savedRects.size() < 4 && error == true) {
            savedRects.clear();
        }
    }

    /**
     * A first entry of four or more cells is saved and reports 1. A later entry equal to it stores
     * the indices and reports 2. A first entry under four cells reports 4, then 11 after one
     * second. Any other mismatch reports 3, then 10 after one second.
     */
    private void handleSetup() {
        if (selectedRects.size() == 0) {
            return;
        }
        if (savedRects.size() == 0 && selectedRects.size() >= 4) {
            savedRects.addAll(selectedRects);
            callBack.onUnlockResult(1);
        } else {
            if (savedRects.equals(selectedRects)) {
                List<Integer> pattern = new ArrayList<>();
                for (Rect rect : selectedRects) {
                    for (Rect cell : cellRects) {
                        if (cell.contains(rect)) {
                            pattern.add(cellRects.indexOf(cell));
                        }
                    }
                }
                passWordModel.setGesturePassWord(pattern);
                // This is the only place where a new pattern is persisted.
                SPHelper.getInstance().putObject("sp_gesture_lock", passWordModel);
                callBack.onUnlockResult(2);
            } else {
                if (savedRects.size() == 0 && selectedRects.size() < 4) {
                    error = true;
                    callBack.onUnlockResult(4);
                    postDelayed(() -> resetAfterSetupShort(), 1000);
                } else {
                    error = true;
                    callBack.onUnlockResult(3);
                    postDelayed(() -> resetAfterSetupFail(), 1000);
                }
            }
        }
    }


    private void resetAfterSetupShort() {
        // Acts only if the finger is still up and the error is still shown, that is, if no touch
        // started during the delay.
        if (released && error) {
            clearAll();
            callBack.onUnlockResult(11);
        }
    }

    private void resetAfterSetupFail() {
        if (released && error) {
            clearAll();
            callBack.onUnlockResult(10);
        }
    }

    /**
     * A cell that is already selected is not added again. Each newly hit cell first pulls in the
     * collinear cells it skipped, and then the path and the view are refreshed.
     */
    private void selectAt(int x, int y) {
        path.reset();
        int i = 0;
        for (Rect rect : cellRects) {
            if (rect.contains(x, y) && !selectedRects.contains(rect)) {
                connectFromLast(rect);
                addSelected(rect, i);
            }
            i++;
        }
        updatePath();
        invalidate();
    }

    private void addSelected(Rect rect, int i) {
        selectedRects.add(rect);
        selectedIndexes.add(i);
    }

    private void clearSelected() {
        selectedRects.clear();
        selectedIndexes.clear();
    }

    /**
     * Scans the indices between the last pick and the new cell. Going from 0 to 8 checks 1–7, and
     * only 4 is collinear. Going from 8 to 0 checks 8 down to 1; 8 is already selected, so only 4
     * is added.
     */
    private void connectFromLast(Rect rect) {
        if (selectedRects.size() > 0) {
            int startIndex = cellRects.indexOf(selectedRects.get(selectedRects.size() - 1));
            int endIndex = cellRects.indexOf(rect);
            Point p1 = cellCenters.get(startIndex);
            Point p3 = cellCenters.get(endIndex);

            if (endIndex > startIndex) {
                for (int k = startIndex + 1; k < endIndex; k++) {
                    fillCollinear(p1, p3, k);
                }
            } else {
                for (int k = startIndex; k > endIndex; k--) {
                    fillCollinear(p1, p3, k);
                }
            }
        }
    }

    private void fillCollinear(Point p1, Point p3, int k) {
        Point p2 = cellCenters.get(k);
        // A cross-product test: the three centres are on one line when the triangle they form has
        // zero area, compared exactly in integers.
        boolean collinear = (p2.x - p1.x) * (p1.y - p3.y) == (p2.y - p1.y) * (p1.x - p3.x);
        if (collinear) {
            L.debug("三点在一条直线上");
            if (!selectedRects.contains(cellRects.get(k))) {
                addSelected(cellRects.get(k), k);
            }
        } else {
            L.debug("三点不在一条直线上");
        }
    }

    public void setSetupMode(boolean setupMode) {
        this.setupMode = setupMode;
    }

    public void setHidePath(boolean hidePath) {
        // Stored so that the next view reads it back in initDrawables.
        this.hidePath = hidePath;
        SPHelper.getInstance().putBoolean("is_hide_gesture_path", this.hidePath);
    }

    /**
     * Keeps savedRects, so a first setup entry survives; clearSavedPattern also drops it.
     */
    public void clearAll() {
        clearSelected();
        error = false;
        invalidate();
    }


    public void clearSavedPattern() {
        clearSelected();
        savedRects.clear();
        error = false;
        invalidate();
    }

    /**
     * Drops the first setup entry without clearing what is on screen.
     */
    public void clearSaved() {
        savedRects.clear();
    }

    /** Ready for a fresh unlock: stored pattern re-read, drawing and error count cleared. */
    public void initState() {
        loadSettings();
        resetErrCount();
        clearAll();
    }

    /** The accepted pattern is not left on screen. */
    public void showSuccess() {
        clearAll();
    }

    public void resetErrCount() {
        errCount = 0;
    }

}
