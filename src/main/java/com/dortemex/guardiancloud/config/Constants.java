/*
 * Groups the app's integer protocol codes into nested holder classes: app types, server status
 * results, request commands, server sub-commands, file kinds, real-time types, and a flat set of
 * settings command numbers. Values are only unique within one group, and equal numbers recur
 * across groups. For example, 0x33 is both Status.ARGUMENT_ERROR and CMD.kAppGetDevUserInfoReq,
 * and CMD.kAppTickOutReq (0x0d6) equals SETTINGS_CMD_SD (214). Code that reads a raw int must
 * therefore already know which group it belongs to.
 */
package com.dortemex.guardiancloud.config;

/**
 * Constants
 */
public class Constants {
    /**
     * Three app kinds numbered 1 to 3, declared out of numeric order, so the field order says
     * nothing about the values.
     */
    public static final class AppType {
        /* 设备APP (无默认返回)*/
        public static final int SHTS = 3;

        /* 亲情APP （默认返回） */
        public static final int SHY = 1;

        /* 手表设备 */
        public static final int DEVICE_WATCH = 2;
    }

    /**
     * Status codes written in hex, whose comments give the decimal values 0 to 52, then 91 and
     * 201. The list has gaps, for example 22, 26 to 29, 33 to 34, 36 to 39 and 42 to 49, so a
     * received code may match no constant here. Only SERVER_HANDLE_SUCCESS is 0; checks for
     * success should compare against it rather than assume the sign or range of failure codes.
     */
    public static final class Status {

        /* 0:服务器已经成功处理消息 */
        public static final int SERVER_HANDLE_SUCCESS = 0x00;

        /* 1:服务器包解析错误 */
        public static final int SERVER_DECODE_MSGERROR = 0x01;

        /* 2:服务器系统级别的错误 */
        public static final int SERVER_SYSTEM_ERROR = 0x02;

        /* 3:服务器处理失败 */
        public static final int SERVER_HANDLE_MSG_FAIL = 0x03;

        /* 4:设备未注册 */
        public static final int DEVICE_NOT_REGISTED = 0x04;

        /* 5:设备上不支持此消息 */
        public static final int DEVICE_MSG_NOT_SUPPORTED = 0x05;

        /* 6:设备授权失败 */
        public static final int DEVICE_SDK_NOT_AUTHORIZE = 0x06;

        /* 7:设备DeviceToken验证失败 */
        public static final int DEVICE_TOKEN_AUTH_FAIL = 0x07;

        /* 8:设备的数据缺失 */
        public static final int DEVICE_DEFICT = 0x08;

        /* 9:设备向不认识的人发送语音 */
        public static final int DEVICE_SEND_VOICE_TO_NO_FRIEND = 0x09;

        /* 10: 设备请求超时 */
        public static final int DEVICE_TIMER_OUT = 0x0A;

        /* 11: 服务器向设备发送请求失败 */
        public static final int SEND_MSG_TO_DEVICE_ERROR = 0x0B;

        /* 12:设备已经离线 */
        public static final int DEVICE_NOT_ONLINE = 0x0c;

        /* 13:服务器打开文件失败 */
        public static final int SERVER_OPEN_FILE_ERROR = 0x0d;

        /* 14:设备对应的服务器的数据库中没有此设备的LBS数据 */
        public static final int SERVER_DB_NO_LBS_DATA = 0x0E;

        /* 15:APP用户不存在 */
        public static final int USER_NOT_EXISTED = 0x0F;

        /* 16:用户已经被注册了，无法再注册 */
        public static final int USER_IS_REGISTERED = 0x10;

        /* 17:用户密码错误 */
        public static final int USER_PSW_WRONG = 0x11;

        /* 18:用户的token密码错误 */
        public static final int USER_TOKEN_KEY_WRONG = 0x12;

        /* 19: 服务器收到APP端的消息，但是服务器不支持此类的消息 */
        public static final int MSG_NOT_SUPPORTED = 0x13;

