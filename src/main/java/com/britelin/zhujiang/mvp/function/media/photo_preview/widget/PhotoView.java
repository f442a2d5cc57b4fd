package com.britelin.zhujiang.mvp.function.media.photo_preview.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.OverScroller;

/**
 * 可缩放、拖动的图片控件 for the photo preview pager.
 * <p>
 * The picture is first fitted into the view and centred (like FIT_CENTER); on top of that the
 * user can pinch between 1x and 3x, double-tap to step 1x -> 2x -> 3x -> 1x around the tapped
 * point, drag and fling a zoomed picture. The picture never leaves a gap at an edge it could fill,
 * and a side smaller than the view stays centred. While the picture cannot move further in the
 * drag direction (always the case at 1x), the parent, e.g. a ViewPager, may take the gesture over
 * and turn the page.
 * <p>
 * Padding is not taken into account; the scale type is always MATRIX and cannot be changed.
 */
public class PhotoView extends AppCompatImageView {

    /**
     * Scales are relative to the fitted picture, so 1 is the fitted size and the lower bound of
     * any zoom.
     */
    private static final float MIN_SCALE = 1f;
    private static final float MID_SCALE = 2f;
    private static final float MAX_SCALE = 3f;
    /**
     * Milliseconds, measured with SystemClock.uptimeMillis in ZoomRunnable.
     */
    private static final int ZOOM_DURATION = 200;

    /**
     * Where the picture stands horizontally: no edge reached, left edge, right edge, or both
     * (narrower than the view).
     */
    private static final int EDGE_NONE = -1;
    private static final int EDGE_LEFT = 0;
    private static final int EDGE_RIGHT = 1;
    private static final int EDGE_BOTH = 2;

    /**
     * baseMatrix fits the drawable into the view; suppMatrix holds the user's zoom and pan in view
     * coordinates; drawMatrix = suppMatrix x baseMatrix is what the ImageView draws with.
     */
    private Matrix baseMatrix;
    private Matrix suppMatrix;
    private Matrix drawMatrix;
    private float[] matrixValues;
    /**
     * Starts as EDGE_BOTH, so until the bounds are checked every drag counts as blocked and the
     * parent may page.
     */
    private int horizontalEdge = EDGE_BOTH;

    private ScaleDragDetector scaleDragDetector;
    private GestureDetector gestureDetector;
    private Interpolator interpolator = new AccelerateDecelerateInterpolator();
    private FlingRunnable flingRunnable;

