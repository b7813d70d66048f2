package com.autonavi.share.listener;

/**
 * Any Exception subclass implementing this already satisfies it through Throwable's getMessage().
 */
public interface SocializeException {
    /**
     * 获得异常的具体描述信息
     * 
     * @return 描述信息
     */
	String getMessage();
}
