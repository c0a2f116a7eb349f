// Stand-in for the MaskedEditText library: an EditText that shows its input through the layout's
// app:mask (placeholders '#' or app:char_representation) and returns the typed characters alone.
package br.com.sapereaude.maskedEditText;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import brivirel.ru.brivirel_2_android.R;

public class MaskedEditText extends EditText {

    private String mask;
    private char placeholder = '#';
    private String allowedChars;
    private boolean formatting;

    public MaskedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaskedEditText);
        mask = a.getString(R.styleable.MaskedEditText_mask);
        String representation = a.getString(R.styleable.MaskedEditText_char_representation);
        if (representation != null && !representation.isEmpty()) {
            placeholder = representation.charAt(0);
        }
        allowedChars = a.getString(R.styleable.MaskedEditText_allowed_chars);
        a.recycle();
        if (mask == null || mask.isEmpty()) {
            return;
        }
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                reformat(s);
            }
        });
        reformat(getText());
    }

    /** The typed characters without the mask's own ones. */
    public String getRawText() {
        return mask == null || mask.isEmpty() ? getText().toString() : raw(getText());
    }

    private void reformat(Editable text) {
        if (formatting) {
            return;
        }
        String raw = raw(text);
        StringBuilder shown = new StringBuilder();
        for (int m = 0, r = 0; m < mask.length() && r < raw.length(); m++) {
            char c = mask.charAt(m);
            shown.append(c == placeholder ? raw.charAt(r++) : c);
        }
        if (!shown.toString().equals(text.toString())) {
            formatting = true;
            text.replace(0, text.length(), shown);
            formatting = false;
            setSelection(text.length());
        }
    }

    /**
     * Walks the text along the mask: a character equal to the mask's next literal is the mask's,
     * any other allowed one is typed (taking the next place), the rest are dropped; so raw digits
     * and formatted text give the same result.
     */
    private String raw(CharSequence text) {
        StringBuilder raw = new StringBuilder();
        int m = 0;
        for (int i = 0; i < text.length() && m < mask.length(); i++) {
            char c = text.charAt(i);
            if (mask.charAt(m) != placeholder && mask.charAt(m) == c) {
                m++;
            } else if (allowedChars == null || allowedChars.indexOf(c) >= 0) {
                int place = mask.indexOf(placeholder, m);
                if (place < 0) {
                    break;
                }
                raw.append(c);
                m = place + 1;
            }
        }
        return raw.toString();
    }
}
