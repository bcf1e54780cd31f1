/* Stand-in for the QR scanner (com.yzq.zxinglibrary.common): the extra names of CaptureActivity. */
package com.yzq.zxinglibrary.common;

public class Constant {
    public static final String INTENT_ZXING_CONFIG = "zxingConfig";
    public static final String CODED_CONTENT = "codedContent";
}
