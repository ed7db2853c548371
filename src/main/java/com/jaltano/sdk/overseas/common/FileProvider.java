package com.jaltano.sdk.overseas.common;

/**
 * 自定义 FileProvider，供 manifest 中声明使用
 */
public class FileProvider extends androidx.core.content.FileProvider {
}
