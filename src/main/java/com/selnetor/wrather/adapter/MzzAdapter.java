/*
 * Binds a list of MzBean to RecyclerView rows inflated from item_mz, writing each bean's chapter
 * name and name into the row's two text views. The adapter keeps the caller's list reference
 * rather than a copy, so the row count and contents follow whatever that list holds when
 * RecyclerView asks. A caller that changes the list must notify the adapter, or the rows on screen
 * fall out of step with it.
 */
package com.selnetor.wrather.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selnetor.wrather.R;
import com.selnetor.wrather.bean.MzBean;

import java.util.List;

/**
 * Shows one row per chapter: its name and the name that its bean carries.
 */
public class MzzAdapter extends RecyclerView.Adapter<MzzAdapter.ViewHolder> {
    private List<MzBean> mzList;
    private Context context;

    public MzzAdapter(List<MzBean> mzList, Context context) {
        this.mzList = mzList;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The parent is passed with attachToRoot false so item_mz gets its layout params from the
        // RecyclerView, while attaching the row is left to RecyclerView itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_mz, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        MzBean mzBean = mzList.get(position);
        holder.tvChaptername.setText(mzBean.getChaptername());
        holder.tvName.setText(mzBean.getName());
    }

    @Override
    public int getItemCount() {
        return mzList.size();
    }

    /**
     * Looks up both text views once per inflated row, so binding a recycled row only sets text.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvChaptername, tvName;

        ViewHolder(View view) {
            super(view);
            tvChaptername = view.findViewById(R.id.tv_chaptername);
            tvName = view.findViewById(R.id.tv_name);
        }
    }
}
