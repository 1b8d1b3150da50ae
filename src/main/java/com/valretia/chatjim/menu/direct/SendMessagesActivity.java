/*
 * Runs a one-to-one chat screen. It loads the stored conversation with one peer from the local
 * database into a RecyclerView, sends text and image messages over the shared socket, and reflects
 * the delivery, read, like, typing and block events that the socket pushes back. Each outgoing
 * message is appended to the list at once with status "0" and a random six-digit tag, and the
 * server echo that carries the same tag later upgrades it. Socket listeners are registered in
 * onCreate and removed in onDestroy, and they act only while Config.clss holds the value 3 that
 * onResume sets. Reply state lives in static fields that the nested adapter, the swipe handlers
 * and the send methods all share.
 */
package com.valretia.chatjim.menu.direct;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.nkzawa.emitter.Emitter;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;
import com.squareup.picasso.Picasso;
import com.valretia.chatjim.Config;
import com.valretia.chatjim.CropImage.PickerBuilder;
import com.valretia.chatjim.InsertNameActivity;
import com.valretia.chatjim.ProfileActivity;
import com.valretia.chatjim.R;
import com.valretia.chatjim.bottom_sheet.BottomSheetPayDirect;
import com.valretia.chatjim.classes.Message;
import com.valretia.chatjim.classes.Pv;
import com.valretia.chatjim.classes.User;
import com.valretia.chatjim.connect_to_server.ServerRequest;

import de.hdodenhof.circleimageview.CircleImageView;
import de.mrapp.android.bottomsheet.BottomSheet;

import hani.momanii.supernova_emoji_library.Actions.EmojIconActions;
import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;
import hani.momanii.supernova_emoji_library.Helper.EmojiconTextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for one conversation. The nested adapter reads and edits the same messages list as the
 * activity, and it calls back into the activity's send methods and static reply fields.
 */
public class SendMessagesActivity extends AppCompatActivity {
    RelativeLayout rlProfile;
    CircleImageView ivProfile;
    LinearLayout liSender;

    /**
     * Static so the nested adapter and the swipe callbacks can fill the reply preview bar. Each
     * onCreate reassigns these in _Set, so they point at the views of the most recently created
     * instance of this screen.
     */
    public static LinearLayout liReply;
    public static TextView tvReplyName, tvReplyMassage;
    ImageView ivCloseReply;
    LinearLayout liTypping;
    ImageView ivIstypping, ivOptions;
    ImageView ivBack;
    TextView tvUsername;
    TextView tvName, tvStatus;
    Spinner spnUnit;
    RelativeLayout rlAttach;
    ImageView ivSend, ivAttach, ivBlock, ivEmoji;
    EmojiconEditText etMessage;
    /**
     * Static so adapter click handlers can scroll it. Like the reply views, it is reassigned by
     * _Set on every onCreate.
     */
    public static RecyclerView rv;
    /**
     * Built at the end of onCreate over the same list object that messages then holds, so adding
     * to or removing from messages changes what the adapter shows once it is notified.
     */
    ModelAdapterMessageDirect mAdapter;
    RelativeLayout rlDown;
    Message message = new Message();
    User user = new User();
    EmojIconActions emojIcon;
    View rootView;
    /**
     * Peer id taken from the "userid" extra. It is shown in tvUsername and used for the
     * online-status lookup in onResume.
     */
    String userId = "";
    /**
     * Id of the message being replied to. "-1" means no reply, because the adapter hides a row's
     * reply box whenever its refId contains "-". The send methods put it in the payload and then
     * reset it to "-1", and the close button on the reply bar resets it too.
     */
    public static String refid = "-1";
    /**
     * Milliseconds that flag stays false after a keystroke. This throttles how often sendIsTypping
     * is emitted.
     */
    int timeForType = 2000;
    /**
     * Holds the timer that hides the peer-typing indicator. isTypping replaces it each time it
     * shows the indicator.
     */
    Handler handler;
    /**
     * True when the local user has not typed for timeForType ms. It gates sendIsTypping in the
     * text watcher, and isTypping reads it before hiding the peer-typing indicator.
     */
    boolean flag = true;
    /**
     * True while no peer-typing indicator timer is running. It stops repeated typing events from
     * restarting the 3-second display.
     */
    boolean flagAnim = true;
    int count = 3;
    /**
     * The in-memory conversation. onCreate replaces it with the list loaded from the database.
     * Entries with sender "0" are the local user's own messages, and entries with sender "1" are
     * the peer's.
     */
    List<Message> messages = new ArrayList<>();
    /**
     * Options menu entries. The blank entry at index 0 does nothing. Indices 1, 2 and 3 map to the
     * block, delete-chat and report branches of onItemSelected, so the order here must match those
     * branches.
     */
    final String[] type1 = {"", "بلاک", "حذف چت", "ارسال تخلف"};
    /**
     * Sent as the "type" parameter of the first-message server check. It defaults to "2" and is
     * overwritten by the "type" extra in onCreate.
     */
    String type = "2";
    /**
     * Kept as fields so onDestroy can pass the very same listener instances to socket.off and
     * detach only this screen's handlers.
     */
    private Emitter.Listener onMessageRecive, onOneMessageReaded, onGetUserIdUnknow, onOneMessageLiked,
            onAllMessageReaded, onIsTypping, onBlockUser, onUnblockUser;

