/*
 * Binds the conversation list. Each row shows the partner's name, unread badge, last message, the
 * time taken from epoch milliseconds, a status icon and an avatar loaded with Picasso. Tapping a
 * row stores the partner id in Config.pvUserId and starts SendMessagesActivity with the row's
 * details as extras. The start uses a shared-element transition on the avatar, which needs the
 * adapter's context to be an Activity.
 */
package com.valretia.chatjim.menu.direct;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.valretia.chatjim.Config;
import com.valretia.chatjim.R;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ModelAdapterPv extends RecyclerView.Adapter<ModelAdapterPv.Viewholder> {
    private Context context;
    private List<DataModelPv> listdata;
    boolean flag;


    public ModelAdapterPv(Context context, List<DataModelPv> listdata) {
        this.context = context;
        this.listdata = listdata;
    }

    @Override
    public Viewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View v = layoutInflater.inflate(R.layout.each_of_pv, parent, false);
        Viewholder viewholder = new Viewholder(v);
        return viewholder;
    }

    @Override
    public void onBindViewHolder(Viewholder holder, int position) {
        final DataModelPv dataModel = listdata.get(position);
        holder.tvName.setText(dataModel.getName());
        // The unread count is text; it is shown as given and compared with "0" further down to
        // decide whether the badge is shown.
        holder.tvUnReadMassage.setText(dataModel.getUnReadMessageCount());
        holder.tvLastMessage.setText(dataModel.getLastMessage());
        Calendar calendar=Calendar.getInstance();
        // There is no fallback here: time1 must parse as a long of epoch milliseconds, shown as
        // zero-padded local hours and minutes, for example "09:05".
        calendar.setTimeInMillis(Long.parseLong(dataModel.getTime1()));
        Date today=calendar.getTime();
        String time=String.format("%02d:%02d",today.getHours(),today.getMinutes());
        holder.tvTime.setText(time);


        // Status "1" shows check and "2" shows check2, while "3" and "4" hide the icon. Any other
        // value, "0" included, keeps the recycled holder's last icon state.
        if (dataModel.getStatus().equals("1")) {
            holder.ivCheck.setImageResource(R.drawable.check);
            holder.ivCheck.setVisibility(View.VISIBLE);

        } else if (dataModel.getStatus().equals("2")) {
            holder.ivCheck.setImageResource(R.drawable.check2);
            holder.ivCheck.setVisibility(View.VISIBLE);

        } else if (dataModel.getStatus().equals("3")) {
            holder.ivCheck.setVisibility(View.GONE);
        } else if (dataModel.getStatus().equals("4")) {
            holder.ivCheck.setVisibility(View.GONE);
        }

        // Loaded asynchronously, so the avatar can appear after binding has finished.
        Picasso.with(context)
                .load(dataModel.getPicLink())
                .into(holder.ivPro);


        // INVISIBLE rather than GONE keeps the badge's space, so the row layout does not shift
        // when the count is "0".
        if (dataModel.getUnReadMessageCount().equals("0")) {
            holder.tvUnReadMassage.setVisibility(View.INVISIBLE);
        } else {
            holder.tvUnReadMassage.setVisibility(View.VISIBLE);
        }


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the partner id in Config.pvUserId before the chat screen opens.
                Config.pvUserId=dataModel.getUserId();


                Intent intent = new Intent(context, SendMessagesActivity.class);
                intent.putExtra("userid", dataModel.getUserId());
                intent.putExtra("username", dataModel.getName());
                // Gender, age and city are always sent as the fixed text "unknow", and type is
                // Config.coinPremium turned into a string.
                intent.putExtra("gender", "unknow");
                intent.putExtra("age", "unknow");
                intent.putExtra("city", "unknow");
                intent.putExtra("piclink", dataModel.getPicLink());
                intent.putExtra("type", ""+Config.coinPremium);


                // The avatar view is paired with the transition name "ivtransition", which the
                // target screen must give to its matching view for the shared-element animation.
                Pair<View, String> p1 = new Pair<View, String>(holder.ivPro, "ivtransition");
                ActivityOptions options = ActivityOptions
                        .makeSceneTransitionAnimation((Activity) context, p1);
                context.startActivity(intent, options.toBundle());


            }
        });


    }


    @Override
    public int getItemCount() {
        return listdata.size();
    }

    public class Viewholder extends RecyclerView.ViewHolder {
        ImageView ivPro, ivCheck;
        TextView tvName, tvLastMessage, tvTime, tvUnReadMassage;


        public Viewholder(View itemView) {
            super(itemView);
            ivPro = itemView.findViewById(R.id.iv_profile_image);
            ivCheck = itemView.findViewById(R.id.iv_check);
            tvName = itemView.findViewById(R.id.tv_name);
            tvLastMessage = itemView.findViewById(R.id.tv_last_massage);
            tvTime = itemView.findViewById(R.id.tv_time);
            tvUnReadMassage = itemView.findViewById(R.id.tv_unread_massage);

        }
    }
}
