/*
 * Keeps English error texts as public static strings, grouped by kind of sign-on failure: a
 * primary text ending in ': ' and secondary texts named by one suffix character. The fields are
 * not final, so assigning one changes it for every class and instance that reads it.
 */
package com.fenrelia.jtn5250.jtnlocales;

/**
 * Message texts, in English. Every text is static: callers read them through the class and
 * through an instance. A host sign-on error is shown as the text of its primary code followed by
 * the text of its secondary code, e.g. MSG_ERR_PASSWORD + MSG_ERR_PASSWORDB.
 */
public class JTNLocales {
	public static String STR_DOT = ".";
	public static String STR_2_DOT = "..";
	public static String STR_3_DOT = "...";

	/**
	 * Each standalone message ends in a space, so another text can be appended directly.
	 */
	public static String MSG_SERVER_NOT_FOUND = "The server was not found. ";
	public static String MSG_ERR_CONV_SERVER = "Cannot start the conversation with the sign-on server. ";
	public static String MSG_ERR_END_SERVER = "Cannot end the conversation with the sign-on server. ";
	public static String MSG_ERR_SECURITY = "The host reported a general security error. ";

	/**
	 * Suffixes run 1 to 9 and then A to E as hexadecimal digits: MSG_ERR_REQ_DATAA is reason code
	 * 10 and MSG_ERR_REQ_DATAE is reason code 14.
	 */
	public static String MSG_ERR_REQ_DATA = "The host found an error in the request data: ";
	public static String MSG_ERR_REQ_DATA1 = "reason code 1.";
	public static String MSG_ERR_REQ_DATA2 = "reason code 2.";
	public static String MSG_ERR_REQ_DATA3 = "reason code 3.";
	public static String MSG_ERR_REQ_DATA4 = "reason code 4.";
	public static String MSG_ERR_REQ_DATA5 = "reason code 5.";
	public static String MSG_ERR_REQ_DATA6 = "reason code 6.";
	public static String MSG_ERR_REQ_DATA7 = "reason code 7.";
	public static String MSG_ERR_REQ_DATA8 = "reason code 8.";
	public static String MSG_ERR_REQ_DATA9 = "reason code 9.";
	public static String MSG_ERR_REQ_DATAA = "reason code 10.";
	public static String MSG_ERR_REQ_DATAB = "reason code 11.";
	public static String MSG_ERR_REQ_DATAC = "reason code 12.";
	public static String MSG_ERR_REQ_DATAD = "reason code 13.";
	public static String MSG_ERR_REQ_DATAE = "reason code 14.";

	/**
	 * User ID secondary texts exist only for codes 1 and 2.
	 */
	public static String MSG_ERR_USER_ID = "User ID error: ";
	public static String MSG_ERR_USER_ID1 = "the user ID is not known on the host.";
	public static String MSG_ERR_USER_ID2 = "the user profile is disabled.";

	/**
	 * Password suffixes run 1 to F, that is codes 1 to 15; only B, C and D have their own wording,
	 * and the rest give the bare reason code.
	 */
	public static String MSG_ERR_PASSWORD = "Password error: ";
	public static String MSG_ERR_PASSWORD1 = "reason code 1.";
	public static String MSG_ERR_PASSWORD2 = "reason code 2.";
	public static String MSG_ERR_PASSWORD3 = "reason code 3.";
	public static String MSG_ERR_PASSWORD4 = "reason code 4.";
	public static String MSG_ERR_PASSWORD5 = "reason code 5.";
	public static String MSG_ERR_PASSWORD6 = "reason code 6.";
	public static String MSG_ERR_PASSWORD7 = "reason code 7.";
	public static String MSG_ERR_PASSWORD8 = "reason code 8.";
	public static String MSG_ERR_PASSWORD9 = "reason code 9.";
	public static String MSG_ERR_PASSWORDA = "reason code 10.";
	public static String MSG_ERR_PASSWORDB = "the password is not correct.";
	public static String MSG_ERR_PASSWORDC = "the password is not correct, and the user profile will be disabled on the next failure.";
	public static String MSG_ERR_PASSWORDD = "the password has expired.";
	public static String MSG_ERR_PASSWORDE = "reason code 14.";
	public static String MSG_ERR_PASSWORDF = "reason code 15.";

	/**
	 * Exit program secondary texts cover codes 1 to 4.
	 */
	public static String MSG_ERR_EXIT = "Exit program error: ";
	public static String MSG_ERR_EXIT1 = "the exit point could not be processed.";
	public static String MSG_ERR_EXIT2 = "the exit program could not be resolved.";
	public static String MSG_ERR_EXIT3 = "the exit program denied the request.";
	public static String MSG_ERR_EXIT4 = "the exit program could not be called.";

	/**
	 * Nothing to set, since every text is static; subclasses such as EnglishLOC call it.
	 */
	public JTNLocales() {
	}
}