        /* 20:预制验证码有效(验证成功) */
        public static final int PRE_VERIFY_CODE_IS_VALID = 0x14;

        /* 21:验证码无效 */
        public static final int VERIFY_CODE_IS_INVALID = 0x15;

        /* 23:验证码错误 */
        public static final int VERIFY_CODE_IS_WRONG = 0x17;

        /* 24: 对方没有响应您的戳一戳请求 */
        public static final int NO_RECV_TOUCH_REQ = 0x18;

        /* 25:发送消息给家人失败 */
        public static final int SEND_MSG_TO_APP_ERROR = 0x19;

        /* 30:服务器请求超时 */
        public static final int REQUEST_TIME_OUT = 0x1E;

        /* 31:用户不在线 */
        public static final int USER_NOT_ONLINE = 0x1F;

        /* 32:已经是最新的版本，无需升级 */
        public static final int NO_NEW_VERSION = 0x20;

        /* 35:图片超过最大的尺寸 */
        public static final int ICON_TOO_LARGER = 0x23;

        /* 40: 用户已绑定此设备 */
        public static final int USER_HAS_BOND_THIS_DEVICE = 0x28;

        /* 41: 语音消息内容过大*/
        public static final int VOICE_MSG_TOO_LARGER = 0x29;


        /* 50: 数据操作权限错误 */
        public static final int DATA_AUTHRIZATION_ERROR = 0x32;

        /* 51: 参数出错 */
        public static final int ARGUMENT_ERROR = 0x33;

        /* 52:订单时间冲突 */
        public static final int ORDER_SAME_TIME_ERROR = 0x34;

        /* 91: App is already bound by user */
        public static final int kAppAlreadyBound = 0x5b;
        /* 201: Device cancle bond */
        public static final int kDevCancleBound = 0xc9;

    }

    /**
     * Request command ids in hex. They are declared in thematic blocks, not numeric order, with
     * values spread from 0x09 to 0xd6 plus mall at 0x3039 (12345), so finding the next free id
     * needs a scan of the whole class. kAppTickOutReq is written as 0x0d6, which is the same value
     * as 0xd6 (214).
     */
    public static final class CMD {

        /* 12345: APP request mall url cmd */
        public static final int mall = 0x00003039;

        /* App请求或回复验证码 */
        public static final int kAppCheckVerifyCodeReq = 0x0009;

        /* App请求或获取验证码 */
        public static final int kAppGetVerifyCodeReq = 0x000a;

        /* App注册 */
        public static final int kAppRegisterReq = 0x000b;

        /* App登入 */
        public static final int kAppLoginReq = 0x000c;

        /* App 登出 */
        public static final int kAppLogoutReq = 0x000d;

        /* App修改密码 */
        public static final int kAppChangePswReq = 0x000e;

        /* App 重置密码 */
        public static final int kAppResetPswReq = 0x000f;

        /* App获取版本信息 */
        public static final int kAppGetSysInfoReq = 0x0017;

        /* App检查版本是否有更新 */
        public static final int kAppCheckVerReq = 0x0016;

        /* App发送心跳包 */
        public static final int kAppHeartBeatReq = 0x0015;

        /* App发送触摸消息 */
        public static final int kAppTouchReq = 0x0014;

        /* App发送家人消息 */
        public static final int kAppSendFamilyMsgReq = 0x00C8;

        /* App通知设备的亲情号码 */
        public static final int kAppSetMonitorPhoneReq = 0x00d2;

        /* 从App发送信息给监控者 */
        public static final int kAppPushMsgForMgnt = 0x00d3;

        /* 从手表发送信息给APP用户 */
        public static final int kWatchPushMsgForMgnt = 0x00d4;


        /* 发送即时语音消息 */
        public static final int kAppSendMegToDevReq = 0x00c7;

        /* 获取设备的相关信息 */
        public static final int kAppGetDeviceMsgReq = 0x00c6;

