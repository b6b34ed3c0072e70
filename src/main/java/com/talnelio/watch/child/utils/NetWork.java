/*
 * Keeps one socket connection to the server, builds every outgoing JSON command and routes every
 * incoming reply or push by its code string. Static get...Packet builders produce MyPacket
 * objects, which go out through send; after a reconnect the first packet goes out from the connect
 * listener instead. Incoming commands reach onReceived, which acknowledges R_ replies by id and
 * hands them to dealCommand, which either re-posts them on EventBus as typed objects or updates
 * databases, caches, broadcasts and notifications. Avatar and audio data move in numbered 1-based
 * blocks, one exchange per block, and the static maps hold pending blocks between replies.
 */
package com.talnelio.watch.child.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valmedex.client.tcp.ClientConfig;
import com.valmedex.client.tcp.CommandListener;
import com.valmedex.client.tcp.ConnectListener;
import com.valmedex.client.tcp.SocketClient;
import com.talnelio.watch.child.dbs.ChildDAOImpl;
import com.talnelio.watch.child.dbs.FamilyDAOImpl;
import com.talnelio.watch.child.dbs.MessageDAOImpl;
import com.talnelio.watch.child.dbs.QuietTimeDAOImpl;
import com.talnelio.watch.child.dbs.SetDAOImpl;
import com.talnelio.watch.child.dbs.TldDataDAOImpl;
import com.talnelio.watch.child.dbs.VoiceDAOImpl;
import com.talnelio.watch.child.entity.Child;
import com.talnelio.watch.child.entity.Event;
import com.talnelio.watch.child.entity.FamilyNumber;
import com.talnelio.watch.child.entity.Fence;
import com.talnelio.watch.child.entity.FenceArea;
import com.talnelio.watch.child.entity.LocMark;
import com.talnelio.watch.child.entity.Message;
import com.talnelio.watch.child.entity.MyPacket;
import com.talnelio.watch.child.entity.QuietTime;
import com.talnelio.watch.child.entity.ReturnCreateChild;
import com.talnelio.watch.child.entity.ReturnCreateFDB;
import com.talnelio.watch.child.entity.ReturnCreateFenceArea;
import com.talnelio.watch.child.entity.ReturnCreateLocMark;
import com.talnelio.watch.child.entity.ReturnDeleteChild;
import com.talnelio.watch.child.entity.ReturnDeleteLocMark;
import com.talnelio.watch.child.entity.ReturnFindPwd;
import com.talnelio.watch.child.entity.ReturnGetBVC;
import com.talnelio.watch.child.entity.ReturnGetBluetooth;
import com.talnelio.watch.child.entity.ReturnGetFenceArea;
import com.talnelio.watch.child.entity.ReturnGetHisLoc;
import com.talnelio.watch.child.entity.ReturnGetLocs;
import com.talnelio.watch.child.entity.ReturnGetTND;
import com.talnelio.watch.child.entity.ReturnGetTVC;
import com.talnelio.watch.child.entity.ReturnGetWifi;
import com.talnelio.watch.child.entity.ReturnLogin;
import com.talnelio.watch.child.entity.ReturnNotifyOP;
import com.talnelio.watch.child.entity.ReturnPushFM;
import com.talnelio.watch.child.entity.ReturnPushMR;
import com.talnelio.watch.child.entity.ReturnPushTS;
import com.talnelio.watch.child.entity.ReturnQueryChilds;
import com.talnelio.watch.child.entity.ReturnQueryFM;
import com.talnelio.watch.child.entity.ReturnQueryLocMark;
import com.talnelio.watch.child.entity.ReturnQueryMR;
import com.talnelio.watch.child.entity.ReturnQueryTS;
import com.talnelio.watch.child.entity.ReturnRegister;
import com.talnelio.watch.child.entity.ReturnSetDT;
import com.talnelio.watch.child.entity.ReturnSetFM;
import com.talnelio.watch.child.entity.ReturnSetMR;
import com.talnelio.watch.child.entity.ReturnSetTS;
import com.talnelio.watch.child.entity.ReturnUpdateChild;
import com.talnelio.watch.child.entity.ReturnUpdateLocMark;
import com.talnelio.watch.child.entity.ReturnUpdatePwd;
import com.talnelio.watch.child.entity.Set;
import com.talnelio.watch.child.entity.TldData;
import com.talnelio.watch.child.entity.Voice;
import com.talnelio.watch.child.entity.Wifi;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * There is one shared instance, obtained through newInstance. The socket client, the kick-off flag
 * and the block maps are static, so their state is shared at class level and not per instance.
 */
public class NetWork implements MyConstants {
	/**
	 * Set only by the two-argument send and read by the one-argument send for its
	 * ACTION_CLIENT_NULL broadcast. It stays null until the two-argument send has run once.
	 */
	private Context mContext;
	private static NetWork mInstance;
	/**
	 * Replaced on every call to send(packet, context) and set to null by stopNetWork and destory.
	 * send, isLogined, setHeatPeriod and destory test it for null before using it.
	 */
	private static SocketClient client;
	/**
	 * Stamped on every received command, heart-beat replies included, and read only by isOverTime.
	 * It is 0 until the first command arrives.
	 */
	private long lastCommandTime;
	/**
	 * stopNetWork sets this to true, and only a successful R_LOGIN in dealCommand sets it back to
	 * false. While it is true, isLogined answers false even when a connected client exists.
	 */
	private static boolean isKot = false;
	// 需要分段传输的数据对象
	private static volatile LongSparseArray<List<MyPacket>> myPacketMap = new LongSparseArray<List<MyPacket>>();
	/**
	 * Voices waiting for the final U_AUDIO reply, keyed by a long ID. UpdateVoiceThread removes an
	 * entry once the voice is written back. volatile only makes the field reference visible across
	 * threads; calls into these maps from socket callbacks and worker threads are not serialized
	 * by it.
	 */
	private static volatile LongSparseArray<Voice> voiceMap = new LongSparseArray<Voice>();
	// 需要存放临时bytes的对象
	private static volatile LongSparseArray<byte[][]> byteMap = new LongSparseArray<byte[][]>();

	/**
	 * 3 * 60 = 180. New clients always start with this heart period, and setHeatPeriod can change
	 * it only on the client that is live at the time.
	 */
	private static final int HEART_BEAT = 3 * 60;

	/**
	 * Creates the instance lazily. The second null check inside the class lock stops two threads
	 * that passed the first check from each building an instance.
	 */
	public static NetWork newInstance() {
		if (mInstance == null) {
			synchronized (NetWork.class) {
				if (mInstance == null) {
					mInstance = new NetWork();
				}
			}
		}
		return mInstance;
	}

	private NetWork() {
		super();
	}

	/**
	 * Runs on the worker thread started by send(packet, context). It builds a fresh configuration
	 * from shared preferences, creates the client, registers both listeners and starts connecting.
	 */
	private void connect(final MyPacket parket,final Context context) {
		ClientConfig clientConfig = new ClientConfig();
		String host = SPUtil.getString(context, "serverIP");
		// An empty or missing stored host falls back to Util.HOST.
		clientConfig.host = TextUtils.isEmpty(host) ? Util.HOST : host;
		String port = SPUtil.getString(context, "serverPort");
		// "8080" parses to 8080. An empty string, or "80a", falls back to Util.PORT. isDigitsOnly
		// treats "" as digits, which is why the empty test comes first. A digit string beyond int
		// range makes Integer.parseInt throw.
		clientConfig.port = TextUtils.isEmpty(port) || !TextUtils.isDigitsOnly(port) ? Util.PORT : Integer.parseInt(port);
		clientConfig.connectTimeout = 3; // 连接超时
		clientConfig.reconnectPeriod = 10; // 重连间隔
		clientConfig.heartPeriod = HEART_BEAT; // 心跳间隔
		clientConfig.reSendPeriod = 30; // 检查回复列表的间隔
		clientConfig.survial = 90; // 消息指令超时没有回复就丢弃
		clientConfig.receiveBufferSize = 1024; // 接收缓存大小1k
		clientConfig.protocolHead = "YLF"; // 数据包协议 头
		clientConfig.compressSize = 1024; // 大于1k就压缩
		clientConfig.heartCode = "BT";
	
		// The static client reference is replaced here. Both listeners are registered before
		// client.connect() is called, so they are in place for the first connection event.
		client = new SocketClient(clientConfig);
		client.setConnectListener(new ConnectListener() {

			@Override
			public void onConnected() {
				// Sends the packet captured when connect was called, whenever this listener fires.
				// The binary argument is an empty array, so only the JSON part of the packet
				// travels on this path.
				client.send(parket.getJsonObject(), parket.isNeedReply(), parket.isAfterLogin(),new byte[0][]); 
			}
		});

		client.setCommandListener(new CommandListener() {

			@Override
			public void onReceived(JSONObject json, byte[][] bins) {
				// Every command refreshes the timestamp before any parsing, so even an unhandled
				// code keeps isOverTime false.
				lastCommandTime = System.currentTimeMillis();
				Log.i("info","receive command:"+json.toJSONString());
				
				String code = json.getString("code");
				// Replies whose code starts with R_ and that carry an id are passed to
				// client.addReply. The heart-beat reply R_BT is excluded, and that exclusion
				// ignores case.
				if (code.startsWith("R_")) {
					if (json.containsKey("id")&&!code.equalsIgnoreCase("R_BT")) {
						long id = json.getLongValue("id");
						client.addReply(id);
					}
				}

				// Dispatch runs after the reply bookkeeping, on whatever thread delivered the
				// command.
				dealCommand(context, code, json, bins);
			}
		});
		client.connect();
	}

