/*
 * Encrypts and decrypts byte arrays with a key derived from a text passphrase. Both directions
 * pass the passphrase through Md5Util.md5Mid16 and then wrap it in a SecretKeySpec via toAesKey.
 * They then run a Cipher whose transformation and key algorithm strings are decoded by BYDecoder
 * on each call. Failures are printed and reported as a null return instead of being thrown.
 */
package app.common;

import com.beingyi.encrypt.BYDecoder;
import com.beingyi.encrypt.StringPool;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesCrypto {
	
	public static final String AES_TRANSFORM = "AES/ECB/PKCS5Padding";
	
	public static String getDecryptTransform() {
		return BYDecoder.decode(StringPool.iWMLcٴᵢʿـﹶˎˊʾᵔᴵˋˏˎﹶᵔʽˎᐧʾיˆʽʿˋʿˋٴⁱʾVkfYz,
				"b8dd17c700631758");
	}

	public static String getEncryptTransform() {
		return BYDecoder.decode(StringPool.IqftAᵎʿʼᵢﹳᵢˉᴵᵔـˊʾˎᵢᵎᐧﹳʻᵢⁱᵎـˆʿᵎﹳˎٴˆoektQ,
				"b8dd17c700631758");
	}

	public static String getKeyAlgorithm() {
		return BYDecoder.decode(StringPool.sJJRQᵎˈᵢˉʾﾞᵔˉⁱˏﹶﹳʼᐧᴵʾʼﹳᵔᵎיᐧʾיˆˆˑˎlrzww,
				"b8dd17c700631758");
	}
	/**
	 * 转化为AES密钥
	 * @param key 密钥
	 * @return AES密钥
	 */
    public static Key toAesKey(String key) {
    	Key k = null;
        try {
			// getBytes uses the platform default charset, so encrypt and decrypt derive the same
			// key bytes only under matching charsets.
			k =  new SecretKeySpec(key.getBytes(), getKeyAlgorithm());
        } catch (Exception e) {
			e.printStackTrace();
			// Rethrown after printing; decrypt and encrypt catch it and turn it into a null
			// result.
			throw e;
		}
		return k;
    }
    
    /**
     * 解密数据
     * @param data 解密前数据
     * @param key 密钥
     * @return 解密后数据，失败时为null
     */
	public static byte[] decrypt(byte[] data,String key){
		try {
			 //实例化
			 Key k = toAesKey(Md5Util.md5Mid16(key));
			 Cipher cipher = Cipher.getInstance(getDecryptTransform());
			 
			 //使用密钥初始化，设置为解密模式
			 cipher.init(Cipher.DECRYPT_MODE, k);
			 
			 //执行操作 
			 return cipher.doFinal(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		 
		// Reached only after an exception from key setup, cipher lookup, init or doFinal, so
		// callers must treat null as failure.
		return null;
    }
	/**
     * 加密数据
     * @param data 加密前数据
     * @param key 密钥
     * @return 加密后数据，失败时为null
     */
	public static byte[] encrypt(byte[] data,String key){
		try {
			 //实例化
			 Key k = toAesKey(Md5Util.md5Mid16(key));
			 Cipher cipher = Cipher.getInstance(getEncryptTransform());
			 
			 //使用密钥初始化，设置为加密模式
			 cipher.init(Cipher.ENCRYPT_MODE, k);
			 
			 //执行操作 
			 return cipher.doFinal(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		 
		return null;
    }
}
