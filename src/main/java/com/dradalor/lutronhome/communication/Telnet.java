package com.dradalor.lutronhome.communication;

import com.dradalor.lutronhome.common.EditPermissionType;
import com.dradalor.lutronhome.communication.remoteaccess.BridgeEncryptionStrategy;
import com.dradalor.lutronhome.communication.remoteaccess.messages.InitiateTcpBridgeResponse;
import com.dradalor.lutronhome.communication.strategy.LoginStrategy;
import com.dradalor.lutronhome.listener.TelnetDataReceiver;
import com.dradalor.lutronhome.manager.RemoteAccessManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Telnet client for the processor. It logs in through the LoginStrategy, then a reader thread hands
 * everything received to the TelnetDataReceivers. Over a remote access bridge all traffic goes
 * through BridgeEncryptionStrategy; the bridge starts with the 16-byte IV of its messages.
 */
public class Telnet {

	private static final String NEW_LINE = "\r\n";
	private static final int IV_LENGTH = 16;
	private static final int BUFFER_SIZE = 4096;
	/**
	 * Read timeout of the reader thread, so that getStream can stop it between reads.
	 */
	private static final int READ_POLL = 250;

	private final List<TelnetDataReceiver> mReceivers = new CopyOnWriteArrayList<TelnetDataReceiver>();
	private final Object mReadLock = new Object();
	private LoginStrategy mLoginStrategy;
	private String mHostName;
	private int mPortNumber;
	private String mUserName;
	private String mPassword;
	private int mTimeout;

	private Socket mSocket;
	private InputStream mIn;
	private OutputStream mOut;
	private boolean mBridge;
	private boolean mFirstMessageSent;
	private byte[] mIv;
	private int mIvLength;
	private volatile boolean mConnected;
	private volatile boolean mPaused;

	public void addTelnetDataReceiver(TelnetDataReceiver receiver) {
		if (!mReceivers.contains(receiver)) {
			mReceivers.add(receiver);
		}
	}

	public void removeTelnetDataReceiver(TelnetDataReceiver receiver) {
		mReceivers.remove(receiver);
	}

	public void setLoginStrategy(LoginStrategy loginStrategy) {
		mLoginStrategy = loginStrategy;
	}

	public void setHostName(String hostName) {
		mHostName = hostName;
	}

	public void setPortNumber(int portNumber) {
		mPortNumber = portNumber;
	}

	public int getPortNumber() {
		return mPortNumber;
	}

	public void setUserName(String userName) {
		mUserName = userName;
	}

	public void setPassword(String password) {
		mPassword = password;
	}

	public boolean isConnected() {
		return mConnected && mSocket != null && !mSocket.isClosed();
	}

