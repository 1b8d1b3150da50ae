/*
 * Shows the locally stored private chats as a list ordered by latest message, rebuilding it from
 * the database in onResume and whenever the socket delivers a "message_recive" event. inshalList
 * reads every stored Pv row and joins it with its last message and unread count into a
 * DataModelPv. It then orders those entries into the static dataList, and a fresh ModelAdapterPv
 * is built around that list each time. The socket listener is registered in onCreateView and
 * removed in onDestroyView.
 */
package com.valretia.chatjim.menu.direct;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.nkzawa.emitter.Emitter;
import com.valretia.chatjim.InsertNameActivity;
import com.valretia.chatjim.R;
import com.valretia.chatjim.classes.Message;
import com.valretia.chatjim.classes.Pv;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PvListFragment extends Fragment {
    private RecyclerView recyclerView;
    /**
     * Both lists are static and get new instances on each rebuild, so anything still holding an
     * old reference keeps the previous contents.
     */
    public static List<DataModelPv> dataList = new ArrayList<>();
    public static List<DataModelPv> dataListTemp = new ArrayList<>();
    public ModelAdapterPv mAdapter;
    View view;
    boolean first = true;
    /**
     * Scratch entry filled for one chat and replaced with a new instance right after it is added,
     * so each list entry is a separate object.
     */
    DataModelPv dataModelPv = new DataModelPv();
    List<Pv> pvs = new ArrayList<>();
    /**
     * Kept in a field so onDestroyView can unregister the same listener instance.
     */
    private Emitter.Listener onMessageRecive;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragmaent_pv_list, container, false);
        recyclerView = view.findViewById(R.id.recycler1);
        try {
            // The rebuild is posted to the UI thread because it touches the view; if the fragment
            // is detached, getActivity() is null and the resulting exception is swallowed by the
            // catch.
            InsertNameActivity.socket.on("message_recive", onMessageRecive = new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    try {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                inshalList();
                                mAdapter = new ModelAdapterPv(getContext(), dataList);
                                recyclerView.setAdapter(mAdapter);
                            }

                        });
                    } catch (Exception ex) {
                    }
                }
            });
        } catch (Exception ex) {
        }
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters the exact listener added in onCreateView so events stop reaching a destroyed
        // view.
        InsertNameActivity.socket.off("message_recive", onMessageRecive);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds from the database each time the fragment resumes, and is where the layout
        // manager is attached; the socket callback only swaps the adapter.
        inshalList();
        mAdapter = new ModelAdapterPv(getContext(), dataList);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
    }

    private void inshalList() {

        dataListTemp = new ArrayList<>();

        dataList = new ArrayList<>();
        pvs = new ArrayList<>();
        pvs = InsertNameActivity.dbHandler.getAllPvs();
        // One time slot per Pv row, indexed like pvs; rows skipped for a null user id keep 0.
        long list[] = new long[pvs.size()];
        dataList.clear();
        for (int i = 0; i < pvs.size(); i++) {
            if (pvs.get(i).getUserId() != null) {
                try {
                    Message message = new Message();
                    Pv pv = new Pv();
                    pv = pvs.get(i);
                    // Any exception while building the entry, such as a null last message or a
                    // non-numeric time, lands in the catch below.
                    message = InsertNameActivity.dbHandler.getLastMassageByUserId(pvs.get(i).getUserId());
                    dataModelPv.setUserId(pv.getUserId());
                    dataModelPv.setName(pv.getName());
                    dataModelPv.setPicLink(pv.getPicLink());
                    dataModelPv.setLastMessage(message.getMessage1());
                    dataModelPv.setTime1(message.getTime1());
                    list[i] = Long.parseLong(message.getTime1());
                    dataModelPv.setStatus(message.getStatus());
                    int number = InsertNameActivity.dbHandler.getCountOfUnReadMassageByUserId(pv.getUserId());
                    dataModelPv.setUnReadMessageCount("" + number);
                    dataListTemp.add(dataModelPv);
                    dataModelPv = new DataModelPv();
                } catch (Exception ex) {

                    // A chat whose entry cannot be built is deleted from the database and its slot
                    // zeroed, so it is left out of this list and later ones.
                    InsertNameActivity.dbHandler.deleteRowPvByUserId(pvs.get(i).getUserId());

                    list[i] = 0;

                }
            }

        }

        // sort the last-message times in descending order
        Arrays.sort(list);
        // Reversing the ascending sort puts the newest first, e.g. times 100, 300, 200 sort to
        // 100, 200, 300 and swap to 300, 200, 100; the middle element of an odd length stays put.
        for (int i = 0; i < list.length / 2; i++) {
            long temp = list[i];
            list[i] = list[list.length - i - 1];
            list[list.length - i - 1] = temp;
        }

        // order the chats by the sorted times
        for (int j = 0; j < pvs.size(); j++) {
            for (int i = 0; i < dataListTemp.size(); i++) {

                // Entries are matched to slots by comparing their time string with the decimal
                // form of the slot value; the contains check stops an entry being added twice when
                // several slots hold the same time.
                if (("" + list[j]).equals(dataListTemp.get(i).getTime1()) && !dataList.contains(dataListTemp.get(i))) {
                    dataList.add(dataListTemp.get(i));
                }
            }
        }


    }
}