        /* 根据deviceMsgId 获取设备消息 */
        public static final int kAppGetDeviceMsgByIDReq = 0x00cc;

        /* 获取家人间的聊天记录 */
        public static final int kAppGetFamilyMsgReq = 0x00c9;

        /* 根据FamilyMsgId 获取家人间的聊天记录*/
        public static final int kAppGetFamilyMsgByIDReq = 0x00ca;

        /* 获取家人列表清单 */
        public static final int kAppGetFamilyMemberReq = 0x00cb;

        /* 获取 监控号码 的列表 */
        public static final int kAppGetDevFriendListReq = 0x00d1;

        /* 设置app的推送与响铃状态 */
        public static final int kAppPushSetReq = 0x69;

        /* 删除全部通讯录联系人的请求 */
        public static final int kAppDelAllContactReq = 0x68;

        /* 删除通讯录联系人的请求 */
        public static final int kAppDelContactReq = 0x67;

        /* 添加通讯录联系人的请求 */
        public static final int kAppAddContactReq = 0x66;

        /* 删除所有提醒列表的请求 */
        public static final int kAppDelAllRemindReq = 0x71;

        /* 删除提醒的请求 */
        public static final int kAppDelRemindReq = 0x70;

        /* 添加提醒列表的请求 */
        public static final int kAppAddRemindReq = 0x6f;

        /* 获取心率数据 */
        public static final int kAppGetHrReq = 0x6c;

        /* 获取宝贝位置信息 */
        public static final int kAppGetLocReq = 0x6b;

        /* 手表设置和状态获取 */
        public static final int kAppSettingReq = 0x6d;

        /* 设置个人信息 */
        public static final int kAppSetPersonInfo = 0x6e;

        /* 查询手表经理人信息的请求 */
        public static final int kAppGetWatchEnvoyInfoReq = 0x65;

        /* APP获取健康数据 */
        public static final int kAppGetDevUserHealthDataReq = 0x41;

        /* APP上报位置 */
        public static final int kAppReportLocReq = 0x42;

        /* 查询 用户信息的请求 */
        public static final int kAppGetUerInfoReq = 0x3f;

        /* 设置APP用户的信息 */
        public static final int kAppSetAppPersonInfo = 0x40;

        /* 获取所有提醒列表的请求 */
        public static final int kAppGetAllRemindReq = 0x43;

        /* 获取管理员通知 */
        public static final int kAppGetAdminNoticeReq = 0x0045;

        /* 获取宝贝的所有配置信息 */
        public static final int kAppGetDevConfigReq = 0x0044;

        /* 回复管理员通知 */
        public static final int kAppAdminNoticeAnswerReq = 0x0046;

        /* App获取应用的ID号 */
        public static final int kAppGetAppIDListReq = 0x0047;

        /* App汇报appid号给服务器 */
        public static final int kAppAppIDReportReq = 0x0048;

        /* APP获取附近可用经理人 */
        public static final int kAppGetNearEnvoyReq = 0x0049;

        /* APP获取指定id的经理人基本信息 */
        public static final int kAppGetEnvoyInfoReq = 0x004b;

        /* APP获取经理人的在服务列表 */
        public static final int AppGetDevEnvoyInServiceListReq = 0x004a;

        /* APP获取经理人测评卷 */
        public static final int kAppGetEnvoyTestQuestionsReq = 0x004d;

        /* APP经理人预约订单 */
        public static final int kAppEnvoyOrderReq = 0x004c;

        /* 提交经理人测评结果 */
        public static final int kAppEnvoyTestAuestionsResRq = 0x004e;


        /* APP获取用户的经理人信息*/
        public static final int  kAppGetUserEnvoyInfoReq = 0x004f;

        /* APP APP获取经理人日志列表*/
        public static final int kAppGetEnovyJournalListReq = 0x0050;

