/*
 * Holds one chat message as a mutable, serializable bean, and carries the SQL that creates the
 * message table and a separate message-count table. Callers build an instance with one of the two
 * field-filling constructors, or with the no-arg constructor followed by setters, and then read it
 * back through getters. The class does no validation or I/O of its own. The kind of message is
 * found by comparing msgType with the MSG_TYPE_* constants and MSGTYPE_FILE. The two static SQL
 * builders are independent and can be called in any order.
 */
package com.jalriren.app.entity;

public class MessageEntity implements java.io.Serializable {
	/**
	 * A fixed serialVersionUID lets data serialized before a compatible field change still be
	 * read. Changing this value makes older serialized messages fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 3891280869633122632L;

	private long id;
	private String msgId;
	private int mediaId;

	private String groupId;
	private String userId;
	private String downloadUrl;
	private String localFilepath;
	/**
	 * Starts as an empty string, not null, so msgType.equals(...) does not throw on an instance
	 * from the no-arg constructor. Either constructor can still set it to null.
	 */
	private String msgType = "";

	/**
	 * The state, playback and progress counters start at 0. This matches the DEFAULT 0 on the
	 * msgState and percent columns.
	 */
	private int msgState = 0;
	private int playState = 0;
	private int percent = 0;
	private long fileLength = 0; // 文件长度
	private long timeLength = 0; // 时间长度
	private String md5Code;
	private int comeFlag = 0;
	private long createTime;
	private String msgTime;
	private int notification;

	public MessageEntity() {
	}

	/**
	 * An ordinary instance field, even though it is declared after the constructor. It stays null
	 * until setReceiver is called, because neither constructor sets it.
	 */
	private String receiver;

	/**
	 * 消息发送状态
	 */
	static enum MsgState {
		send_
	}

	/**
	 * Fills every field except mediaId, playState, notification and receiver, which keep 0, 0, 0
	 * and null.
	 */
	public MessageEntity(long id, String msgId, String groupId, String userId,
			String downloadUrl, String localFilepath, String msgType,
			int msgState, int percent, long fileLength, long timeLength,
			String md5Code, int comeFlag, long createTime, String msgTime) {
		super();
		this.id = id;
		this.msgId = msgId;
		this.groupId = groupId;
		this.userId = userId;
		this.downloadUrl = downloadUrl;
		this.localFilepath = localFilepath;
		this.msgType = msgType;
		this.msgState = msgState;
		this.percent = percent;
		this.fileLength = fileLength;
		this.timeLength = timeLength;
		this.md5Code = md5Code;
		this.comeFlag = comeFlag;
		this.createTime = createTime;
		this.msgTime = msgTime;
	}

	/**
	 * Leaves id, fileLength and createTime at 0 and md5Code at null, in addition to the fields the
	 * full constructor also skips.
	 */
	public MessageEntity(String msgId, String groupId, String userId,
			String downloadUrl, String localFilepath, String msgType,
			int msgState, int percent, long timeLength, int comeFlag,
			String msgTime) {
		super();

		this.msgId = msgId;
		this.groupId = groupId;
		this.userId = userId;
		this.downloadUrl = downloadUrl;
		this.localFilepath = localFilepath;
		this.msgType = msgType;
		this.msgState = msgState;
		this.percent = percent;
		this.timeLength = timeLength;
		this.comeFlag = comeFlag;
		this.msgTime = msgTime;
	}

	public int getComeFlag() {
		return comeFlag;
	}

