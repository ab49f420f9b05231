/*
 * Rotates an NV21 camera frame by 90 or 270 degrees into a new array of width*height*3/2 bytes.
 * The Y plane is copied pixel by pixel, then the chroma plane is copied in byte pairs so each
 * interleaved V,U pair stays together. The output swaps width and height, so its rows are
 * imageHeight bytes long.
 */
package com.android.nuonuo.comm;

/**
 * 旋转摄像头预览帧(NV21：宽x高的Y，后面是宽/2 x 高/2对交错的V、U)
 */
public class YuvHelper {

	/**
	 * 顺时针旋转90度，宽高互换
	 */
	public static byte[] rotateYUV420Degree90(byte[] data, int imageWidth, int imageHeight) {
		byte[] yuv = new byte[imageWidth * imageHeight * 3 / 2];
		int frameSize = imageWidth * imageHeight;
		// 新图(x, y)取原图(y, 高-1-x)
		for (int y = 0; y < imageWidth; y++) {
			for (int x = 0; x < imageHeight; x++) {
				// For a 4x2 frame, output (0,0) takes data[(2-1-0)*4+0] = data[4], the first pixel
				// of the bottom source row.
				yuv[y * imageHeight + x] = data[(imageHeight - 1 - x) * imageWidth + y];
			}
		}
		int chromaWidth = imageWidth / 2;
		int chromaHeight = imageHeight / 2;
		for (int y = 0; y < chromaWidth; y++) {
			for (int x = 0; x < chromaHeight; x++) {
				// Chroma rows are imageWidth bytes (imageWidth/2 pairs), so pair column y starts
				// at byte y*2.
				int from = frameSize + (chromaHeight - 1 - x) * imageWidth + y * 2;
				int to = frameSize + y * imageHeight + x * 2;
				yuv[to] = data[from];
				yuv[to + 1] = data[from + 1];
			}
		}
		return yuv;
	}

	/**
	 * 顺时针旋转270度(逆时针90度)，宽高互换
	 */
	public static byte[] rotateYUV420Degree270(byte[] data, int imageWidth, int imageHeight) {
		byte[] yuv = new byte[imageWidth * imageHeight * 3 / 2];
		int frameSize = imageWidth * imageHeight;
		// 新图(x, y)取原图(宽-1-y, x)
		for (int y = 0; y < imageWidth; y++) {
			for (int x = 0; x < imageHeight; x++) {
				yuv[y * imageHeight + x] = data[x * imageWidth + (imageWidth - 1 - y)];
			}
		}
		int chromaWidth = imageWidth / 2;
		int chromaHeight = imageHeight / 2;
		for (int y = 0; y < chromaWidth; y++) {
			for (int x = 0; x < chromaHeight; x++) {
				// The pair column is mirrored (chromaWidth-1-y), matching the mirrored Y column
				// used in the luma loop above.
				int from = frameSize + x * imageWidth + (chromaWidth - 1 - y) * 2;
				int to = frameSize + y * imageHeight + x * 2;
				yuv[to] = data[from];
				yuv[to + 1] = data[from + 1];
			}
		}
		return yuv;
	}
}
