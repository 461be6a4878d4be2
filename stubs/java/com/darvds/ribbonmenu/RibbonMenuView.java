package com.darvds.ribbonmenu;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Stand-in for the ribbon menu library's RibbonMenuView: a side panel over the screen, hidden until
 * toggled, with a header (imageProfil, textViewPseudo) and one row per item of a menu resource. A
 * row click hides the panel and tells the callback the item id; a click beside the panel hides it.
 */
public class RibbonMenuView extends LinearLayout {

    public ImageView imageProfil;
    public TextView textViewPseudo;
    private final LinearLayout itemsLayout;
    private iRibbonMenuCallback callback;

    public RibbonMenuView(Context context) {
        this(context, null);
    }

    public RibbonMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        int pad = dp(12);

        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(VERTICAL);
        panel.setBackgroundColor(0xF0202020);
        panel.setClickable(true);

        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.setPadding(pad, pad, pad, pad);
        imageProfil = new ImageView(context);
        imageProfil.setScaleType(ImageView.ScaleType.CENTER_CROP);
        header.addView(imageProfil, new LayoutParams(dp(64), dp(64)));
        textViewPseudo = new TextView(context);
        textViewPseudo.setTextColor(Color.WHITE);
        textViewPseudo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        textViewPseudo.setPadding(pad, 0, 0, 0);
        header.addView(textViewPseudo);
        panel.addView(header);

        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(VERTICAL);
        ScrollView scroll = new ScrollView(context);
        scroll.addView(itemsLayout);
        panel.addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(panel, new LayoutParams(dp(260), LayoutParams.MATCH_PARENT));

        View shade = new View(context);
        shade.setBackgroundColor(0x80000000);
        shade.setOnClickListener(v -> hideMenu());
        addView(shade, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));

        setVisibility(GONE);
    }

    public void setMenuClickCallback(iRibbonMenuCallback callback) {
        this.callback = callback;
    }

    public void setMenuItems(int menuResId) {
        Menu menu = new PopupMenu(getContext(), this).getMenu();
        new MenuInflater(getContext()).inflate(menuResId, menu);
        itemsLayout.removeAllViews();
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            if (!item.isVisible()) {
                continue;
            }
            TextView row = new TextView(getContext());
            row.setText(item.getTitle());
            row.setTextColor(Color.WHITE);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(dp(16), dp(12), dp(16), dp(12));
            row.setCompoundDrawablePadding(dp(12));
            row.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
            row.setOnClickListener(v -> {
                hideMenu();
                if (callback != null) {
                    callback.RibbonMenuItemClick(item.getItemId());
                }
            });
            itemsLayout.addView(row);
        }
    }

    /**
     * Shows or hides the panel at once; unlike the library's menu, which slides in and out with an
     * animation, this stub plays none.
     */
    public void toggleMenu() {
        setVisibility(isMenuVisible() ? GONE : VISIBLE);
    }

    public boolean isMenuVisible() {
        return getVisibility() == VISIBLE;
    }

    private void hideMenu() {
        setVisibility(GONE);
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
