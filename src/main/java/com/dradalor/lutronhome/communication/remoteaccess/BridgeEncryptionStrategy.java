package com.dradalor.lutronhome.communication.remoteaccess;

import android.util.Base64;
import android.util.Log;

import com.dradalor.lutronhome.common.DebugLog;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.LinkedList;
import java.util.NoSuchElementException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Strategy for encrypting outbound messages and decrypting inbound messages.
 */
public class BridgeEncryptionStrategy {
	
	private static final String ENCRYPTION_ALGORITHM = "AES";
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding"; 
	private static final int IV_LENGTH = 16;
	private static final int BLOCK_SIZE = 16;
	private static final int XML_MSG_SIZE_IN_BLOCKS = 64;
	
	private SecretKeySpec keySpec;
	private Cipher encryptCipher;
	private Cipher decryptCipher;
	
	private LinkedList<Byte> byteBuffer = new LinkedList<Byte>();
	private byte[] nextIv = null;
	
	private boolean doEncryption = true;
	private boolean doDecryption = true;
	
	public static final String DECRYPTION_ERROR_1 = "DEC ERR 1";
	private static final String DECRYPTION_ERROR_2 = "DEC ERR 2";
	private static final String ENCRYPTION_ERROR_1 = "ENC ERR 1";
	private static final String ENCRYPTION_ERROR_2 = "ENC ERR 2";
	private static final String ENCRYPTION_ERROR_3 = "ENC ERR 3";
	
	// PKCS5Padding error pads
	private static final String PAD1 = "\u0001";
	private static final String PAD2 = "\u0002\u0002"; 
	private static final String PAD3 = "\u0003\u0003\u0003";
	private static final String PAD4 = "\u0004\u0004\u0004\u0004";
	private static final String PAD5 = "\u0005\u0005\u0005\u0005\u0005";
	private static final String PAD6 = "\u0006\u0006\u0006\u0006\u0006\u0006";
	private static final String PAD7 = "\u0007\u0007\u0007\u0007\u0007\u0007\u0007";
	private static final String PAD8 = "\b\b\b\b\b\b\b\b";
	private static final String PAD9 = "\t\t\t\t\t\t\t\t\t";
	private static final String PAD10 = "\n\n\n\n\n\n\n\n\n\n";
	private static final String PAD11 = "\u000b\u000b\u000b\u000b\u000b\u000b\u000b\u000b\u000b\u000b\u000b";
	private static final String PAD12 = "\f\f\f\f\f\f\f\f\f\f\f\f";
	private static final String PAD13 = "\r\r\r\r\r\r\r\r\r\r\r\r\r";
	private static final String PAD14 = "\u000e\u000e\u000e\u000e\u000e\u000e\u000e\u000e\u000e\u000e\u000e\u000e\u000e\u000e";
	private static final String PAD15 = "\u000f\u000f\u000f\u000f\u000f\u000f\u000f\u000f\u000f\u000f\u000f\u000f\u000f\u000f\u000f";
	private static final String PAD16 = "\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010\u0010";
	
	/**
	 * Define constructor as private to enforce singleton behavior.
	 */
	private BridgeEncryptionStrategy() { }
	
	public static BridgeEncryptionStrategy getInstance() {
		return SingletonHolder.INSTANCE;
	}
	
