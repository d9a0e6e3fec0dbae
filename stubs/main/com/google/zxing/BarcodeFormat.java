/*
 * Stand-in replacing ZXing core's com.google.zxing.BarcodeFormat: not the real library class, only
 * core 3.5.4's constants (same names, same order, so core's ordinal-based code still matches) plus
 * ITF_UNCHECK, which CameraPreview asks for and core lacks. It is compiled ahead of the core jar.
 */
package com.google.zxing;

public enum BarcodeFormat {
	AZTEC,
	CODABAR,
	CODE_39,
	CODE_93,
	CODE_128,
	DATA_MATRIX,
	EAN_8,
	EAN_13,
	ITF,
	MAXICODE,
	PDF_417,
	QR_CODE,
	RSS_14,
	RSS_EXPANDED,
	UPC_A,
	UPC_E,
	UPC_EAN_EXTENSION,
	/** ITF without the check digit; no core reader looks for it. */
	ITF_UNCHECK
}
