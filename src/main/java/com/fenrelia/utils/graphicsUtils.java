package com.fenrelia.utils;

import com.fenrelia.jtn5250.jtnlocales.JTNLocales;

import javax.swing.JLabel;

/**
 * <b>graphicsUtils</b>
 * <p>Graphic helper methods.</p>
 */
public class
	graphicsUtils
{
	/**
	 * Shown at state 0 so the label keeps roughly the width of the dotted states.
	 */
	static String s5Spaces = "     ";

	/**
	 * Update a status running message.
	 * @param iCount A int as a message pointer
	 * @param sMsg A string message to show
	 * @param label A label object where to show
	 * @param jtnlocale The locale object (not used)
	 * @return the next message pointer
	 */
	public static int
	updateRunnigMessage(int iCount, String sMsg, JLabel label, JTNLocales jtnlocale)
	{
		String sStatus= null;
		int iState = iCount;

		// The caller passes back the returned value, which cycles 0→1→2→3→0. Any other value shows
		// three dots and resets to 0.
		if(iState == 0)
		{
			sStatus = sMsg + s5Spaces;
			iState++;
		}
		else if(iState == 1)
		{
			sStatus = sMsg + JTNLocales.STR_DOT;
			iState++;
		}
		else if(iState == 2)
		{
			sStatus = sMsg + JTNLocales.STR_2_DOT;
			iState++;
		}
		else
		{
			sStatus = sMsg + JTNLocales.STR_3_DOT;
			iState = 0;
		}
		label.setText(sStatus);

		return iState;
	}
}
