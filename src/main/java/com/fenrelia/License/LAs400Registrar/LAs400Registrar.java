/*
 * Runs an interactive console tool that shows and changes license registration for three modules,
 * each kept in its own registration file chosen by index from LRegFile.REGFILE_NAME. main reads
 * the serial number from the arguments and loads the processor-group flag from module 0. It then
 * asks for the license type and writes that flag into every module's file; any answer other than
 * '1' also enters the server menu loop. Menu choices are compared as raw character codes returned
 * by readInput, so typing '1' gives 49. The static fields are shared state: sSN must be set before
 * the other steps, and isProcessorGroupLic must run before getLicenseType.
 */
package com.fenrelia.License.LAs400Registrar;

import com.fenrelia.License.LChecker.LChecker;
import com.fenrelia.License.LChecker.LGKey;
import com.fenrelia.License.LChecker.LRegFile;
import com.fenrelia.utils.Useful;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Properties;

public class LAs400Registrar {
  
  /**
   * Operation codes are the character codes of the digits '1' to '4' as returned by readInput; the
   * license-type choice and the display choice share the code of '1' but are read from separate
   * menus, so they never meet in one comparison.
   */
  protected final static int OP_PROCESSOR_GROUP_LICENSE = 49;
  protected final static int OP_DISPLAY_LICENSE = 49;
  protected final static int OP_GET_CUSTOMER_ID     = 50;
  protected final static int OP_SET_LICENSE_KEY     = 51;
  protected final static int OP_EXIT = 52;
  
  protected final static String MENU_LICENSE_TYPE_MSG = "Select License Type";
  protected final static String DISPLAY_LICENSE_PROCESSOR_GROUP_MSG = "Current type: Processor Group License";
  protected final static String DISPLAY_LICENSE_SERVER_MSG = "Current type: Server License";
  protected final static String SET_PROCESSOR_GROUP_MSG = "1. Set Processor Group License      (run BNWPGLIC per host)";
  protected final static String SET_SERVER_LICENSE_MSG = "2. Set Server License               (per site or per number of users)";
  
  protected final static String EVALUATION_EXPIRED_MSG = "The evaluation period has expired.";
  protected final static String TIME_REMAINING_MSG = "Time remaining: ";
  protected final static String NUMBER_OF_USERS_MSG = "Number of users: ";
  protected final static String LICENSE_KEY_MSG     = "License key: ";
  protected final static String LICENSE_KEY_IBM_PROMO_MSG = "IBM Promo License (one user).";
  protected final static String NOT_LICENSED_STATE_MSG = "Your software is not licensed.";
  protected final static String INITIAL_STATE_MSG = "Your software is in the evaluation initial state.";
  protected final static String LICENSE_CORRUPTED_MSG = "Your license information is corrupted. Reinstall the software.";
  
  protected final static String HOST_NAME_MSG      = "Host name: "; 
  protected final static String MENU_MSG           = "Select one of the following:";
  protected final static String IP_MENU_MSG        = "Select one of the following IP addresses to get your Customer ID: ";
  protected final static String CUSTOMER_ID_VALUE_MSG = "Your CUSTOMER ID: ";
  protected final static String SEND_TO_DISTRIBUTOR_MSG = "Send the serial number and the CUSTOMER ID to your distributor to receive your license key.";
  protected final static String PRESS_ENTER_MSG    = "Press Enter to continue...";
  
  protected final static String DISPLAY_LICENSE_MSG = "1. Display current license information.";
  protected final static String GET_CUSTOMER_ID_MSG = "2. Get your Customer ID.";
  protected final static String SET_LICENSE_KEY_MSG = "3. Enter the license key.";
  protected final static String EXIT_MSG = "4. Exit";
  
  protected final static String ENTER_CLIENT_TYPE = "Enter client type";
  protected final static String ENTER_LICENSE_KEY_MSG = "Enter your license key for ";
  protected final static String WRONG_CLIENT_TYPE = "Wrong client type was entered. Please enter the number again.";
  protected final static String IP_ADDRESS_MSG    = "The serial number: ";
  protected final static String INVALID_KEY_ENTERED_MSG  = "The license key you entered is invalid.";
  protected final static String LICENSE_OK_MSG           = "The license key is valid. The number of users: ";
  protected final static String EVALUATION_OK_MSG        = "The license key is valid. The extended evaluation period is set for: ";

