/*
 * Stand-in for hani.momanii.supernova_emoji_library.Helper.EmojiconTextView (SuperNova emoji, served
 * under no Maven coordinates): a plain text view for layouts; Android draws the emoji itself.
 */
package hani.momanii.supernova_emoji_library.Helper;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class EmojiconTextView extends TextView {

    public EmojiconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