	public long getCreateTime() {
		return createTime;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public long getFileLength() {
		return fileLength;
	}

	public String getGroupId() {
		return groupId;
	}

	public long getId() {
		return id;
	}

	public String getLocalFilepath() {
		return localFilepath;
	}

	public String getMd5Code() {
		return md5Code;
	}

	public int getMediaId() {
		return mediaId;
	}

	public String getMsgId() {
		return msgId;
	}

	public int getMsgState() {
		return msgState;
	}

	public String getMsgTime() {
		return msgTime;
	}

	public String getMsgType() {
		return msgType;
	}

	public int getNotification() {
		return notification;
	}

	public int getPercent() {
		return percent;
	}

	public int getPlayState() {
		return playState;
	}

	public String getReceiver() {
		return receiver;
	}

	public long getTimeLength() {
		return timeLength;
	}

	public String getUserId() {
		return userId;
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

	public void setFileLength(long fileLength) {
		this.fileLength = fileLength;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setLocalFilepath(String localFilepath) {
		this.localFilepath = localFilepath;
	}

	public void setMd5Code(String md5Code) {
		this.md5Code = md5Code;
	}

	public void setMediaId(int mediaId) {
		this.mediaId = mediaId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public void setMsgState(int msgState) {
		this.msgState = msgState;
	}

	public void setMsgTime(String msgTime) {
		this.msgTime = msgTime;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public void setNotification(int notification) {
		this.notification = notification;
	}

	public void setPercent(int percent) {
		this.percent = percent;
	}

	public void setPlayState(int playState) {
		this.playState = playState;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public void setTimeLength(long timeLength) {
		this.timeLength = timeLength;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * Prints the fields from id through comeFlag only. createTime, msgTime, notification,
	 * playState and receiver do not appear in the output.
	 */
	@Override
	public String toString() {
		return "MessageEntity [id=" + id + ", msgId=" + msgId + ", mediaId="
				+ mediaId + ", groupId=" + groupId + ", userId=" + userId
				+ ", downloadUrl=" + downloadUrl + ", localFilepath="
				+ localFilepath + ", msgType=" + msgType + ", msgState="
				+ msgState + ", percent=" + percent + ", fileLength="
				+ fileLength + ", timeLength=" + timeLength + ", md5Code="
				+ md5Code + ", comeFlag=" + comeFlag + "]";
	}

	public static final String DB_TABLE_NAME = "tab_msg_info";

	/**
	 * The values msgType is compared against. A message made by the no-arg constructor has msgType
	 * "" and matches none of them.
	 */
	public static final String MSG_TYPE_TEXT = "text";
	public static final String MSG_TYPE_AUDIO = "audio";
	public static final String MSG_TYPE_IMAGE = "image";
	public static final String MSGTYPE_FILE = "file";
	public static final String COUNT_TABLE_NAME = "tab_msg_count";

	/**
	 * Creates a table with an autoincrement id and one integer msgcount column. IF NOT EXISTS
	 * makes running the statement again a no-op once the table exists.
	 */
	public static String getCreateCountTableSQL() {
		return "CREATE table IF NOT EXISTS " + COUNT_TABLE_NAME + " ( "
				+ " id  INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "msgcount INTEGER" + ")";
	}

	/**
	 * The column names match the field names, but mediaId, playState and receiver have no columns,
	 * and owner has no field. The state, size and flag columns fall back to 0 when an insert
	 * leaves them out.
	 */
	public static String getCreateTableSQL() {
		return "CREATE table IF NOT EXISTS "
				+ DB_TABLE_NAME
				+ " ( "
				+ " id  INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "msgId TEXT, "
				+ " groupId TEXT, "
				+ " userId TEXT, "
				+ " downloadUrl TEXT, "
				+ " localFilepath TEXT, "
				+ "msgType TEXT, "
				+ "msgState INTEGER DEFAULT 0, "
				+ " percent INTEGER DEFAULT 0, "
				+ "fileLength INTEGER DEFAULT 0, "
				+ "timeLength INTEGER DEFAULT 0, "
				+ " comeFlag INTEGER DEFAULT 0, "
				+ " createTime INTEGER DEFAULT 0, " // 本地创建时间key
				+ " md5Code TEXT, "
				+ " msgTime TEXT, "
				+ " notification INTEGER, " + "owner TEXT)";
	}

}
