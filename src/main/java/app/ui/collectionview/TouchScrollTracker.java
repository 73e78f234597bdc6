/*
 * Turns touch events into scroll or overscroll calls on a ScrollListener and runs two small state
 * machines over them. onTouchDown must see the down event first, because it records the start
 * point and resets both machines, while onTouchEvent ignores ACTION_DOWN. On each move, the delta
 * scrolls content while the listener allows dragging on the configured axis and overscrolls
 * otherwise. The resulting offset, compared with the thresholds, steps the states. On release, a
 * state past its threshold moves to its final value and the listener's end callback fires.
 */
package app.ui.collectionview;

import android.view.MotionEvent;

public final class TouchScrollTracker {
    /**
     * Offsets at which a drag steps from state 1 to 2 or from 5 to 6. Vertical orientation reads
     * horizontalThreshold and verticalThreshold, and horizontal orientation reads the two End
     * fields; all start at 0 until a caller sets them.
     */
    public int horizontalThreshold = 0, horizontalEndThreshold = 0, verticalThreshold = 0, verticalEndThreshold = 0;
    /**
     * horizontalState runs from 0 to 3 and tracks content scrolling, while verticalState runs from
     * 4 to 7 and tracks overscroll, whichever orientation is set; 0 and 4 are the idle values.
     */
    private int horizontalState = 0, verticalState = 4, action = 4, orientation;
    private Boolean horizontalDragging = false, verticalDragging = false;
    /**
     * Pointer position at the previous event, reset to 0 on release.
     */
    private float lastX = 0, lastY = 0, currentX, currentY;
    private int deltaX, deltaY;
    private ScrollListener scrollListener;

    public TouchScrollTracker(ScrollListener scrollListener, int orientation) {
        this.scrollListener = scrollListener;
        this.orientation = orientation;
    }

    /**
     * Listeners are told of a state change only when the state returns to idle (0) from another
     * state, not on each move that keeps it idle; the other transitions report through
     * notifyHorizontalScroll.
     */
    public final void setHorizontalState(int state) {
        boolean returning = state == 0 && this.horizontalState != 0;
        this.horizontalState = state;

        if (returning) {
            this.scrollListener.notifyHorizontalStateChanged();
        }
    }

    public final int getHorizontalState() {
        return horizontalState;
    }

    /**
     * Mirror of setHorizontalState with 4 as the idle value: only a return to 4 from another state
     * notifies.
     */
    public final void setVerticalState(int state) {
        boolean returning = state == 4 && this.verticalState != 4;
        this.verticalState = state;

        if (returning) {
            this.scrollListener.notifyVerticalStateChanged();
        }
    }

    /**
     * Writes the states directly rather than through the setters, then notifies both listeners
     * unconditionally, so a new gesture always announces an idle start even if nothing changed.
     */
    public final void onTouchDown(MotionEvent event) {
        this.action = event.getAction();

        if (this.action == MotionEvent.ACTION_DOWN) {
            this.lastY = event.getY();
            this.lastX = event.getX();
            this.horizontalState = 0;
            this.verticalState = 4;
            this.scrollListener.notifyHorizontalStateChanged();
            this.scrollListener.notifyVerticalStateChanged();
        }
    }

