/*
 * Shared constants and static helpers for a length-prefixed request/reply protocol. Requests carry
 * an application id and an opcode in a 4-byte header, replies carry an opcode and a completion
 * code in a 4-byte header, and both are followed by parameters that each start with a 3-byte
 * header holding a 2-byte little-endian length and a parameter code. The helpers read an exact
 * number of bytes from a stream, convert shorts to and from that little-endian form, and decode a
 * parameter's data as text. Message keys for a resource bundle are kept here for logging.
 */
package com.fenrelia.JPSP;

import com.fenrelia.blog.BLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.ResourceBundle;

//
// Base Class for JTN5250 <-> JPSPD communication protocol
//
//

public class JPSP 
{
	// Defines for the JTelnet Applications

	public static final byte 	UNKNOWN_APPID		= -1;
	/**
	 * Application ids travel in the request header at REQFRMT_APPID. JRC_APPID shares the value 3
	 * with JDTF_APPID, so the two cannot be told apart from that byte.
	 */
	public static final byte 	JTN5250_APPID 		= 1;
	public static final byte 	JDTF_APPID 			= 3;
	public static final byte 	JRC_APPID 			= JDTF_APPID;
	public static final byte 	EMULREQ_APPID		= 4;

	// Defines for the JPSPD OPCODE

	public static final byte 	OPCODE_UNKNOWN 				= -1;
	/**
	 * Opcodes travel at REQFRMT_OPCODE in requests and at REPFRMT_OPCODE in replies.
	 */
	public static final byte 	OPCODE_GET_PROFILE_LIST 	= 1;
	public static final byte 	OPCODE_GET_PROFILE 			= 2;
	public static final byte 	OPCODE_SAVE_PROFILE 		= 3;
	public static final byte 	OPCODE_CONNECT_AS400 		= 4;
	public static final byte 	OPCODE_DELETE_PROFILE 		= 5;

	public static final byte 	OPCODE_COPY_PROFILE 		= 7;
	public static final byte 	OPCODE_FILE_EXISTS 			= 8;
	public static final byte 	OPCODE_SAVE_FILE 			= 9;
	public static final byte 	OPCODE_GET_GROUPS_LIST 		= 10;
	public static final byte 	OPCODE_GET_FILES_LIST 		= 11;

	// Defines for the JPSPD COMPLETION Codes (CC)

	public static final byte 	CC_UNKNOWN 					= -1;
	/**
	 * Completion codes travel at REPFRMT_COMPLCODE of a reply, and CC_OK is the only success
	 * value.
	 */
	public static final byte 	CC_OK 						= 0;
	public static final byte 	CC_INVALID_REQUEST 			= 1;
	public static final byte 	CC_PERIOD_EXPIRED 			= 16;
	public static final byte 	CC_MAXUSERS_EXCEEDED 		= 17;
	public static final byte 	CC_FAILED_TO_SAVE_PROFILE 	= 32;
	public static final byte 	CC_FAILED_TO_DELETE_PROFILE = 33;
	public static final byte 	CC_EMPTY_PROFILE_LIST 		= 34;
	public static final byte 	CC_PROFILE_ALREADY_EXISTS 	= 35;

	public static final byte 	CC_UNKNOWN_HOST 			= 48;
	public static final byte 	CC_UNKNOWN_ROUTE 			= 49;
	public static final byte 	CC_CONNECTION_REFUSED_BY_HOST = 50;
	public static final byte 	CC_IO_EXCEPTION 			= 51;

	// Defines for the JPSPD PARAMETER Codes (PC)

