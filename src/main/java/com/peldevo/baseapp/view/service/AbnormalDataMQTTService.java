/*
 * Runs a background service that holds one MQTT connection for the logged-in user and reacts to
 * the JSON messages pushed on the user's own topic and on each friend's topic. Start and stop
 * requests arrive as intents handled in onStart, and the started flag is saved in
 * SharedPreferences so that a recreated service reconnects by itself. Failed connects and lost
 * connections are retried when the network is up, through an alarm whose delay grows by a factor
 * of four. Connect and disconnect run on short-lived threads that lock the class object, so they
 * never overlap. An incoming message either stores abnormal data, updates friend records, posts a
 * notification when the app is in the background, or sends a local broadcast when it is in the
 * foreground.
 */
package com.peldevo.baseapp.view.service;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.trinea.android.common.util.JSONUtils;

import com.alibaba.fastjson.JSONObject;
import com.peldevo.baseapp.Abnormal;
import com.peldevo.baseapp.Friend;
import com.peldevo.baseapp.api.FriendHttpApi;
import com.peldevo.baseapp.business.db.DataBaseManager;
import com.peldevo.baseapp.core.http.BaseAsyncHttpResponseHandler;
import com.peldevo.baseapp.model.AbnormalMsgBean;
import com.peldevo.baseapp.model.FeiendMessageModel;
import com.peldevo.baseapp.model.FriendDetailModel;
import com.peldevo.baseapp.model.FriendMessageType;
import com.peldevo.baseapp.utils.AppCommon;
import com.peldevo.baseapp.utils.AppConfig;
import com.peldevo.baseapp.utils.AppPreferences;
import com.peldevo.baseapp.utils.ConnectionLog;
import com.peldevo.baseapp.utils.PaserJson;
import com.peldevo.baseapp.utils.SysTools;
import com.peldevo.baseapp.view.activity.LoginActivity;
import com.ibm.micro.client.mqttv3.MqttCallback;
import com.ibm.micro.client.mqttv3.MqttClient;
import com.ibm.micro.client.mqttv3.MqttConnectOptions;
import com.ibm.micro.client.mqttv3.MqttDeliveryToken;
import com.ibm.micro.client.mqttv3.MqttException;
import com.ibm.micro.client.mqttv3.MqttMessage;
import com.ibm.micro.client.mqttv3.MqttTopic;
import com.ibm.micro.client.mqttv3.internal.MemoryPersistence;
import com.jalbelio.healthapp.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A service that keeps an MQTT connection and handles abnormal data and friend
 * messages pushed to the user's topics
 */
public class AbnormalDataMQTTService extends Service {

	public final static String TAG = "AbnormalDataMQTTService";

	/**
	 * Read once when the class loads, so a later config change only takes effect after the process
	 * restarts.
	 */
	private static final String MQTT_HOST = AppConfig.getConfig("ip_address");// MQTT的ip地址

	private static int MQTT_BROKER_PORT_NUM = 1883; // 默认是1883

	/**
	 * Passed to setKeepAliveInterval in connect(), so the client pings the broker when it has sent
	 * nothing within this interval.
	 */
	private static int MQTT_KEEP_ALIVE = 300; // KeepAlive间隔
	private static int MQTT_CONNECT_TIMEOUT = 30; // 连接超时
	/**
	 * QoS 2 (exactly once) is used for every subscription and publish in this class.
	 */
	private static int MQTT_QUALITY_OF_SERVICE = 2; // MQTT的服务质量
	private static boolean MQTT_RETAINED_PUBLISH = false;

	public static String MQTT_CLIENT_ID = "happ";

	public static final String PREF_DEVICE_ID = "deviceID";
	/**
	 * The action strings are built when the class loads, so they read "happ.START", "happ.STOP"
	 * and "happ.RECONNECT" even if MQTT_CLIENT_ID is reassigned later.
	 */
	private static final String ACTION_START = MQTT_CLIENT_ID + ".START";
	private static final String ACTION_STOP = MQTT_CLIENT_ID + ".STOP";
	private static final String ACTION_RECONNECT = MQTT_CLIENT_ID
			+ ".RECONNECT";
	public static String NOTIF_TITLE = "Tokudu";

	private static final int NOTIF_CONNECTED = 0; // 通知的标识符
	/**
	 * Parsed when the class loads; a non-numeric "timeout" system property throws
	 * NumberFormatException at that moment.
	 */
	public final static int quiesceTimeout = Integer.parseInt(System
			.getProperty("timeout", "4000"));

	/**
	 * The saved flag outlives the process; handleCrashedService reads it to decide whether a
	 * recreated service must connect again.
	 */
	public static final String PREF_STARTED = "isStarted"; // SharedPreferences存储的服务状态的KEY
	public static final String PREF_RETRY = "retryInterval"; // SharedPreferences存储的重连时间间隔的KEY

