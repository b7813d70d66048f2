package com.autonavi.user.util;

/**
 * 拍照、相册工具。The host's CameraUtil does the work (photo and crop folders, file names, avatar
 * size, Uri to path); this name is the one the pick-photo pages use.
 */
public class CameraUtil extends com.autonavi.common.utils.CameraUtil {
}