	public static final byte 	PARCODE_UNKNOWN 			= -1;
	/**
	 * Parameter codes are written at PARHDR_CODE, the third byte of each parameter header.
	 */
	public static final byte 	PARCODE_USER_NAME 			= 1;
	public static final byte 	PARCODE_PROFILE_NAME 		= 2;
	public static final byte 	PARCODE_PROFILE_TEXT 		= 3;
	public static final byte 	PARCODE_IP_ADDRESS 			= 4;
	public static final byte 	PARCODE_PORT 				= 5;
	public static final byte 	PARCODE_SESSION_NAME 		= 6;
	public static final byte 	PARCODE_GROUP_PATH	 		= 7;
	public static final byte 	PARCODE_USERS_PATH 			= 8;
	public static final byte 	PARCODE_PROFILE_EXISTS 		= 9;
	public static final byte 	PARCODE_DEST_PROFILE 		= 10;

	public static final byte 	PARCODE_FILE_EXISTS 		= 11;
	public static final byte 	PARCODE_CLIENT_ID	 		= 12;
	public static final byte 	PARCODE_HOST_NAME 			= 13;
	public static final byte 	PARCODE_DIR_NAME 			= 14;
	public static final byte 	PARCODE_FILE_NAME 			= 15;
	public static final byte 	PARCODE_CHECK_LICENSE 		= 16;
	public static final byte 	PARCODE_THREAD_NAME 		= 17;

	// Defines for the JPSPD REQUEST format

	public static final short 	REQFRMT_LL 					= 0; 
	/**
	 * Request layout: length at bytes 0 and 1, application id at byte 2, opcode at byte 3, and
	 * parameters from byte 4.
	 */
	public static final short 	REQFRMT_APPID 				= 2;
	public static final short 	REQFRMT_OPCODE 				= 3;
	public static final short 	REQFRMT_HEADER_SIZE 		= 4;

	// Defines for the JPSPD REPLY format

	public static final short 	REPFRMT_LL 					= 0;
	/**
	 * Reply layout: length at bytes 0 and 1, opcode at byte 2, completion code at byte 3, and
	 * parameters from byte 4.
	 */
	public static final short 	REPFRMT_OPCODE 				= 2;
	public static final short 	REPFRMT_COMPLCODE 			= 3;

	public static final short 	REPFRMT_HEADER_SIZE 		= 4;
	
	// Defines for the PARAMETER HEADER Format

	public static final short 	PARHDR_LL 					= 0;	// Intel (little-endian) 2 bytes
	public static final short 	PARHDR_CODE 				= 2;	// Unsigned Char
	/**
	 * PARHDR_SIZE is both the header length and the offset of the parameter data, so a parameter
	 * with 2 data bytes is 5 bytes long.
	 */
	public static final short 	PARHDR_SIZE					= 3;

	// Defines for the Resources IDS
	
	public static final String IDS_RESOURCE_DEFAULT	= "com.fenrelia.Resources.JPSPResources.JPSPMsg";	
	/**
	 * These are keys into the bundle named by IDS_RESOURCE_DEFAULT, not message text.
	 */
	public static final String IDS_JPSP_CONNECT_PROXY_FAILED	= "IDS_JPSP_CONNECT_PROXY_FAILED";
	public static final String IDS_JPSP_GET_REPLY_FAILED	= "IDS_JPSP_GET_REPLY_FAILED";
	public static final String IDS_JPSP_READ_FAILED	= "IDS_JPSP_READ_FAILED";
	public static final String IDS_INVALID_REQUEST	= "IDS_INVALID_REQUEST";
	public static final String IDS_PERIOD_EXPIRED	= "IDS_PERIOD_EXPIRED";
	public static final String IDS_MAXUSERS_EXCEEDED	= "IDS_MAXUSERS_EXCEEDED";
	public static final String IDS_FAILED_TO_SAVE_PROFILE	= "IDS_FAILED_TO_SAVE_PROFILE";
	public static final String IDS_FAILED_TO_DELETE_PROFILE	= "IDS_FAILED_TO_DELETE_PROFILE";
	public static final String IDS_EMPTY_PROFILE_LIST	= "IDS_EMPTY_PROFILE_LIST";
	public static final String IDS_UNKNOWN_HOST	= "IDS_UNKNOWN_HOST";
	public static final String IDS_UNKNOWN_ROUTE	= "IDS_UNKNOWN_ROUTE";
	public static final String IDS_CONNECTION_REFUSED_BY_HOST	= "IDS_CONNECTION_REFUSED_BY_HOST";
	public static final String IDS_IO_EXCEPTION	= "IDS_IO_EXCEPTION";
	public static final String IDS_PROFILE_ALREADY_EXISTS = "IDS_PROFILE_ALREADY_EXISTS";
	public static final String IDS_UNKNOWN = "IDS_UNKNOWN";
	public static ResourceBundle resMsg;

