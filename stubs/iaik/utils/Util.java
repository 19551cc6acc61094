// Stand-in for the IAIK toolkit (not on any registry): Base64 by java.util.Base64.
package iaik.utils;

import java.util.Base64;

public class Util
{
	// lines of 76 characters, separated by CR LF
	public static byte[] Base64Encode(byte[] abData)
	{
		return Base64.getMimeEncoder().encode(abData);
	}

	// white space and "-----" armour lines are skipped
	public static byte[] Base64Decode(byte[] abText) throws Base64Exception
	{
		StringBuffer sb = new StringBuffer();
		String[] asLines = new String(abText).split("\n");
		for (int i = 0; i < asLines.length; i++)
		{
			if (asLines[i].trim().startsWith("-----"))
				continue;
			for (int j = 0; j < asLines[i].length(); j++)
				if (!Character.isWhitespace(asLines[i].charAt(j)))
					sb.append(asLines[i].charAt(j));
		}
		try
		{
			return Base64.getDecoder().decode(sb.toString());
		}
		catch (IllegalArgumentException e)
		{
			throw new Base64Exception(e.getMessage());
		}
	}
}
