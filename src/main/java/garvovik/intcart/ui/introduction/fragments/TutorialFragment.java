/*
 * Inflates one tutorial page and fills its icon, title and text from the "page" index that the
 * pager adapter puts in the arguments.
 */
package garvovik.intcart.ui.introduction.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvovik.android.R;

public class TutorialFragment extends Fragment {

    private ImageView imageView;
    private TextView titleTV, textTV;
    private LinearLayout page;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_page_tutorial, container, false);
        page = (LinearLayout) view.findViewById(R.id.page_tutorial);
        titleTV = (TextView) view.findViewById(R.id.title_tutorial);
        textTV = (TextView) view.findViewById(R.id.text_tutorial);
        imageView = (ImageView) view.findViewById(R.id.image_tutorial);

        Bundle data = getArguments();

        // With no arguments, the layout keeps the content it was inflated with.
        if(data!=null){
            // getInt returns 0 when the key is missing, so arguments without "page" show the first
            // step. Values other than 0, 1 or 2 leave the layout as inflated.
            int position = data.getInt("page");
            switch (position){
                case 0:
                    setPage(R.drawable.ico_step1,getString(R.string.title_page1_tutorial),getString(R.string.text_page1_tutorial));
                    break;
                case 1:
                    setPage(R.drawable.ico_step2,getString(R.string.title_page2_tutorial),getString(R.string.text_page2_tutorial));
                    break;
                case 2:
                    setPage(R.drawable.ico_step3,getString(R.string.title_page3_tutorial),getString(R.string.text_page3_tutorial));
                    break;

            }
        }

        return view;
    }

    /**
     * Needs the views found in onCreateView first, and it is only called from there, after the
     * findViewById lookups.
     */
    private void setPage(int res, String title, String text){
        titleTV.setText(title);
        textTV.setText(text);
        imageView.setImageResource(res);
    }

}
