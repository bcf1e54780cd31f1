/*
 * Each onDraw works out the frame time from the uptime clock, draws that frame, and posts the next
 * draw until playback stops. setSource resets the clock so the next draw starts the animation
 * again, and onMeasure asks for the movie's natural size plus padding.
 */
package com.calbetor.webrtc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;

/**
 * Plays a GIF resource (raw or mipmap) with android.graphics.Movie, scaled to fit and centred.
 * pause() freezes the current frame; without looping it stops on the last frame. A resource that
 * does not decode shows nothing.
 */
public class GifImageView extends ImageView {
    private Movie movie;
    private boolean loop = true;
    private boolean paused;
    private long startTime;
    /**
     * The last frame time in ms; it stays fixed while paused, which is how pause() freezes the
     * frame.
     */
    private int position;

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSource(int resId) {
        try (InputStream in = getResources().openRawResource(resId)) {
            movie = Movie.decodeStream(in);
        } catch (Exception | LinkageError e) {
            movie = null;
        }
        startTime = 0;
        position = 0;
        paused = false;
        requestLayout();
        invalidate();
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
        invalidate();
    }

    /**
     * Takes effect on the next draw, which keeps position and stops posting frames; only setSource
     * clears the flag.
     */
    public void pause() {
        paused = true;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
            super.onMeasure(widthSpec, heightSpec);
            return;
        }
        int w = movie.width() + getPaddingLeft() + getPaddingRight();
        int h = movie.height() + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthSpec), resolveSize(h, heightSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
            super.onDraw(canvas);
            return;
        }
        int duration = Math.max(movie.duration(), 0);
        if (!paused) {
            long now = SystemClock.uptimeMillis();
            if (startTime == 0) startTime = now;
            long elapsed = now - startTime;
            // With a 1000 ms movie and 2500 ms elapsed, looping shows frame 500 and non-looping
            // holds at 1000; a zero duration always shows frame 0.
            position = duration == 0 ? 0 : (int) (loop ? elapsed % duration : Math.min(elapsed, duration));
        }
        movie.setTime(position);
        float aw = getWidth() - getPaddingLeft() - getPaddingRight();
        float ah = getHeight() - getPaddingTop() - getPaddingBottom();
        // Fits the whole movie inside the padded area and keeps its aspect ratio: a 50x50 movie in
        // a 200x100 area scales by 2 and is shifted 50 px right to centre it.
        float scale = Math.min(aw / movie.width(), ah / movie.height());
        canvas.save();
        canvas.translate(getPaddingLeft() + (aw - movie.width() * scale) / 2, getPaddingTop() + (ah - movie.height() * scale) / 2);
        canvas.scale(scale, scale);
        movie.draw(canvas, 0, 0);
        canvas.restore();
        // Redraws stop when paused, when the duration is zero, or once a non-looping movie has
        // reached its end.
        if (!paused && duration > 0 && (loop || position < duration)) postInvalidateOnAnimation();
    }
}
