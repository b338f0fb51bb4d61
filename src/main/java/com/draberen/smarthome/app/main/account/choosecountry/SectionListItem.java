/*
 * Parses a country entry into a name, a code, a sort spelling and a header letter. Items sort by
 * the spelling with its spaces removed. Equality and hash use only the name and the code.
 */
package com.draberen.smarthome.app.main.account.choosecountry;

import java.io.Serializable;

/**
 * One country row: built from an entry of R.array.countries_name_code, "name,+code[,SPELL]", where
 * SPELL is the name's syllables separated by spaces (pinyin for Chinese names; the upper-cased name
 * when absent).
 */
public class SectionListItem implements Serializable, Comparable<SectionListItem> {

    public String mCountryName;
    public String mStateCode;
    public String mHeaderLetter;
    public String mSpell;
    public String mSortPinyinName;
    public boolean mIsNeedShowHeader;
    public boolean mIsNeedShowCheckBox;
    public int mPositionForListView;

    public SectionListItem() {
    }

    public SectionListItem(String item) {
        // Example: "France,+33" gives name "France", code "+33", sort name "FRANCE", spelling
        // "FRANCE" and header "F".
        String[] parts = item.split(",");
        mCountryName = parts[0].trim();
        // Without a code part the code is an empty string, so equals and hashCode still work.
        mStateCode = parts.length > 1 ? parts[1].trim() : "";
        mSortPinyinName = (parts.length > 2 ? parts[2] : mCountryName).trim().toUpperCase();
        mSpell = mSortPinyinName.replace(" ", "");
        // An empty spelling gets the header "#".
        mHeaderLetter = mSpell.isEmpty() ? "#" : mSpell.substring(0, 1);
    }

    public SectionListItem(String countryName, String stateCode, String headerLetter) {
        // The two values are joined and parsed again, so a comma inside the name would split it;
        // the parsed header letter is then replaced by the one passed in.
        this(countryName + "," + stateCode);
        mHeaderLetter = headerLetter;
    }

    @Override
    public int compareTo(SectionListItem other) {
        // Compares by spelling only, so two items with the same spelling but different codes
        // compare equal while equals returns false.
        return mSpell.compareTo(other.mSpell);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SectionListItem)) {
            return false;
        }
        SectionListItem other = (SectionListItem) o;
        return mCountryName.equals(other.mCountryName) && mStateCode.equals(other.mStateCode);
    }

    @Override
    public int hashCode() {
        return mCountryName.hashCode() * 31 + mStateCode.hashCode();
    }
}
