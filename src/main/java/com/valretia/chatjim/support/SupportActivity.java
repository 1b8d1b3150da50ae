/*
 * Shows a support screen with five FAQ groups in an expandable list, and on tapping a question
 * either shows its stored answer or offers a way to contact support. onCreate calls createData,
 * which turns the group titles and the numbered question table into Group objects holding row
 * strings of the form "id - question". It then hands the shared groups map to the inner adapter.
 * When a row is clicked, ersal reads the id back out of that row text. The id either picks
 * answers[id-1] for an answer dialog or opens a dialog that links to Telegram or email.
 */
package com.valretia.chatjim.support;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.valretia.chatjim.Config;
import com.valretia.chatjim.R;

public class SupportActivity extends AppCompatActivity {

    /**
     * Keyed by group position 0..4, filled by createData, and passed to the adapter as the same
     * instance, so the adapter sees whatever createData put here.
     */
    SparseArray<Group> groups = new SparseArray<Group>();
    /**
     * Five titles, and index j must line up with row j of subtitle1 and with entry j of the
     * adapter's images array.
     */
    String[] title = {"مشکلات و سوالات کلی", "مشکلات و سوالات خرید از فروشگاه", "مشکلات و سوالات دریافت اشتراک ",
            "تعویض گوشی در چت جیم","دیگر مشکلات"};
   /**
    * One row per group title. The ids run 1 to 20 in order across all rows, and each id also
    * serves as the answer index (id-1) and as the value ersal must recover from the row text.
    */
   TuppleSupport[][] subtitle1 = {{new TuppleSupport(1,"طرز کار برنامه چگونه است؟"),new TuppleSupport(2,"تیک قرمز چیست؟"),new TuppleSupport(3,"مزایای تیک قرمز چیه؟"),new TuppleSupport(4,"چجوری پروفایلم در نوار بالای برنامه نمایش داده بشه؟"),new TuppleSupport(5,"امتیاز ها به چه دردی می خوره؟"),new TuppleSupport(6,"کسب در آمد کی فعال میشه؟"),new TuppleSupport(7,"استفاده از برنامه رایگان هست؟"),new TuppleSupport(8,"چرا کاربر طلایی شم؟"),new TuppleSupport(9,"چت عمومی چیه ؟"),new TuppleSupport(10,"سوالات دیگر")},{new TuppleSupport(11,"پول از حسابم کم شد ولی سکه به حسابم اضافه نشد؟"),new TuppleSupport(12,"چرا هنگام ورود به فروشگاه اطلاعات مورد نظر بارگذاری نمیشود؟"),
            new TuppleSupport(13,"از کجا میتونم کد هدیه پیدا کنم؟"),
            new TuppleSupport(14,"مشکلات دیگر")},{
            new TuppleSupport(15,"چگونه اشتراک تهیه کنم؟"),new TuppleSupport(16,"چند ماه از اشتراک مانده بود ولی الان اشتراکی ندارم؟"),new TuppleSupport(17,"مشکلات دیگر")},{new TuppleSupport(18,"اشتراک با تعویض گوشی حذف نمی شود؟"),new TuppleSupport(19,"مشکلات دیگر")},{new TuppleSupport(20,"مشکلات دیگر")}};
    /**
     * Entry k holds the answer for question id k+1, so 18 entries cover ids 1 to 18. The empty
     * entries sit at ids 10, 14 and 17, and these ids, like 19 and 20, are sent to the contact
     * dialog instead of being read from here.
     */
    String[] answers = {"شما میتونید در قسمت کاربران آنلاین با افراد آنلاین صجبت کنید. و در قسمت چت نزدیک با کاربرانی که در نزدیکی شما آنلاین بوده اند.",
            "تیک قرمز به کاربرانی که اشتراک طلایی برنامه رو خریداری کردند دداده میشه.",
            "یک تیک در کنار اسمتون نمایش داده میشه و باعث جلب توجه سایر کاربران میشه چون چت کردن با افرادی که تیک قرمز دارن هزینه ای نداره.",
            "با خرید اشتراک طلایی اسمتون زمان هایی که آنلاین هستید در بالای صفجه ی سایر کاربران به نمایش در میاد که باعث افزایش مجبوبیت شما میشه و کاربران میتونن رایگان با شما چت کنن.",
            "شما میتونید امتیازتون رو به سکه تبدیل کنید و باهاش چت کنید. ( به زودی میتونید امتیاز هاتون رو بفروشید و از چت جیم پول دریافت کنید.)",
            "این مورد به زودی فعال میشه و در کانال تلگرام و پیج اینستاگرام اطلاع رسانی میشه.",
            "بله استفاده از برنامه کاملا رایگان هست. شما میتونید هر روز ۱۰ سکه رایگان بگیرید . با افراد دارای تیک قرمز رایگان صجبت کنید و با چت کردن امتیاز بگیرد و با تبذیل امتیاز به سکه باز هم رایگان چت کنید.",
            "اگر میخوای تو اوج توجه باشی و کاربران خوددشون بهت پیام بدن باید تیک قرمز بگیری و تیک قرمز رو فقط کاربرای طلایی دارن.",
            "قسمتی هست که وقتی پیامی درونش ارسال کنید هر کاربری که تو عمومی باشه پیامتون رو میبینه.",
            "",
            "همان گزینه ای که خریده اید را دوباره خرید کنید . این بار نیاز به پرداخت پول برای خرید نیست. برای مثال اگر گزینه ی ۵۰۰ سکه  را خریدید و پول از حساب کم شد ولی سکه اضافه نشد ، دوباره به فروشگاه رفته و گزینه ی ۵۰۰ سکه  را انتخاب کنید . این بار بدون پرداخت ۵۰۰ سکه  به حساب شما اضافه میشود . اگر باز هم اضافه نشد توکن خریدی که به ایمیل شما ارسال شده را برای ما بفرستید تا پیگیری کنیم .",
            "گاهی اوقات پاسخ درخواست برنامه از مارکت ها برای برنامه ارسال نمی شود . لطفا در زمان های بعد دوباره امتحان کنید و اگر پس از چندین بار امتحان باز هم نتیجه نگرفتید با پشتیبانی تماس بگیرید .",
            "کد هدیه گاهی اوقات در کانال برنامه ، فیلم های تبلیغاتی برنامه که در آپارات هست یا کانال ها و سایت هایی که با ما قرار داد دارند یافت میشود . در حالت عادی کد هدیه برای شخص خاصی فرستاده نمیشود . هر کس مجاز است یک بار از هر کد هدیه استفاده کند و هر کد هدیه ۵۰ بار قابلیت استفاده دارد ( یعنی اگر کد هدیه ای پیدا کردید میتونید با دوستانتان به اشتراک بگذارید و همه شما از تخفیف برخوردار شوید.)",
            "",
            "با رفتن به منو ی حساب کاربری قسمت تهیه اشتراک می توانید به میزانی که نیاز دارید اشتراک بخرید. اگر سکه ی کافی نداشتید از فروشگاه تهیه نمایید.",
            "توجه داشته باشید که با همان شماره ای وارد شده باشید که با آن اشتراک تهیه کرده اید. مهم نیست که گوشی یکسان باشد. اشتراک شما با شماره شما ذخیره می شود.",
            "",
            "خیر. تمام اطلاعات کاربری شما با توجه به شماره ی شما ذخیره شده و با حذف برنامه، تعویض گوشی و ... از بین نمی رود."
    };

