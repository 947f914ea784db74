/*
 * Binds a mixed list to RecyclerView rows, where each element is either an ApkInfo or an
 * AppStoreData and its own item type picks the layout. Tapping a download row posts event 34 on
 * EventBus. Tapping a store row either starts an SDK download through ApkDownloadService or opens
 * the row's URL in whatever app handles it.
 */
package com.renrimex.blockchain.appstore.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qknode.apps.R;
import com.renrimex.blockchain.biz.service.ApkDownloadService;
import com.renrimex.blockchain.event.MessageEvent;
import com.renrimex.blockchain.model.bean.ad.ApkInfo;
import com.renrimex.blockchain.model.bean.appstore.AppStoreData;
import com.renrimex.blockchain.tmsdk.TMSDKAdManager;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * Rows of today's downloads (ApkInfo, item type 127) and of the app store list (AppStoreData,
 * item type 128).
 */
public class AppListAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final List<T> list;

    public AppListAdapter(Context context, List<T> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getItemViewType(int position) {
        T item = list.get(position);
        // Anything that is not an ApkInfo is cast to AppStoreData, so any other element type fails
        // with ClassCastException.
        return item instanceof ApkInfo ? ((ApkInfo) item).getItemType() : ((AppStoreData) item).getItemType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only type 127 gets the today's-download layout; any other type, 128 included, gets the
        // store row layout.
        int layout = viewType == 127 ? R.layout.item_app_store_today_download : R.layout.item_app_store_list;
        // An empty anonymous holder is enough because binding looks up its views on itemView each
        // time.
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        T item = list.get(position);
        View view = holder.itemView;
        TextView state = view.findViewById(R.id.tv_state);
        // The state array is indexed by state number: download rows read index 3, and store rows
        // read their raw state.
        String[] states = context.getResources().getStringArray(R.array.app_states);
        if (item instanceof ApkInfo) {
            final ApkInfo apkInfo = (ApkInfo) item;
            ((TextView) view.findViewById(R.id.tv_title)).setText(apkInfo.getTitle());
            // For example, state 3 shows states[3], and any other state shows the open label.
            state.setText(apkInfo.getState() == 3 ? states[3] : context.getString(R.string.state_open));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Subscribers to event 34 receive this row's ApkInfo.
                    EventBus.getDefault().post(new MessageEvent(34, apkInfo));
                }
            });
            return;
        }
        final AppStoreData data = (AppStoreData) item;
        ((TextView) view.findViewById(R.id.tv_title)).setText(data.getApp_name());
        ((TextView) view.findViewById(R.id.tv_desc)).setText(data.getDescription());
        ((TextView) view.findViewById(R.id.tv_count)).setText(context.getString(R.string.down_count, data.getApp_down_count()));
        ((TextView) view.findViewById(R.id.tv_reward)).setText(data.getRewardDesc());
        // A state outside the array's range throws ArrayIndexOutOfBoundsException.
        state.setText(states[data.getState()]);
        // Only state 0 shows the label as enabled.
        state.setEnabled(data.getState() == 0);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tx_sdk row downloads through the SDK only while in state 0; any other row
                // opens its URL, if it has one.
                if (AppStoreData.DownloadType.tx_sdk.toString().equals(data.getDownloadType())) {
                    if (data.getState() == 0) {
                        // The entity must already be in TMSDKAdManager's map under this unique
                        // key, because startDownload reads its fields at once.
                        ApkDownloadService.startDownload(context,
                                TMSDKAdManager.getInstance().getStyleAdEntityMap().get(data.getUniqueKey()), data.getFromType());
                    }
                } else if (!TextUtils.isEmpty(data.getUrl())) {
                    // Hands the URL to whichever activity handles ACTION_VIEW for it.
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(data.getUrl())));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
