package com.dradalor.lutronhome.manager.strategy;

import com.dradalor.lutronhome.communication.HVACState;
import com.dradalor.lutronhome.listener.GreenModeReceiver;
import com.dradalor.lutronhome.listener.HVACUpdateReceiver;
import com.dradalor.lutronhome.listener.LEDUpdateReceiver;
import com.dradalor.lutronhome.listener.SecurityUpdateReceiver;
import com.dradalor.lutronhome.listener.SystemInfoUpdateReceiver;
import com.dradalor.lutronhome.listener.SystemNaturalTimerReceiver;
import com.dradalor.lutronhome.listener.TimeclockUpdateReceiver;
import com.dradalor.lutronhome.listener.VacationUpdateReceiver;
import com.dradalor.lutronhome.listener.XMLMonitoringNoticeReceiver;
import com.dradalor.lutronhome.listener.ZoneUpdateReceiver;
import com.dradalor.lutronhome.manager.SystemNotLoadedException;
import com.dradalor.lutronhome.model.Button;
import com.dradalor.lutronhome.model.Device;
import com.dradalor.lutronhome.model.DeviceGroup;
import com.dradalor.lutronhome.model.DradalorDomainObject;
import com.dradalor.lutronhome.model.DradalorSecurityObject;
import com.dradalor.lutronhome.model.Project;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

/**
 * Parses QS replies (RadioRA2, HWQS, CCT): "~<COMMAND>,<id>,<action>,<value>...", one per line.
 */
public class QSTelnetParsingStrategy implements TelnetParsingStrategy {

	protected static final String NEW_LINE = "\r\n";
	private static final String PROMPT_END = "> ";
	private static final String LOCK_ACTION = "30";
	private static final String LED_ACTION = "9";

	protected QSTelnetParsingStrategy() {
	}

	public static QSTelnetParsingStrategy getInstance() {
		return SingletonHolder.INSTANCE;
	}

	/**
	 * The non-empty lines of a chunk, without a prompt in front of them.
	 */
	protected static List<String> getLines(String chunk) {
		List<String> lines = new ArrayList<String>();
		for (String line : chunk.split("[\r\n]+")) {
			int prompt = line.lastIndexOf(PROMPT_END);
			if (prompt != -1) {
				line = line.substring(prompt + PROMPT_END.length());
			}
			line = line.trim();
			if (line.length() > 0) {
				lines.add(line);
			}
		}
		return lines;
	}

	/**
	 * Sends one line's update, so that two replies for the same id never overwrite each other.
	 */
	protected static void sendZoneUpdate(int integrationId, String value, Set<ZoneUpdateReceiver> receivers) {
		Hashtable<Integer, String> update = new Hashtable<Integer, String>();
		update.put(integrationId, value);
		for (ZoneUpdateReceiver receiver : receivers) {
			receiver.zoneUpdateReceived(update);
		}
	}

	/**
	 * Sets the button's LED state and tells the receivers that show the device.
	 */
	protected static void sendLEDUpdate(Device device, Button button, boolean on, Set<LEDUpdateReceiver> receivers) {
		button.setButtonOn(on);
		for (LEDUpdateReceiver receiver : receivers) {
			if (receiver.getDevice() == device) {
				receiver.ledUpdateReceived(button, on);
			}
		}
	}

	protected static void sendTimeclockMode(Integer integrationId, String mode, Set<TimeclockUpdateReceiver> receivers) {
		for (TimeclockUpdateReceiver receiver : receivers) {
			if (integrationId.equals(receiver.getIntegrationId())) {
				receiver.timeclockModeReceived(mode);
			}
		}
	}

	@Override
	public boolean isBufferTruncated(String chunk) {
		return !chunk.endsWith(NEW_LINE);
	}

	@Override
	public String getNewLineString() {
		return NEW_LINE;
	}

