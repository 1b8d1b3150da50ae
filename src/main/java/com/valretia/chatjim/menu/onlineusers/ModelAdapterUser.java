/*
 * Shows a list of User records as rows with avatar, name, age and a premium tick, and turns taps
 * on a row into actions. A tap stores the user's server id in Config.pvUserId and opens
 * SendMessagesActivity with that user's details. A long press opens confirmation dialogs whose
 * choices depend on Config.loadNazer. Those dialogs end in sendReportPerson, sendReportPersonNazer
 * or sendBlockPersonNazer, each emitting a JSON event with two user ids over the static
 * InsertNameActivity.socket. The adapter keeps a reference to the caller's list, so changes to
 * that list show only once RecyclerView is notified.
 */
package com.valretia.chatjim.menu.onlineusers;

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
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;
import com.squareup.picasso.Picasso;
import com.valretia.chatjim.Config;
import com.valretia.chatjim.InsertNameActivity;
import com.valretia.chatjim.R;
import com.valretia.chatjim.classes.User;
import com.valretia.chatjim.menu.direct.SendMessagesActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ModelAdapterUser extends RecyclerView.Adapter<ModelAdapterUser.Viewholder> {

    /**
     * Used for inflating rows, Picasso loads, dialogs, Config lookups and starting the chat
     * screen; the tap handler casts it to Activity, so it must be one.
     */
    private Context context;

    /**
     * Read by index on every bind and every tap or long press; its size is the item count.
     */
    private List<User> listdata;


    public ModelAdapterUser(Context context, List<User> listdata) {
        this.context = context;
        this.listdata = listdata;
    }

    int[] types = { R.drawable.adduser};
    String[] typesString = {"متفرقه"};

    @Override
    public ModelAdapterUser.Viewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Passing the parent with attachToRoot false gives the row the parent's layout params
        // while leaving RecyclerView to attach the view itself.
        View listItem = layoutInflater.inflate(R.layout.each_of_users, parent, false);
        return new ModelAdapterUser.Viewholder(listItem);
    }


    @Override
    public void onBindViewHolder(final ModelAdapterUser.Viewholder holder, final int position) {
        User myListData = listdata.get(position);
        holder.tvName.setText(myListData.getUserName());
        holder.tvAge.setText(myListData.getAge());



            holder.tvName.setText(listdata.get(position).getUserName());

        // A premium value of "1" shows the tick and "0" hides it.
        if (listdata.get(position).getPremium().equals("1")){
            holder.ivPreium.setVisibility(View.VISIBLE);
        }else if (listdata.get(position).getPremium().equals("0")) {
            holder.ivPreium.setVisibility(View.GONE);
        }
            holder.tvName.setText(listdata.get(position).getUserName());
        // An age of "0" marks a hidden age and is replaced by a fixed notice; any other value is
        // shown with a suffix appended, so "25" becomes "25" followed by that suffix.
        if (listdata.get(position).getAge().equals("0")){
            holder.tvAge.setText("کابر سن خود را مخفی کرده");
        }else {
            holder.tvAge.setText(listdata.get(position).getAge() + " ساله");
        }
            // Picasso fetches the picture link in the background and sets it on the avatar when it
            // arrives.
            Picasso.with(context).load(listdata.get(position).getPiclink()).into(holder.ivPro);


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The chosen user's server id goes into static Config state before the chat screen
                // starts, so code reading Config.pvUserId sees this user.
                Config.pvUserId=listdata.get(position).getServerId();
                Config.pvUserId=listdata.get(position).getServerId();
                Intent intent=new Intent(context,SendMessagesActivity.class);
                intent.putExtra("userid",listdata.get(position).getServerId());
                intent.putExtra("username",listdata.get(position).getUserName());
                intent.putExtra("gender",listdata.get(position).getGender());
                intent.putExtra("age",listdata.get(position).getAge());
                intent.putExtra("city",listdata.get(position).getCity());
                intent.putExtra("piclink",listdata.get(position).getPiclink());
                // Premium "0" sends Config.coinOnline as the type; any other value, including "1",
                // sends Config.coinPremium.
                if (listdata.get(position).getPremium().equals("0"))
                intent.putExtra("type",Config.coinOnline);
                else
                    intent.putExtra("type",Config.coinPremium);
                // The avatar is paired with the transition name ivtransition so it animates as a
                // shared element into the next screen.
                Pair[] pair=new Pair[1];
                pair[0]=new Pair<View,String>(holder.ivPro,"ivtransition");
                ActivityOptions options=ActivityOptions.makeSceneTransitionAnimation((Activity) context,pair);
                context.startActivity(intent,options.toBundle());
            }
        });


        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // When Config.loadNazer returns 1, the dialog offers a warning or a block; any
                // other value gets the plain report dialog.
                if (Config.loadNazer(context) == 1) {
                    new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText("توجه")
                            .setContentText("آیا اسم یا تصویر کاربر نا مناسب است ؟")
                            .setCancelText("تذکر")
                            .setConfirmText("بلاک")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    // The first dialog closes before a second confirmation opens,
                                    // so a block takes two confirmations and is emitted only from
                                    // the second one.
                                    sweetAlertDialog.cancel();
                                    new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                                            .setTitleText("مسدودی کاربر")
                                            .setContentText("مطمئنی باید بلاکش کنی؟ اول بهش تذکر دادی؟ بعدا نمیتونی از بلاکی درش بیاری و باید به مدیریت پیام بدی")
                                            .setCancelText("بیخیال شدم")
                                            .setConfirmText("آره بلاکش کن")
                                            .showCancelButton(true)
                                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                    sweetAlertDialog.cancel();
                                                }
                                            })
                                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                    sweetAlertDialog.cancel();
                                                    // Only the second dialog's confirm emits
                                                    // block_nazer; its cancel just dismisses it.
                                                    sendBlockPersonNazer(listdata.get(position).getServerId());
                                                }
                                            })
                                            .show();


                                }
                            }).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            // In this dialog the cancel button is the warning action rather than a
                            // dismissal: it closes the dialog and emits tazakor_nazer.
                            sweetAlertDialog.cancel();
                            sendReportPersonNazer(listdata.get(position).getServerId());
                        }
                    })
                            .show();
                } else {
                    new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText("توجه")
                            .setContentText("آیا اسم یا تصویر کاربر نا مناسب است و قصد ارسال تخلف این کاربر را دارید؟")
                            .setCancelText("خیر")
                            .setConfirmText("ارسال تخلف")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.cancel();
                                    // Users without the loadNazer flag can only send a report
                                    // event for this row's server id.
                                    sendReportPerson(listdata.get(position).getServerId());
                                }
                            }).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.cancel();
                        }
                    })
                            .show();
                }

                // Returning true consumes the long press, so the tap listener does not also open
                // the chat.
                return true;
            }
        });


    }



    @Override
    public int getItemCount() {
        return listdata.size();
    }


    public class Viewholder extends RecyclerView.ViewHolder {

        CircleImageView ivPro;
        ImageView ivPreium;
        TextView tvName,tvAge;

        /**
         * Looks up the row's views once per inflated row, so each bind reuses them without
         * searching the layout again.
         */
        public Viewholder(View itemView) {
            super(itemView);

            ivPro = itemView.findViewById(R.id.iv);
            ivPreium = itemView.findViewById(R.id.iv_tick);
            tvName = itemView.findViewById(R.id.tv_username);
            tvAge = itemView.findViewById(R.id.tv_age);
        }
    }

    /**
     * Emits report_user with the current user's id from Config.loadId as userid1 and the reported
     * user's server id as userid2.
     */
    void sendReportPerson(String userid) {
        JSONObject mJSONObject = new JSONObject();
        try {
            mJSONObject.put("userid1", Config.loadId(context));
            mJSONObject.put("userid2", userid);

            // The static socket from InsertNameActivity is used directly, so it must already be
            // set up before any row is long-pressed.
            InsertNameActivity.socket.emit("report_user", mJSONObject);


        } catch (JSONException e) {
            // A JSONException is only printed; the event is then never emitted and the caller is
            // not told.
            e.printStackTrace();
        }

    }

    /**
     * Sends the warning event with the same userid1 and userid2 fields as the report.
     */
    void sendReportPersonNazer(String userid) {
        JSONObject mJSONObject = new JSONObject();
        try {
            mJSONObject.put("userid1", Config.loadId(context));
            mJSONObject.put("userid2", userid);

            InsertNameActivity.socket.emit("tazakor_nazer", mJSONObject);
            // The toast appears only after emit returns without a JSONException having been
            // thrown.
            Toast.makeText(context, "تذکر داده شد", Toast.LENGTH_SHORT).show();


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends the block event with the same two-id payload; there is no confirmation toast here.
     */
    void sendBlockPersonNazer(String userid) {
        JSONObject mJSONObject = new JSONObject();
        try {
            mJSONObject.put("userid1", Config.loadId(context));
            mJSONObject.put("userid2", userid);

            InsertNameActivity.socket.emit("block_nazer", mJSONObject);


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

}
