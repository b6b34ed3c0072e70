package com.talnelio.watch.child.dbs;

import com.talnelio.watch.child.entity.Message;

import java.util.List;

/**
 * Messages per login ID, looked up and cleared by that login ID.
 */
public interface MessageDAO {
    List<Message> getMessages(String loginID);

    void clearMessage(String loginID);

    void insertMessage(String loginID,Message msg);

    void updateMessage(String loginID,Message msg);
}
