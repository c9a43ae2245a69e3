// Stand-in for the Honeywell scanner SDK (com.honeywell.aidc), which no registry serves: one
// decoded scan, as the reader hands it to BarcodeReader.BarcodeListener.onBarcodeEvent.
package com.honeywell.aidc;

public class BarcodeReadEvent {

    private final String barcodeData;

    public BarcodeReadEvent(String barcodeData) {
        this.barcodeData = barcodeData;
    }

    public String getBarcodeData() {
        return barcodeData;
    }
}
