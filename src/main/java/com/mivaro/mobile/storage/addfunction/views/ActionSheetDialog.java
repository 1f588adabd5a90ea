/*
 * Builds a list dialog anchored to the bottom of the screen. addSheetItem appends to three
 * parallel lists, and show() turns those lists into clickable rows before displaying them.
 * builder() must run before setCancelable, setCanceledOnTouchOutside or show, because it creates
 * the dialog and views they use. Clicking a row calls its listener with a 1-based index and then
 * dismisses the dialog.
 */
package com.mivaro.mobile.storage.addfunction.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mivaro.mobile.storage.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部弹出的选项菜单：builder() 建立对话框，addSheetItem 依次添加选项，show() 显示；点选项或“取消”后关闭。
 */
public class ActionSheetDialog {

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }

    /**
     * Row text colours, held as hex strings that show() reads with Color.parseColor.
     */
    public enum SheetItemColor {
        Blue("#0372ED"), Red("#FD4A2E");

        private final String color;

        SheetItemColor(String color) {
            this.color = color;
        }
    }

    private Context context;
    private Dialog dialog;
    private TextView txt_title;
    private LinearLayout lLayout_content;
    private ScrollView sLayout_content;
    /**
     * Parallel lists: entry i of names, colors and listeners together describe row i.
     */
    private List<String> names = new ArrayList<String>();
    private List<SheetItemColor> colors = new ArrayList<SheetItemColor>();
    private List<OnSheetItemClickListener> listeners = new ArrayList<OnSheetItemClickListener>();

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    public ActionSheetDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_action_sheet, null);
        // Minimum width set to the screen width in pixels, so the sheet spans the display.
        view.setMinimumWidth(context.getResources().getDisplayMetrics().widthPixels);
        txt_title = (TextView) view.findViewById(R.id.txt_title);
        sLayout_content = (ScrollView) view.findViewById(R.id.sLayout_content);
        lLayout_content = (LinearLayout) view.findViewById(R.id.lLayout_content);
        view.findViewById(R.id.txt_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The title starts hidden, and nothing in this class makes it visible.
        txt_title.setVisibility(View.GONE);

        dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        // Bottom-left gravity with zero x and y offsets places the sheet flush against the bottom
        // edge of the screen.
        window.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0;
        lp.y = 0;
        window.setAttributes(lp);
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public ActionSheetDialog addSheetItem(String name, SheetItemColor color, OnSheetItemClickListener listener) {
        names.add(name);
        // A null colour falls back to Blue. A null listener is stored as given and is only skipped
        // when its row is clicked.
        colors.add(color == null ? SheetItemColor.Blue : color);
        listeners.add(listener);
        return this;
    }

    /** 选项多于 7 个时限制列表高度为半屏，可滚动 */
    public void show() {
        float density = context.getResources().getDisplayMetrics().density;
        // With 8 or more items, the scroll container is fixed at half the screen height, e.g. 960
        // px on a 1920-px display. Otherwise it keeps the layout's own height.
        if (names.size() > 7) {
            ViewGroup.LayoutParams params = sLayout_content.getLayoutParams();
            params.height = context.getResources().getDisplayMetrics().heightPixels / 2;
            sLayout_content.setLayoutParams(params);
        }
        for (int i = 0; i < names.size(); i++) {
            // The index passed to the listener is 1-based, so the first item added reports 1.
            final int which = i + 1;
            final OnSheetItemClickListener listener = listeners.get(i);
            TextView item = new TextView(context);
            item.setText(names.get(i));
            item.setTextSize(18);
            item.setGravity(Gravity.CENTER);
            item.setTextColor(Color.parseColor(colors.get(i).color));
            item.setBackgroundColor(Color.WHITE);
            item.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    (int) (45 * density + 0.5f)));
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(which);
                    }
                    // Dismisses after the listener runs, whether or not a listener was given.
                    dialog.dismiss();
                }
            });
            // A 1-pixel divider goes before every row except the first, so dividers only appear
            // between rows.
            if (i > 0) {
                View line = new View(context);
                line.setBackgroundColor(Color.parseColor("#DDDDDD"));
                lLayout_content.addView(line, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
            }
            lLayout_content.addView(item);
        }
        dialog.show();
    }
}
