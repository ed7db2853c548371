/*
 * Keeps the init response in one process-wide static instance that callers read through
 * getInitData and replace through setInitData. Content mirrors the response's content object, and
 * the nested static classes mirror its sub-objects. Accessors pass raw fields through str and arr
 * or create and store the missing object or list, so a chain such as
 * getInitData().getContent().getUpdate().getLink() yields text rather than a null. Three fields
 * differ: fb_share_homepage and kakao_share stay null when absent, and samsung_test is a primitive
 * that reads false.
 */
package com.jaltano.sdk.overseas.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 初始化接口(INIT)返回数据，由Gson解析整个响应，只读取 content。
 * Gson builds these objects without running constructors or field initialisers, so every getter
 * below tolerates a missing field: Strings read as "", arrays and lists as empty, and the nested
 * update/board/exit_ad objects are created on first read.
 */
public class InitData {

    /**
     * Starts as an empty object, so reads made before any response arrives resolve to blanks and
     * empty collections.
     */
    private static InitData initData = new InitData();

    private Content content;

    public static InitData getInitData() {
        return initData;
    }

    /**
     * 替换当前的初始化数据; null is ignored so getInitData never returns null.
     */
    public void setInitData(InitData data) {
        if (data != null) {
            initData = data;
        }
    }

    /**
     * The created Content is stored, so a response without content still gives one stable object
     * across reads.
     */
    public Content getContent() {
        if (content == null) {
            content = new Content();
        }
        return content;
    }

    /**
     * str and arr are static so the static nested classes can call them. arr returns a new
     * zero-length array on each null read, but it returns a non-null array itself, so changes made
     * to that array show in later reads.
     */
    private static String str(String value) {
        return value == null ? "" : value;
    }

    private static String[] arr(String[] value) {
        return value == null ? new String[0] : value;
    }

    public static class Content {
        /**
         * Gson matches JSON keys to these field names unless told otherwise, so renaming a field
         * would make its value read as empty.
         */
        private String[] logins;
        private String google_client_secret;
        private Update update;
        private Board board;
        private Exit_ad exit_ad;
        private String[] sw_channel;
        private String[] dl_url;
        private String auto_reg;
        private String showGameSpirit;
        private String is_exist_fb;
        private String is_float_show;
        private List<Float_setting> float_setting;
        private String fb_share_link;
        private Fb_share_homepage fb_share_homepage;
        private String naver_cafe_url;
        private String naver_game_url;
        private Kakao_share kakao_share;
        private String gameSpiritUrl;
        private String shareActUrl;
        private String fb_invite_desc;
        private String bbs_url;
        private List<Area_code> area_code;
        /**
         * Being a primitive, an absent value reads as false, unlike the String flags above, which
         * read as "".
         */
        private boolean samsung_test;

        public String[] getLogins() {
            return arr(logins);
        }

        public String getGoogle_client_secret() {
            return str(google_client_secret);
        }

        /**
         * Update, Board and Exit_ad are each created once and stored, so a caller keeps getting
         * the same instance.
         */
        public Update getUpdate() {
            if (update == null) {
                update = new Update();
            }
            return update;
        }

        public Board getBoard() {
            if (board == null) {
                board = new Board();
            }
            return board;
        }

        public Exit_ad getExit_ad() {
            if (exit_ad == null) {
                exit_ad = new Exit_ad();
            }
            return exit_ad;
        }

        public String[] getSw_channel() {
            return arr(sw_channel);
        }

        public String[] getDl_url() {
            return arr(dl_url);
        }

        public String getAuto_reg() {
            return str(auto_reg);
        }

        public String getShowGameSpirit() {
            return str(showGameSpirit);
        }

        public String getIs_exist_fb() {
            return str(is_exist_fb);
        }

        public String getIs_float_show() {
            return str(is_float_show);
        }

        /**
         * The list created here is stored and returned as is, so items a caller adds stay in this
         * Content.
         */
        public List<Float_setting> getFloat_setting() {
            if (float_setting == null) {
                float_setting = new ArrayList<>();
            }
            return float_setting;
        }

        public String getFb_share_link() {
            return str(fb_share_link);
        }

        /**
         * Null when the server sent no fb_share_homepage (callers test for that).
         */
        public Fb_share_homepage getFb_share_homepage() {
            return fb_share_homepage;
        }

        public String getNaver_cafe_url() {
            return str(naver_cafe_url);
        }

        public String getNaver_game_url() {
            return str(naver_game_url);
        }

        /**
         * Null when the server sent no kakao_share (callers test for that).
         */
        public Kakao_share getKakao_share() {
            return kakao_share;
        }

        public String getGameSpiritUrl() {
            return str(gameSpiritUrl);
        }

        public String getShareActUrl() {
            return str(shareActUrl);
        }

        public String getFb_invite_desc() {
            return str(fb_invite_desc);
        }

        public String getBbs_url() {
            return str(bbs_url);
        }

        /**
         * 区号列表; Area_code is an inner (non-static) class, built as initData.new Area_code().
         * The same mutable list is returned each time, so callers can fill it.
         */
        public List<Area_code> getArea_code() {
            if (area_code == null) {
                area_code = new ArrayList<>();
            }
            return area_code;
        }

        /**
         * Reads false both when the server sent false and when it sent nothing.
         */
        public boolean isSamsung_test() {
            return samsung_test;
        }
    }

    //更新信息
    public static class Update {
        private String status;
        private String update_type;
        private String link;
        private String msg;

        public String getStatus() {
            return str(status);
        }

        public String getUpdate_type() {
            return str(update_type);
        }

        public String getLink() {
            return str(link);
        }

        public String getMsg() {
            return str(msg);
        }
    }

    //公告信息
    public static class Board {
        private String status;
        private String msg;
        private String board_type;

        public String getStatus() {
            return str(status);
        }

        public String getMsg() {
            return str(msg);
        }

        public String getBoard_type() {
            return str(board_type);
        }
    }

    //退出广告
    public static class Exit_ad {
        private String status;
        private String img;
        private String url;

        public String getStatus() {
            return str(status);
        }

        public String getImg() {
            return str(img);
        }

        public String getUrl() {
            return str(url);
        }
    }

    //悬浮窗标签配置
    public static class Float_setting {
        private String id;
        private String url;

        public String getId() {
            return str(id);
        }

        public String getUrl() {
            return str(url);
        }
    }

    //Facebook 主页
    public static class Fb_share_homepage {
        /**
         * This type and Kakao_share are reached only through getters that may return null, so
         * their str-guarded fields help only after the caller has checked the parent.
         */
        private String page_id;
        private String page_url;

        public String getPage_id() {
            return str(page_id);
        }

        public String getPage_url() {
            return str(page_url);
        }
    }

    //Kakao 分享配置
    public static class Kakao_share {
        private String image;
        private String url;
        private String title;
        private String desc;

        public String getImage() {
            return str(image);
        }

        public String getUrl() {
            return str(url);
        }

        public String getTitle() {
            return str(title);
        }

        public String getDesc() {
            return str(desc);
        }
    }

    //区号
    public class Area_code {
        private String area;
        private String code;

        public String getArea() {
            return str(area);
        }

        /**
         * Area_code is the only nested type with setters, which lets code build entries for the
         * list returned by getArea_code.
         */
        public void setArea(String area) {
            this.area = area;
        }

        public String getCode() {
            return str(code);
        }

        public void setCode(String code) {
            this.code = code;
        }
    }
}
