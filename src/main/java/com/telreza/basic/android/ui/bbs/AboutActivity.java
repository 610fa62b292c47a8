/*
 * Shows the app's version name and a one-row list whose entry opens BBSReplayPostActivity with the
 * extra "from" set to "suggest" when tapped. onCreate fills the version text, attaches the click
 * listener and then calls show() to bind the row. The title bar hides its action, i and login
 * buttons and shows the about title. Menutucker builds the options menu.
 */
package com.telreza.basic.android.ui.bbs;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.telreza.basic.android.R;
import com.telreza.basic.android.ui.base.AppActivity;
import com.telreza.basic.android.ui.bbs.post.BBSReplayPostActivity;
import com.telreza.basic.android.util.Menutucker;
import com.telreza.basic.android.util.VersionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AboutActivity extends AppActivity { 
    
    private TextView version;
    private ListView listView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bbs_about);
        version = (TextView) this.findViewById(R.id.version_value);
        version.setText(VersionUtils.getCurrentVersionName(this));
        
        listView = (ListView)this.findViewById(R.id.problem_listView);
        // Position and id are ignored, so any row opens the same screen. show() adds one item, so
        // there is only one row anyway.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), BBSReplayPostActivity.class);
                
                Bundle bundle = new Bundle();
                bundle.putString("from", "suggest");
                intent.putExtras(bundle);
                
                AboutActivity.this.startActivity(intent);
            }
        });
        
        show();
    }
    
    /**
     * Builds the single row. Map keys match view ids by index, so "textItem" puts the
     * about_problem string into R.id.problem and "imageItem" sets the sub_icon drawable on
     * R.id.arrows.
     */
    private void show(){
        List<HashMap<String, Object>> items=new ArrayList<HashMap<String,Object>>();
        HashMap<String, Object> item=new HashMap<String ,Object>();
        item.put("textItem", getResources().getString(R.string.about_problem));
        item.put("imageItem", R.drawable.sub_icon);
        items.add(item);
        
        SimpleAdapter adapter=new SimpleAdapter(getApplicationContext(),items, 
                R.layout.bbs_about_item,new String[]{"textItem","imageItem"},new int[]{R.id.problem,R.id.arrows});
        listView.setAdapter(adapter);
    }

    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the menu display once Menutucker has inflated its items into it.
        super.onCreateOptionsMenu(menu);
        Menutucker tucker = new Menutucker();
        tucker.createOptionsMenu(menu, getMenuInflater());
        return true;
    }
    
    
    @Override
    protected void initTitleButton() {
        super.initTitleButton();
        actionButton.setVisibility(View.GONE);
        iButton.setVisibility(View.GONE);
        loginButton.setVisibility(View.GONE);
        titleView.setText(R.string.setting_about);
    }
}
