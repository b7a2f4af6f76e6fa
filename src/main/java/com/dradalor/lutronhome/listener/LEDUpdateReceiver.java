package com.dradalor.lutronhome.listener;

import com.dradalor.lutronhome.model.Button;
import com.dradalor.lutronhome.model.Device;

/**
 * A keypad view that shows the LEDs of one device.
 */
public interface LEDUpdateReceiver {
	/**
	 * Asks the processor for the LED states of the device.
	 */
	void sendQueryCommand();

	/**
	 * The device whose LED replies this receiver gets.
	 */
	Device getDevice();

	/**
	 * Called from the reader thread after the button's LED changed; the button's isButtonOn() is
	 * already set.
	 */
	void ledUpdateReceived(Button button, boolean on);
}