  /**
   * Set by isProcessorGroupLic from module 0's file and read only to label the current type in
   * getLicenseType.
   */
  static boolean bProcessorGroup = false;
  /**
   * Serial number taken from the "SN" argument; getCustomerID and setLicenseKey both hash it with
   * LChecker.getHashCode, so the customer ID shown and the one used to check a key match.
   */
  static String sSN;
  static Properties pArgs;
  /**
   * State of the module handled most recently; displayLicense and setLicenseKey both overwrite it,
   * so a value only holds within the call that set it.
   */
  static int iState;

  /** -----------------------------------------------------------------------
   * 
   *   M a i n
   * 
   * -----------------------------------------------------------------------
   */
  
  public static void main(String[] args) { 

    int iOperation;                      //operation selected
    boolean bExit = false;               //operation selected to exit
    int i;                               //loop counter   

    // Argument parsing is left to Useful.getArgs; only the "SN" entry is used here.
    pArgs = Useful.getArgs(args);

    //get serial number from the arguments:
    sSN = (String) pArgs.get("SN");
    // Without a serial number no customer ID can be computed, so the tool stops before touching
    // any registration file.
    if( sSN == null ) {
      System.out.println("Serial number not found");
      return;
    }
    System.out.println("Serial number: " + sSN);
    
    //check if the current library is a processor group license
    isProcessorGroupLic();
    
    //ask for the license type:
    if( getLicenseType() == OP_PROCESSOR_GROUP_LICENSE )
      setProcessorGroup(true);
    else {
      //server licences: check the modules
      setProcessorGroup(false);
      
      // Each pass shows the menu and blocks for one keystroke; only the code for '4' leaves the
      // loop.
      while (!bExit) {
        iOperation = getOperation();
        // Codes that match no case, such as a letter, fall through and the menu is shown again.
        switch (iOperation) {
          case OP_GET_CUSTOMER_ID:

            getCustomerID();
            break;

          case OP_DISPLAY_LICENSE:

            // Indexes 0 to 2 cover the three modules named in LRegFile.MODULE_NAME.
            for (i = 0; i < 3; i++) {
              displayLicense(i);
            }

            break;

          case OP_SET_LICENSE_KEY:

            setLicenseKey();
            break;

          case OP_EXIT:
            bExit = true;
            break;
        }
      }
    }

    return;
  }

  /** -----------------------------------------------------------------------
   * 
   *   Read module registration information
   * 
   * -----------------------------------------------------------------------
   */

  protected static LRegFile readRegFile(int mod) {
    // Returns a file object only when LRegFile.read returns null, which this code treats as
    // success; a returned string is an error text that is printed and turns the result into null.
    LRegFile regfile = null;
    String message = null;

    try {
      regfile = new LRegFile(LRegFile.REGFILE_NAME[mod]);
      message = regfile.read();
      if (message != null) {
        printMessage(message);
        regfile = null;
      }
    } catch (Exception e) {
    }
    return regfile;
  }

  /** -----------------------------------------------------------------------
   * 
   *   Display license information for the module
   * 
   * -----------------------------------------------------------------------
   */

  protected static void displayLicense(int index) {
    // Builds one output line per module with System.out.print; the final printMessage("") ends
    // that line.
    LRegFile regfile = readRegFile(index);
    String sNOF;

    System.out.print(LRegFile.MODULE_NAME[index] + ": ");
    if (regfile != null) {
      // States used here: 2 and 3 carry an end date, 4 a user count and key, 5 and 6 are the
      // expired forms of 2 and 3, 8 unlicensed, 1 initial, 9 the promo license, and any other
      // value is reported as corrupted.
      iState = regfile.getRegState();
      if (iState == 2 || iState == 3) {
        //trial or init state:
        Calendar nowCal = new GregorianCalendar();
        GregorianCalendar endCal = regfile.getDate();//evaluation: end date

        int nDaysRemaining = 0;
        // Starts from today's date at midnight so the time of day does not change the count.
        GregorianCalendar curCal = new GregorianCalendar(nowCal.get(Calendar.YEAR),
            nowCal.get(Calendar.MONTH), nowCal.get(Calendar.DATE));

        // Counts whole days by stepping one day at a time until the end date is reached; for
        // example, an end date three days after today at midnight yields 3, while an end date at
        // or before today's midnight yields 0.
        while (curCal.before(endCal)) {
          curCal.add(GregorianCalendar.DATE, 1); 
          nDaysRemaining++;
        }
        // A zero count turns state 2 into 5 and state 3 into 6, and saving the file makes the
        // expiry permanent even before the next display.
        if( nDaysRemaining == 0 ) {
          if( iState == 2 )
            regfile.setState(5);
          else
            regfile.setState(6);
          System.out.print(EVALUATION_EXPIRED_MSG);
          regfile.save();
        }
        else {
          System.out.print(TIME_REMAINING_MSG + nDaysRemaining);
        }
      }
      else
        //valid license key entered?
        if( iState == 9 ) {
          System.out.print(LICENSE_KEY_IBM_PROMO_MSG);         
        }
        else
        if (iState == 4) {
          
          // A count of 9999 or more is shown as unlimited; a negative count is reported as
          // invalid, but the key is still printed.
          int nOF = regfile.getNOF();
          if( nOF >= 0 ) {
            if( nOF >= 9999 )
              System.out.print("Unlimited users  ");
            else
              System.out.print(NUMBER_OF_USERS_MSG + String.valueOf(nOF) + "," + " ");
          }
          else
            printMessage("Invalid number of users: " + String.valueOf(nOF));
    
          // The key is printed for state 4 whatever the user count is.
          sNOF = String.valueOf(regfile.getKey());
          System.out.print(LICENSE_KEY_MSG + String.valueOf(sNOF));
        } else if (iState == 5 || iState == 6) {
          //trial or init state expired:
          System.out.print(EVALUATION_EXPIRED_MSG);
        } else if (iState == 8) {
          System.out.print(NOT_LICENSED_STATE_MSG);
        } else if (iState == 1) {
          System.out.print(INITIAL_STATE_MSG);
        } else {
          System.out.print(LICENSE_CORRUPTED_MSG);
        }
      regfile = null;
    }
    // Prints the line break for this module, including when the file could not be read and only
    // the module name was printed.
    printMessage("");
    return;
  }

