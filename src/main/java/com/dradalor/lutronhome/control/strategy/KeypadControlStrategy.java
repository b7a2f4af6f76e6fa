package com.dradalor.lutronhome.control.strategy;

import com.dradalor.lutronhome.model.Button;
import com.dradalor.lutronhome.model.Device;

/**
 * Presses keypad buttons and asks for their LEDs. The LED replies come back through the
 * LEDUpdateReceivers.
 */
public interface KeypadControlStrategy {
    void press(Device device, Button button);

    void release(Device device, Button button);

    void queryLEDs(Device device);
}
