/*
 * Lists scanned BLE devices and tracks which ones the user has picked to connect. Picks live in an
 * insertion-ordered map keyed by MAC address. setData prunes that map to devices still listed and
 * clears it once any listed device is connecting. selectItem2Connecting toggles a pick, keeps
 * history devices and new devices from being mixed, and caps picks plus the manager's
 * connected-and-connecting count at 8 by dropping the oldest pick; setSelectedItem2Connecting
 * marks the picks as connecting and setItem2ConnectState writes back real states. A name-prefix
 * Filter searches the list stored by setOriginalData and republishes its matches through setData.
 */
package com.quavidex.btxinsmart.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import com.quavidex.blelib.ble.bleapi.BlePublicApi;
import com.quavidex.btxinsmart.R;
import com.quavidex.btxinsmart.ble.BleManager;
import com.quavidex.btxinsmart.btaudio.bean.DeviceEntity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DiscoverBleDeviceAdapter extends AbstractTAdapter<DeviceEntity, DiscoverBleDeviceAdapter.DeviceHolder> implements Filterable {
    private static final String TAG = "DiscoverBleDeviceAdapte";
    private static final boolean FILTER = false;
    /**
     * Holds prefixes separated by ';', the same separator DevicesFilter splits a constraint on.
     */
    private static final String FILTER_NAME_PREFIX = "JTS;LED shoe";

    /**
     * Keyed by MAC address; insertion order makes the first entry the oldest pick, which
     * selectItem2Connecting evicts when the cap of 8 is reached.
     */
    private LinkedHashMap<String, DeviceEntity> mSelectedItemMaps = new LinkedHashMap<>();
    /**
     * Only setOriginalData replaces this, not setData, so the filter always searches the full scan
     * rather than the last filtered result.
     */
    private ArrayList<DeviceEntity> mOriginalLists = new ArrayList<>();


    public DiscoverBleDeviceAdapter(Context context) {
        super(context);
    }

    @Override
    protected DeviceHolder getHolder(View v) {
        return new DeviceHolder(v);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.listitem_scan_device;
    }


    public void setOriginalData(ArrayList<DeviceEntity> lists) {
        // Stored as a new list, so later additions to or removals from the caller's list do not
        // change what the filter searches; the entities themselves are shared.
        mOriginalLists = new ArrayList<>(lists);
        setData(lists);
    }

    public void setData(ArrayList<DeviceEntity> lists) {
        // Pruning matches by MAC address, so a device that is still scanned but replaced by a new
        // entity object keeps its pick.
        Iterator<Map.Entry<String, DeviceEntity>> iter = mSelectedItemMaps.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, DeviceEntity> entry = iter.next();
            DeviceEntity selectedItemEntity = entry.getValue();
            boolean isExist = false;
            // Drop selections whose device is no longer in the list
            for (DeviceEntity entity : lists) {
                if (selectedItemEntity.getMacAddress().equals(entity.getMacAddress())) {
                    isExist = true;
                    break;
                }
            }
            if (!isExist) {
                iter.remove();
            }
        }

        // A single connecting entry is enough to drop every pick, so picks never outlive the start
        // of a connection attempt.
        for (DeviceEntity deviceEntity : lists) {
            if (deviceEntity.isConnecting()) {
                mSelectedItemMaps.clear();
                break;
            }
        }
        super.setData(lists);
    }

    @Override
    protected void bindEvent(DeviceHolder holder, int position) {
        DeviceEntity item = getItem(position);

        holder.mTvDeviceName.setText(item.getDeviceName());

        // For a device assigned to the left or right shoe, the plain name set above is replaced by
        // the formatted shoe label.
        showShoeType(holder.mTvDeviceName, item);

        // From status alone, the mark shows only while connecting or disconnecting; 0, connected,
        // disconnected and unknown states hide it.
        if (item.getStatus() == 0) {
            holder.imgChosed.setVisibility(View.GONE);
        } else if (item.getStatus() == BlePublicApi.STATE_CONNECTED) {
            holder.imgChosed.setVisibility(View.GONE);
        } else if (item.getStatus() == BlePublicApi.STATE_CONNECTING) {
            holder.imgChosed.setVisibility(View.VISIBLE);
        } else if (item.getStatus() == BlePublicApi.STATE_DISCONNECTING) {
            holder.imgChosed.setVisibility(View.VISIBLE);
        } else if (item.getStatus() == BlePublicApi.STATE_DISCONNECTED) {
            holder.imgChosed.setVisibility(View.GONE);
        } else {
            holder.imgChosed.setVisibility(View.GONE);
        }
        if (item.isConnectHistory()) {
        }
        // A picked device shows the mark whatever its status, overriding the branch above.
        DeviceEntity selectItem = mSelectedItemMaps.get(item.getMacAddress());
        if (selectItem != null) {
            holder.imgChosed.setVisibility(View.VISIBLE);
        }
    }

    private void showShoeType(TextView textView, DeviceEntity item) {
        if (item.getWhichShoe() == DeviceEntity.SHOE_LEFT) {
            textView.setText(mContext.getString(R.string.fmt_connected_leftshoe, item.getDeviceName()));
        } else if (DeviceEntity.SHOE_RIGHT == item.getWhichShoe()) {
            textView.setText(mContext.getString(R.string.fmt_connected_rightshoe, item.getDeviceName()));
        }
    }

    public void clearSelectedStatus() {
        mSelectedItemMaps.clear();
        notifyDataSetChanged();
    }

    public DeviceEntity getDeviceEntity(String mac) {
        // Returns the first entry whose MAC matches; with no match it returns a fresh empty
        // DeviceEntity rather than null.
        for (int index = 0; index < getCount(); index++) {
            DeviceEntity item = getItem(index);
            if (item.getMacAddress().equals(mac)) {
                return item;
            }
        }
        return new DeviceEntity();
    }

    public ArrayList<DeviceEntity> getConnectedWhichShoeLists() {
        ArrayList<DeviceEntity> tmpLists = new ArrayList<>();
        for (int index = 0; index < getCount(); index++) {
            DeviceEntity item = getItem(index);
            // Includes a device if it is connected, has any shoe assignment (anything but -1), or
            // is in the connection history.
            if (item.isConnected()
                    || item.getWhichShoe() != -1
                    || item.isConnectHistory()) {
                tmpLists.add(item);
            }
        }
        return tmpLists;
    }

    public DeviceEntity updateWhichShoe(DeviceEntity entity) {
        for (int index = 0; index < getCount(); index++) {
            DeviceEntity item = getItem(index);
            // Updates the listed entity in place, not the argument, notifies, and returns the
            // listed one; returns null when no MAC matches.
            if (item.getMacAddress().equals(entity.getMacAddress())) {
                item.setWhichShoe(entity.getWhichShoe());
                notifyDataSetChanged();
                return item;
            }
        }
        return null;
    }

    public void setItem2ConnectState(DeviceEntity entity) {
        for (int index = 0; index < getCount(); index++) {
            DeviceEntity item = getItem(index);
            if (item.getMacAddress().equals(entity.getMacAddress())) {
                item.setStatus(entity.getStatus());
                break;
            }
        }
        // The pick is removed whenever the reported state is connected or connecting, even if no
        // listed device matched.
        if (entity.isConnected() || entity.isConnecting()) {
            mSelectedItemMaps.remove(entity.getMacAddress());
        }
        notifyDataSetChanged();
    }

    public void setSelectedItem2Connecting() {
        for (int index = 0; index < getCount(); index++) {
            DeviceEntity item = getItem(index);
            // Only listed devices are updated, so a pick whose device has left the list keeps its
            // old status.
            if (mSelectedItemMaps.containsKey(item.getMacAddress())) {
                item.setStatus(BlePublicApi.STATE_CONNECTING);
            }
        }
        notifyDataSetChanged();
    }

    public void selectItem2Connecting(DeviceEntity bean) {
        // Taps on a device that is mid-connect or mid-disconnect are ignored entirely; tapping an
        // already picked device unpicks it.
        if (bean.isConnecting() || bean.isDisconnecting()) return;
        DeviceEntity selectItemEntity = mSelectedItemMaps.get(bean.getMacAddress());
        if (selectItemEntity != null) {
            mSelectedItemMaps.remove(bean.getMacAddress());
        } else {
            // A history pick drops picks that are neither connected nor in the history, and a new
            // pick drops connected picks, so the two kinds never share the map.
            if (bean.isConnectHistory()) {
                clearUnConnectedSelectItem();
            } else {
                // New devices are refused once 8 are already connected or connecting; history
                // picks skip this check.
                if (BleManager.getInstance().getConnectedAndConnectingCount() == 8)
                    return;
                clearConnectedSelectItem();
            }
            // Eviction happens only at exactly 8: with 3 connected or connecting and 5 picks, the
            // oldest pick goes and the new one is added, keeping the total at 8.
            if ((mSelectedItemMaps.size() + BleManager.getInstance().getConnectedAndConnectingCount()) == 8) {
                // Full: drop the oldest selection to make room
                Iterator<Map.Entry<String, DeviceEntity>> iter = mSelectedItemMaps.entrySet().iterator();
                if (iter.hasNext()) {
                    iter.next();
                    iter.remove();
                }
                mSelectedItemMaps.put(bean.getMacAddress(), bean);
            } else {
                mSelectedItemMaps.put(bean.getMacAddress(), bean);
            }
        }
        notifyDataSetChanged();
    }

    private void clearConnectedSelectItem() {
        Iterator<Map.Entry<String, DeviceEntity>> iter = mSelectedItemMaps.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, DeviceEntity> entry = iter.next();
            DeviceEntity deviceEntity = entry.getValue();
            if (deviceEntity.isConnected()) {
                iter.remove();
            }
        }
    }

    private void clearUnConnectedSelectItem() {
        Iterator<Map.Entry<String, DeviceEntity>> iter = mSelectedItemMaps.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, DeviceEntity> entry = iter.next();
            DeviceEntity deviceEntity = entry.getValue();
            if (!deviceEntity.isConnected() && !deviceEntity.isConnectHistory()) {
                iter.remove();
            }
        }
    }

    public ArrayList<DeviceEntity> getExistSelectedDataInLists() {
        ArrayList<DeviceEntity> tmpLists = new ArrayList<>();
        Iterator<Map.Entry<String, DeviceEntity>> iter = mSelectedItemMaps.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, DeviceEntity> entry = iter.next();
            DeviceEntity deviceEntity = entry.getValue();
            // Each pick is added once per listed entry with the same MAC, in pick order; picks
            // absent from the current data are left out.
            for (int index = 0; index < getData().size(); index++) {
                DeviceEntity itemEntity = getData().get(index);
                if (deviceEntity.getMacAddress().equals(itemEntity.getMacAddress())) {
                    tmpLists.add(deviceEntity);
                }
            }
        }
        return tmpLists;
    }

    /**
     * Returns -1 with no picks, 1 if any pick is a history device, otherwise 0; e.g. picks [new,
     * history] set 0 and then 1 before breaking, giving 1.
     */
    public int getSelectedType() {
        int selectedType = -1;
        if (mSelectedItemMaps.size() != 0) {
            Iterator<Map.Entry<String, DeviceEntity>> iter = mSelectedItemMaps.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, DeviceEntity> entry = iter.next();
                DeviceEntity deviceEntity = entry.getValue();
                if (deviceEntity.isConnectHistory()) {
                    selectedType = 1;
                    break;
                } else {
                    selectedType = 0;
                }
            }
        }
        return selectedType;
    }

    @Override
    public Filter getFilter() {
        // Each call builds a new filter over whatever mOriginalLists refers to at that moment.
        return new DevicesFilter(this, mOriginalLists);
    }

    protected static class DeviceHolder extends BaseHolder {
        @Bind(R.id.tv_device_name)
        TextView mTvDeviceName;
        @Bind(R.id.img_device_select)
        ImageView imgChosed;

        public DeviceHolder(View view) {
            super(view);
        }
    }

    private static class DevicesFilter extends Filter {
        /**
         * Held weakly so a pending filter run does not keep the adapter alive.
         */
        final WeakReference<DiscoverBleDeviceAdapter> mParentAdapter;
        private List<DeviceEntity> mLists;

        public DevicesFilter(DiscoverBleDeviceAdapter adapter, List<DeviceEntity> lists) {
            mParentAdapter = new WeakReference<>(adapter);
            mLists = lists;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            if (constraint == null || constraint.length() == 0) {
                // An empty or null constraint returns the original list object itself, not a copy.
                results.values = mLists;
                results.count = mLists.size();
            } else {
                // Matching is a case-insensitive prefix test against each ';'-separated key, e.g.
                // "JTS;LED shoe" keeps "led shoe 2" and "jts-01"; the break adds each device at
                // most once.
                String[] constraints = constraint.toString().split(";");
                List<DeviceEntity> tmpLists = new ArrayList<>();

                for (DeviceEntity deviceEntity : mLists) {
                    for (String key : constraints) {
                        if (deviceEntity.getDeviceName().toLowerCase().startsWith(key.toLowerCase())) {
                            tmpLists.add(deviceEntity);
                            break;
                        }
                    }
                }
                results.values = tmpLists;
                results.count = tmpLists.size();
            }
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            ArrayList<DeviceEntity> lists = (ArrayList<DeviceEntity>) results.values;
            DiscoverBleDeviceAdapter adapter = mParentAdapter.get();
            // Results go through setData, so picks whose device was filtered out are pruned as
            // well.
            adapter.setData(lists);
        }
    }
}
