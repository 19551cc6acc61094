package com.fenrelia.utils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;

import javax.swing.JApplet;

/**
 * <b>Useful</b>
 * <p>If something is repeated a few times, it's made useful.</p>
 * <i>Useful methods and functions.</i><br>
 */
public final class
	Useful
{

	/**
	 * Cached OS code: -1 means not yet checked, otherwise the value checkOs returned (1 Windows, 2
	 * Mac, 3 Linux, 4 OS/400, 0 other). Only checkOs sets it.
	 */
	private static int	isRunningOS = -1;
	private static String	sJavaVersion;


	public static String	sDefaultEncoding = "Cp1252";		// Windows ANSI
	/**
	 * Zero means not yet read; getJavaSpecsVersion reads it on first use.
	 */
	private static double	dJavaSpecsVersion = 0;
	private static String	sOsName = null;
	public static Calendar	calendar = null;
	private static SimpleDateFormat	formatter;
	private static Locale	location;
        private static char     CHR_SPACE = ' ';



	/**
	 * If this code is running or not on a LINUX system
	 * @return the OperatinSystem value
	 */
	public static boolean
	isLINUX_OS()
	{
		if(isRunningOS == -1)
			checkOs();
		return(isRunningOS == 3 ? true : false);
	}


	/**
	 * If this code is running or not on a WIN_OS system
	 * @return the OperatinSystem value
	 */
	public static boolean
	isWIN_OS()
	{
		if(isRunningOS == -1)
			checkOs();
		return(isRunningOS == 1 ? true : false);
	}


	/**
	 * If this code is running or not on a 400 OS system
	 * @return the OperatinSystem value
	 */
	public static boolean
	is400_OS()
	{
		if(isRunningOS == -1)
			checkOs();
		return(isRunningOS == 4 ? true : false);
	}


	/**
	 *  If this code is running or not on a MAC OS system
	 * @return the OperatinSystem value
	 */
	public static boolean
	isMAC_OS()
	{
		if(isRunningOS == -1)
			checkOs();
		return(isRunningOS == 2 ? true : false);
	}


	/**
	 * Check whether this code is running on Windows 95 or 98
	 * @return true on Windows 95/98
	 */
	public static boolean
	isWin9X()
	{

		if(isRunningOS == -1)
			checkOs();

		// This is a substring match, so any Windows name containing "95" or "98" counts.
		if( sOsName.indexOf("Windows") != -1 )
		{
			if( sOsName.indexOf("98") != -1 || sOsName.indexOf("95") != -1 )
				return true;
		}
		return false;
	}


	/**
	 * Check OS
	 * @return the OS code: 1 Windows, 2 Mac, 3 Linux, 4 OS/400, 0 other
	 */
	public static int
	checkOs()
	{
		int iRes = 0;

		try
		{
			sOsName = System.getProperty("os.name");

			// The first match wins and matching is by substring. For example, "Mac OS X" gives 2
			// and "Windows 10" gives 1.
			if( sOsName.indexOf("Windows") != -1 )
				iRes = 1;
			else if( sOsName.indexOf("Mac") != -1)
				iRes = 2;
			else if(sOsName.indexOf("Linux") != -1 )
				iRes = 3;
			else if(sOsName.indexOf("OS/400") != -1 )
				iRes = 4;
			else
				iRes = 0;
		}
		catch(Exception e)
		{
			iRes = 0;
			System.out.println("Unable to get OS value. " + e.getMessage());
		}
		System.out.println("Operating System = " + sOsName);

		// The result is cached so the is*_OS methods query the system property only once.
		isRunningOS = iRes;
		return iRes;
	}


	/**
	 * Check Java version
	 * @return Java version string
	 */
	public static String
	checkJavaVersion()
	{
		sJavaVersion = System.getProperty("java.version");
		return sJavaVersion;
	}


	/**
	 * Get Java version
	 * @return Java version string
	 */
	public static String
	getJavaVersion()
	{
		if(sJavaVersion == null || sJavaVersion.length() == 0)
			checkJavaVersion();
		return sJavaVersion;
	}


	/**
	 * Check Java version
	 * @return Java version string in double
	 */
	public static double
	checkJavaSpecsVersion()
	{
		try
		{
			// For example, "1.8" parses to 1.8 and "11" to 11.0. Text that does not parse falls
			// back to 1.3.
			dJavaSpecsVersion =
				Double.valueOf(System.getProperty("java.specification.version")).doubleValue();
		}
		catch(Exception e)
		{
			dJavaSpecsVersion = 1.3;
		}
		return dJavaSpecsVersion;
	}


	/**
	 * Get Java version
	 * @return Java version string in double
	 */
	public static double
	getJavaSpecsVersion()
	{
		if(dJavaSpecsVersion == 0)
			checkJavaSpecsVersion();
		return dJavaSpecsVersion;
	}


	/**
	 * getArgs
	 * Store into a property structure the command line arguments for the JVM.
	 * @param args the commmand strings array
	 * @return Properties object
	 */
	public static Properties
	getArgs(String[] args)
	{
		Properties prt = new Properties();
		for(int i = 0; i < args.length; i++)
		{
			String sArg = args[i];

			int iSep = sArg.indexOf("=");
			// Arguments with no '=' or with '=' first are skipped. The split is at the first '=',
			// so "a=b=c" gives a -> "b=c" and "port=" gives port -> "". A repeated key keeps the
			// last value.
			if(iSep > 0)
				prt.put(sArg.substring(0, iSep), sArg.substring(iSep+1));
		}
		return prt;
	}


	/**
	 * getMAC
	 * @return mac ethernet id
	 */
	public static String
	getMAC()
	{
		String sMACFile = new String("JID.DAT");
		byte baMAC[] = new byte[12];
		try
		{
			Runtime run = Runtime.getRuntime();
			if(run != null)
			{
				// Delete previos file
				File fMAC = new File(sMACFile);
				// Removing the old file first means that if the helper writes nothing, opening it
				// fails and null is returned instead of an earlier result.
				fMAC.delete();

				// Execute the MAC reading app
				Process p = run.exec("getMAC.exe KEY_PLACEHOLDER");
				// Wait for the helper to finish before reading the file it writes.
				p.waitFor();

				// Read MAC
				FileInputStream fIn = new FileInputStream(sMACFile);
				// At most 12 bytes are read, and they are decoded with the platform default
				// charset.
				fIn.read(baMAC);
				fIn.close();

				String sMAC = new String(baMAC);

				// Delete file
				fMAC = new File(sMACFile);
				fMAC.delete();

				return sMAC;
			}
		}
		catch(Exception e)
		{
			return null;
		}

	 return null;
	}


	/**
	 * Print a string, a given difference time and the actual time.
	 * @param stitle A string to print.
	 * @param iLastTime A long value to calculate a difference.
	 * @return the current time in milliseconds
	 */
	public static long
	printTime(String stitle, long iLastTime)
	{
		Date dCurTime = new Date();
		long iCurTime = dCurTime.getTime();

		// The calendar and formatter are built once, on the first call. The GMT calendar makes the
		// printed time UTC.
		if(calendar == null)
		{
			calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));

			location = new Locale(Locale.ENGLISH.getLanguage(), Locale.getDefault().getCountry());
			formatter = new SimpleDateFormat("HH:mm:ss", location);
			formatter.setCalendar(calendar);
		}

		// Pass 0 on the first call and the previous return value afterwards to print elapsed
		// milliseconds.
		if(iLastTime > 0)
		{
			long lDifference = iCurTime - iLastTime;

			System.out.println(formatter.format(dCurTime) + " " + stitle + ", difference: " + lDifference);
		}
		else
			System.out.println(formatter.format(dCurTime) + " " + stitle);
		return iCurTime;

	}


	/**
	 * Remove extra spaces from a string
	 * @param  sValue String the input string
	 * @return String with remove extra spaces
	 */
	public static String
	RightTrim(String sValue)
	{
		int			i;
		int			iSpacesToRemove = 0;
		String			sReturn = new String(sValue);


		// Only ' ' counts, so tabs and other whitespace stay. For example, "ab  " gives "ab".
		for(i = sReturn.length()-1; i >= 0; i--)
		{
			if(sReturn.charAt(i) != ' ')
				break;
			iSpacesToRemove++;
		}

		// For an all-space string the count equals the length, so the result is empty.
		if(sReturn.length() > 0)
			sReturn = sReturn.substring(0, sReturn.length()-iSpacesToRemove);

		return sReturn;
	}



	/**
	 * Remove extra spaces from a string
	 * Used for trim white spaces at begginig the string.
	 * @param sValue The input string
	 * @return String with remove extra spaces
	 */
	public static String
	LeftTrim(String sValue)
	{
		int			i;
		int			iSpacesToRemove = 0;
		String			sReturn = new String(sValue);


		// Only ' ' counts. For example, "  ab" gives "ab", and an all-space string gives "".
		for(i = 0; i < sReturn.length(); i++)
		{
			if(sReturn.charAt(i) != ' ')
				break;
			iSpacesToRemove++;
		}

		if(sReturn.length() > 0)
			sReturn = sReturn.substring(iSpacesToRemove);

		return sReturn;
	}


	/**
	* Convert the hosts value into a proper charset encoding string.
	* @param IBMCodePage A IBM host with the host code, or ISO
	* @return A string with right conding type.
	*/
	public static String
	getCharEncoding(String IBMCodePage)
	{
		String sEncoding = sDefaultEncoding;

		if(IBMCodePage != null)
		{
			// The code must appear after position 0, so "CP424" matches but "424" alone does not.
			// "424" is tested before "273".
			if(IBMCodePage.indexOf("424") > 0)
			{
				sEncoding = new String("Cp1255");
			}
			else if(IBMCodePage.indexOf("273") > 0)
			{
				sEncoding = new String("Cp1250");
			}
		}

		try
		{
			// An encoding that is not supported falls back to sDefaultEncoding.
			if(!Charset.isSupported(sEncoding))
			{
				System.out.println(sEncoding + " encoding not supported");
				sEncoding = sDefaultEncoding;
			}
		}
		catch(Exception ce)
		{
			sEncoding = sDefaultEncoding;
		}

		return sEncoding;
	}


	/**
	 * Center the Window
	 * @param wnd the window
	 */
	public static void
	centerWindow(Window wnd)
	{
		// A window with no parent is centered on the screen.
		centerWindow(wnd, wnd.getParent());
	}


	/**
	 * Center the Window
	 * @param wnd The window to center
	 * @param wndCenter The window to use as the center point ot the wnd window.
	 */
	public static void
	centerWindow(Window wnd, Container wndCenter)
	{
		centerWindow(wnd, wndCenter, wnd.getSize());
	}


	/**
	 * Center the Window
	 * @param wnd The window to center
	 * @param wndCenter The window to use as the center point ot the wnd window.
	 * @param wndSize The window's width and height.
	 */
	public static void
	centerWindow(Window wnd, Container wndCenter, Dimension wndSize)
	{
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

		if(wndCenter != null)
		{
			Dimension parentSize = wndCenter.getSize();
			// wndCenter must be showing on screen, or getLocationOnScreen throws.
			Point ptLeftTopParent = wndCenter.getLocationOnScreen();

			Point ptLeftTopOwn = new Point(
				ptLeftTopParent.x + parentSize.width/2 - wndSize.width/2,
				ptLeftTopParent.y + parentSize.height/2 - wndSize.height/2);

			// Clamp to the screen. For example, on a screen 1024 wide, a 300-wide window at x=900
			// moves to x=724. A window wider than the screen ends with its right edge on the
			// screen edge and a negative x.
			if(ptLeftTopOwn.x < 0) ptLeftTopOwn.x = 0;
			if(ptLeftTopOwn.y < 0) ptLeftTopOwn.y = 0;
			if(ptLeftTopOwn.x+wndSize.width > screenSize.width)
				ptLeftTopOwn.x -= ptLeftTopOwn.x+wndSize.width-screenSize.width;

			if(ptLeftTopOwn.y+wndSize.height > screenSize.height)
				ptLeftTopOwn.y -= ptLeftTopOwn.y+wndSize.height-screenSize.height;

			wnd.setLocation(ptLeftTopOwn.x, ptLeftTopOwn.y);
		}
		else
		{
			wnd.setLocation(
				screenSize.width/2 - wndSize.width/2,
				screenSize.height/2 - wndSize.height/2);
		}
	}



	/**
	 * Draw a Dashed Line from point x1, y1 to x2, y2
	 * @param  g Graphics  the graphics object to draw the line on
	 * @param  x1 int  the starting x value
	 * @param  y1 int  the starting y value
	 * @param  x2 int  the ending x value
	 * @param  y2 int  the ending y value
	 * @param  dDashLength double  the length of the dash, make it slightly smaller than SpaceLength
	 * @param  dSpaceLength double  the space between dashes, make it larger (faster) than DashLength
	 */
	public static void
	drawDashedLine(Graphics g, int x1, int y1, int x2, int y2, double dDashLength, double dSpaceLength)
	{
		// The squares are computed in int before the square root.
		double dLineLength = Math.sqrt((x2 - x1)*(x2 - x1) + (y2 - y1)*(y2 - y1));

		// This is the step per dash-plus-space period on each axis. For example, for (0,0)-(100,0)
		// with dash 4 and space 6, the period step is 10 and the dash step (below) is 4.
		double dIncDashSpaceX = (double)(x2 - x1)                                       / (dLineLength / (dDashLength + dSpaceLength));
		double dIncDashSpaceY = (double)(y2 - y1)                                       / (dLineLength / (dDashLength + dSpaceLength));

		double dIncDashX = (double)(x2 - x1)                                    / (dLineLength / dDashLength);
		double dIncDashY = (double)(y2 - y1)                                    / (dLineLength / dDashLength);

		// draw the dashes
		int counter = 0;
		// Full dashes stop where one would run past the end. In the example above they start at 0,
		// 10, ... 90.
		for(double i = 0; i < dLineLength - dDashLength; i += (dDashLength + dSpaceLength))
		{
			g.drawLine((int) (x1 + (dIncDashSpaceX * counter) ), (int) (y1 + (dIncDashSpaceY * counter) ),
					(int) (x1 + (dIncDashSpaceX * counter) + dIncDashX), (int) (y1 + (dIncDashSpaceY * counter) + dIncDashY) );
			counter++;
		}

		// Draw the last partial dash up to the end point.
		if( (dDashLength + dSpaceLength) * counter <= dLineLength)
			g.drawLine( (int) (x1 + (dIncDashSpaceX * counter)), (int) (y1 + (dIncDashSpaceY * counter) ), x2, y2);
	}


	/**
	 * drawDashedRect draw a dashed rectangle using a graphics object
	 * @param g
	 * @param x1
	 * @param y1
	 * @param x2
	 * @param y2
	 * @param dDashLength
	 * @param dSpaceLength
	 */
	public static void
	drawDashedRect(Graphics g, int x1, int y1, int x2, int y2, double dDashLength, double dSpaceLength)
	{
		// The sides are drawn in order from (x1,y1) through (x2,y1), (x2,y2) and (x1,y2).
		drawDashedLine(g, x1, y1, x2, y1, dDashLength, dSpaceLength);
		drawDashedLine(g, x2, y1, x2, y2, dDashLength, dSpaceLength);
		drawDashedLine(g, x2, y2, x1, y2, dDashLength, dSpaceLength);
		drawDashedLine(g, x1, y2, x1, y1, dDashLength, dSpaceLength);
	}


	/**
	 * drawFocusRect draw a dotted rectangle using a graphics object
	 * @param g Graphics
	 * @param iLeft left
	 * @param iTop top
	 * @param iRight right
	 * @param iBottom bottom
	 */
	public static void
	drawFocusRect(Graphics g, int iLeft, int iTop, int iRight, int iBottom)
	{
		int x;
		int y;

		// Top line
		for(x = iLeft, y = iTop; x <= iRight; x += 2)
		{
			g.drawLine(x, y, x, y);
		}

		// Right line
		for(x = iRight, y = iTop; y <= iBottom; y += 2)
		{
			g.drawLine(x, y, x, y);
		}

		// Bottom line
		for(x = iRight, y = iBottom; x >= iLeft; x -= 2)
		{
			g.drawLine(x, y, x, y);
		}

		// Left line
		for(x = iLeft, y = iBottom; y >= iTop; y -= 2)
		{
			g.drawLine(x, y, x, y);
		}
	}


	/**
	 * Check the response status of an http connection
	 * @param  urlc The connection to check
	 * @return true if the response code is 200 or -1
	 */
	public static boolean
	fileExists(URLConnection urlc)
	{
		int responseCode;

		// Header field 0 is the HTTP status line, for example "HTTP/1.1 200 OK". The three
		// characters after the spaces give the code, here 200.
		String resp = urlc.getHeaderField(0);
    		if(resp == null)
			return false;


		int ind = resp.indexOf(CHR_SPACE);
		while(resp.charAt(ind) == CHR_SPACE)
			ind++;

		responseCode = Integer.parseInt(resp.substring(ind, ind + 3));
		// Besides 200, -1 is also accepted.
		if(responseCode != 200 && responseCode != -1)
			return false;

			return true;
	}


	/**
	 * Search for a http file on the Server
	 * @param  applet A java JDK1.3 applet
	 * @param  fileToSearch String
	 * @return true if the file was found
	 */
	public static boolean
	fileExists(JApplet applet, String fileToSearch)
	{
		boolean bRet = true;
    		try
		{
			URL u = new URL(applet.getCodeBase(), fileToSearch);
			URLConnection urlc = u.openConnection();
			urlc.setUseCaches(false);
			urlc.connect();
			// For an HTTP error status, getInputStream throws, and the catch returns false.
			InputStream is = urlc.getInputStream();

			// First check...
			String resp = urlc.getHeaderField(0);
			if(resp == null)
			{
				bRet = false;
				is.close();
				urlc = null;
				return bRet;
			}


			int ind = resp.indexOf(CHR_SPACE);
			is.close();
			urlc = null;


			while(resp.charAt(ind) == CHR_SPACE)
				ind++;


			int responseCode = Integer.parseInt(resp.substring(ind, ind + 3));
			if(responseCode != 200 && responseCode != -1)
			{
				bRet = false;
				return bRet;
			}
		}
		catch(Exception e)
		{
			bRet = false;
		}
		return bRet;
	}


	/**
	 * Loads an existing file
	 * @param	sFilePath	The file path to load
	 * @param	applet	The applet that will used the method
	 * @param	imageComponent	the component where the methos will associate the image size
	 * @return	Image	The loaded image
	 */
	public static Image
	loadImage(String sFilePath, JApplet applet, Component imageComponent)
	{
		Image im = null;
		try
		{
			// The existence check runs first, so no image is requested for a file the server does
			// not return.
			if(!fileExists(applet, sFilePath))
				return null;

			im = applet.getImage(applet.getCodeBase(), sFilePath);
			// wait for the image to load
			MediaTracker tracker = new MediaTracker(imageComponent);
			tracker.addImage(im, 0);
			try
			{
				// Block until the image is fully loaded.
				tracker.waitForID(0);
			}
			catch (InterruptedException e)
			{ e.printStackTrace(); }
			im = im.getScaledInstance(imageComponent.getSize().width, imageComponent.getSize().height,
								Image.SCALE_FAST);
			tracker.addImage(im, 1);
			try
			{
				tracker.waitForID(1);
			}
			catch (InterruptedException e)
			{ e.printStackTrace(); }

		}
		catch(Exception generalException)
		{
			generalException.printStackTrace();
		}

		return im;
	}


	/**
	 * Loads an existing image file from the jar
	 * @param	wndContainer	the container where the methos will associate the image size
	 * @param	sImageName	The file name to load
	 * @return	Image	The loaded image
	 */
	public static Image
	loadImage(Container wndContainer, String sImageName)
	{
		Image img = null;
		/*  Read the picture from the jar file and display it.
		 */
		InputStream jpgStream = wndContainer.getClass().getResourceAsStream(sImageName);
		int maxLength = 4000;
		byte[] imageBytes;

		try
		{
			if( jpgStream != null )
			{
				/*
				 *	Read the image
				 *	Create the MediaTracker and wait for the image to load.
				 */
				MediaTracker tracker = new MediaTracker(wndContainer);
				imageBytes = new byte[maxLength];
				int i = jpgStream.read(imageBytes);
				int iCount = Math.max(i, 0);
				while( i > 0 )
				{
					if( iCount == imageBytes.length )
						imageBytes = Arrays.copyOf(imageBytes, imageBytes.length * 2);
					i = jpgStream.read(imageBytes, iCount, imageBytes.length-iCount);
					if( i > 0 )
						iCount += i;
				}
				img = Toolkit.getDefaultToolkit().createImage(imageBytes, 0, iCount);
				tracker.addImage(img, 0);
				// This waits at most 5 seconds. A timeout is not an error, so the image may still
				// be loading when returned.
				tracker.waitForAll(5000);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			img = null;
		}
		finally
		{
			try
			{
				if( jpgStream != null )
					jpgStream.close();
			}
			catch(Exception e)
			{ e.printStackTrace(); }
		}

		return img;
	}

	public static Window
	getParentWindow(Component comp)
	{
		Window wnd = null;
		Container cont = null;

		for(;;)
		{
			// The walk up the parents starts from the component's parent. It returns null if no
			// enclosing Window is found.
			cont = comp.getParent();

			if(cont == null)
				break;		// Window not found
			else if(cont instanceof Window)
			{
				wnd = (Window)cont;
				break;
			}
			else
				comp = cont;		// Next try
		}

		return wnd;
	}
}
