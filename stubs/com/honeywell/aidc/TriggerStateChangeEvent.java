// Stand-in for the Honeywell scanner SDK (com.honeywell.aidc), which no registry serves: the
// scan trigger pressed or let go, as BarcodeReader.TriggerListener.onTriggerEvent receives it.
// The apps set automatic trigger control and ignore these events, so it carries nothing here.
package com.honeywell.aidc;

public class TriggerStateChangeEvent {
}
