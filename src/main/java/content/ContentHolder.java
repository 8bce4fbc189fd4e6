package content;

/** An item that shows as one line of text, e.g. a label chip. */
public interface ContentHolder {
    String getContent();
}
