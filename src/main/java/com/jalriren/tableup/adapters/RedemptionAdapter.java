package com.jalriren.tableup.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.jalriren.tableup.models.RewardRedemption;

import java.util.List;

// SHELL: to be written by its area.
public class RedemptionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public RedemptionAdapter(List<RewardRedemption> redemptions, Context context) {
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(new View(parent.getContext())) { };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return 0;
    }
}
