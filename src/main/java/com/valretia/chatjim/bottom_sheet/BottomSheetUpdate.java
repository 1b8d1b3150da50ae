/*
 * A sheet whose button opens this app's store page. The store is picked by the string
 * Config.market, with a web store page for any other value or when no app handles the intent.
 */
package com.valretia.chatjim.bottom_sheet;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.valretia.chatjim.Config;
import com.valretia.chatjim.R;

/**
 * A newer version is out: leads to the app's page in the store of Config.market.
 */
public class BottomSheetUpdate extends BottomSheetDialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.bottom_sheet_update, container, false);
        Button btnUpdate = rootView.findViewById(R.id.btn_update);
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchMarket();
            }
        });
        return rootView;
    }

    /**
     * Opens the store as InsertNameActivity.launchMarket does, on the app's details page.
     */
    private void launchMarket() {
        String packageName = getActivity().getPackageName();
        try {
            // Each branch builds a details address from the installed package name. Example:
            // package p gives details?id=p.
            if (Config.market.equals("myket")) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("myket://details?id=" + packageName)));
            } else if (Config.market.equals("bazar")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bazaar://details?id=" + packageName));
                // setPackage limits the intent to that one store app. If the app is absent,
                // startActivity throws ActivityNotFoundException instead of offering other apps.
                intent.setPackage("com.farsitel.bazaar");
                startActivity(intent);
            } else {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            }
        } catch (ActivityNotFoundException e) {
            // Both store branches fall back here to the web page, which a browser can open.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
