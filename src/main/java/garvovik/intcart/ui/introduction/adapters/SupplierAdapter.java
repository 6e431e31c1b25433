/*
 * Backs a grid of suppliers and remembers one selected position. The constructor picks the
 * starting selection from Config.SUPPLIER_ID, and getView reuses rows through a ViewHolder kept in
 * each row's tag. The holder fills in the name, an in-store badge, a logo, the background and a
 * touch handler. Releasing a touch stores that row's position and then posts the caller's
 * Runnable, which can call getSelected() to get the tapped supplier.
 */
package garvovik.intcart.ui.introduction.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.garvovik.android.R;

import java.util.List;

import garvovik.common.listener.business.BusinessBackendListener;
import garvovik.common.restservice.error.Failure;
import garvovik.common.util.StringUtil;
import garvovik.intcart.Config;
import garvovik.intcart.customview.SWImageView;
import garvovik.intcart.customview.SWTextView;
import garvovik.intcart.model.supplier.Supplier;

public class SupplierAdapter extends BaseAdapter{

    private List<Supplier> items;
    private LayoutInflater inflater;
    private Activity activity;
    private Runnable runnable;

    /**
     * An index into items, not a supplier id. It stays 0, the first row, when no supplier matches
     * Config.SUPPLIER_ID.
     */
    private int selected = 0;

    public SupplierAdapter(List<Supplier> suppliers, Activity act, Runnable runnable){
        items = suppliers;
        activity = act;
        inflater = activity.getLayoutInflater();
        this.runnable = runnable;

        // The loop never breaks, so with duplicate ids the last match wins: for ids 7, 3, 7 and a
        // configured 7, selected becomes 2.
        for(int i = 0;i < items.size();i++){
            if(items.get(i).getIdSupplier() == Config.SUPPLIER_ID)
                selected = i;
        }
    }

    /**
     * Replaces the list and redraws it, but keeps the current selected index instead of searching
     * for Config.SUPPLIER_ID again.
     */
    public void setItems(List<Supplier> suppliers){
        items = suppliers;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Supplier getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Reads the list at the stored index, so with an empty list List.get throws
     * IndexOutOfBoundsException.
     */
    public Supplier getSelected() {
        return items.get(selected);
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row gets a new holder stored as its tag, and a recycled row reuses its tag.
        // Because rows are reused, setItem must reset every state it changes, such as badge
        // visibility and background.
        if(convertView == null){
            convertView = inflater.inflate(R.layout.row_supplier_grid,parent,false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        holder.setItem(position);
        return convertView;
    }

    public class ViewHolder{
        private SWTextView name;
        private ImageView inStoreImage;
        private SWImageView image;
        private View view;

        public ViewHolder(View convertView){
            name = (SWTextView) convertView.findViewById(R.id.supplierName_gridSupplier);
            image = (SWImageView) convertView.findViewById(R.id.supplierImage_gridSupplier);
            inStoreImage = (ImageView) convertView.findViewById(R.id.inStore_gridSupplier);
            view = convertView;
        }

        public void setItem(final int position){
            final Supplier supplier = getItem(position);
            name.setText(supplier.getNameCompany());
            // String.contains is case-sensitive, so the badge shows only when the label holds that
            // exact lowercase phrase.
            inStoreImage.setVisibility(supplier.getLabel()!=null&&supplier.getLabel().contains("same as in-store")?View.VISIBLE:View.GONE);
            // The name text is the fallback: a loaded logo hides it, and a failed load shows it
            // again.
            image.getBitmap(supplier.getLogo(),new BusinessBackendListener<Bitmap>() {
                @Override
                public void onServerSuccess(Bitmap object) {
                    image.setImageBitmap(object);
                    name.setVisibility(View.GONE);
                }

                @Override
                public void onFailure(Failure failure) {
                    name.setVisibility(View.VISIBLE);
                }
            });

            // Only a six-character hex value without '#' is applied; for example "FF8800" becomes
            // "#FF8800". A six-character value that isn't hex makes parseColor throw. Otherwise the
            // layout's gray is set again, for a recycled row.
            if( StringUtil.noNullOrEmpty(supplier.getBackgroundColor()) && supplier.getBackgroundColor().length()==6)
                view.setBackgroundColor(Color.parseColor("#"+supplier.getBackgroundColor()));
            else
                view.setBackgroundResource(R.color.gray_supplier);

            // Each bind sets a new listener in place of the old one, so a recycled row reports its
            // current position.
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    boolean result = false;
                    switch (event.getAction()){
                        // Returning true on ACTION_DOWN makes Android send the rest of the gesture
                        // here. Without it, ACTION_UP and ACTION_CANCEL would not arrive.
                        case MotionEvent.ACTION_DOWN:
                            view.setAlpha(0.4f);
                            result = true;
                            break;
                        case MotionEvent.ACTION_UP:
                            onClick(position);
                            break;
                        // A cancelled gesture, such as one taken over by scrolling, only restores
                        // full opacity and selects nothing.
                        case MotionEvent.ACTION_CANCEL:
                            view.setAlpha(1.0f);
                            break;
                    }
                    return result ;
                }
            });
        }

        private void onClick(int position){
            view.setAlpha(1.0f);
            setSelected(position);
            // Handler() uses the current thread's looper, and touch events arrive on the main
            // thread. The Runnable therefore runs there after this event ends, when the new
            // selection is already stored.
            new Handler().post(runnable);
        }

    }

}
