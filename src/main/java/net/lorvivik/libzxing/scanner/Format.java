/*
 * Bit flags for the barcode families that CameraPreview decodes. They are combined with OR, and
 * FORMAT_ALL means every family.
 */
package net.lorvivik.libzxing.scanner;

public class Format {
	final public static int FORMAT_QRCODE = 1;
	final public static int FORMAT_EANCODE = 1<<1;		// EAN_13/ISBN13,EAN8/ISBN8
	final public static int FORMAT_UPCCODE = 1<<2;		// UPC_A/UPC_E
	final public static int FORMAT_ITFCODE = 1<<3;		// ITF
	final public static int FORMAT_UNCHECKITFCODE = 1<<4;	// ITF 2 of 5
	final public static int FORMAT_ALL = 0;
}
