/*
 * Collects the service endpoint addresses and one key as static final constants, so they can be
 * read without creating an instance and hold no changing state.
 */
package com.selnetor.wrather.urlmessage;

/**
 * 免费数据接口信息
 *
 */

public class UrlMessage {

    /**
     * Base address for news retrieval; like every endpoint here, it carries no query string, so
     * parameters must be added separately.
     */
    public static final String newsURL = "https://api.jisuapi.com/news/get";
    public static final String phoneURL = "https://api.jisuapi.com/shouji/query";//手机归属地查询
    public static final String wordURL = "https://api.jisuapi.com/zidian/word";//字典查询
    public static final String tellURL = "https://api.jisuapi.com/iqa/query";
    public static final String weightURL = "https://api.jisuapi.com/weight/bmi"; //BMI计算
    public static final String dayURL = "https://api.jisuapi.com/todayhistory/query";  //历史上的今天
    public static final String fontconvertURL = "https://api.jisuapi.com/fontconvert/convert";  //繁体简体繁体简体转换
    public static final String mengziSearch = "https://api.jisuapi.com/mengzi/search";  //关键字搜索
    public static final String mengziDetail = "https://api.jisuapi.com/mengzi/detail";  //查看详情
    public static final String mengziChapter = "https://api.jisuapi.com/mengzi/chapter";  //获取目录


    /**
     * Single key constant shared by all the endpoints above, so changing it here changes it for
     * each of them.
     */
    public static final String appKey ="YOUR_APP_KEY";

}
