/*
 * Describes a user profile as paired getters and setters on a KeyValueStorage of itself, filed
 * under the storage name "sso" and read from the "profile" result by PersonParser. Every setter
 * returns Person, so updates can be chained. Several getters carry an OldKey naming the key the
 * same value was stored under before, and these names often differ from the getter names.
 */
package com.autonavi.user.network.data;

import com.autonavi.common.KeyValueStorage;
import com.autonavi.common.URLBuilder;
import com.autonavi.user.network.PersonParser;

/**
 * 个人信息
 */
@KeyValueStorage.StorageKey(name = "sso")
@URLBuilder.ResultProperty(value = "profile", parser = PersonParser.class)
public interface Person extends KeyValueStorage<Person> {

    /**
     * 用户ID
     */
    String getUid();

    /**
     * Each setter returns a Person so that several fields can be set in one chained expression.
     */
    Person setUid(String uid);

    /**
     * 用户名
     */
    String getUsername();

    Person setUsername(String username);

    /**
     * 生日
     */
    String getBirthday();

    Person setBirthday(String birthday);

    /**
     * 昵称
     */
    String getNick();

    Person setNick(String nick);

    /**
     * 性别
     */
    @OldKey("sex")
    int getGender();

    /**
     * Gender is a primitive int, unlike the String fields, so it cannot hold null; its old key is
     * "sex".
     */
    Person setGender(int gender);

    /**
     * 大头像
     */
    @OldKey("lIconURL")
    String getLIconURL();

    Person setLIconURL(String lIconURL);

    /**
     * 小头像
     */
    @OldKey("sIconURL")
    String getSIconURL();

    Person setSIconURL(String sIconURL);

    /**
     * 中头像
     */
    @OldKey("mIconURL")
    String getMIconURL();

    Person setMIconURL(String mIconURL);

    /**
     * 头像，与中头像共用旧键
     */
    @OldKey("mIconURL")
    String getAvatar();

    /**
     * Avatar and the medium icon carry the same OldKey "mIconURL", so both map to one old stored
     * value.
     */
    Person setAvatar(String avatar);

    /**
     * 邮箱
     */
    String getEmail();

    Person setEmail(String email);

    /**
     * 绑定手机号码
     */
    String getBindingmobile();

    Person setBindingmobile(String bindingmobile);

    /**
     * 年龄
     */
    String getAge();

    Person setAge(String age);

    /**
     * 新浪 token
     */
    @OldKey("sinaAaccessToken")
    String getSinaAccessToken();

    Person setSinaAccessToken(String sinaAccessToken);

    /**
     * 新浪昵称
     */
    @OldKey("sinaNickname")
    String getSinaNickname();

    Person setSinaNickname(String sinaNickname);

    /**
     * 淘宝ID
     */
    @OldKey("taobaoid")
    Long getTaobaoID();

    /**
     * The ID is a boxed Long, so it may be null when no Taobao account is present.
     */
    Person setTaobaoID(Long taobaoId);

    /**
     * 淘宝昵称
     */
    @OldKey("taobao_nick")
    String getTaobaoNick();

    Person setTaobaoNick(String taobaoNick);

    /**
     * 我乐活
     */
    @OldKey("wolehuo_jsessionid")
    String getWolehuoJsessionid();

    Person setWolehuoJsessionid(String wolehuoJsessionid);

    /**
     * 我乐活
     */
    @OldKey("wolehuo_nick")
    String getWolehuoNick();

    Person setWolehuoNick(String wolehuoNick);

    /**
     * 我乐活
     */
    @OldKey("wolehuo_uid")
    String getWolehuoUid();

    Person setWolehuoUid(String wolehuoUid);

    /**
     * Q Q 昵称
     */
    @OldKey("qq_nick")
    String getQQNick();

    Person setQQNick(String qqNick);

    /**
     * QQID
     */
    @OldKey("qq_id")
    String getQQId();

    Person setQQId(String qqId);

    /**
     * QQ Token
     */
    @OldKey("qq_token")
    String getQQToken();

    Person setQQToken(String qqToken);

    /**
     * 登录来源
     */
    String getSource();

    /**
     * The default is given as JSON text, so the escaped quotes make it the string "1" rather than
     * the number 1.
     */
    @DefaultValue(jsonValue = "\"1\"")
    Person setSource(String source);

    /**
     * 淘宝 token
     */
    @OldKey("top_token")
    String getTaobaoToken();

    Person setTaobaoToken(String taobaoToken);
}
