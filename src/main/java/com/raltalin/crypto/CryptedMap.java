/*
 * Holds string key/value pairs and turns them into one encrypted string and back. Encryption joins
 * each pair as key, newline, value, puts a newline between pairs, and hands the text to Crypter.
 * Decryption splits the decrypted text on newlines and reads the parts two at a time back into the
 * same map.
 */
package com.raltalin.crypto;

import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * HashMap <-> 암호화 String 상호 변환 툴
 */

public final class CryptedMap 
{
  /**
   * Raw HashMap whose keys and values are all Strings; the casts in get and encrypt rely on that.
   */
  private HashMap m_hash;

  public CryptedMap() 
  {
      m_hash = new HashMap();
  }

  public void put(String key, String value) 
  {
      m_hash.put(key, value);
  }

  public String get(String key) 
  {
      return (String) m_hash.get(key);
  }
  
  public String encrypt(String key) throws Exception
  {
      StringBuffer 	sb 	= new StringBuffer();
      Object[] 		os 	= m_hash.keySet().toArray();
      for (int i = 0; i < os.length; i++) 
      {
          sb.append((String) os[i]);
          sb.append("\n");
          sb.append((String) m_hash.get(os[i]));
          // No newline follows the last value, so {a=1, b=2} becomes the four lines a, 1, b, 2, in
          // whatever order the HashMap yields its keys.
          if (i != (os.length - 1)) 
              sb.append("\n");
      }
      return Crypter.encrypt(sb.toString(), key);
  }

  public String encrypt_randomkey(String key) throws Exception
  {
      StringBuffer sb = new StringBuffer();
      Object[] os = m_hash.keySet().toArray();
      for (int i = 0; i < os.length; i++) 
      {
          sb.append((String) os[i]);
          sb.append("\n");
          sb.append((String) m_hash.get(os[i]));
          if (i != (os.length - 1))
              sb.append("\n");
      }
      return Crypter.encrypt_randomkey(sb.toString(), key);
  }
  
  public void decrypt(String decryptstr, String key) throws Exception 
  {
      String[] st = Crypter.decrypt(decryptstr, key).split("\n", -1);
      // Existing entries stay, and pairs from the string add to them or overwrite them. Limit -1
      // keeps empty trailing parts, so an empty last value still pairs, and an odd leftover part
      // is ignored.
      for (int i = 0; i + 1 < st.length; i += 2)
         m_hash.put(st[i], st[i + 1]);
  }
  
  public void decrypt_randomkey(String decryptstr, String key) throws Exception
  {
      String[] st = Crypter.decrypt_randomkey(decryptstr, key).split("\n", -1);
      for (int i = 0; i + 1 < st.length; i += 2)
          m_hash.put(st[i], st[i + 1]);
  }
}
