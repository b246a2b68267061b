package com.gh.accelerator.core;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gh.accelerator.accplugin.R;

import java.util.List;

/**
 * The record list of the motion page: ItemDataSet's records, newest first, then one entry that
 * creates a new record. selectedIndex is the selected record's index.
 */
public class RecordAdapter extends RecyclerView.Adapter<RecordAdapter.Holder>
        implements ItemDataSet.ItemListListener {
    public static final int TYPE_RECORD = 0;
    public static final int TYPE_CREATE_NEW = 1;

    public final Activity activity;
    public final PluginViewLoader viewInflater;
    public List<RecordInfo> items;
    public int selectedIndex = -1;
    public ItemListener itemListener;
    public SelectionListener selectionListener;

    public RecordAdapter(Activity activity, PluginViewLoader viewInflater) {
        this.activity = activity;
        this.viewInflater = viewInflater;
        this.items = ItemDataSet.InstanceHolder.INSTANCE.items;
    }

    /**
     * The record at index, or null for an index outside the list.
     */
    public RecordInfo getItem(int index) {
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    /**
     * Repaints the record's entry; the state is passed on as the change's payload.
     */
    public void setItemState(int index, int state) {
        if (getItem(index) != null) {
            notifyItemChanged(index, state);
        }
    }

    @Override
    public int getItemCount() {
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position < items.size() ? TYPE_RECORD : TYPE_CREATE_NEW;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = viewInflater.createView(true,
                viewType == TYPE_RECORD ? R.layout.item_motion_record : R.layout.item_record_create_new);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        RecordInfo info = getItem(position);
        if (info == null) {
            // The create-new entry confirms the index -1.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectionListener != null) {
                        selectionListener.onSelectionConfirm(-1);
                    }
                }
            });
            return;
        }
        holder.nameText.setText(info.name);
        holder.loopInfoText.setText((info.loopCount < 1 ? "∞" : info.loopCount + "次") + " / "
                + info.loopInterval + "s");
        holder.selectedIcon.setSelected(position == selectedIndex);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = holder.getBindingAdapterPosition();
                if (selectionListener != null) {
                    selectionListener.onSelectionChanged(index);
                }
                // An item listener that takes the click leaves the confirmation to it.
                if ((itemListener == null || !itemListener.onItemClicked(index)) && selectionListener != null) {
                    selectionListener.onSelectionConfirm(index);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (itemListener != null) {
                    itemListener.onItemLongClicked(holder.getBindingAdapterPosition());
                }
                return true;
            }
        });
    }

    @Override
    public void onDataSetChanged(List<RecordInfo> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public void onItemInserted(List<RecordInfo> items, int index) {
        this.items = items;
        notifyItemInserted(index);
    }

    @Override
    public void onItemRemoved(List<RecordInfo> items, int index) {
        this.items = items;
        notifyItemRemoved(index);
    }

    @Override
    public void onItemMoved(List<RecordInfo> items, int fromIndex, int toIndex) {
        this.items = items;
        notifyItemMoved(fromIndex, toIndex);
        notifyItemChanged(toIndex);
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public TextView loopInfoText;
        public ImageView selectedIcon;

        public Holder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_item_record_name);
            loopInfoText = itemView.findViewById(R.id.tv_item_loop_info);
            selectedIcon = itemView.findViewById(R.id.iv_item_selected);
        }
    }

    public interface ItemListener {
        void onItemReplay(int index);

        void onItemLongClicked(int index);

        boolean onItemClicked(int index);
    }

    public interface SelectionListener {
        void onSelectionChanged(int index);

        void onSelectionConfirm(int index);

        void onSelectionCancel(int index);
    }
}
