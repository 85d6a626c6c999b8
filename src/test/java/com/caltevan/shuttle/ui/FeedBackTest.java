/*
 * Tests the feedback screen. Its text field is capped at 180 characters with a live count of what
 * is left. Pictures come from camera or album through a popup, up to five, and a long press plus
 * confirmation deletes one. A send with text, pictures, or both goes to the stubbed server. The
 * open helper grants the camera and storage permissions and mounts external storage before the
 * screen is built. addPicture answers each picture request with a JPEG whose width is set by the
 * test, so pictures can later be told apart by width.
 */
package com.caltevan.shuttle.ui;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.caltevan.shuttle.AppTest;
import com.caltevan.shuttle.R;
import com.caltevan.shuttle.data.Constant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Feedback of at most 180 characters and up to five pictures from camera or album, sent to the server. */
public class FeedBackTest extends AppTest {

    /**
     * The grants and the mounted storage state are set before the activity is built, so they
     * already hold during its first lifecycle steps.
     */
    private FeedBack open() {
        loginDriver();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return Robolectric.buildActivity(FeedBack.class).setup().get();
    }

    /**
     * new char[n] holds n NUL characters, and each one is replaced by s. For example, repeat("a",
     * 3) gives "aaa", and n = 0 gives an empty string.
     */
    private static String repeat(String s, int n) {
        return new String(new char[n]).replace("\0", s);
    }

    @Test
    public void textIsKeptWithinTheLimitAndSent() {
        FeedBack screen = open();
        EditText input = screen.findViewById(R.id.input_feed_back_content);
        TextView counter = screen.findViewById(R.id.feed_back_limit);
        // With neither text nor a picture, a send is refused with a prompt and nothing is sent.
        screen.findViewById(R.id.click_feed_back).performClick();
        assertToast("请输入反馈内容或添加图片");

        input.setText(repeat("好", 30));
        // Thirty characters typed leave 180 - 30 = 150 to go.
        assertEquals("还可输入:150个字符", counter.getText().toString());
        input.setText(repeat("a", 185));
        // Of the 185 characters set, only the first 180 are kept.
        assertEquals(repeat("a", 180), input.getText().toString());
        assertEquals("还可输入:0个字符", counter.getText().toString());
        // Typed in the middle of a full text, the new characters are dropped.
        input.setSelection(100);
        input.getText().insert(100, "bbbbb");
        assertEquals(repeat("a", 180), input.getText().toString());

        input.setText("座椅很舒适，司机很准时");
        // A refused upload shows the server's message.
        Constant.HOST = stub.url() + "down/";
        screen.findViewById(R.id.click_feed_back).performClick();
        assertToast("接口不存在");
        Constant.HOST = stub.url();
        screen.findViewById(R.id.click_feed_back).performClick();
        assertToast("感谢您提出的宝贵意见");
        // A successful send closes the screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void fivePicturesAtMostOneDeletedTheRestSent() throws Exception {
        FeedBack screen = open();
        LinearLayout images = screen.findViewById(R.id.feed_back_image);
        // Pictures 0, 2 and 4 come from the camera and 1 and 3 from the album, with widths 40 to
        // 44. The child count is i + 2 because the add button stays as the last child after the
        // pictures.
        for (int i = 0; i < 5; i++) {
            addPicture(screen, images, i % 2 == 0, 40 + i);
            assertEquals(i + 2, images.getChildCount());
        }
        // Child 5 is the add button after five pictures. Tapping it gives the limit toast and
        // opens no choice popup.
        images.getChildAt(5).performClick();
        assertToast("您最多可添加5张图片!");
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

        // The long press targets the second picture, width 41. After the delete is confirmed, four
        // pictures and the add button remain.
        images.getChildAt(1).performLongClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.popup_delete_ensure).performClick();
        assertEquals(5, images.getChildCount());
        // The picture added after a delete stands beside the four kept ones, all five different.
        addPicture(screen, images, true, 45);
        // ui.Set is the settings screen, hence the full name.
        java.util.Set<Integer> widths = new HashSet<>();
        // The kept widths 40, 42, 43 and 44 plus the new 45 make five distinct values; a duplicate
        // or a lost picture would shrink the set.
        for (int i = 0; i < 5; i++) {
            widths.add(((BitmapDrawable) ((ImageView) images.getChildAt(i)).getDrawable()).getBitmap().getWidth());
        }
        assertEquals(5, widths.size());

        // No text: the server takes it only when the pictures arrive.
        screen.findViewById(R.id.click_feed_back).performClick();
        assertToast("感谢您提出的宝贵意见");
        assertTrue(screen.isFinishing());
    }

    /** Taps the add button, picks camera or album, and answers with a picture the test makes. */
    private void addPicture(FeedBack screen, LinearLayout images, boolean camera, int width) throws Exception {
        // The last child is always the add button, whatever number of pictures stands before it.
        images.getChildAt(images.getChildCount() - 1).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView choices = popup.getContentView().findViewById(R.id.popup_choice_list);
        // In the choice list, row 0 is the camera and row 1 is the album. The click goes to the
        // row's text view, not to the list item.
        choices.getAdapter().getView(camera ? 0 : 1, null, choices).findViewById(R.id.choice_text).performClick();
        // Captures the start-for-result request so that its intent can be answered below.
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        Intent result = new Intent();
        if (camera) {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.intent.getAction());
            // The camera request names its output file through EXTRA_OUTPUT, so the test writes
            // the JPEG to that path itself.
            Uri out = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            picture(new FileOutputStream(out.getPath()), width);
        } else {
            assertEquals(Intent.ACTION_PICK, asked.intent.getAction());
            // A picture in the device's album: the media store names its file, the test writes it.
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, "trip.jpg");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            // Inserting into the media store returns a content Uri, which becomes the picked
            // result.
            result.setData(screen.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values));
            // The DATA column gives the file path the media store assigned to the new entry.
            Cursor row = screen.getContentResolver().query(result.getData(), new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            row.moveToFirst();
            File file = new File(row.getString(0));
            row.close();
            // The parent folders of that path may not exist yet, and the stream below would fail
            // without them.
            file.getParentFile().mkdirs();
            picture(new FileOutputStream(file), width);
        }
        // For the camera, the result intent stays empty, since the picture was already written to
        // the requested output file.
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, result);
    }

    private static void picture(OutputStream out, int width) throws Exception {
        // Makes a width × 30 bitmap and writes it as JPEG at quality 90. The stream is closed
        // after each write.
        Bitmap.createBitmap(width, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }
}
