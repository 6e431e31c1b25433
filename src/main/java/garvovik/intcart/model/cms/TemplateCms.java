/*
 * Wraps the content of one CMS page as a single text string.
 */
package garvovik.intcart.model.cms;

public class TemplateCms {
    private String text;

    public String getText() {
        return text;
    }
}