	/**
	 * Sends only through an existing client. A null packet is logged and dropped. With no client,
	 * the packet is attached to an ACTION_CLIENT_NULL broadcast that uses mContext, the context
	 * from the last two-argument send.
	 */
	public void send(MyPacket packet) {
		if (client != null) {
			if (packet != null) {
				Log.i("info","send command:"+packet.getJsonObject().getString("code"));
				// Unlike the reconnect path in connect, this passes the packet's own binary
				// blocks. The block uploads therefore use this method.
				client.send(packet.getJsonObject(), packet.isNeedReply(), packet.isAfterLogin(), packet.getBins());
			}else{
				Log.i("空包不发送....");
			}
		} else {
			Log.i("info", "connect error");
			SendBroadcasts.sendAction(mContext, "ACTION_CLIENT_NULL",packet);
		}
	}

	/**
	 * Reconnect path. It tears down any live client and connects again on a new thread, and
	 * connect then sends this packet once the listener reports the connection. The packet must not
	 * be null, because its code is read for logging first.
	 */
	public void send(final MyPacket packet,final Context context) {
		mContext = context;
		Log.i("info","send command:"+packet.getJsonObject().getString("code"));
		// A client that is already destroyed is left alone. Either way the reference is replaced
		// later inside connect.
		if (client != null && !client.isDestory()) {
			client.destory();
			client = null;
		}
		// Returns at once. Between the client being cleared above and its reassignment inside
		// connect, the one-argument send takes the ACTION_CLIENT_NULL branch.
		new Thread(new Runnable() {

			@Override
			public void run() {
				connect(packet,context);

			}
		}).start();

		if (packet.getJsonObject().getString("code").equalsIgnoreCase("LOGIN")) {
		}
	}

	/**
	 * All four conditions must hold: a client exists, no kick-off is recorded, the client reports
	 * a connection, and the client has been marked logged in by R_LOGIN or R_BT.
	 */
	public boolean isLogined() {
		return client != null && !isKot && client.isConnected() && client.isLogined();
	}

	/**
	 * Clears the client's login flag before destroying it, then records the kick-off. Only a later
	 * successful R_LOGIN lets isLogined return true again.
	 */
	public void stopNetWork() {
		if (client != null) {
			client.setLogined(false);
			client.destory();
			client = null;
		}
		isKot = true;
	}

	/**
	 * Does nothing when no client exists. The next client built by connect starts again with
	 * HEART_BEAT.
	 */
	public void setHeatPeriod(int period) {
		if(client != null){
			client.setHeartPeriod(period);
		}
	}
	public boolean isKot() {
		return isKot;
	}

	public boolean isOverTime() {
		// currentTimeMillis is in milliseconds, so the threshold is 198 seconds since the last
		// received command. Because lastCommandTime starts at 0, this is true before anything has
		// been received.
		return System.currentTimeMillis() - lastCommandTime >= 198000L;
	}

	/**
	 * Unlike stopNetWork, this leaves isKot unchanged and does not clear the client's login flag
	 * first.
	 */
	public void destory() {
		if (client != null) {
			client.destory();
			client = null;
		}
 
	}

	/**
	 * Splits the image into 20 KB (20480-byte) blocks. For example, 51200 bytes give blocks of
	 * 20480, 20480 and 10240 bytes. An empty array gives an empty list.
	 */
	public static List<byte[]> getBitmapBytes(byte[] bitmap) {
		List<byte[]> list = new ArrayList<byte[]>();
		for (int i = 0; i < bitmap.length; i = i + 20 * 1024) {
			// j is the block number of offset i, because i always advances in whole block steps.
			// The if chooses between a full block and the shorter tail.
			int j = i / (20 * 1024);
			if (bitmap.length >= (j + 1) * 20 * 1024) {
				list.add(Arrays.copyOfRange(bitmap, j * 20 * 1024, (j + 1) * 20 * 1024));
			} else {
				list.add(Arrays.copyOfRange(bitmap, j * 20 * 1024, bitmap.length));
			}
		}
		return list;
	}

	/**
	 * Same split as getBitmapBytes, but with 2048-byte blocks. For example, 5000 bytes give 2048,
	 * 2048 and 904.
	 */
	public static List<byte[]> getAudioBytes(byte[] audio) {
		List<byte[]> list = new ArrayList<byte[]>();
		// Logs the first 20 characters of the hex dump, each byte taking three characters ("XX ").
		// The audio is converted to hex in full first.
		Log.d("发送音频的十六进制字符串：" + binaryToHexString(audio).substring(0, 20));
		for (int i = 0; i < audio.length; i = i + 2 * 1024) {
			int j = i / (2 * 1024);
			if (audio.length >= (j + 1) * 2 * 1024) {
				list.add(Arrays.copyOfRange(audio, j * 2 * 1024, (j + 1) * 2 * 1024));
			} else {
				list.add(Arrays.copyOfRange(audio, j * 2 * 1024, audio.length));
			}
		}
		return list;
	}

	/**
	 * Returns a new array holding b1 followed by b2. Neither input is modified.
	 */
	public static byte[] byteMerger(byte[] b1, byte[] b2) {
		byte[] b3 = new byte[b1.length + b2.length];
		System.arraycopy(b1, 0, b3, 0, b1.length);
		System.arraycopy(b2, 0, b3, b1.length, b2.length);
		return b3;
	}

	/**
	 * Concatenates the blocks in order. For example, blocks of 3, 0 and 2 bytes give a 5-byte
	 * array. It returns null when bins is null or any block is null, and a zero-length array when
	 * bins is empty.
	 */
	public static byte[] byteMerger(byte[][] bins) {
		byte[] result = null;
		if (bins != null) {
			int length = 0;
			int i;
			for (i = 0; i < bins.length; i++) {
				// The first pass only measures. A missing block stops the merge before anything is
				// allocated, so a partial download never produces a partial result.
				if (bins[i] == null) {
					return result;
				}

				length += bins[i].length;
			}

			result = new byte[length];
			length = 0;

			for (i = 0; i < bins.length; i++) {
				System.arraycopy(bins[i], 0, result, length, bins[i].length);
				length += bins[i].length;
			}
		}
		return result;
	}

	/**
	 * Moves file, media and database work to a new thread, so the calling thread only starts the
	 * save.
	 */
	private void saveAudio(Context context, long audioID, String imei, byte[] bytes, int blockCount) {
		new Thread(new SaveVoiceThread(context, audioID, imei, bytes, blockCount)).start();
	}

	/**
	 * Writes a downloaded voice to disk, works out its length, stores it, flags the child and
	 * raises a message. Each step depends on the file written first.
	 */
	private class SaveVoiceThread implements Runnable {

		private Context context;

		private long audioID;
		private String imei;
		private byte[] bytes;
		private int blockCount;

		public SaveVoiceThread(Context context, long audioID, String imei, byte[] bytes, int blockCount) {
			this.context = context;
			this.audioID = audioID;
			this.imei = imei;
			this.bytes = bytes;
			this.blockCount = blockCount;
		}