        /* APP提交对经理人日志的评论 */
        public static final int  kAppJournalCommentReq = 0x0051;
        /* 经理人删除日志评论 */
        public static final int kAppDelJournalCommentReq = 0x0052;

        /* APP获取经理人评论列表 */
        public static final int kAppGetJournalCommentListReq = 0x0053;

        /* APP获取经理人日志列表 */
        public static final int kAppGetJournalDetailListReq = 0x0054;
        /* APP获取报警处理列表 */
        public static final int kAppGetAlarmProcessListReq =0x0055;

        /* APP获取报警信息 */
        public static final int  kAppGetAlarmDetailReq = 0x0056;
        /* APP获取AAL设备类型 */
        public static final int  kAppGetAALDeviceTypeReq  = 0x0058;
        /* APP获取亲情号码 */
        public static final int kAppGetAALDevicePhoneReq = 0x0059;
        /* APP获取AAL设备信息 */
        public static final int kAppGetAALDeviceInfoReq=0x005a;
        /* 绑定AAL设备 */
        public static final int kAppBondAALDeviceReq =0x0057;


        /* 获取设备（保贝）的基本数据 */
        public static final int kAppGetDevUserInfoReq = 0x0033;

        /* 设置设备（保贝）的头像 */
        public static final int kAppSetHeadFaceReq = 0x0032;

        /* 设置设备（保贝）的健康历史 */
        public static final int kAppSetDevHealthHistoryReq = 0x0034;

        /* 获取设备（保贝）的历史信息 */
        public static final int kAppGetDevHisInfoReq = 0x0035;

        /* 获取设备（保贝）的家庭信息 */
        public static final int kAppGetDevFamilyInfoReq = 0x0037;

        /* 修改设备（保贝）的家庭信息 */
        public static final int kAppUpdateDevFamilyReq = 0x0036;

        /* 设置设备（保贝）的习惯 */
        public static final int kAppSetDevUserHabitsReq = 0x0038;

        /* 获取设备（保贝）的习惯 */
        public static final int kAppGetDevUserHabitsReq = 0x0039;

        /* App请求删除case数据 */
        public static final int kAppDelDevUserCaseReq = 0x003a;

        /* App请求删除所有数据 */
        public static final int kAppDelAllDevUserCaseReq = 0x003b;

        /* App获取宝贝档案 */
        public static final int kAppGetDevUserCaseReq = 0x003c;

        /* App上报，每小时的健康数据 */
        public static final int kAppGetDevUserHealthByDayReq = 0x003d;

        /* App上报，每天的健康数据 */
        public static final int kAppGetDevUserHealthByWeekReq = 0x003e;

