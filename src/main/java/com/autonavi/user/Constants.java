package com.autonavi.user;

public class Constants {
    // 是否加保存用户基本信息
    public static final int BASIC_FLAG = 1;
    // 是否加保存用户车型信息
    public static final int CAR_FLAG = 32;
    // 是否加保存用户常用联系人
    public static final int CONTACT_FLAG = 2;
    // 是否加保存用户授权信息
    public static final int PROVIDER_FLAG = 4;
    // 是否加保存用户等级类型
    public static final int LEVEL_FLAG = 8;
    /**
     * This is the next bit after LEVEL_FLAG (8), so it can be OR-ed into the same mask. CAR_FLAG
     * takes the bit after it.
     */
    public static final int CHECKIN_FLAG = 16;

    /** cache key */
    public static final String KEY_PROFILE = "profile";
    public static final String KEY_CREDIT = "credit";

    /** url param key */
    public static final String KEY_PROVIDERS = "providers";
}
