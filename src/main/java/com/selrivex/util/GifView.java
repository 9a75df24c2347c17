/*
 * Decodes a raw resource into a Movie and plays it in a loop, scaled separately in width and
 * height to fill the view. Playback time counts from the first frame drawn after setMovieResource.
 * Each draw requests the next one while the movie has a positive duration, so a zero-duration
 * movie is drawn once, at time 0.
 */
package com.selrivex.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Plays a GIF from res/raw, looping, scaled to fill the view. Draws nothing when the resource
 * can't be decoded.
 */
public class GifView extends View {
	private Movie mMovie;
	private long mMovieStart;

	public GifView(Context context) {
		super(context);
	}

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMovieResource(int rawId) {
		mMovie = Movie.decodeStream(getResources().openRawResource(rawId));
		// A value of 0 makes onDraw restart the clock on its next frame.
		mMovieStart = 0;
		// Movie draws through a software canvas only.
		setLayerType(LAYER_TYPE_SOFTWARE, null);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mMovie == null || mMovie.width() <= 0 || mMovie.height() <= 0) {
			return;
		}
		long now = SystemClock.uptimeMillis();
		if (mMovieStart == 0) {
			mMovieStart = now;
		}
		int duration = mMovie.duration();
		// Position within the loop, e.g. 2500 ms elapsed on a 1000 ms movie shows 500 ms.
		mMovie.setTime(duration > 0 ? (int) ((now - mMovieStart) % duration) : 0);
		canvas.save();
		canvas.scale((float) getWidth() / mMovie.width(), (float) getHeight() / mMovie.height());
		mMovie.draw(canvas, 0, 0);
		canvas.restore();
		if (duration > 0) {
			invalidate();
		}
	}
}
