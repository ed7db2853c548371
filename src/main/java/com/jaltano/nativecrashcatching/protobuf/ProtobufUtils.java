/*
 * Turns crash data into JaltanoProtoFile.SDK3PushlogErr protobuf messages for upload. getBase64Url
 * serialises one message built entirely from CrashInitData and returns it as Base64 text.
 * getBase64UrlList instead takes raw Java and native crash logs and pulls a crash time and an
 * optional JSON block out of each log's text. It builds one message per log, taking device and
 * user fields from CrashInitData and channel, business, app id and SDK version from the log's JSON
 * when present.
 */
package com.jaltano.nativecrashcatching.protobuf;

import android.text.TextUtils;
import android.util.Base64;

import com.jaltano.nativecrashcatching.entity.CrashInitData;
import com.jaltano.nativecrashcatching.utils.LogUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ProtobufUtils {
    private static final ProtobufUtils instance = new ProtobufUtils();
    public static ProtobufUtils getInstance(){
        return instance;
    }

    /**
     * 将crash信息编码为protobuf并转为Base64字符串
     */
    public String getBase64Url(CrashInitData crashInitData) {
        JaltanoProtoFile.SDK3PushlogErr errBuilder = JaltanoProtoFile.SDK3PushlogErr.newBuilder()
                .setAppid(crashInitData.getAppId())
                .setBis(crashInitData.getBis())
                .setEvent(crashInitData.getEvent())
                .setSdkv(crashInitData.getSdkv())
                .setGv(crashInitData.getGv())
                .setMsg(crashInitData.getMsg())
                .setUid(crashInitData.getUid())
                .setPname(crashInitData.getPname())
                .setCls(crashInitData.getCls())
                .setOsv(crashInitData.getOsv())
                .setCh(crashInitData.getCh())
                .setDn(crashInitData.getDn())
                .setTs(crashInitData.getTs())
                .setAdId(crashInitData.getAdid())
                .setAndId(crashInitData.getAndid())
                .setDid(crashInitData.getDid())
                .build();

        //protobuf 编码
        return new String(Base64.encode(errBuilder.toByteArray(), Base64.NO_WRAP));
    }

    /**
     * Both lists must be non-null, because isEmpty is called before the try block and a null list
     * throws to the caller. Java logs come first in the output, then native logs.
     */
    public ArrayList<JaltanoProtoFile.SDK3PushlogErr> getBase64UrlList(CrashInitData crashInitData,ArrayList<String> javaAry, ArrayList<String> naviteAry) {

        ArrayList<Map<String,String>> list=new ArrayList<>();
        ArrayList<JaltanoProtoFile.SDK3PushlogErr> protobufErrList=new ArrayList<>();

        // Each log gets its own single-entry map, so its key can later serve as the cls field.
        if(!javaAry.isEmpty()){
            for(int i=0;i<javaAry.size();i++){
                Map<String,String> map=new HashMap<>();
                map.put("JAVA_CRASH",javaAry.get(i));
                list.add(map);
            }
        }

        if(!naviteAry.isEmpty()){
            for(int index=0;index<naviteAry.size();index++){
                Map<String,String> map=new HashMap<>();
                map.put("NATIVE_CRASH",naviteAry.get(index));
                list.add(map);
            }
        }

        try{
            //截取时间
            String regEx="Time:.*?\n";
            Pattern p = Pattern.compile(regEx);
            DateFormat timeformatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            //截取JSON
            String regExToJson="@#--\n[\\s\\S]*?--@#\n";
            Pattern pattern = Pattern.compile(regExToJson);


            for(int i=0;i<list.size();i++){
                Map<String,String> map=list.get(i);

                for(String key:map.keySet()){
                    Matcher matcher = p.matcher(map.get(key));
                    String time="";
                    if(matcher.find()) {
                        //格式: Time:yyyy-MM-dd HH:mm:ss
                        time=matcher.group();
                        String time1=time.replace("Time:","");
                        time=""+timeformatter.parse(time1).getTime()/1000;
                    }

                    //截取JSON
                    Matcher m = pattern.matcher(map.get(key));
                    String jsonStr="";
                    if (m.find()){
                        jsonStr = m.group();
                        if(!TextUtils.isEmpty(jsonStr)){
                            jsonStr=jsonStr.replace("@#--\n","");
                            jsonStr=jsonStr.replace("\n--@#\n","");
                        }
                    }
                    LogUtil.d("crash jsonStr:"+jsonStr);
                    JSONObject jsonObject=null;
                    if(!TextUtils.isEmpty(jsonStr)){
                        jsonObject=new JSONObject(jsonStr);
                    }

                    JaltanoProtoFile.SDK3PushlogErr errBuilder=null;

                    if(jsonObject!=null){
                         // When the log carries JSON, ch, bis, appId and sdkv come from it, and
                         // optString turns any missing key into an empty string.
                         errBuilder = JaltanoProtoFile.SDK3PushlogErr.newBuilder()
                                .setTs(time)//crash发生时间
                                .setDn(crashInitData.getDn())//设备型号
                                .setCh(jsonObject.optString("ch"))//渠道名
                                .setCls(key)//异常类别
                                .setOsv(crashInitData.getOsv())//Android版本
                                .setPname(crashInitData.getPname())//包名
                                .setUid(crashInitData.getUid())//用户id
                                .setMsg(map.get(key))//crash日志信息
                                .setEvent("crasherr")//当前类型
                                .setGv(crashInitData.getGv())
                                .setBis(jsonObject.optString("bis"))//business
                                .setAppid(jsonObject.optString("appId"))//appid
                                .setSdkv(jsonObject.optString("sdkv"))//sdk版本号
                                .setAdId(crashInitData.getAdid())
                                .setAndId(crashInitData.getAndid())
                                .setDid(crashInitData.getDid())
                                .build();
                    }else{
                        // Without JSON, every field except ts, cls, msg and event comes from
                        // crashInitData. In both branches msg is the whole log text, markers
                        // included, and event is always "crasherr".
                        errBuilder = JaltanoProtoFile.SDK3PushlogErr.newBuilder()
                                .setTs(time)//crash发生时间
                                .setDn(crashInitData.getDn())//设备型号
                                .setCh(crashInitData.getCh())//渠道名
                                .setCls(key)//异常类别
                                .setOsv(crashInitData.getOsv())//Android版本
                                .setPname(crashInitData.getPname())//包名
                                .setUid(crashInitData.getUid())//用户id
                                .setMsg(map.get(key))//crash日志信息
                                .setEvent("crasherr")//当前类型
                                .setGv(crashInitData.getGv())
                                .setBis(crashInitData.getBis())//business
                                .setAppid(crashInitData.getAppId())//appid
                                .setSdkv(crashInitData.getSdkv())//sdk版本号
                                .setAdId(crashInitData.getAdid())
                                .setAndId(crashInitData.getAndid())
                                .setDid(crashInitData.getDid())
                                .build();
                    }
                    protobufErrList.add(errBuilder);
                }
            }
        }catch (Throwable t){
            // An invalid JSON block or an unparsable time ends processing here, so later logs are
            // dropped and only the messages built before it are returned.
            t.printStackTrace();
        }
        return protobufErrList;
    }

}