	public JPSP()
	{
	}

	//
	// read() read with ByteArray[] as parameter
	//

	public static boolean read(InputStream inputStream, byte[] ba, int off, int toReadLen, BLog log)
	{
		// Fills exactly toReadLen bytes of ba from off, or returns false. It takes no class-wide
		// lock, so reads on different streams proceed independently. A length of 0
		// returns true without reading.
		try
		{
			boolean retval = true;
			int read;
			int offset = off;
			int toRead = toReadLen;

			while (toRead > 0)
			{
				// InputStream.read may return fewer bytes than requested, so the loop advances the
				// offset and shrinks the remaining count until all have arrived.
				read = inputStream.read(ba, offset, toRead);

				// End of stream before the full length has arrived gives false, and bytes already
				// copied stay in ba.
				if (read == -1)
				{
					retval = false;
					
					break;
				}

				offset += read;
				toRead -= read;
			}
			
			return retval;
		}
		catch (IOException e)
		{
		    // Read error for socket
		    if (log != null)
		    {
			    // The bundle is loaded in English at each failure, and nothing is logged when log
			    // is null; in both cases the method falls through to return false.
			    log.messageB("JPSP", "read", ResourceBundle.getBundle(IDS_RESOURCE_DEFAULT, Locale.ENGLISH).getString(IDS_JPSP_READ_FAILED)); 
			    log.messageB("JPSP", "read", e.toString());
		    }
		}

		return false;
	}

	public static boolean read(InputStream inputStream, byte[] ba, BLog log)
	{
		// Reads enough bytes to fill the whole array, so ba must not be null.
		return read(inputStream, ba, 0, ba.length, log);
	}

	public static int toIntelBytes(byte[] intelBytes, int offset, short shortSrcValue)
	{
		// Low byte first: 0x1234 is stored as 0x34 then 0x12. The return value of 2 lets callers
		// advance their offset.
		intelBytes[offset] 		= (byte)( ( (int)shortSrcValue & 0x00FF) );
		intelBytes[offset + 1] 	= (byte)( ( (int)shortSrcValue & 0xFF00) >> 8);

		return 2; // Returns the number of bytes written
	}

	public static short fromIntelBytes(byte[] intelBytes, int offset) 
	{
		// Masking with 0xFF stops Java's sign extension of bytes, so bytes 0x34, 0x12 give 0x1234,
		// and 0xFF, 0xFF give -1.
		return (short)((( (int)intelBytes[offset + 1] << 8) & 0xFF00) | ((int)intelBytes[offset] & 0xFF));
	}

	public static String toString(byte[] bArray)
	{
		String retVal;

		try
		{
			// Skips the 3-byte parameter header and decodes the rest as UTF-8, so a 5-byte
			// parameter yields a 2-byte string. An array shorter than PARHDR_SIZE gives a negative
			// length and an exception.
			retVal = new String(bArray, PARHDR_SIZE, bArray.length - PARHDR_SIZE, "UTF8");
		}
		catch (UnsupportedEncodingException e)
		{
			// The fallback decodes with the platform's default charset instead.
			retVal = new String(bArray, PARHDR_SIZE, bArray.length - PARHDR_SIZE);
		}
		
		return retVal;  
		
	}
}
