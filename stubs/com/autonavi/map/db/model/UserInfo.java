// Stand-in for the host app's user record (the current user's profile row): public fields only.
package com.autonavi.map.db.model;

/**
 * A user's profile as public boxed fields, each null until set; UserInfoDataHelper matches them by
 * field name.
 */
public class UserInfo {
    public Long _id;
    public String sn;
    public String uid;
    public String avatar;
    public String username;
    public String birthday;
    public String nick;
    public Integer sex;
    public String largeiconurl;
    public String smalliconurl;
    public String midiconurl;
    public String email;
    public String bindingmobile;
    public String age;
    public String sinatoken;
    public String sinaname;
    public String toptoken;
    public String taobaoname;
    public String taobaoid;
    public String qqtoken;
    public String qqname;
    public String qqid;
    public String wxtoken;
    public String wxname;
    public String wxid;
    public String source;
    public Boolean repwd;
    public String alipaytoken;
    public String alipayname;
    public String alipayid;
}
