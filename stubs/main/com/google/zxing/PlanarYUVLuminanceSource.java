/*
 * Stand-in replacing ZXing core's com.google.zxing.PlanarYUVLuminanceSource: not the real library
 * class, only the members CameraPreview calls. Core's class lacks setRotateCounterClockwiseInCrop,
 * which the portrait scan needs. It is compiled ahead of the core jar.
 */
package com.google.zxing;

/**
 * Luminance of a crop of a camera frame's Y plane (the first dataWidth * dataHeight bytes).
 * Unrotated, the crop is the width x height region at (left, top). With the rotate flag set the
 * region at (left, top) is height wide and width tall, and it is presented turned a quarter
 * counter-clockwise, so the source is still width x height.
 */
public final class PlanarYUVLuminanceSource extends LuminanceSource {
	private final byte[] yuvData;
	private final int dataWidth;
	private final int left;
	private final int top;
	private final boolean reverseHorizontal;
	private boolean rotateCounterClockwiseInCrop;

	public PlanarYUVLuminanceSource(byte[] yuvData, int dataWidth, int dataHeight,
			int left, int top, int width, int height, boolean reverseHorizontal) {
		// Unlike ZXing core, which throws IllegalArgumentException when the crop falls outside the
		// frame, this stub does not check.
		super(width, height);
		this.yuvData = yuvData;
		this.dataWidth = dataWidth;
		this.left = left;
		this.top = top;
		this.reverseHorizontal = reverseHorizontal;
	}

	public void setRotateCounterClockwiseInCrop(boolean rotate) {
		rotateCounterClockwiseInCrop = rotate;
	}

	@Override
	public byte[] getRow(int y, byte[] row) {
		int width = getWidth();
		if (row == null || row.length < width)
			row = new byte[width];
		for (int x = 0; x < width; x++) {
			int sx = reverseHorizontal ? width - 1 - x : x;
			// Turned counter-clockwise, the presented row y is the region's column (height - 1 - y).
			if (rotateCounterClockwiseInCrop)
				row[x] = yuvData[(top + sx) * dataWidth + left + getHeight() - 1 - y];
			else
				row[x] = yuvData[(top + y) * dataWidth + left + sx];
		}
		return row;
	}

	@Override
	public byte[] getMatrix() {
		int width = getWidth();
		byte[] matrix = new byte[width * getHeight()];
		for (int y = 0; y < getHeight(); y++)
			System.arraycopy(getRow(y, null), 0, matrix, y * width, width);
		return matrix;
	}
}
