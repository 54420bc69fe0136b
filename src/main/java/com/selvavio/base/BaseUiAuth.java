/*
 * Lets a screen stay open only for a logged-in player. onCreate checks BaseAuth and either keeps
 * the current Customer or forwards to UiLogin and finishes. On every onStart it looks up the five
 * bottom tab buttons. When the layout has them, it binds one shared click listener that forwards
 * to the screen for the tapped tab. The record tab chooses one of three record screens by Android
 * API level.
 */
package com.selvavio.base;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.selvavio.model.Customer;
import com.selvavio.qianliyan.R;
import com.selvavio.qianliyan.RecordPermission;
import com.selvavio.qianliyan.UiAround;
import com.selvavio.qianliyan.UiLogin;
import com.selvavio.qianliyan.UiMine;
import com.selvavio.qianliyan.UiRecord;
import com.selvavio.qianliyan.UiRecordd;
import com.selvavio.qianliyan.UiSearch;
import com.selvavio.qianliyan.UiVideos;

public class BaseUiAuth extends BaseUi {

    /**
     * Player taken from BaseAuth in onCreate. It stays null when the user is not logged in, so
     * subclasses should only use it after the login check has passed.
     */
    protected Customer customer;

    /**
     * 页面创建
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(BaseAuth.isLogin()){
            //已登录
            customer = BaseAuth.getCustomer();
        }else{
            // Not logged in: open the login screen and finish this one, so it is dropped from the
            // back stack.
            forward(UiLogin.class);
            finish();
        }
    }

    /**
     * 页面启动
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Runs in onStart rather than onCreate, so the layout set during onCreate is in place when
        // the buttons are looked up.
        bindMainTab();
    }

    /**
     * 绑定页面底部tab按钮
     */
    private void bindMainTab(){
        ImageButton bTabVideos = (ImageButton) findViewById(R.id.main_tab_1);
        ImageButton bTabSearch = (ImageButton) findViewById(R.id.main_tab_2);
        ImageButton bTabAround = (ImageButton) findViewById(R.id.main_tab_3);
        ImageButton bTabMine = (ImageButton) findViewById(R.id.main_tab_4);
        ImageButton bTabRecord = (ImageButton) findViewById(R.id.main_tab_5);

        // Screens whose layout lacks these tabs skip binding. bTabRecord is not part of this
        // check, so a layout with the first four tabs must also contain main_tab_5.
        if(bTabVideos != null && bTabSearch != null && bTabAround != null && bTabMine != null){
            //绑定底部tab按钮点击事件
            View.OnClickListener mOnClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.main_tab_1:
                            forward(UiVideos.class);
                            break;
                        case R.id.main_tab_2:
                            forward(UiSearch.class);
                            break;
                        case R.id.main_tab_3:
                            forward(UiAround.class);
                            break;
                        case R.id.main_tab_4:
                            forward(UiMine.class);
                            break;
                        case R.id.main_tab_5:
                            // The record tab passes fromUi "0". SDK_INT above KITKAT_WATCH means
                            // API 21 or later. API 23 and up go through RecordPermission, 21 and
                            // 22 go to UiRecordd, and 20 or lower go to UiRecord. For example, on
                            // API 22 the first test passes and the second fails, so UiRecordd
                            // opens.
                            Bundle rBundle = new Bundle();
                            rBundle.putString("fromUi", "0");
                            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT_WATCH) {
                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                                    forward(RecordPermission.class, rBundle);
                                }else {
                                    forward(UiRecordd.class, rBundle);
                                }
                            }else {
                                forward(UiRecord.class, rBundle);
                            }
                            break;
                    }
                }
            };
            bTabVideos.setOnClickListener(mOnClickListener);
            bTabSearch.setOnClickListener(mOnClickListener);
            bTabAround.setOnClickListener(mOnClickListener);
            bTabMine.setOnClickListener(mOnClickListener);
            bTabRecord.setOnClickListener(mOnClickListener);
        }
    }
}
