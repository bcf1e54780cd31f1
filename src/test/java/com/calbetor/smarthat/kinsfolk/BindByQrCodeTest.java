/*
 * Binds a hat through the QR scan screen. scan plays both the user and the system picker: it
 * renders the text to a PNG with ZXing, returns the file as the picker's result and passes the
 * scanner's result back to the bind screen. The test scans three codes: an unknown one, a hat that
 * another phone owns, and the user's own hat. Only the last one ends in a DeviceEvent and a
 * finished screen.
 */
package com.calbetor.smarthat.kinsfolk;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.calbetor.smarthat.kinsfolk.model.DeviceInfoUtil;
import com.calbetor.smarthat.kinsfolk.model.event.DeviceEvent;
import com.calbetor.smarthat.kinsfolk.ui.bind.BindDeviceScanActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.yzq.zxinglibrary.android.CaptureActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Map;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J8 bind by QR code. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BindByQrCodeTest extends AppTest {

    /**
     * Null until EventBus delivers the bind outcome; waitFor polls it.
     */
    private Boolean event;

    @Subscribe
    public void onDeviceEvent(DeviceEvent e) {
        event = e.getResult();
    }

    /** The user scans a picture of the text: the scanner asks the system picker, and the host answers with the picture's file. */
    private static void scan(BindDeviceScanActivity bind, String text) throws Exception {
        bind.findViewById(R.id.tv_scan).performClick();
        // The scan button starts the scanner; the intent that waitForStart returns is the one
        // whose result the bind screen awaits.
        Intent capture = waitForStart(bind, CaptureActivity.class);
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, capture).setup().get();
        // Setting up the scanner makes it ask the system picker for an image, as the following
        // assert checks.
        Intent picker = shadowOf(scanner).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage picture = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 240; x++) {
            for (int y = 0; y < 240; y++) {
                // A dark module becomes a black pixel and a light one a white pixel, giving the
                // scanner a plain two-tone picture to decode.
                picture.setRGB(x, y, code.get(x, y) ? 0 : 0xffffff);
            }
        }
        File file = new File(bind.getCacheDir(), "qr.png");
        ImageIO.write(picture, "png", file);
        shadowOf(scanner).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The scanner's own result code and intent are handed to the bind screen as the result of
        // its capture request.
        shadowOf(bind).receiveResult(capture, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    @Test
    public void aScannedHatIsBoundStoredAndReported() throws Exception {
        String phone = "13600000021";
        signIn(phone);
        // Camera and storage are granted here, so neither the scanner nor the file read stops to
        // ask for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        EventBus.getDefault().register(this);
        BindDeviceScanActivity bind = Robolectric.buildActivity(BindDeviceScanActivity.class).setup().get();

        // "123" is not a hat id known to the server, so the bind screen shows the error toast and
        // no dialog.
        scan(bind, "123");
        waitForToast("获取盲帽信息错误");
        // The id is registered under a different phone, so binding it is refused after the user
        // confirms.
        server().hats("13600000020").put("355287000470000", Map.of("sid", "355287000470000", "name", "0000", "iv", "iv"));
        scan(bind, "355287000470000");
        clickButton(waitForDialog("已获取盲帽信息，开始绑定？"), DialogInterface.BUTTON_POSITIVE);
        waitForToast("该设备已被其他手机绑定");

        // This is the base class's HAT id, which no other phone owns.
        scan(bind, "355287000473946");
        clickButton(waitForDialog("已获取盲帽信息，开始绑定？"), DialogInterface.BUTTON_POSITIVE);
        waitFor("bind event", () -> event != null);
        assertTrue(event);
        assertEquals("355287000473946", DeviceInfoUtil.getHatId());
        // With no name given, the name defaults to the id's last four digits: "355287000473946"
        // gives "3946".
        assertEquals("3946", DeviceInfoUtil.getHatName());
        assertEquals("3946", server().hats(phone).get("355287000473946").get("name"));
        clickButton(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(bind.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
    }
}
