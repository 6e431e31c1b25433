/*
 * Animates a cart row and its delete panel together from where they are now. The closed position
 * is row x 0 with the panel at screen width, and the open position is row x at minus the panel
 * width with the panel at screen width minus its width. The duration scales with the distance
 * left, at 300 ms per panel width.
 */
package garvovik.intcart.ui.cart.animations;

import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import garvovik.common.util.ScreenUtil;

public class RowAnimation extends Animation {

    private View row, delete;
    private boolean open;
    private float dX, rX, deletePoint;

    public RowAnimation(View row, View delete, boolean open) {
        this.row = row;
        this.delete = delete;
        this.open = open;
        dX = delete.getX();
        rX = row.getX();
        deletePoint = ScreenUtil.getSize().x - delete.getWidth();

        // For example, with a 200 px panel, a deletePoint of 880 and the panel at 980, opening
        // takes 100 × 300 / 200 = 150 ms.
        if (open)
            setDuration((long) (delete.getX() - deletePoint) * 300 / delete.getWidth());

        else {
            if (delete.getX() > ScreenUtil.getSize().x) {
                Log.e("RowAnimation", "delete.getX(): " + delete.getX());
                setDuration(30);
            } else
                setDuration((long) (ScreenUtil.getSize().x - delete.getX() + 1) * 300 / delete.getWidth());
        }
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Both views move linearly from the start positions captured in the constructor toward the
        // target positions.
        if (open) {
            row.setX(rX + (-delete.getWidth() - rX) * interpolatedTime);
            delete.setX(dX - (dX - deletePoint) * interpolatedTime);

        } else {
            row.setX(rX - rX * interpolatedTime);
            delete.setX(dX + (ScreenUtil.getSize().x - dX) * interpolatedTime);
        }
    }
}
