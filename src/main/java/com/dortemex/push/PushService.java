/*
 * Keeps one Netty TCP connection to a push server open from a foreground Android service, and
 * turns the JSON messages that arrive on it into notifications, database writes, broadcasts and
 * follow-up requests. A start command reads the saved server address and calls startConnect on a
 * background thread. On success startConnect sends command 20 and arms an alarm whose ping
 * broadcast sends command 21, or restarts the service when there is no channel; a failed connect
 * is retried through mHandler every 5 seconds with a falling count. Text handed to handleComingMsg
 * is routed on cmd, and command 172 is stored and routed again on the body's subcmd. Chat sends go
 * through sendChatMsg and MyTimerTask, which resend every 10 seconds until the stored row leaves
 * sendState 2 or the count runs out. The channel, the server address and the singleton are shared
 * mutable state; handleStart and startConnect are synchronized on the service, while sendMsg reads
 * the channel without a lock.
 */
package com.dortemex.push;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.dortemex.guardiancloud.HealthDayApplication;
import com.dortemex.guardiancloud.HealthDayLog;
import com.dortemex.guardiancloud.HomeActivity;
import com.dortemex.guardiancloud.Util;
import com.dortemex.guardiancloud.activity.InputWearerInfoActivity;
import com.dortemex.guardiancloud.bean.LeaveMsg;
import com.dortemex.guardiancloud.bean.MemberBean;
import com.dortemex.guardiancloud.bean.PushMsg;
import com.dortemex.guardiancloud.chat.ChatMsgEntity;
import com.dortemex.guardiancloud.healthdb.HealthControl;
import com.dortemex.guardiancloud.service.HealthDayService;
import com.dortemex.push.sdk.MsgBuilder;
import com.callevex.ui.R;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.timeout.IdleStateHandler;
import io.netty.util.HashedWheelTimer;
import io.netty.util.Timeout;
import io.netty.util.Timer;
import io.netty.util.TimerTask;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushService extends Service {
    public static final String TAG = "PushService";
    public static final boolean DEBUG = true;
    public static final int DEFAULT_TRY_CONNECT_COUNT = 10;
    /**
     * Resolved once, when the class is first loaded, from the application singleton, so the
     * application object must exist before any static member here is touched; startPushService
     * uses it so that it can start the service from static code.
     */
    private static final Context sContext = HealthDayApplication.getInstance();
    /**
     * Set in onCreate and cleared in onDestroy. It is null while no service is running, so callers
     * of getInstance must expect null.
     */
    private static PushService sInstance = null; // singleton
    /**
     * Netty state for the single connection: the event loop group and bootstrap are built lazily
     * by startConnect and reused across reconnects, and mChannel is non-null only while a
     * connected channel is held.
     */
    private NioEventLoopGroup mWorkerGroup = null;
    private Bootstrap mBootstrap = null;
    private Channel mChannel = null;
    /**
     * Delay in seconds between ping alarms: 4 * 60 = 240 seconds, which is less than the 9-minute
     * reader and writer idle windows given to the IdleStateHandler.
     */
    private short keepAliveSeconds = 4 * 60;
    /**
     * Login values and server address, loaded from preferences in onCreate. handleStart and
     * onChannelInactive connect only when serverip is non-empty and serverport is above 0, and
     * command 214 clears both to stop further connects.
     */
    public static String token = "";
    public static int uid = 0;
    public static String serverip = "";
    public static int serverport = 0;
    public static final String CLIENT_ID = "SHY";
    /**
     * Idle limits passed to IdleStateHandler; startConnect gives them in TimeUnit.MINUTES, so both
     * mean 9 minutes.
     */
    private short MY_WRITER_IDLE = 9;
    private short MY_READER_IDLE = 9;

    /**
     * Extra keys of the broadcast sent by broadcastReceivedMessage; PUSH_MSG_RECEIVED_INTENT is
     * its action, and receivers read did, result, seqnum and type under these keys.
     */
    public static final String PUSH_MSG_RECEIVED_DID = CLIENT_ID + ".PUSH.MSG_DID";
    public static final String PUSH_MSG_RECEIVED_RESULT = CLIENT_ID + ".PUSH.MSG_RESULT";
    public static final String PUSH_MSG_RECEIVED_SEQNUM = CLIENT_ID + ".PUSH.MSG_SEQNUM";
    public static final String PUSH_MSG_RECEIVED_TYPE = CLIENT_ID + ".PUSH.MSG_TYPE";
    public static final String PUSH_MSG_RECEIVED_INTENT = CLIENT_ID + ".PUSH.MSG_INTENT";

    /**
     * Action of the alarm broadcast set by scheduleNextPing and the only action that
     * registerReceiver adds to the filter.
     */
    public static final String ACTION_PUSH_PING = CLIENT_ID + ".PING";
    private MyBroadcastReceiver myBroadcastReceiver;

    // notification id
    public final static int NOTY_TYPE_PM_SPM = 139098;
    /**
     * Notification ids passed to NotificationManager.notify. Each kind has one fixed id, so a
     * newer notification of a kind replaces the older one whatever device it came from.
     */
    public final static int NOTY_TYPE_LOW_BATTERY = 139097;
    public final static int NOTY_TYPE_SOS = 139096;
    public final static int NOTY_TYPE_POS_GET = 139095;
    public final static int NOTY_TYPE_POS_OUT = 139094;
    public final static int NOTY_TYPE_BG_ALARM = 139093;
    public final static int NOTY_TYPE_BP_ALARM = 139092;
    public final static int NOTY_TYPE_HR_ALARM = 139091;
    public final static int NOTY_TYPE_TE_ALARM = 139090;
    public final static int NOTY_TYPE_APP_BIND_DEV = 139101;
    public final static int NOTY_TYPE_APP_ORDER_STATUS = 139102;
    public final static int NOTY_TYPE_APP_LOGIN_OTHER = 139199;
    public final static int NOTY_TYPE_ENVOY_ACTION = 139103;
    public final static int NOTY_TYPE_HR_GET = 139099;
    public final static int NOTY_TYPE_NEW_CHAT_MSG = 139100;
    public static final int NOTY_TYPE_HR_ALARM_HANDLE = 139800;
    public static final int NOTY_TYPE_BP_ALARM_HANDLE = 139801;
    public static final int NOTY_TYPE_POS_OUT_HANDLE = 139803;
    public static final int NOTY_TYPE_SOS_HANDLE = 139804;
    public static final int NOTY_TYPE_BG_ALARM_HANDLE = 139802;
    public static final int NOTY_TYPE_NEWJOURNAL = 139805;
    /**
     * Neither value is read within this class.
     */
    public static final int NOTY_ONGOING = 0x1;
    public static final int NOTY_UPDATE = 0x2;

    /**
     * The only what-code handled by mHandler; its Bundle carries the remaining attempts under
     * "COUNT".
     */
    public static final int MSG_TRY_TCP_CONNECT = 0x1;

    /**
     * SharedPreferences keys read in onCreate through Util.getPrefKeyValue.
     */
    public static final String PRE_UID = "use_uid";
    public static final String PRE_TOKEN = "use_token";
    public static final String PRE_CONNECT_IP = "use_ip";
    public static final String PRE_CONNECT_PORT = "use_port";
    /**
     * Id of the foreground notification shown by setupNotificationBar.
     */
    private static final int GRAY_SERVICE_ID = -1001;

    /**
     * Netty HashedWheelTimer created in onCreate; it runs the MyTimerTask resend checks scheduled
     * by sendChatMsg.
     */
    Timer timer;

    /* 获取PushService的Instance */
    public static PushService getInstance() {
        // startService is asynchronous, so when no instance exists this call only asks for one,
        // and the value returned here is still null.
        if (sInstance == null) {
            Log.i(TAG, "getInstance(), PushService is null, go to start.");
            startPushService();
        }
        return sInstance;
    }

    public PushService() {
        Log.i(TAG, "PushService(), PushService in construction!");
    }

    /**
     * Starting an already running service does not create a second instance; it only delivers a
     * new onStartCommand, which runs handleStart again.
     */
    private static void startPushService() {
        Log.i(TAG, "startPushService()");
        Intent startServiceIntent = new Intent(sContext, PushService.class);
        sContext.startService(startServiceIntent);
    }

    /**
     * Publishes the instance first, then loads the saved login and server values and creates the
     * resend timer before any start command can use them.
     */
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        // A missing address stays null, and handleStart then skips connecting until an address is
        // saved and the service is started again.
        token = Util.getPrefKeyValue(PRE_TOKEN, null);
        uid = Util.getPrefKeyValue(PRE_UID, 0);
        serverip = Util.getPrefKeyValue(PRE_CONNECT_IP, null);
        serverport = Util.getPrefKeyValue(PRE_CONNECT_PORT, 0);
        timer = new HashedWheelTimer();
        // Registers the ping receiver at runtime; onDestroy removes it through unregisterReceiver.
        registerReceiver();
    }

    /**
     * Builds a fresh receiver for ACTION_PUSH_PING each time and keeps it in myBroadcastReceiver,
     * which unregisterReceiver needs later.
     */
    public void registerReceiver() {
        myBroadcastReceiver = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_PUSH_PING);
        registerReceiver(myBroadcastReceiver, intentFilter);
    }

    /**
     * Must follow a registerReceiver call on this instance, since the framework throws for a
     * receiver that is not registered.
     */
    public void unregisterReceiver() {
        unregisterReceiver(myBroadcastReceiver);
    }

    /**
     * Runs the connect on its own thread because startConnect waits on the connect future with
     * sync, which would block the main thread that delivers start commands.
     */
    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        Log.i(TAG, "onStartCommand() intent=" + intent);
        new Thread(new Runnable() {
            @Override
            public void run() {
                handleStart(intent, startId);
            }
        }, "PushService").start();
        // Moves the service to the foreground on every start command, so a running connection
        // comes with an ongoing notification.
        setupNotificationBar();
        // START_STICKY asks the system to recreate the service after it is killed, possibly with a
        // null intent; handleStart does not read the intent.
        return START_STICKY;
    }

    /**
     * The ongoing notification opens HomeActivity when tapped; FLAG_CANCEL_CURRENT replaces any
     * earlier pending intent with request code 0 for that activity.
     */
    private void setupNotificationBar() {
        Notification.Builder builder = new Notification.Builder(this);
        builder.setTicker("正在守护您的家人");
        builder.setContentTitle(getString(R.string.app_name));
        builder.setContentText("正在守护您的家人");
        builder.setSmallIcon(io.agora.core.R.drawable.ic_launcher);
        builder.setAutoCancel(true);
        builder.setOngoing(true);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(sContext, HomeActivity.class),
                PendingIntent.FLAG_CANCEL_CURRENT);
        builder.setContentIntent(pendingIntent);
        startForeground(GRAY_SERVICE_ID, builder.build());
    }

    /**
     * Connects with the full retry budget of 10 attempts, and only when a server address and a
     * positive port are known.
     */
    synchronized void handleStart(Intent intent, int startId) {
        Log.i(TAG, "handleStart() serverip=" + serverip + ", serverport=" + serverport);
        if (serverip != null && serverip.length() > 0 && serverport > 0) {
            startConnect(serverip, serverport, DEFAULT_TRY_CONNECT_COUNT);
        }
    }

    /**
     * Clears the singleton first so getInstance no longer hands out this instance, drops queued
     * retries so no new connect thread starts, then closes the channel and worker group.
     */
    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy()");
        sInstance = null;
        mHandler.removeMessages(MSG_TRY_TCP_CONNECT);
        unregisterReceiver();
        stopConnect();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * Binding is not supported; the service is used only through start commands and the static
     * instance.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Bound to the looper of the thread that constructs the service, which is the main thread.
     * Retry messages therefore run startConnect, which blocks until the connect completes or
     * fails, on a thread of their own, as start commands do.
     */
    private final Handler mHandler = new Handler() {
        // A count above 0 starts another attempt on a new thread. At 0 the retries are exhausted
        // and the code falls back to the ping alarm, whose receiver restarts the service and so
        // begins a new round of 10 attempts.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_TRY_TCP_CONNECT:
                // The count was already lowered by startConnect before being posted, so it is the
                // number of attempts still allowed.
                int count = msg.getData().getInt("COUNT");
                if (count > 0) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            startConnect(serverip, serverport, count);
                        }
                    }, "PushService").start();
                } else {
                    scheduleNextPing();
                }
                break;
            default:
                break;
            }
        }
    };

    /**
     * Does nothing while a channel is held, so repeated start commands and retries never open a
     * second connection. Being synchronized, a second caller waits here until the first connect
     * attempt has finished.
     */
    public synchronized void startConnect(final String serverIp, final int serverPort, int count) {
        if (DEBUG)
            Log.i(TAG, "startConnect() serverIp=" + serverIp + ", serverPort=" + serverPort + ", count=" + count
                    + ", mChannel=" + mChannel);
        if (mChannel == null) {
            if (mWorkerGroup == null)
                mWorkerGroup = new NioEventLoopGroup();
            if (mBootstrap == null) {
                mBootstrap = new Bootstrap();
                mBootstrap.group(mWorkerGroup);
                mBootstrap.channel(NioSocketChannel.class);
                mBootstrap.option(ChannelOption.TCP_NODELAY, true);
                mBootstrap.option(ChannelOption.SO_KEEPALIVE, true);
                // The initializer runs for each new connection and builds a fresh pipeline of idle
                // detection, CustomDecoder and APPClientHandler, in that order.
                mBootstrap.handler(new ChannelInitializer<SocketChannel>() {
                    public void initChannel(SocketChannel ch) throws Exception {
                        ChannelPipeline pipeline = ch.pipeline();
                        pipeline.addLast(new IdleStateHandler(MY_READER_IDLE, MY_WRITER_IDLE, 0, TimeUnit.MINUTES));
                        pipeline.addLast(new CustomDecoder(Integer.MAX_VALUE, 1, 2, 0, 0, true));
                        // sInstance is read when a channel is initialized, not when the bootstrap
                        // is built, so a bootstrap reused across reconnects hands the current
                        // service instance to the handler.
                        pipeline.addLast(new APPClientHandler(sInstance));
                    }
                });
            }
            try {
                // sync blocks until the connect succeeds or fails, and it rethrows the failure,
                // which sends control to the retry branch below.
                mChannel = mBootstrap.connect(serverIp, serverPort).sync().channel();
                // Command 20 goes out as soon as the channel exists; the same command, when
                // received, is answered with 21 in handleComingMsg.
                sendMsg(20, null);
                // Starts the ping chain for this connection; each ping reschedules the next one.
                scheduleNextPing();
            } catch (Exception e) {
                Log.e(TAG, "startConnect() error" + e.toString());
                if (mChannel != null) {
                    mChannel.close();
                    mChannel = null;
                }
                // Clears any retry already queued so that at most one is pending.
                mHandler.removeMessages(MSG_TRY_TCP_CONNECT);
                // Worked example with the default of 10: the attempts run with counts 10, 9, down
                // to 1, each failure posting count - 1 after 5 seconds. The attempt at 1 posts 0,
                // and the handler then schedules a ping instead of connecting again, so there are
                // 10 attempts 5 seconds apart.
                tryTcpConnect(count - 1);
            }
        }
    }

    /**
     * Forgets the closed channel so that the next startConnect builds a new one.
     */
    public void onChannelInactive() {
        mChannel = null;
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reconnects only with a connected active network and a known server address;
        // startPushService leads to onStartCommand and a fresh connect with 10 attempts.
        if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable()
                && cm.getActiveNetworkInfo().isConnected() && serverip != null && serverip.length() > 0
                && serverport > 0) {
            startPushService();
        }
    }

    /**
     * Posts the next connect attempt 5000 ms later on the main-thread handler; the handler, not
     * this method, decides whether a count of 0 still connects.
     */
    public void tryTcpConnect(int count) {
        Message msg = mHandler.obtainMessage(MSG_TRY_TCP_CONNECT);
        Bundle bundle = new Bundle();
        bundle.putInt("COUNT", count);
        msg.setData(bundle);
        mHandler.sendMessageDelayed(msg, 5000);
    }

    /**
     * Closes the channel and shuts the worker group down gracefully, and clears the bootstrap so a
     * later startConnect builds a new one.
     */
    public void stopConnect() {
        if (mChannel != null) {
            mChannel.close();
            mChannel = null;
        }
        if (mWorkerGroup != null) {
            mWorkerGroup.shutdownGracefully();
            mBootstrap = null;
        }
    }

    /**
     * Parses one incoming text message. seqnum and cmd are required: if either is missing or not
     * an integer, getInt throws and the message is logged and dropped. A cmd without a case is
     * ignored.
     */
    public void handleComingMsg(String strMsg) {
        try {
            JSONObject jsonObject = new JSONObject(strMsg);
            // seqnum is needed only for command 172, where it is passed on to the settings
            // results.
            int seqnum = jsonObject.getInt("seqnum");
            int cmd = jsonObject.getInt("cmd");
            switch (cmd) {
            case 200:
                handSendFamilyChatMsg(jsonObject.getJSONObject("body"));
                break;
            case 199:
                handSendLeaveChatMsg(jsonObject.getJSONObject("body"));
                break;
            case 201:
                handGetFamilyChatMsg(jsonObject.getJSONObject("body"));
                break;
            case 202:
                handGetFamilyChatMsgById(jsonObject.getJSONObject("body"));
                break;
            case 198:
                handGetLeaveChatMsg(jsonObject.getJSONObject("body"));
                break;
            case 204:
                handGetLeaveChatMsgById(jsonObject.getJSONObject("body"));
                break;
            // Command 214 alerts the user, forgets the server address and exits the app.
            case 214:
                notifyUser("异地登陆", "异地登陆", "APP已在其他地方登陆！", NOTY_TYPE_APP_LOGIN_OTHER);
                // With the address cleared, handleStart and onChannelInactive no longer reconnect
                // until onCreate loads it again from preferences.
                serverip = null;
                serverport = 0;
                HealthDayApplication.getInstance().AppExit(true);
                break;
            // Every command 172 is stored first, so it is saved even when its subcmd has no
            // handler or its handler fails.
            case 172:
                addPushMsg(jsonObject);
                handAllPushMsg(jsonObject.getJSONObject("aps"), jsonObject.getJSONObject("body"), seqnum);
                break;
            // Answers the server's command 20 with command 21.
            case 20:
                sendMsg(21, null);
                break;
            default:
                break;
            }
        } catch (Exception e) {
            Log.e(TAG, "=handleComingMsg=" + e.toString());
        }
    }

    /**
     * Routes a command 172 body on its subcmd to the alarm, real-time, bind, envoy, chat, order
     * and settings handlers. A body without subcmd, or with a subcmd that has no case, is dropped
     * without notice.
     */
    public void handAllPushMsg(JSONObject apsObject, JSONObject jsonObject, int seqnum) {
        try {
            if (jsonObject != null) {
                if (jsonObject.has("subcmd")) {
                    int subcmd = jsonObject.getInt("subcmd");
                    switch (subcmd) {
                    case 55:
                        handleAlarm(apsObject, jsonObject, subcmd);
                        break;
                    case 2:
                        handleAlarm(apsObject, jsonObject, subcmd);
                        break;
                    case 3:
                        handleAlarm(apsObject, jsonObject, subcmd);
                        break;
                    case 5:
                        handleAlarm(apsObject, jsonObject, subcmd);
                        break;
                    case 1:
                        handleAlarm(apsObject, jsonObject, subcmd);
                        break;
                    case 4:
                        handleAlarm(apsObject, jsonObject, subcmd);
                        break;
                    case 10:
                        handleAlarm(apsObject, jsonObject, subcmd);
                        break;
                    case 7:
                        handRealTime(apsObject, jsonObject);
                        break;
                    case 8:
                        handRealTime(apsObject, jsonObject);
                        break;
                    case 45:
                        handAppBindMsg(jsonObject);
                        break;
                    case 49:
                        handleEnvoyAction(apsObject, jsonObject);
                        break;
                    case 50:
                        handleEnvoyAction(apsObject, jsonObject);
                        break;
                    case 51:
                        handleEnvoyAction(apsObject, jsonObject);
                        break;
                    case 52:
                        handleEnvoyAction(apsObject, jsonObject);
                        break;
                    case 53:
                        handleEnvoyAction(apsObject, jsonObject);
                        break;
                    case 54:
                        handleEnvoyAction(apsObject, jsonObject);
                        break;
                    case 22:
                        handFamilyNewMsg(apsObject, jsonObject);
                        break;
                    case 41:
                        handLeaveNewMsg(apsObject, jsonObject);
                        break;
                    case 28:
                        handleOrderAccept(apsObject, jsonObject);
                        break;
                    case 29:
                        handleOrderAccept(apsObject, jsonObject);
                        break;
                    case 35:
                        handleOrderAccept(apsObject, jsonObject);
                        break;
                    case 6:
                        handleBindFromAdmin(apsObject, jsonObject);
                        break;
                    case 9:
                        handleSettingsResult(jsonObject, seqnum);
                        break;
                    case 11:
                        handleSettingsResult(jsonObject, seqnum);
                        break;
                    case 12:
                        handleSettingsResult(jsonObject, seqnum);
                        break;
                    case 13:
                        handleSettingsResult(jsonObject, seqnum);
                        break;
                    case 14:
                        handleSettingsResult(jsonObject, seqnum);
                        break;
                    case 15:
                        handleSettingsResult(jsonObject, seqnum);
                        break;
                    case 16:
                        handleSettingsResult(jsonObject, seqnum);
                        break;
                    case 17:
                        handleSettingsResult(jsonObject, seqnum);
                        break;
                    case 18:
                        handleSettingsResult(jsonObject, seqnum);
                        break;
                    case 19:
                        handleSettingsResult(jsonObject, seqnum);
                        break;
                    case 20:
                        handleSettingsResult(jsonObject, seqnum);
                        break;
                    case 42:
                        handleSettingsResult(jsonObject, seqnum);
                        break;
                    default:
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "=handAllPushMsg=" + e.toString());
        }
    }

    /**
     * Shows the title and body of aps.alert under the envoy notification id; the body argument is
     * not read.
     */
    public void handleEnvoyAction(JSONObject apsObject, JSONObject bodyObject) {
        try {
            JSONObject apsAlert = apsObject.getJSONObject("alert");
            String alertBody = apsAlert.getString("body");
            String alertTitle = apsAlert.getString("title");
            notifyUser(alertTitle, alertTitle, alertBody, NOTY_TYPE_ENVOY_ACTION);
        } catch (Exception e) {
            Log.e(TAG, "=handleEnvoyAction=" + e.toString());
        }
    }

    /**
     * Same as handleEnvoyAction, but under the order-status notification id, for subcmds 28, 29
     * and 35.
     */
    public void handleOrderAccept(JSONObject apsObject, JSONObject bodyObject) {
        try {
            JSONObject apsAlert = apsObject.getJSONObject("alert");
            String alertBody = apsAlert.getString("body");
            String alertTitle = apsAlert.getString("title");
            notifyUser(alertTitle, alertTitle, alertBody, NOTY_TYPE_APP_ORDER_STATUS);
        } catch (Exception e) {
            Log.e(TAG, "=handleOrderAccept=" + e.toString());
        }
    }

    /**
     * Notifies the user first, then turns the body into a MemberBean with fastjson; the member is
     * stored only when it carries a positive did and a non-empty IMEI.
     */
    public void handleBindFromAdmin(JSONObject apsObject, JSONObject bodyObject) {
        try {
            JSONObject apsAlert = apsObject.getJSONObject("alert");
            String alertBody = apsAlert.getString("body");
            String alertTitle = apsAlert.getString("title");
            notifyUser(alertTitle, alertTitle, alertBody, NOTY_TYPE_APP_BIND_DEV);
            MemberBean memberBean = JSON.parseObject(bodyObject.toString(), MemberBean.class);
            Log.i(TAG, "=handleBindFromAdmin=" + memberBean);
            // A body that lacks either value still produces the notification above, but adds no
            // member and opens no screen.
            if (memberBean.getDid() > 0 && memberBean.getImei() != null && memberBean.getImei().length() > 0) {
                HealthControl.getInstance().addMember(memberBean);
                Intent intent = new Intent();
                // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a
                // service context rather than from an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setClass(this, InputWearerInfoActivity.class);
                intent.putExtra("IMEI", memberBean.getImei());
                startActivity(intent);
            }
        } catch (Exception e) {
            Log.e(TAG, "=handleBindFromAdmin=" + e.toString());
        }
    }

    /**
     * Passes a device setting result on to local receivers. did, message and subcmd are all
     * required; a missing one logs and sends nothing.
     */
    public void handleSettingsResult(JSONObject jsonObject, int seqnum) {
        try {
            int did = jsonObject.getInt("did");
            int message = jsonObject.getInt("message");
            int subcmd = jsonObject.getInt("subcmd");
            // The seqnum comes from the outer message, not from the body.
            broadcastReceivedMessage(did, message, seqnum, subcmd);
        } catch (Exception e) {
            Log.e(TAG, "=handleSettingsResult=" + e.toString());
        }
    }

    /**
     * Shows the alert of aps and, for some alarm kinds, asks HealthDayService to act for the
     * device. The title, body and did are all read before the switch, so a missing one skips
     * everything.
     */
    public void handleAlarm(JSONObject apsObject, JSONObject jsonObject, int subcmd) {
        try {
            JSONObject alertJson = apsObject.getJSONObject("alert");
            String alertBody = alertJson.getString("body");
            String alertTitle = alertJson.getString("title");
            int did = jsonObject.getInt("did");
            // The service may not be running; in that case the notification is still shown and no
            // action request is made.
            HealthDayService hds = HealthDayService.getInstance();
            // Mapping from subcmd to notification id and request kind: 1 gives BP and 2, 2 gives
            // BG and 3, 3 gives HR and 4, 4 gives POS_OUT and 5, 55 gives TE and 1, while 5 (SOS)
            // and 10 (low battery) only notify.
            switch (subcmd) {
            case 1:
                notifyUser(alertTitle, alertTitle, alertBody, NOTY_TYPE_BP_ALARM, did);
                if (hds != null)
                    hds.addActionRequest(did, 2, 0, true);
                break;
            case 2:
                notifyUser(alertTitle, alertTitle, alertBody, NOTY_TYPE_BG_ALARM, did);
                if (hds != null)
                    hds.addActionRequest(did, 3, 0, true);
                break;
            case 3:
                notifyUser(alertTitle, alertTitle, alertBody, NOTY_TYPE_HR_ALARM, did);
                if (hds != null)
                    hds.addActionRequest(did, 4, 0, true);
                break;
            case 4:
                notifyUser(alertTitle, alertTitle, alertBody, NOTY_TYPE_POS_OUT, did);
                if (hds != null)
                    hds.addActionRequest(did, 5, 0, true);
                break;
            case 5:
                notifyUser(alertTitle, alertTitle, alertBody, NOTY_TYPE_SOS, did);
                break;
            case 10:
                notifyUser(alertTitle, alertTitle, alertBody, NOTY_TYPE_LOW_BATTERY, did);
                break;
            case 55:
                notifyUser(alertTitle, alertTitle, alertBody, NOTY_TYPE_TE_ALARM, did);
                if (hds != null)
                    hds.addActionRequest(did, 1, 0, true);
                break;
            default:
                break;
            }
        } catch (Exception e) {
            Log.e(TAG, "=handleAlarm=" + e.toString());
        }
    }

    /**
     * Builds a bind request notice from five required body keys; if any one is missing, getString
     * throws and no notification appears.
     */
    public void handAppBindMsg(JSONObject jsonObject) {
        try {
            String alias = jsonObject.getString("alias");
            String devmemo = jsonObject.getString("devmemo");
            String phone = jsonObject.getString("phone");
            String name = jsonObject.getString("name");
            String imei = jsonObject.getString("imei");

            String binder_dev = "";
            String binder = "";
            // The requester is named by the first non-empty of name, alias and phone. For example,
            // with an empty name and alias and a phone set, the phone is used; when all three are
            // empty, the name stays the empty string.
            if (name != null && name.length() > 0)
                binder = name;
            else if (alias != null && alias.length() > 0)
                binder = alias;
            else if (phone != null && phone.length() > 0)
                binder = phone;

            // The device is named by its memo, or by its IMEI when the memo is empty.
            if (devmemo != null && devmemo.length() > 0)
                binder_dev = devmemo;
            else
                binder_dev = imei;

            // The IMEI is used as the ticker, and the id is the shared bind id, so a newer request
            // replaces the shown one.
            notifyUser(imei, "绑定请求", binder + " 请求绑定 " + binder_dev, NOTY_TYPE_APP_BIND_DEV);
        } catch (Exception e) {
            Log.e(TAG, "=handBindMsg=" + e.toString());
        }
    }

    /**
     * Saves a command 172 message as a PushMsg row with status 0. Only seqnum and cmd are
     * required; subcmd, did, title and body are copied only when present and not null, so a sparse
     * message is still stored.
     */
    public void addPushMsg(JSONObject jsonObject) {
        try {
            PushMsg pushMsg = new PushMsg();
            int seqnum = jsonObject.getInt("seqnum");
            pushMsg.setSeqnum(seqnum);
            int cmd = jsonObject.getInt("cmd");
            pushMsg.setComeCmd(cmd);
            if (jsonObject.has("body") && !jsonObject.isNull("body")) {
                JSONObject body = jsonObject.getJSONObject("body");
                if (body.has("subcmd") && !body.isNull("subcmd")) {
                    int subcmd = body.getInt("subcmd");
                    pushMsg.setSubcmd(subcmd);
                }
                if (body.has("did") && !body.isNull("did")) {
                    int did = body.getInt("did");
                    pushMsg.setDid(did);
                }
            }
            if (jsonObject.has("aps") && !jsonObject.isNull("aps")) {
                JSONObject aps = jsonObject.getJSONObject("aps");
                if (aps.has("alert") && !aps.isNull("alert")) {
                    JSONObject alert = aps.getJSONObject("alert");
                    if (alert.has("title") && !alert.isNull("title")) {
                        String title = alert.getString("title");
                        pushMsg.setTitle(title);
                    }
                    if (alert.has("body") && !alert.isNull("body")) {
                        String body = alert.getString("body");
                        pushMsg.setBody(body);
                    }
                }

            }
            // The whole raw message is kept, so fields not copied out above can be recovered from
            // the stored row.
            pushMsg.setComeBody(jsonObject.toString());
            pushMsg.setUpTime(new Date().getTime());
            pushMsg.setComeTime(new Date().getTime());
            pushMsg.setStatus(0);

            // Any exception, including one from this insert, is logged and ends the method, so the
            // message is not stored.
            HealthControl.getInstance().addPushMsg(pushMsg);
        } catch (Exception e) {
            Log.e(TAG, "=addPushMsg=" + e.toString());
        }
    }

    /**
     * Handles subcmd 8 (request kind 4, HR_GET notice) and subcmd 7 (request kind 5, POS_GET
     * notice). The request to HealthDayService is made before the alert is read, so it happens
     * even when aps has no alert.
     */
    public void handRealTime(JSONObject apsObject, JSONObject jsonObject) {
        try {
            int subcmd = jsonObject.getInt("subcmd");
            int did = jsonObject.getInt("did");
            HealthDayService hds = HealthDayService.getInstance();
            if (hds != null) {
                if (subcmd == 8) {
                    hds.addActionRequest(did, 4, 0, true);
                } else if (subcmd == 7) {
                    hds.addActionRequest(did, 5, 0, true);
                }
            }
            // A missing alert skips the notice only, while a missing title or body inside the
            // alert throws after the request was already made.
            if (apsObject.has("alert") && !apsObject.isNull("alert")) {
                JSONObject alert = apsObject.getJSONObject("alert");
                String alertTitle = alert.getString("title");
                String alertBody = alert.getString("body");
                if (subcmd == 8) {
                    notifyUser(alertTitle, alertTitle, alertBody, NOTY_TYPE_HR_GET, did);
                } else if (subcmd == 7) {
                    notifyUser(alertTitle, alertTitle, alertBody, NOTY_TYPE_POS_GET, did);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "=handRealTime=" + e.toString());
        }
    }

    /**
     * Notifies about a new family chat message, then asks the server with command 201 for the
     * messages since the last one stored for this device. The reply, routed to
     * handGetFamilyChatMsg, stores them.
     */
    public void handFamilyNewMsg(JSONObject apsObject, JSONObject bodyObject) {
        try {
            JSONObject apsAlert = apsObject.getJSONObject("alert");
            String alertBody = apsAlert.getString("body");
            String alertTitle = apsAlert.getString("title");
            int did = bodyObject.getInt("did");
            String imei = bodyObject.getString("imei");
            // The value is discarded; the call only requires messageid to be a present integer,
            // and when it is not, the notification and request are both skipped.
            bodyObject.getInt("messageid");
            notifyUser(imei, alertTitle, alertBody, NOTY_TYPE_NEW_CHAT_MSG);
            ChatMsgEntity cme = null;
            // The cursor is read at its last row, which is taken as the newest stored message, and
            // it is always closed.
            Cursor tmpCur = HealthControl.getInstance().getChatMsgs(did);
            if (tmpCur != null) {
                if (tmpCur.moveToLast()) {
                    cme = new ChatMsgEntity(tmpCur);
                    HealthDayLog.i(TAG, "=quireChatMsg==" + cme.toString());
                }
                tmpCur.close();
            }
            long servertime = 0;
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("did", did);
            // st is given in seconds. With a stored saveDate of 1,700,000,000,000 ms, st is
            // 1,700,000,000; with no stored message it is the current time minus 7 days, in
            // seconds.
            if (cme != null) {
                servertime = cme.getSaveDate() / 1000;
                jsonObject.put("st", servertime);
                jsonObject.put("et", "");
            } else {
                Calendar cal = Calendar .getInstance();
                cal.add(Calendar.DATE, -7);
                servertime = cal.getTimeInMillis() / 1000;
                jsonObject.put("st", servertime);
                jsonObject.put("et", "");
            }
            // Fixed values of the request body, sent unchanged on every request.
            jsonObject.put("e", 500);
            jsonObject.put("s", "");
            jsonObject.put("c", "");
            // Sent only when a channel exists; otherwise sendMsg does nothing and the new messages
            // stay unfetched until a later trigger.
            sendMsg(201, jsonObject);
        } catch (Exception e) {
            Log.e(TAG, "=handFamilyNewMsg=" + e.toString());
        }
    }

    /**
     * Counterpart of handFamilyNewMsg for leave messages: it reads the newest stored LeaveMsg,
     * asks with command 198, and the reply goes to handGetLeaveChatMsg. Unlike the family case,
     * the alert title is used as the ticker.
     */
    public void handLeaveNewMsg(JSONObject apsObject, JSONObject bodyObject) {
        try {
            JSONObject apsAlert = apsObject.getJSONObject("alert");
            String alertBody = apsAlert.getString("body");
            String alertTitle = apsAlert.getString("title");
            int did = bodyObject.getInt("did");
            // As in handFamilyNewMsg, this only checks that messageid is a present integer.
            bodyObject.getInt("messageid");
            notifyUser(alertTitle, alertTitle, alertBody, NOTY_TYPE_NEW_CHAT_MSG);
            LeaveMsg cme = null;
            Cursor tmpCur = HealthControl.getInstance().getChatLeaveMsgs(did);
            if (tmpCur != null) {
                if (tmpCur.moveToLast()) {
                    cme = new LeaveMsg(tmpCur);
                    HealthDayLog.i(TAG, "=quireLeaveMsg==" + cme.toString());
                }
                tmpCur.close();
            }
            long servertime = 0;
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("did", did);
            if (cme != null) {
                servertime = cme.saveDate / 1000;
                jsonObject.put("st", servertime);
                jsonObject.put("et", "");
            } else {
                Calendar cal = Calendar .getInstance();
                cal.add(Calendar.DATE, -7);
                servertime = cal.getTimeInMillis() / 1000;
                jsonObject.put("st", servertime);
                jsonObject.put("et", "");
            }
            jsonObject.put("e", 500);
            jsonObject.put("s", "");
            jsonObject.put("c", "");
            sendMsg(198, jsonObject);
        } catch (Exception e) {
            Log.e(TAG, "=handFamilyNewMsg=" + e.toString());
        }
    }

    /**
     * Wraps the content in the base JSON for cmd, frames it with MsgBuilder and writes it,
     * blocking until the write completes. With no channel the message is dropped silently, and
     * errors are logged and swallowed.
     */
    public void sendMsg(int cmd, JSONObject jsonContent) {
        // The channel is read once into a local, so a concurrent reset to null after the check
        // does not change which path is taken.
        Channel tmpChannel = mChannel;
        try {
            if (tmpChannel != null) {
                JSONObject baseObject = HealthDayApplication.getBaseJson(cmd);
                // A null body is sent as the empty string rather than omitted.
                if (jsonContent == null)
                    baseObject.put("body", "");
                else
                    baseObject.put("body", jsonContent);
                if (DEBUG) {
                    Log.i(TAG, "sendMsg() baseObject=" + baseObject.toString());
                }
                byte[] result = MsgBuilder.buildMsg((byte) -115, baseObject.toString());
                ByteBuf messageDU = Unpooled.buffer(result.length);
                messageDU.writeBytes(result);
                // sync makes the caller wait for the write; callers such as the ping receiver run
                // it on a thread of their own for that reason.
                mChannel.writeAndFlush(messageDU).sync();
            }
        } catch (Exception e) {
            Log.e(TAG, "sendMsg() error=" + e.toString());
        }
    }

    /**
     * Sends a chat message and schedules a resend check in 10 seconds.
     */
    public void sendChatMsg(int cmd, JSONObject jsonContent, String msgId, int count) {
        // Same framing and write as sendMsg, but any exception is dropped without logging, and the
        // resend check stays scheduled either way.
        Channel tmpChannel = mChannel;
        try {
            // The resend check is scheduled before the write, and also with no connection, so a
            // message that is not written still gets rechecked. Each resend reduces count. At 0
            // the message is marked failed instead of being sent again.
            timer.newTimeout(new MyTimerTask(cmd, jsonContent, msgId, count - 1), 10, TimeUnit.SECONDS);
            // With no connection nothing is written here, and the scheduled check resends once the
            // row is still pending.
            if (tmpChannel != null) {
                JSONObject baseObject = HealthDayApplication.getBaseJson(cmd);
                if (jsonContent == null)
                    baseObject.put("body", "");
                else
                    baseObject.put("body", jsonContent);
                if (DEBUG) {
                    Log.i(TAG, "sendMsg() baseObject=" + baseObject.toString());
                }
                byte[] result = MsgBuilder.buildMsg((byte) -115, baseObject.toString());
                ByteBuf messageDU = Unpooled.buffer(result.length);
                messageDU.writeBytes(result);
                mChannel.writeAndFlush(messageDU).sync();
            }
        } catch (Exception e) {
        }
    }

    /**
     * One resend check for a chat message, run on the timer's worker thread ten seconds after a
     * send. It holds the remaining resend count: sendChatMsg with count 3 schedules 2, a resend
     * schedules 1, then 0, so the message is written up to 3 times and its fate is settled about
     * 30 seconds after the first send.
     */
    class MyTimerTask implements TimerTask {
        int cmd;
        JSONObject jsonObject;
        String msgId;
        int count;

        public MyTimerTask(int cmd, JSONObject jsonObject, String msgId, int count) {
            this.cmd = cmd;
            this.jsonObject = jsonObject;
            this.msgId = msgId;
            this.count = count;
        }

        @Override
        public void run(Timeout timeout) throws Exception {
            if (DEBUG)
                Log.i(TAG, "MyTimerTask run msgId=" + msgId + ", count=" + count);
            // Only commands 200 (family chat) and 199 (leave message) are handled; a check for any
            // other cmd does nothing.
            if (cmd == 200) {
                if (count == 0)
                    HealthControl.getInstance().updateMsgSendFail(msgId);
                else {
                    // Single quotes in the id are doubled so that the id stays inside the quoted
                    // SQL literal; the query finds the message only while it still has sendState
                    // 2.
                    Cursor cur = HealthControl.getInstance().getChatMsgsBySelection(
                            "msgUid='" + String.valueOf(msgId).replace("'", "''") + "' and sendState=2");
                    if (cur != null) {
                        if (cur.getCount() > 0) {
                            // A resend goes back through sendChatMsg, which schedules the next
                            // check with count - 1, so the chain ends when a row is no longer
                            // pending or the count reaches 0.
                            sendChatMsg(cmd, jsonObject, msgId, count);
                        }
                        cur.close();
                    }
                }
            } else if (cmd == 199) {
                if (count == 0)
                    HealthControl.getInstance().updateLeaveMsgSendFail(msgId);
                else {
                    Cursor cur = HealthControl.getInstance().getLeaveMsgsBySelection(
                            "msgUid='" + String.valueOf(msgId).replace("'", "''") + "' and sendState=2");
                    if (cur != null) {
                        if (cur.getCount() > 0) {
                            sendChatMsg(cmd, jsonObject, msgId, count);
                        }
                        cur.close();
                    }
                }
            }
        }
    };

    /**
     * Handles the server's acknowledgement of a sent family message (command 200). The mid matches
     * the local msgUid, and the stored row receives the server id and time.
     */
    public void handSendFamilyChatMsg(JSONObject jsonObject) {
        if (DEBUG)
            Log.i(TAG, "handSendFamilyChatMsg()");
        try {
            String mid = jsonObject.getString("mid");
            long serverid = jsonObject.getLong("msgid");
            // The server time is in seconds and is stored in milliseconds: 1,700,000,000 becomes
            // 1,700,000,000,000.
            long servertime = jsonObject.getLong("servertime") * 1000;

            HealthControl.getInstance().updateMsgSendSuccess(mid, serverid, servertime);
        } catch (Exception e) {
            Log.e(TAG, "=handSendFamilyChatMsg=" + e.toString());
        }
    }

    /**
     * Stores each item of the "list" array of a command 201 reply as a received, unread family
     * chat message. A body without a list, or with a null one, stores nothing.
     */
    public void handGetFamilyChatMsg(JSONObject jsonObject) {
        if (DEBUG)
            Log.i(TAG, "handGetFamilyChatMsg()");
        // A single entity is filled again and passed to addChatMsg for each item, so every field
        // is set on each pass.
        if (jsonObject.has("list") && !jsonObject.isNull("list")) {
            ChatMsgEntity chatMsgEntity = new ChatMsgEntity();
            try {
                JSONArray jsonArray = jsonObject.getJSONArray("list");
                // The catch sits outside the loop: an item with a missing field stops the items
                // after it, while those already stored remain.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject chatItem = jsonArray.getJSONObject(i);
                    chatMsgEntity.setMsgType(chatItem.getInt("category"));
                    chatMsgEntity.setMsgContent(chatItem.getString("content"));
                    chatMsgEntity.setAudiolen(chatItem.getInt("length"));
                    chatMsgEntity.setServerId(chatItem.getLong("msgid"));
                    // The device id comes from the outer reply object, not from the item, so every
                    // item in one reply belongs to the same device.
                    chatMsgEntity.setDid(jsonObject.getInt("did"));
                    chatMsgEntity.setSendDate(chatItem.getLong("senddate") * 1000);
                    chatMsgEntity.setSaveDate(chatItem.getLong("savedate") * 1000);
                    chatMsgEntity.setUserUid(chatItem.getString("sendid"));
                    chatMsgEntity.setReadState(0);
                    chatMsgEntity.setSendState(1);
                    // Messages fetched from the server get the msgUid did_serverId_sendDate, with
                    // sendDate in milliseconds; for example, did 12, msgid 345 and senddate 1,000
                    // seconds give "12_345_1000000".
                    chatMsgEntity.setMsgUid(chatMsgEntity.getDid() + "_" + chatMsgEntity.getServerId() + "_"
                            + chatMsgEntity.getSendDate());
                    HealthControl.getInstance().addChatMsg(chatMsgEntity);
                }
            } catch (Exception e) {
                Log.e(TAG, "=handGetFamilyChatMsg=" + e.toString());
            }
        }
    }

    /**
     * Stores one family chat message from a command 202 reply; unlike the list form, the did is
     * read from the message itself.
     */
    public void handGetFamilyChatMsgById(JSONObject jsonObject) {
        if (DEBUG)
            Log.i(TAG, "handGetFamilyChatMsgById()");
        if (jsonObject != null) {
            ChatMsgEntity chatMsgEntity = new ChatMsgEntity();
            try {
                chatMsgEntity.setMsgType(jsonObject.getInt("category"));
                chatMsgEntity.setMsgContent(jsonObject.getString("content"));
                chatMsgEntity.setAudiolen(jsonObject.getInt("length"));
                chatMsgEntity.setServerId(jsonObject.getLong("msgid"));
                chatMsgEntity.setDid(jsonObject.getInt("did"));
                chatMsgEntity.setSendDate(jsonObject.getLong("senddate") * 1000);
                chatMsgEntity.setSaveDate(jsonObject.getLong("savedate") * 1000);
                chatMsgEntity.setUserUid(jsonObject.getString("sendid"));
                chatMsgEntity.setReadState(0);
                chatMsgEntity.setSendState(1);
                // Uses the same msgUid pattern as handGetFamilyChatMsg, so one message fetched
                // both ways gets the same uid.
                chatMsgEntity.setMsgUid(chatMsgEntity.getDid() + "_" + chatMsgEntity.getServerId() + "_"
                        + chatMsgEntity.getSendDate());
                HealthControl.getInstance().addChatMsg(chatMsgEntity);
            } catch (Exception e) {
                Log.e(TAG, "=handGetFamilyChatMsgById=" + e.toString());
            }
        }
    }

    /**
     * Leave-message counterpart of handSendFamilyChatMsg, for acknowledgements of command 199; the
     * server time is converted from seconds to milliseconds.
     */
    public void handSendLeaveChatMsg(JSONObject jsonObject) {
        if (DEBUG)
            Log.i(TAG, "handSendLeaveChatMsg()");
        try {
            String mid = jsonObject.getString("mid");
            long serverid = jsonObject.getLong("msgid");
            long servertime = jsonObject.getLong("servertime") * 1000;

            HealthControl.getInstance().updateLeaveMsgSendSuccess(mid, serverid, servertime);
        } catch (Exception e) {
            Log.e(TAG, "=handSendLeaveChatMsg=" + e.toString());
        }
    }

    /**
     * Leave-message counterpart of handGetFamilyChatMsg, for command 198 replies, writing the
     * public LeaveMsg fields directly.
     */
    public void handGetLeaveChatMsg(JSONObject jsonObject) {
        if (DEBUG)
            Log.i(TAG, "handGetLeaveChatMsg()");
        if (jsonObject.has("list") && !jsonObject.isNull("list")) {
            // One LeaveMsg is reused for every item, and the catch outside the loop stops the
            // remaining items at the first malformed one.
            LeaveMsg leaveMsg = new LeaveMsg();
            try {
                JSONArray jsonArray = jsonObject.getJSONArray("list");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject chatItem = jsonArray.getJSONObject(i);
                    leaveMsg.msgType = chatItem.getInt("category");
                    leaveMsg.msgContent = chatItem.getString("content");
                    leaveMsg.audiolen = chatItem.getInt("length");
                    leaveMsg.serverId = chatItem.getLong("msgid");
                    leaveMsg.sendDate = chatItem.getLong("senddate") * 1000;
                    leaveMsg.saveDate = chatItem.getLong("savedate") * 1000;
                    leaveMsg.userUid = chatItem.getString("sendid");
                    leaveMsg.did = jsonObject.getInt("did");
                    leaveMsg.readState = 0;
                    leaveMsg.sendState = 1;
                    // Same did_serverId_sendDate uid pattern as the family chat messages, with
                    // sendDate in milliseconds.
                    leaveMsg.msgUid = leaveMsg.did + "_" + leaveMsg.serverId + "_" + leaveMsg.sendDate;
                    HealthControl.getInstance().addLeaveChatMsg(leaveMsg);
                }
            } catch (Exception e) {
                Log.e(TAG, "=handGetLeaveChatMsg=" + e.toString());
            }
        }
    }

    /**
     * Stores one leave message from a command 204 reply, with did read from the message itself.
     */
    public void handGetLeaveChatMsgById(JSONObject jsonObject) {
        if (DEBUG)
            Log.i(TAG, "handGetLeaveChatMsgById()");
        if (jsonObject != null) {
            LeaveMsg leaveMsg = new LeaveMsg();
            try {
                leaveMsg.msgType = jsonObject.getInt("category");
                leaveMsg.msgContent = jsonObject.getString("content");
                leaveMsg.audiolen = jsonObject.getInt("length");
                leaveMsg.serverId = jsonObject.getLong("msgid");
                leaveMsg.sendDate = jsonObject.getLong("senddate") * 1000;
                leaveMsg.saveDate = jsonObject.getLong("savedate") * 1000;
                leaveMsg.userUid = jsonObject.getString("sendid");
                leaveMsg.did = jsonObject.getInt("did");
                leaveMsg.readState = 0;
                leaveMsg.sendState = 1;
                leaveMsg.msgUid = leaveMsg.did + "_" + leaveMsg.serverId + "_" + leaveMsg.sendDate;
                HealthControl.getInstance().addLeaveChatMsg(leaveMsg);
            } catch (Exception e) {
                Log.e(TAG, "=handGetLeaveChatMsgById=" + e.toString());
            }
        }
    }

    /**
     * Broadcasts the result of a device setting as an ordered broadcast.
     */
    private void broadcastReceivedMessage(int did, int result, int seqnum, int type) {
        if (DEBUG) {
            Log.i(TAG, "broadcastReceivedMessage() did=" + did + ", result=" + result + ", seqnum=" + seqnum
                    + ", type=" + type);
        }
        // An ordered broadcast with no required permission: receivers get it one at a time in
        // priority order, and any of them may abort it before the later ones see it.
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(PUSH_MSG_RECEIVED_INTENT);
        broadcastIntent.putExtra(PUSH_MSG_RECEIVED_DID, did);
        broadcastIntent.putExtra(PUSH_MSG_RECEIVED_RESULT, result);
        broadcastIntent.putExtra(PUSH_MSG_RECEIVED_SEQNUM, seqnum);
        broadcastIntent.putExtra(PUSH_MSG_RECEIVED_TYPE, type);
        sendOrderedBroadcast(broadcastIntent, null);
    }

    /**
     * Notification with no content intent: tapping it only dismisses it through FLAG_AUTO_CANCEL.
     * Sound, vibration and lights use the system defaults, and a later call with the same notyId
     * replaces it.
     */
    @SuppressWarnings("deprecation")
    private void notifyUser(String ticker, String title, String body, int notyId) {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification.Builder(this).setContentTitle(title).setContentText(body)
                .setWhen(System.currentTimeMillis()).setTicker(ticker)
                .setSmallIcon(io.agora.core.R.drawable.ic_launcher).build();
        // The default flags are OR-ed into the built notification rather than set on the builder,
        // which is why the deprecation warning is suppressed.
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.defaults |= Notification.DEFAULT_LIGHTS;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.ledARGB = Color.MAGENTA;
        nm.notify(notyId, notification);
    }

    /**
     * Shows a notification that opens HomeActivity for the given device.
     */
    @SuppressWarnings("deprecation")
    private void notifyUser(String ticker, String title, String body, int notyId, int did) {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Intent notificationIntent = new Intent(this, HomeActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        notificationIntent.putExtra("DEV_DID", did);
        notificationIntent.putExtra("TITLE", title);
        notificationIntent.putExtra("MESSAGE", body);

        // The request code is the notification's id, so a newer alarm of another kind keeps the
        // device and text of the notifications already shown; one of the same kind replaces its own.
        PendingIntent contentIntent = PendingIntent.getActivity(this, notyId, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // Same sound, vibration, lights and auto-cancel settings as the other notifyUser, plus the
        // content intent built above.
        Notification notification = new Notification.Builder(this).setContentTitle(title).setContentText(body)
                .setWhen(System.currentTimeMillis()).setTicker(ticker)
                .setSmallIcon(io.agora.core.R.drawable.ic_launcher).setContentIntent(contentIntent).build();
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.defaults |= Notification.DEFAULT_LIGHTS;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.ledARGB = Color.MAGENTA;
        nm.notify(notyId, notification);
    }

    /**
     * Schedules the next keep-alive ping broadcast after keepAliveSeconds.
     */
    public void scheduleNextPing() {
        // An intent with the same action, request code 0 and FLAG_UPDATE_CURRENT yields the same
        // PendingIntent each time, so AlarmManager.set replaces the pending alarm rather than
        // adding a second one.
        Intent intent = new Intent(ACTION_PUSH_PING);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Calendar wakeUpTime = Calendar.getInstance();
        wakeUpTime.add(Calendar.SECOND, keepAliveSeconds);
        AlarmManager aMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
        // RTC_WAKEUP fires at a wall-clock time and wakes the device. For example, a call at
        // 10:00:00 sets the alarm for 10:04:00.
        aMgr.set(AlarmManager.RTC_WAKEUP, wakeUpTime.getTimeInMillis(), pendingIntent);
    }

    /**
     * Sends a keep-alive on the ping broadcast, or restarts the service when
     * there is no connection.
     */
    public class MyBroadcastReceiver extends BroadcastReceiver {
        /**
         * Runs on the main thread. The ping write is moved to a new thread because sendMsg blocks
         * until the write has finished.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (DEBUG)
                Log.i(TAG, "onReceive() intent=" + intent + ", mChannel=" + mChannel);
            String action = intent.getAction();
            if (ACTION_PUSH_PING.equals(action)) {
                if (mChannel != null) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (DEBUG) {
                                Log.i(TAG,
                                        "sendMsg(21, null)"
                                                + Util.formatDateTime(Calendar.getInstance(), "HH:mm:ss"
                                        ));
                            }
                            sendMsg(21, null);
                        }
                    }).start();
                } else {
                    // With no channel the ping turns into a reconnect: the start command runs
                    // handleStart, which connects with 10 attempts.
                    startPushService();
                }
                // Rescheduled in both branches, so pings continue every 240 seconds whether or not
                // a connection exists.
                scheduleNextPing();
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {

                // On a connectivity change the service is started when the active network is
                // connected and stopped otherwise; stopping it runs onDestroy, which closes the
                // channel.
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable()
                        && cm.getActiveNetworkInfo().isConnected()) {
                    context.startService(new Intent(context, PushService.class));
                } else {
                    context.stopService(new Intent(context, PushService.class));
                }
            }
        }
    }
}
