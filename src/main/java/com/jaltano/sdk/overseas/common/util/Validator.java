package com.jaltano.sdk.overseas.common.util;

import java.util.regex.Pattern;

/**
 * 输入校验
 */
public class Validator {

    //邮箱: name@domain.tld
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

    //密码: 6-20位, 字母、数字或英文符号, 不含空格
    private static final Pattern PASSWORD = Pattern.compile("^[\\x21-\\x7E]{6,20}$");

    public static boolean isEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    public static boolean validatePassword(String password) {
        return password != null && PASSWORD.matcher(password).matches();
    }
}
