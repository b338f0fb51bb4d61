/*
 * Describes one row of a bottom menu list: a view type that decides whether it renders as a
 * non-clickable header or as a full item, plus the text, icon, count, flags and padding an item
 * row shows. The typed constructors derive the enabled flag from the view type, and setters return
 * the item so calls can chain. getView picks the header or item layout by view type, reusing a
 * recycled view of the matching class, and returns null for any other type. Items also write their
 * fields to a Parcel and are rebuilt from one through CREATOR.
 */
package smartisan.widget;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class BHMDrawerItem implements Parcelable {

    private static final String TAG = BHMDrawerItem.class.getSimpleName();
    /**
     * These two types are the only ones getView renders and calculateEnabled distinguishes.
     */
    public static final int VIEW_ITEM = 0;
    public static final int VIEW_HEADER = 1;

    public static final int LAST_VIEW_TYPE = VIEW_HEADER;

    /**
     * getViewTypeCount returns this fixed value whatever the item's own type is.
     */
    private static final int DEFAULT_VIEW_TYPE_COUNT = 2;

    private int mViewType = VIEW_ITEM;
    private String mTitle;
    private String mSubTitle;
    private String mCount;

    private int mIconResId;
    private int mPaddingLeft;
    private int mCountColor;
    /**
     * Set from calculateEnabled by the typed constructors; setViewType does not refresh it.
     */
    private boolean isEnabled;
    private boolean isShowProgressBar;
    private boolean isShowAlert;

    public BHMDrawerItem() {}

    /**
     * Delegates with an empty title, so the type still decides the enabled flag.
     */
    public BHMDrawerItem(int viewType) {
        this(viewType, "");
    }

    public BHMDrawerItem(int viewType, String title) {
        this.mViewType = viewType;
        // mViewType is assigned first because calculateEnabled reads it; VIEW_HEADER gives false,
        // VIEW_ITEM gives true.
        setEnabled(calculateEnabled());
        this.mTitle = title;
    }

    public void setEnabled(boolean isEnabled) {
        this.isEnabled = isEnabled;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public int getViewType() {
        return this.mViewType;
    }

    /**
     * Only the type changes; isEnabled keeps the value computed earlier unless setEnabled is
     * called.
     */
    public BHMDrawerItem setViewType(int viewType) {
        this.mViewType = viewType;
        return this;
    }

    public String getTitle() {
        return mTitle;
    }

    public BHMDrawerItem setTitle(String title) {
        this.mTitle = title;
        return this;
    }

    public String getSubtitle() {
        return mSubTitle;
    }

    public BHMDrawerItem setSubtitle(String subtitle) {
        this.mSubTitle = subtitle;
        return this;
    }

    public String getNumberCount() {
        return mCount;
    }

    public BHMDrawerItem setNumberCount(String count) {
        this.mCount = count;
        return this;
    }

    /**
     * Delegates to the two-argument constructor for type, enabled flag and title, then fills the
     * item fields.
     */
    public  BHMDrawerItem(int viewType, String title, int iconResId, String count, int countColor, boolean isShowProgressBar, boolean isShowAlert
            , String subtitle, int itemViewPaddingLeft) {
        this(viewType, title);
        this.mIconResId = iconResId;
        this.mCount = count;
        this.mCountColor = countColor;
        this.isShowProgressBar = isShowProgressBar;
        this.isShowAlert = isShowAlert;
        this.mSubTitle = subtitle;
        this.mPaddingLeft = itemViewPaddingLeft;
    }

    public BHMDrawerItem setIconResId(int iconResId) {
        this.mIconResId = iconResId;
        return this;
    }

    public int getIconResId() {
        return mIconResId;
    }

    public BHMDrawerItem setShowProgressBar(boolean showProgressBar) {
        this.isShowProgressBar = showProgressBar;
        return this;
    }

    public boolean isShowProgressBar() {
        return isShowProgressBar;
    }

    public BHMDrawerItem setShowAlert(boolean showAlert) {
        this.isShowAlert = showAlert;
        return this;
    }

    public boolean isShowAlert() {
        return isShowAlert;
    }

    public BHMDrawerItem setCountColor(int countColor) {
        this.mCountColor = countColor;
        return this;
    }

    public int getCountColor() {
        return mCountColor;
    }

    public BHMDrawerItem setPaddingLeft(int paddingLeft) {
        this.mPaddingLeft = paddingLeft;
        return this;
    }

    public int getPaddingLeft() {
        return mPaddingLeft;
    }

    /**
     * Headers are disabled and items enabled; any other type is logged and treated as enabled, so
     * a type of 5 returns true.
     */
    public boolean calculateEnabled() {
        switch (mViewType) {
            case VIEW_HEADER:
                return false;
            case VIEW_ITEM:
                return true;
            default:
                Log.d(TAG, "BHMDrawerItem.isEnabled() for type=" + mViewType);
                return true;
        }
    }

    public int getViewTypeCount() {
        return DEFAULT_VIEW_TYPE_COUNT;
    }

    /**
     * Returns null for any type other than VIEW_HEADER or VIEW_ITEM, so callers must handle those
     * types themselves.
     */
    public View getView(View convertView, ViewGroup parent) {
        View result = null;
        switch (mViewType) {
            case VIEW_HEADER:
                result = getHeaderView(convertView, parent);
                break;
            case VIEW_ITEM:
                result = getItemView(convertView, parent);
                break;
            default:
                // Custom view types have no view here.
                Log.d(TAG, "BHMDrawerItem.getView() for custom type=" + mViewType);
        }
        return result;
    }

    private View getHeaderView(View convertView, ViewGroup parent) {
        // Reuse the convert view when it is already a TextView to avoid unnecessary inflation.
        TextView header;
        // A recycled view is reused only when it is a TextView, which is what the header layout
        // inflates to.
        if (convertView != null && convertView instanceof TextView) {
            header = (TextView) convertView;
        } else {
            header = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.bhm_header_view, parent, false);
        }
        header.setText(mTitle);
        return header;
    }

    private View getItemView(View convertView, ViewGroup parent) {
        BHMItemView itemView;
        // The item layout is inflated without a parent, so it gets no layout params from the list
        // at inflation time.
        if (convertView != null && convertView instanceof BHMItemView) {
            itemView = (BHMItemView) convertView;
        } else {
            itemView = (BHMItemView) LayoutInflater.from(parent.getContext()).inflate(R.layout.bhm_item_view, null, false);
        }
        // bind runs on every call, so a recycled view is fully overwritten with this item's
        // values.
        itemView.bind(mTitle, mIconResId, mCount, mCountColor, isShowProgressBar, isShowAlert, mSubTitle, mPaddingLeft);
        return itemView;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order written here must match the order the Parcel constructor reads in.
        dest.writeInt(mViewType);
        dest.writeString(mTitle);
        dest.writeInt(mIconResId);
        dest.writeString(mCount);
        dest.writeInt(mCountColor);
        dest.writeInt(isEnabled ? 1 : 0);
        dest.writeInt(isShowProgressBar ? 1 : 0);
        dest.writeInt(isShowAlert ? 1 : 0);
        dest.writeString(mSubTitle);
        dest.writeInt(mPaddingLeft);
    }

    /**
     * Reads the fields in the order writeToParcel writes them; changing one side needs the same
     * change on the other.
     */
    protected BHMDrawerItem(Parcel in) {
        mViewType = in.readInt();
        mTitle = in.readString();
        mIconResId = in.readInt();
        mCount = in.readString();
        mCountColor = in.readInt();
        isEnabled = in.readByte() != 0;
        isShowProgressBar = in.readByte() != 0;
        isShowAlert = in.readByte() != 0;
        mSubTitle = in.readString();
        mPaddingLeft = in.readInt();
    }

    /**
     * Lets Parcel and Intent code rebuild items and arrays of items through the protected Parcel
     * constructor.
     */
    public static final Creator<BHMDrawerItem> CREATOR = new Creator<BHMDrawerItem>() {
        @Override
        public BHMDrawerItem createFromParcel(Parcel in) {
            return new BHMDrawerItem(in);
        }

        @Override
        public BHMDrawerItem[] newArray(int size) {
            return new BHMDrawerItem[size];
        }
    };
}