		@Override
		public void run() {
			try {
				// The per-imei audio folder is created on demand before saveFile writes into it.
				String mDir = FileUtil.getAudioFolder(context, imei);
				File dir = new File(mDir);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				String fileName = FileUtil.getAudioFileName(audioID);
				FileUtil.saveFile(bytes, mDir, fileName);
				// Starts as blockCount, so blockCount becomes the stored seconds value if
				// MediaPlayer cannot open the file. Otherwise getDuration's milliseconds are
				// converted, for example 4500 becomes 4.5.
				float dura = blockCount;
				MediaPlayer mMediaPlayer = new MediaPlayer();
				try {
					mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					mMediaPlayer.setDataSource(FileUtil.getAudioPath(context, imei, audioID));
					mMediaPlayer.prepare();
					dura = mMediaPlayer.getDuration() * 1.0f / 1000;
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The player is released in finally, so it is freed whether or not prepare
					// succeeded.
					mMediaPlayer.release();
				}
				Voice voice = new Voice();
				voice.setAudioID(audioID);
				voice.setFromWatch(true);
				voice.setHasPlayed(false);
				voice.setImei(imei);
				// The voice belongs to the phone number of the current login, as do the message
				// and children handled elsewhere in this class.
				voice.setLoginID(Util.getPhone(context));
				voice.setSendingState(2);
				voice.setTime(DateUtil.getTimeId());
				voice.setFilePath(FileUtil.getAudioPath(context, imei, audioID));
				// 计算声音时长
				voice.setSeconds(dura);
				new VoiceDAOImpl(context).insertVoice(voice);
				// 修改列表信息
				Child child = Util.getChildByImei(context, imei);
				// Util.getChildByImei must find a child for this imei, because the result is
				// dereferenced at once to set the new-voice flag before the children list refresh
				// is broadcast.
				child.settNewVoice(true);
				new ChildDAOImpl(context).updateChild(child);
				SendBroadcasts.sendAction(context, "com.talnelio.child.watch.ACTION_CHILDREN_REFRESH");

				// 消息
				Message message = new Message();
				// The same type value 6 goes to setType, getTitle and getContent, so the three
				// stay consistent. The message is stored under the current login phone.
				message.setImei(imei);
				message.setTime(DateUtil.getTimeId());
				message.setType(6);
				message.setTitle(Util.getTitle(context, 6));
				message.setContent(Util.getContent(context, imei, 6));
				new MessageDAOImpl(context).insertMessage(Util.getPhone(context), message);
				SendBroadcasts.sendAction(context, "com.talnelio.child.watch.ACTION_MESSAGE_DB_CHANGED");

				// 显示通知
				if (!Util.isAppBroughtToBackground(context)) {
					// When isAppBroughtToBackground returns false, an in-app broadcast carries the
					// message. Otherwise a system notification is posted.
					SendBroadcasts.sendPushAudio(context, message);
				} else {
					Notify.notifyVoice(context, message);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Matches codes with equalsIgnoreCase in a single if-else chain, so each code runs at most one
	 * branch. R_BT is the one exact-case match. Plain replies become typed EventBus posts; pushes
	 * and block transfers go to the deal... methods.
	 */
	private void dealCommand(Context context, String code, JSONObject json, byte[][] bins) {
		if (code.equalsIgnoreCase("R_REG")) {
			// 返回注册命令
			EventBus.getDefault().post(JSON.parseObject(json.toJSONString(), ReturnRegister.class));
		} else if (code.equalsIgnoreCase("R_F_PASSWORD")) {
			EventBus.getDefault().post(JSON.parseObject(json.toJSONString(), ReturnFindPwd.class));
		} else if (code.equalsIgnoreCase("R_LOGIN")) {
			ReturnLogin mReturn = JSON.parseObject(json.toJSONString(), ReturnLogin.class);
			Log.d(JSON.toJSONString(mReturn.getBody().getChildrens()));
			EventBus.getDefault().post(mReturn);
			// Status "0" is the success value tested by every handler in this class. Only a
			// successful login marks the client logged in and clears the kick-off flag, and the
			// event is posted before either change.
			if (mReturn.getBody().getStatus().equals("0")) {
				client.setLogined(true);
				isKot = false;
			}
		} else if (code.equalsIgnoreCase("R_U_PWD")) {
			EventBus.getDefault().post(JSON.parseObject(json.toJSONString(), ReturnUpdatePwd.class));
		}

		else if (code.equalsIgnoreCase("R_S_FM")) {
			EventBus.getDefault().post(JSON.parseObject(json.toJSONString(), ReturnSetFM.class));
		} else if (code.equalsIgnoreCase("R_Q_FM")) {
			EventBus.getDefault().post(JSON.parseObject(json.toJSONString(), ReturnQueryFM.class));
		} else if (code.equalsIgnoreCase("P_FM")) {
			// P_ codes are unsolicited pushes and are not acknowledged through addReply in
			// onReceived.
			dealPushFamilyNumber(context, json, bins);
		}

		else if (code.equalsIgnoreCase("R_S_MR")) {
			EventBus.getDefault().post(JSON.parseObject(json.toJSONString(), ReturnSetMR.class));
		} else if (code.equalsIgnoreCase("R_Q_MR")) {
			EventBus.getDefault().post(JSON.parseObject(json.toJSONString(), ReturnQueryMR.class));
		} else if (code.equalsIgnoreCase("P_MR")) {
			dealPushQuietTimes(context, json, bins);
		}

		else if (code.equalsIgnoreCase("R_N_OP")) {
			EventBus.getDefault().post(JSON.parseObject(json.toJSONString(), ReturnNotifyOP.class));
		}

		else if (code.equalsIgnoreCase("R_S_TS")) {
			EventBus.getDefault().post(JSON.parseObject(json.toJSONString(), ReturnSetTS.class));
		} else if (code.equalsIgnoreCase("R_Q_TS")) {
			// The query result is stored through SetDAOImpl instead of being posted on EventBus.
			dealReturnQueryParameter(context, json, bins);
		} else if (code.equalsIgnoreCase("P_TS")) {
			dealPushParameter(context, json, bins);
		}

		else if (code.equalsIgnoreCase("R_S_DT")) {
			EventBus.getDefault().post(JSON.parseObject(json.toJSONString(), ReturnSetDT.class));
		}

		else if (code.equalsIgnoreCase("R_G_BVC")) {
			EventBus.getDefault().post(JSON.parseObject(json.toJSONString(), ReturnGetBVC.class));
		} else if (code.equalsIgnoreCase("R_G_TVC")) {
			EventBus.getDefault().post(JSON.parseObject(json.toJSONString(), ReturnGetTVC.class));
		}

		else if (code.equalsIgnoreCase("R_C_CHILDREN") || code.equalsIgnoreCase("R_C_CHILDREN2")) {
			// Both child-creation replies, by scan and by hand, map to the same return type.
			EventBus.getDefault().post(JSON.parseObject(json.toJSONString(), ReturnCreateChild.class));
		} else if (code.equalsIgnoreCase("R_U_CHILDREN")) {
			EventBus.getDefault().post(JSON.parseObject(json.toJSONString(), ReturnUpdateChild.class));
		} else if (code.equalsIgnoreCase("R_D_CHILDREN")) {
			EventBus.getDefault().post(JSON.parseObject(json.toJSONString(), ReturnDeleteChild.class));
		} else if (code.equalsIgnoreCase("R_Q_CHILDREN")) {
			dealReturnQueryChildren(context, json, bins);
		} else if (code.equalsIgnoreCase("R_U_CHILDREN_AVATAR")) {
			dealReturnUpdateHead(context, json, bins);
		} else if (code.equalsIgnoreCase("R_G_CHILDREN_AVATAR")) {
			dealReturnGetHead(context, json, bins);
		}

		else if (code.equalsIgnoreCase("R_C_FENCE_AREA")) {
			EventBus.getDefault().post(JSON.parseObject(json.toJSONString(), ReturnCreateFenceArea.class));
		} else if (code.equalsIgnoreCase("R_G_FENCE_AREA")) {
			EventBus.getDefault().post(JSON.parseObject(json.toJSONString(), ReturnGetFenceArea.class));
		}

		else if (code.equalsIgnoreCase("R_C_LOCMARK")) {
			EventBus.getDefault().post(JSON.parseObject(json.toJSONString(), ReturnCreateLocMark.class));
		} else if (code.equalsIgnoreCase("R_U_LOCMARK")) {
			EventBus.getDefault().post(JSON.parseObject(json.toJSONString(), ReturnUpdateLocMark.class));
		} else if (code.equalsIgnoreCase("R_D_LOCMARK")) {
			EventBus.getDefault().post(JSON.parseObject(json.toJSONString(), ReturnDeleteLocMark.class));
		} else if (code.equalsIgnoreCase("R_Q_LOCMARK")) {
			EventBus.getDefault().post(JSON.parseObject(json.toJSONString(), ReturnQueryLocMark.class));
		}

		else if (code.equalsIgnoreCase("R_C_FDB")) {
			EventBus.getDefault().post(JSON.parseObject(json.toJSONString(), ReturnCreateFDB.class));
		}

		else if (code.equalsIgnoreCase("R_G_TRK_WIFI")) {
			EventBus.getDefault().post(JSON.parseObject(json.toJSONString(), ReturnGetWifi.class));
		} else if (code.equalsIgnoreCase("P_TEVENT")) {
			dealPushEvent(context, json, bins);
		} else if (code.equalsIgnoreCase("P_TND")) {
			dealPushTND(context, json, bins);
		} else if (code.equalsIgnoreCase("R_G_TND")) {
			dealReturnGetTND(context, json, bins);
		} else if (code.equalsIgnoreCase("R_G_LOCS")) {
			EventBus.getDefault().post(JSON.parseObject(json.toJSONString(), ReturnGetLocs.class));
		}

		else if (code.equalsIgnoreCase("R_G_HISLOC")) {
			EventBus.getDefault().post(JSON.parseObject(json.toJSONString(), ReturnGetHisLoc.class));
		}

		else if (code.equalsIgnoreCase("P_KOT")) {
			// Ends the session: the client is destroyed and isKot set before the user is told.
			dealPushKot(context, json, bins);
		}

		else if (code.equalsIgnoreCase("R_U_AUDIO")) {
			dealReturnUpdateAudio(context, json, bins);
		} else if (code.equalsIgnoreCase("P_AUDIO")) {
			dealPushAudio(context, json, bins);
		}

		else if (code.equalsIgnoreCase("R_G_AUDIO")) {
			dealReturnGetAudio(context, json, bins);
		}

		else if (code.equalsIgnoreCase("R_S_ARD")) {
			Log.i("info", json.toJSONString());
		}
		
		else if (code.equalsIgnoreCase("R_G_TRK_BLUETOOTH")) {
			EventBus.getDefault().post(JSON.parseObject(json.toJSONString(), ReturnGetBluetooth.class));
		}
		
		else if (code.equals("R_BT")) {
			Log.i("info", "no command deal method:" + code);
			// The heart-beat reply also marks the client as logged in.
			client.setLogined(true);

		} else {
			// Unknown codes are logged and otherwise ignored. The timestamp and the reply
			// acknowledgement have already been handled in onReceived.
			Log.i("info", "no command deal method:" + code);
		}

	}

	/**
	 * Handles one G_AUDIO block reply. Blocks are stored at blockIndex - 1. For blockCount 3:
	 * reply 1 fills [0] and requests 2, reply 2 fills [1] and requests 3, reply 3 fills [2],
	 * merges, saves, drops the map entry and sends S_ARD.
	 */
	private void dealReturnGetAudio(Context context, JSONObject json, byte[][] bins) {
		JSONObject body = json.getJSONObject("body");
		if (body.getString("status").equals("0")) {
			long audioID = body.getLongValue("audioID");
			String imei = body.getString("imei");
			int blockCount = body.getIntValue("blockCount");
			int blockIndex = body.getIntValue("blockIndex");
			// A block reply without binary data is dropped, and the next block is not requested,
			// so the download stops there.
			if (bins == null || bins.length == 0) {
				Log.i("info", "audio block without data:" + audioID);
				return;
			}
			// On the last block the whole audio is saved, and then an S_ARD packet for the same
			// audio is sent.
			if (blockCount == blockIndex) {
				// A single-block audio is saved straight from bins[0] without going through
				// byteMap.
				if (blockCount == 1) {
					saveAudio(context, audioID, imei, bins[0], blockCount);
				} else {
					byte[][] blocks = byteMap.get(audioID);
					// The buffer must already exist, created by PushAudioThread, and blockIndex
					// must fall within 1..blockCount. If not, the block is discarded.
					if (!isBlockInRange(blocks, blockIndex)) {
						Log.i("info", "audio block out of range:" + audioID);
						return;
					}
					blocks[blockIndex - 1] = bins[0];
					saveAudio(context, audioID, imei, byteMerger(blocks), blockCount);
					// The entry is removed only after the merged copy has been handed to
					// saveAudio.
					byteMap.remove(audioID);
				}
				// 发送音频读取指令
				send(getSetAudioReadPacket(audioID, imei));
			} else {
				byte[][] blocks = byteMap.get(audioID);
				if (!isBlockInRange(blocks, blockIndex)) {
					Log.i("info", "audio block out of range:" + audioID);
					return;
				}
				// Stores a middle block and asks for the following one, so only one block is in
				// flight per audio.
				blocks[blockIndex - 1] = bins[0];
				send(getGetAudioPacket(audioID, imei, blockIndex + 1));
			}
		} else {
			Log.i("info", body.getString("msg"));
		}
	}

	/**
	 * Entry point for a new-audio push. A blockCount below 1 is rejected. The existence check and
	 * the first request happen on a new thread because they touch the database.
	 */
	private void dealPushAudio(Context context, JSONObject json, byte[][] bins) {
		JSONObject body = json.getJSONObject("body");
		long audioID = body.getLongValue("audioID");
		String imei = body.getString("imei");
		int blockCount = body.getIntValue("blockCount");
		if (blockCount < 1) {
			Log.i("info", "audio without blocks:" + audioID);
			return;
		}
		new Thread(new PushAudioThread(context, audioID, imei, blockCount)).start();
	}

	/**
	 * Valid indexes are 1-based. For a buffer of length 3, indexes 1 to 3 pass, while 0 and 4
	 * fail, and a missing buffer always fails.
	 */
	private static boolean isBlockInRange(byte[][] blocks, int blockIndex) {
		return blocks != null && blockIndex >= 1 && blockIndex <= blocks.length;
	}

	/**
	 * index is a 0-based list position. Callers pass the 1-based blockIndex just acknowledged,
	 * which is the list position of the next block. For example, an acknowledgement of block 1
	 * returns list element 1, which is block 2.
	 */
	private static MyPacket getQueuedPacket(long packetID, int index) {
		List<MyPacket> packets = myPacketMap.get(packetID);
		if (packets == null || index < 0 || index >= packets.size()) {
			return null;
		}
		return packets.get(index);
	}

	/**
	 * Decides whether a pushed audio must be downloaded, using the local voice table for the
	 * current login.
	 */
	private class PushAudioThread implements Runnable {

		private Context context;

		private long audioID;
		private String imei;
		private int blockCount;

		public PushAudioThread(Context context, long audioID, String imei, int blockCount) {
			super();
			this.context = context;
			this.audioID = audioID;
			this.imei = imei;
			this.blockCount = blockCount;
		}

		@Override
		public void run() {
			// 音频是否已经存在
			boolean isExit = new VoiceDAOImpl(context).isExist(Util.getPhone(context), imei, audioID);
			// An audio already stored locally is not fetched again; only the S_ARD packet is sent.
			if (isExit) {
				// 发送音频读取指令
				send(getSetAudioReadPacket(audioID, imei));
			} else {
				// Allocates one slot per block before requesting block 1, so dealReturnGetAudio
				// finds the buffer when the first reply arrives.
				byteMap.put(audioID, new byte[blockCount][]);
				send(getGetAudioPacket(audioID, imei, 1));
			}
		}
	}

	/**
	 * Drives a U_AUDIO upload. Each acknowledged block triggers the next queued packet, and the
	 * last acknowledgement marks the stored voice as sent.
	 */
	private void dealReturnUpdateAudio(Context context, JSONObject json, byte[][] bins) {
		JSONObject body = json.getJSONObject("body");
		if (body.getString("status").equals("0")) {
			long audioID = body.getLongValue("audioID");
			int blockCount = body.getIntValue("blockCount");
			int blockIndex = body.getIntValue("blockIndex");
			if (blockCount == blockIndex) {
				Voice voice = voiceMap.get(audioID);
				// Without a voiceMap entry for this ID, the final acknowledgement changes nothing
				// locally.
				if (voice == null) {
					return;
				}
				voice.setSendingState(2);
				new Thread(new UpdateVoiceThread(context, voice)).start();
			} else {
				// A missing list or an index past its end returns null, which ends the upload
				// silently.
				MyPacket next = getQueuedPacket(audioID, blockIndex);
				if (next != null) {
					send(next);
				}
			}
		} else {
			// Failure reports the server's message by broadcast. Queued packets and the voiceMap
			// entry are left in place.
			SendBroadcasts.sendAction(context, "com.talnelio.child.watch.ACTION_SEND_AUDIO_FAILED", body.getString("msg"));
		}
	}

	/**
	 * Writes the changed sending state to the database, removes the voice from voiceMap only
	 * afterwards, then broadcasts success.
	 */
	private class UpdateVoiceThread implements Runnable {

		private Context context;
		private Voice voice;

		public UpdateVoiceThread(Context context, Voice voice) {
			this.context = context;
			this.voice = voice;
		}

		@Override
		public void run() {
			new VoiceDAOImpl(context).updateVoice(voice);
			voiceMap.remove(voice.getAudioID());
			SendBroadcasts.sendAction(context, "com.talnelio.child.watch.ACTION_SEND_AUDIO_SUCCESS");
		}
	}

	/**
	 * Stops the network before persisting "isKot", so no further commands are handled once the
	 * user has been logged off by the server.
	 */
	private void dealPushKot(Context context, JSONObject json, byte[][] bins) {
		stopNetWork();
		SPUtil.put(context,"isKot", true);
		if (!Util.isAppBroughtToBackground(context)) {
			SendBroadcasts.sendAction(context, "com.talnelio.child.watch.ACTION_KOT");
		} else {
			Notify.notifyKotOffLine(context);
		}
	}

	private void dealReturnGetTND(Context context, JSONObject json, byte[][] bins) {
		
		// The typed reply is posted for every status. The cache update below happens only on
		// success.
		EventBus.getDefault().post(JSON.parseObject(json.toJSONString(), ReturnGetTND.class));
		
		JSONObject body = json.getJSONObject("body");
		if (body.getString("status").equals("0")) {
			TldData tldData = JSON.parseObject(json.getString("body"), TldData.class);
			Log.d("fastjson", "解析推送的tnd" + JSON.toJSONString(tldData));
			// A new snapshot without Wi-Fi entries takes the previous snapshot's non-empty Wi-Fi
			// list for the same imei, so the cache keeps the last known Wi-Fi set.
			if(tldData.getWifis().size()==0){
				if(Util.tldDataMap.get(tldData.getImei())!=null){
			  List<Wifi> list =Util.tldDataMap.get(tldData.getImei()).getWifis();
				
				  if(list!=null&&list.size()!=0){
					  tldData.setWifis(list);	 
				  }
				}

			}
			// Replaces the cached snapshot for this imei and announces success by broadcast,
			// without writing to the database.
			Util.tldDataMap.put(tldData.getImei(), tldData);
			SendBroadcasts.sendAction(context, "com.talnelio.child.watch.ACTION_GET_TLD_SUCCESS");
		} else {
			SendBroadcasts.sendAction(context, "com.talnelio.child.watch.ACTION_GET_TLD_FAILED", body.getString("msg"));
		}
	}

	// 推送的终端的最新数据
	private void dealPushTND(Context context, JSONObject json, byte[][] bins) {
		
		
		// The body is parsed once into TldData for checking and caching, while the raw body string
		// is what updateOrInsert stores for the imei.
		TldData tldData = JSON.parseObject(json.getString("body"), TldData.class);
	
		Log.d("fastjson推送终端最新数据", tldData.toString());

		// Check.checkTldData runs before the cache entry for this imei is replaced.
		Check.checkTldData(context, tldData);
	
		Util.tldDataMap.put(tldData.getImei(), tldData);
		
		new TldDataDAOImpl(context).updateOrInsert(tldData.getImei(),json.getString("body"));
		
		// The broadcast carries the imei so receivers know which snapshot changed.
		SendBroadcasts.sendAction(context, "com.talnelio.child.watch.ACTION_PUSH_TLD",tldData.getImei());
	}

	// 推送的终端的事件
	private void dealPushEvent(Context context, JSONObject json, byte[][] bins) {
		// Turns an event push into an Event and passes it to Check.checkEvent.
		JSONObject body = json.getJSONObject("body");
		String imei = body.getString("imei");
		String event = body.getString("event");
		String time = body.getString("time");
		String tag = body.getString("tag");
		int value = 0;
		// An empty or missing tag gives 0. A non-empty tag must be a decimal integer, or parseInt
		// throws.
		if (!TextUtils.isEmpty(tag)) {
			value = Integer.parseInt(tag);
		}

		Event mEvent = new Event(imei, event, value, time);
		// 处理报警事件
		Check.checkEvent(context, mEvent);
	}

	/**
	 * Downloads an avatar block by block, like dealReturnGetAudio, but here the buffer is created
	 * when block 1 arrives instead of beforehand. The merged bytes are decoded and saved on a
	 * SaveBitmapThread.
	 */
	private void dealReturnGetHead(Context context, JSONObject json, byte[][] bins) {
		JSONObject body = json.getJSONObject("body");
		if (body.getString("status").equals("0")) {
			long avatarID = body.getLongValue("avatarID");
			long childrenID = body.getLongValue("childrenID");
			int blockCount = body.getIntValue("blockCount");
			int blockIndex = body.getIntValue("blockIndex");
			// Block lengths come from top-level "binaryData", not from the body. A zero first
			// length, a missing array, a blockCount of 0 or missing bins all lead to the "no data"
			// log.
			int[] binaryData = JSON.parseObject(json.getString("binaryData"), int[].class);
			if (blockCount > 0 && binaryData != null && binaryData.length > 0 && binaryData[0] != 0
					&& bins != null && bins.length > 0) {
				if (blockCount == blockIndex) {
					// A single-block avatar gets a one-slot buffer here, so the shared merge path
					// below works for it too.
					if (blockCount == 1) {
						byte[][] bytes = new byte[blockCount][];
						bytes[0] = bins[0];
						byteMap.put(avatarID, bytes);
					}
					byte[][] blocks = byteMap.get(avatarID);
					if (!isBlockInRange(blocks, blockIndex)) {
						Log.d("info", "头像数据块超出范围");
						return;
					}
					blocks[blockIndex - 1] = bins[0];
					// Merges the blocks before removing the map entry. The merged array is a new
					// copy, so removal does not affect it.
					byte[] bitmapBytes = byteMerger(blocks);
					byteMap.remove(avatarID);
					new Thread(new SaveBitmapThread(context, bitmapBytes,
							Util.getChildByWearID(context, childrenID))).start();

				} else {
					// Block 1 of several allocates the buffer sized by blockCount. Later blocks
					// must find it and be in range, or they are discarded.
					if (blockIndex == 1) {
						byte[][] bytes = new byte[blockCount][];
						bytes[0] = bins[0];
						byteMap.put(avatarID, bytes);
					} else {
						byte[][] blocks = byteMap.get(avatarID);
						if (!isBlockInRange(blocks, blockIndex)) {
							Log.d("info", "头像数据块超出范围");
							return;
						}
						blocks[blockIndex - 1] = bins[0];
					}
					// Requests the next block only after the current one has been stored.
					send(getGetHeadPacket(childrenID, blockIndex + 1));
				}
			} else {
				Log.d("info", "头像数据为空");
			}
		} else {
			SendBroadcasts.sendAction(context, "com.talnelio.child.watch.ACTION_GET_WEARER_AVATAR_FAILED",
					body.getString("msg"));
		}
	}

	/**
	 * Drives the avatar upload from getUpdateHeadPacket. Each acknowledgement sends the next
	 * queued block. The final one drops the queued list and broadcasts success with avatarID.
	 */
	private void dealReturnUpdateHead(Context context, JSONObject json, byte[][] bins) {
		JSONObject body = json.getJSONObject("body");
		if (body.getString("status").equals("0")) {
			long avatarID = body.getLongValue("avatarID");
			int blockCount = body.getIntValue("blockCount");
			int blockIndex = body.getIntValue("blockIndex");
			if (blockCount == blockIndex) {
				myPacketMap.remove(avatarID);
				SendBroadcasts.sendAction(context, "com.talnelio.child.watch.ACTION_CREATE_WEARER_AVATAR_SUCCESS", avatarID);
			} else {
				MyPacket next = getQueuedPacket(avatarID, blockIndex);
				if (next != null) {
					send(next);
				}
			}
		} else {
			SendBroadcasts.sendAction(context, "com.talnelio.child.watch.ACTION_CREATE_WEARER_AVATAR_FAILED",
					body.getString("msg"));
		}
	}

	/**
	 * Decodes and caches a downloaded avatar, then writes its bytes to the head folder.
	 */
	private class SaveBitmapThread implements Runnable {

		private Context context;
		private byte[] bitmapBytes;
		private Child child;

		public SaveBitmapThread(Context context, byte[] bitmapBytes, Child child) {
			super();
			this.context = context;
			this.bitmapBytes = bitmapBytes;
			this.child = child;
		}

		@Override
		public void run() {
			// If decoding fails, nothing is cached, broadcast or written.
			Bitmap bitmap = FileUtil.getBitmapFromByte(bitmapBytes);
			if (bitmap != null) {
				// The in-memory cache is keyed by childrenID as a string, but the file name comes
				// from the child's avatarPicID.
				Util.bitmapsMap.put(Long.toString(child.getChildrenID()), bitmap);
				SendBroadcasts.sendAction(context, "com.talnelio.child.watch.ACTION_GET_WEARER_AVATAR_SUCCESS");
				try {
					FileUtil.saveFile(bitmapBytes, FileUtil.getHeadFolder(context),
							FileUtil.getHeadFileName(child.getAvatarPicID()));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * On success, replaces the stored children of the current login with the server list. Each
	 * child is stamped with the login phone first, so the rows belong to that account.
	 */
	private void dealReturnQueryChildren(Context context, JSONObject json, byte[][] bins) {
		ReturnQueryChilds mReturn = JSON.parseObject(json.toJSONString(), ReturnQueryChilds.class);
		JSONObject body = json.getJSONObject("body");
		if (mReturn.getBody().getStatus().equals("0")) {
			List<Child> list = JSON.parseArray(body.getString("childrens"), Child.class);
			for (int i = 0; i < list.size(); i++) {
				list.get(i).settLoginID(Util.getPhone(context));
			}
			new ChildDAOImpl(context).updateChilds(Util.getPhone(context), list);
			SendBroadcasts.sendAction(context, "com.talnelio.child.watch.ACTION_CHILDREN_REFRESH");
		}
	}

	/**
	 * Sends a fixed set of default parameters for one imei as a single S_TS packet. Every Set
	 * carries the same final argument, 1.
	 */
	private void initWatch(String imei) {
		List<Set> sets = new ArrayList<Set>();
		Set locMode = new Set(imei, "locMode", "1", 1);
		sets.add(locMode);
		Set locPeriod = new Set(imei, "locPeriod", "10", 1);
		sets.add(locPeriod);
		Set cillSwitch = new Set(imei, "cillSwitch", "2", 1);
		sets.add(cillSwitch);
		Set sleepPeriod = new Set(imei, "sleepPeriod", "00000700", 1);
		sets.add(sleepPeriod);
		Set cillLevel = new Set(imei, "cillLevel", "1", 1);
		sets.add(cillLevel);
		Set beltSwitch = new Set(imei, "beltSwitch", "1", 1);
		sets.add(beltSwitch);
		Set locSwitch = new Set(imei, "locSwitch", "1", 1);
		sets.add(locSwitch);
		Set blueSwitch = new Set(imei, "blueSwitch", "1", 1);
		sets.add(blueSwitch);
		Set fenceSwitch = new Set(imei, "fenceSwitch", "0", 1);
		sets.add(fenceSwitch);
		Set arrivedSwitch = new Set(imei, "arrivedSwitch", "0", 1);
		sets.add(arrivedSwitch);
		send(getSetParameterPacket(sets));
	}

	/**
	 * Stores pushed parameters for the pushed imei, keyed by parameter name. A name that appears
	 * twice keeps the later entry.
	 */
	private void dealPushParameter(Context context, JSONObject json, byte[][] bins) {
		ReturnPushTS mReturn = JSON.parseObject(json.toJSONString(), ReturnPushTS.class);
		List<Set> sets = mReturn.getBody().getParameters();
		if (sets.size() > 0) {
			Map<String, Set> map = new HashMap<String, Set>();
			for (int i = 0; i < sets.size(); i++) {
				sets.get(i).setImei(mReturn.getBody().getImei());
				map.put(sets.get(i).getParaName(), sets.get(i));
			}
			new SetDAOImpl(context).updateSets(map);
		}
		// The notification is raised even when the push carried no parameters.
		Notify.notifyPushTC(context, mReturn.getBody().getImei());
	}

	/**
	 * Stores queried parameters only when both the imei and the list are present. Each Set is
	 * stamped with the imei before saving.
	 */
	private void dealReturnQueryParameter(Context context, JSONObject json, byte[][] bins) {
		ReturnQueryTS mReturn = JSON.parseObject(json.toJSONString(), ReturnQueryTS.class);
		String imei = mReturn.getBody().getImei();
		List<Set> sets = mReturn.getBody().getParameters();
		if (!TextUtils.isEmpty(imei) && (sets != null && sets.size() != 0)) {
			for (Set set : sets) {
				set.setImei(imei);
			}
			new SetDAOImpl(context).updateSets(mReturn.getBody().getParameters());
		}
	}

	/**
	 * Stores the pushed quiet-time list for the imei in one updateOrInsert call.
	 */
	private void dealPushQuietTimes(Context context, JSONObject json, byte[][] bins) {
		ReturnPushMR mReturn = JSON.parseObject(json.toJSONString(), ReturnPushMR.class);
		new QuietTimeDAOImpl(context).updateOrInsert(mReturn.getBody().getImei(), mReturn.getBody().getMrs());
	}

	/**
	 * Stores the family numbers as a JSON string, then records a type-7 message and always raises
	 * a notification. Unlike SaveVoiceThread, there is no foreground check here.
	 */
	private void dealPushFamilyNumber(Context context, JSONObject json, byte[][] bins) {
		ReturnPushFM mReturn = JSON.parseObject(json.toJSONString(), ReturnPushFM.class);
		new FamilyDAOImpl(context).updateOrInsert(mReturn.getBody().getImei(),
				JSON.toJSONString(mReturn.getBody().getFms()));
		// 消息
		Message message = new Message();
		message.setImei(mReturn.getBody().getImei());
		message.setTime(DateUtil.getTimeId());
		message.setType(7);
		message.setTitle(Util.getTitle(context, 7));
		message.setContent(Util.getContent(context, mReturn.getBody().getImei(), 7));
		new MessageDAOImpl(context).insertMessage(Util.getPhone(context), message);
		SendBroadcasts.sendAction(context, "com.talnelio.child.watch.ACTION_MESSAGE_DB_CHANGED");
		// 显示通知
		Notify.notifyPushFM(context, message);
	}

	/**
	 * All builders use the same layout: a fresh "id" from DateUtil.getID, a "code", and usually a
	 * "body". Register, find-password and login pass false as the last MyPacket flag; the other
	 * builders pass true.
	 */
	public static MyPacket getRegisterPacket(String phone, String password, String email) {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("id", DateUtil.getID());
		jsonObject.put("code", "REG");

		JSONObject body = new JSONObject();
		body.put("phone", phone);
		body.put("password", password);
		body.put("email", email);
		body.put("clientID", Util.getClientID());

		jsonObject.put("body", body);
		return new MyPacket(jsonObject, true, false);
	}

	public static MyPacket getFindPasswordPacket(String phone) {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("id", DateUtil.getID());
		jsonObject.put("code", "F_PASSWORD");

		JSONObject body = new JSONObject();
		body.put("phone", phone);
		jsonObject.put("body", body);
		Log.d("NetWork", "json长度:" + jsonObject.toJSONString().length());
		return new MyPacket(jsonObject, true, false);
	}

	public static MyPacket getLoginPacket(Context context) {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("id", DateUtil.getID());
		jsonObject.put("code", "LOGIN");

		JSONObject body = new JSONObject();
		body.put("phone", Util.getPhone(context));
		// The stored password is decrypted with DES before it is placed in the body.
		body.put("password", DES.decryptDES(Util.getPwd(context), DES.getKey()));
		int cfgVer = SPUtil.getInt(context,"cfgVer");
		// With no children stored locally, cfgVer is sent as 0 whatever is saved. For example, a
		// saved 5 with an empty children list goes out as 0.
		if (Util.getChildren(context).size() == 0) {
			cfgVer = 0;
		}
		body.put("cfgVer", cfgVer);
		body.put("sVer", Util.SVER);
		body.put("env", "Android" + Build.VERSION.RELEASE);
		body.put("lang", Util.getLanguage(context));
		body.put("map", Util.getMap(context));
		body.put("clientID", Util.getClientID());
		jsonObject.put("body", body);
		return new MyPacket(jsonObject, true, false);
	}

	public static MyPacket getUpdatePasswordPacket(String oldPassword, String newPassword) {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("id", DateUtil.getID());
		jsonObject.put("code", "U_PWD");

		JSONObject body = new JSONObject();
		body.put("newPwd", newPassword);
		body.put("oldPwd", oldPassword);
		jsonObject.put("body", body);
		return new MyPacket(jsonObject, true, true);
	}

	public static MyPacket getSetFamilyNumberPacket(String imei, List<FamilyNumber> fms) {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("id", DateUtil.getID());
		jsonObject.put("code", "S_FM");

		JSONObject body = new JSONObject();
		body.put("imei", imei);
		body.put("fms", fms);
		jsonObject.put("body", body);

		return new MyPacket(jsonObject, true, true);
	}

	public static MyPacket getQueryFamilyNumberPacket(String imei) {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("id", DateUtil.getID());
		jsonObject.put("code", "Q_FM");

		JSONObject body = new JSONObject();
		body.put("imei", imei);

		jsonObject.put("body", body);
		return new MyPacket(jsonObject, true, true);
	}

	public static MyPacket getSetQuietTimePacket(String imei, List<QuietTime> quietTimes) {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("id", DateUtil.getID());
		jsonObject.put("code", "S_MR");

		JSONObject body = new JSONObject();
		body.put("imei", imei);
		body.put("mrs", quietTimes);
		jsonObject.put("body", body);

		return new MyPacket(jsonObject, true, true);
	}

	public static MyPacket getQueryQuietTimePacket(String imei) {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("id", DateUtil.getID());
		jsonObject.put("code", "Q_MR");

		JSONObject body = new JSONObject();
		body.put("imei", imei);

		jsonObject.put("body", body);
		return new MyPacket(jsonObject, true, true);
	}

	// 定位
	public static MyPacket getLocatePacket(String imei) {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("id", DateUtil.getID());
		// The four N_OP builders differ only in "operation" and, for DIALBACK, a "tag". All four
		// are answered by R_N_OP.
		jsonObject.put("code", "N_OP");

		JSONObject body = new JSONObject();
		body.put("imei", imei);
		body.put("operation", "CALLLOC");

		jsonObject.put("body", body);
		return new MyPacket(jsonObject, true, true);
	}

	// DIALBACK
	public static MyPacket getDialbackPacket(String imei, String phone) {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("id", DateUtil.getID());
		jsonObject.put("code", "N_OP");

		JSONObject body = new JSONObject();
		body.put("imei", imei);
		body.put("operation", "DIALBACK");
		body.put("tag", phone);
		jsonObject.put("body", body);

		return new MyPacket(jsonObject, true, true);
	}

	// CALLPHOTO
	public static MyPacket getCallPhotoPacket(String imei) {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("id", DateUtil.getID());
		jsonObject.put("code", "N_OP");

		JSONObject body = new JSONObject();
		body.put("imei", imei);
		body.put("operation", "CALLPHOTO");

		jsonObject.put("body", body);

		return new MyPacket(jsonObject, true, true);
	}

	// CLOSE
	public static MyPacket getClosePacket(String imei) {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("id", DateUtil.getID());
		jsonObject.put("code", "N_OP");

		JSONObject body = new JSONObject();
		body.put("imei", imei);
		body.put("operation", "CLOSE");

		jsonObject.put("body", body);
		return new MyPacket(jsonObject, true, true);
	}

	/**
	 * Wraps one Set into a list so both paths build the same S_TS packet.
	 */
	public static MyPacket getSetParameterPacket(Set set) {
		List<Set> sets = new ArrayList<Set>();
		sets.add(set);
		return getSetParameterPacket(sets);
	}
	private static MyPacket getSetParameterPacket(List<Set> sets) {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("id", DateUtil.getID());
		jsonObject.put("code", "S_TS");

		JSONObject body = new JSONObject();
		// Only the first Set's imei goes into the body, so the list must contain at least one Set.
		body.put("imei", sets.get(0).getImei());
		body.put("parameters", sets);

		jsonObject.put("body", body);
		return new MyPacket(jsonObject, true, true);
	}

	public static MyPacket getQueryParameterPacket(String imei, String... keys) {

		JSONObject jsonObject = new JSONObject();
		jsonObject.put("id", DateUtil.getID());
		jsonObject.put("code", "Q_TS");

		JSONObject body = new JSONObject();
		body.put("imei", imei);
		// The key names are sent as the "paraNames" array. With no keys, an empty array is sent.
		body.put("paraNames", keys);
		jsonObject.put("body", body);

		return new MyPacket(jsonObject, true, true);
	}

	public static MyPacket getSetTimePacket(String imei) {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("id", DateUtil.getID());
		jsonObject.put("code", "S_DT");

		JSONObject body = new JSONObject();
		body.put("imei", imei);
		// The time sent is DateUtil.getTimeId() read at build time, not when the packet is
		// actually sent.
		body.put("time", DateUtil.getTimeId());

		jsonObject.put("body", body);
		return new MyPacket(jsonObject, true, true);
	}

	public static MyPacket getGetQRCodePacket(String imei) {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("id", DateUtil.getID());
		jsonObject.put("code", "G_BVC");

		JSONObject body = new JSONObject();
		body.put("imei", imei);
		jsonObject.put("body", body);

		return new MyPacket(jsonObject, true, true);
	}

	public static MyPacket getGetCodePacket(String imei) {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("id", DateUtil.getID());
		jsonObject.put("code", "G_TVC");

		JSONObject body = new JSONObject();
		body.put("imei", imei);
		jsonObject.put("body", body);

		return new MyPacket(jsonObject, true, true);
	}

	public static MyPacket getCreateChildByScanPacket(String bindCode) {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("id", DateUtil.getID());
		// Answered by R_C_CHILDREN, which dealCommand handles together with R_C_CHILDREN2.
		jsonObject.put("code", "C_CHILDREN");

		JSONObject body = new JSONObject();
		body.put("bindingCode", bindCode);

		jsonObject.put("body", body);

		return new MyPacket(jsonObject, true, true);

	}

	public static MyPacket getCreateChildByHandPacket(String code, Child child) {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("id", DateUtil.getID());
		jsonObject.put("code", "C_CHILDREN2");

		JSONObject body = new JSONObject();
		body.put("validationCode", code);
		// Only the value of child.gettchildren() is sent, under "children".
		body.put("children", child.gettchildren());

		jsonObject.put("body", body);

		return new MyPacket(jsonObject, true, true);

	}

	public static MyPacket getUpdateChildPacket(Child child) {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("id", DateUtil.getID());
		jsonObject.put("code", "U_CHILDREN");

		JSONObject body = new JSONObject();
		body.put("childrenID", child.getChildrenID());
		body.put("imei", child.getImei());
		body.put("childrenName", child.getChildrenName());
		body.put("gender", child.getGender());
		body.put("height", child.getHeight());
		body.put("weight", child.getWeight());
		body.put("birthDay", child.getBirthDay());
		// 图片
		body.put("markPicID", child.getMarkPicID());
		body.put("relationShip", child.getRelationShip());
		body.put("relationShipPic", child.getRelationShipPic());
		body.put("mobile", child.getMobile());
		body.put("dialbackMobile", child.getDialbackMobile());

		jsonObject.put("body", body);

		return new MyPacket(jsonObject, true, true);

	}

	public static MyPacket getDeleteChildPacket(long childrenID) {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("id", DateUtil.getID());
		jsonObject.put("code", "D_CHILDREN");

		JSONObject body = new JSONObject();
		body.put("childrenID", childrenID);
		jsonObject.put("body", body);

		return new MyPacket(jsonObject, true, true);

	}

	public static MyPacket getQueryChildrenPacket() {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("id", DateUtil.getID());
		jsonObject.put("code", "Q_CHILDREN");
		return new MyPacket(jsonObject, true, true);

	}

	/**
	 * Splits the image with getBitmapBytes, builds one U_CHILDREN_AVATAR packet per block, queues
	 * them under avatarID and returns block 1. For 51200 bytes: three packets with blockIndex 1, 2
	 * and 3. dealReturnUpdateHead sends packets 2 and 3 as replies arrive.
	 */
	public static MyPacket getUpdateHeadPacket(long childrenID, byte[] bitmap) {
		List<byte[]> byteList = getBitmapBytes(bitmap);
		List<MyPacket> myPackets = new ArrayList<MyPacket>();
		// avatarID is the numeric time ID, shared by every block of this upload and used as the
		// myPacketMap key.
		long avatarID = Long.parseLong(DateUtil.getTimeId());
		for (int i = 0; i < byteList.size(); i++) {
			JSONObject jsonObject = new JSONObject();
			// Adding i gives each block a different id within one call.
			jsonObject.put("id", DateUtil.getID() + i);
			jsonObject.put("code", "U_CHILDREN_AVATAR");

			JSONObject body = new JSONObject();
			body.put("avatarID", avatarID);
			body.put("childrenID", childrenID);
			body.put("fileType", "jpg");
			body.put("blockCount", byteList.size());
			body.put("blockIndex", i + 1);

			jsonObject.put("body", body);
			// "binaryData" holds the byte length of this packet's single block.
			jsonObject.put("binaryData", new int[] { byteList.get(i).length });

			byte[][] bins = { byteList.get(i) };

			myPackets.add(new MyPacket(jsonObject, true, true, bins));
		}
		myPacketMap.put(avatarID, myPackets);
		// An empty image gives no blocks, so get(0) throws here.
		return myPackets.get(0);
	}

	public static MyPacket getGetHeadPacket(long childrenID) {
		return getGetHeadPacket(childrenID, 1);
	}

	/**
	 * A block request for one child's avatar. The public overload always starts at block 1, and
	 * dealReturnGetHead asks for the following blocks.
	 */
	private static MyPacket getGetHeadPacket(long childrenID, int blockIndex) {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("id", DateUtil.getID());
		jsonObject.put("code", "G_CHILDREN_AVATAR");

		JSONObject body = new JSONObject();
		body.put("childrenID", childrenID);
		body.put("blockIndex", blockIndex);

		jsonObject.put("body", body);
		return new MyPacket(jsonObject, true, true);

	}

	public static MyPacket getCreateFencePacket(FenceArea fenceArea) {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("id", DateUtil.getID());
		jsonObject.put("code", "C_FENCE_AREA");

		JSONObject body = new JSONObject();
		body.put("childrenID", fenceArea.getChildrenID());

		List<Fence> fences = new ArrayList<Fence>();

		// Only the Fence returned by getterFence is sent, wrapped as a one-element "fenceAreas"
		// list.
		fences.add(fenceArea.getterFence());

		body.put("fenceAreas", fences);

		jsonObject.put("body", body);
		return new MyPacket(jsonObject, true, true);

	}

	public static MyPacket getGetFencePacket(long childrenID) {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("id", DateUtil.getID());
		jsonObject.put("code", "G_FENCE_AREA");

		JSONObject body = new JSONObject();
		body.put("childrenID", childrenID);

		jsonObject.put("body", body);

		return new MyPacket(jsonObject, true, true);

	}

	public static MyPacket getCreateLocMarkPacket(LocMark locMark) {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("id", DateUtil.getID());
		jsonObject.put("code", "C_LOCMARK");

		JSONObject body = new JSONObject();
		body.put("childrenID", locMark.getChildrenID());
		body.put("name", locMark.getName());
		body.put("loc", locMark.getLoc());
		body.put("wifis", locMark.getWifis());

		jsonObject.put("body", body);
		return new MyPacket(jsonObject, true, true);

	}

	public static MyPacket getUpdateLocMarkPacket(LocMark locMark) {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("id", DateUtil.getID());
		jsonObject.put("code", "U_LOCMARK");

		JSONObject body = new JSONObject();
		body.put("locMarkID", locMark.getLocMarkID());
		body.put("name", locMark.getName());
		body.put("loc", locMark.getLoc());
		body.put("wifis", locMark.getWifis());

		jsonObject.put("body", body);

		return new MyPacket(jsonObject, true, true);

	}

	public static MyPacket getDeleteLocMarkPacket(long... locMarkIDs) {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("id", DateUtil.getID());
		jsonObject.put("code", "D_LOCMARK");

		JSONObject body = new JSONObject();
		// The IDs go out as a JSON array. No arguments give an empty array.
		body.put("locMarkIDs", locMarkIDs);

		jsonObject.put("body", body);

		return new MyPacket(jsonObject, true, true);

	}

	public static MyPacket getQueryLocMarksPacket(long childrenID) {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("id", DateUtil.getID());
		jsonObject.put("code", "Q_LOCMARK");

		JSONObject body = new JSONObject();
		body.put("childrenID", childrenID);

		jsonObject.put("body", body);

		return new MyPacket(jsonObject, true, true);

	}

	public static MyPacket getCreateFeedbackPacket(String content, String contact) {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("id", DateUtil.getID());
		jsonObject.put("code", "C_FDB");

		JSONObject body = new JSONObject();
		body.put("contact", contact);
		body.put("content", content);

		jsonObject.put("body", body);

		return new MyPacket(jsonObject, true, true);

	}

	public static MyPacket getGetWiFisPacket(String imei) {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("id", DateUtil.getID());
		jsonObject.put("code", "G_TRK_WIFI");

		JSONObject body = new JSONObject();
		body.put("imei", imei);

		jsonObject.put("body", body);

		return new MyPacket(jsonObject, true, true);

	}

	public static MyPacket getGetTNDPacket(String imei) {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("id", DateUtil.getID());
		jsonObject.put("code", "G_TND");

		JSONObject body = new JSONObject();
		body.put("imei", imei);
		jsonObject.put("body", body);

		return new MyPacket(jsonObject, true, true);

	}

	public static MyPacket getGetLocsPacket() {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("id", DateUtil.getID());
		jsonObject.put("code", "G_LOCS");
		return new MyPacket(jsonObject, true, true);

	}

	public static MyPacket getGetHistoryLocsPacket(String imei, String date) {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("id", DateUtil.getID());
		jsonObject.put("code", "G_HISLOC");

		JSONObject body = new JSONObject();
		body.put("imei", imei);
		body.put("date", date);
		jsonObject.put("body", body);

		return new MyPacket(jsonObject, true, true);

	}

	/**
	 * Reads the voice file, splits it into 2048-byte blocks, builds one U_AUDIO packet per block
	 * and returns the first. Returns null on any failure, and the one-argument send logs a null
	 * packet and sends nothing.
	 */
	public static MyPacket getUpdateAudioPacket(Voice voice) {
		MyPacket packet = null;
		try {
			File file = new File(voice.getFilePath());
			InputStream is = new FileInputStream(file);
			// The buffer is sized from file.length() cast to int, and a single read call fills it.
			byte[] bytes = new byte[(int) file.length()];
			is.read(bytes);
			is.close();

			List<byte[]> byteList = getAudioBytes(bytes);
			List<MyPacket> myPackets = new ArrayList<MyPacket>();

			for (int i = 0; i < byteList.size(); i++) {

				JSONObject jsonObject = new JSONObject();
				jsonObject.put("id", DateUtil.getID() + i);
				jsonObject.put("code", "U_AUDIO");

				JSONObject body = new JSONObject();
				body.put("audioID", voice.getAudioID());
				body.put("imei", voice.getImei());
				body.put("blockCount", byteList.size());
				body.put("blockIndex", i + 1);

				jsonObject.put("body", body);
				jsonObject.put("binaryData", new int[] { byteList.get(i).length });

				byte[][] bins = { byteList.get(i) };

				myPackets.add(new MyPacket(jsonObject, true, true, bins));

			}

			// Both the packet list and the voice are keyed by voice.getTime() parsed as a long, so
			// that time string must be numeric.
			myPacketMap.put(Long.parseLong(voice.getTime()), myPackets);
			voiceMap.put(Long.parseLong(voice.getTime()), voice);

			// An empty file produces no blocks, so get(0) throws and is caught, and null is
			// returned.
			packet = myPackets.get(0);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return packet;
	}

	/**
	 * Requests one audio block by 1-based index. It is sent first by PushAudioThread and then by
	 * dealReturnGetAudio after each stored block.
	 */
	private static MyPacket getGetAudioPacket(long audioID, String imei, int blockIndex) {

		JSONObject jsonObject = new JSONObject();
		jsonObject.put("id", DateUtil.getID());
		jsonObject.put("code", "G_AUDIO");

		JSONObject body = new JSONObject();
		body.put("audioID", audioID);
		body.put("imei", imei);
		body.put("blockIndex", blockIndex);

		jsonObject.put("body", body);

		return new MyPacket(jsonObject, true, true);

	}

	/**
	 * Sent after an audio has been saved, or when it already existed locally. Its R_S_ARD reply is
	 * only logged.
	 */
	private static MyPacket getSetAudioReadPacket(long audioID, String imei) {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("id", DateUtil.getID());
		jsonObject.put("code", "S_ARD");

		JSONObject body = new JSONObject();
		body.put("audioID", audioID);
		body.put("imei", imei);

		jsonObject.put("body", body);

		return new MyPacket(jsonObject, true, true);

	}
	public static MyPacket getBluePacket(String imei,String pin){
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("id", DateUtil.getID());
		jsonObject.put("code", "G_TRK_BLUETOOTH");
		JSONObject body = new JSONObject();
		body.put("pin", pin);
		body.put("imei", imei);
		jsonObject.put("body", body);
		return new MyPacket(jsonObject, true, true);
	}
	
	public static MyPacket getClearDataPacket(String imei){
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("id", DateUtil.getID());
		// dealCommand has no branch for an R_CLEAR reply, so such a reply reaches the final else
		// and is only logged.
		jsonObject.put("code", "CLEAR");

		JSONObject body = new JSONObject();
		body.put("imei", imei);
		jsonObject.put("body", body);
		return new MyPacket(jsonObject, true, true);
	}

	/**
	 * Two uppercase hex digits and a space per byte. For example, {0x0A, (byte) 0xFF} gives "0A FF
	 * ". Masking with 0xF0 before shifting keeps negative bytes in the 0–15 range, so -1 gives
	 * "FF". An empty array gives "".
	 */
	public static String binaryToHexString(byte[] bytes) {
		String hexStr = "0123456789ABCDEF";
		String result = "";
		String hex = "";
		for (int i = 0; i < bytes.length; i++) {
			// 字节高4位
			hex = String.valueOf(hexStr.charAt((bytes[i] & 0xF0) >> 4));
			// 字节低4位
			hex += String.valueOf(hexStr.charAt(bytes[i] & 0x0F));
			result += hex + " ";
		}
		return result;
	}
	

}
