/*
 * Checks the wallet screen and its month-by-month income detail. The first test finishes trip 1001
 * through OrderDetailTest, waits for the wallet total, follows the rules link into Web, and walks
 * the detail back to the earliest month and forward again. The second points Constant.HOST at a
 * path with no endpoints and checks that the wallet's links then start nothing. The third opens
 * WalletDetail directly with a minimum month thirteen months back, so the walk crosses a year
 * boundary. Expected month labels come from label, computed from today, so the tests hold in any
 * month.
 */
package com.caltevan.shuttle.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.caltevan.shuttle.AppTest;
import com.caltevan.shuttle.R;
import com.caltevan.shuttle.data.Constant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.YearMonth;

import static com.caltevan.shuttle.ui.OrderListTest.month;
import static com.caltevan.shuttle.ui.OrderListTest.row;
import static com.caltevan.shuttle.ui.OrderListTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The wallet's total, its rules page, and the income month by month. */
public class WalletTest extends AppTest {

    @Test
    public void totalRulesAndIncomeMonthByMonth() {
        loginDriver();
        OrderDetailTest.finishTrip("1001");
        Wallet wallet = Robolectric.buildActivity(Wallet.class).setup().get();
        View root = wallet.getWindow().getDecorView();
        // The wallet total must load before the taps below, which check a loaded wallet.
        waitFor(() -> "888.50".equals(text(root, R.id.wallet_money)));

        wallet.findViewById(R.id.wallet_role).performClick();
        Intent rules = shadowOf(wallet).getNextStartedActivity();
        assertEquals(Web.class.getName(), rules.getComponent().getClassName());
        Web web = Robolectric.buildActivity(Web.class, rules).setup().get();
        assertEquals("分成提现规则", text(web.getWindow().getDecorView(), R.id.title_text));
        // The rules page is the server base URL plus "page/split", loaded into the Web screen's
        // WebView.
        assertEquals(stub.url() + "page/split", shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());

        wallet.findViewById(R.id.layout_wallet_money).performClick();
        WalletDetail detail = Robolectric.buildActivity(WalletDetail.class, shadowOf(wallet).getNextStartedActivity()).setup().get();
        View screen = detail.getWindow().getDecorView();
        ListView days = detail.findViewById(R.id.wallet_detail_list);
        View previous = detail.findViewById(R.id.wallet_detail_pre_month), next = detail.findViewById(R.id.wallet_detail_next_month);
        waitFor(() -> "96.00".equals(text(screen, R.id.wallet_detail_money)));
        // The detail opens on the current month (label(0)), and next is invisible because no later
        // month exists.
        assertEquals(label(0), text(screen, R.id.wallet_detail_month));
        assertEquals(View.INVISIBLE, next.getVisibility());
        assertEquals(1, rows(days));

        // The month label changes as soon as the button is tapped, while the month's total arrives
        // later, hence the wait after the label check.
        previous.performClick();
        assertEquals(label(1), text(screen, R.id.wallet_detail_month));
        waitFor(() -> "452.50".equals(text(screen, R.id.wallet_detail_money)));
        assertEquals(4, rows(days));
        // Days are listed newest first, so row 0 is the 26th and row 3 the 12th. The 12th holds
        // two entries totalling 205.50, the first being +120.00.
        assertEquals(month(1) + "-26", text(row(days, 0), R.id.wallet_detail_day));
        View twelfth = row(days, 3);
        assertEquals(month(1) + "-12", text(twelfth, R.id.wallet_detail_day));
        assertEquals("总计：205.50", text(twelfth, R.id.wallet_detail_total));
        ListView entries = twelfth.findViewById(R.id.wallet_detail_day_list);
        assertEquals(2, rows(entries));
        assertEquals("上海南站 - 五角场", text(row(entries, 0), R.id.wallet_day_detail_des));
        assertEquals("+120.00", text(row(entries, 0), R.id.wallet_day_detail_price));
        assertEquals(month(1) + "-12 09:40:00", text(row(entries, 1), R.id.wallet_day_detail_time));
        assertEquals(View.VISIBLE, previous.getVisibility());
        assertEquals(View.VISIBLE, next.getVisibility());

        // The first month with income is as far back as it goes.
        previous.performClick();
        waitFor(() -> "340.00".equals(text(screen, R.id.wallet_detail_money)));
        // This is the first month with income, so previous switches off. Two taps on next then
        // return to the current month.
        assertEquals(View.INVISIBLE, previous.getVisibility());
        next.performClick();
        waitFor(() -> "452.50".equals(text(screen, R.id.wallet_detail_money)));
        next.performClick();
        assertEquals(label(0), text(screen, R.id.wallet_detail_month));
        assertEquals(View.INVISIBLE, next.getVisibility());
        // The wait checks both the total and the single row, so the day list is checked after it
        // reloads as well.
        waitFor(() -> "96.00".equals(text(screen, R.id.wallet_detail_money)) && rows(days) == 1);
    }

