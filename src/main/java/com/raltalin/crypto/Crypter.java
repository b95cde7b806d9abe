package com.raltalin.crypto;

import java.security.SecureRandom;

public final class Crypter
{
	private static Object makeSessionKey(String strSessionKey) throws Exception
	{
		int 			nSize 			= 0;
		StringBuffer 	sbSessionKey 	= new StringBuffer(strSessionKey);
		int 			nStrSize 		= sbSessionKey.length();
		int 			nKeySize = 16;
		
		if(nStrSize > nKeySize)
			sbSessionKey.delete(nKeySize, nStrSize);		
		
		nSize 			= sbSessionKey.length();
		
		for(int nIdx = nSize; nIdx < nKeySize; nIdx++)
			sbSessionKey.append((char)(65 + nIdx));
		
		Object seskey = null;
		try
		{
			seskey = Rijndael_Algorithm.makeKey(sbSessionKey.toString().getBytes());
		}
		catch(Exception e)
		{
			throw e;
		}
		
		return seskey;
	}
	
	
	public static String encrypt(String varStr, String sessionKey) throws Exception
	{
		return encrypt(varStr, makeSessionKey(sessionKey));
	}
	
	public static String encrypt(String varStr, Object sessionKey)
	{
		int 	blockSize 	= 16;
		byte[] 	plainBytes 	= varStr.getBytes();
		int 	plainSize 	= (plainBytes.length - 1) / blockSize + 1;
		int 	bytesSize 	= plainSize * blockSize;
		byte[] 	plainText 	= new byte[bytesSize];
		
		System.arraycopy(plainBytes, 0, plainText, 0, plainBytes.length);
		
		byte[] cipherText = new byte[bytesSize];
		
		for(int idx = 0; idx < plainSize; idx++)
		{
			byte[] buffer = Rijndael_Algorithm.blockEncrypt(plainText, (idx * blockSize), sessionKey);
			System.arraycopy(buffer, 0, cipherText, (idx * blockSize), blockSize);
		}
		
		return Rijndael_Algorithm.toString(cipherText);
	}
	
	public static String decrypt(String varStr, String sessionKey) throws Exception
	{
		return decrypt(varStr, makeSessionKey(sessionKey));
	}
	
	public static String decrypt(String varStr, Object sessionKey)
	{
		int 	hexLength 	= varStr.length() / 2;
		int 	idx 		= 0;
		int 	blockSize 	= 16;
		int 	bytesSize	= hexLength;
		int 	blockCount 	= bytesSize / blockSize;
		int			tmpNum		= 0;
		
		byte[] cipherText = new byte[bytesSize];
		byte[] plainText = new byte[bytesSize];
		
		for(idx = 0; idx < hexLength; idx++)
		{
			tmpNum = Short.parseShort(varStr.substring(idx * 2, idx * 2 + 2), 16);
			
			if(tmpNum > 127)
			{
				tmpNum = tmpNum - 256;
				tmpNum = (short)tmpNum;
			}
			
			cipherText[idx] = (byte)tmpNum;
		}
		
		for(idx = 0; idx < blockCount; idx++)
		{
			byte[] buffer = Rijndael_Algorithm.blockDecrypt(cipherText, (idx * blockSize), sessionKey);
			System.arraycopy(buffer, 0, plainText, (idx * blockSize), blockSize);
		}
		
		// Only the zero bytes that pad the last block are removed.
		return new String(plainText).replaceAll("\u0000+$", "");
	}
	
	public static String encrypt_randomkey(String michstr, String key) throws Exception
	{
		SecureRandom 	random		= new SecureRandom();
	    int 	randomKey	= random.nextInt(9999);
	    
	    String 	nickname	= String.valueOf(randomKey);
	    
	    Object 	keyObj 		= makeSessionKey(key);
	    String 	encKeyStr 	= encrypt(nickname, keyObj);
	    
	    keyObj 	= makeSessionKey(nickname + key);
	    encKeyStr += encrypt(michstr, keyObj);
		
		return encKeyStr;
	}
	
	public static String decrypt_randomkey(String michstr, String key) throws Exception
	{
		Object keyObj = makeSessionKey(key);
		
		String nickname = decrypt(michstr.substring(0, 32), keyObj);
		
		keyObj 	= makeSessionKey(nickname + key);
		String nodeName = decrypt(michstr.substring(32), keyObj);
		return nodeName;
	}
}
