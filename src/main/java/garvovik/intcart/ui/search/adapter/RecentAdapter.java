package garvovik.intcart.ui.search.adapter;

import java.util.List;

import garvovik.intcart.model.search.Recent;
import garvovik.intcart.ui.search.SearchActivity;

/**
 * The recent search terms, in the order given (RecentDao sorts them). Taps are handled by
 * SearchActivity.
 */
public class RecentAdapter extends SearchRowAdapter<Recent> {

    public RecentAdapter(List<Recent> items, SearchActivity activity) {
        super(items, activity);
    }

    @Override
    String text(Recent item) {
        return item.getRecent();
    }
}
