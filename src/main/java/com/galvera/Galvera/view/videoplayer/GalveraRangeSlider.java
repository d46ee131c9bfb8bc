/*
 * Turns touches on a horizontal bar into fractions of its width. What the first touch lands on
 * decides where they go: the playback position goes through Listener, and the start and end
 * handles go through RangeSliderListener. ACTION_DOWN picks the target once with pick, each
 * ACTION_MOVE feeds move, and ACTION_UP or ACTION_CANCEL runs release, which resets the drag to
 * NONE. Setters store the value and redraw, and onDraw paints every value as a fraction of the
 * current width.
 */
package com.galvera.Galvera.view.videoplayer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.galvera.Galvera.R;

/**
 * A slider over a video's length, in fractions of it from 0 to 1: the playback position (value),
 * the part of the stream loaded, and a range between a start and an end handle (min and max), which
 * show when asked. With a Listener, dragging sets the position; with a RangeSliderListener,
 * dragging a shown handle moves it (the range keeps at least minSelection), touching elsewhere
 * only tells it. Unless allowed, the handles don't pass the position.
 */
public class GalveraRangeSlider extends View {

	/** Hears the position dragged: pause, a seek as it starts and as it moves, the release. */
	public interface Listener {
		void pauseForScrub();

		void onSeekStarted(GalveraRangeSlider slider);

		void onHandleDragged(GalveraRangeSlider slider);

		void onSeekCommitted(GalveraRangeSlider slider);

		void onHandleReleased(GalveraRangeSlider slider);

		void onRangeChanged(GalveraRangeSlider slider);
	}

	/**
	 * Hears the handles dragged (the start handle as it moves, the end handle as it is taken and as
	 * it moves), touches off the handles (ended by onStartDragStopped), and the range confirmed.
	 */
	public interface RangeSliderListener {
		/** A handle is taken. */
		void onScrubStarted();

		void onTouchStarted();

		/** Another finger touches during a touch. */
		void onTouchRestarted();

		void onStartDragStarted(GalveraRangeSlider slider);

		void onStartDragStopped(GalveraRangeSlider slider);

		void onEndDragStarted(GalveraRangeSlider slider);

		void onEndDragStopped(GalveraRangeSlider slider);

		void onRangeChanged(GalveraRangeSlider slider);

		void onTrimConfirmed();
	}

	/**
	 * The value the current gesture moves, fixed at ACTION_DOWN; it is NONE between gestures, so a
	 * stray move or release does nothing.
	 */
	private enum Drag {
		NONE, VALUE, MIN, MAX
	}

	private final Paint paint = new Paint();
	/**
	 * 16 dp in pixels, used both as the drawn handle width and as the touch reach around each
	 * handle.
	 */
	private final float handleWidth;
	private float value;
	private float minValue;
	private float maxValue = 1f;
	private float streamProgress;
	/**
	 * The smallest gap kept between start and end while a handle is dragged; setting it does not
	 * move handles already placed.
	 */
	private float minSelection;
	private boolean showMinMaxButtons;
	private boolean allowMinMaxExceedValue;
	private Listener listener;
	private RangeSliderListener rangeListener;
	private Drag drag = Drag.NONE;

