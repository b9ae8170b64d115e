package es.melretra.utils;

import java.util.UUID;

/**
 * 
 * Scrambles the user's account name or account password into a random token and restores it from that token.
 * 
 *
 */
public class SimpleCrypto {

	/**
	 * Mixes a clear text to a secret token to obtain a readable character sequence. The secret token needs to be the same when {@link SimpleCrypto#decrypt(String, String)} is invoked
	 * in order to restore the clear text.
	 * 
	 * @param crypto	The secret token to be used.
	 * @param clearText	The clear text string to mix with the secret token.
	 */
	public static String encrypt(String crypto, String clearText){
		String randomKey = UUID.randomUUID().toString();
		
		char[] keygenerated = new char[27];
		
		for (int i = 0; i < 26; i++)
			keygenerated[i] = randomKey.toCharArray()[i];
		
		
		if(crypto.equals("accountName")) {
			keygenerated[2] = clearText.toCharArray()[0];
			keygenerated[5] = clearText.toCharArray()[5];
			keygenerated[6] = clearText.toCharArray()[2];
			keygenerated[9] = clearText.toCharArray()[3];
			keygenerated[22] = clearText.toCharArray()[6];
			keygenerated[15] = clearText.toCharArray()[7];
			keygenerated[19] = clearText.toCharArray()[8];
			keygenerated[25] = clearText.toCharArray()[1];
			keygenerated[11] = clearText.toCharArray()[4];
		} else if (crypto.equals("accountPassword")) {
			keygenerated[2] = clearText.toCharArray()[0];
			keygenerated[5] = clearText.toCharArray()[3];
			keygenerated[6] = clearText.toCharArray()[1];
			keygenerated[9] = clearText.toCharArray()[2];
		}
		
		return new String(keygenerated);
	}
	
	/**
	 * Retrieves a clear text from a secret token. The secret token needs to be the same as the one with which {@link SimpleCrypto#encrypt(String, String)} was invoked. 
	 * 
	 * @param crypto	The secret token to be used.
	 * @param cryptoKey	The encrypted clear text.
	 */
	public static String decrypt(String crypto, String cryptoKey){
		char[] result = null;
		
		char[] charCryptoKey = cryptoKey.toCharArray();

		if(crypto.equals("accountName")) {
			result = new char[9];
			result[0] = charCryptoKey[2];
			result[5] = charCryptoKey[5];
			result[2] = charCryptoKey[6];
			result[3] = charCryptoKey[9];
			result[6] = charCryptoKey[22];
			result[7] = charCryptoKey[15];
			result[8] = charCryptoKey[19];
			result[1] = charCryptoKey[25];
			result[4] = charCryptoKey[11];
		} else if (crypto.equals("accountPassword")) {
			result = new char[4];
			result[0] = charCryptoKey[2];
			result[3] = charCryptoKey[5];
			result[1] = charCryptoKey[6];
			result[2] = charCryptoKey[9];
		}

		return new String(result);
	}

}
