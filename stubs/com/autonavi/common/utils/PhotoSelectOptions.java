// Stand-in for the host app's photo pick option: show the choice, or go straight to the camera or the gallery.
package com.autonavi.common.utils;

public enum PhotoSelectOptions {
    DEFALUT, TAKE_PHOTO_BY_CAMERA, SELECT_PHOTO_FROM_GALLARY
}
