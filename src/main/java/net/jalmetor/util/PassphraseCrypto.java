/*
 * Pairs passphrase encryption from Crypto with a text encoding, so ciphertext can be handled as
 * raw bytes or as a Base64 or hex string. The String-returning encrypt methods encrypt and then
 * encode. The String-taking decrypt methods decode and then decrypt. Both sides must therefore use
 * the same passphrase and the same StringEncoder.
 */
package net.jalmetor.util;

import com.thoughtworks.xstream.core.util.Base64Encoder;

import net.jalmetor.logging.Logger;
import net.jalmetor.logging.LoggerHelper;

public class PassphraseCrypto
	{
	private static final Logger logger = LoggerHelper.getLogger();
	
	/**
	 * Base64 encoding backed by XStream's Base64Encoder, held in one encoder instance shared by
	 * every user of this constant.
	 */
	public static final StringEncoder ENCODER_BASE64= new StringEncoder()
		{
		private com.thoughtworks.xstream.core.util.Base64Encoder _encoder=new Base64Encoder();
		
		public byte[] decode(String encoded){return _encoder.decode(encoded);}
		public String encode(byte[] bytesToEncode){return _encoder.encode(bytesToEncode);}
		};
	
	public static final StringEncoder ENCODER_HEX_STRING= new StringEncoder()
		{
		public byte[] decode(String encoded){return Crypto.hexStringToByteArray(encoded);}
		public String encode(byte[] bytesToEncode){return Crypto.byteArrayToHexString(bytesToEncode);}
		};
	
	
	private String _passphrase;
	private StringEncoder _encoder;
	
	public PassphraseCrypto(String passphrase, StringEncoder encoder)
		{
		_encoder=encoder;
		_passphrase=passphrase;
		}
	
	public byte[] encryptToBytes(byte[] clearText)
		{
		return Crypto.encrypt(_passphrase, clearText);
		}
	
	public String encryptToString(byte[] clearText)
		{
		return _encoder.encode(encryptToBytes(clearText));
		}
	
	public byte[] encryptToBytes(String clearText)
		{
		// Text becomes bytes with the platform default charset, and decryptToString rebuilds text
		// the same way, so non-ASCII text round-trips only where both ends share that default.
		return Crypto.encrypt(_passphrase, clearText.getBytes());
		}
	
	public String encryptToString(String clearText)
		{
		return _encoder.encode(encryptToBytes(clearText.getBytes()));
		}
	
	public byte[] decryptToBytes(byte[] encryptedText)
		{
		return Crypto.decrypt(_passphrase, encryptedText);
		}
	
	public String decryptToString(byte[] encryptedText)
		{
		return new String(decryptToBytes(encryptedText));
		}
	
	/**
	 * Encoded text is turned back into ciphertext bytes with the same encoder that encryptToString
	 * used.
	 */
	public byte[] decryptToBytes(String encryptedText)
		{
		return decryptToBytes(_encoder.decode(encryptedText));
		}
	
	public String decryptToString(String encryptedText)
		{
		return decryptToString(_encoder.decode(encryptedText));
		}
	
	public interface StringEncoder
		{
		String encode(byte[] bytesToEncode);
		byte[] decode(String bytesToDecode);
		}
	
	}
