package com.jalvebex.miroro.lite.utils;

/**
 * Codes shared with the server, grouped by use.
 */
public class StatusCodes {

    // SMS send types (sendType of api/sms/send.htm and verifySms)
    public static final int smsRegister = 1;   // register
    public static final int smsActivate = 2;  // activate account security
    public static final int smsVerifyPhone = 3;  // verify phone
    public static final int smsResetPassword = 4;   // reset password
    public static final int smsLogin = 5;  // login by code

    // PK mode
    public static final int pkModeNone = 0;  // none yet
    public static final int pkModeNormal = 1; // normal, with the prepare countdown
    public static final int pkModeHidden = 2;  // PK layout hidden, results not animated

    // PK state (PKState)
    public static final int pkStateNone = -1; // no PK
    public static final int pkStatePrepare = 0;  // prepare
    public static final int pkStateRunning = 1; // running
    public static final int pkStateResult = 2; // result

    // PK result
    public static final int pkResultCancelled = -1;
    public static final int pkResultTie = 0;   // tie
    public static final int pkResultWin = 1; // win
    public static final int pkResultLose = 2; // lose

    // PK special moment types
    public static final int pkMomentFirstKill = 1;  // first kill
    public static final int pkMomentStrike = 2; // strike

    // Chat background item types (DanmuBgItemsVo.type)
    public static final int bgRoomStats = 1; // room stats: online count, points, bang
    public static final int bgAutoBang = 2;          // auto bang
    public static final int bgInteraction = 3;    // prize, vote, lucky draw
    public static final int bgPocketPrize = 4;    // pocket prize
    public static final int bgGuessFailed = 5;    // guess failed
    public static final int bgPk = 6;     // PK
    public static final int bgH5Tips = 7;       // H5 tips
}
