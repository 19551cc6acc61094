package com.fenrelia.JRC;

import com.fenrelia.utils.ToBytes;

/**
*      This class is used to set up the function header of a request to the Record Cache service.
*	The request length is calculated by adding the length of the entire request to the header size.
*/

public class RCFunctionHdr {
	
	public RCFunctionHdr() {
		
	}
	
	public void setServerID(short id) {
		
	
		ToBytes.fromShort(baHeader, OFF_SERVER_ID, id);
		
	}
	
	public void setRequestLength(int iLength) {
		
		int totalLength = 0;		//function header length + template length
		
		totalLength = HEADER_SIZE + iLength;
		ToBytes.fromInt(baHeader, OFF_REQUEST_LENGTH, totalLength);
	}
	
	public void setRequestID(short requestID) {
		
		ToBytes.fromShort(baHeader, OFF_REQUEST_ID, requestID);
	}
	
	public void setCorrelationID(short correlationID) {
		
		ToBytes.fromShort(baHeader, OFF_CORRELATION_ID, correlationID);
	}
	
	public void setTemplateLength(short sTemplateLength) {
		
		ToBytes.fromShort(baHeader, OFF_TEMPLATE_LENGTH, sTemplateLength);
	}
	
	public byte[] baHeader = new byte[HEADER_SIZE];
	
	public static final int OFF_REQUEST_LENGTH = 0;
	public static final int OFF_HEADER_ID = 4;
	public static final int OFF_SERVER_ID = 6;
	public static final int OFF_INSTANCE = 8;
	public static final int OFF_CORRELATION_ID = 12;
	public static final int OFF_TEMPLATE_LENGTH = 16;
	public static final int OFF_REQUEST_ID = 18;
	public static final int HEADER_SIZE = 20;
}
