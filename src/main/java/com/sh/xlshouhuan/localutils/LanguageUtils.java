/*
 * Reports the device's default locale language code, logging it before returning it.
 */
package com.sh.xlshouhuan.localutils;

import com.evnerix.common_util.tlog.TLog;

import java.util.Locale;

public class LanguageUtils {

    /**
     * 获得系统默认语言类型
     */
    public static String getLanguagedefault()
    {
        TLog.i("","languagedefault:"+Locale.getDefault().getLanguage());
        return Locale.getDefault().getLanguage();
    }
}