	// Defaults
	private static final long INITIAL_RETRY_INTERVAL = 1000 * 10; // 初始的重连间隔(10s)
	/**
	 * scheduleReconnect caps the growing delay at this value, 300000 ms.
	 */
	private static final long MAXIMUM_RETRY_INTERVAL = 1000 * 60 * 5; // 最大重连间隔(5min)

	private ConnectivityManager mConnMan; // 系统连接管理器
	private NotificationManager mNotifMan; // 通知管理器

	/**
	 * In-memory copy of PREF_STARTED; setStarted keeps the two in step.
	 */
	private boolean mStarted; // 服务状态
	private long mStartTime; // 服务开始时间

	private ConnectionLog mLog; // 连接的log对象（见ConnectionLog类的实现）
	private SharedPreferences mPrefs; // SharedPreferences对象，用来存取一些必要的参数
	/**
	 * Topic names and matching QoS values from the last subscribeTopics call, kept so stop() can
	 * unsubscribe the same set.
	 */
	private String[] mUserIds;
	private int[] mQoses;

	/**
	 * MQTT Client对象 这里提到一下KeepAliveInterval这个参数，在MQTT Connect的时候，可以设置一个keepAlive
	 * Interval,MQTT Client 端根据这个参数在keepAlive Interval的时间内，如果没有发送数据到server端，则发送ping包
	 */

	MqttClient mqttClient = null;

	// 网络状态变化时，有网则重连，没网则断开并取消重连
	private BroadcastReceiver mConnectivityChanged = new BroadcastReceiver() {
		// When the network comes back this reconnects only if the service is started; when it goes
		// away it drops the connection and any pending retry alarm, so no retry fires while
		// offline.
		@Override
		public void onReceive(Context context, Intent intent) {
			NetworkInfo info = (NetworkInfo) intent
					.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
			boolean hasConnectivity = (info != null && info.isConnected());
			log("Connectivity changed: connected=" + hasConnectivity);
			if (hasConnectivity) {
				reconnectIfNecessary();
			} else if (mqttClient != null) {
				disconnect();
				cancelReconnect();
			}
		}
	};

	// 好友关系变化时，重启MQTT连接，重新订阅当前用户以及好友的主题
	private BroadcastReceiver mFriendChanged = new BroadcastReceiver() {
		// Disconnecting and reconnecting makes connect() call subscribeTopics again, which
		// rebuilds the topic list from the friend table. This runs on a new thread because
		// disconnectNow may wait on the class lock held by a connect in progress.
		@Override
		public void onReceive(Context context, Intent intent) {
			log("Friends changed: restarting the connection");
			new Thread(new Runnable() {
				@Override
				public void run() {
					disconnectNow();
					reconnectIfNecessary();
				}
			}).start();
		}
	};

	/**
	 * Stores the message in the static logMessage before starting the service; onStart logs it,
	 * and onDestroy only restarts the service when it does not begin with "appkillservice".
	 */
	public static void actionStart(Context ctx, String message) {
		logMessage = message;
		Intent i = new Intent(ctx, AbnormalDataMQTTService.class);
		i.setAction(ACTION_START);
		ctx.startService(i);
	}

	/**
	 * Sends ACTION_STOP through startService rather than stopService, so onStart can unsubscribe
	 * and disconnect before calling stopSelf.
	 */
	public static void actionStop(Context ctx, String message) {
		logMessage = message;
		Intent i = new Intent(ctx, AbnormalDataMQTTService.class);
		i.setAction(ACTION_STOP);
		ctx.startService(i);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		log("Creating service");
		// mStartTime is the base that scheduleReconnect measures elapsed time from, for the whole
		// life of this instance.
		mStartTime = System.currentTimeMillis();

		try {
			mLog = new ConnectionLog();
			Log.i(TAG, "Opened log at " + mLog.getPath());
		} catch (IOException e) {
			Log.e(TAG, "Failed to open log", e);
		}

		// Initialize the SharedPreferences
		mPrefs = getSharedPreferences(TAG, MODE_PRIVATE);
		mConnMan = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		mNotifMan = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Preferences and system managers are set before init() and handleCrashedService(), since
		// wasStarted reads mPrefs and the connect path uses mConnMan.
		init();
		// 如果Service因为各种问题被Kill掉，这里会确保Service可以开启，并且是已经成功连接了服务器的
		handleCrashedService();
	}

