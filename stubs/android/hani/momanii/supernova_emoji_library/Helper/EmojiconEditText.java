/*
 * Stand-in for hani.momanii.supernova_emoji_library.Helper.EmojiconEditText (SuperNova emoji, served
 * under no Maven coordinates): a plain edit text for layouts; Android draws the emoji itself.
 * EmojIconActions inserts the emoji picked in its picker.
 */
package hani.momanii.supernova_emoji_library.Helper;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class EmojiconEditText extends EditText {

    public EmojiconEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