        /* 获取手环列表 */
        public static final int kAppGetBondDeviceListReq = 0x0082;
        /* 汇报备注名 */
        public static final int kAppSetDevMemo= 0x0083;
        /* 汇报服务角标系数 */
        public static final int kAppSetBadgeValue = 0x0084;
        /* 汇报设备推送TOKEN */
        public static final int kAppReportDeviceTokenReq = 0x0085;
        /* 获取经理人工作状态 */
        public static final int kAppGetEnvoyStatusReq = 0x0086;
        /* 获取经理人服务列表*/
        public static final int kAppGetEnvoyServiceList = 0x0087;
        /* 获取经理人订单状态列表*/
        public static final int kAppGetEnvoyOrderListByStatusReq = 0x0088;
        /* 获取经理人订单状态*/
        public static final int kAppGetEnvoyOrderListByDevIDReq = 0x0089;
        /* 获取经理人健康报告列表*/
        public static final int kAppGetWeekReportListByDevIDReq = 0x008a;
        /* 根据指定日期范围获取经理人报警信息*/
        public static final int kAppGetWarnListByTimeAreaReq = 0x008b;
        /* 获取最近的报警信息*/
        public static final int kAppGetLastWarnInfoReq = 0x008c;
        /* 获取订单冲突*/
        public static final int kAppGetOrderConflictReq = 0x008d;
        /* 获取电子围栏列表*/
        public static final int kAppGetFenceListReq = 0x008e;
        /* 获取AppUser语音时间戳，检查是否需要更新*/
        public static final int kAppGetVoiceLastTimeReq = 0x008f;
        /* 设置AppUser语音时间戳*/
        public static final int kAppSetVoiceLastTimeReq = 0x0090;
        /* 获取用户协议列表*/
        public static final int kAppGetUserPortocolReq = 0x0091;
        /* 获取积分明细*/
        public static final int kAppGetIntegralDetail = 0x0092;
        /* 获取积分列表*/
        public static final int kAppGetIntegralListByDay = 0x0093;
        /* 获取Asset*/
        public static final int kAppGetAsset = 0x0094;
        /*修改用户信息 */
        public static final int kAppUpdateDevUserCaseReq = 0x0097;
        /*请求通讯录列表 */
        public static final int kAppGetAllContactReq = 0x0098;
        /*申请经理人 */
        public static final int kAppApplyForEnvoy = 0x002e;
        /*标记预约订单 */
        public static final int kAppMarkEnvoyOrderReq = 0x0078;
        /*发起干预 */
        public static final int kAppMarkInterveneReq = 0x0079;
        /*标记手写日志 */
        public static final int kAppMarkJournalReq = 0x007a;
        /*为手写日志打分 */
        public static final int kAppMarkScoreReq = 0x007b;
        /*获取被标记列表 */
        public static final int kAppMarkListReq = 0x007c;
        /*获取经理人被标记列表 */
        public static final int kAppGetEnvoyMarkedListReq = 0x007d;
        /*根据标记ID获取*/
        public static final int kAppGetMarkedByObjectIDReq = 0x007e;
        /*获取新服务记录*/
        public static final int kAppGetNuewSaerverRecodeReq = 0x007f;
        /*获取服务等级*/
        public static final int kAppGetEnvoyLevelReq = 0x0080;
        /*获取快速拨号*/
        public static final int kAppSetSpeedDailReq = 0x0081;


        /*添加用户档案 */
        public static final int  kAppAddDevUserCaseReq = 0x31;

        /*绑定保贝 */
        public static final int kAppBondDeviceReq = 0x1a;

        /*解绑保贝 */
        public static final int kAppDebondDeviceReq = 0x1b;

        /*修改血糖备注*/
        public static final int kAppAddChangeGluRemark = 0x2f;


        /*获取绑定设备 */
        public static final int kAppGetBondDeviceReq = 0x24;

        /*管理员解绑其他用户 */
        public static final int  kAppAdminUnBondOtherUserReq = 0x27;

        /*点击申请经理人，需要发送用户地址信息 */
        public static final int kAppAddGetEnvoyLocReq = 0x30;

        /*经理人订单取消 */
        public static final int  kAppEnvoyOrderCancelReq = 0x28;

        /*经理人确认接单 */
        public static final int  kAppEnvoyConfirmOrder = 0x29;

        /*经理人广播接单，服务器会返回一个结果 */
        public  static final int kHandleEnvoyBroadcast = 0x2b;

        /*经理人移交管理员 */
        public  static final int kHandleTransferAdmin = 0x2a;

        /*设置OSS服务器IP */
        public static final int kOssSetServerIP = 0xaa;

        /*处理绑定管理员的回复 */
        public static final int kAppHandleBondAdminResp =0xab;


        /* 推送消息请求 */
        public static final int kAppPushMsgReq = 0xac;


        /* 守护豆请求 */
        public static final int kDeviceGuardianBeanReq = 0xd5;

        /* 踢出请求 */
        public static final int kAppTickOutReq = 0x0d6;

        /* 添加关注联系人*/
        public static final int kAppAddDeviceFriendReq =  0xCF;
        /* 删除关注联系人*/
        public static final int kAppDelDeviceFriendReq =  0xD0;
        /* 汇报数据给经理人*/
        public static final int kAppEnvoyJournalReport =  0xCD;
        /* 干预告警给经理人*/
        public static final int kAppEnvoyInterveneReport =  0xCE;

    }

