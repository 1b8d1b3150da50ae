/*
 * Stand-in for hani.momanii.supernova_emoji_library.Actions.EmojIconActions (SuperNova emoji, served
 * under no Maven coordinates). ShowEmojIcon() makes the image button open a small emoji picker, a
 * dialog at the bottom of the screen with a grid of emoji; the emoji tapped is put into the edit
 * text at the cursor (over the selection, if any) and the picker closes. The library shows its
 * keyboard over rootView; a dialog needs no anchor, so rootView is only taken for the call's shape.
 */
package hani.momanii.supernova_emoji_library.Actions;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;

public class EmojIconActions {

    private static final int[] EMOJI = {
            0x1F600, 0x1F601, 0x1F602, 0x1F603, 0x1F604, 0x1F605, 0x1F606, 0x1F609,
            0x1F60A, 0x1F60B, 0x1F60D, 0x1F60E, 0x1F618, 0x1F61B, 0x1F61C, 0x1F61D,
            0x1F610, 0x1F611, 0x1F612, 0x1F614, 0x1F615, 0x1F61E, 0x1F622, 0x1F62D,
            0x1F620, 0x1F621, 0x1F631, 0x1F633, 0x1F634, 0x1F637, 0x1F642, 0x1F644,
            0x1F914, 0x1F917, 0x1F44D, 0x1F44E, 0x1F44F, 0x1F64F, 0x1F496, 0x1F339};

    private final Context context;
    private final EmojiconEditText editText;
    private final ImageView emojiButton;

    public EmojIconActions(Context context, View rootView, EmojiconEditText editText, ImageView emojiButton) {
        this.context = context;
        this.editText = editText;
        this.emojiButton = emojiButton;
    }

    public void ShowEmojIcon() {
        emojiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPicker();
            }
        });
    }

    private void showPicker() {
        final Dialog dialog = new Dialog(context);
        GridLayout grid = new GridLayout(context);
        grid.setColumnCount(8);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
                context.getResources().getDisplayMetrics());
        for (int codePoint : EMOJI) {
            final String emoji = new String(Character.toChars(codePoint));
            TextView cell = new TextView(context);
            cell.setText(emoji);
            cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
            cell.setGravity(Gravity.CENTER);
            cell.setPadding(padding, padding, padding, padding);
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    insert(emoji);
                    dialog.dismiss();
                }
            });
            grid.addView(cell);
        }
        ScrollView scroll = new ScrollView(context);
        scroll.addView(grid);
        dialog.setContentView(scroll);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.show();
    }

    private void insert(String emoji) {
        Editable text = editText.getText();
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        if (start < 0 || end < 0) {
            start = text.length();
            end = start;
        }
        text.replace(Math.min(start, end), Math.max(start, end), emoji);
    }
}
