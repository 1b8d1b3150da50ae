/*
 * Shows two lists of users in a fragment: a vertical list backed by the static userList, filled
 * from the local database handler, and a horizontal strip of premium users fetched from the
 * server. onCreateView sets up both RecyclerViews, registers four socket event listeners, starts
 * the premium request and then fills userList from the database. Each socket event reloads
 * userList on the UI thread from InsertNameActivity.dbHandler and notifies mAdapter; only
 * new_user_connected first stores the incoming user. onDestroyView unregisters the same listener
 * objects it registered. Tapping a premium user opens SendMessagesActivity with that user's
 * details.
 */
package com.valretia.chatjim.menu.onlineusers;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.nkzawa.emitter.Emitter;
import com.squareup.picasso.Picasso;
import com.valretia.chatjim.Config;
import com.valretia.chatjim.InsertNameActivity;
import com.valretia.chatjim.R;
import com.valretia.chatjim.classes.User;
import com.valretia.chatjim.connect_to_server.ServerRequest;
import com.valretia.chatjim.menu.direct.SendMessagesActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineUsersFragment extends Fragment {
    View view;
/**
 * Static, so every instance of this fragment and any other class share one list; the vertical
 * adapter holds this same reference, so the handlers clear and refill it in place instead of
 * assigning a new list.
 */
public static List<User> userList = new ArrayList<User>();
    private ModelAdapterUser mAdapter;
    private ModelAdapterHorizentalPremiumUser modelAdapterHorizentalPremiumUser;
    private RecyclerView recyclerView;
    private RecyclerView horizentalRecyclerView;
    /**
     * Scratch object filled per JSON entry in getPremiumUser and replaced after each add, so every
     * entry in premiummUserList is a distinct User.
     */
    User premiummUser = new User();
    List<User> premiummUserList = new ArrayList<User>();

    /**
     * Scratch object for building userList rows; it is replaced with a new User after each add so
     * rows do not share one instance.
     */
    User user = new User();
    /**
     * Holds the latest snapshot returned by dbHandler.getAllUsers(), indexed in parallel by the
     * copy loops.
     */
    List<User> users = new ArrayList<User>();
    /**
     * The listener references are kept so onDestroyView can pass the exact same objects to
     * socket.off; an anonymous listener that is not stored could not be removed.
     */
    private Emitter.Listener onNewUserConnected, onNewUserDisconnected, onOfflineUsers, onNewUserKillApp;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_online_users, container, false);
        recyclerView = view.findViewById(R.id.recycler1);
        horizentalRecyclerView = view.findViewById(R.id.rv_horizental);

        // The strip starts on premiummUserList, which is empty until getPremiumUser's response
        // arrives and replaces this adapter.
        modelAdapterHorizentalPremiumUser = new ModelAdapterHorizentalPremiumUser(getActivity(), premiummUserList);
        RecyclerView.LayoutManager mLayoutManager1 = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL,false);
        horizentalRecyclerView.setLayoutManager(mLayoutManager1);
        horizentalRecyclerView.setItemAnimator(new DefaultItemAnimator());
        horizentalRecyclerView.setAdapter(modelAdapterHorizentalPremiumUser);

        // Both lists are emptied before the database load at the end of this method, so recreating
        // the view does not append a second copy of every row to the shared static list.
        users.clear();
        userList.clear();
        // Any exception while registering the listeners is swallowed; for example if
        // InsertNameActivity.socket is null, none are registered and the list is still filled once
        // from the database below.
        try {
            InsertNameActivity.socket.on("new_user_connected", onNewUserConnected = new Emitter.Listener() {
                @Override
                public void call(final Object... args) {
                    try {

                        // If the fragment is detached, getActivity() returns null and the
                        // resulting NullPointerException is caught below, so the event is dropped
                        // with only a log line.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The first argument is cast to JSONObject; every key read below
                                // must be present or getString throws JSONException, which skips
                                // both the store and the list reload.
                                JSONObject obj = (JSONObject) args[0];
                                try {
                                        user = new User();
                                        user.setUserName(obj.getString("username"));
                                        user.setGender(obj.getString("gender"));
                                        user.setAge(obj.getString("age"));
                                        user.setCity(obj.getString("city"));
                                        user.setServerId(obj.getString("userid"));
                                        user.setNodeId(obj.getString("nodeid"));
                                        user.setPiclink(obj.getString("piclink"));
                                        user.setPremium(obj.getString("premium"));
                                        // The signed-in user's own record, matched by server id
                                        // against Config.loadId, is never written to the database,
                                        // so it does not appear among the listed users.
                                        if (!user.getServerId().equals(Config.loadId(getActivity()))) {
                                            // Upsert keyed by server id: a new id is inserted,
                                            // while a known id updates the stored row, so a
                                            // reconnecting user keeps a single row.
                                            if(InsertNameActivity.dbHandler.getCountUserByUserId(user.getServerId())<1){
                                                InsertNameActivity.dbHandler.insertRow(user);
                                            }else {
                                                InsertNameActivity.dbHandler.updateUser(user);
                                            }

                                        }

                                    // After storing, the whole list is rebuilt from the database
                                    // rather than adding just the new user. On the first pass the
                                    // loop overwrites the event's User object with row 0, so that
                                    // object becomes the first list entry.
                                    userList.clear();
users = InsertNameActivity.dbHandler.getAllUsers();
                                    for (int i = 0; i < InsertNameActivity.dbHandler.getAllUsers().size(); i++) {
                                        user.setUserName(users.get(i).getUserName());
                                        user.setGender(users.get(i).getGender());
                                        user.setAge(users.get(i).getAge());
                                        user.setCity(users.get(i).getCity());
                                        user.setServerId(users.get(i).getServerId());
                                        user.setNodeId(users.get(i).getNodeId());
                                        user.setPiclink(users.get(i).getPiclink());
                                        user.setPremium(users.get(i).getPremium());
                                        userList.add(user);
                                        user = new User();
                                    }

                                    // A full data-set change is signalled because every row may
                                    // have changed.
                                    mAdapter.notifyDataSetChanged();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } catch (NullPointerException e) {

                        Log.d("Taaag", "bbb");
                    }
                }
            });

            // This handler reads nothing from the event payload; it only reloads userList from the
            // database handler and redraws.
            InsertNameActivity.socket.on("new_user_disconnected", onNewUserDisconnected = new Emitter.Listener() {
                @Override
                public void call(final Object... args) {
                    try {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    userList.clear();
                                    users = InsertNameActivity.dbHandler.getAllUsers();
                                    for (int i = 0; i < InsertNameActivity.dbHandler.getAllUsers().size(); i++) {
                                        user.setUserName(users.get(i).getUserName());
                                        user.setGender(users.get(i).getGender());
                                        user.setAge(users.get(i).getAge());
                                        user.setCity(users.get(i).getCity());
                                        user.setServerId(users.get(i).getServerId());
                                        user.setNodeId(users.get(i).getNodeId());
                                        user.setPiclink(users.get(i).getPiclink());
                                        user.setPremium(users.get(i).getPremium());
                                        userList.add(user);
                                        user = new User();
                                    }
                                       mAdapter.notifyDataSetChanged();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } catch (NullPointerException e) {
                    }
                }
            });

            // Same reload as the disconnect handler, but with no inner catch, so an exception
            // inside the Runnable is not caught here.
            InsertNameActivity.socket.on("offline_users", onOfflineUsers = new Emitter.Listener() {
                @Override
                public void call(final Object... args) {
                    try {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                    userList.clear();
                                users = InsertNameActivity.dbHandler.getAllUsers();

                                for (int i = 0; i < InsertNameActivity.dbHandler.getAllUsers().size(); i++) {
                                    user.setUserName(users.get(i).getUserName());
                                    user.setGender(users.get(i).getGender());
                                    user.setAge(users.get(i).getAge());
                                    user.setCity(users.get(i).getCity());
                                    user.setServerId(users.get(i).getServerId());
                                    user.setNodeId(users.get(i).getNodeId());
                                    user.setPiclink(users.get(i).getPiclink());
                                    user.setPremium(users.get(i).getPremium());

                                    userList.add(user);
                                    user = new User();
                                }
                                      mAdapter.notifyDataSetChanged();

                            }
                        });
                    } catch (NullPointerException e) {
                        Log.e("222222", "call: "+e.toString() );
                        Log.d("Taaag", "bbb");
                    }
                }
            });

            // Reloads the list from the database in the same way as the disconnect handler; the
            // payload is ignored.
            InsertNameActivity.socket.on("new_user_kill_app", onNewUserKillApp = new Emitter.Listener() {
                @Override
                public void call(final Object... args) {
                    try {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    userList.clear();
                                    users = InsertNameActivity.dbHandler.getAllUsers();
                                    for (int i = 0; i < InsertNameActivity.dbHandler.getAllUsers().size(); i++) {
                                        user.setUserName(users.get(i).getUserName());
                                        user.setGender(users.get(i).getGender());
                                        user.setAge(users.get(i).getAge());
                                        user.setCity(users.get(i).getCity());
                                        user.setServerId(users.get(i).getServerId());
                                        user.setNodeId(users.get(i).getNodeId());
                                        user.setPiclink(users.get(i).getPiclink());
                                        user.setPremium(users.get(i).getPremium());
                                        userList.add(user);
                                        user = new User();
                                    }
                                    mAdapter.notifyDataSetChanged();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } catch (NullPointerException e) {
                        Log.e("222222", "call: "+e.toString() );
                        Log.d("Taaag", "bbb");
                    }
                }
            });
        } catch (Exception e) {

        }

        // The adapter wraps the static userList itself, which is why the handlers above can
        // refresh it with notifyDataSetChanged alone.
        mAdapter = new ModelAdapterUser(getContext(), userList);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);

        // Asynchronous: the premium strip fills later, when the server responds, independently of
        // the local load below.
        getPremiumUser();

        // Initial fill: each database row is copied field by field into a fresh User and appended,
        // so userList mirrors the database at the moment the view is created.
        users = InsertNameActivity.dbHandler.getAllUsers();
        for (int i = 0; i < InsertNameActivity.dbHandler.getAllUsers().size(); i++) {
            user.setUserName(users.get(i).getUserName());
            user.setGender(users.get(i).getGender());
            user.setAge(users.get(i).getAge());
            user.setCity(users.get(i).getCity());
            user.setServerId(users.get(i).getServerId());
            user.setNodeId(users.get(i).getNodeId());
            user.setPiclink(users.get(i).getPiclink());
            user.setPremium(users.get(i).getPremium());
            userList.add(user);
            user = new User();
        }
        // The adapter is set again after the list has been filled, so the RecyclerView lays out
        // the loaded rows.
        recyclerView.setAdapter(mAdapter);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        InsertNameActivity.socket.off("new_user_connected", onNewUserConnected);
        InsertNameActivity.socket.off("new_user_disconnected", onNewUserDisconnected);
        InsertNameActivity.socket.off("offline_users", onOfflineUsers);
        InsertNameActivity.socket.off("new_user_kill_app", onNewUserKillApp);
    }

    /**
     * Linear scan over the shared userList by server id; returns true at the first match and false
     * for an empty list.
     */
    private boolean checkInUserList(String user_serverId) {
        for (int i = 0; i < userList.size(); i++) {
            if (userList.get(i).getServerId().equals(user_serverId)) {
                return true;
            }
        }
        return false;
    }

    private void getPremiumUser() {
        // Requests Config.getLastPremiumUser; the response callback fills the horizontal strip,
        // and a server error leaves it as it was.
        ServerRequest.getInstance(getActivity(), Config.getLastPremiumUser, new ServerRequest.ResponseResult() {
            @Override
            public void onServerResponse(final String res) {
                // The response can arrive after the fragment is detached; the null check then
                // drops it so no UI thread work is posted.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The response must be a JSON array of user objects; malformed
                                // JSON or a missing key jumps to the empty catch, so the strip is
                                // not rebuilt and may keep a partly filled list.
                                JSONArray json = new JSONArray(res);
                                premiummUserList.clear();
                                for (int i = 0; i < json.length(); i++) {

                                    JSONObject jsonObject = json.getJSONObject(i);
                                    premiummUser.setServerId(jsonObject.getString("id"));
                                    // Premium entries come from the server rather than the socket,
                                    // so they get Config.fackNodeId in place of a real node id.
                                    premiummUser.setNodeId(Config.fackNodeId);
                                    // Names longer than 10 characters are cut to 7 plus "...":
                                    // "Alexandrina" (11) becomes "Alexand..." (10), while a name
                                    // of exactly 10 is kept whole.
                                    if(jsonObject.getString("username").length()>10){
                                        premiummUser.setUserName(jsonObject.getString("username").substring(0,7)+"...");
                                    }else {
                                        premiummUser.setUserName(jsonObject.getString("username"));
                                    }
                                    premiummUser.setPiclink(jsonObject.getString("piclink1"));
                                    premiummUser.setGender(jsonObject.getString("sex"));
                                    premiummUser.setAge(jsonObject.getString("age"));
                                    premiummUser.setCity(jsonObject.getString("city2"));
                                    // Every entry from this request is marked premium with the
                                    // value "1".
                                    premiummUser.setPremium("1");


                                    premiummUserList.add(premiummUser);
                                    premiummUser = new User();

                                }


                                // A new adapter and layout manager replace the ones set in
                                // onCreateView, both over the same refilled premiummUserList.
                                modelAdapterHorizentalPremiumUser = new ModelAdapterHorizentalPremiumUser(getActivity(), premiummUserList);
                                RecyclerView.LayoutManager mLayoutManager1 = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL,false);
                                horizentalRecyclerView.setLayoutManager(mLayoutManager1);
                                horizentalRecyclerView.setItemAnimator(new DefaultItemAnimator());
                                horizentalRecyclerView.setAdapter(modelAdapterHorizentalPremiumUser);
                            } catch (Exception e) {

                            }

                        }
                    });
                }

            }

            @Override
            public void onServerError() {

            }
        }).execute();


    }

    /**
     * Binds premiummUserList into the horizontal strip; each item shows a name and profile picture
     * and opens a direct chat when tapped.
     */
    public class ModelAdapterHorizentalPremiumUser extends RecyclerView.Adapter<ModelAdapterHorizentalPremiumUser.Viewholder> {
        private Context context;
        private List<User> listdata;

        /**
         * The context is used both for inflating rows and, in onClick, is cast to Activity, so it
         * has to be an Activity, as getActivity() is here.
         */
        public ModelAdapterHorizentalPremiumUser(Context context, List<User> listdata) {

            this.context = context;
            this.listdata = listdata;
        }

        @Override
        public Viewholder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(context).inflate(R.layout.each_premium_user, parent, false);

            return new Viewholder(view);
        }

        @Override
        public void onBindViewHolder(final Viewholder holder, final int position) {
            final User user = listdata.get(position);
            holder.tvUserName.setText(user.getUserName());
            // Picasso loads the picture link asynchronously into the circular image view.
            Picasso.with(context).load(listdata.get(position).getPiclink()).into(holder.ivProfile);
            holder.liRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    User user = new User();
                    // Config.pvUserId holds the selected user's server id and is set before the
                    // activity starts.
                    Config.pvUserId = listdata.get(position).getServerId();
                    Intent intent = new Intent(context, SendMessagesActivity.class);
                    // The extras carry the tapped user's profile so SendMessagesActivity can show
                    // it without another lookup.
                    intent.putExtra("userid", listdata.get(position).getServerId());
                    intent.putExtra("username", listdata.get(position).getUserName());
                    intent.putExtra("gender", listdata.get(position).getGender());
                    intent.putExtra("age", listdata.get(position).getAge());
                    intent.putExtra("city", listdata.get(position).getCity());
                    intent.putExtra("piclink", listdata.get(position).getPiclink());
                    // The type extra is Config.coinPremium turned into a String by concatenation
                    // with an empty string.
                    intent.putExtra("type", "" + Config.coinPremium);

                    // The profile image is shared under the name "ivtransition", which the started
                    // activity must also use on its own view for the animation to connect.
                    Pair<View, String> p1 = Pair.create((View) holder.ivProfile, "ivtransition");

                    // makeSceneTransitionAnimation needs an Activity, hence the cast of context.
                    ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation((Activity) context, p1);
                    context.startActivity(intent, options.toBundle());
                }
            });

        }

        @Override
        public int getItemCount() {
            // Item count follows the live list, so clearing and refilling premiummUserList is
            // reflected on the next layout.
            return listdata.size();
        }


        /**
         * Caches the row container, profile image and name views, looked up once per inflated row.
         */
        public class Viewholder extends RecyclerView.ViewHolder {
           LinearLayout liRow;
           CircleImageView ivProfile;
           TextView tvUserName;
            TextView tvNumber;
            public Viewholder(View itemView) {
                super(itemView);
                // These ids must exist in each_premium_user; a missing one leaves the field null
                // and binding then throws.
                liRow = itemView.findViewById(R.id.li_row);
                ivProfile = itemView.findViewById(R.id.iv_profile);
                tvUserName = itemView.findViewById(R.id.tv_username);
            }
        }

    }
}
