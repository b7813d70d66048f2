package com.autonavi.user.network.params;

import com.autonavi.common.URLBuilder;
import com.autonavi.sdk.http.app.builder.AosURLBuilder;
import com.autonavi.sdk.http.app.builder.ParamEntity;

import java.io.File;

/**
 * 编辑用户信息 请求参数
 */
@URLBuilder.Path(builder = AosURLBuilder.class, host = "aos_sns_url",
        url = "ws/pp/account/profile/update/?")
public class ModifyUserInfoParam implements ParamEntity {

    /**
     * ＤＡＴＡＬＩＢ：ｆｌａｇ    ｔｙｐｅ    说明
     * nickname    alphaNumber    7，15

     * 昵称，对字母数字限定：
     * 7计入长度的字符；
     * 15每个字符对应的字节数
     */
    public String nickname;
    /**
     * 头像文件，默认为占位路径
     */
    public File avatar = new File("/fake");
    /**
     * DATALIB:如果有输入,一定要有上述字段 field_id         type null    说明
     * assets.upload_avatar    file    null
     * <p/>
     * 上传头像(通过CacheManager获得文件key)
     */
    public String avatarfield;
    /**
     * data:flag   type    说明
     * gender  int 1,2,3   性别保密1,男2,女3

     * 性别
     */
    public String gender;
    /**
     * DATALIB:flag    type    说明
     * birthday    date    null
     * <p/>
     * 生日
     */
    public String birthday;
    //城市编码
    public String adcode;

}
