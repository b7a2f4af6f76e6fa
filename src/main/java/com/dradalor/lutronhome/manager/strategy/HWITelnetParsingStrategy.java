package com.dradalor.lutronhome.manager.strategy;

import com.dradalor.lutronhome.common.GeneralHelper;
import com.dradalor.lutronhome.listener.LEDUpdateReceiver;
import com.dradalor.lutronhome.listener.TimeclockUpdateReceiver;
import com.dradalor.lutronhome.listener.ZoneUpdateReceiver;
import com.dradalor.lutronhome.model.Button;
import com.dradalor.lutronhome.model.Device;
import com.dradalor.lutronhome.model.HWI.HWIDevice;

import java.util.Set;

/**
 * Parses HWI replies: "DL, <address>, <level>", "KLS, <address>, <LED digits>" and "Timeclock
 * enabled|disabled". The timestamp and XML monitoring lines are those of QS.
 */
public class HWITelnetParsingStrategy extends QSTelnetParsingStrategy {

	private static final String TIMECLOCK_REPLY = "Timeclock ";
	/**
	 * HWI has one timeclock; its receivers use id 0.
	 */
	private static final Integer TIMECLOCK_ID = 0;

	private HWITelnetParsingStrategy() {
	}

	public static HWITelnetParsingStrategy getInstance() {
		return SingletonHolder.INSTANCE;
	}

	/**
	 * The number an HWI address stands for, "[01:04:02:01]" or "1:4:2:1" giving 1040201, as HWI zone
	 * ids are made.
	 */
	private static int getAddressNumber(String address) {
		String plain = address.replace("[", "").replace("]", "").trim();
		return Integer.parseInt(GeneralHelper.padHwiAddressWithZeros(plain).replaceAll("\\D", ""));
	}

	private static String[] getFields(String line, String reply) {
		String[] fields = line.split(",");
		if (fields.length != 3 || !fields[0].trim().equals(reply)) {
			return null;
		}
		for (int i = 0; i < fields.length; i++) {
			fields[i] = fields[i].trim();
		}
		return fields;
	}

	/**
	 * DL gives the zone whose id is the address number the value "1,<level>".
	 */
	@Override
	public void parseForZoneUpdates(String chunk, Set<ZoneUpdateReceiver> receivers) {
		for (String line : getLines(chunk)) {
			String[] fields = getFields(line, "DL");
			if (fields != null) {
				try {
					sendZoneUpdate(getAddressNumber(fields[1]), "1," + fields[2], receivers);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * KLS carries one digit per button, the first for button 1; 1 = lit.
	 */
	@Override
	public void parseForLEDUpdates(String chunk, Set<LEDUpdateReceiver> receivers) {
		for (String line : getLines(chunk)) {
			String[] fields = getFields(line, "KLS");
			if (fields == null) {
				continue;
			}
			try {
				int address = getAddressNumber(fields[1]);
				for (LEDUpdateReceiver receiver : receivers) {
					Device device = receiver.getDevice();
					if (device instanceof HWIDevice && ((HWIDevice) device).getAddress() != null
							&& getAddressNumber(((HWIDevice) device).getAddress()) == address) {
						for (Button button : device.getButtons()) {
							int index = button.getComponentID() - 1;
							if (index >= 0 && index < fields[2].length()) {
								sendLEDUpdate(device, button, fields[2].charAt(index) == '1', receivers);
							}
						}
						break;
					}
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void parseForTimeclockUpdates(String chunk, Set<TimeclockUpdateReceiver> receivers) {
		for (String line : getLines(chunk)) {
			if (line.startsWith(TIMECLOCK_REPLY)) {
				String mode = line.substring(TIMECLOCK_REPLY.length()).trim();
				if (mode.equals("enabled") || mode.equals("disabled")) {
					sendTimeclockMode(TIMECLOCK_ID, mode, receivers);
				}
			}
		}
	}

	private static class SingletonHolder {
		private static final HWITelnetParsingStrategy INSTANCE = new HWITelnetParsingStrategy();
	}
}
