/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, using one key and IV
 * shared by both methods, so a value can be read back only by DecryptAES with the same constants.
 * Ciphertext travels as single-line Base64 text. Each call builds its own Cipher, so the methods
 * keep no state between calls. Any failure, including null input, makes either method return null.
 */
package tw.selnevio.mm.declmobile.database;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AES {

	/**
	 * Both constants are used as their UTF-8 bytes; AES accepts only 16, 24 or 32 key bytes and
	 * CBC needs a 16-byte IV, otherwise init throws and both methods return null.
	 */
	private static final String KeyAES = "YOUR_AESKEY_HERE";
	private static final String IvAES = "YOUR_AES_IV_HERE";

    //加密
	public static String EncryptAES(String value) {
		try {
		  String result;
		  byte[] ivBytes = IvAES.getBytes("UTF-8");
		  byte[] keyBytes = KeyAES.getBytes("UTF-8");
		  byte[] clean = value.getBytes("UTF-8");

		  IvParameterSpec iv = new IvParameterSpec(ivBytes); //使用CBC模式，需要一個向量iv，可增加加密算法的強度
		  SecretKeySpec skeySpec = new SecretKeySpec(keyBytes, "AES");
		  Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		  cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
		  byte[] encrypted = cipher.doFinal(clean);

		  byte[] encoded = Base64.encode(encrypted, Base64.DEFAULT);
		  // Base64.DEFAULT wraps its output with line breaks; stripping them gives one line, which
		  // Base64.decode in DecryptAES still accepts.
		  result = new String(encoded).replace("\n","");
		  return result;
	    } catch (Exception e) {
	  	  return null;
	    }
    }

	//解密
	public static String DecryptAES(String value) {
		try {
		  String result;
		  byte[] ivBytes = IvAES.getBytes("UTF-8");
		  byte[] keyBytes = KeyAES.getBytes("UTF-8");
		  byte[] encoded = value.getBytes("UTF-8");
		  byte[] encrypted = Base64.decode(encoded, Base64.DEFAULT);

		  IvParameterSpec iv = new IvParameterSpec(ivBytes); //使用CBC模式，需要一個向量iv，可增加加密算法的強度
		  SecretKeySpec skeySpec = new SecretKeySpec(keyBytes, "AES");
		  Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		  cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
		  // Altered text or a mismatched key usually fails the padding check here, and the catch
		  // turns that into null.
		  byte[] original = cipher.doFinal(encrypted);
				
		  result = new String(original,"UTF-8");
		  return result;
	    } catch (Exception e) {
		  return null;
	    }
    }
	
}
