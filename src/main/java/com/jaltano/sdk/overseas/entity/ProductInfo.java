/*
 * Model of a product-list reply whose fields match JSON keys through Gson. It holds a ret code and
 * a message, then a content block. The content block holds a product list and a default block with
 * a currency, a symbol and its own product list. Each product entry carries two product ids and a
 * price, all as strings. One shared instance sits in a static field; getInstance creates it on
 * first call and setProductInfo can replace it.
 */
package com.jaltano.sdk.overseas.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * 产品信息
 */

public class ProductInfo {
    private int ret;
    private String msg;
    private Content content ;


    public class Content{


        /**
         * The JSON key is default, which is a Java keyword, so the field takes another name and
         * the annotation maps the key to it.
         */
        @SerializedName("default")
        private Default mDefault;
        private List<list> list = new ArrayList<>();

        public List<ProductInfo.list> getList() {
            return list;
        }

        public void setList(List<ProductInfo.list> list) {
            this.list = list;
        }

        public Default getmDefault() {
            return mDefault;
        }

        public void setmDefault(Default mDefault) {
            this.mDefault = mDefault;
        }
    }

    public class Default{

        private String currency = "" ;
        private String symbol = "";
        private List<list> list = new ArrayList<>();


        public String getCurrency() {
            return currency;
        }

        public void setCurrency(String currency) {
            this.currency = currency;
        }

        public String getSymbol() {
            return symbol;
        }

        public void setSymbol(String symbol) {
            this.symbol = symbol;
        }

        public List<ProductInfo.list> getList() {
            return list;
        }

        public void setList(List<ProductInfo.list> list) {
            this.list = list;
        }
    }

    public class list{

        private String cp_pid = "";
        private String ga_pid = "";
        private String price = "";

        public String getCp_pid() {
            return cp_pid;
        }

        public void setCp_pid(String cp_pid) {
            this.cp_pid = cp_pid;
        }

        public String getGa_pid() {
            return ga_pid;
        }

        public void setGa_pid(String ga_pid) {
            this.ga_pid = ga_pid;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }
    }

    private static ProductInfo instance = null;

    public static ProductInfo getInstance() {
        if (instance == null) {
            instance = new ProductInfo();
        }
        return instance;
    }
    /**
     * Writes the static field, so the given object becomes the shared instance for every later
     * getInstance caller, whichever instance this is called on.
     */
    public void setProductInfo(ProductInfo instance){
        this.instance = instance;
    }


    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Content getContent() {
        // When content is null, a new empty Content is returned but not stored, so values set on
        // it are gone on the next call.
        return content==null?new Content():content;
    }

    public void setContent(Content content) {
        this.content = content;
    }
}
