/*
 * Pager adapter that builds one ApproveShipmentFragment per ShipmentDetailDTO, handing it the DTO
 * as JSON under the "data" argument, and caches each built fragment by position.
 * updateShipmentDetails swaps the list, resizes the cache to the new size and rewrites arguments
 * on cached fragments; getItemPosition answering POSITION_NONE makes notifyDataSetChanged treat
 * every page as changed.
 */
package com.lk.produce.function.orderApprove.adapter;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.lk.produce.function.orderApprove.entity.ShipmentDetailDTO;
import com.lk.produce.function.orderApprove.fragment.ApproveShipmentFragment;

import java.util.List;

import app.common2.JsonUtils;

public class ApproveDetailPageAdapter extends FragmentPagerAdapter {
    public List<ShipmentDetailDTO> shipmentDetails;
    public final Context context;
    public Fragment[] fragments;

    public ApproveDetailPageAdapter(Context context, @NonNull FragmentManager fm, List<ShipmentDetailDTO> shipmentDetails) {
        super(fm);
        this.context = context;
        this.shipmentDetails = shipmentDetails;
        fragments = new Fragment[shipmentDetails.size()];
    }

    /**
     * Returns null for a page getItem has not built yet; pos outside the array throws
     * ArrayIndexOutOfBoundsException.
     */
    public Fragment getFragment(int pos) {
        return fragments[pos];
    }

    public void updateShipmentDetails(List<ShipmentDetailDTO> shipmentDetails) {
        this.shipmentDetails = shipmentDetails;
        // Example: 3 cached fragments and a new list of 5 gives an array of 5 with slots 0 to 2
        // copied and 3 and 4 null for getItem to fill; going from 5 to 2 keeps slots 0 and 1.
        if (fragments.length != shipmentDetails.size()) {//判断是否需要去扩容
            Fragment[] resized = new Fragment[shipmentDetails.size()];
            if (shipmentDetails.size() - fragments.length > 0) {//判断是否扩容
                for (int i = 0; i < fragments.length; i++) {
                    resized[i] = fragments[i];
                }
            } else {
                for (int i = 0; i < shipmentDetails.size(); i++) {
                    resized[i] = fragments[i];
                }
            }
            fragments = resized;
        }
        for (int i = 0; i < fragments.length; i++) {
            Bundle bundle = new Bundle();
            bundle.putString("data", JsonUtils.toJson(shipmentDetails.get(i)));
            Fragment fragment = fragments[i];
            if (fragment != null) {
                fragment.setArguments(bundle);
            }
        }
    }

    @Override
    public int getCount() {
        return shipmentDetails.size();
    }


    @NonNull
    @Override
    public Fragment getItem(int position) {
        Bundle bundle = new Bundle();
        bundle.putString("data", JsonUtils.toJson(shipmentDetails.get(position)));
        ApproveShipmentFragment shipmentFragment
                = (ApproveShipmentFragment) Fragment.instantiate(context,ApproveShipmentFragment.class.getName(),bundle);
        // The array was sized by the constructor or updateShipmentDetails, so a list that grew
        // without that call makes this store throw.
        fragments[position] = shipmentFragment;
        return shipmentFragment;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
