/*
 * Wraps an IBM Toolbox CharConverter for one numeric code page and converts between bytes and
 * strings or single characters. The code page is given either as a number or parsed from a
 * converter name containing ".Cp", and both routes end in setCharConverter.
 */
package com.fenrelia.Servers;

import com.ibm.as400.access.CharConverter;

import java.io.UnsupportedEncodingException;

public class Codepage {
    private CharConverter cv;
    private int iCodePage; 			

    /**
     * Leaves cv null, so the conversion methods need an instance built with one of the other
     * constructors.
     */
    public Codepage () {
    }
    
    public Codepage (String sConverterName) {
     initCharConverter(sConverterName);
    }

    public Codepage (int iCp) {
	setCharConverter(iCp);
    }

    /**
     * Decodes only the first byte of the array into one character.
     */
    public char ByteToChar(byte baToConv[]) {
	return cv.byteArrayToString(baToConv,0,1).charAt(0);
    }

    public byte CharToByet(char cToConv[]) {
	String sToConv = new String(cToConv);
	return cv.stringToByteArray(sToConv)[0];
    }
    
    public String ByteToStr(byte baIn[], int iLen) {
	return cv.byteArrayToString(baIn,0,iLen);
    }

    public byte[] StrToBytes(String sToConv) {
	return cv.stringToByteArray(sToConv);
    }


    private void initCharConverter(String sConverterName) {
        
        // Parses the digits after ".Cp": "x.Cp1141y" gives 1141 because the fourth character is a
        // digit, "x.Cp500ab" gives 500, and a short "x.Cp37" stays "37". Non-digit text makes
        // Integer.valueOf throw NumberFormatException.
        String sConverterCodePageNumber = sConverterName.substring(sConverterName.indexOf(".Cp") + 3);
        String sCodePage = new String (" ");
        if (sConverterCodePageNumber.length() > 3) {
          if (Character.isDigit(sConverterCodePageNumber.charAt(3))) {
            sCodePage = sConverterCodePageNumber.substring(0, 4);
          } else {
            sCodePage = sConverterCodePageNumber.substring(0, 3);
          }
        } else { 
          sCodePage = sConverterCodePageNumber;
        }
        iCodePage = Integer.valueOf(sCodePage).intValue();
        System.out.println( "iCodePage=".concat(String.valueOf(String.valueOf((iCodePage)))));

        setCharConverter(iCodePage);  
    }
	

    private void setCharConverter(int iCodePage) {
	
	int codepage = iCodePage;
	
	try {
	    
	    cv = new CharConverter(codepage);
	    // Enables fault-tolerant conversion through a static setter, so the setting is not tied to
	    // this instance; any construction failure is rethrown as IllegalArgumentException.
	    CharConverter.setFaultTolerantConversion(true);
	
	} catch (UnsupportedEncodingException e) {
	    System.out.println(e.toString());
	    throw new IllegalArgumentException(e.toString(), e);
	
	} catch (Exception e) {
	    System.out.println(e.toString());
	    throw new IllegalArgumentException(e.toString(), e);
	
	}
    }

    public String TranslateEbc(byte[] bsEbc, int iLen) {
        return cv.byteArrayToString(bsEbc, 0, iLen);
    }

}
