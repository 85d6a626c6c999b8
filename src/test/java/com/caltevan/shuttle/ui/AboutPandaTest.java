/*
 * Tests the articles screen after a driver logs in. It waits for three rows from the stubbed
 * server and checks their titles in order. Tapping the second row must start the web screen with
 * that article's title and a page URL under the stub's address. The web screen, built from that
 * same intent, must then show the title and load the URL.
 */
package com.caltevan.shuttle.ui;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.caltevan.shuttle.AppTest;
import com.caltevan.shuttle.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The server's articles, each row opening its page in the app's web screen. */
public class AboutPandaTest extends AppTest {

    @Test
    public void articlesListedAndARowOpensItsPage() {
        loginDriver();
        AboutPanda screen = Robolectric.buildActivity(AboutPanda.class).setup().get();
        final ListView list = screen.findViewById(R.id.about_panda_list_view);
        // The adapter fills only after the server replies, so the test polls until it holds
        // exactly the three rows checked below.
        waitFor(() -> list.getAdapter().getCount() == 3);
        String[] titles = {"1.关于我们", "2.司机服务协议", "3.接单规范"};
        for (int i = 0; i < titles.length; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(titles[i], ((TextView) row.findViewById(R.id.tv_panda)).getText().toString());
        }

        // Position 1 is the second article. Its started intent carries the bare title without the
        // "2." numbering shown in the list row.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, list.getAdapter().getItemId(1));
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(Web.class.getName(), page.getComponent().getClassName());
        assertEquals("司机服务协议", page.getStringExtra("title"));
        assertEquals(stub.url() + "page/agreement", page.getStringExtra("url"));

        // The web screen is built from the captured intent, so the title and page it shows come
        // from the extras checked just above.
        Web web = Robolectric.buildActivity(Web.class, page).setup().get();
        assertEquals("司机服务协议", ((TextView) web.findViewById(R.id.title_text)).getText().toString());
        assertEquals(stub.url() + "page/agreement", shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
    }
}