    /**
     * Reapplies state that can change while the screen is in the background: it sets the
     * Config.clss marker that all socket listeners check, refreshes the block state from the
     * database, marks messages read again, asks for missing peer info and updates the online
     * label.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Every socket listener below returns without acting unless Config.clss equals 3. If any
        // other value is stored there, this screen stops reacting to events until it resumes.
        Config.clss = 3;
        // A stored block row for the peer disables typing, shows the unblock icon and hides the
        // attach button. With no block row the opposite state is restored.
        if (InsertNameActivity.dbHandler.getCountOfBlockUserId(user.getServerId()) > 0) {
            etMessage.setEnabled(false);
            ivBlock.setVisibility(View.VISIBLE);
            ivAttach.setVisibility(View.GONE);
        } else {
            etMessage.setEnabled(true);
            ivBlock.setVisibility(View.GONE);
            ivAttach.setVisibility(View.VISIBLE);
        }
        sendReadedAll();
        getUserInfo();
        // The status label comes from the online flag stored for this peer; live updates come
        // later through the message and typing events.
        if (InsertNameActivity.dbHandler.getIsUserOnlineByUserId(userId)) {
            tvStatus.setText("آنلاین");
        } else {
            tvStatus.setText("آخرین بازدید اخیرا");
        }
    }

    /**
     * Detaches the eight socket listeners registered in onCreate so that the shared socket stops
     * calling into this destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // off needs the same listener objects that were passed to on, which is why each listener
        // is stored in a field when it is created.
        InsertNameActivity.socket.off("message_recive", onMessageRecive)
                .off("one_message_readed_new2", onOneMessageReaded)
                .off("get_user_id_unknow2", onGetUserIdUnknow)
                .off("one_message_liked2", onOneMessageLiked)
                .off("all_message_readed2", onAllMessageReaded)
                .off("is_typping2", onIsTypping)
                .off("block_user2", onBlockUser)
                .off("unblock_user2", onUnblockUser);
    }

    /**
     * Wires the whole screen. _Set has to run first because every step after it uses the bound
     * views. Next come the intent extras, the UI handlers and the eight socket listeners. The
     * stored messages are loaded and the adapter is attached only at the very end.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_send_message);
        _Set();

        // Opens ProfileActivity with the peer's fields. The avatar and the sender bar are passed
        // as shared-element transitions under the names "ivtransition" and "ivtransition2".
        rlProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(SendMessagesActivity.this, ProfileActivity.class);
                i.putExtra("userid", user.getServerId());
                i.putExtra("username", user.getUserName());
                i.putExtra("gender", user.getGender());
                i.putExtra("age", user.getAge());
                i.putExtra("city", user.getCity());
                i.putExtra("piclink", user.getPiclink());
                Pair<View, String> p1 = new Pair<View, String>(ivProfile, "ivtransition");
                Pair<View, String> p2 = new Pair<View, String>(liSender, "ivtransition2");
                ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(SendMessagesActivity.this, p1, p2);
                startActivity(i, options.toBundle());
            }
        });

        // Copies the peer's details from the intent extras into user. If this throws, a toast is
        // shown and finish() is called; finish() only schedules the close, so the rest of onCreate
        // still runs.
        try {
            Intent i = getIntent();
            userId = i.getStringExtra("userid");
            user.setServerId(userId);
            user.setUserName(i.getStringExtra("username"));
            user.setGender(i.getStringExtra("gender"));
            user.setAge(i.getStringExtra("age"));
            user.setCity(i.getStringExtra("city"));
            user.setPiclink(i.getStringExtra("piclink"));
            // Overwrites the default "2"; getStringExtra returns null when the extra is absent.
            type = i.getStringExtra("type");
            // Marks every stored message from this peer as read in the database and notifies the
            // peer over the socket.
            sendReadedAll();
        } catch (Exception e) {
            Toast.makeText(this, "کابر از برنامه خارج شد", Toast.LENGTH_SHORT).show();
            finish();
        }

        // Looks up the node id by Config.pvUserId, a shared value that this file reads but never
        // assigns. If the lookup throws, Config.fackNodeId is used instead and the status label is
        // left unchanged.
        try {
            Config.pvNodeId = InsertNameActivity.dbHandler.getUserByUserId(Config.pvUserId).getNodeId();
            user.setNodeId(Config.pvNodeId);
            tvStatus.setText("آنلاین");
        } catch (Exception e) {
            user.setNodeId(Config.fackNodeId);
        }

        // The header shows the name and picture passed in. The get_user_id_unknow2 listener can
        // replace both later.
        tvName.setText(user.getUserName());
        Picasso.with(SendMessagesActivity.this).load(user.getPiclink()).into(ivProfile);

        // Pulses the typing icon by scaling it to 0.8 and back every 700 ms, repeating without
        // end. The animation starts once here and keeps running while the icon is hidden.
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 0.8f);
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 0.8f);
        ObjectAnimator mAnimator = ObjectAnimator.ofPropertyValuesHolder(ivIstypping, pvhX, pvhY);
        mAnimator.setDuration(700);
        mAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        mAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        mAnimator.start();

        // Jumps to the newest message at index size - 1.
        rlDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rv.smoothScrollToPosition(messages.size() - 1);
            }
        });
        // Shows the jump-down button when more than three items lie below the last visible one.
        // With 20 messages and the last visible index at 15, 20 - 15 = 5 > 3, so the button shows.
        // At index 17 the result is 3, so it hides. The check runs only when the scroll state
        // changes.
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                int lastVisibleItemPosition = ((LinearLayoutManager) rv.getLayoutManager()).findLastVisibleItemPosition();
                if ((messages.size() - lastVisibleItemPosition) > 3) {
                    rlDown.setVisibility(View.VISIBLE);
                } else {
                    rlDown.setVisibility(View.GONE);
                }
            }
        });
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Unblock asks for confirmation and then only emits unblock_user. The input is unlocked
        // later, when the unblock_user2 event comes back and its listener runs.
        ivBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SweetAlertDialog(SendMessagesActivity.this)
                        .setTitleText("خارج کردن از بلاک")
                        .setContentText("آیا می‌خواهید کابر را از حالت بلاک خارج کنید؟")
                        .setCancelText("خیر")
                        .setConfirmText("بله")
                        .showCancelButton(true)
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.cancel();
                                sendUnBlockPerson(user.getServerId());
                            }
                        })
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.cancel();
                            }
                        })
                        .show();
            }
        });

        // Attach flow. An image cannot be the first message. When the stored permission flag is 0,
        // an explanation dialog is shown first; otherwise the image picker opens.
        ivAttach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty conversation blocks image sending and shows a toast instead.
                if (messages.size() > 0) {
                    // If the flag is 0, confirming the dialog requests WRITE_EXTERNAL_STORAGE with
                    // request code 1, and onRequestPermissionsResult stores the outcome under that
                    // code.
                    if (Config.loadPermision2(SendMessagesActivity.this) == 0) {
                        new SweetAlertDialog(SendMessagesActivity.this)
                                .setTitleText("ارسال تصویر")
                                .setContentText("برای ارسال تصویر از گالری گوشی برنامه نیاز به دسترسی به گالری دارد. لطفا دسترسی لازم را بدهید.")
                                .setCancelText("فعلا نه")
                                .setConfirmText("پذیرش دسترسی")
                                .showCancelButton(true)
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        sDialog.cancel();
                                        ActivityCompat.requestPermissions(SendMessagesActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                                    }
                                })
                                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        sDialog.cancel();
                                    }
                                })
                                .show();
                    } else {
                        // The picker returns a Uri for the chosen, cropped image, and its file
                        // path is then size-checked before sending.
                        new PickerBuilder(SendMessagesActivity.this, 0)
                                .setOnImageReceivedListener(new PickerBuilder.onImageReceivedListener() {
                                    @Override
                                    public void onImageReceived(Uri imageUri) {
                                        String img = imageUri.getPath();
                                        File file = new File(img);
                                        // Integer division turns bytes into whole kilobytes, and
                                        // only more than 512 KB is rejected. 600,000 bytes gives
                                        // 585 KB and is refused, while 524,288 bytes gives exactly
                                        // 512 KB and is sent.
                                        long len = file.length();
                                        len = len / 1024;// size in kilobytes
                                        String sizeoffile = String.valueOf(len);

                                        int x = Integer.parseInt(sizeoffile);
                                        if (x > 512) {
                                            Toast.makeText(SendMessagesActivity.this, "حجم عکس بیشتر از حد مجاز است.(سایز مجاز تا 512 کیلوبایت، سایز عکس شما " + x + " کیلوبایت میباشد)", Toast.LENGTH_SHORT).show();
                                            Toast.makeText(SendMessagesActivity.this, "حجم عکس بیشتر از حد مجاز است.(سایز مجاز تا 512 کیلوبایت، سایز عکس شما " + x + " کیلوبایت میباشد)", Toast.LENGTH_SHORT).show();
                                        } else {
                                            // Within the limit the file is Base64-encoded and
                                            // emitted by sendImg.
                                            sendImg(img);
                                        }
                                    }
                                })
                                .setImageName("img" + Config.loadPhone(SendMessagesActivity.this).substring(0, 8))
                                .setImageFolderName(Config.folder)
                                .setCropScreenColor(Color.CYAN)
                                .setOnPermissionRefusedListener(new PickerBuilder.onPermissionRefusedListener() {
                                    @Override
                                    public void onPermissionRefused() {
                                    }
                                })
                                .start();
                    }
                } else {
                    Toast.makeText(SendMessagesActivity.this, "شما مجاز نیستید به عنوان اولین پپیام عکس ارسال کنید.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Binds the type1 labels to the hidden options spinner with the platform's default item
        // layouts.
        ArrayAdapter adapterOptions = new ArrayAdapter(this, android.R.layout.simple_spinner_item, type1);
        adapterOptions.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnUnit.setAdapter(adapterOptions);
        // Each selection hides the spinner again. Index 0 does nothing, which absorbs the
        // selection callback that Spinner fires for its initial position.
        spnUnit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                spnUnit.setVisibility(View.GONE);
                // Block only emits block_user; the input is locked when the block_user2 event
                // arrives.
                if (i == 1) {
                    sendBlockPerson(user.getServerId());
                } else if (i == 2) {
                    new SweetAlertDialog(SendMessagesActivity.this, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText("حذف چت")
                            .setContentText("آیا می‌خواهید این گفت و گو را پاک کنید؟")
                            .setCancelText("خیر")
                            .setConfirmText("بله")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.cancel();
                                    // Confirming removes both the conversation row and all stored
                                    // messages for this peer, then closes the screen.
                                    InsertNameActivity.dbHandler.deleteRowPvByUserId(user.getServerId());
                                    InsertNameActivity.dbHandler.deleteRowMessageByUserId(user.getServerId());
                                    finish();
                                }
                            })
                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.cancel();
                                }
                            })
                            .show();
                } else if (i == 3) {
                    // Report emits report_user with the local id as userid1 and the peer as
                    // userid2.
                    sendReportPerson(user.getServerId());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                Toast.makeText(SendMessagesActivity.this, "ffff", Toast.LENGTH_SHORT).show();
            }
        });
        // The spinner stays hidden until this button makes it visible and opens its dropdown with
        // performClick.
        ivOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                spnUnit.setVisibility(View.VISIBLE);
                spnUnit.performClick();
            }
        });


        // Watches the input box. It swaps the attach and send buttons and throttles typing
        // notifications to the peer.
        etMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Non-empty text shows the send button and hides the attach area; an empty box
                // shows attach again.
                if (etMessage.getText().toString().length() > 0) {
                    rlAttach.setVisibility(View.GONE);
                    ivSend.setVisibility(View.VISIBLE);
                } else {
                    rlAttach.setVisibility(View.VISIBLE);
                    ivSend.setVisibility(View.GONE);
                }

                // Emits only when flag is true. Every change then sets flag to false and posts a
                // reset after timeForType ms. With keystrokes at 0 s, 1 s and 2.5 s, the event
                // goes out at 0 s, is skipped at 1 s, the reset posted at 0 s fires at 2 s, and it
                // goes out again at 2.5 s.
                if (flag) {
                    sendIsTypping();
                }
                flag = false;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        flag = true;
                    }
                }, timeForType);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Shows the raw peer id taken from the intent.
        tvUsername.setText(userId);

        // Validates the text, then picks the direct send or the server-checked first send.
        ivSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blank or whitespace-only text is refused with a toast.
                if (!containsNonWhitespaceChar(etMessage.getText().toString())) {
                    Toast.makeText(SendMessagesActivity.this, "پیام خالی است", Toast.LENGTH_SHORT).show();
                } else if (etMessage.getText().toString().length() > 500) {
                    Toast.makeText(SendMessagesActivity.this, "پیام خیلی طولانی است. حداکثر ساز مجاز ۵۰۰ کارکتر", Toast.LENGTH_SHORT).show();
                } else {
                    // Disabled to stop double sends. sendMessge re-enables it after emitting, and
                    // sendFirstDircet re-enables it in each of its callbacks.
                    ivSend.setEnabled(false);
                    // first message of this user in the chat goes through the server check
                    boolean flag2 = true;
                    // Only entries with sender "0" count, so a conversation that holds only peer
                    // messages still takes the server-check path.
                    for (int i = 0; i < messages.size(); i++) {
                        if (messages.get(i).getSender().equals("0")) {
                            flag2 = false;
                            break;
                        }
                    }
                    if (flag2) {
                        sendFirstDircet();
                    } else {
                        sendMessge();
                    }
                }
            }
        });

        ivCloseReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                liReply.setVisibility(View.GONE);
                refid = "-1";
            }
        });

        // Swiping a row to the right selects it as the reply target and fills the reply bar.
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder viewHolder1) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                messages.get(viewHolder.getAdapterPosition()).getMessage1();
                // Own messages (sender "0") are labelled with the stored local user name; peer
                // messages use the peer's name.
                if (messages.get(viewHolder.getAdapterPosition()).getSender().equals("0")) {
                    tvReplyName.setText(Config.loadUserName(SendMessagesActivity.this));
                } else {
                    tvReplyName.setText(user.getUserName());
                }
                tvReplyMassage.setText(messages.get(viewHolder.getAdapterPosition()).getMessage1());
                // An empty text field marks an image message, so a fixed placeholder label is
                // shown instead.
                if (messages.get(viewHolder.getAdapterPosition()).getMessage1().equals("")) {
                    tvReplyMassage.setText("عکس");
                }
                // The next send carries this id as refid, so the receiver can show what it
                // answers.
                refid = messages.get(viewHolder.getAdapterPosition()).getMsgId();
                liReply.setVisibility(View.VISIBLE);
                // Rebinding after 200 ms redraws the row that ItemTouchHelper left slid out, so it
                // returns to its place in the list.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.notifyDataSetChanged();
                    }
                }, 200);
            }
        }).attachToRecyclerView(rv);

        // Swiping a row to the left toggles a like on a peer message.
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder viewHolder1) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                messages.get(viewHolder.getAdapterPosition()).getMessage1();
                // Own messages cannot be liked; only a toast is shown, but the row is still
                // redrawn below.
                if (messages.get(viewHolder.getAdapterPosition()).getSender().equals("0")) {
                    Toast.makeText(SendMessagesActivity.this, "پیام خودتو نمیتونی لایک کنی", Toast.LENGTH_SHORT).show();
                } else {
                    // Toggle rule: "0" becomes "1", and any other value becomes "0".
                    if (messages.get(viewHolder.getAdapterPosition()).getLike1().equals("0")) {
                        messages.get(viewHolder.getAdapterPosition()).setLike1("1");
                    } else {
                        messages.get(viewHolder.getAdapterPosition()).setLike1("0");
                    }
                    // The new value is saved in the database before it is emitted to the peer.
                    InsertNameActivity.dbHandler.updateMassageLike1(messages.get(viewHolder.getAdapterPosition()).getMsgId(), messages.get(viewHolder.getAdapterPosition()).getLike1());
                    sendLikeMassage(messages.get(viewHolder.getAdapterPosition()).getMsgId(), messages.get(viewHolder.getAdapterPosition()).getLike1());
                }
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.notifyDataSetChanged();
                    }
                }, 200);
            }
        }).attachToRecyclerView(rv);

        // Handles incoming messages. Messages from the open peer are appended, and echoes of the
        // local user's own messages confirm the pending copies.
        InsertNameActivity.socket.on("message_recive", onMessageRecive = new Emitter.Listener() {
            @Override
            public void call(final Object... args) {
                // The work is posted to the UI thread because it changes views and the adapter's
                // list.
                try {
                    SendMessagesActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            JSONObject data = (JSONObject) args[0];
                            try {
                                // Events are ignored unless this screen set Config.clss, and also
                                // when the sender has a stored block row.
                                if (Config.clss == 3 && InsertNameActivity.dbHandler.getCountOfBlockUserId(data.getString("sender")) < 1) {

                                    // A message from the peer of this conversation. It also hides
                                    // the typing indicator and sets the status to online.
                                    if (data.getString("sender").equals(Config.pvUserId)) {
                                        ivIstypping.setVisibility(View.INVISIBLE);
                                        tvStatus.setText("آنلاین");
                                        Message m = new Message();
                                        m.setMsgId(data.getString("msgid"));
                                        m.setRandom(data.getString("random"));
                                        m.setUserId(data.getString("sender"));
                                        // Sender "0" marks the local user's own id and "1" marks
                                        // anyone else. Every adapter rule for alignment, likes and
                                        // the menu depends on this.
                                        if (data.getString("sender").equals(Config.loadId(SendMessagesActivity.this))) {
                                            m.setSender("0");
                                        } else {
                                            m.setSender("1");
                                        }
                                        m.setRefID(data.getString("refid"));
                                        m.setMessage(data.getString("txt"));
                                        // Status "3" is an incoming message; the adapter shows no
                                        // status icon for it.
                                        m.setStatus("3");
                                        m.setTime1(data.getString("time1"));
                                        m.setType1(data.getString("type1"));
                                        m.setLike1("0");

                                        messages.add(m);
                                        mAdapter.notifyDataSetChanged();
                                        LinearLayoutManager manager = (LinearLayoutManager) rv.getLayoutManager();
                                        // Scrolls only if the user was already at the bottom. With
                                        // 10 messages and last visible index 9, the list grows to
                                        // 11 = 9 + 2, so it scrolls. If the last visible index was
                                        // 7, it does not.
                                        int lastVisible = manager.findLastVisibleItemPosition();
                                        if ((messages.size()) == (lastVisible + 2))
                                            rv.smoothScrollToPosition(messages.size() - 1);
                                        // Sends a read receipt for messages that are not the local
                                        // user's own.
                                        if (!data.getString("sender").equals(Config.loadId(SendMessagesActivity.this))) {
                                            sendReaded(m.getMsgId());
                                        }
                                    } else if (data.getString("sender").equals(Config.loadId(SendMessagesActivity.this))) {
                                        Message m = new Message();
                                        m.setMsgId(data.getString("msgid"));
                                        m.setRandom(data.getString("random"));
                                        m.setUserId(data.getString("sender"));
                                        if (data.getString("sender").equals(Config.loadId(SendMessagesActivity.this))) {
                                            m.setSender("0");
                                        } else {
                                            m.setSender("1");
                                        }
                                        m.setRefID(data.getString("refid"));
                                        m.setMessage(data.getString("txt"));
                                        m.setStatus("3");
                                        m.setTime1(data.getString("time1"));
                                        m.setType1(data.getString("type1"));
                                        m.setLike1("0");

                                        // Finds the pending copy by its random tag, searching from
                                        // the newest entry, and upgrades it to status "1" with the
                                        // server's time and message id. Only the first match is
                                        // changed.
                                        if (m.getSender().equals("0")) {
                                            for (int i = messages.size() - 1; i >= 0; i--) {
                                                if (messages.get(i).getRandom().equals(data.getString("random"))) {
                                                    messages.get(i).setStatus("1");
                                                    messages.get(i).setTime1(data.getString("time1"));
                                                    messages.get(i).setMsgId(data.getString("msgid"));
                                                    mAdapter.notifyDataSetChanged();
                                                    break;
                                                }
                                            }
                                        }

                                        // Records a conversation row for the peer, unless the peer
                                        // id equals the local id.
                                        Pv p = new Pv();
                                        try {
                                            p.setUserId(user.getServerId());
                                            p.setName(user.getUserName());
                                            p.setPicLink(user.getPiclink());
                                        } catch (Exception e) {
                                        }

                                        if (!p.getUserId().equals(Config.loadId(SendMessagesActivity.this))) {
                                            InsertNameActivity.dbHandler.insertRowPv(p);
                                        }
                                    }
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

        // A read receipt for one message. It moves the matching message from the current peer to
        // status "2".
        InsertNameActivity.socket.on("one_message_readed_new2", onOneMessageReaded = new Emitter.Listener() {
            @Override
            public void call(final Object... args) {
                try {
                    SendMessagesActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            JSONObject data = (JSONObject) args[0];
                            try {
                                if (Config.clss == 3) {
                                    // Searches from the newest entry for the event's msgid and
                                    // stops at the first match, whether or not it was updated.
                                    for (int i = messages.size() - 1; i >= 0; i--) {
                                        if (messages.get(i).getMsgId().equals(data.getString("msgid"))) {
                                            // Only receipts sent by the current peer change the
                                            // status, and the new status is stored in the database
                                            // too.
                                            if (data.getString("sender").equals(Config.pvUserId)) {
                                                messages.get(i).setStatus("2");
                                                InsertNameActivity.dbHandler.updateMassageStatus(messages.get(i).getMsgId(), messages.get(i).getStatus());
                                                mAdapter.notifyDataSetChanged();
                                            }
                                            break;
                                        }
                                    }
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

        // Reply to getUserInfo. It replaces the peer's name and picture in the header and in the
        // stored conversation row.
        InsertNameActivity.socket.on("get_user_id_unknow2", onGetUserIdUnknow = new Emitter.Listener() {
            @Override
            public void call(final Object... args) {
                try {
                    SendMessagesActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            JSONObject data = (JSONObject) args[0];
                            try {
                                if (Config.clss == 3) {
                                    // The conversation row is fetched by Config.pvUserId and saved
                                    // again with the new name and picture link.
                                    Pv p = InsertNameActivity.dbHandler.getPvByUserId(Config.pvUserId);
                                    user.setUserName(data.getString("username"));
                                    user.setPiclink(data.getString("piclink1"));
                                    tvName.setText(user.getUserName());
                                    Picasso.with(SendMessagesActivity.this).load(user.getPiclink()).into(ivProfile);
                                    p.setName(Config.pvUserId);
                                    p.setName(user.getUserName());
                                    p.setPicLink(user.getPiclink());
                                    InsertNameActivity.dbHandler.updatePv(p);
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

        // The peer liked or unliked a message. The like value from the event is copied onto the
        // matching message, searching from the newest entry.
        InsertNameActivity.socket.on("one_message_liked2", onOneMessageLiked = new Emitter.Listener() {
            @Override
            public void call(final Object... args) {
                try {
                    SendMessagesActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            JSONObject data = (JSONObject) args[0];
                            try {
                                if (Config.clss == 3) {
                                    for (int i = messages.size() - 1; i >= 0; i--) {
                                        if (messages.get(i).getMsgId().equals(data.getString("msgid"))) {
                                            messages.get(i).setLike1(data.getString("like1"));
                                            mAdapter.notifyDataSetChanged();
                                            break;
                                        }
                                    }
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

        // The peer has read everything. Own messages are marked "2" from the newest back to the
        // first one already marked "2".
        InsertNameActivity.socket.on("all_message_readed2", onAllMessageReaded = new Emitter.Listener() {
            @Override
            public void call(final Object... args) {
                try {
                    SendMessagesActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            JSONObject data = (JSONObject) args[0];
                            try {
                                if (Config.clss == 3) {
                                    if (data.getString("sender").equals(Config.pvUserId)) {
                                        // Walks back from the newest entry and stops at the first
                                        // status "2". With statuses [2, 1, 1] on own messages,
                                        // indexes 2 and 1 become "2" and the walk stops at index
                                        // 0. Peer messages passed on the way keep their status.
                                        for (int i = messages.size() - 1; i >= 0; i--) {
                                            if (messages.get(i).getStatus().equals("2")) {
                                                mAdapter.notifyDataSetChanged();
                                                break;
                                            }
                                            if (messages.get(i).getSender().equals("0") && Config.pvUserId.equals(data.getString("sender"))) {
                                                messages.get(i).setStatus("2");
                                            }
                                        }
                                        mAdapter.notifyDataSetChanged();
                                    }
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

        // A typing event from the open peer starts the typing indicator.
        InsertNameActivity.socket.on("is_typping2", onIsTypping = new Emitter.Listener() {
            @Override
            public void call(final Object... args) {
                try {
                    SendMessagesActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            JSONObject data = (JSONObject) args[0];
                            try {
                                if (Config.clss == 3) {
                                    if (data.getString("sender").equals(user.getServerId())) {
                                        isTypping();
                                    }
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


        // Stores a block row for userid2 from the event and locks input: attach is hidden, the
        // unblock icon is shown and typing is disabled.
        InsertNameActivity.socket.on("block_user2", onBlockUser = new Emitter.Listener() {
            @Override
            public void call(final Object... args) {
                try {
                    SendMessagesActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            JSONObject data = (JSONObject) args[0];
                            try {
                                if (Config.clss == 3) {
                                    InsertNameActivity.dbHandler.insertRowBlock(data.getString("userid2"));
                                    ivAttach.setVisibility(View.GONE);
                                    ivBlock.setVisibility(View.VISIBLE);
                                    etMessage.setEnabled(false);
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

        // Removes the block row for userid2 and restores input, reversing the block handler.
        InsertNameActivity.socket.on("unblock_user2", onUnblockUser = new Emitter.Listener() {
            @Override
            public void call(final Object... args) {
                try {
                    SendMessagesActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            JSONObject data = (JSONObject) args[0];
                            try {
                                if (Config.clss == 3) {
                                    InsertNameActivity.dbHandler.deleteRowBlockByUserId(data.getString("userid2"));
                                    ivAttach.setVisibility(View.VISIBLE);
                                    ivBlock.setVisibility(View.GONE);
                                    etMessage.setEnabled(true);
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

        // Loads the stored conversation for this peer. The adapter receives this same list object,
        // so later additions and removals show after a notify call.
        messages = InsertNameActivity.dbHandler.getAllMessagesByUserName(user.getServerId());
        mAdapter = new ModelAdapterMessageDirect(SendMessagesActivity.this, messages, user.getUserName());
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(SendMessagesActivity.this);
        rv.setLayoutManager(mLayoutManager);
        rv.setItemAnimator(new DefaultItemAnimator());
        rv.setAdapter(mAdapter);
        // Opens the list at the newest message.
        rv.scrollToPosition(messages.size() - 1);
    }

    /**
     * Binds every view used by the activity, attaches the emoji popup and hides the jump-down
     * button until scrolling calls for it.
     */
    private void _Set() {
        rlProfile = (RelativeLayout) findViewById(R.id.rl_profile);
        ivProfile = (CircleImageView) findViewById(R.id.iv_profile_image);
        tvName = (TextView) findViewById(R.id.tv_name);
        liSender = (LinearLayout) findViewById(R.id.li_sender);
        liReply = (LinearLayout) findViewById(R.id.li_reply);
        tvReplyName = (TextView) findViewById(R.id.tv_reply_name);
        tvReplyMassage = (TextView) findViewById(R.id.tv_reply_massege);
        ivCloseReply = (ImageView) findViewById(R.id.iv_close_reply);
        liTypping = (LinearLayout) findViewById(R.id.li_is_typping);
        ivIstypping = (ImageView) findViewById(R.id.iv_istypping);
        ivOptions = (ImageView) findViewById(R.id.iv_options);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        tvStatus = (TextView) findViewById(R.id.tv_status);
        spnUnit = (Spinner) findViewById(R.id.spn_unit);
        tvUsername = (TextView) findViewById(R.id.tv_username);
        rlAttach = (RelativeLayout) findViewById(R.id.rl_attach);
        ivSend = (ImageView) findViewById(R.id.iv_send);
        ivAttach = (ImageView) findViewById(R.id.iv_attach);
        ivBlock = (ImageView) findViewById(R.id.iv_block);
        rv = (RecyclerView) findViewById(R.id.rv);
        ivEmoji = (ImageView) findViewById(R.id.iv_emoji);
        etMessage = (EmojiconEditText) findViewById(R.id.emojicon_edit_text);
        rootView = findViewById(R.id.root_view);
        // The emoji helper is tied to the root view, the input box and the emoji button, and
        // ShowEmojIcon activates it.
        emojIcon = new EmojIconActions(SendMessagesActivity.this, rootView, etMessage, ivEmoji);
        emojIcon.ShowEmojIcon();
        rlDown = (RelativeLayout) findViewById(R.id.rl_down);
        rlDown.setVisibility(View.GONE);

    }