    /** Rule: a wallet that didn't load leads nowhere. */
    @Test
    public void aWalletThatDidNotLoadLeadsNowhere() {
        loginDriver();
        // HOST is changed after login, so only the wallet's own requests go to the "down/" path,
        // which answers "接口不存在".
        Constant.HOST = stub.url() + "down/";
        Wallet wallet = Robolectric.buildActivity(Wallet.class).setup().get();
        assertToast("接口不存在");
        wallet.findViewById(R.id.layout_wallet_money).performClick();
        wallet.findViewById(R.id.wallet_role).performClick();
        // Neither tap started an activity: both links need a wallet that loaded.
        assertNull(shadowOf(wallet).getNextStartedActivity());
    }

    /** Rule: the month walk crosses years, and each bound switches its button off only there. */
    @Test
    public void monthBoundsHoldAcrossYears() {
        loginDriver();
        // Thirteen months back always lies in an earlier calendar year, so both walks pass a
        // December–January turn.
        YearMonth first = YearMonth.now().minusMonths(13);
        Bundle bundle = new Bundle();
        // minMonth is written as year-month with no zero padding, for example month 3 as "-3", not
        // "-03".
        bundle.putString("minMonth", first.getYear() + "-" + first.getMonthValue());
        WalletDetail detail = Robolectric.buildActivity(WalletDetail.class,
                new Intent(RuntimeEnvironment.getApplication(), WalletDetail.class).putExtra("bundle", bundle)).setup().get();
        View screen = detail.getWindow().getDecorView();
        View previous = detail.findViewById(R.id.wallet_detail_pre_month), next = detail.findViewById(R.id.wallet_detail_next_month);
        // Each of the thirteen taps back must find previous visible before it and next visible
        // after it; after the thirteenth the minimum is reached.
        for (int back = 1; back <= 13; back++) {
            assertEquals(View.VISIBLE, previous.getVisibility());
            previous.performClick();
            assertEquals(label(back), text(screen, R.id.wallet_detail_month));
            assertEquals(View.VISIBLE, next.getVisibility());
        }
        assertEquals(View.INVISIBLE, previous.getVisibility());
        // Thirteen taps forward run from label(12) down to label(0); next switches off only after
        // the last one.
        for (int back = 12; back >= 0; back--) {
            assertEquals(View.VISIBLE, next.getVisibility());
            next.performClick();
            assertEquals(label(back), text(screen, R.id.wallet_detail_month));
            assertEquals(View.VISIBLE, previous.getVisibility());
        }
        assertEquals(View.INVISIBLE, next.getVisibility());
    }

    /** The month as WalletDetail names it, n months ago. */
    private static String label(int back) {
        YearMonth month = YearMonth.now().minusMonths(back);
        // No zero padding: month 3 gives "年3月".
        return month.getYear() + "年" + month.getMonthValue() + "月";
    }
}
