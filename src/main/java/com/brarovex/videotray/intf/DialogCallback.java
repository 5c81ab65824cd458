/*
 * Listener contract with one method per dialog outcome, confirm or cancel.
 */
package com.brarovex.videotray.intf;

public interface DialogCallback {
    void onConfirm();
    void onCancel();
}