    /**
     * Sub-command ids, written in hex and declared mostly in descending order from 0x37. Values
     * run from 0x01 up to 0x3C with gaps, such as 0x24 to 0x27 and 0x38 to 0x3B. kDeviceMsgNew at
     * 0x29 sits between kServerOperFriend (0x2a) and kServerSystemNotice (0x28) in value, though
     * it is declared last but one.
     */
    public static final class SubCmd {

        /* 服务器的SUBCMDID ID，体温报警消息 */
        public static final int kServerTempAlarm = 0x37;

        /* 服务器的SUBCMDID ID，SOS干预消息 */
        public static final int kServerSOSIntervene = 0x36;

        /* 服务器的SUBCMDID ID，电子围栏干预消息 */
        public static final int kServerFenceIntervene = 0x35;

        /* 服务器的SUBCMDID ID，心率干预消息 */
        public static final int kServerHRIntervene = 0x34;

        /* 服务器的SUBCMDID ID，血压干预消息 */
        public static final int kServerBPIntervene = 0x33;

        /* 服务器的SUBCMDID ID，血糖干预消息 */
        public static final int kServerGluIntervene = 0x32;

        /* 服务器的SUBCMDID ID，新日志*/
        public static final int kServerNewJournal = 0x31;

        /* 服务器的SUBCMDID ID，发送增加积分消息 */
        public static final int kServerGuardianBeanInc= 0x30;

        /* 服务器的SUBCMDID ID，发送经理人广播消息 */
        public static final int kServerManagerNotice = 0x2f;

        /* 服务器的SUBCMDID ID，管理员解绑其他用户 */
        public static final int kServerAdminUnBondOtherUser = 0x2e;

        /* 服务器的SUBCMDID ID，App绑定Device */
        public static final int kServerAppBindDev = 0x2d;

        /* 服务器的SUBCMDID ID，设置监控号码 */
        public static final int kServerSetMonitor = 0x2c;

        /* 服务器的SUBCMDID ID，OSS设置 */
        public static final int kServerOssSet = 0x2b;

        /* 服务器的SUBCMDID ID，操作好友 */
        public static final int kServerOperFriend = 0x2a;

        /* 服务器的SUBCMDID ID，发送系统消息 */
        public static final int kServerSystemNotice = 0x28;

        /* 服务器的SUBCMDID ID，其他的消息 */
        public static final int kServerOther = 0x3C;

        /* 服务器的SUBCMDID ID，数据表单更新 */
        public static final int kServerAlterMsg = 0x21;

        /* 服务器的SUBCMDID ID，设置远程控制联系人(add) */
        public static final int kServerLinkManAdd = 0x1e;

        /* 服务器的SUBCMDID ID，删除远程控制联系人(del) */
        public static final int kServerLinkManDel = 0x1f;

        /* 服务器的SUBCMDID ID，删除远程控制联系人(delALL) */
        public static final int kServerLinkManDelAll = 0x20;

        /* 服务器的SUBCMDID ID，健康数据提醒消息 */
        public static final int kServerHealthReport = 0x22;

        /* 预约订单到期消息 */
        public static final int kServerOrderExpiration = 0x23;

        /* 服务器的SUBCMDID ID，订单 */
        public static final int kServerOrder = 0x1B;

        /* 服务器的SUBCMDID ID，订单确认 */
        public static final int kServerOrderConfirm = 0x1C;

        /* 服务器的SUBCMDID ID，订单取消 */
        public static final int kServerOrderCancel = 0x1D;

        /* 服务器的SUBCMDID ID，Speed SetUp */
        public static final int kServerSpeedSetUp = 0x0D;

        /* 服务器的SUBCMDID ID，Sedentary SetUp */
        public static final int kServerSedentarySetUp = 0x0C;

