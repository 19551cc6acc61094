/*
 * Defines the fixed-width text record layout exchanged with host data queues, in the shape the
 * AS400 toolbox RecordFormat expects. DoASMsg parses read entries with it, and MSGQHandler builds
 * outgoing records from it by field name.
 */
package com.fenrelia.MSGQ;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Text;
import com.ibm.as400.access.CharacterFieldDescription;
import com.ibm.as400.access.RecordFormat;

/**
 * The class is a container for the record format
 * of the message queue data queue entries.
 */
public class  DQRecBfr extends RecordFormat {
    /**
     * The descriptions are static, so each constructor call rebuilds them with the text conversion
     * of the system passed in.
     */
    private static CharacterFieldDescription DQ_EndOpr;
    private static CharacterFieldDescription DQ_MsgQ;
    private static CharacterFieldDescription DQ_MsgQLib;
    private static CharacterFieldDescription DQ_MsgKey;
    private static CharacterFieldDescription DQ_MsgID;
    private static CharacterFieldDescription DQ_MsgSev;
    private static CharacterFieldDescription DQ_MsgRtnType;
    private static CharacterFieldDescription DQ_MsgData;

    public DQRecBfr(AS400 as) {
        super("DQRecPC");

        DQ_EndOpr = new CharacterFieldDescription(
                      new AS400Text(7, as), "EndOpr");

        DQ_MsgQ = new CharacterFieldDescription(
                      new AS400Text(10, as), "MessageQueueName");

        DQ_MsgQLib = new CharacterFieldDescription(
                      new AS400Text(10, as), "MessageQueueLib");

        // 4 byte message queue key field
        DQ_MsgKey = new CharacterFieldDescription(
                      new AS400Text(4, as), "MessageQueueKey");

        DQ_MsgID = new CharacterFieldDescription(
                      new AS400Text(7, as), "MessageQueueID");

        DQ_MsgSev = new CharacterFieldDescription(
                      new AS400Text(2, as), "MessageSev");

        DQ_MsgRtnType = new CharacterFieldDescription(
                      new AS400Text(2, as), "MessageReturnType");

        DQ_MsgData = new CharacterFieldDescription(
                      new AS400Text(512, as), "MessageData");

        // Adding order fixes byte offsets: EndOpr 0, MessageQueueName 7, MessageQueueLib 17,
        // MessageQueueKey 27, MessageQueueID 31, MessageSev 38, MessageReturnType 40, MessageData
        // 42, giving 554 bytes in all.
        this.addFieldDescription(DQ_EndOpr);
        this.addFieldDescription(DQ_MsgQ);
        this.addFieldDescription(DQ_MsgQLib);
        this.addFieldDescription(DQ_MsgKey);
        this.addFieldDescription(DQ_MsgID);
        this.addFieldDescription(DQ_MsgSev);
        this.addFieldDescription(DQ_MsgRtnType);
        this.addFieldDescription(DQ_MsgData);
    }
}
