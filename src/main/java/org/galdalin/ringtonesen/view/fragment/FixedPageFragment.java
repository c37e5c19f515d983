/*
 * Provides a page fragment whose list cannot be pulled to refresh. onCreateView inflates the
 * layout once and wires the inherited RecyclerView to a vertical LinearLayoutManager and the
 * inherited adapter. It then disables the pull-to-refresh frame and returns the same kept view on
 * later calls.
 */
package org.galdalin.ringtonesen.view.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import org.galdalin.ringtonesen.R;

public class FixedPageFragment extends BasePageFragment {
    /**
     * Kept across onCreateView calls, so the layout is inflated only once per fragment instance.
     */
    public View contentView;
    /**
     * A color resource id. The default of 0 keeps the layout's own background.
     */
    public int backgroundColorID;

    public FixedPageFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_ringtone_loadmore_page,container,false);
            if (backgroundColorID != 0) {
                contentView.setBackgroundColor(getResources().getColor(backgroundColorID));
            }
            recyclerView = (RecyclerView)contentView.findViewById(R.id.recycler_view);
            pageRecyclerManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(pageRecyclerManager);
            recyclerView.setAdapter(pageItemRecyclerViewAdapter);

            refreshPtrFrameLayout = (PtrClassicFrameLayout)contentView.findViewById(R.id.fragment_loadmore_recycle_layout);
            // When isLocalNeedRefresh is set, the adapter receives pageItems before the first
            // display.
            if (isLocalNeedRefresh) {
                pageItemRecyclerViewAdapter.setPageItems(pageItems);
                pageItemRecyclerViewAdapter.notifyDataSetChanged();
            }
            // Refreshing is turned off: checkCanDoRefresh always returns false and the header is
            // hidden, so a pull never starts a refresh.
            if (refreshPtrFrameLayout != null) {
                refreshPtrFrameLayout.setKeepHeaderWhenRefresh(false);
                refreshPtrFrameLayout.getHeaderView().setVisibility(View.GONE);
                refreshPtrFrameLayout.setPtrHandler(new PtrHandler() {
                    @Override
                    public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View view, View view1) {
                        return false;
                    }

                    @Override
                    public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {

                    }
                });
            }
        }
        return contentView;
    }
}