  /**     is the current library a  Processor Group License ? 
   * 
   * ----------------------------------------------------------------------- 
   */

  protected static boolean isProcessorGroupLic() {
    // Module 0's file alone decides the current license type shown to the user.
    LRegFile regfile = readRegFile(0);
    
    // Reset first so an unreadable module 0 file means server license.
    bProcessorGroup = false;
    
    if( regfile != null )
      bProcessorGroup = regfile.isProcessorGroup();
    return bProcessorGroup;
  }

  /** -----------------------------------------------------------------------
   * 
   *   Get the customer identification number.
   * 
   * -----------------------------------------------------------------------
   */
  public static void getCustomerID() {
    StringBuffer hostList = new StringBuffer();
    int iHashCode = 0;
    
    printMessage("java version: " + Useful.getJavaVersion());
    
      if( sSN != null ) {      
      
        // The customer ID is the serial-number hash followed by "/6"; setLicenseKey passes the
        // same 6 to LGKey.getNOF when checking a key.
        iHashCode = LChecker.getHashCode(sSN);
        printMessage(SEND_TO_DISTRIBUTOR_MSG);
        printMessage(IP_ADDRESS_MSG + sSN );
        printMessage(CUSTOMER_ID_VALUE_MSG + iHashCode + "/" + 6);
        printMessage(PRESS_ENTER_MSG);
        // Blocks until a key is pressed so the ID stays visible before the menu is printed again.
        readInput();
      }
      else
        
      if( hostList.length() == 1) {
        //not possible to associate IP addr with host:
        printMessage("Unable to associate the IP address with the host name.");
        printMessage("You have to perform following:");
        printMessage("1. Open a display session and log on to the AS/400.");
        printMessage("2. Type GO TCPADM and press ENTER.");
        printMessage("3. Type 1 and press ENTER. (1. Configure TCP/IP)");
        printMessage("4. Type 12 and press ENTER. (12. Change TCP/IP domain information)");
        printMessage("5. Complete the Host name and Domain name fields.");
        printMessage("6. Press ENTER to save changes and exit.");
        printMessage("7. Type 10 and press ENTER. (10. Work with TCP/IP host table entries)");
        printMessage("8. Define the host table entry such that the Host name field contains");
        printMessage("   1) the host name, 2) followed by a dot, 3) followed by the host ");
        printMessage("domain name.  To find the host name and the host domain name, refer to step #4,");
      }

      else
        printMessage("no machine ID available");
      
  }
  
  /** -----------------------------------------------------------------------
   * 
   *   Set license key.
   * 
   * -----------------------------------------------------------------------
   */
  
