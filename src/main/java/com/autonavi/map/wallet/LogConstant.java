/*
 * Fixed string codes: two page codes and six button codes, where button strings repeat, for
 * example B001 is both ALL_BUTTON and WALLET_WITHDRAW_BUTTON, so a button code alone does not
 * identify one button.
 */
package com.autonavi.map.wallet;

public class LogConstant {
    public static final String ALL_BUTTON = "B001";
    public static final String SOURCE_BUTTON = "B003";
    public static final String STATUS_BUTTON = "B002";
    public static final String WALLET_PAGE = "P00163";
    public static final String WALLET_WITHDRAW_BUTTON = "B001";
    public static final String WALLET_ZHANGDAN_BUTTON = "B002";
    public static final String WALLET_ZONGJINE_BUTTON = "B003";
    public static final String ZHANGDANG_PAGE = "P00162";
}
