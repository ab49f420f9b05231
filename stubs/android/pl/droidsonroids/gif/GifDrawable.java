// Stand-in for android-gif-drawable's pl.droidsonroids.gif.GifDrawable (the served AAR decodes in native libraries
// that cannot load here). Plays the GIF's frames with android.graphics.Movie, or shows its first frame via BitmapFactory.
package pl.droidsonroids.gif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class GifDrawable extends Drawable implements Animatable {
	private static final long FRAME_DELAY = 20;

	private final Movie movie;
	private final Bitmap firstFrame;
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	/**
	 * Starts false, so nothing animates until start(); the library's GifDrawable animates from
	 * creation.
	 */
	private boolean running;
	private long startTime;

	private final Runnable nextFrame = new Runnable() {
		@Override
		public void run() {
			invalidateSelf();
		}
	};

	public GifDrawable(String filePath) throws IOException {
		byte[] header = new byte[6];
		InputStream in = new FileInputStream(filePath);
		try {
			int read = 0;
			while (read < header.length) {
				int n = in.read(header, read, header.length - read);
				if (n < 0) {
					break;
				}
				read += n;
			}
		} finally {
			in.close();
		}
		String signature = new String(header, "ISO-8859-1");
		if (!signature.equals("GIF87a") && !signature.equals("GIF89a")) {
			throw new IOException("Not a GIF file: " + filePath);
		}
		Movie decoded = Movie.decodeFile(filePath);
		if (decoded != null && decoded.width() > 0 && decoded.height() > 0) {
			movie = decoded;
			firstFrame = null;
		} else {
			movie = null;
			// Only a still first frame is drawn on this path, while the library animates the GIFs
			// it decodes.
			firstFrame = BitmapFactory.decodeFile(filePath);
			if (firstFrame == null) {
				throw new IOException("Cannot decode GIF file: " + filePath);
			}
		}
	}

	@Override
	public void start() {
		if (!running) {
			running = true;
			startTime = SystemClock.uptimeMillis();
			invalidateSelf();
		}
	}

	@Override
	public void stop() {
		running = false;
		unscheduleSelf(nextFrame);
	}

	@Override
	public boolean isRunning() {
		return running;
	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		if (movie == null) {
			canvas.drawBitmap(firstFrame, null, bounds, paint);
			return;
		}
		int duration = movie.duration();
		if (running) {
			long now = SystemClock.uptimeMillis();
			// Time wraps modulo the duration, so the GIF loops forever, where the library honours
			// the loop count stored in the file.
			movie.setTime(duration > 0 ? (int) ((now - startTime) % duration) : 0);
		}
		int saved = canvas.save();
		canvas.translate(bounds.left, bounds.top);
		canvas.scale(bounds.width() / (float) movie.width(), bounds.height() / (float) movie.height());
		movie.draw(canvas, 0, 0, paint);
		canvas.restoreToCount(saved);
		if (running && duration > 0) {
			scheduleSelf(nextFrame, SystemClock.uptimeMillis() + FRAME_DELAY);
		}
	}

	@Override
	public int getIntrinsicWidth() {
		return movie != null ? movie.width() : firstFrame.getWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return movie != null ? movie.height() : firstFrame.getHeight();
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
