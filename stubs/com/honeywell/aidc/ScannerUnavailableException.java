// Stand-in for the Honeywell scanner SDK (com.honeywell.aidc), which no registry serves: thrown by
// BarcodeReader.claim when the scanner cannot be taken.
package com.honeywell.aidc;

public class ScannerUnavailableException extends Exception {
}
