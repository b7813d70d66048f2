// Stand-in for the QQ open SDK's error answer (type only: the stand-in's sign-in never fails).
package com.tencent.tauth;

public class UiError {
}
