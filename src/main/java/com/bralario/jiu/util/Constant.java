package com.bralario.jiu.util;

/**
 * String constants only. Every value is unique, so a value maps back to one constant; keep new
 * values distinct.
 */
public class Constant {
    /**
     * The device and version fields are fixed in this literal, not read from the running device.
     */
    public static final String USER_AGENT = "Instagram 4.2.0 Android (10/3.4.0; 240; 720x1280; samsung; GT-N7000; GT-N7000; smdkc210; en_US)";
    public final static String buytips = "buytips";
    public final static String tips = "tips";
    public final static String tips_one = "tips_one";
    public final static String tips_two = "tips_two";
    public final static String tips_visable = "tips_visable";
    public final static String isvip = "isvip";
    public final static String isUpdate = "isUpdate";
    public final static String advurl = "advurl";
    public final static String paypal = "paypal";
    public final static String check = "check";
    public final static String check_status = "check_status";
    public final static String ishuodong = "ishuodong";
    public final static String rate = "rate";
    /**
     * Unlike its neighbours, this value is not its own name, so lookups by name text won't match
     * it.
     */
    public final static String engagement = "2";
    public final static String likes = "likes";
    public final static String photoLikes = "photoLikes";
    public final static String videoLikes = "videoLikes";
    public final static String comments = "comments";
    public final static String photoComments = "photoComments";
    public final static String videoComments = "videoComments";
    public final static String follow = "follow";
    public final static String isFollow = "isFollow";
    public final static String isbuy = "isbuy";
    public final static String isRate = "isRate";
    public final static String followers = "followers";
    public final static String following = "following";
    public final static String vipTips = "vipTips";
    public final static String updateTips = "updateTips";
    public final static String logo = "logo";
    public final static String reward = "reward";
    public final static String free_coins = "free_coins";
    public final static String video = "video";
    public final static String photo = "photo";
    public final static String first = "first";
    public final static String login = "login";
    public final static String user_pk = "user_pk";
    public final static String insFollowName = "insFollowName";
    public final static String username = "username";
    public final static String avatar = "avatar";
    public final static String time = "time";
    public final static String systemNotifyOpen = "systemNotifyOpen";
    public final static String systemNotify = "systemNotify";
}
