/*
 * A horizontal radio group that turns a list of strings into segmented shadow buttons, sizes the
 * whole group, and reports taps through a callback. Labels come from the contentArray attribute at
 * inflation or from setRadioList. setRadioList clears old children, picks a group width, styles
 * and adds each button with an edge-aware background, applies the width as RelativeLayout layout
 * params, then checks the first tab. Clicks report the tapped button's index to the callback.
 */
package smartisan.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class SmartisanRadioGroup extends RadioGroup {

	private int mWidth;
	/**
	 * Resource id read from the contentArray attribute, or -1 when the attribute is missing.
	 */
	private int mTextListReference;

	private List<SmartisanRadioShadowButton> mRadioButtonList;

	public interface SmartisanRadioTabGroupCallback {
		void onRadioTabClick(int position);
	}

	private SmartisanRadioTabGroupCallback mRadioTabGroupCallback;

	public void setSmartisanRadioGroupCallback(
			SmartisanRadioTabGroupCallback callback) {
		mRadioTabGroupCallback = callback;
	}

	public SmartisanRadioGroup(Context context) {
		this(context, null);
	}

	public SmartisanRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.SmartisanRadioTabGroup);
		mTextListReference = a.getResourceId(
				R.styleable.SmartisanRadioTabGroup_contentArray, -1);
		a.recycle();
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		// Only a positive id builds tabs, so a group inflated without contentArray stays empty
		// until setRadioList is called.
		if (mTextListReference > 0) {
			setRadioList(getContext().getResources().getStringArray(
					mTextListReference));

			setRadioCheckedPosition(0);
		}
	}

	public void setmRadioTextList(int stringArrayResID) {
		if (stringArrayResID > 0) {
			try {
				setRadioList(getContext().getResources().getStringArray(
						stringArrayResID));
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}

		}

	}

	public void setRadioList(String... textList) {
		if (textList != null && textList.length > 0) {
			removeAllViews();
			mRadioButtonList = new ArrayList<SmartisanRadioShadowButton>(
					textList.length);
			int TextLength = textList.length;
			// Two or three tabs use fixed dimensions. Other counts use the padded width of the
			// widest label times the count. For example, four labels whose widest measures 60px,
			// on a background with 10px padding on each side, give 80 * 4 = 320px.
			if (TextLength == 2) {
				mWidth = getResources().getDimensionPixelOffset(
						R.dimen.radio_group_width_2tabs);
			} else if (TextLength == 3) {
				mWidth = getResources().getDimensionPixelOffset(
						R.dimen.radio_group_width_3tabs);
			} else {
				mWidth = getRadioButtonWidth(textList) * TextLength;
			}

			for (int i = 0; i < textList.length; i++) {
				SmartisanRadioShadowButton btn = new SmartisanRadioShadowButton(
						getContext());
				mRadioButtonList.add(btn);
				// The button is stored before it is styled, so list index and child index stay
				// equal, and setRadioCheckedPosition can address buttons by tab position.
				initRadioButtonStyle(btn, i, textList);
			}
			setGroupWidth();
			setRadioCheckedPosition(0);
		}
	}

	private void setGroupWidth() {
		android.widget.RelativeLayout.LayoutParams layoutParams;
		if (this.getLayoutParams() == null) {
			layoutParams = new RelativeLayout.LayoutParams(mWidth,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
		} else {
			layoutParams = (android.widget.RelativeLayout.LayoutParams) this
					.getLayoutParams();
			layoutParams.width = mWidth;
		}
		this.setLayoutParams(layoutParams);
	}

	private void initRadioButtonStyle(SmartisanRadioShadowButton button,
			final int position, String... textList) {

		if (textList != null && textList.length > 0) {
			button.setText(textList[position]);
			button.setGravity(Gravity.CENTER);
			button.setButtonDrawable(0);
			button.setSingleLine(true);
			button.setEllipsize(TextUtils.TruncateAt.END);
			button.setTypeface(Typeface.DEFAULT_BOLD);
			button.setShadowColorState(getContext().getResources()
					.getColorStateList(
							R.color.selector_smartisan_radio_btn_text_shadow_colorlist), 0, -2, 0.1f);
			button.setTextColor(getContext().getResources().getColorStateList(
					R.color.selector_smartisan_radio_btn_text_colorlist));
			button.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext()
					.getResources().getDimension(R.dimen.semi_small_text_size));
			button.setBackgroundResource(getBackgroundRes(position, textList));

			// Each button starts at an equal share of the group width, for example 320 / 4 = 80px.
			// Weight 1 divides any leftover space evenly.
			LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
					mWidth / textList.length,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			mLayoutParams.weight = 1;
			addView(button, position, mLayoutParams);
			// The final position is captured per button, so each listener reports its own index.
			// The callback is read at click time, so it may be set after the tabs are built.
			button.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mRadioTabGroupCallback != null) {
						mRadioTabGroupCallback.onRadioTabClick(position);
					}
				}
			});
		}

	}

	/**
	 * A lone tab uses the middle background. Otherwise the first tab gets the left shape, the last
	 * gets the right shape, and all between get the middle one.
	 */
	private int getBackgroundRes(int position, String... textList) {
		if (textList.length == 1) {
			return R.drawable.selector_smartisan_radio_group_middle;
		}
		if (position == 0) {
			return R.drawable.selector_smartisan_radio_group_left;
		} else if (position == textList.length - 1) {
			return R.drawable.selector_smartisan_radio_group_right;
		} else {
			return R.drawable.selector_smartisan_radio_group_middle;
		}
	}

	private float getTextWidth(String str) {
		Paint tp = new Paint();
		// Measures at the same pixel size the buttons are given, so the computed width matches
		// their label size.
		tp.setTextSize(getResources().getDimensionPixelSize(
				R.dimen.semi_small_text_size));
		return tp.measureText(str);
	}

	// Width of the widest text plus the horizontal padding of its background.
	private int getRadioButtonWidth(String... str) {

		int position = 0;
		float maxWidth = 0;
		float textwidth = 0;
		// Tracks the index of the widest label so that label's background padding is added. On
		// equal widths, the earliest index is kept.
		for (int i = 0; i < str.length; i++) {
			textwidth = getTextWidth(str[i]);
			if (getTextWidth(str[i]) > maxWidth) {
				maxWidth = textwidth;
				position = i;
			}
		}
		int bgresid = getBackgroundRes(position, str);
		StateListDrawable bg = (StateListDrawable) getResources().getDrawable(
				bgresid);
		Rect padding = new Rect();
		bg.getPadding(padding);
		return Math.round(maxWidth + padding.left + padding.right);
	}

	public void setRadioCheckedPosition(int position) {
		if (mRadioButtonList != null && mRadioButtonList.size() >= 0) {
			// Positions outside the list are ignored without error.
			if (position >= 0 && position < mRadioButtonList.size()) {
				mRadioButtonList.get(position).setChecked(true);
			}
		}
	}

	/**
	 * Replaces the group width only. Buttons keep their layout params, and the next setRadioList
	 * call recomputes mWidth.
	 */
	public void setAvailWidth(int width) {
		this.mWidth = width;
		setGroupWidth();
	}
}