    /**
     * Sends the image at path as a Base64 payload, using any typed text as its caption, and
     * appends a pending local copy.
     */
    void sendImg(String path) {
        String img = encodeImage(path);
        // If the file could not be read, the method returns before the input is cleared or
        // anything is emitted.
        if (img == null) {
            return;
        }
        String temp = etMessage.getText().toString().trim();
        etMessage.setText("");
        JSONObject c = new JSONObject();
        try {
            liReply.setVisibility(View.GONE);
            Random rn = new Random();
            // nextInt(900000) returns 0..899999, and adding 100000 gives a six-digit tag from
            // 100000 to 999999. The message_recive echo is matched back to the pending copy by
            // this tag.
            int random = rn.nextInt(999999 - 100000 + 1) + 100000;
            c.put("sender", Config.loadId(SendMessagesActivity.this));
            c.put("sender_name", Config.loadUserName(SendMessagesActivity.this));
            c.put("reciver", Config.pvUserId);
            c.put("nodeid", Config.pvNodeId);
            c.put("refid", refid);
            c.put("txt", temp);
            c.put("random", random);
            // type1 carries the Base64 image. The adapter treats any type1 other than "0", "1" and
            // "3" as image data.
            c.put("type1", img);
            InsertNameActivity.socket.emit("message_send", c);
            // The local copy has msgId "0" and status "0" until the server echo replaces them.
            // Status "0" makes the adapter show the clock icon.
            message = new Message();
            message.setMsgId("0");
            message.setUserId(user.getServerId());
            message.setSender("0");
            message.setRefID(refid);
            message.setMessage(temp);
            message.setStatus("0");
            message.setLike1("0");
            message.setRandom(random + "");
            message.setType1(img);
            messages.add(message);
            mAdapter.notifyDataSetChanged();
            rv.smoothScrollToPosition(messages.size() - 1);
            // Clears the reply target after it has gone into both the payload and the local copy.
            refid = "-1";


            // Records a conversation row for the peer, unless the peer id equals the local id.
            Pv p = new Pv();
            try {
                p.setUserId(user.getServerId());
                p.setName(user.getUserName());
                p.setPicLink(user.getPiclink());
            } catch (Exception e) {
            }

            if (!p.getUserId().equals(Config.loadId(SendMessagesActivity.this))) {
                InsertNameActivity.dbHandler.insertRowPv(p);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Emits the trimmed text as a text message (type1 "0") and appends a pending local copy with a
     * random tag, following the same steps as sendImg.
     */
    void sendMessge() {
        String temp = etMessage.getText().toString().trim();
        etMessage.setText("");
        JSONObject c = new JSONObject();
        try {
            liReply.setVisibility(View.GONE);
            Random rn = new Random();
            int random = rn.nextInt(999999 - 100000 + 1) + 100000;
            c.put("sender", Config.loadId(SendMessagesActivity.this));
            c.put("sender_name", Config.loadUserName(SendMessagesActivity.this));
            c.put("reciver", Config.pvUserId);
            c.put("nodeid", Config.pvNodeId);
            c.put("refid", refid);
            c.put("txt", temp);
            c.put("random", random);
            c.put("type1", "0");
            InsertNameActivity.socket.emit("message_send", c);
            message = new Message();
            message.setMsgId("0");
            message.setUserId(user.getServerId());
            message.setSender("0");
            message.setRefID(refid);
            message.setMessage(temp);
            message.setStatus("0");
            message.setLike1("0");
            message.setType1("0");
            message.setRandom(random + "");
            messages.add(message);
            mAdapter.notifyDataSetChanged();
            rv.smoothScrollToPosition(messages.size() - 1);
            refid = "-1";
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Re-enables the send button that the click handler disabled. This runs even if building
        // the JSON failed.
        ivSend.setEnabled(true);
    }

    /**
     * Emits a like change for one message, addressed to the peer's id and node id.
     */
    void sendLikeMassage(String msgid, String like) {
        JSONObject c = new JSONObject();
        try {
            c.put("msgid", msgid);
            c.put("reciver", user.getServerId());
            c.put("nodeid", user.getNodeId());
            c.put("like1", like);
            InsertNameActivity.socket.emit("one_message_liked_new", c);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server for the peer's name and picture only while the stored name equals a fixed
     * placeholder name; the answer arrives through get_user_id_unknow2.
     */
    void getUserInfo() {
        if (user.getUserName().equals("ناشناس")) {
            JSONObject c = new JSONObject();
            try {
                c.put("userid", user.getServerId());
                InsertNameActivity.socket.emit("get_user_id_unknow", c);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Marks one incoming message as status "4" in the database, then emits the read receipt to the
     * peer's node.
     */
    void sendReaded(String msgid) {
        JSONObject c = new JSONObject();
        try {
            InsertNameActivity.dbHandler.updateMassageStatus(msgid, "4");
            c.put("msgid", msgid);
            c.put("reciver", user.getServerId());
            c.put("sender", Config.loadId(SendMessagesActivity.this));
            c.put("nodeid", user.getNodeId());
            InsertNameActivity.socket.emit("one_message_readed_new", c);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks every stored message from this peer read in the database, then tells the peer through
     * all_message_readed_new.
     */
    void sendReadedAll() {
        JSONObject c = new JSONObject();
        try {
            InsertNameActivity.dbHandler.updateMassageStatusReadAll(user.getServerId());
            c.put("sender", Config.loadId(SendMessagesActivity.this));
            c.put("nodeid", user.getNodeId());
            c.put("reciver", user.getServerId());
            InsertNameActivity.socket.emit("all_message_readed_new", c);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Tells the peer that the local user is typing; the text watcher throttles how often this is
     * called.
     */
    void sendIsTypping() {
        JSONObject c = new JSONObject();
        try {
            c.put("sender", Config.loadId(SendMessagesActivity.this));
            c.put("nodeid", user.getNodeId());
            c.put("reciver", user.getServerId());
            InsertNameActivity.socket.emit("is_typping_new", c);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server to block userid2 for the local user userid1; nothing changes locally until
     * block_user2 arrives.
     */
    void sendBlockPerson(String userid) {
        JSONObject c = new JSONObject();
        try {
            c.put("userid1", Config.loadId(SendMessagesActivity.this));
            c.put("userid2", userid);
            InsertNameActivity.socket.emit("block_user", c);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server to unblock userid2; the input is unlocked by the unblock_user2 listener.
     */
    void sendUnBlockPerson(String userid) {
        JSONObject c = new JSONObject();
        try {
            c.put("userid1", Config.loadId(SendMessagesActivity.this));
            c.put("userid2", userid);
            InsertNameActivity.socket.emit("unblock_user", c);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a report for userid2 with the local user as userid1; nothing changes locally.
     */
    void sendReportPerson(String userid) {
        JSONObject c = new JSONObject();
        try {
            c.put("userid1", Config.loadId(SendMessagesActivity.this));
            c.put("userid2", userid);
            InsertNameActivity.socket.emit("report_user", c);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the peer-typing indicator for at least 3 seconds. flagAnim blocks restarts while the
     * timer runs, so typing events in that window are ignored.
     */
    void isTypping() {
        if (flagAnim) {
            ivIstypping.setVisibility(View.VISIBLE);
            tvStatus.setText("در حال تایپ");
            flagAnim = false;
            // A new handler is created on each call, so removeCallbacksAndMessages here acts only
            // on that new handler.
            handler = new Handler();
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // After 3 seconds the indicator is hidden only if the local user has not typed
                    // in the last timeForType ms. flagAnim is released either way, so the next
                    // typing event can show it again.
                    if (flag) {
                        ivIstypping.setVisibility(View.GONE);
                        tvStatus.setText("آنلاین");
                    }
                    flagAnim = true;
                }
            }, 3000);
        }
    }

    /**
     * Null gives false, "   " gives false, and " a " gives true, because trim strips the
     * surrounding spaces and leaves "a".
     */
    public static boolean containsNonWhitespaceChar(String pStr) {
        return pStr != null && !"".equals(pStr.trim());
    }

    /**
     * Renders each Message as a chat bubble. It handles alignment by sender, text or image
     * content, status and like icons and the quoted reply, and it offers a reply, like, copy and
     * delete menu for each row.
     */
    public class ModelAdapterMessageDirect extends RecyclerView.Adapter<ModelAdapterMessageDirect.Viewholder> {
        private Context context;
        private List<Message> listdata;
        private String userName;
        boolean doubleBackToExitPressedOnce = false;

        /**
         * listdata is the activity's messages list itself, and userName labels quoted peer
         * messages.
         */
        public ModelAdapterMessageDirect(Context context, List<Message> listdata, String userName) {
            this.context = context;
            this.userName = userName;
            this.listdata = listdata;
        }

        @Override
        public Viewholder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v;
            v = LayoutInflater.from(context).inflate(R.layout.each_of_message, parent, false);
            return new Viewholder(v);
        }

        /**
         * Each bind resets every view it sets, because holders are recycled and would otherwise
         * keep the previous row's state.
         */
        @Override
        public void onBindViewHolder(Viewholder holder, final int position) {
            final Message item = listdata.get(position);

            holder.tvMessage.setText(item.getMessage1());
            holder.tvSender.setText(item.getSender());
            // time1 is read as epoch milliseconds and formatted as hours and minutes with zero
            // padding, so 9:05 becomes "09:05". If parsing fails, the previous time text stays on
            // the recycled holder.
            try {
                Calendar calCal = Calendar.getInstance();
                calCal.setTimeInMillis(Long.parseLong(item.getTime1()));
                Date calTime = calCal.getTime();
                String cTime = String.format("%02d:%02d", calTime.getHours(), calTime.getMinutes());
                holder.tvTime.setText(cTime);
            } catch (Exception e) {
            }

            // type1 "0" is plain text. "1" hides both text and image. "3" replaces the text with a
            // fixed notice. Any other value is decoded as a Base64 image, and its caption is shown
            // only if it is non-empty.
            if (item.getType1().equals("0")) {
                holder.ivImg.setVisibility(View.GONE);
                holder.tvMessage.setVisibility(View.VISIBLE);
            } else if (item.getType1().equals("1")) {
                holder.ivImg.setVisibility(View.GONE);
                holder.tvMessage.setVisibility(View.GONE);
            } else if (item.getType1().equals("3")) {
                holder.ivImg.setVisibility(View.GONE);
                holder.tvMessage.setText("<< در هنگام ارسال عکس شما آفلاین بودید. و قادر به مشاهده ی عکس نیستید. >>");
            } else {
                holder.ivImg.setVisibility(View.VISIBLE);
                holder.ivImg.setImageBitmap(decodeImage(item.getType1()));
                if (item.getMessage1().equals("")) {
                    holder.tvMessage.setVisibility(View.GONE);
                } else {
                    holder.tvMessage.setVisibility(View.VISIBLE);
                }
            }

            // Like value "0" hides the heart; any other value shows it.
            if (item.getLike1().equals("0")) {
                holder.ivLike.setVisibility(View.GONE);
            } else {
                holder.ivLike.setVisibility(View.VISIBLE);
            }

            // Status icons: "0" shows the clock and blanks the time, "1" shows one check and "2"
            // shows two checks. "3" and "4" hide the icon.
            if (item.getStatus().equals("0")) {
                holder.ivStatus.setImageResource(R.drawable.time);
                holder.ivStatus.setVisibility(View.VISIBLE);
                holder.tvTime.setText("");
            } else if (item.getStatus().equals("1")) {
                holder.ivStatus.setImageResource(R.drawable.check);
                holder.ivStatus.setVisibility(View.VISIBLE);
            } else if (item.getStatus().equals("2")) {
                holder.ivStatus.setImageResource(R.drawable.check2);
                holder.ivStatus.setVisibility(View.VISIBLE);
            } else if (item.getStatus().equals("3")) {
                holder.ivStatus.setVisibility(View.GONE);
            }

            if (item.getStatus().equals("4")) {
                holder.ivStatus.setVisibility(View.GONE);
            }

            // Cleared first so a recycled holder shows no stale quote when the referenced message
            // is not in the list.
            holder.tvReplyName.setText("");
            holder.tvReplyMassege.setText("");
            // Finds the quoted message by matching its msgId to this item's refId, searching from
            // the newest entry. Its text, or the image placeholder, and its author's name go into
            // the reply box.
            for (int i = listdata.size() - 1; i >= 0; i--) {
                if (listdata.get(i).getMsgId().equals(item.getRefId())) {
                    if (listdata.get(i).getSender().equals("0")) {
                        holder.tvReplyName.setText(Config.loadUserName(context));
                    } else {
                        holder.tvReplyName.setText(userName);
                    }
                    holder.tvReplyMassege.setText(listdata.get(i).getMessage1());
                    if (listdata.get(i).getMessage1().equals("")) {
                        holder.tvReplyMassege.setText("عکس");
                    }
                    break;
                }
            }

            // The sender view is filled above but always hidden.
            holder.tvSender.setVisibility(View.GONE);

            // A refId containing "-", such as the default "-1", means no reply, so the quote box
            // is hidden.
            if (item.getRefId().contains("-")) {
                holder.liReply.setVisibility(View.GONE);
            } else {
                holder.liReply.setVisibility(View.VISIBLE);
            }

            // Own messages get right gravity, a lighter orange background and a 130-pixel left
            // margin, which pushes them to the right. Peer messages mirror this on the left.
            if (item.getSender().equals("0")) {
                holder.liAll.setGravity(Gravity.RIGHT);
                int color = Color.parseColor("#FFF3E0");
                holder.liColor.setBackgroundColor(color);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(130, 10, 10, 10);
                holder.liAll.setLayoutParams(params);
            } else {
                holder.liAll.setGravity(Gravity.LEFT);
                int color = Color.parseColor("#FFF8E1");
                holder.liColor.setBackgroundColor(color);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(10, 10, 130, 10);
                holder.liAll.setLayoutParams(params);
            }

            // Tapping the quote scrolls to the referenced message, searching from the newest
            // entry; nothing happens if it is not found.
            holder.liReply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int i = listdata.size() - 1; i >= 0; i--) {
                        if (listdata.get(i).getMsgId().equals(item.getRefId())) {
                            rv.smoothScrollToPosition(i);
                            break;
                        }
                    }
                }
            });

            // Opens ImgActivity with the message id passed under the "path" extra, using a
            // shared-element transition named "ivtransition3".
            holder.ivImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SendMessagesActivity.this, ImgActivity.class);
                    intent.putExtra("path", listdata.get(position).getMsgId());
                    Pair<View, String> p1 = new Pair<View, String>(holder.ivImg, "ivtransition3");
                    ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation((Activity) context, p1);
                    startActivity(intent, options.toBundle());
                }
            });

            // A long press opens a bottom sheet with Reply, Like, Copy and Delete. Like is added
            // only for peer messages (sender "1").
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    BottomSheet.Builder builder = new BottomSheet.Builder(context);
                    builder.setTitle("");
                    builder.addItem(1, "پاسخ", context.getResources().getDrawable(R.drawable.reply));
                    if (item.getSender().equals("1")) {
                        builder.addItem(2, "لایک", context.getResources().getDrawable(R.drawable.like));
                    }
                    builder.addItem(3, "کپی", context.getResources().getDrawable(R.drawable.copy));
                    builder.addItem(4, "حذف", context.getResources().getDrawable(R.drawable.delete));
                    builder.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                            // The switch uses the item ids given to addItem (1 to 4) instead of
                            // the list index, because the list index shifts when Like is missing.
                            switch ((int) id) {
                                case 1:
                                    item.getMessage1();

                                    if (item.getSender().equals("0")) {
                                        tvReplyName.setText(Config.loadUserName(context));
                                    } else {
                                        tvReplyName.setText(user.getUserName());
                                    }
                                    tvReplyMassage.setText(item.getMessage1());
                                    tvReplyMassage.setText(item.getMessage1());
                                    if (item.getMessage1().equals("")) {
                                        tvReplyMassage.setText("عکس");
                                    }
                                    // Sets the shared reply target used by the next send and shows
                                    // the reply bar.
                                    refid = item.getMsgId();
                                    liReply.setVisibility(View.VISIBLE);
                                    break;
                                // Toggles the like value, stores it, emits it and rebinds after
                                // 200 ms, in the same way as the left-swipe handler.
                                case 2:
                                    if (item.getLike1().equals("0")) {
                                        item.setLike1("1");
                                    } else {
                                        item.setLike1("0");
                                    }
                                    InsertNameActivity.dbHandler.updateMassageLike1(item.getMsgId(), item.getLike1());
                                    sendLikeMassage(item.getMsgId(), item.getLike1());
                                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            mAdapter.notifyDataSetChanged();
                                        }
                                    }, 200);
                                    break;
                                // Copies the message text to the clipboard as plain text.
                                case 3:
                                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                                    ClipData clip = ClipData.newPlainText("twitter", item.getMessage1());
                                    clipboard.setPrimaryClip(clip);
                                    break;
                                // Deleting the last remaining message asks to delete the whole
                                // chat and close the screen. Otherwise one database row and one
                                // list entry are removed.
                                case 4:
                                    if (messages.size() == 1) {
                                        new SweetAlertDialog(SendMessagesActivity.this, SweetAlertDialog.WARNING_TYPE)
                                                .setTitleText("حذف چت")
                                                .setContentText("آیا می‌خواهید این گفت و گو را پاک کنید؟")
                                                .setCancelText("خیر")
                                                .setConfirmText("بله")
                                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                    @Override
                                                    public void onClick(SweetAlertDialog sDialog) {
                                                        sDialog.cancel();
                                                        InsertNameActivity.dbHandler.deleteRowPvByUserId(user.getServerId());
                                                        InsertNameActivity.dbHandler.deleteRowMessageByUserId(user.getServerId());
                                                        finish();
                                                    }
                                                })
                                                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                    @Override
                                                    public void onClick(SweetAlertDialog sDialog) {
                                                        sDialog.cancel();
                                                    }
                                                })
                                                .show();
                                    } else {
                                        InsertNameActivity.dbHandler.deleteRowMessage(item.getMsgId());
                                        // Removes by the position captured when this row was
                                        // bound.
                                        messages.remove(position);
                                        mAdapter.notifyDataSetChanged();
                                    }
                                    break;
                            }
                        }
                    });
                    builder.create().show();
                    return true;
                }
            });

            // A plain tap opens the same menu as a long press.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BottomSheet.Builder builder = new BottomSheet.Builder(context);
                    builder.setTitle("");
                    builder.addItem(1, "پاسخ", context.getResources().getDrawable(R.drawable.reply));
                    if (item.getSender().equals("1")) {
                        builder.addItem(2, "لایک", context.getResources().getDrawable(R.drawable.like));
                    }
                    builder.addItem(3, "کپی", context.getResources().getDrawable(R.drawable.copy));
                    builder.addItem(4, "حذف", context.getResources().getDrawable(R.drawable.delete));
                    builder.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                            switch ((int) id) {
                                case 1:
                                    item.getMessage1();

                                    if (item.getSender().equals("0")) {
                                        tvReplyName.setText(Config.loadUserName(context));
                                    } else {
                                        tvReplyName.setText(user.getUserName());
                                    }
                                    tvReplyMassage.setText(item.getMessage1());
                                    tvReplyMassage.setText(item.getMessage1());
                                    if (item.getMessage1().equals("")) {
                                        tvReplyMassage.setText("عکس");
                                    }
                                    refid = item.getMsgId();
                                    liReply.setVisibility(View.VISIBLE);
                                    break;
                                case 2:
                                    if (item.getLike1().equals("0")) {
                                        item.setLike1("1");
                                    } else {
                                        item.setLike1("0");
                                    }
                                    InsertNameActivity.dbHandler.updateMassageLike1(item.getMsgId(), item.getLike1());
                                    sendLikeMassage(item.getMsgId(), item.getLike1());
                                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            mAdapter.notifyDataSetChanged();
                                        }
                                    }, 200);
                                    break;
                                case 3:
                                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                                    ClipData clip = ClipData.newPlainText("twitter", item.getMessage1());
                                    clipboard.setPrimaryClip(clip);
                                    break;
                                case 4:
                                    if (messages.size() == 1) {
                                        new SweetAlertDialog(SendMessagesActivity.this, SweetAlertDialog.WARNING_TYPE)
                                                .setTitleText("حذف چت")
                                                .setContentText("آیا می‌خواهید این گفت و گو را پاک کنید؟")
                                                .setCancelText("خیر")
                                                .setConfirmText("بله")
                                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                    @Override
                                                    public void onClick(SweetAlertDialog sDialog) {
                                                        sDialog.cancel();
                                                        InsertNameActivity.dbHandler.deleteRowPvByUserId(user.getServerId());
                                                        InsertNameActivity.dbHandler.deleteRowMessageByUserId(user.getServerId());
                                                        finish();
                                                    }
                                                })
                                                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                    @Override
                                                    public void onClick(SweetAlertDialog sDialog) {
                                                        sDialog.cancel();
                                                    }
                                                })
                                                .show();
                                    } else {
                                        InsertNameActivity.dbHandler.deleteRowMessage(item.getMsgId());
                                        messages.remove(position);
                                        mAdapter.notifyDataSetChanged();
                                    }
                                    break;
                            }
                        }
                    });
                    builder.create().show();

                }
            });
        }

        /**
         * The count comes straight from the shared list, so it changes as soon as the activity
         * adds to or removes from messages.
         */
        @Override
        public int getItemCount() {
            return listdata.size();
        }

        /**
         * Caches the views of one row of R.layout.each_of_message.
         */
        public class Viewholder extends RecyclerView.ViewHolder {
            LinearLayout liGravity, liAll, liColor;
            TextView tvSender;
            TextView tvTime;
            TextView tvReplyMassege;
            TextView tvReplyName;
            EmojiconTextView tvMessage;
            LinearLayout liReply;
            ImageView ivStatus, ivLike, ivImg;

            public Viewholder(View itemView) {
                super(itemView);
                liGravity = (LinearLayout) itemView.findViewById(R.id.li_gravity);
                liAll = (LinearLayout) itemView.findViewById(R.id.li_all);
                liColor = (LinearLayout) itemView.findViewById(R.id.li_color);
                tvSender = (TextView) itemView.findViewById(R.id.tv_sender_name);
                tvTime = (TextView) itemView.findViewById(R.id.tv_time);
                tvReplyMassege = (TextView) itemView.findViewById(R.id.tv_reply_massege);
                tvReplyName = (TextView) itemView.findViewById(R.id.tv_reply_name);
                tvMessage = (EmojiconTextView) itemView.findViewById(R.id.tv_message);
                liReply = (LinearLayout) itemView.findViewById(R.id.li_reply);
                ivStatus = (ImageView) itemView.findViewById(R.id.iv_status);
                ivLike = (ImageView) itemView.findViewById(R.id.iv_like);
                ivImg = (ImageView) itemView.findViewById(R.id.iv_img);
            }
        }
    }

    /**
     * Reads the image file into a Bitmap, recompresses it as JPEG at quality 60 and returns the
     * bytes as Base64. It returns null if opening or reading the file throws an IOException.
     */
    private String encodeImage(String path) {
        File imagefile = new File(path);
        FileInputStream fis = null;
        Bitmap bm;
        try {
            fis = new FileInputStream(imagefile);
            bm = BitmapFactory.decodeStream(fis);
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 60 shrinks the payload that travels in the type1 field of the socket message.
        bm.compress(Bitmap.CompressFormat.JPEG, 60, baos);
        byte[] b = baos.toByteArray();
        String encImage = Base64.encodeToString(b, Base64.DEFAULT);
        return encImage;

    }

    /**
     * Reverses encodeImage. Base64.decode throws IllegalArgumentException on bad input, and
     * BitmapFactory returns null when the bytes are not an image.
     */
    private Bitmap decodeImage(String data) {
        byte[] b = Base64.decode(data, Base64.DEFAULT);
        Bitmap bmp = BitmapFactory.decodeByteArray(b, 0, b.length);
        return bmp;
    }

    /**
     * Handles request code 1 from the attach dialog. It stores PERMISION2 as 1 when the first
     * permission is granted, and otherwise stores 0 and shows a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Config.saveLong(SendMessagesActivity.this, "PERMISION2", 1);
                } else {
                    Config.saveLong(SendMessagesActivity.this, "PERMISION2", 0);
                    Toast.makeText(SendMessagesActivity.this, "بدون دادن مجوز امکان ثبت نام شما وحود ندارد.", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }

    /**
     * Server check for the first message. It posts the local id, the peer id and type, and parses
     * the reply as a JSON array. An entry with status "no" opens the BottomSheetPayDirect sheet,
     * and "yes" sends the message.
     */
    public void sendFirstDircet() {
        ServerRequest.getInstance(SendMessagesActivity.this, Config.sendFirstDircet, new ServerRequest.ResponseResult() {
            @Override
            public void onServerResponse(String result) {
                try {
                    // The button is re-enabled before parsing, so a parse failure does not leave
                    // it disabled; the error path and onServerError re-enable it as well.
                    ivSend.setEnabled(true);
                    JSONArray arr = new JSONArray(result);
                    // Each entry in the array is acted on, so two "yes" entries would send the
                    // message twice.
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject obj = arr.getJSONObject(i);
                        if (obj.getString("status").equals("no")) {
                            BottomSheetPayDirect bottomSheetDialog = new BottomSheetPayDirect();
                            bottomSheetDialog.show(getSupportFragmentManager(), "TAG ");
                        } else if (obj.getString("status").equals("yes")) {
                            sendMessge();
                        }
                    }
                } catch (Exception e) {
                    // Any parsing or handling error shows a generic failure dialog.
                    new SweetAlertDialog(SendMessagesActivity.this)
                            .setTitleText("مشکلی به وجود آمده ، بعدا مجددا تلاش کنید.")
                            .show();
                    ivSend.setEnabled(true);
                }
            }

            @Override
            public void onServerError() {
                ivSend.setEnabled(true);
            }
        }, new Pair<String, String>("id", Config.loadId(SendMessagesActivity.this) + ""), new Pair<String, String>("id2", Config.pvUserId + ""), new Pair<String, String>("type", type + "")).execute();
    }
}
