package com.jalriren.app.ui.entity;

import java.io.Serializable;

/**
 * 聊天数据实体
 */
public class MessageEntity implements Serializable {
    /**
     * Changing this value makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 3891280869633122632L;
    private long id;
    private String msgId;
    private String owner;            //区分给谁的
    private String groupId;            //群id
    private String userId;            //用户id
    private String downloadUrl;
    private String localFilepath;    //文件下载后，路径
    private String msgType = "";    //消息类型
    private int msgState = 0;        //消息状态
    private int fileState = 0;        //文件状态
    private int percent = 0;
    private long fileLength = 0;
    private long timeLength = 0;
    private String md5Code;
    /**
     * Has no setter and no table column, so it stays 0 unless set through reflection or
     * serialization.
     */
    private int mediaId;
    private int notification;
    /**
     * Both constructors store their readState argument here.
     */
    private int comeFlag = 0;
    private long createTime;

    /**
     * 无参构造
     */
    public MessageEntity() {
        super();
    }

    /**
     * @param id
     * @param msgId
     * @param groupId
     * @param userId
     * @param downloadUrl
     * @param localFilepath
     * @param type
     * @param msgState
     * @param percent
     * @param fileLength
     * @param timeLength
     * @param checkCode
     * @param readState
     * @param createTime
     * @param owner
     */
    public MessageEntity(long id, String msgId, String groupId,
                         String userId, String downloadUrl, String localFilepath,
                         String type, int msgState, int percent, long fileLength,
                         long timeLength, String checkCode, int readState, long createTime, String owner) {
        // checkCode is stored as md5Code, readState as comeFlag and type as msgType. mediaId,
        // notification and fileState stay 0.
        super();
        this.id = id;
        this.msgId = msgId;
        this.groupId = groupId;
        this.userId = userId;
        this.downloadUrl = downloadUrl;
        this.localFilepath = localFilepath;
        this.msgType = type;
        this.msgState = msgState;
        this.percent = percent;
        this.fileLength = fileLength;
        this.timeLength = timeLength;
        this.md5Code = checkCode;
        this.comeFlag = readState;
        this.createTime = createTime;
        this.owner = owner;

    }


    /**
     * @param msgId
     * @param groupId
     * @param userId
     * @param downloadUrl
     * @param localFilepath
     * @param type
     * @param msgState
     * @param percent
     * @param timeLength
     * @param readState
     * @param owner
     */
    public MessageEntity(String msgId, String groupId, String userId,
                         String downloadUrl, String localFilepath,
                         String type, int msgState, int percent,

                         long timeLength, int readState, String owner) {
        // id, fileLength and createTime stay 0 here, and md5Code stays null.
        super();
        this.msgId = msgId;
        this.groupId = groupId;
        this.userId = userId;
        this.downloadUrl = downloadUrl;
        this.localFilepath = localFilepath;
        this.msgType = type;
        this.msgState = msgState;
        this.percent = percent;
        this.timeLength = timeLength;
        this.comeFlag = readState;
        this.owner = owner;

    }


    @Override
    public String toString() {

        // owner, createTime, notification and fileState are left out of this text.
        return "MessageEntity [id=" + id + ", msgId=" + msgId + ", mediaId=" + mediaId + ", groupId=" + groupId + ", userId=" + userId + ", downloadUrl="
                + downloadUrl + ", localFilepath=" + localFilepath + ", msgType=" + msgType + ", msgState=" + msgState + ", percent=" + percent + ", fileLength="
                + fileLength + ", timeLength=" + timeLength + ", md5Code=" + md5Code + ", comeFlag=" + comeFlag + "]";
    }

    /**
     * 消息列表头 id的计算标志
     *
     * @return
     */
    public static String getMsgCountTableSql() {
        // IF NOT EXISTS means later edits to this schema do not alter a table that already exists.
        return "CREATE table IF NOT EXISTS tab_msg_count ("
                + "  id  INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " msgcount INTEGER" + ")";
    }

    /**
     * 获取 消息数据 实体表建表SQL语句
     *
     * @return
     */

    public static String getMsgInfoTableSql() {
        // Columns mostly mirror the fields. msgTime has no field, and mediaId and fileState have
        // no column. notification has no default, so unset rows hold NULL. Because of IF NOT
        // EXISTS, edits here do not reach existing tables.
        return "CREATE table IF NOT EXISTS tab_msg_info ("
                + "  id  INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " msgId TEXT, "
                + " groupId TEXT, "
                + " userId TEXT, "
                + " downloadUrl TEXT, "
                + " localFilepath TEXT,"
                + " msgType TEXT," + " msgState INTEGER DEFAULT 0, "
                + " percent INTEGER DEFAULT 0,"
                + " fileLength INTEGER DEFAULT 0,"
                + " timeLength INTEGER DEFAULT 0, "
                + " comeFlag INTEGER DEFAULT 0, "
                + " createTime INTEGER DEFAULT 0, "
                + " md5Code TEXT, "
                + " msgTime TEXT, "
                + " notification INTEGER,"
                + " owner TEXT)";
    }

    public int getComeFlag() {
        return comeFlag;
    }

    public void setComeFlag(int comeFlag) {
        this.comeFlag = comeFlag;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public long getCreateTime() {
        return createTime;
    }

    /**
     * @param msgState the msgState to set
     */
    public void setMsgState(int msgState) {
        this.msgState = msgState;
    }

    /**
     * @param fileLength the fileLength to set
     */
    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    /**
     * @param groupId the groupId to set
     */
    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    /**
     * @return the downloadUrl
     */
    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setNotification(int notification) {
        this.notification = notification;
    }

    public void setTimeLength(long timeLength) {
        this.timeLength = timeLength;
    }

    /**
     * @param localFilepath the localFilepath to set
     */
    public void setLocalFilepath(String localFilepath) {
        this.localFilepath = localFilepath;
    }

    /**
     * @return the fileLength
     */
    public long getFileLength() {
        return fileLength;
    }

    /**
     * @param fileState the fileState to set
     */
    public void setFileState(int fileState) {
        this.fileState = fileState;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    /**
     * @return the groupId
     */
    public String getGroupId() {
        return groupId;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    /**
     * @return the id
     */
    public long getId() {
        return id;
    }

    /**
     * @param type the type to set
     */
    public void setMsgType(String type) {
        this.msgType = type;
    }

    /**
     * @return the localFilepath
     */
    public String getLocalFilepath() {
        return localFilepath;
    }

    /**
     * @param userId the userId to set
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * @return the md5Code
     */
    public String getMd5Code() {
        return md5Code;
    }

    /**
     * @return the msgId
     */
    public String getMsgId() {
        return msgId;
    }

    /**
     * @return the msgState
     */
    public int getMsgState() {
        return msgState;
    }

    public String getOwner() {
        return owner;
    }

    /**
     * The message time text: the DAO reads the msgTime column into owner.
     */
    public String getMsgTime() {
        return owner;
    }

    /**
     * @return the msgType
     */
    public String getMsgType() {
        return msgType;
    }

    public int getNotification() {
        return notification;
    }

    /**
     * @return the %
     */
    public int getPercent() {
        return percent;
    }

    /**
     * @return the fileState
     */
    public int getFileState() {
        return fileState;
    }

    public long getTimeLength() {
        return timeLength;
    }

    public String getUserId() {
        return userId;
    }

}
