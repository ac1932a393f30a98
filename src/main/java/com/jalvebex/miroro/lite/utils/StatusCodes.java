package com.jalvebex.miroro.lite.utils;

/**
 * Codes shared with the server. The names come from several uses; the comment on each group says
 * what the values mean there.
 */
public class StatusCodes {

    // SMS send types (sendType of api/sms/send.htm and verifySms)
    public static final int typeText = 1;   // register
    public static final int typeVideo = 2;  // activate account security
    public static final int typeImage = 3;  // verify phone
    public static final int typeGift = 4;   // reset password
    public static final int typeAudio = 5;  // login by code

    // PK mode
    public static final int levelNone = 0;  // none yet
    public static final int stateOnline = 1; // normal, with the prepare countdown
    public static final int stateBusy = 2;  // PK layout hidden, results not animated

    // PK state (PKState)
    public static final int pageInvalid = -1; // no PK
    public static final int sortByHot = 0;  // prepare
    public static final int sortDefault = 1; // running
    public static final int sortByTime = 2; // result

    // PK result
    public static final int resultCancelled = -1;
    public static final int levelLow = 0;   // tie
    public static final int modeNormal = 1; // win
    public static final int resultFailure = 2; // lose

    // PK special moment types
    public static final int pageFirst = 1;  // first kill
    public static final int pageSecond = 2; // strike

    // Chat background item types (DanmuBgItemsVo.type)
    public static final int codeLoginRequired = 1; // room stats: online count, points, bang
    public static final int codeMuted = 2;          // auto bang
    public static final int errorServerBusy = 3;    // prize, vote, lucky draw
    public static final int errorUserBanned = 4;    // pocket prize
    public static final int errorRoomClosed = 5;    // guess failed
    public static final int errorPayFailed = 6;     // PK
    public static final int codeRoomFull = 7;       // H5 tips
}
