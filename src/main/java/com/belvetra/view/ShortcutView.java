/*
 * Keeps the slot's state in its tag. setCurrentInfo stores the ShortcutInfo and shows its icon,
 * drawn and scaled through Utils, above its title. deleteInfo clears the tag, so code that reads
 * the tag sees null for an empty slot.
 */
package com.belvetra.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.belvetra.screenbutton.R;
import com.belvetra.utils.ShortcutInfo;
import com.belvetra.utils.Utils;

/**
 * One slot of the shortcuts page: it shows the app kept as its tag (icon over title), or the
 * empty-slot art with no tag.
 */
public class ShortcutView extends TextView {

    public ShortcutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Run from the constructor so every inflated slot starts empty.
        deleteInfo();
    }

    public void setCurrentInfo(ShortcutInfo info) {
        setTag(info);
        // The info must carry an icon: a null one fails inside convertDrawable2BitmapByCanvas.
        Bitmap bitmap = Utils.createScaleBitmap(Utils.convertDrawable2BitmapByCanvas(info.getIcon()), getContext());
        setCompoundDrawablesWithIntrinsicBounds(null, new BitmapDrawable(getResources(), bitmap), null, null);
        setText(info.getTitle());
    }

    public void deleteInfo() {
        setTag(null);
        setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_favor_null, 0, 0);
        setText("");
    }
}
