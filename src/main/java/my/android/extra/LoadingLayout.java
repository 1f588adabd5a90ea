/*
 * The constructor inflates either the header or the footer layout into this FrameLayout and keeps
 * its views. The footer has no arrow or time, so those fields are null, and setState checks header
 * or arrow before touching them. setState drives all visuals from one State value. getContentSize
 * gives PullToRefreshBase the height a pull must exceed before a release refreshes.
 */
package my.android.extra;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mivaro.mobile.storage.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Header (pull_to_refresh_header) or footer (pull_to_load_footer) of a pull-to-refresh view: shows a
 * hint for the current state, a progress bar while refreshing and, in the header, the last update time.
 */
class LoadingLayout extends FrameLayout implements ILoadingLayout {

    private final boolean header;
    private final View content;
    private final View arrow;
    private final View progressBar;
    private final TextView hint;
    private final TextView time;
    private State state = State.NONE;

    LoadingLayout(Context context, boolean header) {
        super(context);
        this.header = header;
        LayoutInflater.from(context).inflate(header ? R.layout.pull_to_refresh_header : R.layout.pull_to_load_footer, this);
        if (header) {
            content = findViewById(R.id.pull_to_refresh_header_content);
            arrow = findViewById(R.id.pull_to_refresh_header_arrow);
            progressBar = findViewById(R.id.pull_to_refresh_header_progressbar);
            hint = (TextView) findViewById(R.id.pull_to_refresh_header_hint_textview);
            time = (TextView) findViewById(R.id.pull_to_refresh_header_time);
        } else {
            content = findViewById(R.id.pull_to_load_footer_content);
            arrow = null;
            progressBar = findViewById(R.id.pull_to_load_footer_progressbar);
            hint = (TextView) findViewById(R.id.pull_to_load_footer_hint_textview);
            time = null;
        }
        // state starts as NONE, so this call passes the same-state check and sets the first hint,
        // visibility and arrow; it writes no time, since that only follows REFRESHING.
        setState(State.RESET);
    }

    @Override
    public State getState() {
        return state;
    }

    @Override
    public void onPull(float scale) {
    }

    @Override
    public void setState(State state) {
        // Repeated calls with the same state, which pull makes on every move, change nothing.
        if (this.state == state) {
            return;
        }
        // The last-update time is written only when a header refresh ends, as two-digit month-day
        // and 24-hour time.
        if (header && this.state == State.REFRESHING && state == State.RESET) {
            time.setText(new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date()));
        }
        this.state = state;
        boolean refreshing = state == State.REFRESHING;
        progressBar.setVisibility(refreshing ? View.VISIBLE : View.INVISIBLE);
        if (arrow != null) {
            arrow.setVisibility(refreshing ? View.INVISIBLE : View.VISIBLE);
            // The arrow turns 180 degrees while a release would refresh and points back for every
            // other state.
            arrow.setRotation(state == State.RELEASE_TO_REFRESH ? 180 : 0);
        }
        switch (state) {
            case RELEASE_TO_REFRESH:
                hint.setText(header ? R.string.pull_to_refresh_header_hint_ready : R.string.pull_to_refresh_footer_hint_ready);
                break;
            case REFRESHING:
                hint.setText(R.string.pull_to_refresh_header_hint_loading);
                break;
            default:
                hint.setText(header ? R.string.pull_to_refresh_header_hint_normal : R.string.pull_to_refresh_header_hint_normal2);
                break;
        }
    }

    @Override
    public int getContentSize() {
        // Height of the inner content view, 0 before layout.
        return content.getHeight();
    }
}
