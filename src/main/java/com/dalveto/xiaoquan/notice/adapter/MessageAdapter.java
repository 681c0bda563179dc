/*
 * RecyclerView adapter that shows ten rows of the join-space layout, each bound to the same
 * default avatar and the same fixed name, message and status texts. It holds no data list, so its
 * count and contents never change. Holder looks up the four views once per inflated row, so
 * binding only has to set them.
 */
package com.dalveto.xiaoquan.notice.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalveto.xiaoquan.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.Holder> {

    private Context mContext;
    private LayoutInflater mInflater;

    public MessageAdapter(Context context){
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null parent, the root's layout_ attributes have no parent to be resolved against,
        // so they are not applied.
        View view = mInflater.inflate(R.layout.recyclerview_item_join_space, null);
        Holder holder = new Holder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.headImageView.setImageResource(R.drawable.default_img);
        holder.nameTextView.setText("快到碗里来");
        holder.messageTextView.setText("在13:00申请加入一起来海");
        holder.statusTextView.setText("已同意");
    }

    @Override
    public int getItemCount() {
        // Fixed at ten and independent of any data, so onBindViewHolder is called for positions 0
        // to 9.
        return 10;
    }

    class Holder extends RecyclerView.ViewHolder{


        private CircleImageView headImageView;
        private TextView nameTextView;
        private TextView messageTextView;
        private TextView statusTextView;

        public Holder(View itemView) {
            super(itemView);

            headImageView = (CircleImageView) itemView.findViewById(R.id.headImageView);
            nameTextView = (TextView) itemView.findViewById(R.id.nameTextView);
            messageTextView = (TextView) itemView.findViewById(R.id.messageTextView);
            statusTextView = (TextView) itemView.findViewById(R.id.statusTextView);
        }
    }
}