	public GalveraRangeSlider(Context context, AttributeSet attrs) {
		super(context, attrs);
		handleWidth = 16 * getResources().getDisplayMetrics().density;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public void setListener(RangeSliderListener listener) {
		this.rangeListener = listener;
	}

	public float getValue() {
		return value;
	}

	public void setValue(float value) {
		// Clamped to 0..1, unlike setMinValue and setMaxValue, which store what they are given.
		this.value = Math.max(0f, Math.min(1f, value));
		invalidate();
	}

	public float getMinValue() {
		return minValue;
	}

	public void setMinValue(float minValue) {
		this.minValue = minValue;
		invalidate();
	}

	public float getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(float maxValue) {
		this.maxValue = maxValue;
		invalidate();
	}

	public float getMinSelection() {
		return minSelection;
	}

	public void setMinSelection(float minSelection) {
		this.minSelection = minSelection;
	}

	public void setStreamProgress(float streamProgress) {
		this.streamProgress = streamProgress;
		invalidate();
	}

	public void setShowMinMaxButtons(boolean show) {
		showMinMaxButtons = show;
		invalidate();
	}

	public void setAllowMinMaxExceedValue(boolean allow) {
		allowMinMaxExceedValue = allow;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The touch x as a fraction of the width, clamped so a finger past either edge reads as 0
		// or 1.
		float x = Math.max(0f, Math.min(1f, event.getX() / getWidth()));
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// pick returns a handle only when rangeListener is set, so the unguarded rangeListener
			// calls just below never meet null.
			drag = pick(x);
			if (drag != Drag.VALUE) {
				rangeListener.onScrubStarted();
				if (drag == Drag.MAX) {
					rangeListener.onEndDragStarted(this);
				}
			} else {
				if (listener != null) {
					listener.pauseForScrub();
				}
				if (rangeListener != null) {
					rangeListener.onTouchStarted();
				}
			}
			// Applied at once, so the position or handle jumps to the touch point before any move
			// arrives.
			move(x);
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			if (rangeListener != null) {
				rangeListener.onTouchRestarted();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			move(x);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			release();
			break;
		default:
			break;
		}
		// Returning true keeps this view receiving the rest of the gesture.
		return true;
	}

	/** The shown handle within reach of x, the nearer of the two; else the position. */
	private Drag pick(float x) {
		// Reach in fractions: at a width of 320 px and density 2, the handle is 32 px wide, so the
		// reach is 32 / 320 = 0.1.
		float reach = handleWidth / getWidth();
		float toMin = Math.abs(x - minValue);
		float toMax = Math.abs(x - maxValue);
		if (!showMinMaxButtons || rangeListener == null || Math.min(toMin, toMax) > reach) {
			return Drag.VALUE;
		}
		// Because the comparison is strict, equal distances go to the end handle.
		return toMin < toMax ? Drag.MIN : Drag.MAX;
	}

	private void move(float x) {
		// Without a Listener, a position drag changes nothing.
		if (drag == Drag.VALUE && listener != null) {
			setValue(x);
			listener.onSeekStarted(this);
			listener.onHandleDragged(this);
		} else if (drag == Drag.MIN) {
			// The start stays in 0..max - minSelection, and 0 wins if these cross. For example,
			// max 0.8, minSelection 0.1 and x 0.75 give 0.7; with value 0.5 and no exceeding
			// allowed, the result is 0.5.
			float min = Math.max(0f, Math.min(x, maxValue - minSelection));
			setMinValue(allowMinMaxExceedValue ? min : Math.min(min, value));
			rangeListener.onStartDragStarted(this);
		} else if (drag == Drag.MAX) {
			// The end stays in min + minSelection..1. For example, min 0.2, minSelection 0.1 and x
			// 0.25 give 0.3; with value 0.6 and no exceeding allowed, the result is 0.6.
			float max = Math.min(1f, Math.max(x, minValue + minSelection));
			setMaxValue(allowMinMaxExceedValue ? max : Math.max(max, value));
			rangeListener.onRangeChanged(this);
		}
	}

	private void release() {
		if (drag == Drag.VALUE && listener != null) {
			listener.onSeekCommitted(this);
			listener.onHandleReleased(this);
		}
		// && binds first, so either a start-handle drag, or a position drag while rangeListener is
		// set, ends with onStartDragStopped.
		if (drag == Drag.MIN || drag == Drag.VALUE && rangeListener != null) {
			rangeListener.onStartDragStopped(this);
		} else if (drag == Drag.MAX) {
			rangeListener.onEndDragStopped(this);
		}
		drag = Drag.NONE;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The track, loaded part and range fill the middle fifth of the height, while the handles
		// and the position marker span all of it.
		float top = getHeight() * 0.4f;
		float bottom = getHeight() * 0.6f;
		// 2 px in fractions, which makes the position marker 4 px wide around value.
		float line = 2f / getWidth();
		float handle = handleWidth / 2 / getWidth();
		bar(canvas, R.color.galvera_slider_track, 0f, 1f, top, bottom);
		bar(canvas, R.color.galvera_slider_stream, 0f, streamProgress, top, bottom);
		if (showMinMaxButtons) {
			bar(canvas, R.color.galvera_slider_range, minValue, maxValue, top, bottom);
			bar(canvas, R.color.galvera_slider_handle, minValue - handle, minValue + handle, 0, getHeight());
			bar(canvas, R.color.galvera_slider_handle, maxValue - handle, maxValue + handle, 0, getHeight());
		}
		// Drawn last, so the position marker stays above the range and the handles.
		bar(canvas, R.color.galvera_slider_value, value - line, value + line, 0, getHeight());
	}

	private void bar(Canvas canvas, int colour, float from, float to, float top, float bottom) {
		paint.setColor(getResources().getColor(colour));
		// Fractions become pixels by multiplying by the current width.
		canvas.drawRect(from * getWidth(), top, to * getWidth(), bottom, paint);
	}
}
