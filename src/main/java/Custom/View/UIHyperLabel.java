package Custom.View;

import GlobalObjects.LabelClickEventObject;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

/**
 * Label whose text can carry style spans and tappable link texts. Call addSpans and setLinks
 * after setText; they apply to the text shown at that moment.
 */
public class UIHyperLabel extends UILabel {

    private ClickListener clickListener;

    public UIHyperLabel(Context context) {
        super(context);
    }

    public UIHyperLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addSpans(List<SpannableRange> spans) {
        // Spans already on the shown text are copied, so earlier addSpans and setLinks calls
        // survive. Ranges index this text; a range outside it makes setSpan throw.
        SpannableString text = new SpannableString(getText());
        for (SpannableRange range : spans) {
            text.setSpan(range.span, range.start, range.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(text);
    }

    /**
     * Makes the text of each link tappable, reporting that link to the click listener. With
     * inOrder the links appear in the text in list order: each one is searched after the end of
     * the previous match, so a repeated text goes to the right link. Otherwise each link takes
     * the first occurrence of its text. A link whose text is empty or not found is skipped.
     */
    public void setLinks(LabelClickEventObject[] links, boolean inOrder) {
        SpannableString text = new SpannableString(getText());
        String plain = text.toString();
        // Only moves forward, so in order the matches never overlap.
        int from = 0;

        for (final LabelClickEventObject link : links) {
            if (link.text == null || link.text.isEmpty())
                continue;

            // E.g. text "a b a" with two links "a" in order: the first covers 0 to 1, the second
            // is searched from 1 and covers 4 to 5.
            int start = plain.indexOf(link.text, inOrder ? from : 0);
            if (start == -1)
                continue;
            int end = start + link.text.length();
            from = end;

            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // The listener is read at tap time, so it may be set before or after setLinks.
                    if (clickListener != null)
                        clickListener.onClick(link);
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        setText(text);
        // Without this movement method the ClickableSpans receive no taps.
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setOnItemClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface ClickListener {
        void onClick(LabelClickEventObject obj);
    }

    /**
     * A span and the range of the text it covers.
     */
    public static class SpannableRange {
        Object span;
        int start;
        int end;

        public SpannableRange(Object span, int start, int end) {
            this.span = span;
            this.start = start;
            this.end = end;
        }
    }
}