  protected static void setLicenseKey() {
    
    int nOF = 0;
    int iModule = 0;
    int iKey = 0;
    LGKey gkey = new LGKey();
    
    printMessage(ENTER_CLIENT_TYPE);
    for( int i = 0; i < 3; i++) 
      printMessage( (i + 1 ) + "." + " " + LRegFile.MODULE_NAME[i]);
    
    // readInput returns a character code, so '2' becomes 2 and then module index 1; a non-digit
    // gives -1 and thus -2, which the loop below rejects.
    iModule = getIntFromChar((char) readInput()) - 1;
    while( iModule < 0 || iModule >= 3 ) {
      printMessage(WRONG_CLIENT_TYPE);
      iModule = getIntFromChar((char) readInput()) - 1;
    }
    
    //enter the key?
    printMessage(ENTER_LICENSE_KEY_MSG + LRegFile.MODULE_NAME[iModule]);
    
    // readKey returns 0 for empty or unparsable input, and a zero key skips all checks and writes
    // nothing.
    iKey = readKey();
    printMessage("Key entered: " + String.valueOf(iKey));
    // the evaluation rule below is checked on the chosen module's state
    LRegFile lrModule = readRegFile(iModule);
    // The chosen module's current state decides below whether an evaluation extension may still be
    // granted; 0 stands in when its file cannot be read.
    iState = (lrModule != null) ? lrModule.getRegState() : 0;
    
    if( iKey != 0 ) {
      //read serial number:
      if( sSN != null ) {
        
        int iHashCode = LChecker.getHashCode(sSN);
        
        printMessage("Customer ID: " + String.valueOf(iHashCode));
        
        // A positive result is a user count, zero means the key grants an evaluation extension,
        // and a negative result is rejected without writing anything.
        nOF = gkey.getNOF(iHashCode, 6, iKey, iModule);
        if( nOF > 0 ) {
          if( nOF >= 9999 )
            printMessage("Unlimited users  ");
          else
            printMessage("Number of users: " + String.valueOf(nOF));
        }
        else
          if( nOF != 0 ) {
            printMessage("Invalid number of users: " + String.valueOf(nOF));
            return;
          }
          else
            if( iState == 3 || iState == 6 ) {
              printMessage(INVALID_KEY_ENTERED_MSG + String.valueOf(iKey));
              return;
            }

        // The file is not read first; create replaces its content with the values passed below.
        LRegFile regfile = new LRegFile(LRegFile.REGFILE_NAME[iModule]);
        if( nOF > 0 ) { 
          if( nOF >= 9999 )
            printMessage(LICENSE_OK_MSG + "Unlimited users  ");
          else
            printMessage(LICENSE_OK_MSG + String.valueOf(nOF));
          // A positive count writes state 4 with no end date.
          regfile.create(nOF, 0, 0, 0, iKey, 4);
        }
        else {
          //extended evaluation period of 30 days:
          printMessage(EVALUATION_OK_MSG + String.valueOf(30) + " days");
          // The extension ends 30 days from now; Calendar.MONTH is zero-based, so the month is
          // stored in that form and compared the same way when GregorianCalendar objects are
          // rebuilt.
          GregorianCalendar gregCal = new GregorianCalendar();
          gregCal.add(Calendar.DATE, 30);
          regfile.create(0, gregCal.get(Calendar.DATE), gregCal.get(Calendar.MONTH),
              gregCal.get(Calendar.YEAR), iKey, 3);
        }
        // Nothing reaches disk until save, so an error before this point leaves the old
        // registration in place.
        regfile.save();
        regfile = null;
      }
      else {
        printMessage(INVALID_KEY_ENTERED_MSG + String.valueOf(iKey));
      }
    }
    return;
  }

  /**     get the license type:   processor group or server
   * 
   * ----------------------------------------------------------------------- 
   */

  protected static int getLicenseType()
  {
    int  iOperation = 0;
    printMessage(MENU_LICENSE_TYPE_MSG + "\n");
    
    if( bProcessorGroup ) 
      printMessage(DISPLAY_LICENSE_PROCESSOR_GROUP_MSG + "\n");
    else
      printMessage(DISPLAY_LICENSE_SERVER_MSG + "\n");

    //read operation:
    printMessage(SET_PROCESSOR_GROUP_MSG);
    printMessage(SET_SERVER_LICENSE_MSG);
    
    // Returns the raw character code; main compares it only with the code of '1'.
    iOperation = readInput();
    
    return iOperation;
  }
  /** -----------------------------------------------------------------------
   * 
   *    Set the license type to Processor Group if necessary
   *      if bPG == true, set the licence to processor group 
   *      else  set licence to server. 
   * 
   * -----------------------------------------------------------------------
   */

  protected static void setProcessorGroup( boolean bPG ) {

    for (int index = 0; index < 3; index++) {
      LRegFile regfile = new LRegFile(LRegFile.REGFILE_NAME[index]);
      // Each module file is read before the flag is changed so the rest of its registration is
      // kept when it is saved.
      String message = regfile.read();
      
      // save is attempted only after a successful read; a message from either read or save is
      // printed and the other modules are still processed.
      if( message == null ) {
        regfile.setProcessorGroup(bPG);
        message = regfile.save();
      }
      if( message != null )
          System.out.println("Unable to update license for " + LRegFile.MODULE_NAME[index] + ": " + message);
    }
  }

