/*
 * Packs a user ID, the current password, a new password and its repeat into one byte array for a
 * password-change signon request. The array holds a password-encoding value of 0, then the four
 * fields back to back, each as a length word, a code point and the value.
 */
package com.fenrelia.JSS;

import com.fenrelia.utils.ToBytes;

/**
*
*        The creation of an array suitable for setting in the
* signon request for change of password.
*/

public class SignOnChangePass {

	public SignOnChangePass(String userID, String password, String newPassword, String verifyNewPassword) {

		int userIdLength = userID.length();
		int currentPasswordLength = password.length();
		int newPasswordLength = newPassword.length();
		int verifyNewPasswordLength = verifyNewPassword.length();
		// The 25 covers one leading byte plus 6 header bytes for each field. For example, lengths
		// 2, 3, 4 and 4 give 38 bytes, with the fields starting at 1, 9, 18 and 28 and the last
		// value ending at byte 37. A null argument throws NullPointerException on the calls above.
		int paramLength = userIdLength + currentPasswordLength + newPassword.length() + verifyNewPassword.length() + PAR_VALUE_LENGTH;

		baParam = new byte[paramLength];
		short passwordEncoding = 0;

		int iPassOffset 	= PASSWORD_ENC_OFFSET;
		int iLLOffset 		= PAR_ID_LL_OFFSET;
		int iCPOffset 		= PAR_ID_CP_OFFSET;
		int iValueOffset 	= PAR_VALUE_OFFSET;

		// Assume no encoding for time being

		ToBytes.fromShort(baParam, iPassOffset, passwordEncoding);
		
		// The length word counts its own 4 bytes and the 2-byte code point as well as the value.
		ToBytes.fromInt(baParam, iLLOffset, userIdLength + 6);
		ToBytes.fromShort(baParam, iCPOffset, (short) 4356);
		ToBytes.toBytesPadE(baParam, iValueOffset, userID, userIdLength);

		// current password
		
		iLLOffset = iValueOffset + userIdLength;
		// The code point follows the 4-byte length word, and the value follows the 2-byte code
		// point.
		iCPOffset = iLLOffset + 4;
		iValueOffset = iCPOffset + 2;
		
		ToBytes.fromInt(baParam, iLLOffset, currentPasswordLength + 6);
		ToBytes.fromShort(baParam, iCPOffset, (short) 4357);
		ToBytes.toBytesPadE(baParam, iValueOffset, password, currentPasswordLength);

		iLLOffset = iValueOffset + currentPasswordLength;
		iCPOffset = iLLOffset + 4;
		iValueOffset = iCPOffset + 2;
		
		ToBytes.fromInt(baParam, iLLOffset, newPasswordLength + 6);
		ToBytes.fromShort(baParam, iCPOffset, (short) 4364);
		ToBytes.toBytesPadE(baParam, iValueOffset, newPassword, newPasswordLength);
		
		iLLOffset = iValueOffset + newPasswordLength;
		iCPOffset = iLLOffset + 4;
		iValueOffset = iCPOffset + 2;
		
		ToBytes.fromInt(baParam, iLLOffset, verifyNewPasswordLength + 6);
		ToBytes.fromShort(baParam, iCPOffset, (short) 4365);
		ToBytes.toBytesPadE(baParam, iValueOffset, verifyNewPassword, verifyNewPasswordLength);
	}

		public byte[] baParam;
		
		protected static final int PASSWORD_ENC_OFFSET = 0;
		protected static final int PASSWORD_ENC_LENGTH = 1;
		protected static final int PAR_ID_LL_OFFSET = 1;
		protected static final int PAR_ID_CP_OFFSET = 5;
		protected static final int PAR_VALUE_OFFSET = 7;
		protected static final int PAR_VALUE_LENGTH = 25;
}
