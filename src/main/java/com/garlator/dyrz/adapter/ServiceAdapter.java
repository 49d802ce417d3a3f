package com.garlator.dyrz.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlator.dyrz.bean.ui.ServiceItemBean;
import com.garlator.dyrz.listener.MyItemClickListener;
import com.garlator.dyrz.utils.MResource;

import java.util.List;

/**
 * 认证服务菜单：每项一个图标和名称（布局 dyrz_service_item），点击交给 MyItemClickListener。
 */
public class ServiceAdapter extends RecyclerView.Adapter<ServiceAdapter.ViewHolder> {

    private final List<ServiceItemBean> mList;
    private MyItemClickListener mListener;

    public ServiceAdapter(List<ServiceItemBean> list) {
        mList = list;
    }

    public void setOnItemClickListener(MyItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(MResource.getIdByName(parent.getContext(), "layout", "dyrz_service_item"), parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        ServiceItemBean bean = mList.get(position);
        holder.icon.setImageResource(bean.getIconResId());
        holder.name.setText(bean.getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        final ImageView icon;
        final TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(MResource.getIdByName(itemView.getContext(), "id", "dyrz_item_icon"));
            name = (TextView) itemView.findViewById(MResource.getIdByName(itemView.getContext(), "id", "dyrz_item_name"));
        }
    }
}
