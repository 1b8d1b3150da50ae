/*
 * Supplies ViewPager pages, one inflated card per CardItem. addCardItem appends data,
 * instantiateItem inflates, binds and wires a page, and destroyItem clears it again. A tap on a
 * card starts a purchase through MainActivity.mHelper, using the product key at the same position
 * in MainActivity.keyMar. The first card built supplies the base elevation that caps every card's
 * maximum elevation.
 */
package com.valretia.chatjim.eshterak;

import android.app.Activity;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;

import com.google.android.material.card.MaterialCardView;
import com.valretia.chatjim.R;

import java.util.ArrayList;
import java.util.List;

public class CardPagerAdapter extends PagerAdapter implements CardAdapter {

    /**
     * mData and mViews always have the same length and share indices. A mViews entry is null while
     * its page is not instantiated.
     */
    private List<CardItem> mData;
    private float mBaseElevation;
    private List<MaterialCardView> mViews;
    /**
     * Request code passed with each purchase launch.
     */
    static final int RC_REQUEST = 1372;
    public Activity context;
    /**
     * Overwritten with the tapped position before every read, so the initial 3 is never used to
     * pick a key.
     */
    int index = 3;
    String remind = "";


    public CardPagerAdapter(Activity context) {
        this.context = context;

        mData = new ArrayList<>();
        mViews = new ArrayList<>();
    }

    public void addCardItem(CardItem item) {
        // Adds a null placeholder so mViews.set(position, …) in instantiateItem has a slot, and
        // getCardViewAt returns null until the page exists.
        mViews.add(null);
        mData.add(item);
    }

    @Override
    public float getBaseElevation() {
        return mBaseElevation;
    }

    @Override
    public MaterialCardView getCardViewAt(int position) {
        return mViews.get(position);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the page's root view as its key object, so identity comparison
        // is enough.
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = LayoutInflater.from(container.getContext())
                .inflate(R.layout.each_eshterak, container, false);
        // The page is added to the container before it is returned, as PagerAdapter expects of
        // instantiateItem.
        container.addView(view);
        bind(mData.get(position), view);
        MaterialCardView cardView = (MaterialCardView) view.findViewById(R.id.cardView);
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.li);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                index = position;
                // The same launch is attached to both the inner layout and the card. Any exception
                // while launching, such as a null helper or a keyMar shorter than position + 1, is
                // caught and shown as a toast.
                try {
                    MainActivity.mHelper.launchPurchaseFlow(context, MainActivity.keyMar[index], RC_REQUEST, MainActivity.mPurchaseFinishedListener, "payload-string");
                } catch (Exception e) {
                    Toast.makeText(context, "لطفا منتظر دریافت اطلاعات از مارکت بمانید", Toast.LENGTH_SHORT).show();
                }
            }
        });
        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                index = position;
                try {
                    MainActivity.mHelper.launchPurchaseFlow(context, MainActivity.keyMar[index], RC_REQUEST, MainActivity.mPurchaseFinishedListener, "payload-string");
                } catch (Exception e) {
                    Toast.makeText(context, "لطفا منتظر دریافت اطلاعات از مارکت بمانید", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Takes the layout elevation of the first card built. If that value is 0, it is re-read on
        // each page. For example, an elevation of 4 px gives a max elevation of 4 × 8 = 32 px.
        if (mBaseElevation == 0) {
            mBaseElevation = cardView.getCardElevation();
        }

        cardView.setMaxCardElevation(mBaseElevation * MAX_ELEVATION_FACTOR);
        // Stores the card so getCardViewAt(position) returns the live view.
        mViews.set(position, cardView);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // Clears the slot so getCardViewAt does not hand out a removed view.
        mViews.set(position, null);
    }


    private void bind(CardItem item, View view) {
        TextView titleTextView = (TextView) view.findViewById(R.id.titleTextView);
        TextView contentTextView = (TextView) view.findViewById(R.id.contentTextView);
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.li_talaee);
        TextView tv_darsad = (TextView) view.findViewById(R.id.tv_darsad);
        TextView tv_off = (TextView) view.findViewById(R.id.tv_off);
        TextView tv_price_mounth = (TextView) view.findViewById(R.id.tv_price_mounth);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        TextView tv_coin = (TextView) view.findViewById(R.id.tv_coin);
        // setPaintFlags replaces all paint flags with strike-through only, so the old price is
        // shown crossed out.
        tv_off.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        tv_coin.setText(item.getmCoin() + " سکه برای چت با کاربران آنلاین و نزدیک");
        tv_darsad.setText(item.getmDarsad());
        tv_off.setText(item.getmOff());
        tv_price_mounth.setText(item.getmPriceMounth());
        tv_title.setText(item.getmTitle());
        // "1" gives an orange title and shows li_talaee. Any other value uses colorPrimary and
        // hides it with GONE, so it takes no space.
        if (item.getmTalaee().equals("1")) {
            tv_title.setTextColor(context.getResources().getColor(R.color.orange, null));
            linearLayout.setVisibility(View.VISIBLE);
        } else {
            tv_title.setTextColor(context.getResources().getColor(R.color.colorPrimary, null));
            linearLayout.setVisibility(View.GONE);
        }
    }

}
