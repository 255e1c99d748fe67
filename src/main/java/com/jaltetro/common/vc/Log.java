package com.jaltetro.common.vc;

/**
 * 调试调用
 *
 */
public class Log {
	
	private static final boolean LOG_FLAG = true;
	
    
    protected static final String TAG = "DANNY_LOG_TAG";

    public static void v(String msg) {
        if (LOG_FLAG) {
            android.util.Log.v(TAG, buildMessage(msg));
        }
    }

    public static void v(String msg, Throwable throwable) {
        if (LOG_FLAG) {
            android.util.Log.v(TAG, buildMessage(msg), throwable);
        }
    }

    public static void d(String msg) {
        if (LOG_FLAG) {
            android.util.Log.d(TAG, buildMessage(msg));
        }
    }

    public static void d(String msg, Throwable throwable) {
        if (LOG_FLAG) {
            android.util.Log.d(TAG, buildMessage(msg), throwable);
        }
    }

    public static void i(String msg) {
        if (LOG_FLAG) {
            android.util.Log.i(TAG, buildMessage(msg));
        }
    }

    public static void i(String msg, Throwable throwable) {
        if (LOG_FLAG) {
            android.util.Log.i(TAG, buildMessage(msg), throwable);
        }
    }

    public static void e(String msg) {
        if (LOG_FLAG) {
            android.util.Log.e(TAG, buildMessage(msg));
        }
    }

    public static void w(String msg) {
        if (LOG_FLAG) {
            android.util.Log.w(TAG, buildMessage(msg));
        }
    }

    public static void w(String msg, Throwable throwable) {
        if (LOG_FLAG) {
            android.util.Log.w(TAG, buildMessage(msg), throwable);
        }
    }

    public static void w(Throwable throwable) {
        if (LOG_FLAG) {
            android.util.Log.w(TAG, buildMessage(""), throwable);
        }
    }

    public static void e(String msg, Throwable throwable) {
        if (LOG_FLAG) {
            android.util.Log.e(TAG, buildMessage(msg), throwable);
        }
    }

    protected static String buildMessage(String msg) {
        final Throwable ex = new Throwable().fillInStackTrace();
        final StackTraceElement caller = ex.getStackTrace()[2];

        final String tid = String.format("Tid[%s]", String.valueOf(Thread.currentThread().getId()));
        final String lineNumber = String.format("LineNumber[%d] ", caller.getLineNumber());
        final String className = getSimpleClassName(caller.getClassName());
        final String methodName = caller.getMethodName();

        return tid + lineNumber + className + "." + methodName + "(): >>>   " + msg;
    }

    private static String getSimpleClassName(String name) {

        int lastIndex = name.lastIndexOf(".");

        if (lastIndex > 0 || name.length() < lastIndex + 1) {
            name = name.substring(lastIndex + 1);
        }
        return name;
    }

}
