// Stand-in for the Honeywell scanner SDK (com.honeywell.aidc), which no registry serves: the
// reader of the device's scanner. The device is not here, so this reader only keeps its
// listeners and its claimed state (settings have no scanner to act on); read(String) hands a scan to the listeners as
// the scanner would (a test calls it, or calls the activity's onBarcodeEvent directly).
package com.honeywell.aidc;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class BarcodeReader {

    public interface BarcodeListener {
        void onBarcodeEvent(BarcodeReadEvent event);

        void onFailureEvent(BarcodeFailureEvent event);
    }

    public interface TriggerListener {
        void onTriggerEvent(TriggerStateChangeEvent event);
    }

    private final List<BarcodeListener> barcodeListeners = new CopyOnWriteArrayList<>();
    private final List<TriggerListener> triggerListeners = new CopyOnWriteArrayList<>();
    private boolean claimed;

    public void addBarcodeListener(BarcodeListener listener) {
        if (!barcodeListeners.contains(listener)) {
            barcodeListeners.add(listener);
        }
    }

    public void removeBarcodeListener(BarcodeListener listener) {
        barcodeListeners.remove(listener);
    }

    public void addTriggerListener(TriggerListener listener) {
        if (!triggerListeners.contains(listener)) {
            triggerListeners.add(listener);
        }
    }

    public void removeTriggerListener(TriggerListener listener) {
        triggerListeners.remove(listener);
    }

    /** A property needs a name. */
    public void setProperty(String name, String value) throws UnsupportedPropertyException {
        if (name == null || name.isEmpty()) {
            throw new UnsupportedPropertyException("property without a name");
        }
    }

    public void setProperties(Map<String, Object> values) {
    }

    /** Takes the scanner for this app; only a claimed reader delivers scans. */
    public synchronized void claim() throws ScannerUnavailableException {
        claimed = true;
    }

    public synchronized void release() {
        claimed = false;
    }

    /**
     * Hands one scan to the barcode listeners: data as a BarcodeReadEvent, or a
     * BarcodeFailureEvent when nothing was decoded (null or empty data). Returns false, and hands
     * on nothing, while the reader is not claimed.
     */
    public boolean read(String data) {
        synchronized (this) {
            if (!claimed) {
                return false;
            }
        }
        if (data == null || data.isEmpty()) {
            BarcodeFailureEvent failure = new BarcodeFailureEvent();
            for (BarcodeListener listener : barcodeListeners) {
                listener.onFailureEvent(failure);
            }
        } else {
            BarcodeReadEvent event = new BarcodeReadEvent(data);
            for (BarcodeListener listener : barcodeListeners) {
                listener.onBarcodeEvent(event);
            }
        }
        return true;
    }
}
