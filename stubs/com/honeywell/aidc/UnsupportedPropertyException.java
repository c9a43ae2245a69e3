// Stand-in for the Honeywell scanner SDK (com.honeywell.aidc), which no registry serves: thrown by
// BarcodeReader.setProperty for a property it cannot take.
package com.honeywell.aidc;

public class UnsupportedPropertyException extends Exception {

    public UnsupportedPropertyException(String message) {
        super(message);
    }
}
