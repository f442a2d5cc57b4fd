package com.britelin.zhujiang.mvp.bean;

/**
 * Result of onlineConsultation/submitRecord (image-and-text consult form): recordId is the id of
 * the consultation record just created, which ConsultByImageAndTextActivity opens the chat room
 * with.
 */
public class ConsultByImageAndTextResultBean {

    /**
     * This is the only field read from the response; Gson ignores other JSON keys.
     */
    private String recordId;

    public String getRecordId() {
        return recordId;
    }
}