	/**
	 * ~DEVICE,<id>,<led>,9,<0|1>, where led is the component number of the button's LED.
	 */
	@Override
	public void parseForLEDUpdates(String chunk, Set<LEDUpdateReceiver> receivers) {
		for (String line : getLines(chunk)) {
			String[] fields = line.split(",");
			if (fields.length == 5 && fields[0].equals("~DEVICE") && fields[3].equals(LED_ACTION)) {
				try {
					int id = Integer.parseInt(fields[1]);
					int led = Integer.parseInt(fields[2]);
					boolean on = Integer.parseInt(fields[4]) != 0;
					for (LEDUpdateReceiver receiver : receivers) {
						Device device = receiver.getDevice();
						if (device != null && device.getIntegrationId() != null && device.getIntegrationId() == id) {
							Button button = getButtonForLED(device, led);
							if (button != null) {
								sendLEDUpdate(device, button, on, receivers);
							}
							break;
						}
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private static Button getButtonForLED(Device device, int led) {
		for (Button button : device.getButtons()) {
			if (button.getLED() != null && button.getLED().getComponentID() == led) {
				return button;
			}
		}
		return null;
	}

	/**
	 * ~OUTPUT,<id>,<action>,<value> and ~SHADEGRP,<id>,<action>,<value> give "action,value". Lock
	 * replies (action 30) go to parseForSecurityModeUpdates instead.
	 */
	@Override
	public void parseForZoneUpdates(String chunk, Set<ZoneUpdateReceiver> receivers) {
		for (String line : getLines(chunk)) {
			String[] fields = line.split(",", 3);
			if (fields.length == 3 && (fields[0].equals("~OUTPUT") || fields[0].equals("~SHADEGRP"))
					&& !fields[2].startsWith(LOCK_ACTION + ",")) {
				try {
					sendZoneUpdate(Integer.parseInt(fields[1]), fields[2], receivers);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * ~HVAC,<id>,<action>,<value>[,<value>]: 1 temperature, 2 heat and cool set points, 3 operating
	 * mode, 4 fan mode, 5 eco, 7 schedule mode, 11 system mode. Each line gives one HVACState.
	 */
	@Override
	public void parseForHVACUpdates(String chunk, Set<HVACUpdateReceiver> receivers) {
		for (String line : getLines(chunk)) {
			String[] fields = line.split(",");
			if (fields.length < 4 || !fields[0].equals("~HVAC")) {
				continue;
			}
			try {
				int id = Integer.parseInt(fields[1]);
				HVACState state = new HVACState(id);
				switch (Integer.parseInt(fields[2])) {
					case 1:
						state.setCurrentTemperature(Math.round(Float.parseFloat(fields[3])));
						break;
					case 2:
						if (fields.length < 5) {
							continue;
						}
						state.setHeatSetPoint(Math.round(Float.parseFloat(fields[3])));
						state.setCoolSetPoint(Math.round(Float.parseFloat(fields[4])));
						break;
					case 3:
						state.setOperatingMode(Integer.parseInt(fields[3]));
						break;
					case 4:
						state.setFanMode(Integer.parseInt(fields[3]));
						break;
					case 5:
						state.setEcoMode(Integer.parseInt(fields[3]));
						break;
					case 7:
						state.setScheduleMode(Integer.parseInt(fields[3]));
						break;
					case 11:
						state.setSystemMode(Integer.parseInt(fields[3]));
						break;
					default:
						// e.g. 13, which TelnetManager reads from its buffer
						continue;
				}
				for (HVACUpdateReceiver receiver : receivers) {
					if (receiver.integrationID() == id) {
						receiver.hvacUpdateReceived(state);
					}
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void parseForSystemNaturalTimeUpdated(String chunk, Set<SystemNaturalTimerReceiver> receivers) {
		// The processor sends no time of day reply.
	}

	/**
	 * ~TIMECLOCK,<id>,1,<mode index> and ~TIMECLOCK,<id>,6,<event>,<1 enabled|2 disabled>.
	 */
	@Override
	public void parseForTimeclockUpdates(String chunk, Set<TimeclockUpdateReceiver> receivers) {
		for (String line : getLines(chunk)) {
			String[] fields = line.split(",");
			if (fields.length < 4 || !fields[0].equals("~TIMECLOCK")) {
				continue;
			}
			try {
				Integer id = Integer.valueOf(fields[1]);
				if (fields[2].equals("1")) {
					sendTimeclockMode(id, fields[3], receivers);
				} else if (fields[2].equals("6") && fields.length >= 5) {
					int eventNumber = Integer.parseInt(fields[3]);
					int state = Integer.parseInt(fields[4]);
					for (TimeclockUpdateReceiver receiver : receivers) {
						if (id.equals(receiver.getIntegrationId())) {
							receiver.timeclockEventEnabledUpdateReceived(eventNumber, state);
						}
					}
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void parseForGreenModesUpdate(String chunk, Set<GreenModeReceiver> receivers) {
		// The processor sends no green mode reply.
	}

	@Override
	public void parseForVacationModeUpdates(String chunk, Set<VacationUpdateReceiver> receivers) {
		// The processor sends no vacation mode reply.
	}

	/**
	 * ~OUTPUT,<id>,30,<0|1> (zone) and ~DEVICE,<id>,0,1,<0|1> (keypad); 1 = locked.
	 */
	@Override
	public void parseForSecurityModeUpdates(String chunk, Set<SecurityUpdateReceiver> receivers) {
		for (String line : getLines(chunk)) {
			String[] fields = line.split(",");
			boolean zoneLock = fields.length == 4 && fields[0].equals("~OUTPUT") && fields[2].equals(LOCK_ACTION);
			boolean deviceLock = fields.length == 5 && fields[0].equals("~DEVICE") && fields[2].equals("0") && fields[3].equals("1");
			if (!zoneLock && !deviceLock) {
				continue;
			}
			try {
				int id = Integer.parseInt(fields[1]);
				boolean locked = Integer.parseInt(fields[fields.length - 1]) == 1;
				DradalorDomainObject object = zoneLock
						? Project.getInstance().getDomainObjectFromIntegrationID(id)
						: findDevice(id);
				if (object instanceof DradalorSecurityObject) {
					((DradalorSecurityObject) object).setLocked(locked);
				}
				for (SecurityUpdateReceiver receiver : receivers) {
					receiver.securityUpdateReceived(id, locked);
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Devices are not in the project's id map. The root area holds every device group.
	 */
	private static Device findDevice(int id) {
		try {
			for (DeviceGroup group : Project.getInstance().getRootArea().getDeviceGroups()) {
				for (Device device : group.getDevices()) {
					if (device.getIntegrationId() != null && device.getIntegrationId() == id) {
						return device;
					}
				}
			}
		} catch (SystemNotLoadedException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void parseForSystemInfo(String chunk, Set<SystemInfoUpdateReceiver> receivers) {
		// The processor's system replies carry nothing that a receiver shows.
	}

	/**
	 * ~SYSTEM,10,<date>,<time>, sent unasked when the processor's XML changed.
	 */
	@Override
	public void parseForXMLMonitoring(String chunk, Set<XMLMonitoringNoticeReceiver> receivers) {
		String timestamp = QSInterimXmlUpdateStrategy.findTimestamp(chunk);
		if (timestamp != null) {
			for (XMLMonitoringNoticeReceiver receiver : receivers) {
				receiver.xmlUpdateNoticeReceived(timestamp);
			}
		}
	}

	private static class SingletonHolder {
		private static final QSTelnetParsingStrategy INSTANCE = new QSTelnetParsingStrategy();
	}
}