     public class MyExpandableListAdapter extends BaseExpandableListAdapter
    {

        private final SparseArray<Group> groups;
        public LayoutInflater inflater;
        public Activity activity;
        public int[] images;

        /**
         * images has one entry per group, and getGroupView indexes it by group position, so more
         * than five groups would run past its end.
         */
        public MyExpandableListAdapter(Activity act, SparseArray<Group> groups) {
            activity = act;
            this.groups = groups;
            inflater = act.getLayoutInflater();
            images = new int[]{R.drawable.birang,R.drawable.birang, R.drawable.birang,R.drawable.birang, R.drawable.birang};
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // get(groupPosition) works because createData stores groups under keys 0..n-1. The
            // returned value is a row String, which getChildView casts back.
            return groups.get(groupPosition).children.get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Every child and group id is 0, which hasStableIds reporting false allows.
            return 0;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            // Row text looks like "12 - question", built in createData.
            final String child = (String) getChild(groupPosition, childPosition);

            // A recycled row view is reused as is, but its text and click listener are both
            // replaced below, so no earlier row's question or handler stays attached.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.support_listrow_details, null);
            }
            final TextView text = convertView.findViewById(R.id.textView1);
            text.setText(child);


            // The listener sits on the row view itself, because isChildSelectable returns false
            // and the list's own child-click handling is not used.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // For example, the row "12 - ..." gives 12, which is not in the contact set,
                    // so the answer dialog shows answers[11].
                    final int ersal  = ersal(child);

