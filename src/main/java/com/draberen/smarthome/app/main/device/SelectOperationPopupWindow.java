/*
 * Shows a drop-down popup listing two fixed actions, add device and scan code, and forwards the
 * chosen one to an OperationInterface. onCreateContentView expects a content view that holds
 * changeFormatListView and change_format_mode_arrow; it wires the list and keeps the arrow image.
 * show then stores the callback, moves the arrow according to the anchor's width and opens the
 * popup below the anchor. Row positions 0 and 1 link the adapter's labels and icons to the click
 * handler, so both must keep the same order.
 */
package com.draberen.smarthome.app.main.device;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draberen.smarthome.app.main.R;
import com.draberen.smarthome.app.main.device.item.OperationItemHolder;
import com.draberen.smarthome.app.main.interfaces.OperationInterface;
import com.draberen.smarthome.lib.style.widget.ListViewPopupWindow;

import java.util.ArrayList;
import java.util.List;

public class SelectOperationPopupWindow extends ListViewPopupWindow {
    private Context mContext;
    private Resources mResources;
    private ImageView mArrowImageView;
    /**
     * Stays null until show sets it; a click made while it is null only dismisses the popup.
     */
    private OperationInterface mOperationInterface = null;

    public SelectOperationPopupWindow(Context context) {
        // The popup's width and height are fixed pixel sizes taken from dimension resources.
        super(context,
                context.getResources().getDimensionPixelSize(R.dimen.format_mode_popup_window_width),
                context.getResources().getDimensionPixelSize(R.dimen.format_mode_popup_window_height));
        mContext = context;
        mResources = context.getResources();
    }

    @Override
    public void onCreateContentView(View contentView) {
        ListView listView = (ListView) contentView.findViewById(R.id.changeFormatListView);
        OperationAdapter adapter = new OperationAdapter(contentView.getContext().getApplicationContext());
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow the adapter order: 0 is add device and 1 is scan code. Each
                // calls the interface if one is set and then dismisses; any other position does
                // nothing.
                switch (position) {
                    case 0:
                        if (mOperationInterface != null) {
                            mOperationInterface.openLinkModules();
                        }
                        dismiss();
                        break;
                    case 1:
                        if (mOperationInterface != null) {
                            mOperationInterface.openScanQRCode();
                        }
                        dismiss();
                        break;
                    default:
                        break;
                }
            }
        });
        mArrowImageView = (ImageView) contentView.findViewById(R.id.change_format_mode_arrow);
    }

    @Override
    public int setContentViewResId() {
        return R.layout.select_operation_layout;
    }

    /**
     * Must run after onCreateContentView, because that method sets mArrowImageView, which is read
     * here.
     */
    public void show(View parent, OperationInterface operationInterface) {
        mOperationInterface = operationInterface;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mArrowImageView.getLayoutParams();
        Rect rect = new Rect();
        // getDrawingRect gives the anchor's bounds in its own coordinates; for an unscrolled
        // anchor 96px wide, centerX is 48.
        parent.getDrawingRect(rect);
        // The arrow's right margin becomes that center, 48 in the example, so the arrow shifts
        // with the anchor's width; the other margins are taken from the arrow's paddings.
        layoutParams.setMargins(mArrowImageView.getPaddingLeft(),
                mArrowImageView.getPaddingTop(),
                rect.centerX(),
                mArrowImageView.getPaddingRight());
        mArrowImageView.setLayoutParams(layoutParams);
        // The negative y offset raises the popup by popup_window_position pixels from its usual
        // spot just below the anchor.
        showAsDropDown(parent, 0, -parent.getContext().getResources().getDimensionPixelSize(R.dimen.popup_window_position));
    }

    /**
     * Backs the list with two fixed labels that are built once in the constructor.
     */
    private class OperationAdapter extends BaseAdapter {
        private List<String> mData = new ArrayList<String>();
        private LayoutInflater mInflater;

        public OperationAdapter(Context context) {
            mInflater = LayoutInflater.from(context);

            mData.add(context.getResources().getString(R.string.btn_add_device));
            mData.add(context.getResources().getString(R.string.scan_code));
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the row id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            OperationItemHolder operationHolder;
            // Recycled rows are reused through the OperationItemHolder tag, so inflating and view
            // lookups happen only for new rows.
            if (convertView == null) {
                operationHolder = new OperationItemHolder();
                view = mInflater.inflate(R.layout.item_operation, null);
                operationHolder.mImageView = (ImageView) view.findViewById(R.id.operation_icon);
                operationHolder.mTextView = (TextView) view.findViewById(R.id.operation_name);
                view.setTag(operationHolder);
            } else {
                view = convertView;
                operationHolder = (OperationItemHolder) view.getTag();
            }

            operationHolder.mTextView.setText(mData.get(position));

            // Icons are chosen by position; with only two labels, every row matches one of these
            // branches.
            if (position == 0) {
                operationHolder.mImageView.setImageResource(R.drawable.right_poplist_item_add_device);
            } else if (position == 1) {
                operationHolder.mImageView.setImageResource(R.drawable.right_poplist_item_qr_scanner);
            }

            return view;
        }
    }

}
