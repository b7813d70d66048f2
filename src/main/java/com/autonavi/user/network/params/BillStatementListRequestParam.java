package com.autonavi.user.network.params;

import com.autonavi.common.URLBuilder;
import com.autonavi.sdk.http.app.builder.AosURLBuilder;
import com.autonavi.sdk.http.app.builder.ParamEntity;

/**
 *  \c ws/wallet/bills? 我的资金页面 账单列表 参数
 */
@URLBuilder.Path(builder = AosURLBuilder.class, host = "aos_sns_url", url = "ws/wallet/bills/?", sign = {})
public class BillStatementListRequestParam implements ParamEntity {

    // These are the defaults for the shorter constructors. The three-argument form gives pagesize
    // 20 and pagenum 1.
    private static final int DEFAULT_PAGE_SIZE = 20;
    private static final int DEFAULT_PAGE_NUM = 1;

    public int pagesize;
    public int pagenum;
    /** 状态 1成功 2 失败 3未付 */
    public int status;
    /** 用户"source_id:ssid" */
    public String source_id;
    /** 某资源的md5 值 */
    public String source_md5;

    /**
     * @param pagenum
     *            页码
     * @param status
     *            状态 1成功 2 失败 3未付
     * @param source_id
     *            用户"source_id:ssid"
     * @param source_md5
     *            某资源的md5 值
     */
    public BillStatementListRequestParam(int pagenum, int status, String source_id, String source_md5) {
        // The page size is fixed at 20 here; only the page number is chosen.
        this(DEFAULT_PAGE_SIZE, pagenum, status, source_id, source_md5);
    }

    /**
     * @param pagesize
     *            页尺寸
     * @param pagenum
     *            页码
     * @param status
     *            状态 1成功 2 失败 3未付
     * @param source_id
     *            用户"source_id:ssid"
     * @param source_md5
     *            某资源的md5 值
     */
    public BillStatementListRequestParam(int pagesize, int pagenum, int status, String source_id, String source_md5) {
        this.pagesize = pagesize;
        this.pagenum = pagenum;
        this.status = status;
        this.source_id = source_id;
        this.source_md5 = source_md5;
    }

    /**
     * @param status
     *            状态 1成功 2 失败 3未付
     * @param source_id
     *            用户"source_id:ssid"
     * @param source_md5
     *            某资源的md5 值
     */
    public BillStatementListRequestParam(int status, String source_id, String source_md5) {
        // In this three-argument form the first int is status, but in the four-argument form it is
        // pagenum. Switching overloads silently shifts what each value means.
        this(DEFAULT_PAGE_SIZE, DEFAULT_PAGE_NUM, status, source_id, source_md5);
    }

}
