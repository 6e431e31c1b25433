/* Stand-in for the support-v13 library's FragmentPagerAdapter (support-v13 is not served): not the
 * real library. A working pager adapter for framework android.app.Fragment pages on the served
 * support-v4 PagerAdapter. */
package android.support.v13.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Each page is a fragment kept in the FragmentManager under the tag
 * "android:switcher:" + containerId + ":" + itemId. A page leaving the pager is detached, not
 * removed, so it comes back with its state when the pager needs it again.
 */
public abstract class FragmentPagerAdapter extends PagerAdapter {

  private final FragmentManager fragmentManager;
  private FragmentTransaction curTransaction;
  private Fragment currentPrimaryItem;

  public FragmentPagerAdapter(FragmentManager fm) {
    this.fragmentManager = fm;
  }

  /**
   * The fragment for a position; called only when the FragmentManager has none for it yet.
   */
  public abstract Fragment getItem(int position);

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    if (curTransaction == null) {
      curTransaction = fragmentManager.beginTransaction();
    }
    String name = makeFragmentName(container.getId(), getItemId(position));
    Fragment fragment = fragmentManager.findFragmentByTag(name);
    if (fragment != null) {
      curTransaction.attach(fragment);
    } else {
      fragment = getItem(position);
      curTransaction.add(container.getId(), fragment, name);
    }
    if (fragment != currentPrimaryItem) {
      fragment.setMenuVisibility(false);
      fragment.setUserVisibleHint(false);
    }
    return fragment;
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    if (curTransaction == null) {
      curTransaction = fragmentManager.beginTransaction();
    }
    curTransaction.detach((Fragment) object);
  }

  @Override
  public void setPrimaryItem(ViewGroup container, int position, Object object) {
    Fragment fragment = (Fragment) object;
    if (fragment != currentPrimaryItem) {
      if (currentPrimaryItem != null) {
        currentPrimaryItem.setMenuVisibility(false);
        currentPrimaryItem.setUserVisibleHint(false);
      }
      if (fragment != null) {
        fragment.setMenuVisibility(true);
        fragment.setUserVisibleHint(true);
      }
      currentPrimaryItem = fragment;
    }
  }

  @Override
  public void finishUpdate(ViewGroup container) {
    if (curTransaction != null) {
      curTransaction.commitNowAllowingStateLoss();
      curTransaction = null;
    }
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    return ((Fragment) object).getView() == view;
  }

  /**
   * The id that names a position's fragment; the position itself unless a subclass says otherwise.
   */
  public long getItemId(int position) {
    return position;
  }

  private static String makeFragmentName(int viewId, long id) {
    return "android:switcher:" + viewId + ":" + id;
  }
}
