/*
 * Discovers processors over UDP: getProcs resolves the target address, takes a Wi-Fi multicast
 * lock when a WifiManager was given, sends a single DISCOVER datagram and then reads replies until
 * the timeout runs out. Each reply is parsed into a ProcessorDiscoveryData and kept according to
 * its GUID. The socket and lock stay open in fields after getProcs returns, so finishUp must be
 * called afterwards to release them.
 */
package com.dradalor.lutronhome.communication;

import android.content.SharedPreferences;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;

import com.dradalor.lutronhome.GUIGlobalSettings;
import com.dradalor.lutronhome.model.ProcessorDiscoveryData;
import com.dradalor.lutronhome.model.ProcessorDiscoveryDataList;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

/**
 * Finds processors on the LAN: sends "DISCOVER" by UDP to the discovery address and port of the
 * settings and collects the answers, one datagram of "Key=Value" lines per processor. Without an
 * address setting, the broadcast address of the Wi-Fi network is used.
 */
public class ProcessorDiscovery {

	public static final String DISCOVERY_ADDRESS_KEY = "com.dradalor.lutronhome.discovery_address";
	public static final String DISCOVERY_PORT_KEY = "com.dradalor.lutronhome.discovery_port";
	/**
	 * Used when the port setting is empty or not a number.
	 */
	private static final int DEFAULT_DISCOVERY_PORT = 2647;
	private static final String DISCOVER_MESSAGE = "DISCOVER\r\n";
	/**
	 * A reply longer than this is cut to the buffer size by DatagramPacket.
	 */
	private static final int BUFFER_SIZE = 2048;

	private final WifiManager mWifiManager;
	private WifiManager.MulticastLock mLock;
	private DatagramSocket mSocket;

	public ProcessorDiscovery(WifiManager wifiManager) {
		mWifiManager = wifiManager;
	}

	public ProcessorDiscoveryDataList getProcs(int timeoutMs) {
		return getProcs(timeoutMs, false);
	}

	/**
	 * Blocks for about timeoutMs.
	 *
	 * @param getAllProcs true for every processor that answers, false for one per system (GUID)
	 */
	public ProcessorDiscoveryDataList getProcs(int timeoutMs, boolean getAllProcs) {
		ProcessorDiscoveryDataList procs = new ProcessorDiscoveryDataList();
		Set<String> guids = new HashSet<String>();
		try {
			InetAddress address = getDiscoveryAddress();
			// Without an address, nothing is sent, no lock or socket is made and the list is
			// empty.
			if (address == null) {
				return procs;
			}
			if (mWifiManager != null) {
				mLock = mWifiManager.createMulticastLock("ProcessorDiscovery");
				mLock.acquire();
			}
			mSocket = new DatagramSocket();
			mSocket.setBroadcast(true);
			byte[] message = DISCOVER_MESSAGE.getBytes(StandardCharsets.US_ASCII);
			mSocket.send(new DatagramPacket(message, message.length, address, getDiscoveryPort()));

			long deadline = System.currentTimeMillis() + timeoutMs;
			byte[] buffer = new byte[BUFFER_SIZE];
			while (System.currentTimeMillis() < deadline) {
				// The wait is the time left before the deadline, but at least 1 ms, because a
				// timeout of 0 would make receive wait forever.
				mSocket.setSoTimeout((int) Math.max(1, deadline - System.currentTimeMillis()));
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				try {
					mSocket.receive(packet);
				} catch (SocketTimeoutException e) {
					break;
				}
				// The buffer is reused for every reply, so only getLength bytes belong to this
				// one.
				ProcessorDiscoveryData data = parse(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.US_ASCII));
				// Replies without a Guid are always kept; otherwise the first reply per GUID wins
				// and later ones are dropped.
				if (getAllProcs || data.getGuid() == null || guids.add(data.getGuid())) {
					procs.add(data);
				}
			}
		} catch (IOException e) {
			// An error while resolving, sending or receiving ends discovery; the replies collected
			// so far are still returned.
			e.printStackTrace();
		}
		return procs;
	}

	/**
	 * Releases the socket and the multicast lock.
	 */
	public void finishUp() {
		if (mSocket != null) {
			mSocket.close();
			mSocket = null;
		}
		if (mLock != null && mLock.isHeld()) {
			mLock.release();
		}
		mLock = null;
	}

	private static ProcessorDiscoveryData parse(String answer) {
		ProcessorDiscoveryData data = new ProcessorDiscoveryData();
		// Splitting on runs of CR and LF skips blank lines; a line with no '=' or starting with
		// '=' is ignored.
		for (String line : answer.split("[\r\n]+")) {
			int equals = line.indexOf('=');
			if (equals <= 0) {
				continue;
			}
			String key = line.substring(0, equals).trim();
			// Only the first '=' splits, so "Name=a=b" gives the value "a=b"; unknown keys are
			// ignored and a repeated key overwrites.
			String value = line.substring(equals + 1).trim();
			try {
				if (key.equals("Name")) {
					data.setName(value);
				} else if (key.equals("IpAddress")) {
					data.setIpAddress(value);
				} else if (key.equals("ProductType")) {
					data.setProductType(value);
				} else if (key.equals("ProductFamily")) {
					data.setProductFamily(value);
				} else if (key.equals("SerialNumber")) {
					data.setSerialNumber(value);
				} else if (key.equals("MacAddress")) {
					data.setMacAddress(value);
				} else if (key.equals("Guid")) {
					data.setGuid(value);
				} else if (key.equals("TelnetPort")) {
					data.setTelnetPort(Integer.parseInt(value));
				} else if (key.equals("CommMode")) {
					data.setCommMode(Integer.parseInt(value));
				} else if (key.equals("CodeVersion")) {
					data.setCodeVersion(value);
				}
			} catch (NumberFormatException e) {
				// A bad number drops only that field; the rest of the reply is still used.
				e.printStackTrace();
			}
		}
		return data;
	}

	private static SharedPreferences getSettings() {
		return PreferenceManager.getDefaultSharedPreferences(GUIGlobalSettings.getContext());
	}

	private InetAddress getDiscoveryAddress() throws IOException {
		String setting = getSettings().getString(DISCOVERY_ADDRESS_KEY, "");
		// A non-blank address setting wins over the Wi-Fi broadcast address.
		if (setting.trim().length() > 0) {
			return InetAddress.getByName(setting.trim());
		}
		DhcpInfo dhcp = (mWifiManager != null) ? mWifiManager.getDhcpInfo() : null;
		// Without Wi-Fi DHCP data, or with an ipAddress of 0, there is no address, so getProcs
		// sends nothing.
		if (dhcp == null || dhcp.ipAddress == 0) {
			return null;
		}
		// DhcpInfo holds addresses with the first byte lowest.
		int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
		byte[] bytes = new byte[4];
		for (int i = 0; i < 4; i++) {
			// Byte i of the int is taken lowest first, matching DhcpInfo's order, so bytes[0] is
			// the first byte of the address.
			bytes[i] = (byte) (broadcast >> (i * 8));
		}
		return InetAddress.getByAddress(bytes);
	}

	private static int getDiscoveryPort() {
		String setting = getSettings().getString(DISCOVERY_PORT_KEY, "");
		try {
			return Integer.parseInt(setting.trim());
		} catch (NumberFormatException e) {
			return DEFAULT_DISCOVERY_PORT;
		}
	}
}
