package com.talnelio.watch.child.dbs;

import com.talnelio.watch.child.entity.Message;

import java.util.List;

/**
 * Messages for a watch, looked up and cleared by its IMEI.
 */
public interface MessageDAO {
    List<Message> getMessages(String imei);

    void clearMessage(String imei);

    void insertMessage(String imei,Message msg);

    void updateMessage(String imei,Message msg);
}
