package com.velvetec.compat;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts data using the following: AES with CBC and PKCS7Padding
 */
public class ApiCrypter {
	private SecretKeySpec keySpec;
	private IvParameterSpec ivSpec;
    private Cipher cipher;

    private String ivText = ByteStrings.defaultIv();
    private String keyText = ByteStrings.defaultKey();	

	public ApiCrypter(String keyText, String ivText){
		super();		
		this.keyText = keyText;
		this.ivText = ivText;		
		initialize();
	}
	
	/**
	 * Instantiates the cipher.
	 */
	private void initialize() {	
		byte[] key = null;
		
		try {
			String nullTerminatedKeyText = this.keyText + '\0';
			key = nullTerminatedKeyText.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {				
			VelveTecLog.logThrowable(e, "An error occurred while initializing the ApiCrypter. Details: {0}.", e.getMessage());
		}
		
		setKeyAndIv(key, this.ivText.getBytes());
	}
	
	/**
	 * Decrypts a byte array of data using this {@link ApiCrypter} key and iv.
	 * A key and iv must already be set.
	 * 
	 * @param encryptedData
	 *            The data to decrypt.
	 * @return The decrypted data.
	 * @throws Exception if {@code encryptedData} is null or empty, or
	 *         decryption fails.
	 */
	public byte[] decrypt(byte[] encryptedData) throws Exception {
		
		byte[] decryptedData = null;
		
		if (encryptedData == null || encryptedData.length == 0) {
			throw new Exception("Empty array");
		}

		try {
			cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
			decryptedData = cipher.doFinal(encryptedData);
		} catch (Exception e) {
			throw new Exception("[decrypt] " + e.getMessage());
		}

		return decryptedData;
	}
		
	/**
	 * Encrypts a byte array of data using this {@link ApiCrypter} key and iv.
	 * A key and iv must already be set.
	 * 
	 * @param dataAsBytes
	 *            The data to encrypt.
	 * @return The encrypted data.
	 * @throws Exception if {@code dataAsBytes} is null or empty, or
	 *         encryption fails.
	 */
	public byte[] encrypt(byte[] dataAsBytes) throws Exception {
		byte[] encryptedData = null;

		if (dataAsBytes == null || dataAsBytes.length == 0) {
			throw new Exception("Empty string");
		}		
		
		try {
			cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
			encryptedData = cipher.doFinal(dataAsBytes);
		} catch (Exception e) {
			throw new Exception("[encrypt] " + e.getMessage());
		}

		return encryptedData;
	}

	/**
	 * Sets the key and iv for the {@link ApiCrypter}.
	 * 
	 * @param key
	 *            The key to use.
	 * @param iv
	 *            The iv to use.
	 */
	private void setKeyAndIv(byte[] key, byte[] iv) {
		this.ivSpec = new IvParameterSpec(iv);
		this.keySpec = new SecretKeySpec(key, "AES");

        try {
            cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        }
        catch (NoSuchAlgorithmException nsAlgoEx) {
        	VelveTecLog.logThrowable(nsAlgoEx, "An error occurred while initializing the ApiCrypter. Details: {0}.", nsAlgoEx.getMessage());
        }
        catch (NoSuchPaddingException nsPadEx) {
			VelveTecLog.logThrowable(nsPadEx, "An error occurred while initializing the ApiCrypter. Details: {0}.", nsPadEx.getMessage());        	
        }
	}
	
	public byte[] encryptString(String dataAsString) throws Exception {
		byte[] result = null;

		if (dataAsString == null || dataAsString.length() == 0) {
			throw new Exception("Empty string");
		}		
		
		try {
			cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
			byte[] data = dataAsString.getBytes("UTF-8");
			byte[] encrypted = cipher.doFinal(data);
			result = encrypted;
		} catch (Exception e) {
			throw new Exception("[encrypt] " + e.getMessage());
		}

		return result;
	}
	
	public static String decryptBase64String(byte[] encryptedData)
	{
		String decryptedData = null;
		try
		{
		    byte[] key = {};
		    IvParameterSpec ivSpec = new IvParameterSpec(new byte[]{});
		    SecretKeySpec keySpec = new SecretKeySpec(key, new String(new byte[]{}));
		    Cipher cipher = Cipher.getInstance(new String(new byte[]{}));
		    
		    cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
	        decryptedData = new String(cipher.doFinal(Base64.decode(encryptedData, Base64.NO_PADDING)));	        
		}
		catch (Exception e)
		{
			e.printStackTrace();
			VelveTecLog.logError(e.getMessage());
		}
		
        return decryptedData;
	}
}
