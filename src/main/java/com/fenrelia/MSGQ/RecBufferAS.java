/*
 * Describes one fixed 33-byte record: a 7-character EndOpr, a 10-character queue name, a
 * 10-character library, a 4-byte key and a 2-character return code, with the text converted using
 * the given AS400's code page.
 */
package com.fenrelia.MSGQ;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400ByteArray;
import com.ibm.as400.access.AS400Text;
import com.ibm.as400.access.CharacterFieldDescription;
import com.ibm.as400.access.HexFieldDescription;
import com.ibm.as400.access.RecordFormat;

public class RecBufferAS extends RecordFormat
{
/**
 * These fields are static, so each new instance overwrites these shared descriptions with ones
 * bound to its own AS400 object.
 */
static HexFieldDescription DQ_MsgKey;
static CharacterFieldDescription DQ_EndOpr;
static CharacterFieldDescription DQ_MsgQ ;
static CharacterFieldDescription DQ_MsgQLib;
static CharacterFieldDescription DQ_MsgRtn;

    public RecBufferAS( AS400 as)
    {
      super ("DQRecAS");
      DQ_EndOpr  = new CharacterFieldDescription( new AS400Text( 7, as), "EndOpr");
      DQ_MsgQ    = new CharacterFieldDescription( new AS400Text( 10, as), "MessageQueueName");
      DQ_MsgQLib = new CharacterFieldDescription( new AS400Text( 10, as), "MessageQueueLib");
      DQ_MsgKey  = new HexFieldDescription( new AS400ByteArray(4), "MessageQueueKey");
      DQ_MsgRtn  = new CharacterFieldDescription( new AS400Text( 2, as), "MessageReturn");
      // The order in which fields are added sets their byte offsets: EndOpr at 0, queue name at 7,
      // library at 17, key at 27 and return code at 31.
      addFieldDescription( DQ_EndOpr);
      addFieldDescription( DQ_MsgQ);
      addFieldDescription( DQ_MsgQLib);
      addFieldDescription( DQ_MsgKey);
      addFieldDescription( DQ_MsgRtn);

    }
}
