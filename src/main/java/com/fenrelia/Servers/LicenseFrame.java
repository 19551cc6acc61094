/*
 * Shows a window with the current license state and accepts a numeric key, keeping that state at
 * fixed offsets in a local file. ReadLicensingInfo drives the work. The inner LicensFile opens the
 * file and compares the serial stored at offset 35 with a hash of the local host address. It
 * checks the key by finding its position in a java.util.Random sequence seeded with that serial,
 * then writes the key, an expiry time and a first-run flag. The Time, NumOfUsers and ID labels are
 * filled from the file, and Close moves the working copy back. The OK button puts the typed key in
 * act_key and runs ReadLicensingInfo again.
 */
package com.fenrelia.Servers;

import com.fenrelia.License.LRegistrar.RectFrame;

import java.awt.Button;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.util.Date;
import java.util.Random;

public class LicenseFrame extends Frame
{

  static final char CLIENT_SEPARATOR = '/';
  /**
   * Stored as the long at offset 0 in place of an expiry time to mean no expiry; Print_Date tests
   * the same literal 999999.
   */
  static final int  Unlimited = 999999;
  static final int  MAX_BUFF = 4096;
  /**
   * Key position in the seeded sequence that marks an evaluation key: it gets a 31-day expiry, and
   * Print_Users shows Unlimited for it.
   */
  static final int  Eval_in = 500;
  private  byte[]  buffer;
  private  byte[]  rdbuffer;
  private byte mode;
  /**
   * Key being applied, 0 meaning none; it is set from the OK field, or from Keyactive when the
   * stored serial does not match this host.
   */
  private int act_key;

  RectFrame LicInfo = new RectFrame();
  Button OK = new Button();
  Button Exit = new Button();
  Label label1 = new Label();
  Label label2 = new Label();
  Label label3 = new Label();
  RectFrame groupBox1 = new RectFrame();
  Label key = new Label();
  TextField KeyEdit = new TextField();
  Label NumOfUsers = new Label();
  Label Time = new Label();
  Label ID = new Label();


  Panel ErrorBarPanel = new Panel();
  Label ErrorBar = new Label();

