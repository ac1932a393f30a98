/*
 * AppCompatEditText built from layout attributes, adding no behavior of its own.
 */
package tv.miroro.zues.widget.edittext;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * The chat input field.
 */
public class PastedEditText extends AppCompatEditText {

    public PastedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
