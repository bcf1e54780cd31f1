/* Stand-in for the QR scanner (com.yzq.zxinglibrary.bean): the scan settings handed to CaptureActivity. */
package com.yzq.zxinglibrary.bean;

import java.io.Serializable;

public class ZxingConfig implements Serializable {
    private boolean decodeBarCode = true;
    private boolean fullScreenScan = true;

    public boolean isDecodeBarCode() {
        return decodeBarCode;
    }

    public void setDecodeBarCode(boolean decodeBarCode) {
        this.decodeBarCode = decodeBarCode;
    }

    /** Scan area of a camera preview; a picked picture is always decoded whole. */
    public boolean isFullScreenScan() {
        return fullScreenScan;
    }

    public void setFullScreenScan(boolean fullScreenScan) {
        this.fullScreenScan = fullScreenScan;
    }
}
