/*
 * Shared constants: the function names passed between the page and the activities through
 * callAndroid and callJsMethod, two remote servlet URLs, and the ports the local server may use.
 */
package com.ralmenia.linglong.web;

public class Consts {


    /**
     * Each value must match the name the page sends or expects character for character, so
     * spellings such as eidtComment and showFriendParise stay as written.
     */
    public static final String shareTakePart     = "shareTakePart";
    public static final String openShopInfoDetail = "openShopInfoDetail";
    public static final String showTakePartMenu  = "showTakePartMenu";
    public static final String clickImage        = "clickImage";
    public static final String todetail          = "todetail";

    public static final String eidtComment = "eidtComment";
    public static final String refreshSalon = "refreshSalon";
    public static final String openUserDetail = "openUserDetail";
    public static final String getSalonInfo = "getSalonInfo";
    public static final String setUserLogin = "setUserLogin";
    public static final String toast = "toast";
    public static final String responseDot = "responseDot";
    public static final String responseInvolveOption = "responseInvolveOption";
    public static final String reportSalon = "reportSalon";
    public static final String setVip = "setVip";
    public static final String publishTakeAnswer = "publishTakeAnswer";
    public static final String deleteInvolve = "deleteInvolve";
    public static final String clickHeaderTag = "clickHeaderTag";
    public static final String showFriendParise = "showFriendParise";
    public static final String clickLink = "clickLink";

    public static final String refreshInvolve = "refreshInvolve";
    public static final String showSortMenu = "showSortMenu";
    public static final String showFoldTakePart = "showFoldTakePart";
    public static final String openCommentList = "openCommentList";
    public static final String editTakePart = "editTakePart";

    /**
     * Remote HTTP servlet endpoints, as opposed to the loopback pages the activities load.
     */
    public static final String registerUrl = "http://203.0.113.10:8080/HttpServer/RegisterServlets";
    public static final String cookieUrl = "http://203.0.113.10:8080/HttpServer/FinishServlets";

    /**
     * Candidate ports for the local server; defaultPort repeats the first entry.
     */
    public static int[] portAry = new int[]{
            23021, 10034, 48990, 60001};

    public static int defaultPort = 23021;
}
