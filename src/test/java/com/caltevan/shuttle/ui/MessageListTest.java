package com.caltevan.shuttle.ui;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.caltevan.shuttle.AppTest;
import com.caltevan.shuttle.R;
import com.caltevan.shuttle.data.Constant;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.URL;
import java.util.Scanner;

import static com.caltevan.shuttle.ui.OrderListTest.footer;
import static com.caltevan.shuttle.ui.OrderListTest.month;
import static com.caltevan.shuttle.ui.OrderListTest.pull;
import static com.caltevan.shuttle.ui.OrderListTest.row;
import static com.caltevan.shuttle.ui.OrderListTest.rows;
import static com.caltevan.shuttle.ui.OrderListTest.touching;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The messages, newest first and page by page, the top marker and the detail pages. */
public class MessageListTest extends AppTest {

    @Test
    public void messagesNewestFirstPageByPageWithTheirPages() throws Exception {
        loginDriver();
        touching();
        MessageList screen = Robolectric.buildActivity(MessageList.class).setup().get();
        ListView list = screen.findViewById(R.id.list_message);
        waitFor(() -> rows(list) == 10);
        assertEquals(month(1) + "-28 08:00", text(row(list, 0), R.id.message_time));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.message_top).getVisibility());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.message_top).getVisibility());
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.layout_message_detail).getVisibility());

        // A message with a detail page opens it in the app's web screen.
        View night = row(list, 2);
        assertEquals("机场接送新增夜间补贴", text(night, R.id.message_content));
        night.findViewById(R.id.layout_message_detail).performClick();
        Intent page = shadowOf(screen).getNextStartedActivity();
        Web web = Robolectric.buildActivity(Web.class, page).setup().get();
        assertEquals("消息详情", text(web.getWindow().getDecorView(), R.id.title_text));
        String url = shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl();
        assertTrue(new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next().contains("每单补贴10元"));

        assertEquals(View.VISIBLE, footer(list).getVisibility());
        // A page that fails ends its load and is asked for again at the next one.
        Constant.HOST = stub.url() + "down/";
        footer(list).performClick();
        assertToast("接口不存在");
        assertEquals("查看更多", footer(list).getText().toString());
        Constant.HOST = stub.url();
        footer(list).performClick();
        waitFor(() -> rows(list) == 11);
        assertEquals(View.GONE, footer(list).getVisibility());
        for (int i = 1; i < 11; i++) {
            assertTrue(text(row(list, i - 1), R.id.message_time).compareTo(text(row(list, i), R.id.message_time)) > 0);
        }
        // The oldest is pinned: it keeps the top marker down the list.
        assertEquals(View.VISIBLE, row(list, 10).findViewById(R.id.message_top).getVisibility());

        // A new notice is on top after a pull to refresh, and the pages start again.
        admin("notice", "title", "平台公告", "content", "五一假期安排");
        pull(list);
        waitFor(() -> rows(list) == 10 && "五一假期安排".equals(text(row(list, 0), R.id.message_content)));
        assertEquals(View.VISIBLE, footer(list).getVisibility());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.message_top).getVisibility());
    }
}