  //Construct the frame
  public LicenseFrame(String title) {

    // ReadLicensingInfo catches its own exceptions, so a failed file read still leaves jbInit to
    // build the window.
    try {
      setTitle(title);

      KeyEdit.setText("");
      ReadLicensingInfo();
      jbInit();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }


  public void ReadLicensingInfo() {
  try{
 //Read the license file and print the data
  LicensFile licfile = new LicensFile();
  licfile.licensFile();
  if(mode == 0){
    int Serial_nm=licfile.GetSerialNumber();
	int Serial_rd=licfile.ReadSerialNumber(35);
	// A mismatch means the file holds no serial or another host's: a key is produced with
	// Keyactive and this host's serial is written at offset 35.
	if(Serial_nm != Serial_rd)
	 {
	   Keyactive protect = new Keyactive(Eval_in, Serial_nm);
	   act_key = protect.ProduceUsersRandom(Eval_in, Serial_nm);
       licfile.UpdateSerialNumber(35);
     }

     // UpdateRandom gives the 1-based position of act_key among the first 100003 values of a
     // Random seeded with the serial, or 100004 when it does not occur; only positions below
     // 100004 are accepted and the key is written at offset 20.
     if (act_key != 0) {
	     int Users_nm = licfile.UpdateRandom(Serial_nm,act_key);
		 if (Users_nm < 100004)
		 {
	       licfile.UpdateUsers(20,act_key);
           // Every accepted position except 100001 first gets the Unlimited marker at offset 0;
           // for position 500 the next step overwrites it with a date.
           if(Users_nm != 100001) {
		     licfile.UpdateUnlimitDate(0);
           }
         }
         else
            ErrorBar.setText("Error: You have entered worng key, check your key.");

         // Evaluation key: expiry becomes now plus 31 days and the flag at offset 15 becomes 1.
         if(Users_nm == 500) {
	       licfile.UpdateDate(0);
           licfile.Updatefirst(15,1);
         }
         // Position 100001 sets a fresh 31-day expiry only while the flag is 1, then moves the
         // flag to 2, so entering it again does not extend the date.
         if(Users_nm == 100001) {
	       int Isfirst = licfile.ReadFirst(15);
           if(Isfirst == 1) {
             licfile.UpdateDate(0);
             licfile.Updatefirst(15,2);
           }
         }
	   }
   }// End if
  // Display and Close run whatever mode is; Close leaves the written data under the Licpro name.
  licfile.Print_Serial();
  licfile.Print_Date(true);
  licfile.Print_Users();
  licfile.Close();
  }
  catch(Exception e){
      e.printStackTrace();
}
}

  //Component initialization
  private void jbInit() throws Exception {
    // Each component gets fixed pixel bounds; the second group starts at y 133, just below the
    // first, which spans y 10 to 128.
    int iLeftOffset = 6;
    int iTopOffset = 10;
    int iHeight = 24;

    OK.setLabel("Generate the new license");
    OK.addActionListener(new LicenseFrame_OK_actionAdapter(this));
    label1.setText("Number of users :");
    label2.setText("Time remaining   :");
    label3.setText("Local machine ID:");
    KeyEdit.setSelectionEnd(22);
    KeyEdit.addActionListener(new LicenseFrame_KeyEdit_actionAdapter(this));
    key.setText("Key:       ");
    Exit.setLabel("Exit");
    Exit.addActionListener(new LicenseFrame_Exit_actionAdapter(this));
    setSize(384,329);
    LicInfo.setSize(353, 118);
    LicInfo.setLocation(iLeftOffset, iTopOffset);
    add(LicInfo);

    Label captionLicInfo = new Label("Current license information");
    captionLicInfo.setBounds(iLeftOffset + 3, iTopOffset - 10, 70, iHeight);
     add(captionLicInfo);

    label1.setBounds(iLeftOffset + 13, iTopOffset + 5, 127, iHeight);
    add(label1);

    label2.setBounds(iLeftOffset + 13, iTopOffset + 33, 127, iHeight);
    add(label2);

    label3.setBounds(iLeftOffset + 13, iTopOffset + 61, 127, iHeight);
    add(label3);

    NumOfUsers.setBounds(iLeftOffset + 158, iTopOffset + 5, 107, iHeight);
    add(NumOfUsers);

    Time.setBounds(iLeftOffset + 158, iTopOffset + 33, 145, iHeight);
    add(Time);

    ID.setBounds(iLeftOffset + 158, iTopOffset + 59, 170, iHeight);
    add(ID);

    Exit.setBounds(280, 241, 88, iHeight);
    add(Exit);

    iTopOffset = 133; // for next panel
    groupBox1.setSize(353, 100);
    groupBox1.setLocation(iLeftOffset, iTopOffset);
    add(groupBox1);

    Label captiongroupBox1 = new Label("Insert the new license key");
    captiongroupBox1.setBounds(iLeftOffset + 3, iTopOffset - 10, 70, iHeight);
     add(captiongroupBox1);

    key.setBounds(iLeftOffset + 13, iTopOffset + 12, 70, iHeight);
    add(key);

    KeyEdit.setBounds(iLeftOffset + 102, iTopOffset + 12, 174, iHeight);
    add(KeyEdit);

    OK.setBounds(iLeftOffset + 28, iTopOffset + 50, 266, iHeight);
    add(OK);

    ErrorBarPanel.setBounds(0, 329, 384, iHeight);//bottom
    ErrorBar.setBounds(0, 0, 383, iHeight); //bottom

    add(ErrorBarPanel);
    ErrorBarPanel.add(ErrorBar);
  }




  void Help_actionPerformed(ActionEvent e) {

  }

  void Exit_actionPerformed(ActionEvent e) {
    System.exit(0);
  }

  void OK_actionPerformed(ActionEvent e) {
    ErrorBar.setText("");
    String keyStr = new String(KeyEdit.getText());
    try{
		// Integer.valueOf throws NumberFormatException on empty text or non-digits, leaving
		// act_key unchanged. A parsed key is applied by rerunning the whole read, which replaces
		// it if the stored serial differs from this host's.
		act_key = Integer.valueOf(keyStr);
        ReadLicensingInfo();
    	}
    	catch (NumberFormatException ex)
    	{
          ErrorBar.setText("Error: Key is not a valid number, try again");
    	  }
  }

 void KeyEdit_actionPerformed(ActionEvent e) {

  }


/**************************************************************************************************/
  class LicensFile
  {

	   protected Thread licens;
	   private  byte mode;
	   private InputStream is;
	   private int act_key;
	   protected File file;
       protected File filebk;
       protected RandomAccessFile fos;
       protected FileInputStream fis;
       protected Date d;
       int get_length=0;

  /**
   * Resolves Licpro and its working copy Licpro.jav. If modeString matches JTNfileCons.CMDS[0], it
   * opens the copy read-write, creating it if absent, and sets mode 0; on CMDS[1] it renames
   * Licpro to the copy; otherwise mode is 2. On error fos stays null, so later reads return 0
   * inside their own catch blocks.
   */
  public void licensFile() {
   try {
    String fileName = "Licpro";
    String modeString = "+NORMAL";
	file = createNewFile(fileName);
    String bk = new StringBuffer(fileName).append(".jav").toString();
    filebk = createNewFile(bk);

    if (modeString.equals(JTNfileCons.CMDS[0])){
        fos = new RandomAccessFile(filebk, "rw");
		fis = new FileInputStream(filebk);
        mode = 0;
	}
    else if(modeString.equals(JTNfileCons.CMDS[1])){
           file.renameTo(filebk);
	}
    else {
          mode = 2;
	}
    }
    catch (Exception e) {
        e.printStackTrace();
    }
  }
/**
 * Turns '/' into the platform separator so one relative path form works on any OS.
 */
String Canonical(String fileName)
    {
      return (fileName.replace(CLIENT_SEPARATOR, File.separatorChar));
      }
/**
 * Collects bytes from is up to, not including, the next newline; an IOException ends reading and
 * returns what was gathered.
 */
private byte [] readCMD()
    {
      ByteArrayOutputStream baos;
      baos = new ByteArrayOutputStream();
      byte b [] = new byte [1];
      try
    {
      is.read(b);
      while (b[0] != '\n')
	{
	  baos.write( b[0]);
	  is.read(b);
	  }
      }
    catch (IOException ioe)
	{
	    ioe.printStackTrace();
	  }
      return (baos.toByteArray());
}

	/**
	 * Only ensures the parent directory exists, creating it with mkdirs and throwing IOException
	 * if that fails; the file itself is not created. A bare name like Licpro has no parent and is
	 * returned as is.
	 */
	private File createNewFile(String fileName)
	    throws IOException
	  {
	    File newFile = new File(Canonical(fileName));
	    if(!newFile.exists())
	    {
	      String pathString = newFile.getParent();
	      if(pathString != null)
	      {
		File path = new File(pathString);
		if(!path.isDirectory())
		{
		  boolean success = path.mkdirs();
		  if(!success) {
		    String Msg = new StringBuffer("JTNprotection: Imposible to create directory: ").append(pathString).toString();
		    throw new IOException(Msg);
		  }
		}
	      }
	    }
	    return newFile;
	  }

  /**
   * File layout used throughout: long expiry at 0, int flag at 15, int key at 20, int serial at
   * 35. Reads the big-endian int at Location and returns 0 on any failure, such as a file shorter
   * than Location plus 4; ReadUsers and ReadFirst do the same.
   */
  public int ReadSerialNumber(int Location) {
    int serial_rd = 0;

    try {
        fos.seek(Location);
        serial_rd = fos.readInt();
	}
    catch (Exception e) {
        e.printStackTrace();
    }
	return(serial_rd);
}

/**
 * Returns the hashCode of the local host's InetAddress, which for IPv4 is the address as an int,
 * so the serial changes with the host address; on failure it shows an error and returns 0.
 */
public int GetSerialNumber() {
  int HashIP = 0;
  String StAdd = null;
	try
		{
		 InetAddress.getByName(StAdd);
		 InetAddress server2 = InetAddress.getLocalHost();
		 HashIP = server2.hashCode();
        }
        catch (Exception e)
        		{
          ErrorBar.setText("Error: get IP address failed");
        }
  return(HashIP);
  }

  public int ReadUsers(int Location) {
    int User_rd = 0;
    try {
        fos.seek(Location);
        User_rd = fos.readInt();
    }
    catch (Exception e) {
        e.printStackTrace();
    }
	return(User_rd);
}

  public int ReadFirst(int Location) {
    int First_rd = 0;
    try {
        fos.seek(Location);
        First_rd = fos.readInt();
    }
    catch (Exception e) {
        e.printStackTrace();
    }
	return(First_rd);
}
  public long GetDate() {
   long get_time = 0;
   try {
        Date d = new Date();
        get_time = d.getTime();
   }
 catch (Exception e) {
        e.printStackTrace();
  }
    return(get_time);
  }

 /**
  * Reopens the files and rebuilds the user count from the serial stored at offset 35 rather than
  * the host's current one.
  */
 public int GetUsers() {
   int rd_user = 0;
   int rd_serial = 0;
   int rd_key = 0;
   try {
        licensFile();
		rd_serial = ReadSerialNumber(35);
        rd_key = ReadUsers(20);
		rd_user = UpdateRandom(rd_serial,rd_key);
        }
    catch (Exception e) {
        e.printStackTrace();
  }
    return(rd_user);
  }

/**
 * Reads the expiry long at Location, or 0 on failure.
 */
public long ReadDate(int Location) {
    long get_time = 0;
    try {
        fos.seek(Location);
        get_time = fos.readLong();
    }
    catch (Exception e) {
        e.printStackTrace();
    }
	return(get_time);
}

  public void UpdateUnlimitDate(int Location) {
   try{
        fos.seek(Location);
		fos.writeLong(Unlimited);
	} catch (Exception e) {
        e.printStackTrace();
    }
 }
  public long UpdateDate(int Location) {
     long get_time = 0;
     long get_endtime = 0;
     try {
        get_time = GetDate();
        // 31 days in milliseconds
        get_endtime = 86400L * 31 * 1000L;
        get_time += get_endtime;

        fos.seek(Location);
        fos.writeLong(get_time);

        }
    catch (Exception e) {
        e.printStackTrace();
  }
  return(get_time);
}

 public void UpdateUsers(int Location, int act_key) {
   try{
        fos.seek(Location);
		fos.writeInt(act_key);
   }
   catch (Exception e) {
         e.printStackTrace();
  }
}

  public void Updatefirst(int Location, int first) {
   try{
        fos.seek(Location);
		fos.writeInt(first);
	} catch (Exception e) {
		 e.printStackTrace();
    }
  }

  // Position of Key in the random sequence seeded by the serial
  public int UpdateRandom(int serial,int Key) {
    int randtst = 0;
	int Users = 0;
    // The same serial always yields the same sequence. Positions count from 1, so a key equal to
    // the first nextInt() gives 1; scanning stops at 100004, which therefore means not found.
    Random Rand = new Random(serial);
    while (Users < 100004) {
            randtst = Rand.nextInt();
            Users++;
            if (randtst == Key) {
                break;
            }
    }
    if(Users == 100002)
       System.out.println("You have enter invalid key number" + Key);
    return(Users);
 }

  public int UpdateSerialNumber(int Location) {
    int serial = 0;
    try {
        serial = GetSerialNumber();
		fos.seek(Location);
        fos.writeInt(serial);
    }
    catch (Exception e) {
        e.printStackTrace();
    }
	return(serial);
}

 public long Print_Date(boolean print){
 long rc = 0;
 long end_time = 0;
 long get_time = 0;
 long DifDate = 0;
 long timeFactor = 0;

 try{
	end_time = ReadDate(0);
	// Returns 150 for unlimited, 100 for expired, else whole days left. Example: 216,000,000 ms
	// left divided by 86,400,000 gives 2, since integer division truncates.
	if(end_time != 999999) {
        get_time = GetDate();
        if (get_time > end_time) {
            if (print) Time.setText("Expired");
            rc = 100;
        }
		else {
                timeFactor = 86400;
                timeFactor *= 1000;
                DifDate = (end_time-get_time)/timeFactor;
                if (print) Time.setText(DifDate + " days ");
                rc = DifDate;
        }// End timer
	} // End if
	else {
       if (print) Time.setText("Unlimited days");
       rc = 150;
    }
	}
	catch(Exception e){
	 e.printStackTrace();
	 }
  return(rc);
  }

    public void Print_Serial(){
    int Serial_nm = 0;
	try{
    Serial_nm=GetSerialNumber();
    ID.setText(Integer.toString(Serial_nm));
	}
	catch(Exception e){
        e.printStackTrace();
	  }
	}

 	/**
 	 * Shows the stored key's position as the user count, e.g. position 25 shows 25; position 500
 	 * and any position from 999 up, including 100004 for a key not found, show Unlimited.
 	 */
 	public void Print_Users() {
	   int Serial_nm = 0;
	   int Users_nm = 0;
       int key = 0;
	   try {
	       Serial_nm = GetSerialNumber();
           key = ReadUsers(20);
		   Users_nm = UpdateRandom(Serial_nm,key);
           // check for evaluation run
           if(Users_nm == Eval_in){
             NumOfUsers.setText("Unlimited");
             // check for real run
           } else if(Users_nm >= 999) {
                  NumOfUsers.setText("Unlimited");
           } else {
              NumOfUsers.setText(Integer.toString(Users_nm));
	       }

        } catch (Exception e) {
           e.printStackTrace();
       }
   }

 /**
  * Closes fos, then replaces Licpro with the working copy Licpro.jav.
  */
 public void Close(){
	 try {
		fos.close();
             if (file.exists()) {
                file.delete();
             }
             filebk.renameTo(file);
	 } catch (Exception e) {
		 e.printStackTrace();
        }
 }

	}
  }
