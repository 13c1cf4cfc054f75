package com.fenrelia.platform.core.api.util;

import com.fenrelia.platform.core.internal.util.CryptoUtil;
import com.fenrelia.platform.core.internal.util.SignUtil;

/**
 * Core api
 *
 */
public class CoreAPIUtil {

    /**
     * Gets rAS encrypt for forum.
     *
     * @param masterKey the string to encrypt
     * @return the rAS encrypt for forum
     */
    public static String getRASEncryptForForum(String masterKey) {
        // A public entry point that forwards to internal SignUtil and returns its result
        // unchanged.
        return SignUtil.rsaEncryptForForum(masterKey);
    }

    /**
     * Gets md 5 str for forum.
     *
     * @param userName the user name
     * @param password the password
     * @return the md 5 str for forum
     */
    public static String getMd5StrForForum(String userName, String password) {
        return SignUtil.md5ForForum(userName, password);
    }

    /**
     * 获得加密字符串
     *
     * @return the encrypt str
     */
    public static String getEncryptStr() {
        // Forwards to internal CryptoUtil, so callers need no access to the internal package.
        return CryptoUtil.getEncryptStr();
    }

    /**
     * Md 5
     *
     * @param input 要加密的字串参数
     * @return md 5 字符串
     */
    public static String getMd5(String input) {
        return CryptoUtil.md5(input);
    }
}
