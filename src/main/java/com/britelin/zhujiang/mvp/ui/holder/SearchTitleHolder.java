/*
 * Shows a plain section heading in search results: the inflated root is the TextView itself, and
 * bind only sets its text, with no position tag or click handling.
 */
package com.britelin.zhujiang.mvp.ui.holder;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.britelin.zhujiang.R;

public class SearchTitleHolder extends RecyclerView.ViewHolder {

    private TextView tv_name;

    public SearchTitleHolder(View itemView) {
        super(itemView);
        tv_name = (TextView) itemView;
    }

    public static SearchTitleHolder create(LayoutInflater inflater, ViewGroup parent) {
        return new SearchTitleHolder(inflater.inflate(R.layout.item_search_title, parent, false));
    }

    public void bind(String title) {
        tv_name.setText(title);
    }
}
