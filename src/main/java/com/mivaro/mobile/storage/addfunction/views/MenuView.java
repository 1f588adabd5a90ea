/*
 * Shows menu items as a three-column grid. The addMenuItem overloads build MenuItem entries that
 * open an activity by class, open a given Intent, or run a caller's click listener. init sets the
 * grid layout and gives the collected list to a MenuAdapter, so the items should be added before
 * init is called.
 */
package com.mivaro.mobile.storage.addfunction.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

public class MenuView extends GridView {

    Activity fromActivity;

    private List<MenuItem> menuItems = new ArrayList<MenuItem>();

    public MenuView(Context context) {
        super(context);
    }

    public MenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MenuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Opens secondActivity from fromActivity; the intent is left null so MenuItem builds it on the
     * first click.
     */
    public void addMenuItem(int imageResource, String title, Activity fromActivity, Class<?> secondActivity) {
        MenuItem item = new MenuItem();
        // The image resource is also used as the item's id, so two items with the same image have
        // the same id.
        item.id = imageResource;
        item.imageID = imageResource;
        item.title = title;
        item.toActivity = secondActivity;
        item.fromActivity = fromActivity;
        item.intent = null;

        menuItems.add(item);
    }

    /**
     * Starts this exact intent from fromActivity on every click.
     */
    public void addMenuItem(int imageResource, String title, Activity fromActivity, Intent intent) {
        MenuItem item = new MenuItem();
        item.id = imageResource;
        item.imageID = imageResource;
        item.title = title;
        item.toActivity = null;
        item.fromActivity = fromActivity;
        item.intent = intent;

        menuItems.add(item);
    }

    /**
     * Replaces the default listener, so no activity is started; the activity fields stay null.
     */
    public void addMenuItem(int imageResource, String title, View.OnClickListener listener) {
        MenuItem item = new MenuItem();
        item.id = imageResource;
        item.imageID = imageResource;
        item.title = title;
        item.toActivity = null;
        item.fromActivity = null;
        item.intent = null;
        item.listener = listener;
        menuItems.add(item);
    }

    /**
     * Sets three columns, spacing, padding and centring, and then attaches an adapter built from
     * the current item list.
     */
    public void init() {
        setNumColumns(3);
        setHorizontalSpacing(10);
        setVerticalSpacing(40);
        setPadding(30, 50, 30, 20);
        setGravity(Gravity.CENTER);

        final MenuAdapter menuAdapter = new MenuAdapter(getContext(), menuItems);

        setAdapter(menuAdapter);
    }
}