	// 如果Service因为各种问题被Kill掉，这里会确保Service可以开启，并且是已经成功连接了服务器的
	private void handleCrashedService() {
		// A fresh instance has mStarted false, so start() goes ahead when the saved flag shows the
		// previous instance was still running.
		if (wasStarted() == true) {
			log("Handling crashed service...");
			// Try to reconnect
			// 也就是让Service继续保持开启状态
			start();
		}
	}

	@Override
	public void onDestroy() {
		log("Service destroyed (started=" + mStarted + ")");
		// stop() clears the saved flag, so a later recreated instance will not reconnect on its
		// own.
		if (mStarted == true) {
			stop();
		}
		try {
			if (mLog != null) {
				mLog.close();
			}
		} catch (IOException e) {
		}
		// Unless the last actionStart/actionStop message starts with "appkillservice", the service
		// sends itself ACTION_START again, so it keeps running after being destroyed.
		if (logMessage != null && !logMessage.startsWith("appkillservice")) {
			log("Service destroyed (started=" + mStarted + ")");
			// 除非是应用主动关闭，否则重新开启Service
			Intent i = new Intent(this, AbnormalDataMQTTService.class);
			i.setAction(ACTION_START);
			startService(i);
		}
	}

	/**
	 * Dispatches on the intent action: STOP unsubscribes, disconnects and ends the service; START
	 * connects; RECONNECT comes from the alarm set in scheduleReconnect and only acts while a
	 * network is connected.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		log("Service started with intent=" + intent);
		if (logMessage != null && logMessage.trim().length() > 0)
			log(logMessage);
		if (intent != null) {
			if (intent.getAction().equals(ACTION_STOP) == true) {
				stop();
				stopSelf();
			} else if (intent.getAction().equals(ACTION_START) == true) {
				start();
			} else if (intent.getAction().equals(ACTION_RECONNECT) == true) {
				if (isNetworkAvailable()) {
					reconnectIfNecessary();
				}
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	// Log a message to file
	private void log(String message) {
		log(message, null);
	}

	/**
	 * Every message goes both to logcat and, when the connection log opened in onCreate, to that
	 * file; write failures on the file are ignored.
	 */
	private void log(String message, Throwable e) {
		if (e != null) {
			Log.e(TAG, message, e);

		} else {
			Log.i(TAG, message);

		}

		if (mLog != null) {
			try {
				mLog.println(message);
			} catch (IOException ex) {
			}
		}
	}

	// Reads the current service state from SharedPreferences
	// 读取SharedPreferences中存储的该服务的状态
	private boolean wasStarted() {
		return mPrefs.getBoolean(PREF_STARTED, false);
	}

	// Persists the current service state to SharedPreferences
	// 把该服务的状态存储到SharedPreferences中
	private void setStarted(boolean started) {
		// commit() writes the flag synchronously before mStarted changes, so a crash right after
		// still leaves the saved state current.
		mPrefs.edit().putBoolean(PREF_STARTED, started).commit();
		mStarted = started;
	}

	// Service 的开启
	private synchronized void start() {
		// Receivers are registered once, guarded by the static isRegister, so repeated starts do
		// not register them twice; stop() clears the guard again.
		log("Starting service...");
		// Do nothing, if the service is already running.
		if (mStarted == true) {
			Log.w(TAG, "Attempt to start connection that is already active");
			return;
		}
		// 开始连接
		connect();

		if (!isRegister) {
			// Establish an observer for detecting connectivity changes
			registerReceiver(mConnectivityChanged, new IntentFilter(
					ConnectivityManager.CONNECTIVITY_ACTION));
			registerReceiver(mFriendChanged, new IntentFilter(
					AppCommon.ACTION_FRIEND_CHANGE));
			isRegister = true;
		}

	}

	// Service 的注销
	private synchronized void stop() {
		// Do nothing, if the service is not running.
		if (mStarted == false) {
			Log.w(TAG, "Attempt to stop connection not active.");
			return;
		}
		// unsubscribe
		try {
			// Unsubscribing only happens over a live connection; mUserIds is null until a connect
			// has subscribed at least once.
			if (mqttClient != null && mqttClient.isConnected()) {
				if (mUserIds != null) {
					mqttClient.unsubscribe(mUserIds);
				}
			}
		} catch (MqttException e) {
			e.printStackTrace();
		}

		// Save stopped state in the preferences
		setStarted(false);
		// Remove the connectivity receiver
		try {
			// Failures from unregisterReceiver are swallowed, and isRegister is only reset when
			// both calls succeed.
			unregisterReceiver(mConnectivityChanged);
			unregisterReceiver(mFriendChanged);
			isRegister = false;
		} catch (Exception e) {
		}

		// Remove any scheduled reconnection attempts
		cancelReconnect();
		// Stop the bg thread
		if (mqttClient != null) {
			disconnect();
		}
	}

