/*
 * Handles a MINA client connection for instant messaging. Each incoming frame arrives as one
 * string and is split on "$$" into segments. A segment is handled in one of three ways:
 * acknowledged and broadcast as a location report; parsed as a chat message whose media is
 * downloaded before it is stored, broadcast and acknowledged; or broadcast as a reply when it
 * carries ACK. messageReceived and sessionIdle share loggedIn and heartbeatMissCount: idle events
 * send login packets until a frame containing "login" arrives, then send counted heartbeats until
 * a heartbeat ACK resets the count. setSession records the session whose logout frames are
 * honoured.
 */
package com.jalriren.app.protocol;

import android.content.Context;
import android.content.Intent;

import com.jalriren.app.BaseApplication;
import com.jalriren.app.dao.ChatMessageDao;
import com.jalriren.app.http.RequestFactory;
import com.jalriren.app.http.callback.DownloadCallback;
import com.jalriren.app.http.request.HttpRequest;
import com.jalriren.app.http.request.PostRequest;
import com.jalriren.app.ui.entity.MessageEntity;
import com.jalriren.app.util.DateFormats.StoragePaths;
import com.jalriren.app.util.Logger;
import com.jalriren.app.util.Logger2;
import com.jalriren.app.util.PrefsHelper;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import okhttp3.Call;

import org.apache.mina.common.IdleStatus;
import org.apache.mina.common.IoHandlerAdapter;
import org.apache.mina.common.IoSession;

public class SocketClientHandler extends IoHandlerAdapter {
	private Context appContext;

	private ChatMessageDao messageRepository;

	private PrefsHelper settings;

	public boolean loggedIn = false;

	public int heartbeatMissCount = 0;
	/**
	 * Stays null until setSession is called; while it is null, logout frames from any session are
	 * honoured.
	 */
	private IoSession session = null;

	private static SocketClientHandler instance;

	private SocketClientHandler(Context context) {
		this.appContext = context;

		settings = PrefsHelper.getInstance(appContext);
		// Writes the sound preference as true each time this constructor runs, which is at most
		// once because getInstance keeps the first instance.
		settings.putBoolean("sound", true);

		messageRepository = ((BaseApplication) context.getApplicationContext())
				.getDbHelper();
	}

	/**
	 * The context from the first call is kept, and later callers' contexts are ignored.
	 */
	public static synchronized SocketClientHandler getInstance(Context context) {
		if (instance == null)
			instance = new SocketClientHandler(context);

		return instance;
	}

	private void broadcastMessage(MessageEntity message) {
		Intent intent = new Intent();
		intent.setAction("com.jalriren.app.im.MESSAGE_RECEIVED");
		intent.putExtra("message", message);
		appContext.sendBroadcast(intent);
	}

	private void downloadMedia(final MessageEntity message,
			final String ackMessage) {
		String parentPath = null;
		String filename = null;
		if (message.getMsgType().equals("image")) {
			String account = ImPrefs.getString(appContext, ImPrefs.KEY_ACCOUNT);

			File accountDir = new File(StoragePaths.imageDir + File.separator
					+ account);
			File imageDir = new File(StoragePaths.imageDir + File.separator
					+ account + File.separator + message.getUserId());
			// This is a canonical containment check: a userId such as "../other" resolves outside
			// accountDir, so the message is dropped with no download, broadcast or ack.
			if (!isWithinDir(accountDir, imageDir)) {
				Logger2.info("图片目录无效：" + message.getUserId());
				return;
			}
			// mkdir creates only one level, so the account directory must exist before the
			// per-user directory beneath it is made.
			if (!accountDir.exists())
				accountDir.mkdir();
			if (!imageDir.exists())
				imageDir.mkdir();

			parentPath = imageDir.getAbsolutePath() + File.separator;
			filename = UUID.randomUUID().toString() + ".jpg";
		} else {
			// Every type other than image is saved as an .amr file in the voice directory.
			parentPath = StoragePaths.voiceDir + File.separator;
			filename = UUID.randomUUID().toString() + ".amr";
		}
		// The local path is set before the download starts, so the message that is later stored or
		// broadcast points at where the file is written.
		message.setLocalFilepath(parentPath + filename);
		message.setNotification(1);

		HttpRequest request = RequestFactory.createPostRequest();
		request.setUrl(message.getDownloadUrl() + "&format=json");
		((PostRequest) request).build().execute(
				new DownloadCallback(parentPath, filename) {
					@Override
					public void onProgress(float downloadRate, long pos) {
					}
					@Override
					public void onError(Call call, Exception ex) {
					}
					@Override
					public void onResponse(File file) {
						Logger2.info("文件下载完成 路径："+ file.getAbsolutePath());
						// Images are broadcast without a database update. Other types are
						// broadcast only if insertMessage succeeds. The ack goes out only
						// after a finished download, never from onError.
						if (message.getMsgType().equals("image")
								|| messageRepository
										.insertMessage(message))
							broadcastMessage(message);
						ImPushManager.sendRequest(appContext, ackMessage);
					}
				});
	}