    private OnMatrixChangedListener onMatrixChangedListener;
    private OnPhotoTapListener onPhotoTapListener;
    private OnOutsidePhotoTapListener onOutsidePhotoTapListener;
    private OnViewTapListener onViewTapListener;
    private OnScaleChangedListener onScaleChangedListener;
    private OnSingleFlingListener onSingleFlingListener;
    private OnViewDragListener onViewDragListener;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        baseMatrix = new Matrix();
        suppMatrix = new Matrix();
        drawMatrix = new Matrix();
        matrixValues = new float[9];
        // Calls super because this class's own setScaleType ignores every call.
        super.setScaleType(ScaleType.MATRIX);
        scaleDragDetector = new ScaleDragDetector(context, new GestureHandler());
        gestureDetector = new GestureDetector(context, new TapHandler());
        // A drawable set from XML arrived before the matrices existed.
        resetMatrix();
    }

    /* ---------------- listeners ---------------- */

    /**
     * Called with the picture's displayed rect (view coordinates) whenever zoom or pan changes.
     */
    public void setOnMatrixChangeListener(OnMatrixChangedListener listener) {
        this.onMatrixChangedListener = listener;
    }

    /**
     * Called for a single tap on the picture, with the tap position as a fraction (0..1) of the
     * picture's width and height.
     */
    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        this.onPhotoTapListener = listener;
    }

    /**
     * Called for a single tap on the view outside the picture.
     */
    public void setOnOutsidePhotoTapListener(OnOutsidePhotoTapListener listener) {
        this.onOutsidePhotoTapListener = listener;
    }

    /**
     * Called for every single tap on the view, with the position in view pixels.
     */
    public void setOnViewTapListener(OnViewTapListener listener) {
        this.onViewTapListener = listener;
    }

    /**
     * Called for each zoom step (pinch or double-tap animation) with the factor just applied.
     */
    public void setOnScaleChangeListener(OnScaleChangedListener listener) {
        this.onScaleChangedListener = listener;
    }

    /**
     * Offered every one-finger fling first; returning true keeps the picture from being flung.
     */
    public void setOnSingleFlingListener(OnSingleFlingListener listener) {
        this.onSingleFlingListener = listener;
    }

    /**
     * Called with each drag step that moved the picture.
     */
    public void setOnViewDragListener(OnViewDragListener listener) {
        this.onViewDragListener = listener;
    }

    /* ---------------- state ---------------- */

    /**
     * Current zoom relative to the fitted picture; 1 when not zoomed.
     */
    public float getScale() {
        suppMatrix.getValues(matrixValues);
        // Uses suppMatrix alone, so the fit is not counted. The X scale is the zoom because every
        // scale here is uniform and nothing rotates.
        return matrixValues[Matrix.MSCALE_X];
    }

    /**
     * The picture's displayed rect in view coordinates, or null without a drawable.
     */
    public RectF getDisplayRect() {
        Drawable d = getDrawable();
        // drawMatrix is still null while the super constructor runs.
        if (d == null || drawMatrix == null) return null;
        // Rebuilt from both matrices on each call. checkBounds calls this after suppMatrix has
        // changed but before applyMatrix updates drawMatrix.
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        drawMatrix.mapRect(rect);
        return rect;
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // Always MATRIX: the fit and the zoom are both done by this view's matrices.
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        resetMatrix();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        resetMatrix();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        resetMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetMatrix();
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        RectF rect = getDisplayRect();
        if (rect == null) return false;
        // Half a pixel of slack keeps float rounding at an exact edge from reporting room to
        // scroll. A negative direction asks whether part of the picture lies beyond the left side.
        return direction < 0 ? rect.left < -0.5f : rect.right > getWidth() + 0.5f;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Otherwise a running fling keeps posting frames to a detached view.
        cancelFling();
        super.onDetachedFromWindow();
    }

    /* ---------------- touch ---------------- */

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Without a picture nothing can zoom or pan, so plain ImageView handling applies.
        if (getDrawable() == null) return super.onTouchEvent(ev);
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Keep the gesture until a drag shows the picture cannot move that way (see onDrag).
            ViewParent parent = getParent();
            if (parent != null) parent.requestDisallowInterceptTouchEvent(true);
            // A new touch stops the picture where it is.
            cancelFling();
        }
        // scaleDragDetector goes first, so any fling it starts for this event already exists when
        // TapHandler.onFling may cancel it.
        scaleDragDetector.onTouchEvent(ev);
        gestureDetector.onTouchEvent(ev);
        // Always true, so the rest of the gesture is delivered here.
        return true;
    }

    private class GestureHandler implements OnGestureListener {
        @Override
        public void onDrag(float dx, float dy) {
            // While pinching, movement of the focus is not a drag; the scaling already places the
            // picture.
            if (scaleDragDetector.isScaling()) return;
            if (onViewDragListener != null) onViewDragListener.onDrag(dx, dy);
            suppMatrix.postTranslate(dx, dy);
            // applyMatrix runs checkBounds, so horizontalEdge below reflects the position after
            // this step.
            applyMatrix();
            // At an edge the picture cannot follow the finger that way, so the parent may page.
            ViewParent parent = getParent();
            if (parent != null) {
                // Blocked when the picture is no wider than the view, when it sits at its left
                // edge and the finger moves right, or when it sits at its right edge and the
                // finger moves left. The 1 px threshold keeps jitter from handing the gesture
                // over.
                boolean blocked = horizontalEdge == EDGE_BOTH
                        || (horizontalEdge == EDGE_LEFT && dx >= 1f)
                        || (horizontalEdge == EDGE_RIGHT && dx <= -1f);
                parent.requestDisallowInterceptTouchEvent(!blocked);
            }
        }

        @Override
        public void onFling(float startX, float startY, float velocityX, float velocityY) {
            flingRunnable = new FlingRunnable();
            // Finger velocity is the picture's; the scroll offset moves the opposite way.
            flingRunnable.start((int) -velocityX, (int) -velocityY);
            ViewCompat.postOnAnimation(PhotoView.this, flingRunnable);
        }

        @Override
        public void onScale(float scaleFactor, float focusX, float focusY) {
            scaleBy(scaleFactor, focusX, focusY);
        }
    }

    private class TapHandler extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            float x = e.getX();
            float y = e.getY();
            // Fires for every single tap, before the photo or outside callbacks.
            if (onViewTapListener != null) onViewTapListener.onViewTap(PhotoView.this, x, y);
            RectF rect = getDisplayRect();
            // Without a drawable, neither a photo tap nor an outside tap is reported.
            if (rect != null) {
                if (rect.contains(x, y)) {
                    if (onPhotoTapListener != null) {
                        // Example: with rect left 100 and width 400, a tap at x 300 gives 0.5.
                        onPhotoTapListener.onPhotoTap(PhotoView.this,
                                (x - rect.left) / rect.width(), (y - rect.top) / rect.height());
                    }
                } else if (onOutsidePhotoTapListener != null) {
                    onOutsidePhotoTapListener.onOutsidePhotoTap(PhotoView.this);
                }
            }
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            float scale = getScale();
            float target;
            // The 0.01 of slack is there because an animated zoom may stop just short, e.g. at
            // 1.999. That must count as 2 and step on to 3.
            if (scale < MID_SCALE - 0.01f) {
                target = MID_SCALE;
            } else if (scale < MAX_SCALE - 0.01f) {
                target = MAX_SCALE;
            } else {
                target = MIN_SCALE;
            }
            cancelFling();
            // Animated from the current scale, around the tapped point.
            ViewCompat.postOnAnimation(PhotoView.this, new ZoomRunnable(scale, target, e.getX(), e.getY()));
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Only one-finger flings are offered to the listener.
            if (onSingleFlingListener == null || e1 == null || e2 == null) return false;
            if (e1.getPointerCount() > 1 || e2.getPointerCount() > 1) return false;
            if (onSingleFlingListener.onFling(e1, e2, velocityX, velocityY)) {
                // Consumed: the picture itself is not flung.
                cancelFling();
                return true;
            }
            return false;
        }
    }

    /* ---------------- matrix ---------------- */

    /**
     * Zooms by factor around the focus point, kept within MIN_SCALE..MAX_SCALE.
     */
    private void scaleBy(float factor, float focusX, float focusY) {
        float scale = getScale();
        // Example: at 2.8, a factor of 1.2 would give 3.36. It is clamped to 3, so 3 / 2.8 ≈ 1.071
        // is applied.
        float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * factor));
        float applied = target / scale;
        // At a limit nothing changes, so there is no redraw and no listener call.
        if (applied == 1f) return;
        suppMatrix.postScale(applied, applied, focusX, focusY);
        applyMatrix();
        if (onScaleChangedListener != null) {
            onScaleChangedListener.onScaleChange(applied, focusX, focusY);
        }
    }

    /**
     * Back to the fitted, unzoomed picture; also refits it to the current drawable and view size.
     */
    private void resetMatrix() {
        if (suppMatrix == null) return; // still inside the super constructor
        // A running fling belongs to the old picture or size.
        cancelFling();
        suppMatrix.reset();
        baseMatrix.reset();
        Drawable d = getDrawable();
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        // Before layout the view is 0 x 0, and some drawables report no intrinsic size (-1).
        // baseMatrix then stays identity until onSizeChanged or a new image refits it.
        if (d != null && viewWidth > 0 && viewHeight > 0
                && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            // Example: a 1000 x 500 drawable in a 500 x 500 view is scaled by 0.5 to 500 x 250 and
            // moved down 125.
            baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    /**
     * Corrects the pan so the picture fills what it can, then draws and reports the new rect.
     */
    private void applyMatrix() {
        // Bounds are corrected first, so the frame drawn never shows a gap.
        checkBounds();
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        setImageMatrix(drawMatrix);
        if (onMatrixChangedListener != null) {
            RectF rect = getDisplayRect();
            if (rect != null) onMatrixChangedListener.onMatrixChanged(rect);
        }
    }

    /**
     * A side larger than the view may not show a gap at either end; a smaller side is centred.
     * Also records the horizontal edge for onDrag.
     */
    private void checkBounds() {
        RectF rect = getDisplayRect();
        if (rect == null) {
            horizontalEdge = EDGE_BOTH;
            return;
        }
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        float dx;
        float dy;
        // No edge is recorded vertically; only the horizontal edge decides paging.
        if (rect.height() <= viewHeight) {
            // Example: a height of 250 in a 500 view with top 0 gives dy = 125.
            dy = (viewHeight - rect.height()) / 2 - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < viewHeight) {
            dy = viewHeight - rect.bottom;
        } else {
            dy = 0;
        }
        if (rect.width() <= viewWidth) {
            dx = (viewWidth - rect.width()) / 2 - rect.left;
            horizontalEdge = EDGE_BOTH;
        } else if (rect.left >= 0) {
            dx = -rect.left;
            horizontalEdge = EDGE_LEFT;
        } else if (rect.right <= viewWidth) {
            dx = viewWidth - rect.right;
            horizontalEdge = EDGE_RIGHT;
        } else {
            dx = 0;
            horizontalEdge = EDGE_NONE;
        }
        suppMatrix.postTranslate(dx, dy);
    }

    private void cancelFling() {
        if (flingRunnable != null) {
            flingRunnable.cancel();
            flingRunnable = null;
        }
    }

    /**
     * Steps the zoom from one scale to another over ZOOM_DURATION, one step per frame.
     */
    private class ZoomRunnable implements Runnable {
        private final float fromScale;
        private final float toScale;
        private final float focusX;
        private final float focusY;
        private final long startTime;

        ZoomRunnable(float fromScale, float toScale, float focusX, float focusY) {
            this.fromScale = fromScale;
            this.toScale = toScale;
            this.focusX = focusX;
            this.focusY = focusY;
            this.startTime = SystemClock.uptimeMillis();
        }

        @Override
        public void run() {
            // t stops at 1, so the last frame lands exactly on toScale.
            float t = Math.min(1f, (SystemClock.uptimeMillis() - startTime) / (float) ZOOM_DURATION);
            float scale = fromScale + (toScale - fromScale) * interpolator.getInterpolation(t);
            // Turns the absolute target into a relative factor. scaleBy still clamps it, and
            // checkBounds may shift the picture away from the focus.
            scaleBy(scale / getScale(), focusX, focusY);
            if (t < 1f) ViewCompat.postOnAnimation(PhotoView.this, this);
        }
    }

    /**
     * Lets a zoomed picture coast after a fast drag, stopping at its edges. Positions are scroll
     * offsets: how far the picture's left/top edge lies beyond the view's.
     */
    private class FlingRunnable implements Runnable {
        private final OverScroller scroller = new OverScroller(getContext());
        private int currentX;
        private int currentY;

        void start(int velocityX, int velocityY) {
            RectF rect = getDisplayRect();
            if (rect == null) return;
            // Example: a picture whose left edge is at -300 starts at scroll offset 300.
            int startX = Math.round(-rect.left);
            int startY = Math.round(-rect.top);
            int minX, maxX, minY, maxY;
            if (rect.width() > getWidth()) {
                minX = 0;
                // Example: a rect 1500 wide in a 1000 view scrolls between 0 and 500.
                maxX = Math.round(rect.width() - getWidth());
            } else {
                // A side that fits gets an empty range, so the fling cannot move it on that axis.
                minX = maxX = startX;
            }
            if (rect.height() > getHeight()) {
                minY = 0;
                maxY = Math.round(rect.height() - getHeight());
            } else {
                minY = maxY = startY;
            }
            currentX = startX;
            currentY = startY;
            scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
        }

        void cancel() {
            scroller.forceFinished(true);
        }

        @Override
        public void run() {
            // Stops reposting once the scroller has finished or cancel has forced it to.
            if (scroller.isFinished() || !scroller.computeScrollOffset()) return;
            int newX = scroller.getCurrX();
            int newY = scroller.getCurrY();
            // A larger offset means the picture moved the other way, hence old minus new.
            suppMatrix.postTranslate(currentX - newX, currentY - newY);
            applyMatrix();
            currentX = newX;
            currentY = newY;
            ViewCompat.postOnAnimation(PhotoView.this, this);
        }
    }
}
