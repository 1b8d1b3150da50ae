/*
 * Shows people near the user in two lists: a horizontal strip of premium users from
 * Config.getLastPremiumUserMyCity, and a vertical list from Config.getNearBy that grows page by
 * page as it is scrolled to the bottom. Each request goes through ServerRequest with a callback
 * that parses a JSON array into User objects on the UI thread, and the success callbacks skip the
 * update when getActivity() is null. Paging state lives in offset, flag and flag1; onCreateView
 * resets offset and flag before the first page is requested. Tapping a user in either list stores
 * their id in Config.pvUserId and opens SendMessagesActivity with their details and a
 * shared-element transition.
 */
package com.valretia.chatjim.menu.nearby.getNewestNearBy;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.valretia.chatjim.Config;
import com.valretia.chatjim.R;
import com.valretia.chatjim.classes.User;
import com.valretia.chatjim.connect_to_server.ServerRequest;
import com.valretia.chatjim.menu.direct.SendMessagesActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetNearByFragment extends Fragment {


    View rootView;
    private RecyclerView recyclerView, horizentalRecyclerView;
    private ModelAdapterOpenOrder mAdapter;

    private ProgressBar pbLoading;
    /**
     * Static, and only shown before the first page arrives; the first parsed response swaps the
     * adapter onto nearByFriendsList.
     */
    public static List<User> startList = new ArrayList<>();


    private RelativeLayout rlPublish;
    /**
     * offset is the index of the next page's first item, sent with each request and advanced by
     * limit after every parsed response.
     */
    int offset = 0, limit = Config.limit;
    /**
     * flag1 is true only after a response that had at least one item or a failed request. An empty
     * page leaves it false, and the scroll listener then stops requesting.
     */
    boolean flag1 = false;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        rootView = inflater.inflate(R.layout.fragment_list_near_by, null);
        // Resets paging so a recreated view starts again from the first page with an empty list.
        nearByFriendsList.clear();
        offset = 0;
        flag = false;

        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_openorder);

        pbLoading = rootView.findViewById(R.id.pb_loading);

        horizentalRecyclerView = rootView.findViewById(R.id.rv_horizental);


        // A first adapter and layout are set so the strip can be drawn before getPremiumUser
        // answers; that response replaces both.
        modelAdapterHorizentalPremiumUser = new ModelAdapterHorizentalPremiumUser(getActivity(), premiummUserList);
        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        horizentalRecyclerView.setLayoutManager(horizontalLayoutManager);
        horizentalRecyclerView.setItemAnimator(new DefaultItemAnimator());
        horizentalRecyclerView.setAdapter(modelAdapterHorizentalPremiumUser);

        getPremiumUser();


        mAdapter = new ModelAdapterOpenOrder(getActivity(), startList);
        RecyclerView.LayoutManager mLayoutManager1 = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager1);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
        // The first page is requested with offset 0; later pages come only from the scroll
        // listener below.
        getNearByPage();
        // load the next page when the list is scrolled to the bottom
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // canScrollVertically(1) is false at the bottom of the list. flag1 is cleared
                // right away, so repeated scroll-state changes at the bottom trigger at most one
                // request until a non-empty page arrives or the request fails.
                if (!recyclerView.canScrollVertically(1)) {
                    if (flag1) {
                        getNearByPage();
                    }
                    flag1 = false;
                }
            }
        });


        return rootView;
    }

    /**
     * Scratch user filled from each JSON item and replaced after it is added, so each list entry
     * is its own object.
     */
    User nearByUser = new User();
    List<User> nearByFriendsList = new ArrayList<>();
    /**
     * flag is false until the first parsed page; that page swaps the adapter onto
     * nearByFriendsList, and later pages only notify, since the adapter then holds the same list
     * the loop appends to.
     */
    boolean flag = false;

    private void getNearByPage() {
        // The spinner is hidden again by either callback.
        pbLoading.setVisibility(View.VISIBLE);
        // offset and limit are turned into strings when the call is built, so the request carries
        // the values current at that moment.
        ServerRequest.getInstance(getActivity(), Config.getNearBy, new ServerRequest.ResponseResult() {
            @Override
            public void onServerResponse(final String res) {
                if (getActivity() != null)
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pbLoading.setVisibility(View.GONE);
                            try {
                                // A response that is not a JSON array, or an item missing one of
                                // these keys, throws into the empty catch before offset is
                                // advanced; items added before the failing one stay in the list.
                                JSONArray jsonArray = new JSONArray(res);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    flag1 = true;
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    nearByUser.setServerId(object.getString("id"));
                                    nearByUser.setUserName(object.getString("username"));
                                    nearByUser.setPiclink(object.getString("piclink1"));
                                    nearByUser.setAge(object.getString("age"));
                                    nearByUser.setGender(object.getString("sex"));
                                    nearByUser.setPremium(object.getString("premium"));
                                    nearByFriendsList.add(nearByUser);
                                    nearByUser = new User();
                                }
                                // offset advances by limit for every parsed page, empty or not, so
                                // with a limit of 20 the requests carry offsets 0, 20, 40 in turn.
                                offset = offset + limit;
                                if (flag) {
                                    mAdapter.notifyDataSetChanged();
                                } else {
                                    mAdapter = new ModelAdapterOpenOrder(getActivity(), nearByFriendsList);
                                    recyclerView.setAdapter(mAdapter);
                                    flag = true;
                                }
                            } catch (Exception e) {
                            }
                        }
                    });
            }

            @Override
            public void onServerError() {
                pbLoading.setVisibility(View.GONE);
                // A failed request leaves offset where it was, so the next scroll to the bottom
                // retries the same page.
                flag1 = true;
            }
        }, new Pair<String, String>("id", Config.loadId(getActivity())), new Pair<String, String>("offset", offset + ""),
                new Pair<String, String>("limit", limit + "")
        ).execute();
    }

    /**
     * Binds the vertical list's users to rows; it keeps the list reference it is given, so items
     * appended later show after notifyDataSetChanged.
     */
    public class ModelAdapterOpenOrder extends RecyclerView.Adapter<ModelAdapterOpenOrder.Viewholder> {

        private List<User> listdata;
        private Context context;

        public ModelAdapterOpenOrder(Context context, List<User> listdata) {
            this.context = context;
            this.listdata = listdata;
        }

        @Override
        public Viewholder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            View listItem = layoutInflater.inflate(R.layout.each_near, parent, false);
            return new Viewholder(listItem);
        }

        @Override
        public void onBindViewHolder(Viewholder holder, final int position) {

            User user = listdata.get(position);
            holder.tvUsername.setText(user.getUserName());
            holder.tvAge.setText(user.getAge() + " ساله ");
            // Picasso loads the picture link into the row's image asynchronously.
            Picasso.with(context).load(user.getPiclink()).into(holder.ivUser);

            holder.liFriend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Config.pvUserId is static and is set to the chosen user's id before
                    // SendMessagesActivity starts.
                    Config.pvUserId = listdata.get(position).getServerId();
                    // The extras carry the chosen user's details, but city is the local user's
                    // stored city from Config.loadCity, not the listed user's.
                    Intent intent = new Intent(context, SendMessagesActivity.class);
                    intent.putExtra("userid", listdata.get(position).getServerId());
                    intent.putExtra("username", listdata.get(position).getUserName());
                    intent.putExtra("gender", listdata.get(position).getGender());
                    intent.putExtra("age", listdata.get(position).getAge());
                    intent.putExtra("city", Config.loadCity(getActivity()));
                    intent.putExtra("piclink", listdata.get(position).getPiclink());
                    // The string "1" selects Config.coinPremium as the type extra; any other
                    // premium value selects Config.coinNearBy.
                    if (listdata.get(position).getPremium().equals("1")) {
                        intent.putExtra("type", Config.coinPremium);
                    } else {
                        intent.putExtra("type", Config.coinNearBy);
                    }
                    // The tapped row's image becomes the shared element under the name
                    // ivtransition; the cast needs context to be an Activity, which holds because
                    // the adapter is built with getActivity().
                    Pair<View, String> p1 = Pair.create((View) holder.ivUser, "ivtransition");
                    ActivityOptions options = ActivityOptions
                            .makeSceneTransitionAnimation((Activity) context, p1);
                    context.startActivity(intent, options.toBundle());
                }
            });

            // This area only shows a fixed toast.
            holder.liP.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Toast.makeText(context, "در آپدیت های بعد اضافه خواهد شد", Toast.LENGTH_SHORT).show();
                }
            });

            // Visibility is set in both branches because holders are recycled and would otherwise
            // keep the badge state of an earlier row.
            if (listdata.get(position).getPremium().equals("1")) {
                holder.ivPremium.setVisibility(View.VISIBLE);
            } else {
                holder.ivPremium.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return listdata.size();
        }


        /**
         * Holds the row views looked up once in the constructor, so binding does not search the
         * layout again.
         */
        public class Viewholder extends RecyclerView.ViewHolder {
            public LinearLayout liP;
            public ImageView ivUser, ivPremium;
            public TextView tvUsername, tvAge, tvFriend;
            public LinearLayout liFriend;

            public Viewholder(View itemView) {
                super(itemView);

                this.liFriend = itemView.findViewById(R.id.li_friend);
                this.liP = itemView.findViewById(R.id.li_p);
                this.ivPremium = itemView.findViewById(R.id.iv_tick);
                this.ivUser = itemView.findViewById(R.id.iv_user);
                this.tvUsername = itemView.findViewById(R.id.tv_username);
                this.tvAge = itemView.findViewById(R.id.tv_age);
                this.tvFriend = itemView.findViewById(R.id.tv_friend);


            }
        }
    }

    /**
     * Scratch user for each premium item, replaced after it is added; premiummUserList is cleared
     * at the start of each response.
     */
    User premiummUser = new User();
    List<User> premiummUserList = new ArrayList<>();
    private ModelAdapterHorizentalPremiumUser modelAdapterHorizentalPremiumUser;

    /**
     * Sends only the local user's id; the error callback does nothing, so a failed request leaves
     * the strip as it was.
     */
    private void getPremiumUser() {

        ServerRequest.getInstance(getActivity(), Config.getLastPremiumUserMyCity, new ServerRequest.ResponseResult() {
            @Override
            public void onServerResponse(final String res) {
                if (getActivity() != null)
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            try {

                                JSONArray jsonArray = new JSONArray(res);
                                premiummUserList.clear();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    premiummUser.setServerId(object.getString("id"));
                                    premiummUser.setNodeId(Config.fackNodeId);
                                    // Names longer than 10 characters are cut to their first 7
                                    // plus "...", e.g. a 12-character name becomes 10 characters;
                                    // a name of exactly 10 is kept whole.
                                    if (object.getString("username").length() > 10) {
                                        premiummUser.setUserName(object.getString("username").substring(0, 7) + "...");
                                    } else {
                                        premiummUser.setUserName(object.getString("username"));
                                    }
                                    premiummUser.setPiclink(object.getString("piclink1"));
                                    premiummUser.setGender(object.getString("sex"));
                                    premiummUser.setAge(object.getString("age"));
                                    // Each premium user is given the local user's city, which the
                                    // strip's click handler later passes on, and premium is forced
                                    // to "1".
                                    premiummUser.setCity(Config.loadCity(getActivity()));
                                    premiummUser.setPremium("1");
                                    premiummUserList.add(premiummUser);
                                    premiummUser = new User();
                                }
                                // A new adapter and layout manager replace the ones from
                                // onCreateView, so an empty array shows an empty strip.
                                modelAdapterHorizentalPremiumUser = new ModelAdapterHorizentalPremiumUser(getActivity(),
                                        premiummUserList);
                                LinearLayoutManager horizontalLayoutManager
                                        = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
                                horizentalRecyclerView.setLayoutManager(horizontalLayoutManager);
                                horizentalRecyclerView.setItemAnimator(new DefaultItemAnimator());
                                horizentalRecyclerView.setAdapter(modelAdapterHorizentalPremiumUser);
                            } catch (Exception ex) {
                            }

                        }
                    });
            }

            @Override
            public void onServerError() {
            }
        }, new Pair<String, String>("id", Config.loadId(getActivity()))).execute();
    }

    /**
     * Binds the premium users to the horizontal strip, one picture and name per user, and opens a
     * chat on tap.
     */
    public class ModelAdapterHorizentalPremiumUser extends RecyclerView.Adapter<ModelAdapterHorizentalPremiumUser.Viewholder> {

        private List<User> listdata;
        private Context context;

        public ModelAdapterHorizentalPremiumUser(Context context, List<User> listdata) {
            this.context = context;
            this.listdata = listdata;
        }

        @Override
        public Viewholder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            View listItem = layoutInflater.inflate(R.layout.each_premium_user, parent, false);
            return new Viewholder(listItem);
        }

        @Override
        public void onBindViewHolder(final Viewholder holder, final int position) {

            User user = listdata.get(position);
            holder.tvUserName.setText(user.getUserName());
            Picasso.with(context).load(listdata.get(position).getPiclink()).into(holder.ivProfile);
            holder.liRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    User us = new User();
                    Config.pvUserId = listdata.get(position).getServerId();
                    Intent intent = new Intent(context, SendMessagesActivity.class);
                    intent.putExtra("userid", listdata.get(position).getServerId());
                    intent.putExtra("username", listdata.get(position).getUserName());
                    intent.putExtra("gender", listdata.get(position).getGender());
                    intent.putExtra("age", listdata.get(position).getAge());
                    intent.putExtra("city", listdata.get(position).getCity());
                    intent.putExtra("piclink", listdata.get(position).getPiclink());
                    // Unlike the vertical list, the type extra here is always Config.coinPremium,
                    // passed in string form, and city is the one getPremiumUser saved on the user.
                    intent.putExtra("type", Config.coinPremium + "");
                    Pair<View, String> p1 = Pair.create((View) holder.ivProfile, "ivtransition");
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
            public LinearLayout liRow;
            public CircleImageView ivProfile;
            public TextView tvUserName, tvNumber;

            public Viewholder(View itemView) {
                super(itemView);
                this.liRow = itemView.findViewById(R.id.li_row);
                this.ivProfile = itemView.findViewById(R.id.iv_profile);
                this.tvUserName = itemView.findViewById(R.id.tv_username);
            }
        }
    }


}
