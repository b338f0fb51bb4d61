/*
 * Shows a full-width picker pinned to the bottom of the window, with one grid cell per product id
 * from Config.getProductList(). onCreate sets the layout, then initView wires the window, grid
 * click handling and title bar, then setupView attaches a ProductTypeAdapter; the adapter needs
 * mDeviceGridView, so it must come after initView. Each cell keeps an ItemProductHolder tag, and
 * getView writes the cell's product id into it. The click listener reads that id back to choose
 * how LinkModuleAPMainActivity is started, then closes the picker.
 */
package com.draberen.smarthome.app.linkmodules.wizard;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.draberen.smarthome.app.linkmodules.R;
import com.draberen.smarthome.app.linkmodules.wizard.ap.LinkModuleAPMainActivity;
import com.draberen.smarthome.lib.smartdevicev2.util.ChxUtils;
import com.draberen.smarthome.lib.smartdevicev2.util.Config;
import com.draberen.smarthome.lib.style.widget.BaseAppCompatActivity;
import com.draberen.smarthome.lib.style.widget.TitleBarCustom;
import com.draberen.smarthome.libcommonutil.utils.ActivitySwitchUtil;

import java.util.List;

import smartisan.app.MenuDialogMultiAdapter;

public class SelectProductTypeActivity extends BaseAppCompatActivity implements View.OnClickListener {

    private GridView mDeviceGridView;
    private TitleBarCustom mTitleBar;

    /**
     * Starts this screen with a bare Intent that carries no extras, because the screen reads
     * nothing from its Intent.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, SelectProductTypeActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain select_target_gv and select_target_title_bar, because initView
        // looks both up by id and casts them.
        setContentView(R.layout.select_target_type_activity);
        initView();
        setupView();
    }

    private void initView() {
        // Bottom gravity, full width and wrap-content height make the window sit along the bottom
        // edge and grow only as tall as its grid.
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        mDeviceGridView = (GridView) findViewById(R.id.select_target_gv);
        mTitleBar = (TitleBarCustom) findViewById(R.id.select_target_title_bar);
        mDeviceGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tag is always an ItemProductHolder set by ProductTypeAdapter.getView, and
                // its mProductId is the id bound to this cell most recently.
                ItemProductHolder holder = (ItemProductHolder) view.getTag();
                // The mode passed to LinkModuleAPMainActivity.start is 1 for an A3XX id and 2 for
                // an H3XX id; any other id starts nothing.
                if (ChxUtils.isA3XX(holder.mProductId)) {
                    LinkModuleAPMainActivity.start(SelectProductTypeActivity.this, 1);
                    ActivitySwitchUtil.enterModule(SelectProductTypeActivity.this);
                } else if (ChxUtils.isH3XX(holder.mProductId)) {
                    LinkModuleAPMainActivity.start(SelectProductTypeActivity.this, 2);
                    ActivitySwitchUtil.enterModule(SelectProductTypeActivity.this);
                } else if (ChxUtils.isJT_HT(holder.mProductId)) {
                }
                // Runs for every tap, so tapping a cell that matched no branch simply closes the
                // picker.
                finishWithoutAnim();
            }
        });
        initTitleBar();
    }

    private void initTitleBar() {
        // The right title-bar button closes the screen with plain finish(), while the grid path
        // uses finishWithoutAnim().
        mTitleBar.setRightBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectProductTypeActivity.this.finish();
            }
        });
        mTitleBar.findViewById(R.id.title_bar_container).setBackgroundResource(R.drawable.menu_dialog_title);
    }

    private void setupView() {
        // The product list is read from Config when the view is set up; its order is the order of
        // the grid cells.
        ProductTypeAdapter adapter = new ProductTypeAdapter(this, Config.getProductList());
        mDeviceGridView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Serves the grid from its own mProductTypeList and overrides the count, item, id and view
     * methods to use it, even though the same list is also handed to the superclass.
     */
    private static class ProductTypeAdapter extends MenuDialogMultiAdapter {
        private final Context mContext;
        private LayoutInflater mInflater;

        public ProductTypeAdapter(Context context, List<String> productList) {
            super(context, productList);
            mContext = context;
            mInflater = LayoutInflater.from(context);
            // The field's "= null" initializer runs right after super() and before this line, so
            // this assignment is the value that stays.
            mProductTypeList = productList;
        }


        private List<String> mProductTypeList = null;

        @Override
        public int getCount() {
            // A null list from Config would throw here on the first layout pass.
            return mProductTypeList.size();
        }

        @Override
        public String getItem(int position) {
            return mProductTypeList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Equal product strings give equal item ids, so duplicate ids in the list share one
            // id.
            return getItem(position).hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String productId = mProductTypeList.get(position);

            ItemProductHolder holder = null;
            // A new cell is inflated only when there is no view to reuse; otherwise the holder
            // stored in the tag is reused and no new lookups are needed.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_product, null);
                holder = new ItemProductHolder();
                holder.mProductIcon = (ImageView) convertView.findViewById(R.id.iv_product_icon);
                holder.mProductName = (TextView) convertView.findViewById(R.id.tv_product_name);
                convertView.setTag(holder);
            } else {
                holder = (ItemProductHolder) convertView.getTag();
            }
            // This must be rewritten on every bind, because a reused cell's holder still holds the
            // id of the item it showed before, and the click listener reads this field.
            holder.mProductId = productId;

            Drawable drawable = null;
            String productName = null;

            // The same ChxUtils checks as the click listener pick the icon and label; an id
            // matching none of them gets the product_name_unknow label.
            if (ChxUtils.isA3XX(holder.mProductId)) {
                drawable = mContext.getResources().getDrawable(R.drawable.add_device_air_purifier);
                productName = mContext.getString(R.string.product_name_a3xx);
            } else if (ChxUtils.isH3XX(holder.mProductId)) {
                drawable = mContext.getResources().getDrawable(R.drawable.add_device_humidifier);
                productName = mContext.getString(R.string.product_name_h3xx);
            } else if (ChxUtils.isJT_HT(holder.mProductId)) {
                drawable = mContext.getResources().getDrawable(R.drawable.add_device_humidifier);
                productName = mContext.getString(R.string.product_name_ht);
            } else {
                drawable = mContext.getResources().getDrawable(R.drawable.add_device_air_purifier);
                productName = mContext.getString(R.string.product_name_unknow);
            }

            // Sets the drawable's bounds to its intrinsic width and height before it is handed to
            // the ImageView.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

            holder.mProductIcon.setImageDrawable(drawable);
            holder.mProductName.setText(productName);
            return convertView;
        }


    }

    /**
     * Per-cell state kept in the view tag, shared between getView, which fills it, and the grid's
     * click listener, which reads mProductId.
     */
    private static class ItemProductHolder {
        private ImageView mProductIcon;
        private TextView mProductName;
        private String mProductId = null;
    }
}