        /* 服务器的SUBCMDID ID，SC Timing */
        public static final int kServerSCTimingSetUp = 0x10;

        /* 服务器的SUBCMDID ID，SL Timing */
        public static final int kServerSLTimingSetUp = 0x11;

        /* 服务器的SUBCMDID ID，Low Battery */
        public static final int kServerLowBattery = 0x0A;

        /* 服务器的SUBCMDID ID，SOS设置 */
        public static final int kServerSOSSetUp = 0x0E;

        /* 服务器的SUBCMDID ID，SOS内容 */
        public static final int kServerSOSContent = 0x0F;

        /* 服务器的SUBCMDID ID，Lo Timing */
        public static final int kServerLoTimingSetUp = 0x12;

        /* 服务器的SUBCMDID ID，HR Timing */
        public static final int kServerHrTimingSetUp = 0x13;

        /* 服务器的SUBCMDID ID，Server Set PDMD */
        public static final int kServerSetUpMD = 0x15;

        /* 服务器的SUBCMDID ID，删除提醒 */
        public static final int kServerRemindDel = 0x14;

        /* 服务器的SUBCMDID ID，Server Set INFOMD */
        public static final int kServerInfoMD = 0x18;

        /* 服务器的SUBCMDID ID，其他人登入通知 */
        public static final int kServerLoginOther = 0x19;

        /* 服务器的SUBCMDID ID，删除所有提醒 */
        public static final int kServerRemindDelALl = 0x0B;

        /* 服务器的SUBCMDID ID，添加提醒时间 */
        public static final int kServerRemindAdd = 0x09;

        /* 服务器的SUBCMDID ID，HR获取 */
        public static final int kServerHrGet = 0x08;

        /* 服务器的SUBCMDID ID，PostGet Info */
        public static final int kServerPostGet = 0x07;

        /* 服务器的SUBCMDID ID，bind设备 */
        public static final int kServerBind = 0x06;

        /* 服务器的SUBCMDID ID，新语音消息 */
        public static final int kServerAudioNew = 0x16;

        /* 服务器的SUBCMDID ID，留言消息*/
        public static final int kServerLeaveMsg = 0x17;

        /* 服务器的SUBCMDID ID，血压预警 */
        public static final int kServerBpAlarm = 0x01;

        /* 服务器的SUBCMDID ID，血糖预警 */
        public static final int kServerBsAlarm = 0x02;

        /* 服务器的SUBCMDID ID，心率预警 */
        public static final int kServerHrAlarm = 0x03;

        /* 服务器的SUBCMDID ID，SOS*/
        public static final int kServerSOS = 0x05;

        /* 服务器的SUBCMDID ID，位置报警 */
        public static final int kServerPostOut = 0x04;

        /* 设备的SUBCMDID ID，设备新消息 */
        public static final int kDeviceMsgNew = 0x29;

        /* 服务器的SUBCMDID ID，血糖备注推送 */
        public static final int kServerBsRemark = 0x1A;
    }

    /**
     * File kind codes running without gaps from 0x01 to 0x09. The first five share the MSG_ prefix
     * and the last four do not.
     */
    public static final class FileType {

        /* 消息中的文本 */
        public static final int MSG_TEXT = 0x01;

        /* 消息中的图片 */
        public static final int MSG_PIC = 0x02;

        /* 消息中的语音 */
        public static final int MSG_AUDIO = 0x03;

        /* 消息中的URL */
        public static final int MSG_URL = 0x04;

        /* 消息中的其他 */
        public static final int MSG_OTHER = 0x05;

        /* 头像图片 */
        public static final int HEAD_PIC = 0x06;

        /* 日志图片 */
        public static final int JOURNAL_PIC = 0x07;

        /* 病例图片 */
        public static final int MEDICAL_RECORD = 0x08;

        /* 预警信息图片 */
        public static final int ALERT_PIC = 0x09;
    }

