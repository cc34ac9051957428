// Stand-in for PinView's OnPinCompletedListener: told the whole pin once the last box is filled.
package com.gne.www.lib;

public interface OnPinCompletedListener {
    void onPinCompleted(String pin);
}
