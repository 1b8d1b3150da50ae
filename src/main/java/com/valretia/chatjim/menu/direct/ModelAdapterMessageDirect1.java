/*
 * Binds the messages of one chat to RecyclerView rows. Each row shows the text, an optional pulse
 * animation, the time, like and status icons, a quoted reply, and alignment and colour chosen by
 * sender. Replies and scrolling reach outside the adapter: they write to SendMessagesActivity's
 * static reply views, refid and rv, so that activity must be set up before a row is tapped.
 * Deleting a message removes it from the database, then from the shared list, then rebinds every
 * row.
 */
package com.valretia.chatjim.menu.direct;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valretia.chatjim.Config;
import com.valretia.chatjim.InsertNameActivity;
import com.valretia.chatjim.R;
import com.valretia.chatjim.classes.Message;

import de.mrapp.android.bottomsheet.BottomSheet;

import hani.momanii.supernova_emoji_library.Helper.EmojiconTextView;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ModelAdapterMessageDirect1 extends RecyclerView.Adapter<ModelAdapterMessageDirect1.Viewholder> {
    private Context context;
    private List<Message> listdata;
    private String userName;
    boolean doubleBackToExitPressedOnce = false;


    /**
     * The list is kept by reference, so the delete action's remove also changes the caller's list.
     */
    public ModelAdapterMessageDirect1(Context context, List<Message> listdata, String userName) {
        this.context = context;
        this.userName = userName;
        this.listdata = listdata;
    }

    @Override
    public Viewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Every row uses the same layout; viewType is ignored.
        View v = layoutInflater.inflate(R.layout.each_of_message, parent, false);
        Viewholder viewholder = new Viewholder(v);
        return viewholder;
    }

    @Override
    public void onBindViewHolder(Viewholder holder, int position) {
        // Declared final so that the click listeners created below can use it.
        final Message message = listdata.get(position);
        holder.tvMessage.setText(message.getMessage1());

        // The sender text is filled here, but the sender view is hidden further down for every
        // row.
        holder.tvSender.setText(message.getSender());
        // A reused holder stops the pulse of the message it showed before.
        if (holder.scaleAnim != null) {
            holder.scaleAnim.cancel();
            holder.tvMessage.setScaleX(1f);
            holder.tvMessage.setScaleY(1f);
        }
        // Only a message that is exactly this one character (written as a surrogate pair) pulses.
        // It scales to 0.8 and back every 301 ms, repeating until the holder shows another message.
        if (message.getMessage1().equals("\uD83D\uDE0D")) {
            PropertyValuesHolder scaleXHolder = PropertyValuesHolder.ofFloat("scaleX", 0.8f);
            PropertyValuesHolder scaleYHolder = PropertyValuesHolder.ofFloat("scaleY", 0.8f);
            ObjectAnimator scaleAnim = ObjectAnimator.ofPropertyValuesHolder(holder.tvMessage, scaleXHolder, scaleYHolder);
            scaleAnim.setDuration(301);
            scaleAnim.setRepeatCount(ObjectAnimator.INFINITE);
            scaleAnim.setRepeatMode(ObjectAnimator.REVERSE);
            scaleAnim.start();
            holder.scaleAnim = scaleAnim;
        }


        // time1 holds epoch milliseconds as text. If it does not parse, the time view is left empty.
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(Long.parseLong(message.getTime1()));
            Date date = calendar.getTime();
            // Hours and minutes come from the device's local time and are zero-padded; 9 h 5 min
            // shows as "09:05".
            holder.tvTime.setText(String.format("%02d:%02d", date.getHours(), date.getMinutes()));
        } catch (Exception e) {
            holder.tvTime.setText("");
        }
        // A like1 value of "0" hides the like icon; any other value shows it.
        if (message.getLike1().equals("0")) {
            holder.ivLike.setVisibility(View.GONE);
        } else {
            holder.ivLike.setVisibility(View.VISIBLE);
        }

        // Status "0" shows the time drawable, "1" check and "2" check2, while "3" and "4" hide the
        // icon. Any other value leaves the icon as the recycled holder last had it.
        if (message.getStatus().equals("0")) {
            holder.ivStatus.setImageResource(R.drawable.time);
            holder.ivStatus.setVisibility(View.VISIBLE);
        } else if (message.getStatus().equals("1")) {
            holder.ivStatus.setImageResource(R.drawable.check);
            holder.ivStatus.setVisibility(View.VISIBLE);

        } else if (message.getStatus().equals("2")) {
            holder.ivStatus.setImageResource(R.drawable.check2);
            holder.ivStatus.setVisibility(View.VISIBLE);

        } else if (message.getStatus().equals("3")) {
            holder.ivStatus.setVisibility(View.GONE);
        }
        if (message.getStatus().equals("4")) {
            holder.ivStatus.setVisibility(View.GONE);
        }


        // Show the quoted message this one replies to; one not in the list leaves the quote empty
        holder.tvReplyName.setText("");
        holder.tvReplyMassege.setText("");
        // Searches from the end of the list for the message whose msgId equals this refId, and
        // stops at the first match. The quoted name is the local user's stored name when that
        // message's sender is "0", and otherwise the userName passed to the constructor.
        for (int i = listdata.size() - 1; i >= 0; i--) {
            if (listdata.get(i).getMsgId().equals(message.getRefId())) {
                if (listdata.get(i).getSender().equals("0")) {

                    holder.tvReplyName.setText(Config.loadUserName(context));
                } else {
                    holder.tvReplyName.setText(userName);

                }

                holder.tvReplyMassege.setText(listdata.get(i).getMessage1());
                break;
            }
        }
        holder.tvSender.setVisibility(View.GONE);
        // A refId that contains a hyphen hides the quote box; any other refId shows it, even when
        // the search found no match.
        if (message.getRefId().contains("-")) {

            holder.liReply.setVisibility(View.GONE);
        } else {
            holder.liReply.setVisibility(View.VISIBLE);

        }


        // Sender "0" rows are right-aligned with a 130 px left margin, and all other rows are
        // left-aligned with a 130 px right margin. Each branch builds new LayoutParams, so a
        // recycled row never keeps the other side's margins.
        if (message.getSender().equals("0")) {

            holder.liAll.setGravity(Gravity.RIGHT);
            int color = Color.parseColor("#FFF3E0");
            holder.liColor.setBackgroundColor(color);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(130, 10, 10, 10);
            holder.liAll.setLayoutParams(layoutParams);

        } else {

            holder.liAll.setGravity(Gravity.LEFT);
            int colors = Color.parseColor("#FFF8E1");
            holder.liColor.setBackgroundColor(colors);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(10, 10, 130, 10);
            holder.liAll.setLayoutParams(layoutParams);


        }
        holder.liReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same backward search, and scrolls the activity's list to that index;
                // list index and adapter position match because rows are bound by index into
                // listdata.
                for (int i = listdata.size() - 1; i >= 0; i--) {
                    if (listdata.get(i).getMsgId().equals(message.getRefId())) {
                        SendMessagesActivity.rv.smoothScrollToPosition(i);
                        break;
                    }
                }
            }
        });


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap opens a bottom sheet with reply, copy and delete items, whose ids are 1, 3
                // and 4.
                new BottomSheet.Builder(context)
                        .setTitle("")
                        .addItem(1, "پاسخ", context.getResources().getDrawable(R.drawable.reply))

                        .addItem(3, "کپی", context.getResources().getDrawable(R.drawable.copy))
                        .addItem(4, "حذف", context.getResources().getDrawable(R.drawable.delete))
                        .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // The item id given to addItem comes back here as the id argument
                                // and picks the action.
                                int type = (int) id;

                                switch (type) {
                                    case 1:

                                        String tag = message.getMessage1();
                                        if (message.getSender().equals("0")) {
                                            // Reply fills SendMessagesActivity's static preview,
                                            // using the same name rule as the quote above, stores
                                            // this message's id in its static refid and shows the
                                            // reply bar.
                                            SendMessagesActivity.tvReplyName.setText(Config.loadUserName(context));
                                        } else {
                                            SendMessagesActivity.tvReplyName.setText(userName);

                                        }


                                        SendMessagesActivity.tvReplyMassage.setText(message.getMessage1());
                                        SendMessagesActivity.refid = message.getMsgId();
                                        SendMessagesActivity.liReply.setVisibility(View.VISIBLE);
                                        break;

                                    case 3:
                                        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                                        // "twitter" is only the label of the clip; the copied text
                                        // is the message body.
                                        ClipData clip = ClipData.newPlainText("twitter", message.getMessage1());
                                        clipboard.setPrimaryClip(clip);
                                        break;
                                    case 4:
                                        // The row is deleted from the database first, then the
                                        // same object is removed from the list.
                                        // notifyDataSetChanged then rebinds every row, so
                                        // positions after the removed one shift up by one.
                                        InsertNameActivity.dbHandler.deleteRowMessage(message.getMsgId());
                                        listdata.remove(message);
                                        notifyDataSetChanged();
                                        break;


                                    default:
                                        break;
                                }
                            }
                        }).create().show();
            }
        });


    }

    @Override
    public int getItemCount() {
        // Follows listdata directly, so a deletion is reflected in the count.
        return listdata.size();
    }

    /**
     * scaleAnim starts null and is set only when a pulsing message is bound. onBindViewHolder
     * cancels it and resets the scale before the holder is reused.
     */
    public class Viewholder extends RecyclerView.ViewHolder {
        LinearLayout liGravity, liAll, liColor;
        TextView tvSender, tvTime, tvReplyMassege, tvReplyName;
        EmojiconTextView tvMessage;
        LinearLayout liReply;
        ImageView ivStatus, ivLike;
        ObjectAnimator scaleAnim;


        public Viewholder(View itemView) {
            super(itemView);
            liGravity = itemView.findViewById(R.id.li_gravity);
            liAll = itemView.findViewById(R.id.li_all);
            liColor = itemView.findViewById(R.id.li_color);
            tvSender = itemView.findViewById(R.id.tv_sender_name);
            tvTime = itemView.findViewById(R.id.tv_time);
            tvReplyMassege = itemView.findViewById(R.id.tv_reply_massege);
            tvReplyName = itemView.findViewById(R.id.tv_reply_name);
            tvMessage = itemView.findViewById(R.id.tv_message);
            liReply = itemView.findViewById(R.id.li_reply);
            ivStatus = itemView.findViewById(R.id.iv_status);
            ivLike = itemView.findViewById(R.id.iv_like);

        }
    }
}
