/*
 * Supplies the saved account list to a dropdown list. Each row shows the account's login name from
 * the local cache, or the raw entry when no record exists. Each delete button carries its row
 * position as its tag, so MyClickListener can tell from the clicked view which entry is meant.
 */
package com.welterex.game.sdk.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welterex.game.sdk.config.AppConfig;
import com.welterex.game.sdk.utils.HySdkLocalCache;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The saved accounts under the account field; each row's delete button carries its position as
 * its tag.
 */
public class PopupAdapter extends BaseAdapter {
    public interface MyClickListener {
        void clickListener(View view);
    }

    private final Context context;
    private final ArrayList<String> accounts;
    private final MyClickListener listener;

    public PopupAdapter(Context context, ArrayList<String> accounts, MyClickListener listener) {
        this.context = context;
        // A null list becomes an empty one, so the dropdown shows no rows instead of failing in
        // getCount.
        this.accounts = accounts == null ? new ArrayList<String>() : accounts;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return accounts.size();
    }

    @Override
    public Object getItem(int position) {
        return accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, since entries have no other key here.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as given. The name, the tag and the delete listener are all set
        // again below, so a reused row never keeps an old account.
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(AppConfig.resourceId(context, "hysdk_pop_item", "layout"), parent, false);
        HashMap<String, String> info = HySdkLocalCache.getUserInfo(accounts.get(position));
        TextView name = row.findViewById(AppConfig.resourceId(context, "account_name", "id"));
        name.setText(info == null ? accounts.get(position) : info.get("loginAcctName"));
        View delete = row.findViewById(AppConfig.resourceId(context, "delete_btn", "id"));
        // The tag is the boxed position at bind time. The listener receives the clicked view and
        // can read the position from its tag.
        delete.setTag(position);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.clickListener(v);
            }
        });
        return row;
    }
}
