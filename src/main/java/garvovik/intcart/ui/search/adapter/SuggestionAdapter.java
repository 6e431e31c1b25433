package garvovik.intcart.ui.search.adapter;

import java.util.List;

import garvovik.intcart.ui.search.SearchActivity;

/**
 * The suggestions the server gives for the typed text. Taps are handled by SearchActivity.
 */
public class SuggestionAdapter extends SearchRowAdapter<String> {

    public SuggestionAdapter(List<String> items, SearchActivity activity) {
        super(items, activity);
    }

    @Override
    String text(String item) {
        return item;
    }
}
