/* Stand-in for Matisse (com.zhihu.matisse.ui): hands the pick to the system picker (ACTION_GET_CONTENT),
   runs the spec's filters on what comes back and returns the Uris, or refuses with a toast. */
package com.zhihu.matisse.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.widget.Toast;

import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.IncapableCause;
import com.zhihu.matisse.internal.entity.Item;
import com.zhihu.matisse.internal.entity.SelectionSpec;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

public class MatisseActivity extends Activity {
    public static final String EXTRA_RESULT_SELECTION = "extra_result_selection";
    private static final int REQUEST_PICK = 1;

    private final SelectionSpec spec = SelectionSpec.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(spec.orientation);
        if (savedInstanceState != null) return;
        String[] types = new String[spec.mimeTypeSet.size()];
        int i = 0;
        for (MimeType t : spec.mimeTypeSet) types[i++] = t.toString();
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT)
                .addCategory(Intent.CATEGORY_OPENABLE)
                .setType("image/*")
                .putExtra(Intent.EXTRA_MIME_TYPES, types)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, spec.maxSelectable > 1);
        startActivityForResult(pick, REQUEST_PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK) return;
        ArrayList<Uri> uris = new ArrayList<>();
        if (resultCode == RESULT_OK && data != null) {
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) uris.add(clip.getItemAt(i).getUri());
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
        }
        String refusal = uris.size() > spec.maxSelectable ? "最多只能选择 " + spec.maxSelectable + " 项" : null;
        for (int i = 0; refusal == null && i < uris.size(); i++) refusal = check(toItem(uris.get(i)));
        if (refusal != null) Toast.makeText(this, refusal, Toast.LENGTH_SHORT).show();
        // One refused item cancels the whole pick, where Matisse's own grid refuses only that item
        // and keeps the rest selectable.
        if (uris.isEmpty() || refusal != null) {
            setResult(RESULT_CANCELED);
        } else {
            // Only the Uri list is returned; Matisse's own activity also puts a path list under
            // EXTRA_RESULT_SELECTION_PATH, which this stub never sets.
            setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(EXTRA_RESULT_SELECTION, uris));
        }
        finish();
    }

    private String check(Item item) {
        boolean known = false;
        for (MimeType t : spec.mimeTypeSet) known |= t.matches(item.mimeType);
        if (!known) return "不支持的文件类型";
        for (Filter f : spec.filters) {
            IncapableCause cause = f.filter(this, item);
            if (cause != null) return cause.getMessage();
        }
        return null;
    }

    private Item toItem(Uri uri) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, bounds);
        } catch (Exception | OutOfMemoryError ignored) {
            // unreadable: bounds stay 0
        }
        String mime = getContentResolver().getType(uri);
        if (mime == null) mime = bounds.outMimeType;
        long size = -1;
        try (Cursor c = getContentResolver().query(uri, new String[]{OpenableColumns.SIZE}, null, null, null)) {
            if (c != null && c.moveToFirst() && !c.isNull(0)) size = c.getLong(0);
        } catch (Exception ignored) {
            // not a queryable provider
        }
        if (size < 0 && "file".equals(uri.getScheme())) size = new File(uri.getPath()).length();
        return new Item(uri, mime, Math.max(size, 0), Math.max(bounds.outWidth, 0), Math.max(bounds.outHeight, 0));
    }
}
