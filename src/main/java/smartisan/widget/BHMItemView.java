package smartisan.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Row of a BHM list: icon, title with subtitle, then a count, a progress spinner and an alert
 * icon, each shown only when it has something to show.
 */
public class BHMItemView extends LinearLayout {
    private ImageView mIcon;
    private TextView mTitle;
    private TextView mSubtitle;
    private TextView mCount;
    private View mProgress;
    private ImageView mAlert;

    public BHMItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mIcon = (ImageView) findViewById(R.id.icon);
        mTitle = (TextView) findViewById(R.id.title);
        mSubtitle = (TextView) findViewById(R.id.subtitle);
        mCount = (TextView) findViewById(R.id.count);
        mProgress = findViewById(R.id.progress);
        mAlert = (ImageView) findViewById(R.id.alert);
    }

    /**
     * A count color of 0 keeps the layout's color, and a left padding of 0 keeps the layout's
     * padding.
     */
    public void bind(String title, int iconResId, String count, int countColor,
            boolean showProgressBar, boolean showAlert, String subtitle, int paddingLeft) {
        mTitle.setText(title);
        if (iconResId > 0) {
            mIcon.setImageResource(iconResId);
        }
        mIcon.setVisibility(iconResId > 0 ? VISIBLE : GONE);
        mSubtitle.setText(subtitle);
        mSubtitle.setVisibility(TextUtils.isEmpty(subtitle) ? GONE : VISIBLE);
        mCount.setText(count);
        mCount.setVisibility(TextUtils.isEmpty(count) ? GONE : VISIBLE);
        if (countColor != 0) {
            mCount.setTextColor(countColor);
        }
        mProgress.setVisibility(showProgressBar ? VISIBLE : GONE);
        mAlert.setVisibility(showAlert ? VISIBLE : GONE);
        if (paddingLeft > 0) {
            setPadding(paddingLeft, getPaddingTop(), getPaddingRight(), getPaddingBottom());
        }
    }
}
