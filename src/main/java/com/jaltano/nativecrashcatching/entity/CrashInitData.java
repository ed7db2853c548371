/*
 * Mutable bag of report fields shared between init and upload. Each setter returns this so calls
 * chain, e.g. getInstance().setAppId(a).setCh(c). No constructor is declared, so besides the
 * shared instance a caller may also create separate copies with new. Every field starts as "", but
 * a setter given null stores null, and the getter then returns null. The "" default therefore
 * holds only until such a call.
 */
package com.jaltano.nativecrashcatching.entity;

/**
 * 崩溃库的上报数据. One shared instance (getInstance) serves as the init data and as the record of
 * each upload; every field starts as "" because the protobuf setters take no null.
 */
public class CrashInitData {
    /**
     * Eagerly created singleton; every getInstance caller reads and writes the same fields, so a
     * later setter call overwrites what an earlier one stored.
     */
    private static final CrashInitData instance = new CrashInitData();

    //appId
    private String appId = "";
    //业务标识
    private String bis = "";
    //渠道号
    private String ch = "";
    //SDK版本号
    private String sdkv = "";
    //上报域名
    private String doMain = "";
    //错误信息
    private String msg = "";
    //用户id
    private String uid = "";
    //错误类型
    private String cls = "";
    //事件
    private String event = "";
    //时间(秒)
    private String ts = "";
    //设备id
    private String did = "";
    //Android id
    private String andid = "";
    //广告id
    private String adid = "";
    //包名
    private String pname = "";
    //Android版本
    private String osv = "";
    //游戏版本
    private String gv = "";
    //设备型号
    private String dn = "";

    public static CrashInitData getInstance() {
        return instance;
    }

    public String getAppId() {
        return appId;
    }

    public CrashInitData setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public String getBis() {
        return bis;
    }

    public CrashInitData setBis(String bis) {
        this.bis = bis;
        return this;
    }

    public String getCh() {
        return ch;
    }

    public CrashInitData setCh(String ch) {
        this.ch = ch;
        return this;
    }

    public String getSdkv() {
        return sdkv;
    }

    public CrashInitData setSdkv(String sdkv) {
        this.sdkv = sdkv;
        return this;
    }

    public String getDoMain() {
        return doMain;
    }

    public CrashInitData setDoMain(String doMain) {
        this.doMain = doMain;
        return this;
    }

    public String getMsg() {
        return msg;
    }

    public CrashInitData setMsg(String msg) {
        this.msg = msg;
        return this;
    }

    public String getUid() {
        return uid;
    }

    public CrashInitData setUid(String uid) {
        this.uid = uid;
        return this;
    }

    public String getCls() {
        return cls;
    }

    public CrashInitData setCls(String cls) {
        this.cls = cls;
        return this;
    }

    public String getEvent() {
        return event;
    }

    public CrashInitData setEvent(String event) {
        this.event = event;
        return this;
    }

    public String getTs() {
        return ts;
    }

    public CrashInitData setTs(String ts) {
        this.ts = ts;
        return this;
    }

    public String getDid() {
        return did;
    }

    public CrashInitData setDid(String did) {
        this.did = did;
        return this;
    }

    public String getAndid() {
        return andid;
    }

    public CrashInitData setAndid(String andid) {
        this.andid = andid;
        return this;
    }

    public String getAdid() {
        return adid;
    }

    public CrashInitData setAdid(String adid) {
        this.adid = adid;
        return this;
    }

    public String getPname() {
        return pname;
    }

    public CrashInitData setPname(String pname) {
        this.pname = pname;
        return this;
    }

    public String getOsv() {
        return osv;
    }

    public CrashInitData setOsv(String osv) {
        this.osv = osv;
        return this;
    }

    public String getGv() {
        return gv;
    }

    public CrashInitData setGv(String gv) {
        this.gv = gv;
        return this;
    }

    public String getDn() {
        return dn;
    }

    public CrashInitData setDn(String dn) {
        this.dn = dn;
        return this;
    }
}
