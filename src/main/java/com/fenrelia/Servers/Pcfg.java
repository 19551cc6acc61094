/*
 * Encrypts password strings to Base64 text and decrypts them back, using Blowfish in CBC mode with
 * PKCS5 padding from the IAIK provider. Both directions share one class-level key and IV, so the
 * same password always gives the same ciphertext. On failure each method returns null and appends
 * the exception message to the caller's buffer.
 */
package com.fenrelia.Servers;

import iaik.security.cipher.SecretKey;
import iaik.utils.Util;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

public class Pcfg
{
  // Key bytes go here
  private static byte[] abCBC_Key =
  {
    (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, 
    (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
    (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,  
    (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00 
  }; 

  // IV bytes go here
  private static byte[] abIV =
  {
      (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
  	  (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00 
  };
    
  public static String EncryptPassword(String sPsw, StringBuffer sbErrorMsg)
  {
    byte[] abCipherText;
            
    boolean bOk = true;
    // This conversion and the one at decryption use the platform default charset. A round trip
    // only reproduces the text when both sides have the same default. A null password throws here,
    // outside the try, so that error is not written to sbErrorMsg.
    byte[] abPlainText = sPsw.getBytes();
    Key cipherKey = null;
    Cipher cipher = null;
    String sResult = null;
    
    // The loop body runs exactly once; the break in the catch jumps to the return and leaves
    // sResult null.
    do
    {
    	try
        {
			cipher = Cipher.getInstance("Blowfish/CBC/PKCS5Padding", "IAIK");
			cipherKey = new SecretKey (abCBC_Key, "RAW");       	
	    	IvParameterSpec param = new IvParameterSpec(abIV);
	    	cipher.init(Cipher.ENCRYPT_MODE, cipherKey,  param);
	    	abCipherText = cipher.doFinal(abPlainText);
		}
		catch (Exception e)
        {
			bOk = false;
			sbErrorMsg.append(e.getMessage());
			break;
		}
		
 		if(bOk) {
 			sResult = new String(Util.Base64Encode(abCipherText));
 		}
    }
    while (false);
    return sResult;
  }

  public static String DecryptPassword(String sEncPsw, StringBuffer sbErrorMsg)
  {
    boolean bOk = true;
    String sResult = null;
    Key cipherKey = null;
	byte[] abEncPsw = null;
	byte[] abResult = null;
	
    do
    {
    	try
        {
			Cipher cipher = Cipher.getInstance("Blowfish/CBC/PKCS5Padding", "IAIK");
			cipherKey = new SecretKey (abCBC_Key, "RAW"); 	
	    	IvParameterSpec param = new IvParameterSpec(abIV);
	    	cipher.init(Cipher.DECRYPT_MODE, cipherKey, param);
			// Text that is not valid Base64, or that fails the padding check, throws inside the
			// try and ends in the catch.
			abEncPsw = Util.Base64Decode(sEncPsw.getBytes());
			abResult = cipher.doFinal(abEncPsw);
        }
		catch (Exception e)
        {
			bOk = false;
			sbErrorMsg.append(e.getMessage());
			break;
		}
		
		if(bOk)
			sResult = new String(abResult);
    }
    while (false);
    return sResult;
  }
}
