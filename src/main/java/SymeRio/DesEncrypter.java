package SymeRio;

import java.io.Serializable;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.SealedObject;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * Seals a serializable object with a password based DES cipher (PBEWithMD5AndDES, fixed salt and
 * iteration count) and opens it again; the saved connections file is written this way.
 */
public class DesEncrypter
{
	/**
	 * The salt and iteration count are part of the key. A file sealed with other values, or with
	 * another passphrase, cannot be opened.
	 */
	private static final byte[] salt = { (byte)0xA9, (byte)0x9B, (byte)0xC8, (byte)0x32,
	                                     (byte)0x56, (byte)0x35, (byte)0xE3, (byte)0x03 };
	private static final int iterationCount = 19;

	private Cipher ecipher;
	private Cipher dcipher;

	public DesEncrypter(String pPassPhrase)
	{
		try
		{
			KeySpec keySpec = new PBEKeySpec(pPassPhrase.toCharArray(), salt, iterationCount);
			SecretKey key = SecretKeyFactory.getInstance("PBEWithMD5AndDES").generateSecret(keySpec);
			AlgorithmParameterSpec paramSpec = new PBEParameterSpec(salt, iterationCount);

			// Both ciphers use the same key and parameters, so ObjectDecrypt opens what
			// ObjectEncrypt sealed.
			ecipher = Cipher.getInstance(key.getAlgorithm());
			dcipher = Cipher.getInstance(key.getAlgorithm());
			ecipher.init(Cipher.ENCRYPT_MODE, key, paramSpec);
			dcipher.init(Cipher.DECRYPT_MODE, key, paramSpec);
		}
		catch (Exception e)
		{
			// Any setup failure becomes an unchecked exception, so no half-built encrypter is
			// returned.
			throw new IllegalStateException("DesEncrypter: cipher not available " + e);
		}
	}

	/**
	 * Returns a SealedObject holding pObject encrypted.
	 */
	public Object ObjectEncrypt(Object pObject) throws Exception
	{
		// pObject must be Serializable, else the cast throws ClassCastException.
		return new SealedObject((Serializable)pObject, ecipher);
	}

	/**
	 * Takes a SealedObject made by ObjectEncrypt and returns the object it holds.
	 */
	public Object ObjectDecrypt(Object pObject) throws Exception
	{
		return ((SealedObject)pObject).getObject(dcipher);
	}
}
