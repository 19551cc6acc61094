/*
 * Holds one host message's return type and text and classifies it. setParams decodes the type,
 * isReplyType decides whether an answer is expected, and isBlocked checks the raw type string
 * against the static sBlockCodes list.
 */
package com.fenrelia.MSGQ;

public class Message {
	/** The message types received from
	 *  the host.
	 */
	public static final byte None                      = (byte)0x00;
	public static final byte Completion                = (byte)0x01;
	public static final byte Diagnostic                = (byte)0x02;
// (byte)0x03 Inapplicable
	public static final byte Information               = (byte)0x04;
	public static final byte Inquiry                   = (byte)0x05;
	public static final byte Senders_Copy              = (byte)0x06;
// (byte)0x07; Inapplicable
	public static final byte Request                   = (byte)0x08;
// (byte)0x09-(byte)0x0f Inapplicable
	public static final byte Request_with_prompting    = (byte)0x10;
// (byte)0x11-(byte)0x13 Inapplicable
	public static final byte Notify_exception_handled  = (byte)0x14;
	public static final byte Escape_exception_handled  = (byte)0x15;
	public static final byte Notify_exception_not_handled = (byte)0x16;
	public static final byte Escape_exception_not_handled = (byte)0x17;
// (byte)0x18 - (byte)0x20 Inapplicable
	public static final byte Reply_not_checked         = (byte)0x21;
	public static final byte Reply_checked             = (byte)0x22;
	public static final byte Reply_message_default     = (byte)0x23;
	public static final byte Reply_system_default      = (byte)0x24;
	public static final byte Reply_system_List         = (byte)0x25;
// (byte)0x26 - (byte)0xff Inapplicable

	public static boolean isReplyType(byte aReturnType) {
		// Bytes are signed, so the final test accepts 0x21 through 0x7F. Values 0x80 and above are
		// negative and fail it.
		if (aReturnType == Inquiry ||
			aReturnType == Request_with_prompting ||
			aReturnType >= Reply_not_checked)
		    return true;
		else
		    return false;
	}

	public boolean isReplyType() {
		return isReplyType(returnType.byteValue());
	}

	public boolean isBlocked() {
		// A plain substring search, so a type string matches if it appears anywhere inside
		// sBlockCodes.
		if (sBlockCodes.indexOf(sReturnType) >= 0)
		  	return true;
		return false;
	}

	public void setParams(String aReturnType, String aData) {
		data = aData;
		sReturnType= aReturnType;
		try {
			// Worked cases: "05" decodes as 0x05, which is Inquiry and so expects a reply. "FF"
			// decodes to 255, which exceeds the byte range, so Byte.decode throws and the type
			// falls back to 0.
			returnType = Byte.decode(sHesPrefix + aReturnType); // the return type
				// is given as a hex string
		}
		catch (Exception e) {
			returnType = new Byte((byte)0);
		}
		messageTypeAnswer = isReplyType(returnType.byteValue());
	}

	public Byte getReturnType() {
		return returnType;
	}

	public String getSReturnType() {
		return sReturnType;
	}

	public String getData() {
		return data;
	}

	private Byte returnType;
	private String sReturnType;
	public String sSystem;
	public String sSessName;
	private String data;
	static String sHesPrefix ="0x"; // prefix for decoding the return type as hex
	public boolean messageTypeAnswer;
	public static String sBlockCodes;
}