                    // Items 10, 14, 17, 19 and 20 have no answer and open the contact dialog instead
                    if(ersal != 10 && ersal != 14 && ersal != 17 && ersal != 19 && ersal != 20){
                        // The positive button's handler is empty, so pressing it only closes the
                        // dialog.
                        new AlertDialog.Builder(SupportActivity.this)
                                .setTitle("پاسخ")
                                .setMessage(answers[ersal-1])
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .show();



                    }
                    else {
                        // The contact dialog offers two buttons: positive opens Telegram and
                        // negative sends email.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new AlertDialog.Builder(SupportActivity.this)
                                        .setTitle("ارتباط با ما")
                                        .setMessage("برنامه پشتیبانی را مشخص کنید")
                                        .setPositiveButton("تلگرام", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The link is built from Config.tel_id and opened
                                                // with ACTION_VIEW, so any app that handles the URL
                                                // may take it.
                                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://telegram.me/"+ Config.tel_id));
                                                startActivity(browserIntent);

                                            }

                                        })



                                        .setNegativeButton("ایمیل", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The message/rfc822 type limits the chooser to
                                                // mail-capable apps, and EXTRA_EMAIL takes an array
                                                // of recipients.
                                                Intent i = new Intent(Intent.ACTION_SEND);
                                                i.setType("message/rfc822");
                                                i.putExtra(Intent.EXTRA_EMAIL,    new String[]{Config.email});
                                                i.putExtra(Intent.EXTRA_SUBJECT,  Config.email_title);
                                                i.putExtra(Intent.EXTRA_TEXT   , " ");

                                                // If no app can handle the chooser intent, a toast
                                                // is shown instead of letting the exception escape.
                                                try {
                                                    startActivity(Intent.createChooser(i, "ارسال ایمیل"));
                                                } catch (ActivityNotFoundException ex) {
                                                    Toast.makeText(SupportActivity.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                                                }

                                            }
                                        })

                                        .setIcon(R.drawable.icon1)
                                        .show();
                            }
                        });
                    }


                    }
            });

            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // This is the number of questions in that group, e.g. 4 for the store group (ids 11 to
            // 14).
            return groups.get(groupPosition).children.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groups.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            // This is five after createData, one per title.
            return groups.size();
        }

        @Override
        public void onGroupCollapsed(int groupPosition) {
            super.onGroupCollapsed(groupPosition);
        }

        @Override
        public void onGroupExpanded(int groupPosition) {
            super.onGroupExpanded(groupPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            if (convertView == null) {
                // The group layout's root view is cast to CheckedTextView below, so listrow_group
                // must have a CheckedTextView as its root.
                convertView = inflater.inflate(R.layout.listrow_group, null);
            }
            // The checked state follows the expanded state, and the left drawable comes from
            // images by position.
            Group group = (Group) getGroup(groupPosition);
            ((CheckedTextView) convertView).setText(group.title);
            ((CheckedTextView) convertView).setChecked(isExpanded);

            ((CheckedTextView) convertView).setCompoundDrawablesWithIntrinsicBounds(images[groupPosition],0, 0, 0);
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            // False, to match the constant zero ids above.
            return false;
        }

        @Override
        public boolean isChildSelectable(int arg0, int arg1) {
            // Child taps are handled by the row's own listener set in getChildView.
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // createData must run before the adapter is attached, since the adapter reads the groups
        // map directly for its counts and rows.
        setContentView(R.layout.activity_support);

        // Create some data to populate your ExpandableListView
        createData();

        ExpandableListView listView = findViewById(R.id.listView);
        listView.setAdapter(new MyExpandableListAdapter(this, groups));
    }

    /**
     * Builds one Group per title and appends it under key j. SparseArray.append replaces an
     * existing key, so calling this again rebuilds the groups instead of duplicating them.
     */
    public void createData() {
        for (int j = 0; j < title.length; j++) {
            if(title.length >0){
            Group group = new Group(title[j]);
            // subtitle1[j] must exist for every title index j, so the two arrays need the same
            // length.
            for (int i = 0; i < subtitle1[j].length; i++) {
                // The "id - question" format is what ersal parses, so changing it changes which
                // answer a tap shows.
                group.children.add(subtitle1[j][i].get_id()+" - "+subtitle1[j][i].get_news());
            }

                group.title = title[j];
            groups.append(j, group);
            }
        }
    }

    // Extracts the item number from a "number - question" row text
    public int ersal (String title){


        // Checks run from the largest number down, so a two-digit id is matched before its single
        // digits are. For example, "20 - ..." returns 20 here instead of 2 at the "2" check, and
        // "12 - ..." returns 12 before the "1" or "2" checks are reached.
        if (title.contains("34"))
            return 34;
        if (title.contains("33"))
            return 33;
        if (title.contains("32"))
            return 32;
        if (title.contains("31"))
            return 31;
        if (title.contains("30"))
            return 30;
        if (title.contains("29"))
            return 29;

        if (title.contains("28"))
            return 28;
        if (title.contains("27"))
            return 27;
        if (title.contains("26"))
            return 26;
        if (title.contains("25"))
            return 25;
        if (title.contains("24"))
            return 24;
        if (title.contains("23"))
            return 23;
        if (title.contains("22"))
            return 22;
        if (title.contains("21"))
            return 21;
        // Ids above 20 are not produced by createData, so in practice the first hit for a built
        // row comes from here downward.
        if (title.contains("20"))
            return 20;
        if (title.contains("19"))
            return 19;
        if (title.contains("18"))
            return 18;
        if (title.contains("17"))
            return 17;

        if (title.contains("16"))
            return 16;
        if (title.contains("15"))
            return 15;
        if (title.contains("14"))
            return 14;
        if (title.contains("13"))
            return 13;
        if (title.contains("12"))
            return 12;
        if (title.contains("11"))
            return 11;
        if (title.contains("10"))
            return 10;




        // Single digits are tested only after no two-digit number from 10 to 34 matched, so these
        // checks serve ids 1 to 9.
        if (title.contains("9"))
            return 9;
        if (title.contains("8"))
            return 8;
        if (title.contains("7"))
            return 7;
        if (title.contains("6"))
            return 6;
        if (title.contains("5"))
            return 5;
        if (title.contains("4"))
            return 4;
        if (title.contains("3"))
            return 3;
        if (title.contains("2"))
            return 2;
        // Returns 0 only when the text contains none of the digits 1 to 9.
        if (title.contains("1"))
            return 1;
        else
            return 0;
    }
}