	// Initializes the decrypt cipher with an externally provided IV. The next IV is
	// cleared since this begins a decryption operation that has no previous IV.
	public void setupIv(byte[] iv) {
		try {
			nextIv = null;
			decryptCipher.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(iv));
			
		} catch (InvalidAlgorithmParameterException e) {
			DebugLog.getInstance().logException(e);
		} catch (InvalidKeyException e) {
			DebugLog.getInstance().logException(e);
		}
	}
	
	public synchronized byte[] encryptFirst(String string) {
		byte[] encryptedString;
		
		if (!doEncryption) {
			encryptedString = string.getBytes();
		} else {
			try {
				encryptCipher.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(makeIV()));
				byte[] iv = encryptCipher.getIV();
				byte[] encrypted = encryptAndUpdateCipher(string.getBytes());
				encryptedString = appendByteArray(iv, encrypted);
			} catch (EncryptionNotInitializedYetException e) {
				DebugLog.getInstance().debugLog(ENCRYPTION_ERROR_3);
				DebugLog.getInstance().logException(e);
				DebugLog.getInstance().debugLog(ENCRYPTION_ERROR_1);
				encryptedString = ENCRYPTION_ERROR_1.getBytes();
			} catch (InvalidAlgorithmParameterException | InvalidKeyException | NoSuchAlgorithmException
					| BadPaddingException | IllegalBlockSizeException e) {
				DebugLog.getInstance().logException(e);
				DebugLog.getInstance().debugLog(ENCRYPTION_ERROR_1);
				encryptedString = ENCRYPTION_ERROR_1.getBytes();
			}
		}
		
		return encryptedString;
	}
	
	public String decrypt(byte[] msg) {
		return decrypt(msg, 1);
	}
	
	public String decryptXml(byte[] xmlMsg) {
		return decrypt(xmlMsg, XML_MSG_SIZE_IN_BLOCKS);
	}
	
	private synchronized String decrypt(byte[] bytes, int msgSizeInBlocks) {
		String decryptedStr;
		
		if (!doDecryption) {
			decryptedStr = new String(bytes);
		} else {
			try {
				byte[] decBytes = decryptAndUpdateCipher(bytes, msgSizeInBlocks);
				decryptedStr = removeErrorPadding(new String(decBytes));
			} catch (InvalidDecryptionStateException e) {
				DebugLog.getInstance().debugLog(DECRYPTION_ERROR_2);
				DebugLog.getInstance().logException(e);
				DebugLog.getInstance().debugLog(DECRYPTION_ERROR_1);
				decryptedStr = DECRYPTION_ERROR_1;
			} catch (InvalidAlgorithmParameterException | InvalidKeyException | BadPaddingException
					| IllegalBlockSizeException e) {
				DebugLog.getInstance().logException(e);
				DebugLog.getInstance().debugLog(DECRYPTION_ERROR_1);
				decryptedStr = DECRYPTION_ERROR_1;
			}
		}
		return decryptedStr; 
	}
	
	public synchronized byte[] encrypt(String string) {
		byte[] encryptedBytes;
		
		if (!doEncryption) {
			encryptedBytes = string.getBytes();
		} else {
			try {
				encryptedBytes = encryptAndUpdateCipher(string.getBytes());
			} catch (EncryptionNotInitializedYetException e) {
				DebugLog.getInstance().debugLog(ENCRYPTION_ERROR_3);
				DebugLog.getInstance().debugLog(ENCRYPTION_ERROR_2);
				DebugLog.getInstance().logException(e);
				encryptedBytes = ENCRYPTION_ERROR_2.getBytes();
			} catch (InvalidAlgorithmParameterException | InvalidKeyException | BadPaddingException
					| IllegalBlockSizeException e) {
				DebugLog.getInstance().debugLog(ENCRYPTION_ERROR_2);
				DebugLog.getInstance().logException(e);
				encryptedBytes = ENCRYPTION_ERROR_2.getBytes();
			}
		}
		return encryptedBytes;
	}

	/**
	 * Concatenates two byte arrays.
	 * @param array1
	 * @param array2
	 * @return Byte array that contains the elements of array1 followed by the elements of
	 *         array2. If either array is null, returns the other array. If both are null,
	 *         returns an empty byte array.
	 */
	private static byte[] appendByteArray(byte[] array1, byte[] array2) {
		byte[] retval;
		
		if ((array1 != null) && (array2 != null)) {
			retval = new byte[array1.length + array2.length];
			System.arraycopy(array1, 0, retval, 0, array1.length);
			System.arraycopy(array2, 0, retval, array1.length, array2.length);
		} else if (array1 != null) {
			retval = array1;
		} else if (array2 != null) {
			retval = array2;
		} else {
			retval = new byte[0];
		}
		
		return retval;
	}

	private static class SingletonHolder {
		private static BridgeEncryptionStrategy INSTANCE = new BridgeEncryptionStrategy();
	}

	public void setKey(String key) {
		byteBuffer.clear();
		
		try {
			encryptCipher = Cipher.getInstance(TRANSFORMATION);
			decryptCipher = Cipher.getInstance(TRANSFORMATION);
			byte[] decode = Base64.decode(key, Base64.DEFAULT);

			keySpec = new SecretKeySpec(decode, ENCRYPTION_ALGORITHM);
		} catch (NoSuchAlgorithmException e) {
			DebugLog.getInstance().logException(e);
		} catch (NoSuchPaddingException e) {
			DebugLog.getInstance().logException(e);
		}
	}

	/**
	 * Encrypts the given bytes and re-initializes the cipher with the last encrypted
	 * block as IV, so the next call continues the chain. Empty input is returned as is.
	 * 
	 * @param in bytes to encrypt (source data)
	 * @return byte array with the encrypted data
	 * @throws IllegalBlockSizeException
	 * @throws BadPaddingException
	 * @throws InvalidKeyException
	 * @throws InvalidAlgorithmParameterException
	 * @throws EncryptionNotInitializedYetException
	 */
	private synchronized byte[] encryptAndUpdateCipher(byte[] in)
		throws IllegalBlockSizeException, BadPaddingException, InvalidKeyException,
		InvalidAlgorithmParameterException, EncryptionNotInitializedYetException {
		
		if (in.length != 0) {
			if (encryptCipher == null) {
				throw new EncryptionNotInitializedYetException();
			}
			
			in = encryptCipher.doFinal(in);
			
			encryptCipher.init(Cipher.ENCRYPT_MODE, keySpec,
				new IvParameterSpec(getLast16Bytes(in)));
		}
		
		return in;
	}

	private byte[] getLast16Bytes(byte[] in) {
		byte[] iv = new byte[BLOCK_SIZE];
		System.arraycopy(in, in.length - BLOCK_SIZE, iv, 0, BLOCK_SIZE);
		return iv;
	}
	
	private byte[] makeIV() throws NoSuchAlgorithmException {
		SecureRandom rand = SecureRandom.getInstance("SHA1PRNG");
		byte[] iv = new byte[IV_LENGTH];
		rand.nextBytes(iv);
		return iv;
	}
	
	/**
	 * Decrypts incrementally. Incoming bytes are buffered; once the buffer holds at least
	 * msgSizeInBlocks complete 16-byte blocks, they are decrypted (for XML messages in
	 * units of 64 blocks, otherwise all complete blocks at once). Afterwards, if the rest
	 * of the buffer is a whole number of blocks, an attempt is made to decrypt it too.
	 * The decrypt cipher is re-initialized with the last processed block as IV.
	 * 
	 * @param in encrypted bytes
	 * @param msgSizeInBlocks minimum number of blocks to decrypt
	 * @return decrypted bytes
	 * @throws InvalidAlgorithmParameterException
	 * @throws InvalidKeyException
	 * @throws BadPaddingException
	 * @throws InvalidDecryptionStateException
	 */
	private synchronized byte[] decryptAndUpdateCipher(byte[] in, int msgSizeInBlocks)
			throws IllegalBlockSizeException, BadPaddingException, InvalidKeyException,
				InvalidAlgorithmParameterException, InvalidDecryptionStateException {
		
		Log.d("decryptAndUpdateCipher", in.length + " bytes in");
		
		// if there is nothing to decrypt, return nothing
		if (in.length == 0) {
			return in;
		}
		
		byte[] out = new byte[0];
		
		// add bytes to the buffer
		for (byte b : in) {
			byteBuffer.add(b);
		}
		
		// check if buffer contains at least min number of blocks required
		int totalBlocks = byteBuffer.size() / BLOCK_SIZE;
		
		if (totalBlocks >= msgSizeInBlocks) {
			int numElementsToProcess, messages;
			
			if (msgSizeInBlocks == XML_MSG_SIZE_IN_BLOCKS) {
				// treat this as an encrypted message delimiter
				// (not just an arbitrary number of blocks to process)
				messages = totalBlocks / msgSizeInBlocks;
				numElementsToProcess = msgSizeInBlocks * BLOCK_SIZE;
			} else {
				messages = 1;
				numElementsToProcess = totalBlocks * BLOCK_SIZE;
			}
			
			Log.d("decryptAndUpdateCipher", "going to process " + messages + " messages");
			
			for (int j = 0; j < messages; j++) {
				Log.d("decryptAndUpdateCipher", "going to process " + numElementsToProcess + " bytes");
				byte[] data = new byte[numElementsToProcess];
	
				// put the min number of bytes in the temp array
				for (int i = 0; i < numElementsToProcess; i++) {
					try {
						data[i] = byteBuffer.removeFirst();
					} catch (NoSuchElementException e) {
						throw new InvalidDecryptionStateException();
					}
				}
				
				if (decryptCipher == null)
					break;
				
				byte[] decryptedData = decryptCipher.doFinal(data);
				
				// append data to output
				out = appendByteArray(out, decryptedData);
				
				// update next iv and decryptCipher
				nextIv = getLast16Bytes(data);
				decryptCipher.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(nextIv));
			}
		}
		
		// Try one more time; if we have at least one encrypted block AND
		// we now have a nice multiple of cipher blocks,
		// just try to decrypt everything at once
		if (byteBuffer.size() >= BLOCK_SIZE && byteBuffer.size() % BLOCK_SIZE == 0) {
			byte[] decryptedData = attemptDecrypt(byteBuffer.size());
			if (decryptedData.length > 0) {
				out = appendByteArray(out, decryptedData);
			}
		}
		
		Log.d("decryptAndUpdateCipher", "bytes left: " + byteBuffer.size());
		
		return out;
	}

	private byte[] attemptDecrypt(int numElementsToProcess) {
		byte[] out = new byte[0];
		
		Log
				.d("decryptAndUpdateCipher", "going to TRY TO process "
						+ numElementsToProcess + " bytes" + " (" + numElementsToProcess
						/ BLOCK_SIZE + ") blocks");
		byte[] data = new byte[numElementsToProcess];
		
		// put the min number of bytes in the temp array
		for (int i = 0; i < numElementsToProcess; i++) {
			data[i] = byteBuffer.get(i);
		}
		
		try {
			out = decryptCipher.doFinal(data);
			
			decryptCipher.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(getLast16Bytes(data)));
			
			// remove elements from the buffer
			for (int i = 0; i < numElementsToProcess; i++) {
				byteBuffer.removeFirst();
			}
		} catch (Exception e) {
			// bad padding exception is thrown upon an attempt to decrypt
			// something that has bad padding
			Log.d("attemptDecrypt", "dec attempt failed but dont worry");
			DebugLog.getInstance().logException(e);
			
			// reset initialization vector:
			// just init with the last iv used.
			if (nextIv != null) {
				try
				{
					decryptCipher.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(nextIv));
				} catch (Exception f) {
					Log.d("attemptDecrypt", "cipher init failed after exception - this should never happen");
					DebugLog.getInstance().logException(f);
				}
			}
		}
		return out;
	}

	private String removeErrorPadding(String decryptedString) {
		
		decryptedString = decryptedString.replaceAll(PAD1, ""); 
		decryptedString = decryptedString.replaceAll(PAD2, ""); 
		decryptedString = decryptedString.replaceAll(PAD3, "");
		decryptedString = decryptedString.replaceAll(PAD4, "");
		decryptedString = decryptedString.replaceAll(PAD5, "");
		decryptedString = decryptedString.replaceAll(PAD6, "");
		decryptedString = decryptedString.replaceAll(PAD7, "");
		decryptedString = decryptedString.replaceAll(PAD8, "");
		decryptedString = decryptedString.replaceAll(PAD9, "");
		decryptedString = decryptedString.replaceAll(PAD10, "");
		decryptedString = decryptedString.replaceAll(PAD11, "");
		decryptedString = decryptedString.replaceAll(PAD12, "");
		decryptedString = decryptedString.replaceAll(PAD13, "");
		decryptedString = decryptedString.replaceAll(PAD14, "");
		decryptedString = decryptedString.replaceAll(PAD15, "");
		decryptedString = decryptedString.replaceAll(PAD16, "");
		
		return decryptedString;
	}
}
