// Stand-in for JavaCV's com.googlecode.javacv.cpp.opencv_core (this old package is not served; OpenCV is native).
// IplImage here is a plain image buffer in Java memory: width x height pixels of channels x depth bits.
package com.googlecode.javacv.cpp;

import java.nio.ByteBuffer;

public class opencv_core {
	public static final int IPL_DEPTH_8U = 8;

	public static class IplImage {
		private final int width;
		private final int height;
		private final ByteBuffer data;

		private IplImage(int width, int height, int depth, int channels) {
			this.width = width;
			this.height = height;
			this.data = ByteBuffer.allocateDirect(width * height * channels * ((depth & 0xFF) / 8));
		}

		public static IplImage create(int width, int height, int depth, int channels) {
			return new IplImage(width, height, depth, channels);
		}

		/** The image data, from its first byte; each call gives a new view of the same memory, as in JavaCV. */
		public ByteBuffer getByteBuffer() {
			return data.duplicate();
		}

		public int width() {
			return width;
		}

		public int height() {
			return height;
		}
	}
}