	// Connects to the broker
	// 连接
	private synchronized void connect() {

		// The quick check avoids spawning a thread when there is no client or it is already
		// connected; the same check is repeated under the class lock because state may change
		// before the thread runs.
		if (mqttClient == null || mqttClient.isConnected()) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Locking the class object makes this thread and disconnectNow run one at a time.
				synchronized (AbnormalDataMQTTService.class) {
					if (mqttClient == null || mqttClient.isConnected()) {
						log("Already covnnected.");
						return;
					}
					log("Connecting...");
					try {
						MqttConnectOptions cleintOptions = new MqttConnectOptions();
						// With a non-clean session the broker keeps this client ID's subscriptions
						// and queued QoS 1/2 messages while it is offline.
						cleintOptions.setCleanSession(false);
						cleintOptions.setConnectionTimeout(MQTT_CONNECT_TIMEOUT); // 设置连接超时时间
						cleintOptions.setKeepAliveInterval(MQTT_KEEP_ALIVE); // 设置心跳包时间
						mqttClient.connect(cleintOptions);
						subscribeTopics();
						log("Connection established to " + MQTT_HOST
								+ " on topic ");

					} catch (MqttException e) { // Schedule reconnect
						e.printStackTrace();
						log("MqttException: "
								+ (e.getMessage() != null ? e.getMessage()
										: "NULL"));
						// A retry is scheduled only when a network is up; without one, the
						// connectivity receiver reconnects when the network returns.
						if (isNetworkAvailable()) {
							scheduleReconnect(mStartTime);
						}
					} catch (Exception e) {
						e.printStackTrace();
						log("Exception: "
								+ (e.getMessage() != null ? e.getMessage()
										: "NULL"));
						if (isNetworkAvailable()) {
							scheduleReconnect(mStartTime);
						}
					}
					// 无论连接是否成功都标记为已开启
					setStarted(true);
					// Because the started flag is set even after a failed connect,
					// reconnectIfNecessary and the retry alarm keep trying.
					return;
				}
			}
		}).start();
	}

	// Schedules a reconnect based on the starttime provided

	// 1. 计算重连间隔
	// 2. 计算延迟量
	// 3. 设置一个Alarm来start Service
	// Alarm到时会调用onStart方法
	public void scheduleReconnect(long startTime) {
		// the last keep-alive interval
		long interval = mPrefs.getLong(PREF_RETRY, INITIAL_RETRY_INTERVAL);

		// 计算下次开始重连的时间
		long now = System.currentTimeMillis();
		// Elapsed time is counted from mStartTime, the moment the service instance was created,
		// not from the previous attempt.
		long elapsed = now - startTime;

		// 计算下次的连接间隔，如果elapsed小于上次间隔则加大间隔，否则恢复初始间隔
		if (elapsed < interval) {
			// Example: stored 10000 and elapsed 5000 gives 40000; the next short retry gives
			// 160000; the one after gives min(640000, 300000) = 300000.
			interval = Math.min(interval * 4, MAXIMUM_RETRY_INTERVAL);
		} else {
			// Once the service has been alive longer than the stored interval, the delay drops
			// back to 10000 ms.
			interval = INITIAL_RETRY_INTERVAL;
		}

		log("Rescheduling connection in " + interval + "ms.");

		// Save the new internval 把重新开始INTERVAL保存起来
		mPrefs.edit().putLong(PREF_RETRY, interval).commit();

		// Schedule a reconnect using the alarm manager.
		// 把连接作为alarm方式，（系统级别）
		Intent i = new Intent();
		i.setClass(this, AbnormalDataMQTTService.class);
		i.setAction(ACTION_RECONNECT);
		// The pending intent uses request code 0 with the same action and class as
		// cancelReconnect, so the two refer to the same alarm and a new schedule replaces the old
		// one.
		PendingIntent pi = PendingIntent.getService(this, 0, i, 0);
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP fires at wall-clock time now + interval and wakes the device, delivering
		// ACTION_RECONNECT to onStart.
		am.set(AlarmManager.RTC_WAKEUP, now + interval, pi);
	}

	// Remove the scheduled reconnect
	// 取消重新连接
	public void cancelReconnect() {
		// Builds an intent equal to the one in scheduleReconnect; AlarmManager matches on it to
		// cancel the pending alarm.
		Intent i = new Intent();
		i.setClass(this, AbnormalDataMQTTService.class);
		i.setAction(ACTION_RECONNECT);
		PendingIntent pi = PendingIntent.getService(this, 0, i, 0);
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		am.cancel(pi);
	}

	// 检查是否需要重新连接，如果需要就重连
	private synchronized void reconnectIfNecessary() {

		// Expects init() to have created mqttClient, since isConnected is called on it directly.
		if (mStarted == true && !mqttClient.isConnected()) {
			log("Reconnecting...");
			connect();
		}
	}

	// Check if we are online
	private boolean isNetworkAvailable() {
		// Returns false when there is no active network or it is not yet connected.
		NetworkInfo info = mConnMan.getActiveNetworkInfo();
		if (info == null) {
			return false;
		}
		return info.isConnected();
	}

	/**
	 * Static, so its value is shared by every instance in the process.
	 */
	private static boolean isRegister = false;

	/** 初始化MQTT连接 */

	public void init() {
		// Builds the client only once. The client ID joins the device IMEI and the logged-in user
		// id, so the session is tied to both, and the broker address comes from the "ip_address"
		// config entry on port 1883.
		if (mqttClient == null) {
			try {
				// Create connection spec
				String mqttConnSpec = "tcp://" + MQTT_HOST + ":"
						+ MQTT_BROKER_PORT_NUM;
				// Create the client
				// 客户端ID由IMEI和用户ID组成
				String clientID = SysTools.getIMEI(this)
						+ AppPreferences.getUser().getUserId();
				Log.d(TAG, clientID);

				// Memory persistence keeps in-flight QoS state only for the life of the process.
				MemoryPersistence pers = new MemoryPersistence();
				mqttClient = new MqttClient(mqttConnSpec, clientID, pers);

				mqttClient.setCallback(new MqttCallback() {
					@Override
					public void connectionLost(Throwable cause) {
						// After a lost connection a reconnect is attempted straight away when a
						// network is up; otherwise the connectivity receiver handles it later.
						log("Loss of connection" + "connection downed");
						log(cause.getMessage() != null ? cause.getMessage() : "NULL");
						log("Loss of connection...");

						// 重新连接
						if (isNetworkAvailable()) {
							reconnectIfNecessary();
						}

					}

					@Override
					public void deliveryComplete(MqttDeliveryToken token) {

					}

					@Override
					public void messageArrived(MqttTopic topicName,
							MqttMessage message) throws Exception {
						Log.d(TAG, "new message" + message.toString());
						// The payload is parsed as JSON and its "notifyType" picks the branch: 1
						// is abnormal data, 2 is a friend message, other values are ignored.
						JSONObject result = JSONObject
								.parseObject(message.toString());
						int type = result.getInteger("notifyType");
						switch (type) {
						case 1:
							PaserJson<AbnormalMsgBean> pJson = new PaserJson<AbnormalMsgBean>();
							AbnormalMsgBean msg = pJson.getBean(
									message.toString(), AbnormalMsgBean.class);
							Abnormal abnormal = msg.getData();
							if (abnormal != null) {

								// checkAbnormal returns how many matching records are already
								// stored; only a count of 0 stores the record as unread and
								// notifies, so repeated deliveries of the same item are handled
								// once.
								try {
									// 检查是否已接收，决定是否要做通知
									int count=DataBaseManager.getInstance(
											AbnormalDataMQTTService.this)
											.checkAbnormal(abnormal);
								if (count==0) {// 当数据库中没有这条异常
									abnormal.setIsRead(false);// 设置成未读

									DataBaseManager
											.getInstance(
													AbnormalDataMQTTService.this)
											.updateAbnormal(
													abnormal);

									// In the background a notification is shown; in the foreground
									// a broadcast is sent instead, "my_abnormal" when the data
									// belongs to the logged-in user and "new_abnormal" when it
									// belongs to someone else.
									if(!isRunningForeground(AbnormalDataMQTTService.this)){
										showNotification(AbnormalDataMQTTService.this, NOTIF_CONNECTED, "您有一条新的异常消息");
									}else{
										if(abnormal.getUser_id().equals(AppPreferences.getUser().getUserId())){
											Intent intent=new Intent();
											intent.setAction("my_abnormal");
											sendBroadcast(intent);
										}else{
											Log.d(TAG, abnormal.toString());
											Intent intent=new Intent();
											intent.setAction("new_abnormal");
											sendBroadcast(intent);
										}
										
									}
								}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							break;
							// For friend messages the "data" field is parsed on its own, and
							// messages whose targetId differs from the logged-in user id, parsed
							// as an int, are dropped.
							case 2:
								PaserJson<FeiendMessageModel> paserJson = new PaserJson<FeiendMessageModel>();
								FeiendMessageModel feiendMessageModel=paserJson.getBean(result.getString("data"), FeiendMessageModel.class);
								if (feiendMessageModel.getTargetId()!=Integer.parseInt(AppPreferences.getUser().getUserId())) {//保证消息是给这个用户的
									return;
								}
								switch (feiendMessageModel.getType()) {// 消息的类型
								case FriendMessageType.FRIEND_APPLY:// 加好友
									//设置标识，表显示通知没有看过
									AppPreferences.setNewFriendFlag(AppPreferences.getUser().getUserId(), true);
									// The new-friend flag is set in both cases, so the UI can show
									// the request later; a notification is only added when the app
									// is not in the foreground.
									if (!isRunningForeground(AbnormalDataMQTTService.this)) {
										showNotification(AbnormalDataMQTTService.this, NOTIF_CONNECTED, "新的好友请求");
									}
									
									break;
								case FriendMessageType.FRIEND_AGREE:// 同意加好友
									try {
										// In the background the friend's details are fetched over
										// HTTP and stored before notifying; in the foreground a
										// "friend_agree" broadcast is sent.
										if (!isRunningForeground(AbnormalDataMQTTService.this)) {
											getFriendDataForHttp(feiendMessageModel.getSenderId());
										} else {
											Log.v("friendadd", "增加朋友消息");
											Intent intent = new Intent();
											intent.setAction("friend_agree");
											sendBroadcast(intent);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
									
									
									break;
								case FriendMessageType.FRIEND_REFUSE:// 不同意
									break;
								case FriendMessageType.FRIEND_DELETE:// 删除好友
									try {
										// In the foreground a "friend_delete" broadcast is sent;
										// in the background the friend row is removed from the
										// database and "friend_change" is broadcast.
										if (isRunningForeground(AbnormalDataMQTTService.this)) {
											Log.v("friendadd", "删除朋友消息");
											Intent intent = new Intent();
											intent.setAction("friend_delete");
											sendBroadcast(intent);
										} else {
											DataBaseManager.getInstance(
													AbnormalDataMQTTService.this)
													.deleteFriendById(
															String.valueOf(feiendMessageModel
																	.getSenderId()),
															AppPreferences
																	.getUser()
																	.getUserId());
											sendBro();
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
									
									break;

								default:
									break;
								}
						
							break;

						default:
							break;
						}

					}

				});
			} catch (MqttException e) {
				log("MqttException" + (e.getMessage() != null ? e.getMessage()
						: " NULL"), e);
			}

		}

	}

	/**
	 * The request keys are "firendId" and "userId"; the answer arrives in
	 * requestFriendInfoHttpListener.
	 */
	protected void getFriendDataForHttp(int friendId) {
		Map<String, String> data = new HashMap<String, String>();
		data.put("firendId", String.valueOf(friendId));
		data.put("userId", AppPreferences.getUser().getUserId());
		FriendHttpApi.getInstance(this).requestFriendById(
				requestFriendInfoHttpListener, data);
	}

	/**
	 * Handles the friend detail response that getFriendDataForHttp triggers after an agree message
	 * received in the background.
	 */
	BaseAsyncHttpResponseHandler requestFriendInfoHttpListener = new BaseAsyncHttpResponseHandler(
			"AbnormalDataMQTTService", this) {

		// Copies the returned detail into a Friend owned by the logged-in user, stores it, and
		// hands it to mHandler as message 110; a missing returnObject ends the method with nothing
		// stored.
		@Override
		public void successDo(String response, Map<String, String> responMap) {
			Log.d("TAG", response);
			PaserJson<FriendDetailModel> pJson = new PaserJson<FriendDetailModel>();
			FriendDetailModel friendDetailModel = pJson.getBean(
					responMap.get("returnObject"), FriendDetailModel.class);
			if (friendDetailModel == null) {
				return;
			}
			Friend friend = new Friend();
			friend.setUserId(AppPreferences.getUser().getUserId());
			friend.setRelationId(friendDetailModel.getRelationId());
			friend.setFriendId(friendDetailModel.getUserId());
			friend.setFriendName(friendDetailModel.getUserName());
			friend.setAvatar(friendDetailModel.getAvatar());
			friend.setProvinceName(friendDetailModel.getProvinceName());
			friend.setCityName(friendDetailModel.getCityName());
			friend.setCountyName(friendDetailModel.getCountyName());
			friend.setNursinghomeId(friendDetailModel.getNursingHomeId());
			DataBaseManager.getInstance(AbnormalDataMQTTService.this)
					.insertFriend(friend,
							AppPreferences.getUser().getUserId());
			Message msg = mHandler.obtainMessage();
			msg.what = 110;
			msg.obj = friend;
			mHandler.sendMessage(msg);
			
		}

		// The error body is parsed into a map only to log its returnObject entry.
		@Override
		public void failureDo(String str) {
			Map<String,String> map = JSONUtils.parseKeyAndValueToMap(str);
			Log.v("friend", map.get("returnObject"));
		}
	};

	/**
	 * Counter appended to the timeStamp of the payload built for message 120; each such message
	 * increments it first, so the first one uses 101.
	 */
	private int i = 100;
	
	/**
	 * "friend_change" is the broadcast that tells listeners the friend list in the database
	 * changed.
	 */
	private void sendBro(){
		Intent intent=new Intent();
		intent.setAction("friend_change");
		sendBroadcast(intent);
	}
	/**
	 * The Handler is created together with the service, so handleMessage runs on the main thread.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Stores the friend again, shows "<name> agreed to your friend request", and
			// broadcasts "friend_change".
			case 110:
				DataBaseManager.getInstance(AbnormalDataMQTTService.this).insertFriend((Friend) msg.obj, AppPreferences.getUser().getUserId());
				showNotification(AbnormalDataMQTTService.this, NOTIF_CONNECTED, ((Friend) msg.obj).getFriendName()+"同意了您的好友申请");
				sendBro();
				break;
			// Builds a notifyType 1 JSON payload with the next timestamp suffix, stores its
			// abnormal data as unread through insertAbnormal, and broadcasts "new_abnormal". The
			// checkAbnormal result is not used here.
			case 120:
				i++;
				String timeStamp="20151019101"+i;
				String msgString="{\"notifyType\":1,\"data\":{\"indexId\":1,\"timeStamp\":\""+timeStamp+"\",\"typicalRange\":\"55.0,65.0\",\"userName\":\"98F1706540C5\",\"value\":\"74\",bed_id:\"\",bed_name:\"\",device_id:\"\",device_name:\"\",device_alias:\"\",user_id:\"9\",user_name:\"我\"}}";
		
				PaserJson<AbnormalMsgBean> pJson = new PaserJson<AbnormalMsgBean>();
				AbnormalMsgBean amsg = pJson.getBean(msgString, AbnormalMsgBean.class);
				Abnormal abnormal = amsg.getData();
				if (abnormal != null) {
					// 检查是否已接收，决定是否要做通知
					DataBaseManager.getInstance(AbnormalDataMQTTService.this)
							.checkAbnormal(abnormal);
					abnormal.setIsRead(false);
					DataBaseManager.getInstance(AbnormalDataMQTTService.this)
							.insertAbnormal(abnormal);
					Log.d(TAG, abnormal.toString());
					Intent intent = new Intent();
					intent.setAction("new_abnormal");
					sendBroadcast(intent);
				}
				break;
			default:
				break;
			}
		};
	};

	protected void showNotification(Context context, int NOTIF, String Tickert) {

		// The ticker text is also used as both title and body.
		Notification n = new Notification(R.drawable.applogo, Tickert,
				System.currentTimeMillis());
		n.flags |= Notification.FLAG_SHOW_LIGHTS;
		n.flags |= Notification.FLAG_AUTO_CANCEL;
		n.defaults |= Notification.DEFAULT_SOUND;
		n.defaults |= Notification.DEFAULT_VIBRATE;
		// The pattern alternates off and on times in milliseconds: start at once, vibrate 100,
		// pause 200, vibrate 300.
		long[] vibrate = { 0, 100, 200, 300 };
		n.vibrate = vibrate;

		// notification通知显示的图标
		n.icon = R.drawable.applogo;

		// 通知弹出的时间
		n.when = System.currentTimeMillis();

	

		// 跳转目标
		Intent notifyIntent = new Intent(context, LoginActivity.class);
		// Tapping the notification opens LoginActivity, and CLEAR_TOP removes activities above it
		// in the task.
		notifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// 包装信息
		PendingIntent intent = PendingIntent.getActivity(context, NOTIF,
				notifyIntent, PendingIntent.FLAG_CANCEL_CURRENT);

		// recoverBuilder rebuilds a Notification.Builder from the fields set above, then adds the
		// title, text and tap intent.
		n = Notification.Builder.recoverBuilder(context, n).setContentTitle(Tickert)
				.setContentText(Tickert).setContentIntent(intent).build();

		try {
			// Posting uses NOTIF as the notification id; every caller in this class passes
			// NOTIF_CONNECTED (0), so each new notification replaces the one before it.
			mNotifMan.notify(NOTIF, n);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// For id 1 the calling thread sleeps 1.5 s and then removes the notification.
		if (NOTIF == 1) {

			try {
				Thread.sleep(1500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			mNotifMan.cancel(1);
		}
	}

	/** 销毁MQTT连接 */
	public void disconnect() {
		// Runs on its own thread because disconnectNow may block until a running connect attempt
		// releases the class lock.
		new Thread(new Runnable() {
			@Override
			public void run() {
				disconnectNow();
			}
		}).start();

	}

	private void disconnectNow() {
		// Expects mqttClient to exist; errors from disconnect are only logged.
		synchronized (AbnormalDataMQTTService.class) { // 等连接线程结束再断开，两者同时进行时MQTT客户端会卡住
			try {
				mqttClient.disconnect();
			} catch (MqttException e) {
				log("MqttException"
						+ (e.getMessage() != null ? e.getMessage() : " NULL"),
						e);
			}
		}
	}

	/** 订阅主题 */
	private void subscribeToTopic(String topicName) throws MqttException {

		// Without a live client the call only logs and returns without throwing.
		if ((mqttClient == null) || (mqttClient.isConnected() == false)) {
			// quick sanity check - don't try and subscribe if we don't have
			// a connection
			log("Connection error" + "No connection");
		} else {

			Log.i("topicName", topicName.toString());
			mqttClient.subscribe(topicName, MQTT_QUALITY_OF_SERVICE);

		}

	}

	// 订阅当前用户以及好友的主题
	private void subscribeTopics() throws MqttException {
		// Example: user 9 with friends 3 and 5 gives topics "IM-USER_9", "IM-USER_3", "IM-USER_5"
		// and QoS values 2, 2, 2.
		String userId = AppPreferences.getUser().getUserId();
		List<Friend> list = DataBaseManager.getInstance(this).getFriendList(
				userId);
		// Both arrays hold one slot per friend plus slot 0 for the user's own topic, so their
		// lengths always match.
		mQoses = new int[list.size() + 1];
		mUserIds = new String[list.size() + 1];
		mUserIds[0] = "IM-USER_" + userId;
		Log.v("topicName", "userId" + userId);
		mQoses[0] = MQTT_QUALITY_OF_SERVICE;
		int i = 1;
		for (Friend f : list) {
			mUserIds[i] = "IM-USER_" + f.getFriendId();
			Log.v("topicName", "mUserIds" + mUserIds[i]);
			mQoses[i] = MQTT_QUALITY_OF_SERVICE;
			i++;
		}
		// All topics are subscribed in one call; the arrays stay in the fields for stop()'s
		// unsubscribe.
		subscribeToTopic(mUserIds, mQoses);
	}

	/** 订阅当前用户以及好友的主题 */
	private void subscribeToTopic(String[] topicName, int[] qos)
			throws MqttException {

		// When not connected it only logs, so connect() still reports success even though nothing
		// was subscribed.
		if ((mqttClient == null) || (mqttClient.isConnected() == false)) {
			// quick sanity check - don't try and subscribe if we don't have
			// a connection
			log("Connection error" + "No connection");
		} else {

			Log.i("topicName", topicName.length + "");
			mqttClient.subscribe(topicName, qos);

		}

	}

	/** 发布消息 */
	private void publishToTopic(String topicName, String message)
			throws MqttException {
		// Without a connection the message is not queued; it is only logged.
		if ((mqttClient == null) || (mqttClient.isConnected() == false)) {
			// quick sanity check - don't try and publish if we don't have
			// a connection

			log("No connection to public to");
		} else {
			MqttTopic mqttTopic = mqttClient.getTopic(topicName);

			MqttMessage mqttMessage = new MqttMessage();
			// getBytes() encodes with the platform default charset; the message is not retained by
			// the broker.
			mqttMessage.setPayload(message.getBytes());
			mqttMessage.setQos(MQTT_QUALITY_OF_SERVICE);
			mqttMessage.setRetained(MQTT_RETAINED_PUBLISH);

			mqttTopic.publish(mqttMessage);
			Log.i("message", message.toString());
		}
	}

	/**
	 * Static, so it keeps the last actionStart/actionStop message across service instances in the
	 * same process.
	 */
	static String logMessage = "";

	/** 检查当前程序是否在前台运行 */
	private boolean isRunningForeground(Context context) {
		// Only the top task is read; the app counts as foreground when its top activity belongs to
		// this package.
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		// newer platforms list only the app's own tasks, and none while only this service runs
		if (tasks.isEmpty()) {
			return false;
		}
		// The top activity's package is compared with this app's own package name.
		ComponentName cn = tasks.get(0).topActivity;
		String currentPackageName = cn.getPackageName();
		if (!TextUtils.isEmpty(currentPackageName)
				&& currentPackageName.equals(getPackageName())) {
			return true;
		}
		return false;
	}

	/**
	 * Posts an empty notification with id 2 whose only effect is the default sound and vibration.
	 */
	public void playSoundAndVibrate() {
		NotificationManager mgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification nt = new Notification();
		nt.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
		mgr.notify(2, nt);
	}

}
