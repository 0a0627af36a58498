/*
 * Pairs a label's text with its href in two public, mutable fields.
 */
package GlobalObjects;

public class LabelClickEventObject {
    public String text, href;

    public LabelClickEventObject(String text, String href) {
        this.text = text;
        this.href = href;
    }
}
