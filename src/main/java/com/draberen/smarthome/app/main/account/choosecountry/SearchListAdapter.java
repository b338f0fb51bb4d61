package com.draberen.smarthome.app.main.account.choosecountry;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draberen.smarthome.app.main.R;

import java.util.List;

/** The countries that match the search text: the rows of the full list, without letter headers. */
public class SearchListAdapter extends SectionListAdapter {

    public SearchListAdapter(ChooseCountryActivity activity, LayoutInflater inflater, List<SectionListItem> items) {
        super(items, inflater);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        view.findViewById(R.id.country_header).setVisibility(View.GONE);
        return view;
    }
}
