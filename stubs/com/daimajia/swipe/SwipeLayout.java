/*
 * Stand-in for the swipe-row widget com.daimajia.swipe.SwipeLayout, which no registry serves: the
 * members the app calls, written from its callers. The first child is the hidden view (the one given
 * to addDrag, if any) and lies under the last child, the surface. A horizontal drag to the right past
 * a third of the hidden view's width, or open(), moves the surface aside to show it; close() puts it
 * back. A tap without a drag still reaches the list that holds the row.
 */
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SwipeLayout extends FrameLayout {

    public enum ShowMode { LayDown }

    public enum DragEdge { Left }

    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onStartClose(SwipeLayout layout);

        void onClose(SwipeLayout layout);

        void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

        void onHandRelease(SwipeLayout layout, float xvel, float yvel);
    }

    private final List<SwipeListener> listeners = new ArrayList<>();
    private final int touchSlop;
    private View dragView;
    private float downX;
    private float downY;
    private boolean dragging;
    private boolean open;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        hiddenView().setVisibility(INVISIBLE);
    }

    /** LayDown is the one mode: the hidden view stays in place while the surface moves. */
    public void setShowMode(ShowMode mode) {
    }

    public void addDrag(DragEdge edge, View view) {
        dragView = view;
    }

    public void addSwipeListener(SwipeListener listener) {
        listeners.add(listener);
    }

    public void open() {
        for (SwipeListener l : new ArrayList<>(listeners)) l.onStartOpen(this);
        moveSurface(hiddenView().getWidth(), true);
        open = true;
        for (SwipeListener l : new ArrayList<>(listeners)) l.onOpen(this);
    }

    public void close() {
        for (SwipeListener l : new ArrayList<>(listeners)) l.onStartClose(this);
        moveSurface(0, false);
        open = false;
        for (SwipeListener l : new ArrayList<>(listeners)) l.onClose(this);
    }

    private View hiddenView() {
        return dragView != null ? dragView : getChildAt(0);
    }

    private View surface() {
        return getChildAt(getChildCount() - 1);
    }

    private void moveSurface(float offset, boolean shown) {
        hiddenView().setVisibility(shown ? VISIBLE : INVISIBLE);
        surface().setTranslationX(offset);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            startDrag(ev);
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                startDrag(ev);
                if (dragging) {
                    int width = hiddenView().getWidth();
                    float offset = Math.max(0, Math.min(width, ev.getX() - downX + (open ? width : 0)));
                    moveSurface(offset, offset > 0);
                    for (SwipeListener l : new ArrayList<>(listeners)) l.onUpdate(this, (int) offset, 0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    for (SwipeListener l : new ArrayList<>(listeners)) l.onHandRelease(this, 0, 0);
                    if (surface().getTranslationX() > hiddenView().getWidth() / 3f) open(); else close();
                } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) getParent();
                    int position = list.getPositionForView(this);
                    if (position != AdapterView.INVALID_POSITION) {
                        list.performItemClick(this, position, list.getItemIdAtPosition(position));
                    }
                }
                dragging = false;
                break;
        }
        return true;
    }

    private void startDrag(MotionEvent ev) {
        float dx = ev.getX() - downX;
        if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
            dragging = true;
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }
}