  /** -----------------------------------------------------------------------
   * 
   *   Get operation.
   * 
   * -----------------------------------------------------------------------
   */
  protected static int getOperation() {
    int iOperation = 0;

    //display menu:
    printMessage(MENU_MSG + "\n");
    printMessage(DISPLAY_LICENSE_MSG);
    printMessage(GET_CUSTOMER_ID_MSG);
    printMessage(SET_LICENSE_KEY_MSG);
    printMessage(EXIT_MSG);
    
    // Returns the raw character code, which main matches against the OP_ constants.
    iOperation = readInput();
    
    return iOperation;
  }
  
  /** -----------------------------------------------------------------------
   * 
   *   Print message.
   * 
   * -----------------------------------------------------------------------
   */
  protected static void printMessage( String s ) {
    // Output goes to standard output with a line break; displayLicense also prints partial lines
    // directly with System.out.print.
    System.out.println( s );
  }
  
  /** -----------------------------------------------------------------------
   * 
   *    Convert the char to an integer
   * 
   * -----------------------------------------------------------------------
   */
  
  protected static int getIntFromChar( char ch ) {
    char[] chars = new char[1];
    chars[0] = ch;
    int iChar = -1;
    
    try {
      // Only a single digit parses; any other character prints a stack trace and returns -1.
      iChar = Integer.parseInt(new String(chars));
    } catch ( Exception e ) {
      e.printStackTrace();
    }
    return iChar;
  }
  
  /** -----------------------------------------------------------------------
   * 
   *   Read input
   * 
   * -----------------------------------------------------------------------
   */
  protected static int readInput() {
    int iChar = -1;
    
    // Bytes already waiting, such as the line break left by the previous Enter, are discarded
    // first, so the next read blocks for fresh input; an exception or end of stream leaves -1.
    try {
      //read passed information:
      //loop through and read all bytes in the input buffer
      while (System.in.available() > 0)
        System.in.read();
  
      //continue waiting for input from the pipe..
      iChar = ((int) System.in.read());
    } catch (Exception e) {
    }
    return iChar;
  }
  
  /** -----------------------------------------------------------------------
   * 
   *   Read license key
   * 
   * -----------------------------------------------------------------------
   */
  protected static int readKey() {
    int iKey = 0;
    String sKey = "";
    
    try {
      //read passed information:
      //loop through and read all bytes in the input buffer
      while (System.in.available() > 0)
        System.in.read();
  
      //continue waiting for input from the pipe..
      byte[] uData = new byte[15];
      // A single read call takes up to 15 bytes; the buffer starts zero-filled, so bytes that are
      // not filled end the scan below like a terminator.
      System.in.read(uData, 0, 15);

      int iLen = 0;
      int i;
      int   start = 0;
      
      // The key ends at the first zero byte, carriage return or line feed; for example, "12-345"
      // followed by Enter gives the six bytes before the carriage return.
      for( i = iLen; i < uData.length; i++) {
        if( uData[i] == 0 || uData[i] == 13 || uData[i] == 10 )
          break;
      }
      iLen = i;
      sKey = new String(uData, start, iLen-start, "UTF8");
      // Dropping non-digits turns "12-345" into "12345", which then parses to 12345.
      sKey = trim2Numbers(sKey);
      // An empty digit string, or one too long for an int, throws NumberFormatException and makes
      // the key 0.
      iKey = Integer.parseInt(sKey);
    }
    catch( NumberFormatException e ) {
       e.printStackTrace();
       printMessage(INVALID_KEY_ENTERED_MSG + String.valueOf(sKey));
       iKey = 0;
    }
    catch (Exception e) {
      e.printStackTrace();
      iKey = 0;
    }
    return iKey;
  }
  
  //keep only the digits of the entered key
  private static String trim2Numbers(String sKey) {
    String s = null;
    
    int per = 0;
    // Copies only the characters '0' to '9' in their original order; per counts them and so marks
    // the used length of trim.
    char[] org = sKey.toCharArray();
    char[] trim = new char[sKey.length()];

    for (int i = 0; i < sKey.length(); i++) {
      if ( (org[i] >= '0' && org[i] <= '9')) {
        trim[per] = org[i];
        per++;
      }
    }
    try {
      s = new String(trim, 0, per);
    } catch( Exception e ) {
      s = "";
    }
    return s;
  }
}
