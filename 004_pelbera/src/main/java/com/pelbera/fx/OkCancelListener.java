package com.pelbera.fx;

/**
 * Listener for ok/cancel - dialog results
 */
public interface OkCancelListener {
    enum BUTTON {
        OK,
        CANCEL
    }

    /**
     * bAction tells which button closed the dialog; oResults carries whatever that dialog
     * produced.
     */
    void ocResult(BUTTON bAction, Object oResults);
}
