package com.talnelio.watch.child.dbs;

import com.talnelio.watch.child.entity.Child;

import java.util.List;

/**
 * Local store of the watches bound to a login account. A row is keyed by login ID plus IMEI, so
 * one watch can sit under several accounts at once.
 */
public interface ChildDAO {

    /**
     * 将儿童添加到数据库
     *
     * @param child
     */
    void insertChild(Child child);

    /**
     * 将儿童从数据库中删除
     *
     * @param child
     */
    void deleteChild(Child child);

    /**
     * 更新儿童信息，如果不存在，则插入
     *
     * @param child
     */
    void updateOrInsert(Child child);

    /**
     * 根据IMEI号，获取登录账号下的该IMEI号手表
     *
     * @param loginID
     * @param imei
     * @return
     */
    Child getChild(String loginID, String imei);

    /**
     * 根据手表ID，获取登录账号下的该ID的手表
     *
     * @param loginID
     * @param childrenID
     * @return
     */
    Child getChild(String loginID, long childrenID);

    /**
     * 更新儿童信息
     *
     * @param child
     * @return
     */
    boolean updateChild(Child child);

    /**
     * 替换为需要的儿童列表，如果原有哪些儿童不在新的儿童列表中，删掉这些儿童，如果新列表中的儿童有旧列表没有，添加进去，其余的更新
     *
     * @param loginID
     * @param childList
     */
    void updateChilds(String loginID, List<Child> childList);

    /**
     * 根据登录账号，获取该账号下的所有手表列表
     *
     * @param loginID
     * @return
     */
    List<Child> getChildren(String loginID);

    /**
     * 判断儿童数据是否已经存在
     *
     * @param child
     * @return
     */
    boolean isExist(Child child);

    /**
     * 判断某登录账号下是否有添加过儿童
     *
     * @param loginID
     * @return
     */
    boolean hasChild(String loginID);
}