	/**
	 * Compares canonical paths, so "." and ".." are resolved first; the separator suffix stops
	 * "/a/bc" from counting as inside "/a/b". An IOException counts as outside.
	 */
	private static boolean isWithinDir(File baseDir, File target) {
		try {
			String basePath = baseDir.getCanonicalPath();
			String targetPath = target.getCanonicalPath();
			return targetPath.equals(basePath)
					|| targetPath.startsWith(basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	public void setSession(IoSession session) {
		this.session = session;
	}

	@Override
	public void messageReceived(IoSession session, Object obj) throws Exception {
		String line = obj.toString();
		Logger.log("MinaClientHandler", "messageReceived(session:"+session+"):" + line, null);

		// A logout frame starts a "$$"-separated segment; the word inside another frame's field is no logout
		boolean logout = ("$$" + line).contains("$$logout");
		//来自其他会话的logout不予处理
		if(logout && this.session!=null && !this.session.equals(session)){
			Logger.log("MinaClientHandler", "session not match,return):" , null);
			return;
		}

		// Java's split drops trailing empty strings, so "a$$b$$" yields the two segments "a" and
		// "b".
		String[] messages = line.split("\\$\\$");

		// Any line containing "login" marks the client as logged in; because the logout check runs
		// afterwards, a line holding both ends with loggedIn false.
		if(line.contains("login")){
			this.loggedIn = true;
			this.heartbeatMissCount = 0;
		}

		if(logout){
			Intent intent = new Intent();
			intent.setAction("com.jalriren.app.im.ACTION_LOGOUT");
			appContext.sendBroadcast(intent);

			this.loggedIn = false;
		}

		for (int i = 0; i < messages.length; ++i) {
			MessageBuilder builder = new MessageBuilder();
			if (!messages[i].contains("ACK")) {
				if (messages[i].startsWith("addrreport") ){
					try {
						// Fields are split on a single "$": fields 1 and 2 go into the ack, and
						// fields 4 to 6, 8 and 9 are key=value pairs whose values are broadcast.
						// The ack is sent before those values are read, so a segment with too few
						// fields may still be acknowledged; the exception is swallowed and nothing
						// is broadcast.
						String[] array = messages[i].split("\\$");
						String ackMessage = builder.buildAck("addrreport", array[1],array[2]);

						ImPushManager.sendRequest(appContext, ackMessage);

						Intent intent = new Intent();
						intent.setAction("com.jalriren.app.im.ACTION_ADDRREPORT");
						intent.putExtra("imei", array[4].split("=")[1]);
						intent.putExtra("time", array[5].split("=")[1]);
						intent.putExtra("type", array[6].split("=")[1]);
						intent.putExtra("lon", array[8].split("=")[1]);
						intent.putExtra("lat", array[9].split("=")[1]);
						appContext.sendBroadcast(intent);
					}catch (Exception e){}

				} else {
					MessageEntity messageEntity = builder
							.parseGroupChat(messages[i]);
					// Segments that parseGroupChat cannot turn into a message are skipped without
					// an ack.
					if (messageEntity != null) {
						// State 3 and the local receive time are set before the download, so they
						// travel with the stored and broadcast message.
						messageEntity.setMsgState(3);
						messageEntity.setCreateTime(System.currentTimeMillis());

						String ackMessage = builder.buildAck("groupchat",
								messageEntity.getMsgId(),
								builder.extractField(messages[i]));
						// Photo segments switch to type image and a photomsg ack; every other
						// parsed segment keeps the groupchat ack, and downloadMedia treats it as
						// voice unless its parsed type is already image.
						if (messages[i].startsWith("photomsg")) {
							messageEntity.setMsgType("image");
							ackMessage = builder.buildAck("photomsg",
									messageEntity.getMsgId(),
									builder.extractField(messages[i]));
						}
						downloadMedia(messageEntity, ackMessage);
					}
				}
			} else {
				// Tests the whole line. Each ACK segment is broadcast once as a reply.
				if (line.startsWith("heartbeat")) {
					// Resetting the count here keeps sessionIdle from closing the session on the
					// next idle event.
					this.heartbeatMissCount = 0;
				}

					Intent intent = new Intent();
					intent.setAction("com.jalriren.app.im.REPLY_RECEIVED");
					intent.putExtra("message", messages[i]);
					appContext.sendBroadcast(intent);

			}
		}

		// The parent handler receives the whole line, not the individual segments.
		super.messageReceived(session, line);
	}

	@Override
	public void messageSent(IoSession session, Object obj) throws Exception {
		Logger2.info("messageSent:" + obj.toString());
		super.messageSent(session, obj);
	}

	@Override
	public void sessionIdle(IoSession session, IdleStatus status) {
		System.err.println("-客户端与服务端连接[空闲] - " + status.toString());
		try {
			// The count rises by one for each heartbeat sent while logged in: after three
			// unanswered heartbeats it reaches 3, and the next idle event closes the session.
			if (this.heartbeatMissCount > 2) {
				session.close();
			}

			if (session != null && session.isConnected()) {
				String cmd = "";
				if (loggedIn) {
					String account = ImPrefs.getString(appContext, ImPrefs.KEY_ACCOUNT);
					MessageBuilder builder = new MessageBuilder();
					cmd = builder.buildHeartbeat(builder.timeStamp(),
							account);
					session.write(cmd);
					this.heartbeatMissCount++;
					cmd="空闲时发送心跳包:"+cmd;
				} else {
					String account = ImPrefs.getString(appContext, ImPrefs.KEY_ACCOUNT);
					MessageBuilder builder = new MessageBuilder();
					cmd = builder.buildLogin(builder.timeStamp(), account);
					session.write(cmd);
					cmd="空闲时发送登录包:"+cmd;
				}
				Logger.log("MinaClientHandler",cmd , null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure while building or writing a packet closes the session immediately.
			session.close(true);
		}
	}

}
