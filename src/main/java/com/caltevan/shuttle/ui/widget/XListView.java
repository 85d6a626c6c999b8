/*
 * Pull-to-refresh list with a header row whose height follows the finger and a footer text that
 * loads more. onTouchEvent tracks the drag in raw screen coordinates and grows or shrinks the
 * header while the list is at its top. On release it either holds the header at refreshHeight and
 * calls onRefresh, collapses the header, or starts load-more at the end of the list after an
 * upward drag. A listener must be set before refresh or load-more can fire.
 */
package com.caltevan.shuttle.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.caltevan.shuttle.R;
import com.caltevan.shuttle.util.Dip;

/**
 * ListView with pull-to-refresh and load-more. Pulling down from the top past 60dp and letting go
 * refreshes; with load-more enabled, a tap on the footer or pulling up at the end loads more.
 * The owner calls stopRefresh / stopLoadMore when its data has arrived.
 */
public class XListView extends ListView {

    private IXListViewListener listener;
    private TextView headerText;
    private TextView footerText;
    private boolean pullLoadEnable;
    /**
     * Current height of the header text in pixels, kept at zero or above by setHeaderHeight.
     */
    private int headerHeight;
    /**
     * 60dp in pixels: the pull needed to trigger a refresh and the height held while refreshing.
     */
    private final int refreshHeight;
    /**
     * Touch positions of the current gesture; -1 between gestures.
     */
    private float lastY = -1;
    private float downY;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshHeight = Dip.dip2px(context, 60);

        View header = LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
        headerText = (TextView) header.findViewById(R.id.xlistview_header_text);
        addHeaderView(header, null, false);

        View footer = LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
        footerText = (TextView) footer.findViewById(R.id.xlistview_footer_text);
        footerText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        addFooterView(footer, null, false);
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    /**
     * Shows or hides the load-more footer; hidden until first enabled.
     */
    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        footerText.setVisibility(enable ? VISIBLE : GONE);
    }

    public void stopRefresh() {
        headerText.setText("下拉刷新");
        // Collapsing to zero ends the refresh display, and the text is reset for the next pull.
        setHeaderHeight(0);
    }

    public void stopLoadMore() {
        footerText.setText("查看更多");
    }

    private void startLoadMore() {
        footerText.setText("正在加载...");
        // This needs setXListViewListener to have been called first.
        listener.onLoadMore();
    }

    private void setHeaderHeight(int height) {
        headerHeight = Math.max(height, 0);
        // The height is set on the header text view's layout params, not on the header root, and
        // requestLayout applies it.
        headerText.getLayoutParams().height = headerHeight;
        headerText.requestLayout();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Both positions are seeded from the first event of a gesture, whatever its action.
        if (lastY == -1) {
            lastY = downY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Change since the last event; positive means the finger moved down.
                float dy = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // The header only moves at the top of the list. Once it is open, an upward move
                // shrinks it even though dy is negative, e.g. a 90px drag down adds 50px.
                if (getFirstVisiblePosition() == 0 && (headerHeight > 0 || dy > 0)) {
                    // The header grows slower than the finger moves.
                    setHeaderHeight(headerHeight + (int) (dy / 1.8f));
                    // The text flips once the header reaches 60dp, showing that release will
                    // refresh.
                    headerText.setText(headerHeight >= refreshHeight ? "松开刷新" : "下拉刷新");
                    // Keeps the header row in view while it resizes.
                    setSelection(0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Total upward travel since the gesture began; positive when the finger ends above
                // its start.
                float pulledUp = downY - ev.getRawY();
                // Marks the gesture as over, so the next touch reseeds both positions.
                lastY = -1;
                if (headerHeight >= refreshHeight) {
                    headerText.setText("正在刷新...");
                    // Whatever was pulled past it, the header is held at exactly refreshHeight
                    // during the refresh.
                    setHeaderHeight(refreshHeight);
                    listener.onRefresh();
                } else if (headerHeight > 0) {
                    setHeaderHeight(0);
                } else if (pullLoadEnable && getLastVisiblePosition() == getCount() - 1
                        && pulledUp > refreshHeight / 2) {
                    // getCount includes the header and footer, so the last position is the footer
                    // row, and the finger must have moved up more than 30dp.
                    startLoadMore();
                }
                break;
        }
        // The event is always passed on, so normal list scrolling still runs during a pull.
        return super.onTouchEvent(ev);
    }

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