	/**
	 * Opens the socket and logs in; returns once logged in. A refused login has been reported with
	 * onBadLogin() when the IOException is thrown.
	 *
	 * @param permissions filled by the login strategy: keypad, timeclock and HVAC permission
	 */
	public void connect(int timeoutMs, EditPermissionType[] permissions) throws IOException {
		mTimeout = timeoutMs;
		mBridge = RemoteAccessManager.getInstance().getRemoteAccessBridgeConnected();
		mFirstMessageSent = false;
		mIv = new byte[IV_LENGTH];
		mIvLength = 0;
		if (mBridge) {
			InitiateTcpBridgeResponse bridge = RemoteAccessManager.getInstance().getBridgeInfo();
			if (bridge != null) {
				BridgeEncryptionStrategy.getInstance().setKey(bridge.Key);
			}
		}

		final Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(mHostName, mPortNumber), timeoutMs);
			mSocket = socket;
			mIn = socket.getInputStream();
			mOut = socket.getOutputStream();
			login(permissions);
			socket.setSoTimeout(READ_POLL);
		} catch (IOException e) {
			mSocket = null;
			close(socket);
			throw e;
		}

		final InputStream in = mIn;
		mConnected = true;
		for (TelnetDataReceiver receiver : mReceivers) {
			receiver.onTelnetConnected();
		}
		Thread reader = new Thread(new Runnable() {
			@Override
			public void run() {
				readUntilClosed(socket, in);
			}
		}, "Telnet reader");
		reader.setDaemon(true);
		reader.start();
	}

	private void login(EditPermissionType[] permissions) throws IOException {
		BadLoginWatcher watcher = new BadLoginWatcher();
		List<TelnetDataReceiver> receivers = new ArrayList<TelnetDataReceiver>(mReceivers);
		receivers.add(watcher);
		PrintWriter writer = new PrintWriter(new OutputStreamWriter(mOut, StandardCharsets.ISO_8859_1));
		long deadline = System.currentTimeMillis() + mTimeout;
		byte[] buffer = new byte[BUFFER_SIZE];
		boolean loggedIn = false;

		while (!loggedIn) {
			long left = deadline - System.currentTimeMillis();
			if (left <= 0) {
				throw new InterruptedIOException("Login timed out");
			}
			mSocket.setSoTimeout((int) left);
			int count = mIn.read(buffer);
			if (count < 0) {
				throw new IOException("Connection closed during login");
			}
			byte[] chatter = takeIv(Arrays.copyOf(buffer, count));
			if (chatter.length > 0) {
				loggedIn = mLoginStrategy.login(permissions, mUserName, mPassword, chatter, writer, receivers);
			}
			if (watcher.mBadLogin) {
				throw new IOException("Bad login");
			}
		}
	}

	/**
	 * Over a bridge, keeps the first 16 bytes received as the IV of the bridge's messages and
	 * returns the bytes after them.
	 */
	private byte[] takeIv(byte[] bytes) {
		if (!mBridge || mIvLength == IV_LENGTH) {
			return bytes;
		}
		int count = Math.min(IV_LENGTH - mIvLength, bytes.length);
		System.arraycopy(bytes, 0, mIv, mIvLength, count);
		mIvLength += count;
		if (mIvLength == IV_LENGTH) {
			BridgeEncryptionStrategy.getInstance().setupIv(mIv);
		}
		return Arrays.copyOfRange(bytes, count, bytes.length);
	}

	private void readUntilClosed(Socket socket, InputStream in) {
		byte[] buffer = new byte[BUFFER_SIZE];
		try {
			while (true) {
				int count;
				synchronized (mReadLock) {
					while (mPaused) {
						mReadLock.wait();
					}
					try {
						count = in.read(buffer);
					} catch (SocketTimeoutException e) {
						continue;
					}
				}
				if (count < 0) {
					break;
				}
				byte[] bytes = Arrays.copyOf(buffer, count);
				String text = mBridge ? BridgeEncryptionStrategy.getInstance().decrypt(bytes)
						: new String(bytes, StandardCharsets.ISO_8859_1);
				if (text.length() > 0) {
					for (TelnetDataReceiver receiver : mReceivers) {
						receiver.telnetDataReceived(text);
					}
				}
			}
		} catch (IOException e) {
			// closed
		} catch (InterruptedException e) {
			// stopped
		}
		close(socket);
		reportDisconnected();
	}

	/**
	 * Tells the receivers once, whether the socket closed or disconnect() was called.
	 */
	private void reportDisconnected() {
		synchronized (this) {
			if (!mConnected) {
				return;
			}
			mConnected = false;
		}
		for (TelnetDataReceiver receiver : mReceivers) {
			receiver.onTelnetDisconnected();
		}
	}

	/**
	 * Writes one command and the line end. Over a bridge the first message carries its IV.
	 */
	public synchronized boolean sendCommand(String command) {
		if (!isConnected()) {
			return false;
		}
		String line = command + NEW_LINE;
		byte[] bytes;
		if (mBridge) {
			bytes = mFirstMessageSent ? BridgeEncryptionStrategy.getInstance().encrypt(line)
					: BridgeEncryptionStrategy.getInstance().encryptFirst(line);
			mFirstMessageSent = true;
		} else {
			bytes = line.getBytes(StandardCharsets.ISO_8859_1);
		}
		try {
			mOut.write(bytes);
			mOut.flush();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Closes the socket; the receivers get onTelnetDisconnected before this returns.
	 */
	public void disconnect() {
		close(mSocket);
		reportDisconnected();
		// A reader thread stopped by getStream ends on the closed socket.
		synchronized (mReadLock) {
			mPaused = false;
			mReadLock.notifyAll();
		}
	}

	/**
	 * Stops the reader thread and hands out the socket's stream, e.g. for the XML sent over the
	 * bridge. goBackToWorkBitch() gives the stream back to the reader thread.
	 */
	public InputStream getStream() {
		mPaused = true;
		synchronized (mReadLock) {
			setReadTimeout(mTimeout);
		}
		return mIn;
	}

	public void goBackToWorkBitch() {
		synchronized (mReadLock) {
			setReadTimeout(READ_POLL);
			mPaused = false;
			mReadLock.notifyAll();
		}
	}

	private void setReadTimeout(int timeout) {
		try {
			if (mSocket != null) {
				mSocket.setSoTimeout(timeout);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static void close(Socket socket) {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Passed to the login strategy with the receivers, so that the client sees a refused login.
	 */
	private static class BadLoginWatcher implements TelnetDataReceiver {
		private boolean mBadLogin;

		@Override
		public void onBadLogin() {
			mBadLogin = true;
		}

		@Override
		public void telnetDataReceived(String chunk) {
		}

		@Override
		public void onTelnetConnected() {
		}

		@Override
		public void onTelnetDisconnected() {
		}
	}
}
