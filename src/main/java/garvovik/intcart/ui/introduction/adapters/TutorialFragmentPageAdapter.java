/*
 * Supplies the four onboarding pages. Positions 0 to 2 are TutorialFragment instances that get
 * their index through a "page" argument, and position 3 is the zip code page.
 */
package garvovik.intcart.ui.introduction.adapters;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;

import garvovik.intcart.ui.introduction.fragments.TutorialFragment;
import garvovik.intcart.ui.introduction.fragments.ZipCodePageFragment;

public class TutorialFragmentPageAdapter extends FragmentPagerAdapter {

    public TutorialFragmentPageAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        if(position<3){
            fragment = new TutorialFragment();
            Bundle data = new Bundle();
            data.putInt("page", position);
            fragment.setArguments(data);
        } else{
            fragment = new ZipCodePageFragment();
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // Must stay one more than the 3 in getItem, so that only the last page is the zip code
        // page.
        return 4;
    }
}
