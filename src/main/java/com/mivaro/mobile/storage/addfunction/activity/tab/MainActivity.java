/*
 * Builds the home screen's function grid from the permission menu list held by the
 * CommonHttpRequest singleton. loadMenus runs at the end of initView. It sorts each right code
 * into one of four section lists (outside, inside, standard, report), or into menuLevel1 for
 * section-level codes. showMenu then hides or fills each section's title and MyGridView, binding a
 * sorted MainContentAdapter per section. A grid tap dispatches on the item's drawable id to open a
 * screen, passing its display name as "title". onResume refreshes the message icon, and two back
 * presses within two seconds end the process.
 */
package com.mivaro.mobile.storage.addfunction.activity.tab;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivaro.mobile.storage.R;
import com.mivaro.mobile.storage.SuningStorageApplication;
import com.mivaro.mobile.storage.addfunction.activity.BaseActivity;
import com.mivaro.mobile.storage.addfunction.activity.about.AboutActivity;
import com.mivaro.mobile.storage.addfunction.activity.deliver.ShippingListActivity;
import com.mivaro.mobile.storage.addfunction.activity.insite.LeaveSiteActivity;
import com.mivaro.mobile.storage.addfunction.activity.insite.PackageReceiveActivity;
import com.mivaro.mobile.storage.addfunction.activity.insite.PackageReceiveOfflineActivity;
import com.mivaro.mobile.storage.addfunction.activity.insite.PickUpGoodsActivity;
import com.mivaro.mobile.storage.addfunction.activity.insite.PutAwayActivity;
import com.mivaro.mobile.storage.addfunction.activity.message.MessageActivity;
import com.mivaro.mobile.storage.addfunction.activity.outsite.callphone.CallPhoneActivity;
import com.mivaro.mobile.storage.addfunction.activity.report.NoProcessedListingActivity;
import com.mivaro.mobile.storage.addfunction.activity.rules.LogisticsReportActivity;
import com.mivaro.mobile.storage.addfunction.activity.rules.PromotionActivity;
import com.mivaro.mobile.storage.addfunction.activity.rules.RulesActivity;
import com.mivaro.mobile.storage.addfunction.adapter.MainContentAdapter;
import com.mivaro.mobile.storage.addfunction.bean.MainContentType;
import com.mivaro.mobile.storage.addfunction.bean.RightMenu;
import com.mivaro.mobile.storage.addfunction.db.DeliverDBManager;
import com.mivaro.mobile.storage.addfunction.http.CommonHttpRequest;
import com.mivaro.mobile.storage.addfunction.views.MyGridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MainActivity extends BaseActivity {

    private ImageView iv_right;
    private TextView tv_inside,tv_outside,tv_report,tv_standard;
    private MyGridView gv_inside,gv_outside,gv_report,gv_standard;
    /**
     * Holds the section-level codes A, B, C and D seen in the menu list. showMenu reveals a
     * section only when its letter is here; if the list stays empty, showMenu changes no
     * visibility at all.
     */
    private List<String> menuLevel1 = new ArrayList<>();
    /**
     * Section item lists filled by loadMenus and later sorted in place by outSide, inSide,
     * standard and report. Nothing here clears them, so each loadMenus call appends to what is
     * already there.
     */
    private List<MainContentType> dataOutside = new ArrayList<MainContentType>();
    private List<MainContentType> dataInside = new ArrayList<MainContentType>();
    private List<MainContentType> dataStandard = new ArrayList<MainContentType>();
    private List<MainContentType> dataReport = new ArrayList<MainContentType>();

    /**
     * Created in initUtils and read in onResume for the per-user message count; onResume throws a
     * NullPointerException if initUtils has not run first.
     */
    private DeliverDBManager dbManager;

    @Override
    public void initUtils() {
        super.initUtils();
        dbManager= new DeliverDBManager();
    }

    /**
     * This overload takes a Bundle; the inner call is the platform's setContentView(int) with the
     * layout id, so it does not recurse.
     */
    @Override
    public void setContentView(Bundle savedInstanceState) {
        super.setContentView(savedInstanceState);
        setContentView(R.layout.activity_main_new);
    }

    /**
     * Wires the two header icons to the about and message screens and shows the logged-in user's
     * nickname, read from the application singleton, as the title. iv_right is kept in a field
     * because onResume changes its background.
     */
    @Override
    public void initHead() {
        ImageView iv_left = (ImageView) findViewById(R.id.iv_left);
        iv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showActivity(MainActivity.this, AboutActivity.class, null);
            }
        });

        iv_right = (ImageView) findViewById(R.id.iv_right);
        iv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showActivity(MainActivity.this, MessageActivity.class, null);
            }
        });

        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(SuningStorageApplication.getInstance().getGlobleUserNickName());
    }

    /**
     * Runs on every return to this screen, so the icon reflects messages stored since the last
     * visit. A count of 0 selects the plain icon, and any other value selects the alternate one.
     */
    @Override
    protected void onResume() {
        super.onResume();

        int count = dbManager.getMessageCount(SuningStorageApplication.getInstance().getGlobleUserId());
        if(count==0){
            iv_right.setBackgroundResource(R.drawable.topbar_ic_message);
        }else{
            iv_right.setBackgroundResource(R.drawable.topbar_ic_messages);
        }
    }

    /**
     * Maps each RightMenu by exact, case-sensitive right code. A to D mark a section as granted,
     * and each numbered code creates one MainContentType with a code, icon and display name in its
     * section's list. Any other code is skipped. Entries follow the server order, and a repeated
     * code yields a repeated entry.
     */
    private void loadMenus(){
        // A null or empty list takes the toast branch, but showMenu still runs below. With
        // menuLevel1 empty, it leaves every section as the layout defines it.
        if(CommonHttpRequest.getInstance().getMenus()!=null&&CommonHttpRequest.getInstance().getMenus().size()>0){
            // A single reference reused for each entry; every branch assigns a fresh object before
            // adding it, so no two list slots share an instance.
            MainContentType t = null;
            for (RightMenu rightMenu:CommonHttpRequest.getInstance().getMenus()){
                 if("A".equals(rightMenu.getRightcode())){
                    menuLevel1.add("A");
                }else if("A1".equals(rightMenu.getRightcode())){
                    t = new MainContentType();
                    t.setCode("A1");
                    t.setContentImage(R.drawable.ic_toudi);
                    t.setContentName("投递");
                    dataOutside.add(t);
                }else if("A2".equals(rightMenu.getRightcode())){
                    t = new MainContentType();
                    t.setCode("A2");
                    t.setContentImage(R.drawable.ic_quqian);
                    t.setContentName("去前电联");
                    dataOutside.add(t);
                }else if("B".equals(rightMenu.getRightcode())){
                     menuLevel1.add("B");
                }else if("B1".equals(rightMenu.getRightcode())){
                     t = new MainContentType();
                     t.setCode("B1");
                     t.setContentImage(R.drawable.ic_jieshou);
                     t.setContentName("包裹接收");
                     dataInside.add(t);
                }else if("B2".equals(rightMenu.getRightcode())){
                     t = new MainContentType();
                     t.setCode("B2");
                     t.setContentImage(R.drawable.ic_lixian);
                     t.setContentName("包裹接收(离线)");
                     dataInside.add(t);
                }else if("B3".equals(rightMenu.getRightcode())){
                     t = new MainContentType();
                     t.setCode("B3");
                     t.setContentImage(R.drawable.ic_tihuo);
                     t.setContentName("提货出站");
                     dataInside.add(t);
                }else if("B4".equals(rightMenu.getRightcode())){
                     t = new MainContentType();
                     t.setCode("B4");
                     t.setContentImage(R.drawable.ic_fanku);
                     t.setContentName("返库离站");
                     dataInside.add(t);
                }else if("B5".equals(rightMenu.getRightcode())){
                     t = new MainContentType();
                     t.setCode("B5");
                     t.setContentImage(R.drawable.ic_shangjia);
                     t.setContentName("包裹上架");
                     dataInside.add(t);
                }else if("C".equals(rightMenu.getRightcode())){
                    menuLevel1.add("C");
                }else if("C1".equals(rightMenu.getRightcode())){
                     t = new MainContentType();
                     t.setCode("C1");
                     t.setContentImage(R.drawable.ic_guifan);
                     t.setContentName("服务规范");
                     dataStandard.add(t);
                }else if("C2".equals(rightMenu.getRightcode())){
                     t = new MainContentType();
                     t.setCode("C2");
                     t.setContentImage(R.drawable.ic_tuiguang);
                     t.setContentName("营销推广");
                     dataStandard.add(t);
                }else if("C3".equals(rightMenu.getRightcode())){
                     t = new MainContentType();
                     t.setCode("C3");
                     t.setContentImage(R.drawable.ic_jubao);
                     t.setContentName("举报方式");
                     dataStandard.add(t);
                }else if("D".equals(rightMenu.getRightcode())){
                     menuLevel1.add("D");
                }else if("D1".equals(rightMenu.getRightcode())){
                     t = new MainContentType();
                     t.setCode("D1");
                     t.setContentImage(R.drawable.ic_weixiaodan);
                     t.setContentName("未销单");
                     dataReport.add(t);
                }
            }
        }else{
            contextViewUtils.showToastShort("获取功能菜单失败");
        }
        showMenu();
    }

    /**
     * For each section, the letter code decides what shows. Without the letter, both title and
     * grid are hidden. With the letter but no entries, only the title is hidden and the grid keeps
     * its layout visibility with no adapter. Example: codes A, A2 and B show the outside section
     * with one item, hide only the inside title, and hide both title and grid of the standard and
     * report sections.
     */
    private void showMenu(){
        if(menuLevel1!=null&&menuLevel1.size()>0) {
            if (menuLevel1.contains("A")) {
                if ((dataOutside == null)||(dataOutside.size()==0))
                    tv_outside.setVisibility(View.GONE);
                else {
                    tv_outside.setVisibility(View.VISIBLE);
                    outSide(dataOutside);
                }
            } else {
                tv_outside.setVisibility(View.GONE);
                gv_outside.setVisibility(View.GONE);
            }


            if (menuLevel1.contains("B")) {
                if ((dataInside == null)||(dataInside.size()==0))
                    tv_inside.setVisibility(View.GONE);
                else{
                    tv_inside.setVisibility(View.VISIBLE);
                    inSide(dataInside);
                }
            } else {
                tv_inside.setVisibility(View.GONE);
                gv_inside.setVisibility(View.GONE);
            }


            if (menuLevel1.contains("C")) {
                if ((dataStandard == null) || (dataStandard.size() == 0))
                    tv_standard.setVisibility(View.GONE);
                else{
                    tv_standard.setVisibility(View.VISIBLE);
                    standard(dataStandard);
                }
            } else {
                tv_standard.setVisibility(View.GONE);
                gv_standard.setVisibility(View.GONE);
            }


            if (menuLevel1.contains("D")) {
                if ((dataReport == null) || (dataReport.size() == 0))
                    tv_report.setVisibility(View.GONE);
                else{
                    tv_report.setVisibility(View.VISIBLE);
                    report(dataReport);
                }
            } else {
                tv_report.setVisibility(View.GONE);
                gv_report.setVisibility(View.GONE);
            }
        }
    }

    /**
     * All four grids get their click listeners before loadMenus runs, because showMenu sets their
     * adapters and visibility and needs every view field already found.
     */
    @Override
    public void initView() {
        tv_outside = (TextView)findViewById(R.id.tv_outside);
        tv_inside = (TextView)findViewById(R.id.tv_inside);
        tv_report = (TextView)findViewById(R.id.tv_report);
        tv_standard = (TextView)findViewById(R.id.tv_standard);

        gv_outside = (MyGridView)findViewById(R.id.gv_outside);
        gv_outside.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from the grid's own adapter, so position indexes the sorted list
                // bound by outSide rather than the server order.
                MainContentType m = ((MainContentType) ((Adapter) parent.getAdapter()).getItem(position));
                Bundle bundle = new Bundle();
                // The display name set in loadMenus travels to the target screen as its title.
                bundle.putString("title",m.getContentName());
                // Dispatch keys on the icon resource, not the code, so an entry whose icon has no
                // case here does nothing when tapped.
                switch (m.getContentImage()) {
                    case R.drawable.ic_quqian:
                        showActivity(MainActivity.this, CallPhoneActivity.class, bundle);
                        break;
                    case R.drawable.ic_toudi:
                        showActivity(MainActivity.this, ShippingListActivity.class, bundle);
                        break;
                }
            }
        });

        gv_inside = (MyGridView)findViewById(R.id.gv_inside);
        gv_inside.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MainContentType m = ((MainContentType) ((Adapter) parent.getAdapter()).getItem(position));
                Bundle bundle = new Bundle();
                bundle.putString("title",m.getContentName());
                // Each of the five inside icons maps to one screen; the offline receive entry
                // differs from online receive only by its icon.
                switch (m.getContentImage()){
                    case R.drawable.ic_jieshou:
                        showActivity(MainActivity.this, PackageReceiveActivity.class, bundle);
                        break;
                    case R.drawable.ic_lixian:
                        showActivity(MainActivity.this, PackageReceiveOfflineActivity.class, bundle);
                        break;
                    case R.drawable.ic_tihuo:
                        showActivity(MainActivity.this, PickUpGoodsActivity.class, bundle);
                        break;
                    case R.drawable.ic_fanku:
                        showActivity(MainActivity.this, LeaveSiteActivity.class, bundle);
                        break;
                    case R.drawable.ic_shangjia:
                        showActivity(MainActivity.this, PutAwayActivity.class, bundle);
                        break;
                }
            }
        });

        gv_standard = (MyGridView)findViewById(R.id.gv_standard);
        gv_standard.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MainContentType m = ((MainContentType) ((Adapter) parent.getAdapter()).getItem(position));
                Bundle bundle = new Bundle();
                bundle.putString("title",m.getContentName());
                switch (m.getContentImage()){
                    case R.drawable.ic_guifan:
                        showActivity(MainActivity.this, RulesActivity.class, bundle);
                        break;
                    case R.drawable.ic_tuiguang:
                        showActivity(MainActivity.this, PromotionActivity.class, bundle);
                        break;
                    case R.drawable.ic_jubao:
                        showActivity(MainActivity.this, LogisticsReportActivity.class, bundle);
                        break;
                }
            }
        });

        gv_report = (MyGridView)findViewById(R.id.gv_report);
        gv_report.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MainContentType m = ((MainContentType) ((Adapter) parent.getAdapter()).getItem(position));
                Bundle bundle = new Bundle();
                bundle.putString("title",m.getContentName());
                switch (m.getContentImage()){
                    case R.drawable.ic_weixiaodan:
                        showActivity(MainActivity.this, NoProcessedListingActivity.class, bundle);
                        break;
                }
            }
        });

        loadMenus();
    }

    /**
     * Sorts the shared field list in place using MainContentType's natural ordering, so grid order
     * comes from that comparison, then binds a new adapter. inSide, standard and report repeat
     * this for their own grids.
     */
    void outSide(List<MainContentType> data){
        Collections.sort(data);
        MainContentAdapter baseAdapter = new MainContentAdapter(this);
        baseAdapter.setmTypes(data);
        gv_outside.setAdapter(baseAdapter);
    }

    void report(List<MainContentType> data){
        Collections.sort(data);
        MainContentAdapter baseAdapter = new MainContentAdapter(this);
        baseAdapter.setmTypes(data);
        gv_report.setAdapter(baseAdapter);
    }

    void standard(List<MainContentType> data){
        Collections.sort(data);
        MainContentAdapter baseAdapter = new MainContentAdapter(this);
        baseAdapter.setmTypes(data);
        gv_standard.setAdapter(baseAdapter);
    }

    void inSide(List<MainContentType> data){
        Collections.sort(data);
        MainContentAdapter baseAdapter = new MainContentAdapter(this);
        baseAdapter.setmTypes(data);
        gv_inside.setAdapter(baseAdapter);
    }

    /**
     * Time of the last back press that showed the hint. Starting at 0 makes the first press always
     * take the hint branch, since the elapsed time is then the full epoch time.
     */
    private long exitTime = 0;

    /**
     * Only a back key down is consumed; other keys go to BaseActivity. Example: a press at t shows
     * the hint and stores t. A second press at t+1500 exits, while one at t+2500 shows the hint
     * again and stores the new time. A gap of exactly 2000 ms exits, since the test is strictly
     * greater.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        if((keyCode==KeyEvent.KEYCODE_BACK)&&(event.getAction()== KeyEvent.ACTION_DOWN)){
            if((System.currentTimeMillis()-exitTime)>2000){
                Toast.makeText(getApplicationContext(),"再按一次退出",Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            }else{
                // finish closes this screen, and System.exit(0) then ends the whole process, so
                // other open activities are not finished one by one.
                finish();
                System.exit(0);
            }
            handled = true;
        }
        else{
            handled = super.onKeyDown(keyCode,event);
        }
        return handled;
    }
}