    /**
     * 实时的类型
     */
    public static final class RealTime {
        /*定位 */
        public static final int TYPE_LOCATE = 1;
        /*心跳 */
        public static final int TYPE_HR = 2;
    }

    /**
     * The settings codes below are plain decimal ints outside any nested class. The 101 to 106 run
     * covers six alarm kinds in the order HR, BP, BS, daily, weekly and temperature.
     */
    public static final int SETTINGS_CMD_HR_ALARM       = 101;//复位心率预警
    /**
     * Sits at 102, so its limit counterpart, SETTINGS_CMD_BP_LIMIT, is 8 higher at 110.
     */
    public static final int SETTINGS_CMD_BP_ALARM       = 102;//复位血压预警
    /**
     * At 103, this is 8 below its counterpart SETTINGS_CMD_BS_LIMIT at 111.
     */
    public static final int SETTINGS_CMD_BS_ALARM       = 103;//复位血糖预警
    /**
     * 104 has no LIMIT or TIMER counterpart among these constants.
     */
    public static final int SETTINGS_CMD_DAILY_ALARM    = 104;//日程预警
    /**
     * The name's spelling stands as declared, so callers refer to it as WEELY.
     */
    public static final int SETTINGS_CMD_WEELY_ALARM    = 105;//周程预警
    /**
     * At 106, this is 6 below its counterpart SETTINGS_CMD_TE_LIMIT at 112.
     */
    public static final int SETTINGS_CMD_TE_ALARM       = 106;//体温预警

    /**
     * The heart-rate limit is 221, in the 200s, not with the other limits at 110 to 112. The
     * hundreds digit therefore does not tell a limit from a timer or a shutdown code.
     */
    public static final int SETTINGS_CMD_HR_LIMIT = 221;//心率设置
    /**
     * 231 is 10 above SETTINGS_CMD_HR_LIMIT; no constant here lies between them.
     */
    public static final int SETTINGS_CMD_PE_GOAL  = 231;//运动目标
    /**
     * The limit run 110 to 112 follows the same BP, BS, TE order as alarms 102, 103 and 106.
     */
    public static final int SETTINGS_CMD_BP_LIMIT = 110;//设置血压值
    /**
     * 111 is the middle of the three-value limit run.
     */
    public static final int SETTINGS_CMD_BS_LIMIT = 111;//设置血糖值
    /**
     * 112 ends the limit run; 113 is not used by any constant here.
     */
    public static final int SETTINGS_CMD_TE_LIMIT = 112;//设置温度值


    /**
     * Timer codes run 201 to 205 without gaps. 201 equals the decimal value of
     * Status.kDevCancleBound (0xc9), so the two must not be mixed in one lookup.
     */
    public static final int SETTINGS_CMD_HR_TIMER  = 201;//心率采样
    /**
     * 202 is the pedometer timer, next after the heart-rate timer.
     */
    public static final int SETTINGS_CMD_PE_TIMER  = 202;//计步采样
    /**
     * 203 is the position timer, the middle of the five timers.
     */
    public static final int SETTINGS_CMD_POS_TIMER = 203;//定位
    /**
     * 204 is the sleep timer, one below the last timer.
     */
    public static final int SETTINGS_CMD_SL_TIMER  = 204;//睡眠
    /**
     * 205 closes the timer run; 206 to 213 are unused here.
     */
    public static final int SETTINGS_CMD_SED_TIMER = 205;//久坐

    /**
     * 214 lies between the timer run and SETTINGS_CMD_HR_LIMIT (221), and has the same value as
     * CMD.kAppTickOutReq (0x0d6).
     */
    public static final int SETTINGS_CMD_SD = 214;//关机
    /**
     * 299 stands alone at the top of the 200s, with no neighbouring constant.
     */
    public static final int SETTINGS_CMD_SOS= 299;//一键救援
    /**
     * 301 is the only settings code above 300.
     */
    public static final int SETTINGS_CMD_FENCE_SET = 301;//设置围栏
}
