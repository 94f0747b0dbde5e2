/*
 * A RecyclerView adapter that shows one row per SpeedRecord, with a day label and three byte
 * columns formatted by NetworkUtils. The constructor sums every non-negative download, upload and
 * total into three fields. Binding shows a row's own value when it is non-negative, the sums on
 * the last row, and a column title otherwise.
 */
package phone.speed.master.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import phone.speed.master.R;
import phone.speed.master.format.NetworkUtils;
import phone.speed.master.model.SpeedRecord;

public class UsageAdapter extends RecyclerView.Adapter<UsageAdapter.UsageViewHolder> {

    /**
     * Kept by reference; the sums are computed once, so later changes to the list are not
     * reflected in them.
     */
    private List<SpeedRecord> items;
    /**
     * Sums of the rows that hold a value, taken once from the list so that binding order and
     * rebinds do not change them.
     */
    long mobileTotal, wifiTotal, totalBytes;
    /**
     * getDownload feeds mobileTotal and getUpload feeds wifiTotal; values of -1 or below are
     * skipped.
     */
    public UsageAdapter(Context context, List<SpeedRecord> items) {
        this.items = items;
        for (SpeedRecord item : items) {
            if (item.getDownload() > -1) mobileTotal = mobileTotal + item.getDownload();
            if (item.getUpload() > -1) wifiTotal = wifiTotal + item.getUpload();
            if (item.getTotal() > -1) totalBytes = totalBytes + item.getTotal();
        }
    }

    @Override
    public void onBindViewHolder(UsageViewHolder holder, int position) {
        try {
            SpeedRecord item = items.get(position);
            // Position 1 is checked first, so in a two-row list the last row reads "Today" rather
            // than "Total"; position 0 and the middle rows use the record's label.
            if(position==1){
                holder.dayText.setText("Today");
            }else if(position==items.size()-1){
                holder.dayText.setText("Total");
            }else
                holder.dayText.setText(item.getLabel());
            if(item.getDownload()>-1) {
                holder.mobileText.setText(NetworkUtils.formatBytes(item.getDownload()));
            } else if(position==items.size()-1) {
                // Shows the sums of all rows: rows of 10 and 20 bytes give 30.
                holder.mobileText.setText(NetworkUtils.formatBytes(mobileTotal));
            } else {
                // A negative value on any row but the last shows the column title, so such a row
                // acts as a header.
                holder.mobileText.setText("Mobile");
            }

            if(item.getUpload()>-1) {
                holder.wifiText.setText(NetworkUtils.formatBytes(item.getUpload()));
            } else if(position==items.size()-1) {
                holder.wifiText.setText(NetworkUtils.formatBytes(wifiTotal));
            } else {
                holder.wifiText.setText("WiFi");
            }

            if(item.getTotal()>-1) {
                holder.totalText.setText(NetworkUtils.formatBytes(item.getTotal()));
            } else if(position==items.size()-1) {
                holder.totalText.setText(NetworkUtils.formatBytes(totalBytes));
            } else {
                holder.totalText.setText("Total");
            }

            // Logs the WiFi sum on every bind.
            Log.d("Speed ", "onReceiveResult: "+wifiTotal);
        } catch (Exception e) {
            // A failure is printed and the row keeps whatever text was set before it, which may
            // come from a recycled row.
            e.printStackTrace();
        }
    }

    @Override
    public UsageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app, parent, false);
        return new UsageViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the four TextViews once per inflated row so that binding does no view searches.
     */
    public static class UsageViewHolder extends RecyclerView.ViewHolder {
        private TextView dayText, mobileText, wifiText, totalText;

        private UsageViewHolder(View itemView) {
            super(itemView);

            dayText = itemView.findViewById(R.id.tv_day);
            mobileText = itemView.findViewById(R.id.tv_mobile);
            wifiText = itemView.findViewById(R.id.tv_wifi);
            totalText = itemView.findViewById(R.id.tv_total);
        }
    }
}