    public final void onTouchEvent(MotionEvent event) {
        this.action = event.getAction();
        switch (this.action) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                this.currentX = event.getX();
                this.currentY = event.getY();

                // Both branches truncate the distance toward zero and keep its sign: last 10.0 and
                // current 12.7 give 2, and current 7.4 gives -2. The fraction is not carried into
                // the next move, since last is set to the raw position.
                if (this.currentX > this.lastX) {
                    deltaX = (int) (this.currentX - this.lastX);
                } else {
                    deltaX = -(int) (this.lastX - this.currentX);
                }

                if (this.currentY > this.lastY) {
                    deltaY = (int) (this.currentY - this.lastY);
                } else {
                    deltaY = -(int) (this.lastY - this.currentY);
                }

                this.lastX = this.currentX;
                this.lastY = this.currentY;

                // 2: vertical, 1: horizontal
                if (this.orientation == 2) {
                    if (this.scrollListener.canDragVertically()) {
                        this.scrollListener.scrollVertically(this.deltaY);
                        int contentOffset = this.scrollListener.getVerticalOffset();

                        // A move with a positive delta starts the scroll drag. A first move with a
                        // zero or negative delta keeps the state idle while still scrolling the
                        // content.
                        if (this.horizontalState == 0 && this.deltaY > 0) {
                            this.setHorizontalState(1);
                            this.horizontalDragging = true;
                            this.scrollListener.notifyHorizontalScroll(1);
                        } else if (this.horizontalState == 1) {
                            // The strict comparisons leave a gap at the threshold. With threshold
                            // 100, an offset of exactly 100 keeps either state, so 1 becomes 2
                            // only above it and 2 returns to 1 only below it.
                            if (contentOffset > this.horizontalThreshold) {
                                this.setHorizontalState(2);
                                this.scrollListener.notifyHorizontalScroll(2);
                            }
                        } else if (this.horizontalState == 2) {
                            if (contentOffset < this.horizontalThreshold) {
                                this.setHorizontalState(1);
                                this.scrollListener.notifyHorizontalScroll(1);
                            }
                        }

                    } else {
                        // Once content cannot scroll, the scroll machine drops to idle, notifying
                        // if it was active, and the movement goes to overscroll with its sign
                        // inverted.
                        this.setHorizontalState(0);
                        this.horizontalDragging = false;
                        if (this.scrollListener.canOverdragVertically()) {
                            this.scrollListener.overscrollVertically(-this.deltaY);
                            int verticalOverscroll = this.scrollListener.getVerticalOverscroll();

                            // Pushing starts only on a move toward the end (a negative delta);
                            // a move back leaves the state at idle, so the rows scroll.
                            if (this.verticalState == 4 && this.deltaY < 0) {
                                this.setVerticalState(5);
                                this.verticalDragging = true;
                                this.scrollListener.notifyVerticalScroll(5);
                            } else if (this.verticalState == 5) {
                                if (verticalOverscroll > this.verticalThreshold) {
                                    this.setVerticalState(6);
                                    this.scrollListener.notifyVerticalScroll(6);
                                }
                            } else if (this.verticalState == 6) {
                                if (verticalOverscroll < this.verticalThreshold) {
                                    this.setVerticalState(5);
                                    this.scrollListener.notifyVerticalScroll(5);
                                }
                            }
                        } else {
                            this.setVerticalState(4);
                            this.verticalDragging = false;
                        }
                    }
                } else if (this.orientation == 1) {
                    if (this.scrollListener.canDragHorizontally()) {
                        this.scrollListener.moveHorizontally(this.deltaX);
                        int contentOffset = this.scrollListener.getHorizontalOffset();

                        if (this.horizontalState == 0 && this.deltaX > 0) {
                            this.horizontalDragging = true;
                            this.setHorizontalState(1);
                            this.scrollListener.notifyHorizontalScroll(1);
                        } else if (this.horizontalState == 1) {
                            if (contentOffset > this.horizontalEndThreshold) {
                                this.setHorizontalState(2);
                                this.scrollListener.notifyHorizontalScroll(2);
                            }
                        } else if (this.horizontalState == 2) {
                            if (contentOffset < this.horizontalEndThreshold) {
                                this.setHorizontalState(1);
                                this.scrollListener.notifyHorizontalScroll(1);
                            }
                        }
                    } else {
                        this.setHorizontalState(0);
                        this.horizontalDragging = false;
                        // Horizontal overscroll also drives verticalState, with values 4 to 7, so
                        // release handling is shared with the vertical path.
                        if (this.scrollListener.canOverdragHorizontally()) {
                            this.scrollListener.overscrollHorizontally(-this.deltaX);
                            int horizontalOverscroll = this.scrollListener.getHorizontalOverscroll();

                            if (this.verticalState == 4 && this.deltaX < 0) {
                                this.verticalDragging = true;
                                this.setVerticalState(5);
                                this.scrollListener.notifyVerticalScroll(5);
                            } else if (this.verticalState == 5) {
                                if (horizontalOverscroll > this.verticalEndThreshold) {
                                    this.setVerticalState(6);
                                    this.scrollListener.notifyVerticalScroll(6);
                                }
                            } else if (this.verticalState == 6) {
                                if (horizontalOverscroll < this.verticalEndThreshold) {
                                    this.setVerticalState(5);
                                    this.scrollListener.notifyVerticalScroll(5);
                                }
                            }
                        } else {
                            this.setVerticalState(4);
                            this.verticalDragging = false;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // The scroll machine is checked first; the overscroll machine is examined only
                // when horizontalState is 0 or 3. From 2 the gesture completes: state 3 is set
                // without a setter notification, and the listener gets the scroll event, the end
                // callback and a state-changed call.
                if (this.horizontalState == 2) {
                    this.setHorizontalState(3);
                    this.scrollListener.notifyHorizontalScroll(3);
                    this.scrollListener.onHorizontalEnd();
                    this.scrollListener.notifyHorizontalStateChanged();
                } else if (this.horizontalState == 1) {
                    // Released before the threshold: the listener is told of the change, but
                    // horizontalState stays 1 until the next down event resets it.
                    this.scrollListener.notifyHorizontalStateChanged();
                } else if (this.verticalState == 6) {
                    this.setVerticalState(7);
                    this.scrollListener.notifyVerticalScroll(7);

                    this.scrollListener.onVerticalEnd();

                    this.scrollListener.notifyVerticalStateChanged();
                } else if (this.verticalState == 5) {
                    this.scrollListener.notifyVerticalStateChanged();
                } else {
                    // Neither machine is mid-drag, so both go to idle through the setters, which
                    // notify only if a state was not already idle.
                    this.setHorizontalState(0);
                    this.setVerticalState(4);
                }
                // Release always clears the dragging flags and zeroes the last position, so
                // isDragging reads false afterwards.
                this.horizontalDragging = false;
                this.verticalDragging = false;
                this.lastY = 0;
                this.lastX = 0;
                break;
            default:
                break;
        }
    }

    /**
     * True from the move that starts a scroll or overscroll drag until release, or until that
     * machine falls back to idle.
     */
    public final boolean isDragging() {
        return (verticalDragging || horizontalDragging);
    }
}
