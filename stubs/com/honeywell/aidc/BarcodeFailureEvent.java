// Stand-in for the Honeywell scanner SDK (com.honeywell.aidc), which no registry serves: a scan
// that decoded nothing, as the reader hands it to BarcodeReader.BarcodeListener.onFailureEvent.
package com.honeywell.aidc;

public class BarcodeFailureEvent {
}
