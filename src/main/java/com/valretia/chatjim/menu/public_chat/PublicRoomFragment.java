/*
 * Runs the public chat room: it loads stored public messages into a RecyclerView, appends each
 * message_recive_public socket event to the same list, and emits typed text as
 * message_send_public. A reply target can be picked by swiping a row right or from the row's
 * action sheet. It is held in refid and shown in the reply strip until the next send or until the
 * strip is closed. The fragment's messages list is shared by the swipe handler, the socket
 * listener, the scroll logic and the inner adapter, which holds the same list object, so adding to
 * it and notifying the adapter is enough to show a new row. The socket listener is registered in
 * onCreateView and removed in onDestroyView; the moderator actions in the action sheet emit
 * report, warning and block events through the same socket.
 */
package com.valretia.chatjim.menu.public_chat;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.nkzawa.emitter.Emitter;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;
import com.valretia.chatjim.Config;
import com.valretia.chatjim.InsertNameActivity;
import com.valretia.chatjim.R;
import com.valretia.chatjim.classes.Message;
import com.valretia.chatjim.classes.User;
import com.valretia.chatjim.menu.direct.SendMessagesActivity;

import de.mrapp.android.bottomsheet.BottomSheet;

import hani.momanii.supernova_emoji_library.Actions.EmojIconActions;
import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;
import hani.momanii.supernova_emoji_library.Helper.EmojiconTextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PublicRoomFragment extends Fragment {
    View view;
    /**
     * Static and reassigned on each onCreateView, so it refers to the list view of the most
     * recently created fragment view.
     */
    public static RecyclerView rv;
    ImageView btn;
    EmojiconEditText et;
    ImageView ivEmoji, ivCloseReply;
    LinearLayout liReply1;
    View rootView;
    EmojIconActions emojIcon;
    TextView tvReplyMassage, tvReplyName;
    Message message = new Message();

    User user = new User();
    String temp = "";
    Message message2 = new Message();
    /**
     * Rows shown in the room, in arrival order; a sender of "0" marks the local user's own
     * messages. In onCreateView it is replaced by the stored public messages, and the adapter
     * keeps that same list object.
     */
    List<Message> messages = new ArrayList<>();
    private ModelAdapterMessagePublic mAdapter;
    public static List<Message> messageList = new ArrayList<>();

    /**
     * Message id of the current reply target, or "-1" when there is none; sent as refid with the
     * next message and reset to "-1" after sending or when the reply strip is closed.
     */
    String refid = "-1";
    RelativeLayout rlDown;
    /**
     * Kept in a field so onDestroyView can remove this exact listener from the shared socket.
     */
    private Emitter.Listener onMessageRecivePublic;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_send_message_public, container, false);
        btn = view.findViewById(R.id.btn_send);
        rv = view.findViewById(R.id.rv);
        ivEmoji = view.findViewById(R.id.iv_emoji);
        et = view.findViewById(R.id.emojicon_edit_text);
        liReply1 = view.findViewById(R.id.li_reply);
        tvReplyMassage = view.findViewById(R.id.tv_reply_massege);
        tvReplyName = view.findViewById(R.id.tv_reply_name);
        ivCloseReply = view.findViewById(R.id.iv_close_reply);
        rlDown = view.findViewById(R.id.rl_down);

        // The jump-to-bottom button starts hidden; the scroll listener shows it once the list is
        // more than three items from the end.
        rlDown.setVisibility(View.GONE);
        // Right swipes only, with no drag directions. The row is not removed; the swipe only
        // selects the reply target.
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT) {

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
                // Swiping a message selects it as the reply target
                String msg = messages.get(viewHolder.getAdapterPosition()).getMessage1();
                // A sender of "0" is the local user, whose name comes from saved config rather
                // than from the message.
                if (messages.get(viewHolder.getAdapterPosition()).getSender().equals("0")) {
                    tvReplyName.setText(Config.loadUserName(getActivity()));
                } else {
                    tvReplyName.setText(messages.get(viewHolder.getAdapterPosition()).getUserId());
                }

                tvReplyMassage.setText(messages.get(viewHolder.getAdapterPosition()).getMessage1());
                refid = messages.get(viewHolder.getAdapterPosition()).getMsgId();
                liReply1.setVisibility(View.VISIBLE);

                // ItemTouchHelper leaves a swiped row moved out of view, so every row is rebound
                // after a short delay to draw it back in place.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.notifyDataSetChanged();
                    }
                }, 200);

            }
        };

        //Attaching ItemTouchHelper to RecyclerView
        new ItemTouchHelper(simpleItemTouchCallback).attachToRecyclerView(rv);
        rootView = view.findViewById(R.id.root_view);
        // Binds the emoji picker to the input field, with rootView as its anchor, and enables it
        // with ShowEmojIcon.
        emojIcon = new EmojIconActions(getActivity(), rootView, et, ivEmoji);
        emojIcon.ShowEmojIcon();

        ivCloseReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the strip drops the reply target, so the next message is sent with refid
                // "-1".
                liReply1.setVisibility(View.GONE);
                refid = "-1";

            }
        });

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Rejects text that is empty or only whitespace, and then text over 500
                // characters. The length check counts the untrimmed text, so leading and trailing
                // spaces count toward the limit even though they are trimmed before sending.
                if (!containsNonWhitespaceChar(et.getText().toString())) {
                    Toast.makeText(getActivity(), "پیام خالی است", Toast.LENGTH_SHORT).show();
                } else if (et.getText().toString().length() > 500) {
                    Toast.makeText(getActivity(), "پیام خیلی طولانی است. حداکثر ساز مجاز ۵۰۰ کارکتر", Toast.LENGTH_SHORT).show();

                } else {
                    SendMessge();
                }

            }
        });

        // Any exception while registering, such as a null socket, is swallowed, and the room then
        // receives no live messages.
        try {
            // Each incoming public message is parsed and appended on the UI thread. Own messages
            // are recognised by comparing the payload userid with the saved id and are stored with
            // sender "0". Others keep their userid as sender, while the payload's sender field
            // (the display name) goes into userId.
            InsertNameActivity.socket.on("message_recive_public", onMessageRecivePublic = new Emitter.Listener() {

                @Override
                public void call(final Object... args) {
                    try {
                        // If the fragment is detached, getActivity() returns null; the
                        // NullPointerException is only logged, and the event is dropped.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                JSONObject data;
                                data = (JSONObject) args[0];
                                try {
                                    Message message = new Message();
                                    message = new Message();
                                    message.setMsgId("0");
                                    message.setUserId(data.getString("sender"));
                                    if (data.getString("userid").equals(Config.loadId(getActivity()))) {
                                        message.setSender("0");
                                    } else {
                                        message.setSender(data.getString("userid"));
                                    }
                                    // The refid from the payload is what onBindViewHolder matches
                                    // against msgId to fill in the quoted reply.
                                    message.setRefID(data.getString("refid"));
                                    message.setMsgId(data.getString("msgid"));
                                    message.setMessage(data.getString("txt"));
                                    messages.add(message);
                                    mAdapter.notifyDataSetChanged();
                                    LinearLayoutManager mLayoutManager = (LinearLayoutManager) rv.getLayoutManager();
                                    int iScrollPos = mLayoutManager.findLastVisibleItemPosition();
                                    // Follow new messages only when the list was already at the bottom
                                    if (messages.size() == iScrollPos + 2) {
                                        // For example, with 10 messages and index 9 last visible,
                                        // the new message makes the size 11 = 9 + 2, so the list
                                        // scrolls to index 10. If only index 6 was visible, the
                                        // position is kept.
                                        rv.smoothScrollToPosition(messages.size() - 1);
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                    } catch (NullPointerException e) {
                        Log.e("222222", "call: " + e.toString());
                        Log.d("Taaag", "bbb");
                    }
                }
            });

        } catch (Exception e) {

        }

        rlDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumps to the newest message, at index size - 1.
                rv.smoothScrollToPosition(messages.size() - 1);
            }
        });

        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager mLayoutManager = (LinearLayoutManager) rv.getLayoutManager();
                int iScrollPos = mLayoutManager.findLastVisibleItemPosition();

                // With 20 messages and index 15 last visible the gap is 5, so the button shows; at
                // index 17 the gap is 3 and it hides. This is re-evaluated only when the scroll
                // state changes, not when a message arrives.
                if (messages.size() - iScrollPos > 3) {
                    rlDown.setVisibility(View.VISIBLE);
                } else {
                    rlDown.setVisibility(View.GONE);
                }

            }

        });
        // The old list is cleared before the stored messages are loaded. The socket listener above
        // reads the messages field each time an event runs, so it appends to this freshly loaded
        // list, which the new adapter also holds.
        messages.clear();
        messages = InsertNameActivity.dbHandler.getAllPublicMessages();

        mAdapter = new ModelAdapterMessagePublic(getActivity(), messages);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        rv.setLayoutManager(mLayoutManager);
        rv.setItemAnimator(new DefaultItemAnimator());

        rv.setAdapter(mAdapter);


        return view;
    }

    /**
     * Binds each Message to an each_of_message row. It sets the text, the sender name, the quoted
     * reply, and the alignment and colour by sender, and adds tap handlers for opening a direct
     * chat and the action sheet.
     */
    public class ModelAdapterMessagePublic extends RecyclerView.Adapter<ModelAdapterMessagePublic.Viewholder> {


        /**
         * Same list object as the fragment's messages, so rows appended there appear after
         * notifyDataSetChanged.
         */
        private List<Message> listdata;
        private Context context;

        public ModelAdapterMessagePublic(Context context, List<Message> listdata) {
            this.context = context;
            this.listdata = listdata;

        }


        @Override
        public Viewholder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            View view = layoutInflater.inflate(R.layout.each_of_message, parent, false);
            return new Viewholder(view);


        }


        @Override
        public void onBindViewHolder(final Viewholder holder, final int position) {
            final Message dataModel = listdata.get(position);


            holder.tvMessage.setText(dataModel.getMessage1());
            // For these messages, getUserId holds the sender's display name, as set by the socket
            // listener.
            holder.tvSender.setText(dataModel.getUserId());

            // Fill the quoted part with the message this one replies to; one not in the list leaves it empty
            holder.tvReplyName.setText("");
            holder.tvReplyMassege.setText("");
            // Scans from newest to oldest, so the most recent message whose msgId matches this
            // message's refId is quoted.
            for (int i = listdata.size() - 1; i >= 0; i--) {
                if (listdata.get(i).getMsgId().equals(dataModel.getRefId())) {
                    if (listdata.get(i).getSender().equals("0")) {
                        holder.tvReplyName.setText(Config.loadUserName(context));
                    } else {
                        holder.tvReplyName.setText(listdata.get(i).getUserId());
                    }
                    holder.tvReplyMassege.setText(listdata.get(i).getMessage1());

                    break;
                }

            }

            // Own messages hide the sender name, since it would be the local user.
            if (dataModel.getSender().equals("0")) {
                holder.tvSender.setVisibility(View.GONE);
            } else {
                holder.tvSender.setVisibility(View.VISIBLE);
            }

            // A refid of "-1" marks a message that is not a reply; any refId containing a dash
            // hides the quote block.
            if (dataModel.getRefId().contains("-")) {
                holder.liReply.setVisibility(View.GONE);

            } else {
                holder.liReply.setVisibility(View.VISIBLE);

            }

            // Own messages are right-aligned with a 130 px left margin, and others are
            // left-aligned with the 130 px margin on the right, each with its own background
            // colour. The layout params are rebuilt on every bind because recycled rows may carry
            // the other layout.
            if (dataModel.getSender().equals("0")) {
                holder.liAll.setGravity(Gravity.RIGHT);
                int bgcolor = Color.parseColor("#FFF3E0");
                holder.liColor.setBackgroundColor(bgcolor);


                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(130, 10, 10, 10);
                holder.liAll.setLayoutParams(params);
            } else {
                holder.liAll.setGravity(Gravity.LEFT);

                int bgcolor = Color.parseColor("#FFF8E1");
                holder.liColor.setBackgroundColor(bgcolor);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(10, 10, 130, 10);
                holder.liAll.setLayoutParams(params);
            }


            // Tapping the quote scrolls to the quoted message, found with the same newest-first
            // search; nothing happens if that message is not in the list.
            holder.liReply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    for (int i = listdata.size() - 1; i >= 0; i--) {
                        if (listdata.get(i).getMsgId().equals(dataModel.getRefId())) {

                            rv.smoothScrollToPosition(i);
                            break;
                        }

                    }

                }
            });

            holder.tvSender.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens a direct chat with the sender. The picture link comes from the local
                    // database only when that user is marked online; otherwise Config.unFindImage
                    // is passed. Config.pvUserId is set to the same user id before the activity
                    // starts.
                    String tempPic = Config.unFindImage;
                    if (InsertNameActivity.dbHandler.getIsUserOnlineByUserId(listdata.get(position).getSender())) {
                        tempPic = InsertNameActivity.dbHandler.getUserByUserId(listdata.get(position).getSender()).getPiclink();
                    }


                    Config.pvUserId = listdata.get(position).getSender();
                    Intent intent = new Intent(context, SendMessagesActivity.class);
                    intent.putExtra("userid", listdata.get(position).getSender());
                    intent.putExtra("username", listdata.get(position).getUserId());
                    intent.putExtra("gender", "0");
                    intent.putExtra("age", "0");
                    intent.putExtra("city", "0");
                    intent.putExtra("type", Config.coinOnline);
                    intent.putExtra("piclink", tempPic);

                    context.startActivity(intent);

                }
            });

            // Tapping a row opens an action sheet whose item ids 1 to 6 select the action in the
            // switch below. Ids 5 and 6 are added only when Config.loadNazer returns 1.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BottomSheet.Builder builder = new BottomSheet.Builder(context);
                    builder.setTitle("");
                    builder.addItem(1, "پاسخ", context.getResources().getDrawable(R.drawable.reply));
                    builder.addItem(2, "چت با کاربر", context.getResources().getDrawable(R.drawable.chat3));
                    builder.addItem(3, "کپی", context.getResources().getDrawable(R.drawable.copy));
                    builder.addItem(4, "گزارش تخلف", context.getResources().getDrawable(R.drawable.report));

                    if (Config.loadNazer(getActivity()) == 1) {
                        builder.addItem(5, "تذکر به کاربر", context.getResources().getDrawable(R.drawable.report));
                        builder.addItem(6, "مسدودی کاربر", context.getResources().getDrawable(R.drawable.report));
                    }

                    builder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
                            // Switches on the id given to addItem rather than the visible
                            // position, so each action maps correctly whether or not items 5 and 6
                            // were added.
                            switch ((int) id) {
                                // Same reply selection as the swipe handler, but with no delayed
                                // redraw, since no row was moved.
                                case 1:
                                    String msg = dataModel.getMessage1();
                                    if (dataModel.getSender().equals("0")) {
                                        tvReplyName.setText(Config.loadUserName(context));
                                    } else {
                                        tvReplyName.setText(dataModel.getUserId());
                                    }

                                    tvReplyMassage.setText(dataModel.getMessage1());
                                    refid = dataModel.getMsgId();
                                    liReply1.setVisibility(View.VISIBLE);
                                    break;

                                // Same steps as the sender-name tap above, opening a direct chat
                                // with this row's sender.
                                case 2:
                                    String tempPic = Config.unFindImage;
                                    if (InsertNameActivity.dbHandler.getIsUserOnlineByUserId(listdata.get(position).getSender())) {
                                        tempPic = InsertNameActivity.dbHandler.getUserByUserId(listdata.get(position).getSender()).getPiclink();
                                    }

                                    Config.pvUserId = listdata.get(position).getSender();
                                    Intent intent = new Intent(context, SendMessagesActivity.class);
                                    intent.putExtra("userid", listdata.get(position).getSender());
                                    intent.putExtra("username", listdata.get(position).getUserId());
                                    intent.putExtra("gender", "0");
                                    intent.putExtra("age", "0");
                                    intent.putExtra("city", "0");
                                    intent.putExtra("type", Config.coinOnline);
                                    intent.putExtra("piclink", tempPic);
                                    context.startActivity(intent);
                                    break;

                                case 3:
                                    // Puts the message text on the system clipboard as plain text.
                                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                                    ClipData clip = ClipData.newPlainText("twitter", dataModel.getMessage1());
                                    clipboard.setPrimaryClip(clip);
                                    break;
                                case 4:
                                    // Reports this row's sender directly; unlike blocking, it has
                                    // no confirmation step.
                                    sendReportPerson(listdata.get(position).getSender());
                                    break;

                                case 5:
                                    sendReportPersonNazer(listdata.get(position).getSender());
                                    break;

                                case 6:
                                    // Blocking must be confirmed in a warning dialog. Only the
                                    // confirm button emits block_nazer, while cancel just closes
                                    // the dialog.
                                    new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
                                            .setTitleText("مسدودی کاربر")
                                            .setContentText("مطمئنی باید بلاکش کنی؟ اول بهش تذکر دادی؟ بعدا نمیتونی از بلاکی درش بیاری و باید به مدیریت پیام بدی")
                                            .setCancelText("بیخیال شدم")
                                            .setConfirmText("آره بلاکش کن")
                                            .showCancelButton(true)
                                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog sDialog) {

                                                    sDialog.cancel();
                                                }
                                            })
                                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog sDialog) {
                                                    sDialog.cancel();
                                                    sendBlockPersonNazer(listdata.get(position).getSender());
                                                }
                                            })
                                            .show();


                                    break;

                            }
                        }
                    });
                    builder.create().show();

                }
            });

        }


        @Override
        public int getItemCount() {
            // The row count follows the shared list, so it changes as soon as the socket listener
            // appends.
            return listdata.size();
        }

        /**
         * Looks up each row's views once. The rl_public view is hidden on every row in this room.
         */
        public class Viewholder extends RecyclerView.ViewHolder {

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
                rlPublic = itemView.findViewById(R.id.rl_public);
                rlPublic.setVisibility(View.GONE);

            }

            LinearLayout liGravity, liAll, liColor;
            ImageView ivImage, ivType;
            TextView tvSender, tvTime, tvReplyMassege, tvReplyName;
            EmojiconTextView tvMessage;
            LinearLayout liReply;
            RelativeLayout rlPublic;

        }

    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the listener registered in onCreateView. Otherwise a recreated view would add
        // another listener, and a destroyed view's listener would keep appending.
        InsertNameActivity.socket.off("message_recive_public", onMessageRecivePublic);
    }

    /**
     * Emits the trimmed text with the saved user name and id and the current refid, then clears
     * the reply state. The input is cleared before the emit. The message is not added to the list
     * here; the list grows only when a message_recive_public event arrives.
     */
    void SendMessge() {

        String msg = et.getText().toString().trim();
        et.setText("");

        JSONObject obj1;
        obj1 = new JSONObject();
        try {
            obj1.put("sender", Config.loadUserName(getActivity()));
            obj1.put("userid", Config.loadId(getActivity()));
            obj1.put("txt", msg);
            obj1.put("refid", refid);
            InsertNameActivity.socket.emit("message_send_public", obj1);
            refid = "-1";
            liReply1.setVisibility(View.GONE);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Emits report_user with the local user's id as userid1 and the reported user's id as userid2.
     */
    void sendReportPerson(String receiver) {
        JSONObject obj1;
        obj1 = new JSONObject();
        try {
            obj1.put("userid1", Config.loadId(getActivity()));
            obj1.put("userid2", receiver);
            InsertNameActivity.socket.emit("report_user", obj1);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends the same payload as sendReportPerson under tazakor_nazer, then shows a toast once the
     * emit call returns.
     */
    void sendReportPersonNazer(String receiver) {
        JSONObject obj1;
        obj1 = new JSONObject();
        try {
            obj1.put("userid1", Config.loadId(getActivity()));
            obj1.put("userid2", receiver);
            InsertNameActivity.socket.emit("tazakor_nazer", obj1);
            Toast.makeText(getActivity(), "تذکر داده شد", Toast.LENGTH_SHORT).show();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends the same payload under block_nazer; it is reached only from the confirmed dialog in
     * the action sheet.
     */
    void sendBlockPersonNazer(String receiver) {
        JSONObject obj1;
        obj1 = new JSONObject();
        try {
            obj1.put("userid1", Config.loadId(getActivity()));
            obj1.put("userid2", receiver);
            InsertNameActivity.socket.emit("block_nazer", obj1);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns false for null, "" and all-whitespace strings such as "   ", and true for " a ".
     * Because trim removes characters up to and including space, tabs and newlines also count as
     * blank.
     */
    public static boolean containsNonWhitespaceChar(String s) {
        return s != null && !"".equals(s.trim());
    }

}
